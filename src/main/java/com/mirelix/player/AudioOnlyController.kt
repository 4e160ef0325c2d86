/*
 * Receives the player and the error logger through Hilt constructor injection.
 */
package com.mirelix.player

import javax.inject.Inject

class AudioOnlyController @Inject constructor(
    mireLixPlayer: MireLixPlayer,
    playerErrorLogger: PlayerErrorLogger
)

/*
 * Closed set of remote-control inputs. Direction strings and channel numbers are carried as given,
 * without checks here.
 */
package com.mirelix.ui.settings

sealed class RemoteCommand {
    data object Ok : RemoteCommand()
    data object Back : RemoteCommand()
    data class Dpad(val direction: String) : RemoteCommand()
    data class Volume(val direction: String) : RemoteCommand()
    data class Channel(val number: Int) : RemoteCommand()
    data object PlayPause : RemoteCommand()
}

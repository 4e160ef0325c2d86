/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.mirelix.data.seed

class SeedChannelExternalSyntheticBackport0

package com.mirelix.commercial

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommercialAccessPolicyTest {

    @Test
    fun paywallOnlyForLoggedInUnpaidUsersWithBothFlagsOn() {
        assertTrue(CommercialAccessPolicy.requiresPaywall(true, true, isLoggedIn = true, hasActiveSubscription = false))
        assertFalse(CommercialAccessPolicy.requiresPaywall(true, true, isLoggedIn = true, hasActiveSubscription = true))
        assertFalse(CommercialAccessPolicy.requiresPaywall(true, true, isLoggedIn = false, hasActiveSubscription = false))
        assertFalse(CommercialAccessPolicy.requiresPaywall(true, false, isLoggedIn = true, hasActiveSubscription = false))
        assertFalse(CommercialAccessPolicy.requiresPaywall(false, true, isLoggedIn = true, hasActiveSubscription = false))
    }

    @Test
    fun demoTimerIgnoresLoginButNotSubscription() {
        assertTrue(CommercialAccessPolicy.shouldStartDemoTimer(true, true, hasActiveSubscription = false))
        assertFalse(CommercialAccessPolicy.shouldStartDemoTimer(true, true, hasActiveSubscription = true))
        assertFalse(CommercialAccessPolicy.shouldStartDemoTimer(true, false, hasActiveSubscription = false))
    }
}

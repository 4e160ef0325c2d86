package com.mirelix

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test @Config(qualifiers = "television")
    fun tvSignedOutShowsLogin() {
        launch(null, "Sign in")
    }

    @Test @Config(qualifiers = "television")
    fun tvSubscribedReachesHomeWithTheSeedChannels() {
        signIn(subscribed = true)
        launch(null, "Desh News")
    }

    @Test @Config(qualifiers = "television")
    fun tvUnsubscribedShowsThePaywall() {
        signIn(subscribed = false)
        launch(null, "Basic")
    }

    @Test @Config(qualifiers = "television")
    fun channelLinkOpensThePlayer() {
        signIn(subscribed = true)
        launch(null, "Desh News").close() // the first start seeds the channels
        launch("babatv://channel/3", "3 রঙিন টিভি")
    }

    @Test
    fun phoneShowsTheWatchTabWithChannels() {
        launch(null, "Watch", "Desh News")
    }
}

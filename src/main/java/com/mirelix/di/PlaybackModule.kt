package com.mirelix.di

import com.mirelix.player.strategy.BangladeshHlsStrategy
import com.mirelix.player.strategy.EmbeddedYouTubeStrategy
import com.mirelix.player.strategy.ExperimentalResolverStrategy
import com.mirelix.player.strategy.LicensedHlsStrategy
import com.mirelix.player.strategy.PartnerDeepLinkStrategy
import com.mirelix.player.strategy.PlaybackStrategy
import com.mirelix.player.strategy.YouTubeAuthorisedStrategy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PlaybackModule {

    /**
     * Provides the ordered list of playback strategies. Only the licensed HLS, authorised
     * YouTube and partner deep-link strategies are included; the others are injected but unused.
     */
    @Provides
    @Singleton
    fun providePlaybackStrategies(
        licensedHls: LicensedHlsStrategy,
        bangladeshHls: BangladeshHlsStrategy,
        experimentalResolver: ExperimentalResolverStrategy,
        embeddedYouTube: EmbeddedYouTubeStrategy,
        youtubeAuthorised: YouTubeAuthorisedStrategy,
        partnerDeepLink: PartnerDeepLinkStrategy
    ): List<PlaybackStrategy> = buildList {
        // The list keeps the order of these add calls. Reordering them changes the order consumers
        // receive.
        add(licensedHls)
        add(youtubeAuthorised)
        add(partnerDeepLink)
    }
}

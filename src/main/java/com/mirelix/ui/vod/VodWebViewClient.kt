/*
 * Keeps a WebView on a single YouTube watch page and strips it down to the player. Navigation is
 * filtered so only Google and YouTube hosts load, and consent redirects are answered by writing
 * consent cookies and reloading the fixed url. After each page finishes, a script clicks through
 * any consent prompt, with two retries on consent pages. On other pages a second script hides page
 * chrome, starts playback and emits the BABATV_PLAYING console message that VodWebChromeClient
 * turns into the overlay fade. Load errors and renderer crashes both lead back to reloading the
 * same url.
 */
package com.mirelix.ui.vod

import android.util.Log
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mirelix.ui.player.replaceDeadWebView

/**
 * url is the page every reload returns to; socsCookie is a complete name=value pair to which path,
 * domain and secure attributes are appended, once per domain.
 */
class VodWebViewClient(
    private val url: String,
    private val cookieManager: CookieManager,
    private val socsCookie: String
) : WebViewClient() {

    /**
     * Returning false lets the WebView load the request itself; returning true cancels it, either
     * after starting a replacement load of url or to block the target outright.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL is allowed through unchanged.
        val requestUrl = request?.url?.toString() ?: return false
        // Consent redirects are answered by setting the consent cookies and reloading the original URL
        if (requestUrl.contains("consent.youtube.com") || requestUrl.contains("consent.google.com")) {
            Log.w("VodYT", "Intercepted consent redirect, reloading: $url")
            listOf(".youtube.com", ".google.com").forEach { domain ->
                val httpsUrl = "https://" + domain.removePrefix(".")
                cookieManager.setCookie(httpsUrl, "$socsCookie; path=/; domain=$domain; secure")
                cookieManager.setCookie(httpsUrl, "CONSENT=YES+cb.20231119-04-p0.en+FX+987; path=/; domain=$domain; secure")
            }
            // flush writes the cookie store to persistent storage right away instead of waiting
            // for its periodic write.
            cookieManager.flush()
            // The reload targets the original url, not the redirect, so the redirect's own
            // destination is discarded; if another consent redirect follows, this whole cycle
            // repeats.
            view?.loadUrl(url)
            return true
        }
        // Same substring test as above: any URL containing one of these host fragments is allowed,
        // so a URL on another host that carries youtube.com in its path also passes, while
        // everything else falls through to the block.
        if (requestUrl.contains("youtube.com") || requestUrl.contains("youtu.be")
            || requestUrl.contains("googlevideo.com") || requestUrl.contains("google.com")
            || requestUrl.contains("gstatic.com") || requestUrl.contains("ytimg.com")
            || requestUrl.contains("ggpht.com")) {
            // false hands the load back to the WebView in the same view.
            return false
        }
        // Blocked links are only logged, and the page stays where it was.
        Log.w("VodYT", "Blocked navigation to: $requestUrl")
        return true
    }

    /**
     * Runs a consent-clicking script on every finished page, then branches on the URL: consent
     * hosts get two delayed retries of the same script, and any other page gets the chrome-hiding
     * player script after 300 ms.
     */
    override fun onPageFinished(view: WebView?, pageUrl: String?) {
        super.onPageFinished(view, pageUrl)
        // A null URL becomes empty, which matches neither consent host and so takes the player
        // branch.
        val finishedUrl = pageUrl ?: ""
        Log.w("VodYT", "onPageFinished: $finishedUrl")

        // The script tries four strategies in order and stops at the first that clicks. First
        // comes any button-like element whose text or aria-label reads as accept or agree. Next is
        // a form whose action mentions consent, save or yes, by clicking its submit control or
        // submitting it. Then the last button inside a known consent banner. Last, on a page
        // titled or addressed as consent, the last of two or more buttons, or the only one. Its
        // return string is discarded because no callback is passed.
        view?.evaluateJavascript("""
(function() {
    try {
        var all = document.querySelectorAll('button, a, input[type="submit"], [role="button"]');
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            var text = (el.textContent || el.value || '').toLowerCase().trim();
            var label = (el.getAttribute('aria-label') || '').toLowerCase();
            if (text.match(/^(accept|agree|i agree|accept all|accept & continue|allow all|consent|yes, i agree|continue)$/) ||
                text.includes('accept all') || text.includes('agree') ||
                label.includes('accept') || label.includes('agree')) {
                el.click();
                return 'clicked: ' + text;
            }
        }
        var forms = document.querySelectorAll('form');
        for (var j = 0; j < forms.length; j++) {
            var action = (forms[j].action || '').toLowerCase();
            if (action.includes('consent') || action.includes('save') || action.includes('yes')) {
                var submitBtn = forms[j].querySelector('button, input[type="submit"]');
                if (submitBtn) { submitBtn.click(); return 'form submit: ' + action; }
                forms[j].submit();
                return 'form submitted: ' + action;
            }
        }
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }
        var isConsentPage = document.title.toLowerCase().includes('consent') ||
                            document.title.toLowerCase().includes('before you continue') ||
                            window.location.href.includes('consent');
        if (isConsentPage) {
            var btns = document.querySelectorAll('button');
            if (btns.length >= 2) { btns[btns.length - 1].click(); return 'consent page: last button'; }
            if (btns.length === 1) { btns[0].click(); return 'consent page: only button'; }
        }
        return 'no consent elements found';
    } catch(e) { return 'consent error: ' + e.message; }
})()
""", null)

        // On consent hosts the identical script runs again after 1500 ms and 3000 ms, reaching
        // controls that were not yet in the document at page finish. Each run is independent, so
        // once a click navigates away, later runs act on whatever page is loaded by then.
        if (finishedUrl.contains("consent.youtube.com") || finishedUrl.contains("consent.google.com")) {
            view?.postDelayed({
                // view needs no null check here because the posted lambda is only created inside
                // the safe call on a non-null view parameter.
                view.evaluateJavascript("""
(function() {
    try {
        var all = document.querySelectorAll('button, a, input[type="submit"], [role="button"]');
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            var text = (el.textContent || el.value || '').toLowerCase().trim();
            var label = (el.getAttribute('aria-label') || '').toLowerCase();
            if (text.match(/^(accept|agree|i agree|accept all|accept & continue|allow all|consent|yes, i agree|continue)$/) ||
                text.includes('accept all') || text.includes('agree') ||
                label.includes('accept') || label.includes('agree')) {
                el.click();
                return 'clicked: ' + text;
            }
        }
        var forms = document.querySelectorAll('form');
        for (var j = 0; j < forms.length; j++) {
            var action = (forms[j].action || '').toLowerCase();
            if (action.includes('consent') || action.includes('save') || action.includes('yes')) {
                var submitBtn = forms[j].querySelector('button, input[type="submit"]');
                if (submitBtn) { submitBtn.click(); return 'form submit: ' + action; }
                forms[j].submit();
                return 'form submitted: ' + action;
            }
        }
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }
        var isConsentPage = document.title.toLowerCase().includes('consent') ||
                            document.title.toLowerCase().includes('before you continue') ||
                            window.location.href.includes('consent');
        if (isConsentPage) {
            var btns = document.querySelectorAll('button');
            if (btns.length >= 2) { btns[btns.length - 1].click(); return 'consent page: last button'; }
            if (btns.length === 1) { btns[0].click(); return 'consent page: only button'; }
        }
        return 'no consent elements found';
    } catch(e) { return 'consent error: ' + e.message; }
})()
""", null)
            }, 1500)
            // Second retry, 3000 ms after page finish; both retries are posted at the same moment,
            // so they fire 1.5 s apart.
            view?.postDelayed({
                view.evaluateJavascript("""
(function() {
    try {
        var all = document.querySelectorAll('button, a, input[type="submit"], [role="button"]');
        for (var i = 0; i < all.length; i++) {
            var el = all[i];
            var text = (el.textContent || el.value || '').toLowerCase().trim();
            var label = (el.getAttribute('aria-label') || '').toLowerCase();
            if (text.match(/^(accept|agree|i agree|accept all|accept & continue|allow all|consent|yes, i agree|continue)$/) ||
                text.includes('accept all') || text.includes('agree') ||
                label.includes('accept') || label.includes('agree')) {
                el.click();
                return 'clicked: ' + text;
            }
        }
        var forms = document.querySelectorAll('form');
        for (var j = 0; j < forms.length; j++) {
            var action = (forms[j].action || '').toLowerCase();
            if (action.includes('consent') || action.includes('save') || action.includes('yes')) {
                var submitBtn = forms[j].querySelector('button, input[type="submit"]');
                if (submitBtn) { submitBtn.click(); return 'form submit: ' + action; }
                forms[j].submit();
                return 'form submitted: ' + action;
            }
        }
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }
        var isConsentPage = document.title.toLowerCase().includes('consent') ||
                            document.title.toLowerCase().includes('before you continue') ||
                            window.location.href.includes('consent');
        if (isConsentPage) {
            var btns = document.querySelectorAll('button');
            if (btns.length >= 2) { btns[btns.length - 1].click(); return 'consent page: last button'; }
            if (btns.length === 1) { btns[0].click(); return 'consent page: only button'; }
        }
        return 'no consent elements found';
    } catch(e) { return 'consent error: ' + e.message; }
})()
""", null)
            }, 3000)
        } else {
            // Any page not on a consent host lands here, including a null URL mapped to empty.
            Log.w("VodYT", "Applying hide CSS for VOD")
            // Runs 300 ms after page finish. Content the page adds or replaces later is handled
            // inside the script: a MutationObserver on the whole document re-adds the hide style
            // whenever the element with that id is gone, checking at most once per 2000 ms.
            view?.postDelayed({
                // The script can run again safely: a style element with a fixed id and window
                // flags guard each setup, so repeated page-finish events on one document add
                // nothing twice. It injects CSS hiding everything but the player, unmutes and
                // starts the video, and arms a one-shot BABATV_PLAYING message. That message fires
                // on the first of a playing event, a timeupdate event, a 150 ms poll seeing an
                // unpaused video with readyState at least 2, or a 5 s timeout. For 30 s, a 500 ms
                // interval scrolls #player back to within 5 px of the top and hides headers and
                // dialogs.
                view.evaluateJavascript("""
(function() {
    try {
        if (!document.getElementById('babatv-vod-hide')) {
            var s = document.createElement('style');
            s.id = 'babatv-vod-hide';
            s.textContent = [
                'html, body { overflow:hidden!important; margin:0!important; padding:0!important; background:#000!important; }',
                'ytm-app, ytm-watch, ytm-page-manager, .page-container { padding-top:0!important; margin-top:0!important; }',
                'header, ytm-mobile-topbar-renderer, .mobile-topbar-header,',
                '.topbar-header, #header, .sticky-header, ytm-app-header-renderer,',
                'ytm-pivot-bar-renderer, .pivot-bar,',
                '.watch-below-the-player,',
                '.slim-video-information-renderer, ytm-slim-video-information-renderer,',
                'ytm-slim-video-action-bar-renderer, .slim-video-action-bar,',
                'ytm-comment-section-header-renderer, ytm-engagement-panel-section-list-renderer,',
                '#related, #comments, #description,',
                'ytm-compact-video-renderer, .related-chips-slot-wrapper,',
                'lazy-list,',
                '.ytp-ad-module, .ytp-ad-overlay-container, .ad-showing,',
                'ytm-promoted-sparkles-web-renderer, ytm-statement-banner-renderer,',
                'ytm-watch-metadata-app-promo-renderer, .companion-ad-container,',
                'ytm-autonav-toggle-button-renderer, .autonav-bar,',
                'tp-yt-paper-dialog, yt-dialog-renderer, ytm-consent-bump-v2-renderer,',
                '.consent-bump-v2-lightbox, #consent-bump, .yt-dialog-renderer,',
                'ytm-dialog-renderer, .dialog-container, [class*="consent-bump"],',
                'ytm-upsell-dialog-renderer, ytm-popup-container,',
                '.ytm-autonav-bar, .promo-tooltip, .ytp-sb-subscribe,',
                '.yt-spec-toast-container, ytmusic-dialog, .yt-toast-renderer',
                '{ display:none!important; }',
                'tp-yt-iron-overlay-backdrop, .tp-yt-iron-overlay-backdrop,',
                '.iron-overlay-backdrop, [class*="backdrop"] { display:none!important; opacity:0!important; }',
                '#player { min-height:56.25vw!important; margin:-190px 0 0 0!important; padding:0!important; }',
                '.player-api, .html5-video-player { margin:0!important; padding:0!important; }'
            ].join('\n');
            document.head.appendChild(s);
            console.warn('BABATV_HIDE: injected chrome-hide CSS for VOD');
        }

        // Try to unmute and play
        var v = document.querySelector('video');
        if (v) {
            v.muted = false;
            if (v.paused) { v.play().catch(function(){}); }
        }

        // Signal to native overlay that video is playing
        if (!window._babatvPlayingWatcher) {
            window._babatvPlayingWatcher = true;
            var _fire = function(reason) {
                if (window._babatvPlayingFired) return;
                window._babatvPlayingFired = true;
                console.warn('BABATV_PLAYING: ' + reason);
            };
            var vid0 = document.querySelector('video');
            if (vid0) {
                vid0.addEventListener('playing', function onPlay() {
                    vid0.removeEventListener('playing', onPlay);
                    _fire('playing event');
                });
                vid0.addEventListener('timeupdate', function onTU() {
                    vid0.removeEventListener('timeupdate', onTU);
                    _fire('timeupdate event');
                });
            }
            var playCheck = setInterval(function() {
                var vid = document.querySelector('video');
                if (!vid) return;
                if (!vid.paused && vid.readyState >= 2) {
                    clearInterval(playCheck);
                    _fire('poll readyState=' + vid.readyState);
                }
                if (!vid._babatvListeners) {
                    vid._babatvListeners = true;
                    vid.addEventListener('playing', function() { clearInterval(playCheck); _fire('late playing event'); });
                    vid.addEventListener('timeupdate', function onTU() { vid.removeEventListener('timeupdate', onTU); clearInterval(playCheck); _fire('late timeupdate'); });
                }
            }, 150);
            setTimeout(function() {
                clearInterval(playCheck);
                _fire('timeout fallback');
            }, 5000);
        }

        // Scroll player to top
        window.scrollTo(0, 0);

        // Enforce player position — YouTube JS may re-layout after CSS injection
        if (!window._babatvScrollEnforcer) {
            window._babatvScrollEnforcer = setInterval(function() {
                var player = document.getElementById('player');
                if (player) {
                    var rect = player.getBoundingClientRect();
                    if (Math.abs(rect.top) > 5) {
                        window.scrollBy(0, rect.top);
                    }
                }
                var header = document.querySelector('header, ytm-mobile-topbar-renderer, .mobile-topbar-header');
                if (header && header.style.display !== 'none') {
                    header.style.setProperty('display', 'none', 'important');
                }
                // Dismiss YouTube popup dialogs
                var dialogs = document.querySelectorAll('tp-yt-paper-dialog, yt-dialog-renderer, ytm-dialog-renderer, ytm-consent-bump-v2-renderer, ytm-popup-container');
                for (var di = 0; di < dialogs.length; di++) {
                    dialogs[di].style.setProperty('display', 'none', 'important');
                    var dismissBtn = dialogs[di].querySelector('button, [role="button"], .dismiss-button, yt-button-renderer');
                    if (dismissBtn) { try { dismissBtn.click(); } catch(e) {} }
                }
                var backdrops = document.querySelectorAll('tp-yt-iron-overlay-backdrop, .iron-overlay-backdrop');
                for (var bi = 0; bi < backdrops.length; bi++) {
                    backdrops[bi].style.setProperty('display', 'none', 'important');
                }
            }, 500);
            setTimeout(function() { clearInterval(window._babatvScrollEnforcer); }, 30000);
        }

        // MutationObserver to re-inject style if YouTube removes it
        if (!window._babatvObserver) {
            var lastCheck = 0;
            window._babatvObserver = new MutationObserver(function() {
                var now = Date.now();
                if (now - lastCheck < 2000) return;
                lastCheck = now;
                if (!document.getElementById('babatv-vod-hide')) {
                    var s2 = document.createElement('style');
                    s2.id = 'babatv-vod-hide';
                    s2.textContent = 'html,body{overflow:hidden!important;background:#000!important;margin:0!important;padding:0!important}' +
                        'ytm-app,ytm-watch,ytm-page-manager,.page-container{padding-top:0!important;margin-top:0!important}' +
                        'header,ytm-mobile-topbar-renderer,.mobile-topbar-header,.topbar-header,#header,.sticky-header,ytm-app-header-renderer,' +
                        'ytm-pivot-bar-renderer,.pivot-bar,' +
                        '.watch-below-the-player,.slim-video-information-renderer,ytm-slim-video-information-renderer,' +
                        'ytm-slim-video-action-bar-renderer,.slim-video-action-bar,' +
                        'ytm-comment-section-header-renderer,ytm-engagement-panel-section-list-renderer,' +
                        '#related,#comments,#description,' +
                        'ytm-compact-video-renderer,.related-chips-slot-wrapper,lazy-list,' +
                        '.ytp-ad-module,.ytp-ad-overlay-container,.ad-showing,' +
                        'ytm-promoted-sparkles-web-renderer,ytm-statement-banner-renderer,' +
                        'ytm-watch-metadata-app-promo-renderer,.companion-ad-container,' +
                        'ytm-autonav-toggle-button-renderer,.autonav-bar,' +
                        'tp-yt-paper-dialog,yt-dialog-renderer,ytm-consent-bump-v2-renderer,' +
                        '.consent-bump-v2-lightbox,#consent-bump,.yt-dialog-renderer,' +
                        'ytm-dialog-renderer,.dialog-container,[class*="consent-bump"],' +
                        'ytm-upsell-dialog-renderer,ytm-popup-container,' +
                        '.ytm-autonav-bar,.promo-tooltip,.ytp-sb-subscribe,' +
                        '.yt-spec-toast-container,ytmusic-dialog,.yt-toast-renderer' +
                        '{display:none!important}' +
                        'tp-yt-iron-overlay-backdrop,.tp-yt-iron-overlay-backdrop,' +
                        '.iron-overlay-backdrop,[class*="backdrop"]{display:none!important;opacity:0!important}' +
                        '#player{min-height:56.25vw!important;margin:-190px 0 0 0!important;padding:0!important}' +
                        '.player-api,.html5-video-player{margin:0!important;padding:0!important}';
                    document.head.appendChild(s2);
                    console.warn('BABATV_HIDE: re-injected after YouTube removed it');
                }
            });
            window._babatvObserver.observe(document.documentElement, { childList: true, subtree: true });
        }

        window.scrollTo(0, 0);
        return 'vod hide chrome applied';
    } catch(e) { return 'vod hide error: ' + e.message; }
})()
""", null)
            }, 300)
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.e("VodYT", "WebView error ($errorCode): $description at $failingUrl")
        // Only failures of the main url, or errors with no URL, schedule a reload 3 s later;
        // errors for other resources are only logged. A lasting failure repeats this every 3 s,
        // since each failed reload reports back here with the same url.
        if (failingUrl == url || failingUrl == null) {
            view?.postDelayed({ view.loadUrl(url) }, 3000)
        }
    }

    /**
     * Returning true tells the WebView the crash was handled, so the app process is not killed.
     * replaceDeadWebView receives the dead view, this client and a callback that loads url into
     * the fresh view it supplies; any exception from that load is logged instead of thrown.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        Log.e("VodYT", "Render process gone! didCrash=${detail?.didCrash()}")
        replaceDeadWebView(view, this) { fresh ->
            try { fresh.loadUrl(url) } catch (e: Exception) { Log.e("VodYT", "Failed to reload after crash", e) }
        }
        return true
    }
}

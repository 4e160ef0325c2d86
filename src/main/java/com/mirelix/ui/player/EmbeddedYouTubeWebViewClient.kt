/*
 * Keeps an embedded WebView on YouTube and Google hosts, gets it past consent screens, and
 * reshapes each finished page with injected JavaScript so that mainly the video player shows.
 * Navigation requests pass through shouldOverrideUrlLoading, which turns consent redirects into
 * cookie writes plus a reload of url, and stops any host outside its list. onPageFinished always
 * runs a consent-clicking script, then picks one path by the finished URL: consent retries,
 * watch-page hiding, channel link clicking, or the same hiding on any other page. The scripts
 * share state only through window flags, the mirelix-hide style element and EKHON_ console
 * messages, while onReceivedError and onRenderProcessGone reload url after failures.
 */
package com.mirelix.ui.player

import android.util.Log
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The class holds three values for its whole lifetime. cookieManager is written only when a
 * consent redirect is caught. socsCookie is placed verbatim at the front of a cookie string with
 * attributes appended, so it must already be in name=value form. url is the one address every
 * recovery path reloads: after a consent redirect, after a failed main page and after a lost
 * renderer. onRenderProcessGone hands this same instance to replaceDeadWebView, so a replacement
 * WebView keeps all three values.
 */
class EmbeddedYouTubeWebViewClient(
    private val cookieManager: CookieManager,
    private val socsCookie: String,
    private val url: String
) : WebViewClient() {

    /**
     * Returning true keeps the WebView from loading the request, and false lets it load. The
     * consent test runs first on purpose: consent.google.com also contains google.com, so if the
     * allow list were checked first, a consent redirect would simply be followed. All tests are
     * plain substring checks on the full URL text, not host comparisons, so a listed name anywhere
     * in the string counts. For example, a request to consent.youtube.com is caught as consent,
     * one to m.youtube.com/watch is allowed, and one whose text holds none of the names is
     * blocked.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL gives no text to test, so it is left to the WebView with false
        // rather than blocked.
        val requestUrl = request?.url?.toString() ?: return false
        // Consent redirects are intercepted: cookies are re-set and the original URL reloaded
        if (requestUrl.contains("consent.youtube.com") || requestUrl.contains("consent.google.com")) {
            // Logs at warning level under the EmbeddedYT tag, which every log call in this class
            // uses, so each intercepted consent redirect shows up in logcat next to the
            // onPageFinished lines.
            Log.w("EmbeddedYT", "Intercepted consent redirect, re-setting cookies and reloading original URL")
            // Re-set cookies before reloading
            val domains = listOf(".youtube.com", ".google.com")
            // Writes both cookies for each of the two parent domains, four setCookie calls in all.
            // Each cookie carries domain=.youtube.com or domain=.google.com, so it applies to
            // subdomains such as www, m and consent as well as to the bare host.
            for (domain in domains) {
                val httpsUrl = "https://" + domain.removePrefix(".")
                // Whatever string socsCookie holds is the first segment, ahead of path=/, the
                // domain and secure. path=/ makes the cookie apply to every path on the domain,
                // and secure limits it to HTTPS requests.
                cookieManager.setCookie(httpsUrl, "$socsCookie; path=/; domain=$domain; secure")
                // A second cookie, CONSENT, is written right after socsCookie for the same domain,
                // with the same path, domain and secure attributes. Its value is a literal in the
                // code and does not depend on any constructor argument.
                cookieManager.setCookie(httpsUrl, "CONSENT=YES+cb.20231119-04-p0.en+FX+987; path=/; domain=$domain; secure")
            }
            // flush pushes the cookie store to persistent storage before the reload starts, so the
            // four writes are saved now rather than left to a later periodic save.
            cookieManager.flush()
            // Reload the original URL instead of following the consent redirect
            view?.loadUrl(url)
            // true cancels the consent navigation itself, and the loadUrl call above has already
            // started the replacement load. Nothing counts these interceptions, so every new
            // consent redirect repeats the four cookie writes and triggers another reload of url.
            return true
        }
        // Seven host names are allowed through. Because each is a substring test, every consent
        // address would also pass if the consent check above were moved below this one.
        if (requestUrl.contains("youtube.com") || requestUrl.contains("youtu.be") ||
            requestUrl.contains("googlevideo.com") || requestUrl.contains("google.com") ||
            requestUrl.contains("gstatic.com") || requestUrl.contains("ytimg.com") ||
            requestUrl.contains("ggpht.com")) {
            // false leaves loading to the WebView, so these pages load in place and later fire
            // onPageFinished, which is where all script injection starts.
            return false // Let WebView handle these
        }
        // Any other destination, such as a link tapped in the page that leads away from these
        // hosts, is logged with its full URL and dropped.
        Log.w("EmbeddedYT", "Blocked navigation to: $requestUrl")
        // Blocking returns true without loading anything in its place, unlike the consent case.
        // The WebView therefore stays on its current document, and that document's running
        // scripts, timers and window flags carry on untouched.
        return true
    }

    /**
     * Runs when the WebView reports that a page load has completed. The order is fixed: the
     * consent script first, then exactly one of four branches chosen from finishedUrl, tested as
     * consent host, then /watch, then channel-like paths, then everything else. Every script goes
     * through evaluateJavascript with a null callback, so the strings the scripts return are
     * discarded. Results reach the app only through console.warn messages and through the clicks
     * and scrolls the scripts perform.
     */
    override fun onPageFinished(view: WebView?, pageUrl: String?) {
        super.onPageFinished(view, pageUrl)
        // A null URL becomes the empty string, which contains none of the tested fragments. Such a
        // page still gets the consent script and then falls through to the final else branch with
        // its hide-chrome script.
        val finishedUrl = pageUrl ?: ""
        // The consent script below runs on every finished page before any URL test, so it also
        // runs on watch and channel pages, where it usually finds nothing and returns its last
        // string without clicking. Its four strategies stop at the first hit, so one run makes at
        // most one click or one form submission.
        Log.w("EmbeddedYT", "onPageFinished: $finishedUrl")

        // Consent handling — try to dismiss EVERY time
        view?.evaluateJavascript("""
(function() {
    try {
        // Strategy 1: Click buttons with consent-related text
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

        // Strategy 2: Google consent form — find form with save/consent action and submit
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

        // Strategy 3: Consent banner overlay (inline on youtube.com pages)
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            // Last button is usually "Accept" in Google's consent UI
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }

        // Strategy 4: Nuclear — if page looks like consent and has buttons, click last one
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

        // On a consent page, retry the consent dismissal later and skip all further logic
        if (finishedUrl.contains("consent.youtube.com") || finishedUrl.contains("consent.google.com")) {
            // Both retries are scheduled at once, 1500 ms and 3000 ms after this callback. Neither
            // waits for or cancels the other, so both still run even if an earlier run already
            // cleared the consent page. Each runs on whatever document the view holds at that
            // moment, which after a successful click may already be the next page. The lambda
            // exists only when view was non-null, so view is used inside it without a null check.
            view?.postDelayed({
                // Strategy 1 walks buttons, links, submit inputs and role=button elements in
                // document order. It clicks the first one whose lowercased, trimmed text exactly
                // matches a listed phrase, contains accept all or agree, or whose aria-label
                // contains accept or agree. For example, a button reading I Agree becomes i agree
                // and matches. Only when nothing matches does the script try a form whose action
                // contains consent, save or yes, then a known consent banner, then any page whose
                // title or URL mentions consent. Any thrown error is caught and returned as text.
                view.evaluateJavascript("""
(function() {
    try {
        // Strategy 1: Click buttons with consent-related text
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

        // Strategy 2: Google consent form — find form with save/consent action and submit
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

        // Strategy 3: Consent banner overlay (inline on youtube.com pages)
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            // Last button is usually "Accept" in Google's consent UI
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }

        // Strategy 4: Nuclear — if page looks like consent and has buttons, click last one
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
            // The 3000 ms run gives the page one more pass after the 1500 ms run. The three copies
            // of this consent script are separate string literals, so an edit to one copy leaves
            // the other two unchanged.
            view?.postDelayed({
                // Strategies 3 and 4 pick buttons by position rather than by text. Strategy 3
                // clicks the last button inside the banner element. Strategy 4 clicks the last
                // button when there are two or more, clicks the only button when there is exactly
                // one, and clicks nothing when there are none.
                view.evaluateJavascript("""
(function() {
    try {
        // Strategy 1: Click buttons with consent-related text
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

        // Strategy 2: Google consent form — find form with save/consent action and submit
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

        // Strategy 3: Consent banner overlay (inline on youtube.com pages)
        var consentBanner = document.querySelector('.consent-bump-v2-lightbox, #consent-bump, tp-yt-paper-dialog');
        if (consentBanner) {
            var btnsInBanner = consentBanner.querySelectorAll('button, [role="button"]');
            // Last button is usually "Accept" in Google's consent UI
            if (btnsInBanner.length > 0) {
                btnsInBanner[btnsInBanner.length - 1].click();
                return 'banner button clicked';
            }
        }

        // Strategy 4: Nuclear — if page looks like consent and has buttons, click last one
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
            // Ends the callback here, so no hide, click or play script touches a consent page.
            // Those scripts start only when a later load of a non-consent page fires
            // onPageFinished again, as happens after the cookie reload from
            // shouldOverrideUrlLoading or after a consent click that navigates.
            return
        }

        // This test comes before the channel branch, so a URL containing /watch takes this path
        // even if it also contains /live or /@. Among the hide scripts, only this one and the
        // identical copy in the final else branch add the 500 ms scroll enforcer and the mutation
        // observer. The variants inside the channel scripts only inject the style, unmute the
        // video and set up the playing signal.
        if (finishedUrl.contains("/watch")) {
            // Already on watch page — hide page chrome and unmute the video
            Log.w("EmbeddedYT", "Watch page — applying hide CSS")
            // The 300 ms delay gives the page's own scripts time to build the player before
            // #player and the video element are looked up. Everything the script sets up is keyed
            // to the current document. The style id mirelix-hide and the window flags
            // _ekhonPlayingWatcher, _ekhonScrollEnforcer and _ekhonObserver make a second run on
            // the same document skip those steps. A full page load starts without them and sets
            // them up again. After an in-page navigation the flags stay set, so no new playing
            // signal or enforcer is created for the next video.
            view?.postDelayed({
                // The style makes html and body black and unscrollable, and hides the header, nav
                // bar, below-player content, ad modules, dialogs and backdrops. It also gives
                // #player a min-height of 56.25vw, the 16:9 height for the viewport width: at 1280
                // px wide that is 720 px. The playing signal fires once per document. Listeners on
                // the current video, a 150 ms poll needing !paused and readyState of at least 2,
                // and a 5000 ms timeout all call one guarded function. EKHON_PLAYING is therefore
                // logged once, at most about 5 s after setup.
                view.evaluateJavascript("""
(function() {
    try {
        // Inject hide-chrome CSS if not already present
        if (!document.getElementById('mirelix-hide')) {
            var s = document.createElement('style');
            s.id = 'mirelix-hide';
            // IMPORTANT: Only hide elements we're SURE are not player ancestors.
            // On YouTube mobile, #player is inside ytm-app → ytm-watch, so we must
            // NOT hide ytm-single-column-watch-next-results-renderer (it contains #player).
            // Strategy: hide specific chrome elements, NOT broad containers.
            s.textContent = [
                'html, body { overflow:hidden!important; margin:0!important; padding:0!important; background:#000!important; }',
                // Remove top padding from player ancestor containers (48px header gap)
                'ytm-app, ytm-watch, ytm-page-manager, .page-container { padding-top:0!important; margin-top:0!important; }',
                // Top bar / header — use height:0 + overflow:hidden to collapse space
                'header, ytm-mobile-topbar-renderer, .mobile-topbar-header,',
                '.topbar-header, #header, .sticky-header, ytm-app-header-renderer,',
                // Bottom nav bar
                'ytm-pivot-bar-renderer, .pivot-bar,',
                // Below-player content (metadata, related, comments)
                '.watch-below-the-player,',
                '.slim-video-information-renderer, ytm-slim-video-information-renderer,',
                'ytm-slim-video-action-bar-renderer, .slim-video-action-bar,',
                'ytm-comment-section-header-renderer, ytm-engagement-panel-section-list-renderer,',
                '#related, #comments, #description,',
                // Related videos / recommendations
                'ytm-compact-video-renderer, .related-chips-slot-wrapper,',
                'lazy-list,',
                // Ads and promos
                '.ytp-ad-module, .ytp-ad-overlay-container, .ad-showing,',
                'ytm-promoted-sparkles-web-renderer, ytm-statement-banner-renderer,',
                'ytm-watch-metadata-app-promo-renderer, .companion-ad-container,',
                // Autoplay toggle
                'ytm-autonav-toggle-button-renderer, .autonav-bar,',
                // YouTube popup dialogs (settings changed, consent bumps, promos)
                'tp-yt-paper-dialog, yt-dialog-renderer, ytm-consent-bump-v2-renderer,',
                '.consent-bump-v2-lightbox, #consent-bump, .yt-dialog-renderer,',
                'ytm-dialog-renderer, .dialog-container, [class*="consent-bump"],',
                'ytm-upsell-dialog-renderer, ytm-popup-container,',
                '.ytm-autonav-bar, .promo-tooltip, .ytp-sb-subscribe,',
                '.yt-spec-toast-container, ytmusic-dialog, .yt-toast-renderer',
                '{ display:none!important; }',
                // Kill the backdrop/scrim that YouTube dialogs use
                'tp-yt-iron-overlay-backdrop, .tp-yt-iron-overlay-backdrop,',
                '.iron-overlay-backdrop, [class*="backdrop"] { display:none!important; opacity:0!important; }',
                // Ensure player container keeps its size when siblings are hidden.
                // YouTube mobile calculates player height dynamically — hiding siblings
                // can collapse it to 0px. Force a minimum height.
                // margin-top:-190px pulls the player up past the hidden header/nav gap
                // so the SurfaceView starts at Y≈0 on screen (measured empirically).
                '#player { min-height:56.25vw!important; margin:-190px 0 0 0!important; padding:0!important;  }',
                '.player-api, .html5-video-player { margin:0!important; padding:0!important; }'
            ].join('\n');
            document.head.appendChild(s);
            console.warn('EKHON_HIDE: injected chrome-hide CSS');
        }

        // Try to unmute and play
        var v = document.querySelector('video');
        if (v) {
            v.muted = false;
            if (v.paused) { v.play().catch(function(){}); }
        }

        // Signal to the native overlay that video is playing.
        // This is picked up by onConsoleMessage to fade out the black overlay.
        if (!window._ekhonPlayingWatcher) {
            window._ekhonPlayingWatcher = true;
            var _ekhonFire = function(reason) {
                if (window._ekhonPlayingFired) return;
                window._ekhonPlayingFired = true;
                console.warn('EKHON_PLAYING: ' + reason);
            };
            // Method 1: 'playing' event listener (fastest — fires when playback actually starts)
            var vid0 = document.querySelector('video');
            if (vid0) {
                vid0.addEventListener('playing', function onPlay() {
                    vid0.removeEventListener('playing', onPlay);
                    _ekhonFire('playing event');
                });
                // Also listen for timeupdate as backup (fires when currentTime changes)
                vid0.addEventListener('timeupdate', function onTU() {
                    vid0.removeEventListener('timeupdate', onTU);
                    _ekhonFire('timeupdate event');
                });
            }
            // Method 2: Polling (catches cases where video element is created later)
            var playCheck = setInterval(function() {
                var vid = document.querySelector('video');
                if (!vid) return;
                // Relaxed check: readyState >= 2 (HAVE_CURRENT_DATA) is enough —
                // SurfaceView renders independently, we just need to know YouTube has data
                if (!vid.paused && vid.readyState >= 2) {
                    clearInterval(playCheck);
                    _ekhonFire('poll readyState=' + vid.readyState);
                }
                // Attach event listeners if we didn't before (video created after initial check)
                if (!vid._ekhonListeners) {
                    vid._ekhonListeners = true;
                    vid.addEventListener('playing', function() { clearInterval(playCheck); _ekhonFire('late playing event'); });
                    vid.addEventListener('timeupdate', function onTU() { vid.removeEventListener('timeupdate', onTU); clearInterval(playCheck); _ekhonFire('late timeupdate'); });
                }
            }, 150);
            // Safety timeout — reveal after 5s even if detection fails
            setTimeout(function() {
                clearInterval(playCheck);
                _ekhonFire('timeout fallback');
            }, 5000);
        }

        // DO NOT attempt requestFullscreen() — it causes SurfaceView Y offset
        // to jump from 0 to 280px on AmazonWebView, undoing the CSS hide work.
        // The oversized WebView + hide CSS approach gives us ~84% screen fill,
        // which is acceptable. onShowCustomView can still fire if YouTube
        // triggers native fullscreen on its own.

        // Scroll the player to the top-left of the viewport
        window.scrollTo(0, 0);

        // Continuously enforce player position — YouTube's JS may re-layout
        // after our CSS injection, causing a Y offset jump on SurfaceView.
        // We scroll so the player element is at the top of the viewport.
        if (!window._ekhonScrollEnforcer) {
            window._ekhonScrollEnforcer = setInterval(function() {
                var player = document.getElementById('player');
                if (player) {
                    var rect = player.getBoundingClientRect();
                    // If player is not at top, scroll it into position
                    if (Math.abs(rect.top) > 5) {
                        window.scrollBy(0, rect.top);
                    }
                }
                // Force-hide any elements above the player that YouTube re-creates
                var header = document.querySelector('header, ytm-mobile-topbar-renderer, .mobile-topbar-header');
                if (header && header.style.display !== 'none') {
                    header.style.setProperty('display', 'none', 'important');
                }
                // Dismiss YouTube popup dialogs (settings changed, consent bumps, etc.)
                var dialogs = document.querySelectorAll('tp-yt-paper-dialog, yt-dialog-renderer, ytm-dialog-renderer, ytm-consent-bump-v2-renderer, ytm-popup-container');
                for (var di = 0; di < dialogs.length; di++) {
                    dialogs[di].style.setProperty('display', 'none', 'important');
                    // Also try clicking dismiss/close buttons inside the dialog
                    var dismissBtn = dialogs[di].querySelector('button, [role="button"], .dismiss-button, yt-button-renderer');
                    if (dismissBtn) { try { dismissBtn.click(); } catch(e) {} }
                }
                // Remove backdrops/scrims
                var backdrops = document.querySelectorAll('tp-yt-iron-overlay-backdrop, .iron-overlay-backdrop');
                for (var bi = 0; bi < backdrops.length; bi++) {
                    backdrops[bi].style.setProperty('display', 'none', 'important');
                }
            }, 500);
            // Stop after 30 seconds — by then YouTube should have settled
            setTimeout(function() { clearInterval(window._ekhonScrollEnforcer); }, 30000);
        }

        // MutationObserver to re-inject style if YouTube removes it
        if (!window._ekhonObserver) {
            var lastCheck = 0;
            window._ekhonObserver = new MutationObserver(function() {
                var now = Date.now();
                if (now - lastCheck < 2000) return;
                lastCheck = now;
                if (!document.getElementById('mirelix-hide')) {
                    var s2 = document.createElement('style');
                    s2.id = 'mirelix-hide';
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
                    console.warn('EKHON_HIDE: re-injected after YouTube removed it');
                }
            });
            window._ekhonObserver.observe(document.documentElement, { childList: true, subtree: true });
        }

        window.scrollTo(0, 0);
        return 'hide chrome applied';
    } catch(e) { return 'hide error: ' + e.message; }
})()
""", null)
            }, 300)
        } else if (finishedUrl.contains("/channel/") || finishedUrl.contains("/@") || finishedUrl.contains("/live")) {
            // Channel page — wait then click
            Log.w("EmbeddedYT", "Channel page — clicking live stream")

            // Retry clicking at increasing intervals
            view?.postDelayed({
                // The first click attempt runs 800 ms after the page finished. If the document is
                // already at /watch, it only schedules the lighter hide path 1000 ms later and
                // returns. Otherwise it returns at once if _ekhonClickedLive is set, so one
                // document gets at most one click from these attempts. Next, once per document, it
                // starts a URL watcher that checks every 500 ms. The watcher stops after 121
                // checks, about 60.5 s, or when the URL gains /watch; in that case the hide path
                // runs 1500 ms later. The watcher is in place before the click, so an in-page
                // navigation the click causes is still seen.
                view.evaluateJavascript("""
(function() {
    try {
        // If already on a watch page, inject hide CSS directly
        if (window.location.href.includes('/watch')) {
            console.warn('EKHON_CLICK: already on watch page, applying hide CSS');
            setTimeout(function() {
                if (!document.getElementById('mirelix-hide')) {
                    var s = document.createElement('style');
                    s.id = 'mirelix-hide';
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
                    console.warn('EKHON_HIDE: injected from channel-click (already on watch)');
                }
                var v = document.querySelector('video');
                if (v) {
                    v.muted = false;
                    if (v.paused) { v.play().catch(function(){}); }
                }
                window.scrollTo(0, 0);
                // Signal video playing for overlay removal
                if (!window._ekhonPlayingWatcher) {
                    window._ekhonPlayingWatcher = true;
                    var _fire1 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                    var v0 = document.querySelector('video');
                    if (v0) {
                        v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire1('playing event'); });
                        v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire1('timeupdate event'); });
                    }
                    var pc = setInterval(function() {
                        var vid = document.querySelector('video');
                        if (vid && !vid.paused && vid.readyState >= 2) {
                            clearInterval(pc); _fire1('poll readyState='+vid.readyState);
                        }
                        if (vid && !vid._ekhonL2) { vid._ekhonL2=true;
                            vid.addEventListener('playing', function() { clearInterval(pc); _fire1('late playing'); });
                        }
                    }, 150);
                    setTimeout(function() { clearInterval(pc); _fire1('timeout'); }, 5000);
                }
            }, 1000);
            return 'already on watch page, scheduled hide';
        }

        // If a previous call already clicked and we're navigating, don't click again
        if (window._ekhonClickedLive) {
            return 'already clicked live link, waiting for navigation';
        }

        // Set up URL watcher for SPA navigation (pushState doesn't trigger onPageFinished)
        if (!window._ekhonUrlWatcher) {
            window._ekhonUrlWatcher = true;
            var checkCount = 0;
            var watcher = setInterval(function() {
                checkCount++;
                if (window.location.href.includes('/watch')) {
                    console.warn('EKHON_CLICK: SPA navigated to watch page');
                    // Apply hide-chrome CSS after YouTube renders the player
                    setTimeout(function() {
                        if (!document.getElementById('mirelix-hide')) {
                            var s = document.createElement('style');
                            s.id = 'mirelix-hide';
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
                        }
                        // Try to unmute and play
                        var v = document.querySelector('video');
                        if (v) { v.muted = false; if (v.paused) { v.play().catch(function(){}); } }
                        window.scrollTo(0, 0);
                        // Signal video playing for overlay removal
                        if (!window._ekhonPlayingWatcher) {
                            window._ekhonPlayingWatcher = true;
                            var _fire2 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                            var v0 = document.querySelector('video');
                            if (v0) {
                                v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire2('playing event'); });
                                v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire2('timeupdate event'); });
                            }
                            var pc2 = setInterval(function() {
                                var vid = document.querySelector('video');
                                if (vid && !vid.paused && vid.readyState >= 2) {
                                    clearInterval(pc2); _fire2('poll readyState='+vid.readyState);
                                }
                                if (vid && !vid._ekhonL3) { vid._ekhonL3=true;
                                    vid.addEventListener('playing', function() { clearInterval(pc2); _fire2('late playing'); });
                                }
                            }, 150);
                            setTimeout(function() { clearInterval(pc2); _fire2('timeout'); }, 5000);
                        }
                    }, 1500);
                    clearInterval(watcher);
                }
                if (checkCount > 120) { clearInterval(watcher); } // Stop after 60s
            }, 500);
        }

        // Click the live stream link
        // Strategy 1: Find "Live now" badge and traverse up to clickable link
        var liveIndicators = document.querySelectorAll(
            '[aria-label*="LIVE"], [aria-label*="Live"], .badge-style-type-live-now, ' +
            'ytm-badge-and-byline-renderer, [overlay-style="LIVE"]'
        );
        for (var i = 0; i < liveIndicators.length; i++) {
            var parent = liveIndicators[i];
            for (var j = 0; j < 10; j++) {
                parent = parent.parentElement;
                if (!parent) break;
                if (parent.tagName === 'A' && parent.href && parent.href.includes('/watch')) {
                    window._ekhonClickedLive = true;
                    parent.click();
                    console.warn('EKHON_CLICK: clicked live link');
                    return 'clicked live link: ' + parent.href;
                }
                if (parent.tagName === 'YTM-COMPACT-VIDEO-RENDERER' ||
                    parent.tagName === 'YTM-VIDEO-WITH-CONTEXT-RENDERER' ||
                    parent.tagName === 'YTM-RICH-ITEM-RENDERER') {
                    var link = parent.querySelector('a[href*="/watch"]');
                    if (link) { window._ekhonClickedLive = true; link.click(); console.warn('EKHON_CLICK: clicked renderer link'); return 'clicked renderer link'; }
                }
            }
        }

        // Strategy 2: Find any video thumbnail link
        var thumbnailLinks = document.querySelectorAll(
            'a[href*="/watch?v="], a.media-item-thumbnail-container, ' +
            'a.compact-media-item-image, ytm-media-item a'
        );
        if (thumbnailLinks.length > 0) {
            window._ekhonClickedLive = true;
            thumbnailLinks[0].click();
            console.warn('EKHON_CLICK: clicked thumbnail');
            return 'clicked thumbnail: ' + thumbnailLinks[0].href;
        }

        // Strategy 3: Any link with a video ID
        var allLinks = document.querySelectorAll('a[href]');
        for (var k = 0; k < allLinks.length; k++) {
            var href = allLinks[k].href || '';
            if (href.includes('/watch?v=') || href.includes('youtube.com/watch')) {
                window._ekhonClickedLive = true;
                allLinks[k].click();
                console.warn('EKHON_CLICK: clicked watch link');
                return 'clicked watch link: ' + href;
            }
        }

        console.warn('EKHON_CLICK: no live stream link found');
        return 'no live stream link found';
    } catch(e) { return 'click error: ' + e.message; }
})()
""", null)
            }, 800)

            // Also try again at 2 seconds (in case page wasn't ready at 800ms)
            view?.postDelayed({
                // The 2000 ms attempt runs the same script text. The click strategies go in order.
                // First, from each live badge or LIVE label, the script walks up at most 10
                // parents, looking for an anchor whose href has /watch or a known renderer holding
                // such a link. Failing that, it takes the first thumbnail-style link, and then the
                // first link anywhere whose href has /watch?v= or youtube.com/watch. Each strategy
                // sets _ekhonClickedLive before clicking. Strategies 2 and 3 do not look for a
                // live badge, so they click the first match in document order.
                view.evaluateJavascript("""
(function() {
    try {
        // If already on a watch page, inject hide CSS directly
        if (window.location.href.includes('/watch')) {
            console.warn('EKHON_CLICK: already on watch page, applying hide CSS');
            setTimeout(function() {
                if (!document.getElementById('mirelix-hide')) {
                    var s = document.createElement('style');
                    s.id = 'mirelix-hide';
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
                    console.warn('EKHON_HIDE: injected from channel-click (already on watch)');
                }
                var v = document.querySelector('video');
                if (v) {
                    v.muted = false;
                    if (v.paused) { v.play().catch(function(){}); }
                }
                window.scrollTo(0, 0);
                // Signal video playing for overlay removal
                if (!window._ekhonPlayingWatcher) {
                    window._ekhonPlayingWatcher = true;
                    var _fire1 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                    var v0 = document.querySelector('video');
                    if (v0) {
                        v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire1('playing event'); });
                        v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire1('timeupdate event'); });
                    }
                    var pc = setInterval(function() {
                        var vid = document.querySelector('video');
                        if (vid && !vid.paused && vid.readyState >= 2) {
                            clearInterval(pc); _fire1('poll readyState='+vid.readyState);
                        }
                        if (vid && !vid._ekhonL2) { vid._ekhonL2=true;
                            vid.addEventListener('playing', function() { clearInterval(pc); _fire1('late playing'); });
                        }
                    }, 150);
                    setTimeout(function() { clearInterval(pc); _fire1('timeout'); }, 5000);
                }
            }, 1000);
            return 'already on watch page, scheduled hide';
        }

        // If a previous call already clicked and we're navigating, don't click again
        if (window._ekhonClickedLive) {
            return 'already clicked live link, waiting for navigation';
        }

        // Set up URL watcher for SPA navigation (pushState doesn't trigger onPageFinished)
        if (!window._ekhonUrlWatcher) {
            window._ekhonUrlWatcher = true;
            var checkCount = 0;
            var watcher = setInterval(function() {
                checkCount++;
                if (window.location.href.includes('/watch')) {
                    console.warn('EKHON_CLICK: SPA navigated to watch page');
                    // Apply hide-chrome CSS after YouTube renders the player
                    setTimeout(function() {
                        if (!document.getElementById('mirelix-hide')) {
                            var s = document.createElement('style');
                            s.id = 'mirelix-hide';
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
                        }
                        // Try to unmute and play
                        var v = document.querySelector('video');
                        if (v) { v.muted = false; if (v.paused) { v.play().catch(function(){}); } }
                        window.scrollTo(0, 0);
                        // Signal video playing for overlay removal
                        if (!window._ekhonPlayingWatcher) {
                            window._ekhonPlayingWatcher = true;
                            var _fire2 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                            var v0 = document.querySelector('video');
                            if (v0) {
                                v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire2('playing event'); });
                                v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire2('timeupdate event'); });
                            }
                            var pc2 = setInterval(function() {
                                var vid = document.querySelector('video');
                                if (vid && !vid.paused && vid.readyState >= 2) {
                                    clearInterval(pc2); _fire2('poll readyState='+vid.readyState);
                                }
                                if (vid && !vid._ekhonL3) { vid._ekhonL3=true;
                                    vid.addEventListener('playing', function() { clearInterval(pc2); _fire2('late playing'); });
                                }
                            }, 150);
                            setTimeout(function() { clearInterval(pc2); _fire2('timeout'); }, 5000);
                        }
                    }, 1500);
                    clearInterval(watcher);
                }
                if (checkCount > 120) { clearInterval(watcher); } // Stop after 60s
            }, 500);
        }

        // Click the live stream link
        // Strategy 1: Find "Live now" badge and traverse up to clickable link
        var liveIndicators = document.querySelectorAll(
            '[aria-label*="LIVE"], [aria-label*="Live"], .badge-style-type-live-now, ' +
            'ytm-badge-and-byline-renderer, [overlay-style="LIVE"]'
        );
        for (var i = 0; i < liveIndicators.length; i++) {
            var parent = liveIndicators[i];
            for (var j = 0; j < 10; j++) {
                parent = parent.parentElement;
                if (!parent) break;
                if (parent.tagName === 'A' && parent.href && parent.href.includes('/watch')) {
                    window._ekhonClickedLive = true;
                    parent.click();
                    console.warn('EKHON_CLICK: clicked live link');
                    return 'clicked live link: ' + parent.href;
                }
                if (parent.tagName === 'YTM-COMPACT-VIDEO-RENDERER' ||
                    parent.tagName === 'YTM-VIDEO-WITH-CONTEXT-RENDERER' ||
                    parent.tagName === 'YTM-RICH-ITEM-RENDERER') {
                    var link = parent.querySelector('a[href*="/watch"]');
                    if (link) { window._ekhonClickedLive = true; link.click(); console.warn('EKHON_CLICK: clicked renderer link'); return 'clicked renderer link'; }
                }
            }
        }

        // Strategy 2: Find any video thumbnail link
        var thumbnailLinks = document.querySelectorAll(
            'a[href*="/watch?v="], a.media-item-thumbnail-container, ' +
            'a.compact-media-item-image, ytm-media-item a'
        );
        if (thumbnailLinks.length > 0) {
            window._ekhonClickedLive = true;
            thumbnailLinks[0].click();
            console.warn('EKHON_CLICK: clicked thumbnail');
            return 'clicked thumbnail: ' + thumbnailLinks[0].href;
        }

        // Strategy 3: Any link with a video ID
        var allLinks = document.querySelectorAll('a[href]');
        for (var k = 0; k < allLinks.length; k++) {
            var href = allLinks[k].href || '';
            if (href.includes('/watch?v=') || href.includes('youtube.com/watch')) {
                window._ekhonClickedLive = true;
                allLinks[k].click();
                console.warn('EKHON_CLICK: clicked watch link');
                return 'clicked watch link: ' + href;
            }
        }

        console.warn('EKHON_CLICK: no live stream link found');
        return 'no live stream link found';
    } catch(e) { return 'click error: ' + e.message; }
})()
""", null)
            }, 2000)

            // Third attempt at 4 seconds (last resort)
            view?.postDelayed({
                // The 4000 ms attempt is the last. All three attempts are posted together, and
                // each runs on the view's current document. A worked example: the 800 ms run
                // clicks and the URL becomes /watch at about 1000 ms. The watcher sees this on its
                // next tick and schedules hiding 1500 ms later, while the 2000 ms and 4000 ms runs
                // each see /watch and schedule their own hiding 1000 ms later. The mirelix-hide id
                // and _ekhonPlayingWatcher prevent a second style or signal, but unmuting, play
                // and scrolling repeat. A full page load resets the window flags and fires
                // onPageFinished again.
                view.evaluateJavascript("""
(function() {
    try {
        // If already on a watch page, inject hide CSS directly
        if (window.location.href.includes('/watch')) {
            console.warn('EKHON_CLICK: already on watch page, applying hide CSS');
            setTimeout(function() {
                if (!document.getElementById('mirelix-hide')) {
                    var s = document.createElement('style');
                    s.id = 'mirelix-hide';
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
                    console.warn('EKHON_HIDE: injected from channel-click (already on watch)');
                }
                var v = document.querySelector('video');
                if (v) {
                    v.muted = false;
                    if (v.paused) { v.play().catch(function(){}); }
                }
                window.scrollTo(0, 0);
                // Signal video playing for overlay removal
                if (!window._ekhonPlayingWatcher) {
                    window._ekhonPlayingWatcher = true;
                    var _fire1 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                    var v0 = document.querySelector('video');
                    if (v0) {
                        v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire1('playing event'); });
                        v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire1('timeupdate event'); });
                    }
                    var pc = setInterval(function() {
                        var vid = document.querySelector('video');
                        if (vid && !vid.paused && vid.readyState >= 2) {
                            clearInterval(pc); _fire1('poll readyState='+vid.readyState);
                        }
                        if (vid && !vid._ekhonL2) { vid._ekhonL2=true;
                            vid.addEventListener('playing', function() { clearInterval(pc); _fire1('late playing'); });
                        }
                    }, 150);
                    setTimeout(function() { clearInterval(pc); _fire1('timeout'); }, 5000);
                }
            }, 1000);
            return 'already on watch page, scheduled hide';
        }

        // If a previous call already clicked and we're navigating, don't click again
        if (window._ekhonClickedLive) {
            return 'already clicked live link, waiting for navigation';
        }

        // Set up URL watcher for SPA navigation (pushState doesn't trigger onPageFinished)
        if (!window._ekhonUrlWatcher) {
            window._ekhonUrlWatcher = true;
            var checkCount = 0;
            var watcher = setInterval(function() {
                checkCount++;
                if (window.location.href.includes('/watch')) {
                    console.warn('EKHON_CLICK: SPA navigated to watch page');
                    // Apply hide-chrome CSS after YouTube renders the player
                    setTimeout(function() {
                        if (!document.getElementById('mirelix-hide')) {
                            var s = document.createElement('style');
                            s.id = 'mirelix-hide';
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
                        }
                        // Try to unmute and play
                        var v = document.querySelector('video');
                        if (v) { v.muted = false; if (v.paused) { v.play().catch(function(){}); } }
                        window.scrollTo(0, 0);
                        // Signal video playing for overlay removal
                        if (!window._ekhonPlayingWatcher) {
                            window._ekhonPlayingWatcher = true;
                            var _fire2 = function(r) { if (window._ekhonPlayingFired) return; window._ekhonPlayingFired=true; console.warn('EKHON_PLAYING: '+r); };
                            var v0 = document.querySelector('video');
                            if (v0) {
                                v0.addEventListener('playing', function h() { v0.removeEventListener('playing',h); _fire2('playing event'); });
                                v0.addEventListener('timeupdate', function h() { v0.removeEventListener('timeupdate',h); _fire2('timeupdate event'); });
                            }
                            var pc2 = setInterval(function() {
                                var vid = document.querySelector('video');
                                if (vid && !vid.paused && vid.readyState >= 2) {
                                    clearInterval(pc2); _fire2('poll readyState='+vid.readyState);
                                }
                                if (vid && !vid._ekhonL3) { vid._ekhonL3=true;
                                    vid.addEventListener('playing', function() { clearInterval(pc2); _fire2('late playing'); });
                                }
                            }, 150);
                            setTimeout(function() { clearInterval(pc2); _fire2('timeout'); }, 5000);
                        }
                    }, 1500);
                    clearInterval(watcher);
                }
                if (checkCount > 120) { clearInterval(watcher); } // Stop after 60s
            }, 500);
        }

        // Click the live stream link
        // Strategy 1: Find "Live now" badge and traverse up to clickable link
        var liveIndicators = document.querySelectorAll(
            '[aria-label*="LIVE"], [aria-label*="Live"], .badge-style-type-live-now, ' +
            'ytm-badge-and-byline-renderer, [overlay-style="LIVE"]'
        );
        for (var i = 0; i < liveIndicators.length; i++) {
            var parent = liveIndicators[i];
            for (var j = 0; j < 10; j++) {
                parent = parent.parentElement;
                if (!parent) break;
                if (parent.tagName === 'A' && parent.href && parent.href.includes('/watch')) {
                    window._ekhonClickedLive = true;
                    parent.click();
                    console.warn('EKHON_CLICK: clicked live link');
                    return 'clicked live link: ' + parent.href;
                }
                if (parent.tagName === 'YTM-COMPACT-VIDEO-RENDERER' ||
                    parent.tagName === 'YTM-VIDEO-WITH-CONTEXT-RENDERER' ||
                    parent.tagName === 'YTM-RICH-ITEM-RENDERER') {
                    var link = parent.querySelector('a[href*="/watch"]');
                    if (link) { window._ekhonClickedLive = true; link.click(); console.warn('EKHON_CLICK: clicked renderer link'); return 'clicked renderer link'; }
                }
            }
        }

        // Strategy 2: Find any video thumbnail link
        var thumbnailLinks = document.querySelectorAll(
            'a[href*="/watch?v="], a.media-item-thumbnail-container, ' +
            'a.compact-media-item-image, ytm-media-item a'
        );
        if (thumbnailLinks.length > 0) {
            window._ekhonClickedLive = true;
            thumbnailLinks[0].click();
            console.warn('EKHON_CLICK: clicked thumbnail');
            return 'clicked thumbnail: ' + thumbnailLinks[0].href;
        }

        // Strategy 3: Any link with a video ID
        var allLinks = document.querySelectorAll('a[href]');
        for (var k = 0; k < allLinks.length; k++) {
            var href = allLinks[k].href || '';
            if (href.includes('/watch?v=') || href.includes('youtube.com/watch')) {
                window._ekhonClickedLive = true;
                allLinks[k].click();
                console.warn('EKHON_CLICK: clicked watch link');
                return 'clicked watch link: ' + href;
            }
        }

        console.warn('EKHON_CLICK: no live stream link found');
        return 'no live stream link found';
    } catch(e) { return 'click error: ' + e.message; }
})()
""", null)
            }, 4000)
        } else {
            // YouTube home or other page — hide what we can and try to play any video
            view?.postDelayed({
                // This is the same script text as the watch branch, run 300 ms after any page that
                // matched no other branch, including the empty-URL case. Once per document it
                // starts a 500 ms enforcer that scrolls by rect.top whenever #player is more than
                // 5 px from the top: a rect.top of 48 scrolls by 48 px, while 3 does nothing. The
                // enforcer also hides the first header match and each listed dialog, clicking that
                // dialog's first matching button, and is cleared after 30000 ms. A mutation
                // observer on the whole document re-adds a compact copy of the style, at most once
                // per 2000 ms.
                view.evaluateJavascript("""
(function() {
    try {
        // Inject hide-chrome CSS if not already present
        if (!document.getElementById('mirelix-hide')) {
            var s = document.createElement('style');
            s.id = 'mirelix-hide';
            // IMPORTANT: Only hide elements we're SURE are not player ancestors.
            // On YouTube mobile, #player is inside ytm-app → ytm-watch, so we must
            // NOT hide ytm-single-column-watch-next-results-renderer (it contains #player).
            // Strategy: hide specific chrome elements, NOT broad containers.
            s.textContent = [
                'html, body { overflow:hidden!important; margin:0!important; padding:0!important; background:#000!important; }',
                // Remove top padding from player ancestor containers (48px header gap)
                'ytm-app, ytm-watch, ytm-page-manager, .page-container { padding-top:0!important; margin-top:0!important; }',
                // Top bar / header — use height:0 + overflow:hidden to collapse space
                'header, ytm-mobile-topbar-renderer, .mobile-topbar-header,',
                '.topbar-header, #header, .sticky-header, ytm-app-header-renderer,',
                // Bottom nav bar
                'ytm-pivot-bar-renderer, .pivot-bar,',
                // Below-player content (metadata, related, comments)
                '.watch-below-the-player,',
                '.slim-video-information-renderer, ytm-slim-video-information-renderer,',
                'ytm-slim-video-action-bar-renderer, .slim-video-action-bar,',
                'ytm-comment-section-header-renderer, ytm-engagement-panel-section-list-renderer,',
                '#related, #comments, #description,',
                // Related videos / recommendations
                'ytm-compact-video-renderer, .related-chips-slot-wrapper,',
                'lazy-list,',
                // Ads and promos
                '.ytp-ad-module, .ytp-ad-overlay-container, .ad-showing,',
                'ytm-promoted-sparkles-web-renderer, ytm-statement-banner-renderer,',
                'ytm-watch-metadata-app-promo-renderer, .companion-ad-container,',
                // Autoplay toggle
                'ytm-autonav-toggle-button-renderer, .autonav-bar,',
                // YouTube popup dialogs (settings changed, consent bumps, promos)
                'tp-yt-paper-dialog, yt-dialog-renderer, ytm-consent-bump-v2-renderer,',
                '.consent-bump-v2-lightbox, #consent-bump, .yt-dialog-renderer,',
                'ytm-dialog-renderer, .dialog-container, [class*="consent-bump"],',
                'ytm-upsell-dialog-renderer, ytm-popup-container,',
                '.ytm-autonav-bar, .promo-tooltip, .ytp-sb-subscribe,',
                '.yt-spec-toast-container, ytmusic-dialog, .yt-toast-renderer',
                '{ display:none!important; }',
                // Kill the backdrop/scrim that YouTube dialogs use
                'tp-yt-iron-overlay-backdrop, .tp-yt-iron-overlay-backdrop,',
                '.iron-overlay-backdrop, [class*="backdrop"] { display:none!important; opacity:0!important; }',
                // Ensure player container keeps its size when siblings are hidden.
                // YouTube mobile calculates player height dynamically — hiding siblings
                // can collapse it to 0px. Force a minimum height.
                // margin-top:-190px pulls the player up past the hidden header/nav gap
                // so the SurfaceView starts at Y≈0 on screen (measured empirically).
                '#player { min-height:56.25vw!important; margin:-190px 0 0 0!important; padding:0!important;  }',
                '.player-api, .html5-video-player { margin:0!important; padding:0!important; }'
            ].join('\n');
            document.head.appendChild(s);
            console.warn('EKHON_HIDE: injected chrome-hide CSS');
        }

        // Try to unmute and play
        var v = document.querySelector('video');
        if (v) {
            v.muted = false;
            if (v.paused) { v.play().catch(function(){}); }
        }

        // Signal to the native overlay that video is playing.
        // This is picked up by onConsoleMessage to fade out the black overlay.
        if (!window._ekhonPlayingWatcher) {
            window._ekhonPlayingWatcher = true;
            var _ekhonFire = function(reason) {
                if (window._ekhonPlayingFired) return;
                window._ekhonPlayingFired = true;
                console.warn('EKHON_PLAYING: ' + reason);
            };
            // Method 1: 'playing' event listener (fastest — fires when playback actually starts)
            var vid0 = document.querySelector('video');
            if (vid0) {
                vid0.addEventListener('playing', function onPlay() {
                    vid0.removeEventListener('playing', onPlay);
                    _ekhonFire('playing event');
                });
                // Also listen for timeupdate as backup (fires when currentTime changes)
                vid0.addEventListener('timeupdate', function onTU() {
                    vid0.removeEventListener('timeupdate', onTU);
                    _ekhonFire('timeupdate event');
                });
            }
            // Method 2: Polling (catches cases where video element is created later)
            var playCheck = setInterval(function() {
                var vid = document.querySelector('video');
                if (!vid) return;
                // Relaxed check: readyState >= 2 (HAVE_CURRENT_DATA) is enough —
                // SurfaceView renders independently, we just need to know YouTube has data
                if (!vid.paused && vid.readyState >= 2) {
                    clearInterval(playCheck);
                    _ekhonFire('poll readyState=' + vid.readyState);
                }
                // Attach event listeners if we didn't before (video created after initial check)
                if (!vid._ekhonListeners) {
                    vid._ekhonListeners = true;
                    vid.addEventListener('playing', function() { clearInterval(playCheck); _ekhonFire('late playing event'); });
                    vid.addEventListener('timeupdate', function onTU() { vid.removeEventListener('timeupdate', onTU); clearInterval(playCheck); _ekhonFire('late timeupdate'); });
                }
            }, 150);
            // Safety timeout — reveal after 5s even if detection fails
            setTimeout(function() {
                clearInterval(playCheck);
                _ekhonFire('timeout fallback');
            }, 5000);
        }

        // DO NOT attempt requestFullscreen() — it causes SurfaceView Y offset
        // to jump from 0 to 280px on AmazonWebView, undoing the CSS hide work.
        // The oversized WebView + hide CSS approach gives us ~84% screen fill,
        // which is acceptable. onShowCustomView can still fire if YouTube
        // triggers native fullscreen on its own.

        // Scroll the player to the top-left of the viewport
        window.scrollTo(0, 0);

        // Continuously enforce player position — YouTube's JS may re-layout
        // after our CSS injection, causing a Y offset jump on SurfaceView.
        // We scroll so the player element is at the top of the viewport.
        if (!window._ekhonScrollEnforcer) {
            window._ekhonScrollEnforcer = setInterval(function() {
                var player = document.getElementById('player');
                if (player) {
                    var rect = player.getBoundingClientRect();
                    // If player is not at top, scroll it into position
                    if (Math.abs(rect.top) > 5) {
                        window.scrollBy(0, rect.top);
                    }
                }
                // Force-hide any elements above the player that YouTube re-creates
                var header = document.querySelector('header, ytm-mobile-topbar-renderer, .mobile-topbar-header');
                if (header && header.style.display !== 'none') {
                    header.style.setProperty('display', 'none', 'important');
                }
                // Dismiss YouTube popup dialogs (settings changed, consent bumps, etc.)
                var dialogs = document.querySelectorAll('tp-yt-paper-dialog, yt-dialog-renderer, ytm-dialog-renderer, ytm-consent-bump-v2-renderer, ytm-popup-container');
                for (var di = 0; di < dialogs.length; di++) {
                    dialogs[di].style.setProperty('display', 'none', 'important');
                    // Also try clicking dismiss/close buttons inside the dialog
                    var dismissBtn = dialogs[di].querySelector('button, [role="button"], .dismiss-button, yt-button-renderer');
                    if (dismissBtn) { try { dismissBtn.click(); } catch(e) {} }
                }
                // Remove backdrops/scrims
                var backdrops = document.querySelectorAll('tp-yt-iron-overlay-backdrop, .iron-overlay-backdrop');
                for (var bi = 0; bi < backdrops.length; bi++) {
                    backdrops[bi].style.setProperty('display', 'none', 'important');
                }
            }, 500);
            // Stop after 30 seconds — by then YouTube should have settled
            setTimeout(function() { clearInterval(window._ekhonScrollEnforcer); }, 30000);
        }

        // MutationObserver to re-inject style if YouTube removes it
        if (!window._ekhonObserver) {
            var lastCheck = 0;
            window._ekhonObserver = new MutationObserver(function() {
                var now = Date.now();
                if (now - lastCheck < 2000) return;
                lastCheck = now;
                if (!document.getElementById('mirelix-hide')) {
                    var s2 = document.createElement('style');
                    s2.id = 'mirelix-hide';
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
                    console.warn('EKHON_HIDE: re-injected after YouTube removed it');
                }
            });
            window._ekhonObserver.observe(document.documentElement, { childList: true, subtree: true });
        }

        window.scrollTo(0, 0);
        return 'hide chrome applied';
    } catch(e) { return 'hide error: ' + e.message; }
})()
""", null)
            }, 300)
        }
    }

    /**
     * This is the older overload, which carries an integer error code. On current WebView versions
     * it is reported only for errors loading the main page, not for images or other subresources.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // errorCode is one of the WebViewClient ERROR_ constants, which are negative values, and
        // it is logged raw alongside description and failingUrl.
        Log.e("EmbeddedYT", "WebView error ($errorCode): $description at $failingUrl")
        // A retry happens only when the failing address equals url as a string, or when no address
        // was given. A failure on any other page, such as a watch page reached through a click, is
        // only logged. For example, with url set to a channel address, an error on that address
        // schedules a reload, but an error after navigating on to a watch page does not.
        if (failingUrl == url || failingUrl == null) {
            // Each retry waits 3000 ms and nothing counts the retries. While the page keeps
            // failing, every failed reload reports another error and schedules another reload, one
            // every 3 s plus load time.
            view?.postDelayed({
                // loadUrl starts the whole flow again on this view: a fresh page load, then
                // onPageFinished and its scripts, with the page's window flags starting empty.
                view.loadUrl(url)
            }, 3000)
        }
    }

    /**
     * Returning true tells the system the app has dealt with the lost renderer; returning false
     * would make the system end the app's process. After this call the old WebView cannot render
     * anything, so all further work moves to the replacement built by replaceDeadWebView.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // didCrash distinguishes a renderer crash from the system killing the renderer, for
        // example to reclaim memory. detail is nullable here, so both values are read through ?.
        // and are logged as null when detail is absent.
        Log.e("EmbeddedYT", "Render process gone! didCrash=${detail?.didCrash()}, priority=${detail?.rendererPriorityAtExit()}")
        // Don't crash the whole app — a new WebView takes the dead one's place and reloads
        replaceDeadWebView(view, this) { fresh ->
            try {
                // Runs on the replacement view about 2000 ms after it is attached. It loads url,
                // the starting address, not whatever page the dead view last showed, so a channel
                // flow restarts from its first click attempt.
                fresh.loadUrl(url)
            } catch (e: Exception) {
                // Any exception from loadUrl is logged and kept from escaping the posted callback,
                // where an uncaught exception would end the app. No further reload is tried after
                // this.
                Log.e("EmbeddedYT", "Failed to reload after crash", e)
            }
        }
        return true // We handled it, don't crash
    }
}

/**
 * A WebView whose renderer is gone cannot be used again: it is destroyed, and a new one with its
 * layout, settings and clients takes its place in the parent; reload runs on it 2000 ms later.
 */
internal fun replaceDeadWebView(view: WebView?, client: WebViewClient, reload: (WebView) -> Unit) {
    // The as? cast yields null when view is null or is not inside a ViewGroup, for example when it
    // is already detached. In that case no replacement is made, reload is never called, and only
    // the destroy call at the end runs.
    val parent = view?.parent as? ViewGroup
    if (parent != null) {
        // The replacement is built from the dead view's context. It receives no state from the old
        // page, so history, scroll position and the page's window flags all start empty.
        val fresh = WebView(view.context).apply {
            // The dead view's layoutParams object is assigned as is, so the replacement gets the
            // same size and position rules in the parent.
            layoutParams = view.layoutParams
            // Only four settings carry over: JavaScript, DOM storage, the user-gesture rule for
            // media and the user agent string. Every other WebSettings value on the replacement
            // keeps its default, so a setting applied to the original view but absent from this
            // list is lost on replacement.
            settings.javaScriptEnabled = view.settings.javaScriptEnabled
            settings.domStorageEnabled = view.settings.domStorageEnabled
            // Copying the user-gesture rule means the scripts' play() calls on the video meet the
            // same media rule on the new view as on the old one.
            settings.mediaPlaybackRequiresUserGesture = view.settings.mediaPlaybackRequiresUserGesture
            settings.userAgentString = view.settings.userAgentString
            // The client passed in is installed, and onRenderProcessGone passes this. The same
            // EmbeddedYouTubeWebViewClient instance, with its cookieManager, socsCookie and url,
            // therefore serves the new view.
            webViewClient = client
            // The chrome client is read from the dead view rather than passed in, so whatever
            // chrome client the old view had also receives the new view's callbacks.
            webChromeClient = view.webChromeClient
        }
        // The new view is inserted at the dead view's index before the dead view is removed, so it
        // takes the same slot. For example, if the old view sits at index 2, the new one goes in
        // at 2 and the old one shifts to 3; removing the old view leaves the new one at index 2
        // among the same siblings.
        parent.addView(fresh, parent.indexOfChild(view))
        // Removal comes after the insert, so the parent never lacks a WebView in that slot.
        parent.removeView(view)
        // The reload is posted on the new view with a 2000 ms delay rather than run at once, so it
        // runs after the view has been added to the parent.
        fresh.postDelayed({ reload(fresh) }, 2000)
    }
    // destroy runs whether or not a replacement was made, and after the view has been removed from
    // its parent. The function returns nothing, so it gives callers no reference to the new view.
    view?.destroy()
}

/*
 * Shows a VPAID creative in a locked-down WebView and passes its events to VpaidChannel.Events.
 * load builds the host HTML from assets on a background runner, then on globalHandler creates the
 * view and loads the HTML under a local base origin. The page talks back by requesting bridge URLs
 * under that origin. Those requests get empty responses and are posted to globalHandler, where
 * they are rate-limited, parsed, filtered by event name and ordered by seq number, with a gap
 * timer that gives up on a missing number. Outgoing calls are evaluated scripts (command, read,
 * callJs), and the finished and released flags keep late callbacks from reaching events after
 * finish or release.
 */
package com.renlarix.sdk.vpaid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.assetsmanager.RenlaRixAssetManager
import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.logDebug
import com.renlarix.sdk.omid.OmidWebViewReleaser
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager
import com.safedk.android.internal.partials.MobileFuseNetworkBridge
import com.safedk.android.utils.Logger

import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * runInBackground runs the host-page build off the caller's thread; by default each call starts a
 * new Thread. A non-null omid adds the session client script, the OMID config block and service
 * script injection, and it defers the view's destruction.
 */
internal class VpaidWebPage(
    private val context: Context,
    private val scriptUrl: String,
    private val omid: VpaidOmidConfig?,
    private val events: VpaidChannel.Events,
    private val runInBackground: (It: () -> Unit) -> Unit = { task -> Thread { task() }.start() }
) : VpaidChannel {
    // The live view. It is null before show succeeds and after releaseWebView, and callbacks
    // compare against it to ignore a view that is no longer current.
    private var webView: WebView? = null

    /** Set once we stop reporting (finish / release); pending reads are dropped. */
    private var finished = false

    /** Set once the ad page finished loading. */
    private var pageLoaded = false

    // Set only by release; a host page that finishes building afterwards is never shown.
    private var released = false

    // Timeout runnables of reads still waiting for the page, kept so stopListening can cancel
    // them; each read removes its own entry when it completes.
    private val pendingReads = mutableSetOf<Runnable>()

    // Orders page events by seq. The callback it runs forwards to events.onMessage only while
    // reporting is on, so anything it hands over after finish is discarded.
    private val sequencer = VpaidEventSequencer<Pair<String, JSONObject>> { (event, payload) ->
        if (!finished) {
            events.onMessage(event, payload)
        }
    }
    // The posted gap timer, or null. gapTimeoutSeq records the expectedSeq it was armed for, so
    // updateGapTimeout can keep a running timer while the same number is still awaited.
    private var gapTimeout: Runnable? = null
    private var gapTimeoutSeq = 0

    // Uptime of the last ACTION_UP. Starting at 0 means no tap counts as recent until the first
    // one, except within the first TAP_WINDOW_MS of uptime.
    private var lastTapMillis = 0L

    // Number of bridge messages in the current rate window, which opens at messageWindowStart and
    // lasts TAP_WINDOW_MS.
    private var messagesInWindow = 0

    private var messageWindowStart = 0L

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    @RequiresApi
    private fun createWebView(): VpaidWebView =
        VpaidWebView(context).apply {
            // The page gets JavaScript but no file or content access, no popups or extra windows
            // and no mixed content; autoplay without a gesture stays allowed until finish turns it
            // off.
            settings.run {
                javaScriptEnabled = true
                allowContentAccess = false
                allowFileAccess = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                javaScriptCanOpenWindowsAutomatically = false
                setSupportMultipleWindows(false)
                mediaPlaybackRequiresUserGesture = false
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            setBackgroundColor(Color.BLACK)
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // After finish every touch is consumed, so the page gets none. Before that, only the
            // release time is recorded and the event passes on to the page.
            setOnTouchListener { _, event ->
                if (finished) {
                    true
                } else {
                    if (event.action == MotionEvent.ACTION_UP) {
                        lastTapMillis = SystemClock.uptimeMillis()
                    }
                    false
                }
            }
            // Tells the creative about size changes of the view.
            addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val width = right - left
                val height = bottom - top
                // Only size changes are sent: moving from (0,0,320,240) to (10,10,330,250) keeps
                // 320x240 and sends nothing, while growing to 480x320 sends resize(480, 320).
                if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
                    command("resize", width, height)
                }
            }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Gates handleNavigation: before this, sub-frames load freely and top-frame
                    // navigations are never reported.
                    pageLoaded = true
                }

                override fun onRenderProcessGone(
                    view: WebView?,
                    detail: RenderProcessGoneDetail?
                ): Boolean {
                    // A crashed or killed render process must not crash the host
                    // app. Tell the session.
                    if (view != null) {
                        try {
                            // Only the current view is torn down, and media is not paused because
                            // its renderer is gone. Returning true tells WebView the loss was
                            // handled, so the app process is kept.
                            if (view == webView) {
                                releaseWebView(pauseMedia = false)
                                events.onGone()
                            }
                        } catch (e: Throwable) {
                            StabilityHelper.logException("[Automatically caught]", e)
                        }
                    }
                    return true
                }

                // This override and the next two keep the default behaviour and also report the
                // event to a monitoring hook under the SDK's package name.
                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    CreativeInfoManager.onResourceLoaded("com.renlarix", view, url)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    BrandSafetyUtils.onWebViewPageStarted("com.renlarix", view, url)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    BrandSafetyUtils.onWebViewReceivedError("com.renlarix", view, errorCode, description, failingUrl)
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    Logger.d("AdSdk|SafeDK: Execution> Lcom/renlarix/sdk/vpaid/VpaidWebPage\$createWebView\$\$inlined\$apply\$lambda\$3;->shouldInterceptRequest(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Landroid/webkit/WebResourceResponse;")
                    // interceptRequest decides the response, where null lets WebView fetch
                    // normally; the hook receives that response and returns what WebView uses.
                    return CreativeInfoManager.onWebViewResponseWithHeaders(
                        "com.renlarix",
                        view,
                        request,
                        interceptRequest(request?.url)
                    )
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Logger.d("AdSdk|SafeDK: Execution> Lcom/renlarix/sdk/vpaid/VpaidWebPage\$createWebView\$\$inlined\$apply\$lambda\$3;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z")
                    // A null request counts as a main-frame one, so it takes the stricter
                    // top-frame path and is blocked. Returning true keeps the WebView from loading
                    // the URL.
                    val result = handleNavigation(
                        url = request?.url?.toString(),
                        isMainFrame = request?.isForMainFrame ?: true
                    )
                    BrandSafetyUtils.onShouldOverrideUrlLoading("com.renlarix", view, request, result)
                    return result
                }
            }
            // An empty chrome client leaves default behaviour in place; releaseWebView clears it
            // before destroy.
            webChromeClient = object : WebChromeClient() {}
        }

    // A missing or non-object payload becomes an empty JSONObject, so onMessage always receives an
    // object.
    private fun acceptEvent(seq: Int, event: String, json: JSONObject) {
        sequencer.acceptEvent(seq, event to (json.optJSONObject("payload") ?: JSONObject()))
        // Every change to the sequencer is followed by updateGapTimeout, so the timer tracks the
        // number now awaited.
        updateGapTimeout()
    }

    // Fixed-window counter: with the window opened at uptime 5000, messages 1 to 200 up to 5999
    // return true and the 201st returns false. The first message at 6000 or later opens a new
    // window and counts as 1.
    private fun acceptRate(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - messageWindowStart >= TAP_WINDOW_MS) {
            messageWindowStart = now
            messagesInWindow = 0
        }
        messagesInWindow++
        return messagesInWindow <= MAX_MESSAGES_PER_SECOND
    }

    private fun cancelGapTimeout() {
        gapTimeout?.let { globalHandler.removeCallbacks(it) }
        gapTimeout = null
    }

    private fun dropEvent(seq: Int) {
        sequencer.dropEvent(seq)
        updateGapTimeout()
    }

    /**
     * Top-frame navigations never load in the view; they are reported only
     * after a recent tap. Sub-frames load freely until the page has loaded,
     * afterwards only over https.
     */
    private fun handleNavigation(url: String?, isMainFrame: Boolean): Boolean {
        try {
            if (!isMainFrame) {
                // Returns true (blocked) only for a non-https sub-frame after load; before load,
                // or for https, it returns false and the frame loads.
                return pageLoaded && url?.startsWith("https://", ignoreCase = true) != true
            }
            // A top-frame URL goes to events.onNavigation only while reporting is on, the page has
            // loaded, the URL is http(s) and a tap came within TAP_WINDOW_MS. Either way the view
            // itself never navigates.
            if (!finished &&
                pageLoaded &&
                url != null &&
                url.isHttpUrl() &&
                wasTappedRecently()
            ) {
                events.onNavigation(url)
                return true
            }
            logDebug("Navigation without a tap blocked: $url", LOG_TAG)
        } catch (e: Throwable) {
            // A failure still falls through to return true, so an error never lets the view
            // navigate.
            StabilityHelper.logException(this, e)
        }
        return true
    }

    // Runs on the background runner from load. It throws if the shim is absent or blank or an
    // asset can't be read, and load captures that as a failed Result for show.
    private fun hostPage(): String {
        val shim = RenlaRixAssetManager.getSpecificAssetContentSync(SHIM_FILE, context)
        if (shim.isNullOrBlank()) {
            throw IllegalStateException("$SHIM_FILE is missing")
        }
        // Replacement text for each placeholder. The script URL and the OMID config land inside
        // inline script blocks, so both are JSON-encoded with "</" escaped.
        val values = mapOf(
            "VPAID_SESSION_CLIENT" to if (omid != null) {
                "<script>${readAsset(SESSION_CLIENT_ASSET)}</script>"
            } else {
                ""
            },
            "VPAID_SHIM" to shim,
            "VPAID_SCRIPT_URL" to JSONObject.quote(scriptUrl)
                // A URL containing "</script>" must not close the inline script.
                .replace("</", "<\\/"),
            "VPAID_OMID_CONFIG" to (omid?.let { omidConfig(it).toString().replace("</", "<\\/") }
                ?: "null")
        )
        // Each {VPAID_NAME} token in the template is replaced; a name not in values becomes an
        // empty string, so {VPAID_OTHER} simply disappears.
        val html = PLACEHOLDER.replace(readAsset(TEMPLATE_ASSET)) { match ->
            values[match.groupValues[1]] ?: ""
        }
        // With OMID configured, its injectServiceScript hook may rewrite the finished HTML;
        // without OMID the HTML is returned as is.
        return omid?.injectServiceScript?.invoke(html) ?: html
    }

    // Called on WebView's request thread, not on globalHandler. It returns null, which lets
    // WebView load normally, for anything outside BASE_URL and on error.
    private fun interceptRequest(uri: Uri?): WebResourceResponse? {
        if (uri == null) {
            return null
        }
        try {
            val url = uri.toString()
            if (!url.startsWith(BASE_URL)) {
                return null
            }
            // Requests to the SDK host get an empty response; bridge messages
            // are handled as well.
            if (url.startsWith(BRIDGE_URL)) {
                onBridgeRequest(uri)
            }
            // Every request under BASE_URL, bridge or not, gets an empty text/plain body, so
            // nothing from that origin is fetched over the network.
            return WebResourceResponse(
                "text/plain",
                "UTF-8",
                ByteArrayInputStream(ByteArray(0))
            )
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
            return null
        }
    }

    // Evaluates a script on the current view without waiting. With no view nothing runs and the
    // callback is never called, and errors from the call or the callback are logged, not thrown.
    private fun js(script: String, callback: ((String?) -> Unit)? = null) {
        try {
            webView?.evaluateJavascript(script) { result ->
                try {
                    callback?.invoke(result)
                } catch (e: Throwable) {
                    StabilityHelper.logException("[Automatically caught]", e)
                }
            }
        } catch (e: Throwable) {
            StabilityHelper.logException("[Automatically caught]", e)
        }
    }

    // Builds the object that replaces {VPAID_OMID_CONFIG}: partner name and version, plus one
    // entry per verification with its url, vendor key and parameters.
    private fun omidConfig(omid: VpaidOmidConfig): JSONObject {
        return JSONObject()
            .put("partner", omid.partnerName)
            .put("version", omid.partnerVersion)
            .put("verifications", omid.verifications.map { verification ->
                JSONObject()
                    .put("url", verification.url)
                    .put("vendor", verification.vendorKey)
                    .put("params", verification.parameters)
            }.let { JSONArray(it) })
    }

    // Runs on globalHandler for each bridge message up to MAX_MESSAGE_LENGTH. The checks go in
    // this order: stop after finish, then rate limit, then parse, then event-name filter. Each
    // path that gives up on a message with a readable seq tells the sequencer.
    private fun onBridgeMessage(raw: String) {
        if (finished) {
            return
        }
        if (!acceptRate()) {
            onMessageOverRate(raw)
            return
        }
        val json = try {
            JSONObject(raw)
        } catch (e: JSONException) {
            // The message can't be parsed. Take the sequence number from its
            // header and skip it, so a malformed event can't stall the queue.
            // A header without a sequence number is discarded.
            readSeq(raw)?.let(::dropEvent)
            return
        }
        // A message without seq gets -1, and one without event gets an empty name, which is not a
        // known event and is dropped.
        val seq = json.optInt("seq", -1)
        val event = json.optString("event")
        // Unknown event names are dropped so an arbitrary string sent by an
        // ad creative can't drive events.onMessage.
        if (event !in KNOWN_EVENTS) {
            dropEvent(seq)
        } else {
            acceptEvent(seq, event, json)
        }
    }

    private fun onBridgeRequest(uri: Uri) {
        // The message is the d query parameter; a request without it is ignored.
        val raw = uri.getQueryParameter("d") ?: return
        if (raw.length <= MAX_MESSAGE_LENGTH) {
            // Handling moves to globalHandler, so the sequencer, rate counters and gap timer are
            // changed only there and never on WebView's request thread.
            globalHandler.post {
                try {
                    onBridgeMessage(raw)
                } catch (e: Throwable) {
                    StabilityHelper.logException("[Automatically caught]", e)
                }
            }
            return
        }
        // Oversized messages are not parsed; their sequence number, if found
        // in the header, is skipped.
        readSeq(raw)?.let { seq ->
            globalHandler.post {
                try {
                    onOversizedMessage(seq)
                } catch (e: Throwable) {
                    StabilityHelper.logException("[Automatically caught]", e)
                }
            }
        }
    }

    // Fires SEQUENCE_GAP_TIMEOUT_MS after the awaited seq went missing. The sequencer skips it,
    // and the timer is armed again if events are still pending.
    private fun onGapTimeout() {
        gapTimeout = null
        sequencer.skipMissingEvent()
        updateGapTimeout()
    }

    // Over the rate limit, only a lifecycle event of at most MAX_OVER_RATE_LENGTH characters is
    // parsed and queued; all others, and unparsable ones, are dropped by seq. A message with no
    // seq in its header is ignored entirely. The event name passed on is the one read from the
    // header, not the parsed event field.
    private fun onMessageOverRate(raw: String) {
        val seq = readSeq(raw) ?: return
        val event = readEvent(raw)
        if (event !in LIFECYCLE_EVENTS || raw.length > MAX_OVER_RATE_LENGTH) {
            dropEvent(seq)
            return
        }
        val json = try {
            JSONObject(raw)
        } catch (e: JSONException) {
            dropEvent(seq)
            return
        }
        // event is non-null here, since it matched a LIFECYCLE_EVENTS entry.
        acceptEvent(seq, event!!, json)
    }

    // Posted from onBridgeRequest; it checks finished because finish or release may have run in
    // between.
    private fun onOversizedMessage(seq: Int) {
        if (finished) {
            return
        }
        dropEvent(seq)
    }

    // Reads a bundled asset once per name and keeps it in the shared cache for all later pages; a
    // failed read throws and caches nothing.
    private fun readAsset(name: String): String =
        assetCache.getOrPut(name) {
            context.assets.open(name).bufferedReader().use { it.readText() }
        }

    /** Reads the event name from the message header (`{"seq":n,"event":"..."`). */
    private fun readEvent(raw: String): String? =
        EVENT_FIELD.find(raw.take(HEADER_LENGTH))?.groups?.get(1)?.value

    // The same header scan finds the seq number: {"seq":12,"event":"AdLoaded",...} gives 12. A seq
    // found only past the first HEADER_LENGTH characters, or one too large for Int, gives null.
    private fun readSeq(raw: String): Int? =
        SEQ_FIELD.find(raw.take(HEADER_LENGTH))?.groups?.get(1)?.value?.toIntOrNull()

    // The field is cleared first, so a second call returns at once. onVisibilityChanged compares
    // against that field, so it stops reporting while the view is detached.
    private fun releaseWebView(pauseMedia: Boolean = true) {
        val webView = webView ?: return
        this.webView = null
        // Stops the media before the view is detached.
        if (pauseMedia) {
            runCatching {
                webView.evaluateJavascript(STOP_MEDIA_JS, null)
                webView.onPause()
            }.onFailure { StabilityHelper.logException("[Automatically caught]", it) }
        }
        // The view is removed from its parent, then either passed to the OMID releaser for later
        // cleanup or stopped and destroyed at once; failures are logged.
        runCatching {
            (webView.parent as? ViewGroup)?.removeView(webView)
            // With OMID, the WebView is released later so the session can finish.
            if (omid != null) {
                OmidWebViewReleaser.scheduleWebViewRelease(webView)
            } else {
                webView.run {
                    stopLoading()
                    webChromeClient = null
                    destroy()
                }
            }
        }.onFailure { StabilityHelper.logException("[Automatically caught]", it) }
    }

    // Arms the timer for the currently expected seq; callers cancel any earlier timer first.
    private fun scheduleGapTimeout() {
        gapTimeoutSeq = sequencer.expectedSeq
        val runnable = Runnable {
            try {
                onGapTimeout()
            } catch (e: Throwable) {
                StabilityHelper.logException("[Automatically caught]", e)
            }
        }
        globalHandler.postDelayed(runnable, SEQUENCE_GAP_TIMEOUT_MS)
        gapTimeout = runnable
    }

    // Runs on globalHandler after the host page was built. The field is set before loading so
    // callbacks during load see the view as current. Any failure, including one from building the
    // page, releases the view and reports the exception's simple class name, for example
    // IllegalStateException for a missing shim.
    @RequiresApi
    private fun show(result: Result<String>) {
        try {
            val html = result.getOrThrow()
            val webView = createWebView()
            this.webView = webView
            // Loads the HTML with a base URL under BASE_URL, so the page's origin and its relative
            // requests fall under interceptRequest.
            MobileFuseNetworkBridge.webviewLoadDataWithBaseURL(
                webView,
                "$BASE_URL/vpaid/",
                html,
                "text/html",
                "UTF-8",
                null
            )
            events.onViewCreated(webView)
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
            releaseWebView()
            events.onLoadFailed(e.javaClass.simpleName)
        }
    }

    // Null until show succeeds, and null again after release or loss of the render process.
    override val view: WebView?
        get() = webView

    // Builds the page on the background runner, then returns to globalHandler; if release came in
    // between, the page is never shown.
    @RequiresApi
    override fun load() {
        runInBackground {
            val result = runCatching { hostPage() }
            globalHandler.post {
                if (!released) {
                    show(result)
                }
            }
        }
    }

    // For example, command("resize", 320, 240) evaluates
    // window.mfvpaid&&mfvpaid.command("resize",[320,240]); if the page has no mfvpaid object, the
    // && makes it a no-op.
    override fun command(name: String, vararg args: Any?) {
        js("window.mfvpaid&&mfvpaid.command(${JSONObject.quote(name)},${JSONArray(args.asList())})")
    }

    // The callback gets the evaluateJavascript result, a JSON-encoded string, or null when
    // READ_TIMEOUT_MS passes first. It gets nothing once finished. With no view the script never
    // runs, so the timeout delivers null after 2000 ms.
    override fun read(property: String, callback: (String?) -> Unit) {
        // The page's answer and the timeout race; whichever comes first
        // delivers the result, the other is ignored.
        var done = false
        lateinit var timeout: Runnable
        fun deliver(value: String?) {
            if (done) {
                return
            }
            done = true
            globalHandler.removeCallbacks(timeout)
            pendingReads.remove(timeout)
            if (!finished) {
                callback(value)
            }
        }
        timeout = Runnable {
            deliver(null)
        }
        pendingReads += timeout

        globalHandler.postDelayed(timeout, READ_TIMEOUT_MS)
        js("window.mfvpaid?mfvpaid.read(${JSONObject.quote(property)}):null") { result ->
            deliver(result)
        }
    }

    // Stops reporting and silences the page but keeps the view, and only the first call acts;
    // after release it returns at once. Setting mediaPlaybackRequiresUserGesture makes any later
    // playback need a gesture.
    override fun finish() {
        if (finished) {
            return
        }
        stopListening()
        val webView = webView ?: return
        js(STOP_MEDIA_JS)
        runCatching {
            webView.settings.mediaPlaybackRequiresUserGesture = true
        }.onFailure { StabilityHelper.logException("[Automatically caught]", it) }
    }

    override fun callJs(script: String) {
        js(script)
    }

    // True when the last tap was at most TAP_WINDOW_MS ago: a tap at uptime 10,000 counts until
    // 11,000 inclusive.
    override fun wasTappedRecently(): Boolean =
        SystemClock.uptimeMillis() - lastTapMillis <= TAP_WINDOW_MS

    // Shared by finish and release; afterwards no sequenced event, read result or gap timer
    // reaches events.
    private fun stopListening() {
        finished = true
        // Cancels pending read timeouts and the gap timeout.
        for (task in pendingReads) {
            globalHandler.removeCallbacks(task)
        }
        pendingReads.clear()
        cancelGapTimeout()
    }
    // Final teardown: the released flag stops a pending load from showing, then reporting stops
    // and the view is paused, detached and released.
    override fun release() {
        released = true
        stopListening()
        releaseWebView()
    }

    // No timer runs while finished or with nothing pending. A running timer for the same expected
    // seq is left alone, so new arrivals don't extend the wait. Otherwise the timer restarts for
    // the new expected seq: while seq 5 is awaited, arrivals of 6 and 7 keep one timer running,
    // and a change of expectedSeq with events still pending starts a fresh 250 ms.
    private fun updateGapTimeout() {
        if (finished || !sequencer.hasPendingEvents()) {
            cancelGapTimeout()
            return
        }
        if (gapTimeout != null && gapTimeoutSeq == sequencer.expectedSeq) {
            return
        }
        cancelGapTimeout()
        scheduleGapTimeout()
    }

    // An inner class, so its overrides can read the page's current view and events.
    @VisibleForTesting
    internal inner class VpaidWebView(context: Context) : WebView(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (false) {
                setMeasuredDimension(0, 0)
                return
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        /**
         * Visibility changes are forwarded only while this is the page's current view; after
         * release the field no longer matches.
         */
        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            try {
                if (webView == this) {
                    events.onVisibilityChanged(this, changedView)
                }
            } catch (e: Throwable) {
                StabilityHelper.logException("[Automatically caught]", e)
            }
        }

        /**
         * Each touch is first reported to a touch-detection hook, then dispatched normally,
         * reaching the touch listener set in createWebView.
         */
        override fun dispatchTouchEvent(me: MotionEvent): Boolean {
            DetectTouchUtils.viewOnTouch("com.renlarix", this, me);
            return super.dispatchTouchEvent(me)
        }
    }

    // Holds the limits, asset names and bridge parsing patterns. assetCache is the only mutable
    // member and is shared by every page in the process.
    internal companion object  {
        private const val LOG_TAG = "VPAID"

        /** How long a read waits for the page's answer. */
        const val READ_TIMEOUT_MS = 2000L

        /** How long a missing sequence number is waited for before it is skipped. */
        @VisibleForTesting
        const val SEQUENCE_GAP_TIMEOUT_MS = 250L

        /**
         * Messages accepted from the page per second; beyond that only small
         * lifecycle events pass.
         */
        @VisibleForTesting
        const val MAX_MESSAGES_PER_SECOND = 200

        /** How long after a tap a navigation counts as user-initiated. */
        @VisibleForTesting
        const val TAP_WINDOW_MS = 1_000L
        /**
         * Read through the SDK asset manager rather than from bundled assets; hostPage requires it
         * to be non-blank.
         */
        private const val SHIM_FILE = "vpaid.js"

        /**
         * Inlined as a script block only when OMID is configured.
         */
        private const val SESSION_CLIENT_ASSET = "renlarix/omid-session-client-v1.js"

        @VisibleForTesting
        internal val assetCache = ConcurrentHashMap<String, String>()

        private const val TEMPLATE_ASSET = "renlarix/vpaid_template.html"
        /**
         * Template placeholders look like {VPAID_SHIM}: VPAID_ followed by capitals and
         * underscores.
         */
        private val PLACEHOLDER = Regex("""\{(VPAID_[A-Z_]+)\}""")

        /** Longest bridge message that is parsed. */
        @VisibleForTesting
        const val MAX_MESSAGE_LENGTH = 16 * 1024
        /**
         * Size limit for lifecycle messages that still pass while over the rate limit.
         */
        private const val MAX_OVER_RATE_LENGTH = 2 * 1024

        private const val NOT_IMPLEMENTED = -2.0

        /** JS that stops every video and audio element, in all frames. */
        private val STOP_MEDIA_JS = """
            (function stopMedia(win) {
                try {
                    var stop = function (media) {
                        try { media.autoplay = false; media.pause(); } catch (e) {}
                    };
                    win.document.querySelectorAll('video,audio').forEach(stop);
                    win.document.addEventListener('play', function (e) { stop(e.target); }, true);
                    win.HTMLMediaElement.prototype.play = function () {
                        return Promise.reject(new win.DOMException('finished', 'NotAllowedError'));
                    };
                    for (var i = 0; i < win.frames.length; i++) {
                        stopMedia(win.frames[i]);
                    }
                } catch (e) {}
            })(window);
            """.trimIndent()
        /**
         * Matches seq digits only, so a negative or quoted seq is not found.
         */
        private val SEQ_FIELD = Regex(""""seq":(\d+)""")

        /** Leading part of a message that is searched for seq and event. */
        private const val HEADER_LENGTH = 80
        /**
         * Event names match as word characters only, so a name with JSON escapes or other
         * characters is not found.
         */
        private val EVENT_FIELD = Regex(""""event":"(\w+)"""")

        /** Events still accepted when the message rate is exceeded. */
        private val LIFECYCLE_EVENTS = setOf(
            "Ready",
            "LoadFailed",
            "Handshake",
            "HandshakeFailed",
            "AdLoaded",
            "AdStarted",
            "AdStopped",
            "AdSkipped",
            "AdImpression",
            "AdVideoStart" ,
            "AdVideoFirstQuartile",
            "AdVideoMidpoint",
            "AdVideoThirdQuartile",
            "AdVideoComplete",
            "AdPaused",
            "AdPlaying",
            "AdUserClose",
            "AdError"
        )

        /** All events accepted from the page. */
        private val KNOWN_EVENTS = LIFECYCLE_EVENTS + setOf(
            "AdSkippableStateChange",
            "AdSizeChange",
            "AdLinearChange",
            "AdDurationChange",
            "AdExpandedChange",
            "AdRemainingTimeChange",
            "AdVolumeChange",
            "AdClickThru",
            "AdInteraction",
            "AdUserAcceptInvitation",
            "AdUserMinimize",
            "AdLog"
        )

        /** Origin of the host page; requests to it are answered locally. */
        private const val BASE_URL = "https://sdk-webview.example"
        /**
         * Bridge requests carry their message in the d query parameter of URLs under this path.
         */
        private const val BRIDGE_URL = "$BASE_URL/vpaid/event"
    }
}

/*
 * When invoked, makes the controller's web view visible and detaches the optional image view from
 * its parent, logging any thrown error instead of propagating it.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

internal class SplashAdControllerRequestTransitionLambda(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : Function0<Unit> {

    override fun invoke() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            controller.webView.visibility = View.VISIBLE
            val imageView = imageView
            // A null image view, or one whose parent is not a ViewGroup, yields null here, so the
            // removal is skipped.
            val group = imageView?.parent as? ViewGroup
            group?.removeView(imageView)
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> {}
            }
        }
    }
}

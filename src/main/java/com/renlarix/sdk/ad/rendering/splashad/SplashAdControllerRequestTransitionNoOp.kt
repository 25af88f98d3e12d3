/*
 * Supplies a transition callback whose invocation does nothing.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object SplashAdControllerRequestTransitionNoOp: Function0<Unit> {
    override fun invoke() {
        //No-op
    }

}

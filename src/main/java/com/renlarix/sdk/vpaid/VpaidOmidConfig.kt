/*
 * Groups the OMID partner name and version, the verification scripts and a function from a path to
 * a script string.
 */
package com.renlarix.sdk.vpaid

import com.renlarix.videoplayer.model.OmidVerificationScript

internal class VpaidOmidConfig(
    val partnerName: String,
    val partnerVersion: String,
    val verifications: List<OmidVerificationScript>,
    val injectServiceScript: (path: String) -> String,
)

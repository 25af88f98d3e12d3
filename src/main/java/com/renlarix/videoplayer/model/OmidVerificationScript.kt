/*
 * Immutable value holding a required script URL with a nullable vendor key and parameter string,
 * compared by content as a data class.
 */
package com.renlarix.videoplayer.model

data class OmidVerificationScript(val vendorKey: String?, val url: String, val parameters: String?)

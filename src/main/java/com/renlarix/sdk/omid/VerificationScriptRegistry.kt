/*
 * Collects OM SDK verification script resources and their vendor keys for one ad session. register
 * checks the URL, builds a resource with or without parameters, and only on success logs the
 * request and records vendor and script. The collections are read when the session opens and
 * emptied by clear.
 */
package com.renlarix.sdk.omid

import android.text.TextUtils
import com.iab.omid.library.mobilefuse.adsession.VerificationScriptResource
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.logDebug
import com.renlarix.sdk.logging.HttpRequestTracker
import java.net.URL

class VerificationScriptRegistry(
    private val owner: Any,
    private val logTag: String,
) {

    private val scripts = arrayListOf<VerificationScriptResource>()
    private val vendors = hashSetOf<String>()

    fun clear() {
        scripts.clear()
        vendors.clear()
    }

    /**
     * Returns the backing list itself, so a later clear also empties what a caller holds.
     */
    fun getVerificationScripts(): List<VerificationScriptResource> = scripts
    fun getVerificationVendors(): Set<String> = vendors

    fun isEmpty() = scripts.isEmpty()

    fun register(
        vendorKey: String?,
        scriptUrl: String,
        verificationParams: String?,
    ) {
        // The prefix check lets both http and https through.
        if (TextUtils.isEmpty(scriptUrl) || !scriptUrl.startsWith("http")) {
            logDebug(
                "Script URL is empty or invalid",
                logTag,
            )
            return
        }

        var resource: VerificationScriptResource? = null
        try {
            // Parameters are used only when both vendorKey and verificationParams are non-empty; a
            // key with null params gets the parameterless resource.
            resource = if (!TextUtils.isEmpty(vendorKey) && !TextUtils.isEmpty(verificationParams)) {
                VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    vendorKey,
                    URL(scriptUrl),
                    verificationParams,
                )
            } else {
                VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                    URL(scriptUrl)
                )
            }
        } catch (e: Throwable) {
            // A malformed URL or an SDK error ends up here, leaving resource null.
            StabilityHelper.logException(owner, e)
        }
        if (resource == null) {
            // URL invalid or OM SDK failed.
            return
        } else HttpRequestTracker.logHttpRequest(scriptUrl)

        // vendors is a set, so a repeated key is kept once while scripts keeps every registration.
        if (!vendorKey.isNullOrEmpty()) {
            vendors.add(vendorKey)
        }
        scripts.add(resource)
    }
}

/*
 * Turns the SDK and adapter version strings into VersionInfo, reads server parameters from
 * mediation configurations, maps AdMob banner sizes to the SDK's fixed sizes and builds AdError
 * values. The parameter lookups feed initializeSdkForAdLoad, which checks the app key and
 * placement ID, starts the SDK through RenlaRixHelper.initSdk and hands on the placement ID only
 * after a successful init. Parsing errors are caught, logged through StabilityHelper and turned
 * into null or a zero version.
 */
package com.google.ads.mediation.renlarix

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.renlarix.sdk.RenlaRix
import com.renlarix.sdk.RenlaRixBannerAd
import com.renlarix.sdk.StabilityHelper
import org.json.JSONObject

internal val RenlaRixAdapter.renlaRixSdkVersionInfo: VersionInfo
    get() {
        try {
            // Anything after the first "-" is dropped, so "2.4.1-beta" gives VersionInfo(2, 4, 1).
            // A non-numeric part throws, is caught below and yields 0.0.0, and so does a string
            // with fewer than three parts.
            val versions = RenlaRix.getSdkVersion().split("-").first().split(".")
            if (versions.size >= 3) {
                val major = versions[0].toInt()
                val minor = versions[1].toInt()
                val patch = versions[2].toInt()

                return VersionInfo(major, minor, patch)
            }
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
        }

        return VersionInfo(0, 0, 0)
    }

internal val RenlaRixAdapter.adapterVersionInfo: VersionInfo
    get() {
        try {
            val versions = "1.13.1.0".split("-").first().split(".")
            if (versions.size >= 4) {
                val major = versions[0].toInt()
                val minor = versions[1].toInt()
                val patch = 100 * versions[2].toInt() + versions[3].toInt()

                return VersionInfo(major, minor, patch)
            }
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
        }

        return VersionInfo(0, 0, 0)
    }


internal fun MediationConfiguration.getParamOrNull(paramName: String): String? {
    try {
        val params = serverParameters ?: return null
        return params.getParamOrNull(paramName)
    } catch (t: Throwable) {
        StabilityHelper.logException(this, t)
    }
    return null
}

/**
 * String.toBoolean is true only for "true" in any letter case, so "yes" or "1" give false, while
 * an absent parameter stays null.
 */
internal fun MediationAdConfiguration.getBooleanParamOrNull(paramName: String): Boolean? =
    getParamOrNull(paramName)?.toBoolean()

internal fun MediationAdConfiguration.getParamOrNull(paramName: String): String? {
    try {
        val params = serverParameters ?: return null
        return params.getParamOrNull(paramName)
    } catch (t: Throwable) {
        StabilityHelper.logException(this, t)
    }
    return null
}

private fun Bundle.getParamOrNull(paramName: String): String? {
    try {
        // A plain server parameter takes precedence
        if (containsKey(paramName)) {
            // A present key wins even when getString returns null for it, and in that case the
            // JSON fallback is not consulted.
            return getString(paramName)
        }

        // Otherwise look the value up in the JSON packed into "parameter"
        val parameter = getString("parameter") ?: return null
        val jsonParams = JSONObject(parameter)
        if (jsonParams.has(paramName)) {
            return jsonParams.getString(paramName)
        }
    } catch (t: Throwable) {
        StabilityHelper.logException(this, t)
    }
    return null
}

internal val MediationConfiguration.appKeyOrNull get() = getParamOrNull(RenlaRixHelper.PARAM_NAME_APP_KEY)
internal val MediationAdConfiguration.appKeyOrNull get() = getParamOrNull(RenlaRixHelper.PARAM_NAME_APP_KEY)
internal val MediationAdConfiguration.placementIdOrNull get() = getParamOrNull(RenlaRixHelper.PARAM_NAME_PLACEMENT_ID)
internal val MediationAdConfiguration.initiallyMutedOrNull get() = getBooleanParamOrNull(RenlaRixHelper.PARAM_NAME_INITIALLY_MUTED)

internal fun RenlaRixAdapter.initializeSdkForAdLoad(
    adConfiguration: MediationAdConfiguration,
    adLoadCallback: MediationAdLoadCallback<*, *>,
    sdkInitSuccessBlock: (String) -> Unit,
) {

    val context = adConfiguration.context
    val appKey = adConfiguration.appKeyOrNull
    val placementId = adConfiguration.placementIdOrNull

    // Blank values count as missing; with both absent the message reads "Missing App Key and
    // Placement ID".
    if (appKey.isNullOrBlank() || placementId.isNullOrBlank()) {
        val parameters = listOfNotNull(
            if (appKey.isNullOrBlank()) "App Key" else null,
            if (placementId.isNullOrBlank()) "Placement ID" else null,
        ).joinToString(" and ")

        adLoadCallback.onFailure(AdMobError(5, "Missing $parameters"))

        return
    }

    // The callback may run at once if the key is already initialized, or later from the SDK
    // listener; either way it reports onFailure or sdkInitSuccessBlock, never both.
    RenlaRixHelper.initSdk(context, appKey) { success ->
        if (!success) {
            adLoadCallback.onFailure(AdMobError(0, "RenlaRix SDK initialization error"))
        } else {
            sdkInitSuccessBlock(placementId)
        }
    }
}

internal val AdSize.renlaRixAdSize: RenlaRixBannerAd.AdSize
    get() = when {
        width == 320 && height == 50 -> RenlaRixBannerAd.AdSize.BANNER_320x50
        width == 300 && height == 50 -> RenlaRixBannerAd.AdSize.BANNER_300x50
        width == 300 && height == 250 -> RenlaRixBannerAd.AdSize.BANNER_300x250
        width == 728 && height == 90 -> RenlaRixBannerAd.AdSize.BANNER_728x90
        else -> run {
            // Unmatched sizes fall back by shape: 336x280 gives ratio 1.2 and maps to 300x250,
            // 970x90 gives 10.8 with width over 520 and maps to 728x90, and 320x100 gives 3.2 and
            // maps to 320x50. A height of 0 yields infinity or NaN, neither of which is below 3,
            // so the width test decides.
            val aspectRatio = width.toFloat() / height.toFloat()
            when {
                aspectRatio < 3f -> RenlaRixBannerAd.AdSize.BANNER_300x250
                width > 520 -> RenlaRixBannerAd.AdSize.BANNER_728x90
                else -> RenlaRixBannerAd.AdSize.BANNER_320x50
            }
        }
    }

internal fun AdMobError(code: Int, message: String) =
    AdError(code, message, "com.google.ads.mediation.renlarix")

internal fun MediationAdLoadCallback<*, *>.onAdapterInternalFailure() =
    onFailure(AdMobError(1, "Can't load RenlaRix Ad internal error"))

internal fun MediationAdLoadCallback<*, *>.onAdNotFilledFailure() =
    onFailure(AdMobError(1, "Can't load RenlaRix Ad due no fill"))

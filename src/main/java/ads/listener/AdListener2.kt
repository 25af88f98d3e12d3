/*
 * Declares the callbacks an ad reports through its lifecycle, each receiving a GamesClients or
 * AdError; only onAdInfoChanged has a default empty body, so implementers may leave it out.
 */
package ads.listener

import app.events.AdError
import app.events.GamesClients

interface AdListener2 {
    // 廣告加載成功時的回調
    fun onAdLoaded(adInfo: GamesClients)

    // 廣告加載失敗時的回調
    fun onAdLoadFailed(error: AdError)

    // 廣告顯示時的回調
    fun onAdDisplayed(adInfo: GamesClients)

    // 廣告顯示失敗時的回調
    fun onAdDisplayFailed(error: AdError, adInfo: GamesClients)

    // 廣告被點擊時的回調
    fun onAdClicked(adInfo: GamesClients)

    // 廣告關閉時的回調
    fun onAdClosed(adInfo: GamesClients)

    // 廣告 Info 變化時的回調 (可選)
    fun onAdInfoChanged(adInfo: GamesClients) {}
}

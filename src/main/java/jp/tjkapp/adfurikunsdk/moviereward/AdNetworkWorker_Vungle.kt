/*
 * Connects the Vungle SDK to the AdNetworkWorker base class. initWorker reads the application and
 * placement ids from settings. It marks the saved adnw state INITIALIZING, then NOTHING once
 * VungleAds.init answers or if the SDK was already initialized. preload resets a counter and calls
 * loadAd. If the SDK is not ready yet, loadAd retries every 3000 ms within a time bound; once it
 * is ready, loadAd builds an interstitial or rewarded ad, attaches one shared listener and loads
 * it. isPrepared and play work only on the ad built by loadAd, so a preload has to succeed before
 * playback.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

open class AdNetworkWorker_Vungle(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Set only in initWorker. While it is null or blank, every filtered listener callback drops
     * its event, and isPrepared returns false while it is null.
     */
    private var placementId: String? = null
    /**
     * Replaced by a new instance on each load that reaches the initialized branch of loadAd.
     */
    private var fullscreenAd: BaseFullscreenAd? = null

    override fun getAdNetworkKey() = adNetworkKey
    override fun getAdNetworkName() = "Vungle"

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${d()} : Vungle init")

        // If appContext is null, nothing runs and no failure message is reported.
        AdfurikunSdk.appContext?.let { context: Context ->
            var good = false
            l()?.getString("application_id")?.let {
                // Parse placement_id.
                placementId = l()?.getString("placement_reference_id")?.let { placementId ->
                    good = !placementId.isBlank()
                    placementId
                }
                if (good) {
                    FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
                    AdNetworkSetting.setVungle()

                    // When the SDK is already initialized, no listener callback will arrive, so
                    // the state is reset to NOTHING directly in the else branch.
                    if (!VungleAds.isInitialized()) {
                        VungleAds.init(context, it, object : InitializationListener {
                            override fun onError(vungleError: VungleError) {
                                FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                LogUtil.debug_e("adfurikun", "${d()}: InitializationListener.onError, reason: ${vungleError.localizedMessage}")
                            }

                            override fun onSuccess() {
                                FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                                LogUtil.debug("adfurikun", "${d()}: InitializationListener.onSuccess")
                            }
                        })
                    } else {
                        FileUtil.saveAdnwState(g(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    }
                    // Read right after init is requested, without waiting for it to finish.
                    mSdkVersion = VungleAds.sdkVersion
                    LogUtil.debug("adfurikun", "${d()}: >>>>>> sdk_version:$mSdkVersion")
                } else {
                    val message = "${d()}: init is failed. placement_id is empty"
                    LogUtil.debug("adfurikun", message)
                    f(message)
                }
                good = true
            }
            if (!good) {
                val message = "${d()}: init is failed. application_id is empty"
                LogUtil.debug("adfurikun", message)
                f(message)
            }
        }
    }

    /**
     * Clears mIsLoading first so that loadAd's guard does not mistake the retry for a load already
     * in progress.
     */
    private fun retryLoad(worker: AdNetworkWorker_Vungle) {
        worker.mIsLoading = false
        worker.loadAd()
    }

    private fun loadAd() {

        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${d()} : preload() already loading. skip")
        } else if (VungleAds.isInitialized()) {

            // Reached only on the initialized branch, so scheduling a retry does not call
            // super.preload.
            super.preload()

            AdfurikunSdk.appContext?.let { context ->
                fullscreenAd = if (o()) {
                    InterstitialAd(context, placementId ?: "").apply { adListener = createAdListener() }
                } else {
                    RewardedAd(context, placementId ?: "").apply { adListener = createAdListener() }
                }
                fullscreenAd?.load()
            }

        } else {
            // m() counts retries, each 3000 ms apart, and they continue while m()*3000 < f()*1000.
            // For example, if f() is 10, retries are scheduled at m() = 0, 1, 2 and 3 (0, 3000,
            // 6000 and 9000 are all under 10000). The next check, at 12000, logs a time out.
            if (m() * 3000L < f() * 1000L) {
                b(m() + 1)
                AdfurikunSdk.runOnMainThread({ retryLoad(this) }, 3000L)
                LogUtil.detail("adfurikun", "${d()}: !isInitialized() Retry")
            } else {
                LogUtil.detail("adfurikun", "${d()}: Retry Time Out")
            }
        }
    }

    override fun preload() {
        // Restarts the retry count for each preload. retryLoad calls loadAd directly, so the count
        // carries across its retries.
        b(0)
        loadAd()
    }

    private fun createAdListener(): RewardedAdListener {
        return object : RewardedAdListener {  // Use RewardedAdListener for both Rewarded and Interstitial
            override fun onAdClicked(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdClicked")
            }

            override fun onAdEnd(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdEnd")
                // Events with a different placement id, or arriving while the worker's own id is
                // missing, are ignored. The same check guards the other callbacks.
                if (placementId.isNullOrBlank() || placementId != baseAd.placementId) {
                    return
                }

                // Interstitial ads report completion here
                if (o()) {
                    // Rewarded ads reach u() through onAdRewarded instead, so only the o() case
                    // calls it here.
                    u()
                }

                // The close is notified before t() runs.
                notifyAdClose()
                t()
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                LogUtil.debug_e("adfurikun", "${d()}: RewardedAdListener.onAdFailedToLoad baseAd.placementId:${baseAd.placementId}")
                LogUtil.debug_e("adfurikun", adError.toString())

                if (placementId.isNullOrBlank() || placementId != baseAd.placementId) {
                    return
                }

                // The failure is reported twice, once as an AdNetworkError object and once as key,
                // code and message with a true flag.
                a(AdNetworkError(getAdNetworkKey(), adError.code, adError.localizedMessage))
                a(getAdNetworkKey(), adError.code, adError.localizedMessage, true)
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdFailedToPlay, reason: ${adError.localizedMessage}")
                if (placementId.isNullOrBlank() || placementId != baseAd.placementId) {
                    return
                }

                // A null message is replaced by an empty string.
                notifyFailedPlaying(adError.code, adError.localizedMessage?: "")
            }

            override fun onAdImpression(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdImpression")
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdLeftApplication")
            }

            override fun onAdLoaded(baseAd: BaseAd) {
                val placementInfo = "baseAd.placementId:${baseAd.placementId}"
                val creativeInfo = "baseAd.creativeId:${baseAd.creativeId}"
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdLoaded $placementInfo, $creativeInfo")

                // Only a matching placement signals success, but d(creativeId) below runs for
                // every loaded ad.
                if (!(placementId.isNullOrBlank() || placementId != baseAd.placementId)) {
                    notifyPrepareSuccess()
                }

                d(baseAd.creativeId)
            }

            override fun onAdRewarded(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdRewarded")
                if (placementId.isNullOrBlank() || placementId != baseAd.placementId) {
                    return
                }

                u()
            }

            override fun onAdStart(baseAd: BaseAd) {
                LogUtil.debug("adfurikun", "${d()}: RewardedAdListener.onAdStart")
                if (placementId.isNullOrBlank() || placementId != baseAd.placementId) {
                    return
                }

                // w() is called only when the playback start is for this worker's placement.
                w()
            }
        }
    }

    override fun isPrepared(): Boolean {
        // canPlayAd is checked on the current fullscreenAd, so this stays false until a load has
        // produced a playable ad.
        val ret = placementId != null
                && VungleAds.isInitialized()
                && fullscreenAd?.canPlayAd() == true

        LogUtil.debug("adfurikun", "${d()}: try isPrepared: $ret")
        return ret
    }

    override fun play() {
        super.play()

        placementId?.let {
            // mIsPlaying becomes true even when canPlayAd is false and play is skipped. If
            // placementId is null, neither happens.
            mIsPlaying = true

            if (fullscreenAd?.canPlayAd() == true) {
                fullscreenAd?.play()
            }
        }
    }

    override fun isProvideTestMode() = false

    override fun isCheckParams(options: Bundle?): Boolean {
        // Parameter checking is delegated to AdNetworkSetting under the VUNGLE network id.
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.VUNGLE)
    }
}

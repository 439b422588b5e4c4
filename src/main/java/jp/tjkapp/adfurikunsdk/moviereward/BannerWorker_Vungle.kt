/*
 * Adapts a Vungle banner or MREC ad to the BannerWorker contract. initWorker checks application_id
 * and placement_reference_id, stores the placement id and starts VungleAds if it is not running
 * yet. preload resets the retry counter and calls loadAd, which builds a BannerAd once the SDK
 * reports it is initialized, and otherwise reschedules itself through retryLoad until the retry
 * budget runs out. The listener clears mIsLoading, publishes bannerView and ad info on success,
 * and forwards clicks and failures. isPrepared depends only on bannerView, and play marks the ad
 * played and starts viewability checking once.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BannerView
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

internal open class BannerWorker_Vungle(private val adNetworkKey: String) : BannerWorker() {

    companion object {
        /**
         * Clears mIsLoading before calling loadAd so that loadAd's !mIsLoading guard passes on a
         * scheduled retry.
         */
        private fun retryLoad(worker: BannerWorker_Vungle) {
            worker.apply {
                this.mIsLoading = false
                loadAd()
            }
        }

    }

    private var bannerView: BannerView? = null
    private var bannerAd: BannerAd? = null
    /**
     * Written by initWorker before it checks for blank, so after a failed init a blank value can
     * remain here.
     */
    private var placementId: String? = null

    private fun getAdSize() : BannerAdSize {
        // Rectangle workers request VUNGLE_MREC and all others request BANNER.
        return if (isRectangle()) BannerAdSize.VUNGLE_MREC else BannerAdSize.BANNER
    }

    private fun loadAd() {
        // The else branches run when this whole condition is false: the SDK is not initialized, or
        // a load is already in progress.
        if (VungleAds.isInitialized() && !mIsLoading) {
            // A null placementId ends the call here without loading and without scheduling a
            // retry.
            placementId?.let { placementId ->
                super.preload()
                // Set before the BannerAd is created, so a preload arriving during the load
                // returns at its mIsLoading check.
                mIsLoading = true

                val context = AdfurikunSdk.getAppContext()
                if (context != null) {
                    // Each load replaces the bannerAd field with a new instance for the same
                    // placement and size.
                    bannerAd = BannerAd(context, placementId, getAdSize())
                        .apply {
                            adListener = object : BaseAdListener {
                                override fun onAdClicked(baseAd: BaseAd) {
                                    LogUtil.debug("adfurikun", "${logPrefix()}: BaseAdListener.onAdClicked")
                                    notifyClick()
                                }
                                override fun onAdEnd(baseAd: BaseAd) {
                                }
                                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                                    // Clearing the flag lets the next preload start a new attempt.
                                    mIsLoading = false
                                    LogUtil.debug_e("adfurikun", "${logPrefix()}: BaseAdListener.onAdFailedToLoad baseAd.placementId:" + baseAd.placementId)
                                    LogUtil.debug_e("adfurikun", adError.toString())
                                    // The Vungle code and message are reported here, while
                                    // notifyLoadFail receives an error built from the network key
                                    // only.
                                    sendLoadFail(getAdNetworkKey(), adError.code, adError.localizedMessage)
                                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                                }
                                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                                    notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE), adError.code, adError.errorMessage)
                                }
                                override fun onAdImpression(baseAd: BaseAd) {
                                }
                                override fun onAdLeftApplication(baseAd: BaseAd) {
                                    LogUtil.debug("adfurikun", "${logPrefix()}: BaseAdListener.onAdLeftApplication")
                                }
                                override fun onAdLoaded(baseAd: BaseAd) {
                                    mIsLoading = false
                                    // Read from the bannerAd field, which holds the ad just
                                    // loaded; this becomes the view that getNativeAdView and
                                    // isPrepared use.
                                    this@BannerWorker_Vungle.bannerView = bannerAd?.bannerView
                                    val adInfo: AdfurikunNativeAdInfo = if (isRectangle()) {
                                        AdfurikunRectangleAdInfo(
                                            this@BannerWorker_Vungle,
                                            getAdNetworkKey(),
                                            placementId
                                        )
                                    } else {
                                        AdfurikunBannerAdInfo(
                                            this@BannerWorker_Vungle,
                                            getAdNetworkKey(),
                                            placementId
                                        )
                                    }
                                    adInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Image.name
                                    notifyLoadSuccess(adInfo)
                                    LogUtil.debug("adfurikun", "${logPrefix()}: BaseAdListener.onAdLoaded baseAd.placementId:" + baseAd.placementId + ", baseAd.creativeId:" + baseAd.creativeId)
                                    // creativeId is recorded only after listeners have been
                                    // notified of the load.
                                    this@BannerWorker_Vungle.creativeId = baseAd.creativeId
                                }
                                override fun onAdStart(baseAd: BaseAd) {
                                }
                            }
                            load()
                        }
                }
            }
        } else if (retryCount() * 3000L < retryTimeout() * 1000L) {
            // The budget is 3000 per attempt against retryTimeout()*1000. For example, with
            // retryTimeout() at 30, retries run while count*3000 < 30000, so counts 0 through 9
            // give ten retries before the time-out branch. Only preload resets the count.
            setRetryCount(retryCount() + 1)
            // retryLoad is posted to the main thread with the same 3000 step that the budget
            // counts.
            AdfurikunSdk.runOnMainThread(Runnable { retryLoad(this) }, 3000L)

            LogUtil.detail("adfurikun", "${logPrefix()}: !isInitialized() Retry")
        } else {
            LogUtil.detail("adfurikun", "${logPrefix()}: Retry Time Out")
        }
    }

    override fun destroy() {
        super.destroy()
        // The ad is finished and its listener detached before the field is dropped; bannerView
        // itself is left as it is.
        bannerAd?.finishAd()
        bannerAd?.adListener = null
        bannerAd = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")

        val context = AdfurikunSdk.getAppContext() ?: return
        // Only a missing application_id falls through to the failure at the end; a blank one is
        // passed on to VungleAds.init.
        options?.getString("application_id")
            ?.let { applicationID ->
                placementId = options?.getString("placement_reference_id")
                val placementId = placementId
                if (placementId.isNullOrBlank()) {
                    val err = "${logPrefix()}: init is failed. placement_id is empty"
                    LogUtil.debug("adfurikun", err)
                    notifyInitFail(err)
                    return
                }

                FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
                AdNetworkSetting.setVungle()
                // If the SDK is already running, the state goes straight back to NOTHING and
                // mSdkVersion is not read again.
                if (!VungleAds.isInitialized()) {
                    VungleAds.init(context, applicationID, object : InitializationListener {
                        override fun onError(err: VungleError) {
                            FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug_e("adfurikun", "${logPrefix()}: InitializationListener.onError, reason: ${err.localizedMessage}")
                        }

                        override fun onSuccess() {
                            FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug("adfurikun", "${logPrefix()}: InitializationListener.onSuccess")
                        }
                    })
                    // for debug log
                    mSdkVersion = VungleAds.getSdkVersion()
                    LogUtil.debug("adfurikun", logPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)
                } else {
                    FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                }
                // Returns from initWorker, so the failure lines below run only when application_id
                // is missing.
                return
            }
        val err = "${logPrefix()}: init is failed. application_id is empty"
        LogUtil.debug("adfurikun", err)
        notifyInitFail(err)
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.VUNGLE)
    }

    override fun isPrepared(): Boolean {
        // Unlike the load flag, this stays true once any load has succeeded, because only
        // onAdLoaded assigns bannerView.
        val playable = (bannerView != null)
        LogUtil.debug("adfurikun", "${logPrefix()}: try isPrepared: $playable")
        return playable
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        val bannerView = bannerView
        if (bannerView == null) {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }

        // The played flag makes repeat calls no-ops, so only the first play creates a viewable
        // checker.
        if (!isPlayed()) {
            setPlayed(true)
            createViewableChecker()
        }
    }

    override fun preload() {
        if (mIsLoading) return
        // Each new preload starts a fresh retry budget for loadAd.
        setRetryCount(0)
        loadAd()
    }
}

/*
 * Adapts one ad network's SDK to the worker contract of AdNetworkWorker, serving either
 * interstitial or rewarded video depending on isInterstitial. initWorker validates the option
 * keys, starts the network SDK and builds exactly one handler with a listener. That listener turns
 * the SDK's load, show, complete and close callbacks into the base class notify calls. isPrepared,
 * play and preload all go through whichever handler was built. mIsPlaying is shared with the base
 * class, and destroy releases the handler so later calls fall through as no-ops.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

internal open class AdNetworkWorker_Mintegral(override val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Only one of the two handlers is ever assigned, chosen by isInterstitial in initWorker; the
     * other stays null, so every branch guards with ?.let or ?: false.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    private var interstitialHandler: MBNewInterstitialHandler? = null

    override val adNetworkName: String
        get() = "Mintegral"

    /**
     * Must run before preload or play, because the handler they use is created only here.
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", "$workerName: mintegral init")

        // Without an application context the method returns before any check, state change or
        // notification.
        val context = AdfurikunSdk.getAppContext() ?: return
        // A missing option becomes "", and isBlank treats both "" and whitespace-only values as
        // missing, so all four keys must hold visible text.
        val appKey = mOptions?.getString("app_key") ?: ""
        val appId = mOptions?.getString("app_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val errMsg = "$workerName: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("adfurikun", errMsg)
            notifyInitFail(errMsg)
            return
        }

        val placementId = mOptions?.getString("placement_id") ?: ""
        val unitId = mOptions?.getString("unit_id") ?: ""
        if (placementId.isBlank() || unitId.isBlank()) {
            val errMsg = "$workerName: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("adfurikun", errMsg)
            notifyInitFail(errMsg)
            return
        }

        // Marks the network as initializing before the asynchronous init; both the success and
        // failure callbacks below set it back to NOTHING.
        FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.INITIALIZING)

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)
        // When no configuration map is returned, init is skipped, but the handler is still built
        // below.
        if (map != null) {
            AdNetworkSetting.setMintegral(context, sdk)
            sdk.init(map, context, object: SDKInitStatusListener {
                override fun onInitSuccess() {
                    FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "$workerName: SDKInitStatusListener.onInitSuccess")
                }

                override fun onInitFail(msg: String?) {
                    FileUtil.saveAdnwState(mAppId, adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "$workerName: SDKInitStatusListener.onInitFail message: $msg")
                }
            })
        }

        // The handler is created right after init is requested, without waiting for onInitSuccess
        // or onInitFail.
        if (isInterstitial) {
            loadInterstitial(context, placementId, unitId)
        } else {
            loadRewardVideo(context, placementId, unitId)
        }

        // Recorded after the handler is set up, so it is only set when every key check above has
        // passed.
        mSdkVersion = "MAL_16.8.11"
        LogUtil.debug("adfurikun", "$workerName: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun isCheckParams(options: Bundle?): Boolean =
        AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)

    /**
     * Reports readiness only for the handler that exists, so a worker whose handler was never
     * built or was destroyed reports false.
     */
    override val isPrepared: Boolean
        get() {
            // For rewarded video, a handler that is ready but still showing reports false; for
            // example isReady true with mIsPlaying true gives false. The interstitial branch does
            // not consult mIsPlaying.
            val prepared = if (isInterstitial) {
                interstitialHandler?.isReady ?: false
            } else {
                (rewardVideoHandler?.isReady ?: false) && !mIsPlaying
            }
            LogUtil.debug("adfurikun", "$workerName: try isPrepared: $prepared")
            return prepared
        }

    override val isProvideTestMode: Boolean
        get() = true

    /**
     * Does nothing beyond super.play() when the handler is null or not ready, and in that case
     * mIsPlaying keeps its current value.
     */
    override fun play() {
        super.play()

        // playVideoMute: 2 plays with sound, 1 plays muted
        if (isInterstitial) {
            interstitialHandler?.let {
                if (it.isReady) {
                    val options = AdfurikunMovieOptions
                    // If the sound status is neither ENABLE nor DISABLE, playVideoMute is not
                    // called and the SDK's own setting applies.
                    if (options.getSoundStatus() == AdfurikunSdk.Sound.ENABLE) {
                        it.playVideoMute(2)
                    } else if (options.getSoundStatus() == AdfurikunSdk.Sound.DISABLE) {
                        it.playVideoMute(1)
                    }
                    // Set before show() so that isPrepared and later callbacks see the ad as
                    // playing; resetPlaying in onAdClose clears it again.
                    mIsPlaying = true
                    it.show()
                }
            }
        } else {
            rewardVideoHandler?.let {
                if (it.isReady) {
                    mIsPlaying = true
                    val options = AdfurikunMovieOptions
                    if (options.getSoundStatus() == AdfurikunSdk.Sound.ENABLE) {
                        it.playVideoMute(2)
                    } else if (options.getSoundStatus() == AdfurikunSdk.Sound.DISABLE) {
                        it.playVideoMute(1)
                    }
                    it.show()
                }
            }
        }
    }

    /**
     * Skips the request while a load is in progress, and also when the handler is already ready,
     * so repeated calls do not stack SDK loads.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "$workerName : preload() already loading. skip")
            return
        }

        if (isInterstitial) {
            interstitialHandler?.let {
                if (!it.isReady) {
                    // super.preload() runs only when a real load is about to start, so the base
                    // class's loading bookkeeping is skipped for the no-op paths.
                    super.preload()
                    it.load()
                }
            }
        } else {
            rewardVideoHandler?.let {
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        }
    }

    /**
     * Runs the base teardown first, then clears the SDK caches and drops both handler references,
     * after which isPrepared is false and play and preload do nothing.
     */
    override fun destroy() {
        super.destroy()
        rewardVideoHandler?.clearBitmapCache()
        rewardVideoHandler?.clearVideoCache()
        rewardVideoHandler = null
        interstitialHandler?.clearVideoCache()
        interstitialHandler = null
    }

    /**
     * Replaces any earlier interstitial handler and attaches a listener that maps SDK events to
     * base class notifications.
     */
    private fun loadInterstitial(context: Context, placementId: String, unitId: String) {
        interstitialHandler = MBNewInterstitialHandler(context, placementId, unitId)
        interstitialHandler?.setInterstitialVideoListener(object: NewInterstitialListener {
            // The campaign alone is not treated as playable; readiness is reported only from
            // onResourceLoadSuccess.
            override fun onLoadCampaignSuccess(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onLoadCampaignSuccess placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

            override fun onResourceLoadSuccess(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onResourceLoadSuccess placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyPrepareSuccess()
            }

            override fun onResourceLoadFail(placementIds: MBridgeIds?, msg: String?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onResourceLoadFail placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}, message: $msg")
                // The failure is reported to sendLoadFail first, then to the load error
                // notification, and a null message becomes "" for both.
                sendLoadFail(adNetworkKey, msg = msg ?: "", isSendEvent = true)
                notifyLoadError(AdNetworkError(adNetworkKey, msg = msg ?: ""))
            }

            override fun onShowFail(placementIds: MBridgeIds?, msg: String?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onShowFail placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}, message: $msg")
                notifyFailedPlaying(msg = msg ?: "")
            }

            override fun onAdShow(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onAdShow placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyShowed()
            }

            // notifyAdClose runs before resetPlaying, so close handlers still see the worker as
            // playing.
            override fun onAdClose(placementIds: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onAdClose placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyAdClose()
                resetPlaying()
            }

            // This close variant and the click and end card callbacks are only logged and trigger
            // no notification.
            override fun onAdCloseWithNIReward(placementIds: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onAdCloseWithNIReward placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

            override fun onAdClicked(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onAdClicked placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

            override fun onEndcardShow(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onEndcardShow placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

            override fun onVideoComplete(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: NewInterstitialListener.onVideoComplete placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyVideoComplete()
            }
        })
    }

    /**
     * Mirrors loadInterstitial for rewarded video; this handler's listener has no separate
     * resource callback.
     */
    private fun loadRewardVideo(context: Context, placementId: String, unitId: String) {
        rewardVideoHandler = MBRewardVideoHandler(context, placementId, unitId)
        rewardVideoHandler?.setRewardVideoListener(object: RewardVideoListener {
            // Readiness is reported here once the video itself has loaded; onLoadSuccess below is
            // only logged.
            override fun onVideoLoadSuccess(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onVideoLoadSuccess placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyPrepareSuccess()
            }

            override fun onLoadSuccess(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onLoadSuccess placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

            // Uses the same failure path as the interstitial listener: sendLoadFail first, then
            // notifyLoadError, with a null message turned into "".
            override fun onVideoLoadFail(placementIds: MBridgeIds?, msg: String?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onVideoLoadFail placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}, message: $msg")
                sendLoadFail(adNetworkKey, msg = msg ?: "", isSendEvent = true)
                notifyLoadError(AdNetworkError(adNetworkKey, msg = msg ?: ""))
            }

            override fun onShowFail(placementIds: MBridgeIds?, msg: String?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onShowFail placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}, message: $msg")
                notifyFailedPlaying(msg = msg ?: "")
            }

            override fun onAdShow(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onAdShow placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyShowed()
            }

            // As with interstitials, the close is announced before the playing flag is reset,
            // which makes isPrepared usable again for the next rewarded video.
            override fun onAdClose(placementIds: MBridgeIds?, info: RewardInfo?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onAdClose placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyAdClose()
                resetPlaying()
            }

            override fun onEndcardShow(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onEndcardShow placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

            // Video completion is forwarded through notifyVideoComplete, while clicks and end card
            // display in this listener are only logged.
            override fun onVideoComplete(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onVideoComplete placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
                notifyVideoComplete()
            }

            override fun onVideoAdClicked(placementIds: MBridgeIds?) {
                LogUtil.debug("adfurikun", "$workerName: RewardVideoListener.onVideoAdClicked placementId: ${placementIds?.placementId}, unitId: ${placementIds?.unitId}")
            }

        })
    }
}

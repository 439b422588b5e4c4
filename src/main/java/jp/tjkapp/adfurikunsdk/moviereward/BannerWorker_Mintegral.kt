/*
 * Adapts a Mintegral banner or rectangle ad to the BannerWorker contract. initWorker reads four
 * required ids from options, starts the Mintegral SDK and builds one MBBannerView sized by
 * isRectangle(). preload then asks that view to load, and the shared BannerAdListener turns its
 * callbacks into notifyLoadSuccess, notifyLoadFail and notifyClick. A successful load stores
 * adInfo, which together with bannerView makes isPrepared true, and play only marks the ad played
 * and starts viewability checking. destroy releases the view and drops all three fields, so
 * initWorker must run again before this worker can load.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

internal open class BannerWorker_Mintegral(private val adNetworkKey: String) : BannerWorker() {

    /**
     * Created only by initWorker. It stays null before that, when a required option is missing,
     * and after destroy; then preload only logs and play reports a play failure.
     */
    private var bannerView: MBBannerView? = null
    /**
     * Cached by createAdListener so repeated calls return the same instance. destroy clears it, so
     * a later initWorker builds a fresh one.
     */
    private var adListener: BannerAdListener? = null
    /**
     * Set only by onLoadSuccessed when its ids are non-null; isPrepared needs this and bannerView
     * to both be present.
     */
    private var adInfo: AdfurikunNativeAdInfo? = null

    private fun createAdListener(): BannerAdListener {
        if (adListener == null) {
            adListener = object : BannerAdListener {
                override fun closeFullScreen(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.closeFullScreen placementId: $placementId, unitId: $unitId")
                }
                override fun onClick(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onClick placementId: $placementId, unitId: $unitId")
                    notifyClick()
                }
                override fun onCloseBanner(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onCloseBanner placementId: $placementId, unitId: $unitId")
                }
                override fun onLeaveApp(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLeaveApp placementId: $placementId, unitId: $unitId")
                }
                override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLoadFailed placementId: $placementId, unitId: $unitId, message: $message")
                    // The callback gives only a message, so the failure is sent with code 0 and
                    // the AdNetworkError carries null in its second argument.
                    sendLoadFail(getAdNetworkKey(), 0, message)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, message))
                }
                override fun onLoadSuccessed(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLoadSuccessed placementId: $placementId, unitId: $unitId")
                    // With null ids no ad info is built and no success is notified, so the worker
                    // stays unprepared even though the SDK reported success.
                    if (ids != null) {
                        val info: AdfurikunNativeAdInfo = if (isRectangle()) {
                            AdfurikunRectangleAdInfo(this@BannerWorker_Mintegral, getAdNetworkKey(), ids.placementId)
                        } else {
                            AdfurikunBannerAdInfo(this@BannerWorker_Mintegral, getAdNetworkKey(), ids.placementId)
                        }
                        notifyLoadSuccess(info)
                        // adInfo is assigned only after notifyLoadSuccess returns, so isPrepared
                        // reports false until that call completes.
                        adInfo = info
                    }
                }
                override fun onLogImpression(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.onLogImpression placementId: $placementId, unitId: $unitId")
                }
                override fun showFullScreen(ids: MBridgeIds?) {
                    val placementId = ids?.placementId
                    val unitId = ids?.unitId
                    LogUtil.debug("adfurikun", "${logPrefix()}: BannerAdListener.showFullScreen placementId: $placementId, unitId: $unitId")
                }
            }
        }
        return adListener!!
    }

    override fun destroy() {
        super.destroy()
        // The view is released before the reference is dropped; the listener and adInfo are
        // cleared too, so nothing from the old load survives.
        bannerView?.release()
        bannerView = null
        adInfo = null
        adListener = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logPrefix()}: init")
        val context = AdfurikunSdk.getAppContext() ?: return
        // Each of the four options must be present and non-blank. The first one that fails calls
        // notifyInitFail and returns before any state is saved or any view is created.
        val appKey: String = options?.getString("app_key")?.takeIf { it.isNotBlank() } ?: run {
            val message = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }
        val appId: String = options?.getString("app_id")?.takeIf { it.isNotBlank() } ?: run {
            val message = "${logPrefix()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }
        val placementId = options?.getString("placement_id")?.takeIf { it.isNotBlank() } ?: run {
            val message = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }
        val unitId = options?.getString("unit_id")?.takeIf { it.isNotBlank() } ?: run {
            val message = "${logPrefix()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFail(message)
            return
        }

        // Either SDK callback sets the state back to NOTHING. If getMBConfigurationMap returns
        // null, init is not called, so nothing resets the state here.
        FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
        // Mintegral SDK init
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)
        if (map != null) {
            AdNetworkSetting.setMintegral(context, sdk)
            sdk.init(map, context, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    FileUtil.saveAdnwState(stateContext(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logPrefix()}: SDKInitStatusListener.onInitSuccess")
                }
            })
        }
        // Mintegral Banner Init
        val bannerSize = BannerSize(if (isRectangle()) 2 else 4, 0, 0)
        // Built even when the configuration map was null. It uses 300x250 dp for rectangles and
        // 320x50 dp otherwise, converted to pixels, and BannerSize's first argument also follows
        // isRectangle().
        bannerView = MBBannerView(context).apply {
            init(bannerSize, placementId, unitId)
            setBannerAdListener(createAdListener())
            layoutParams = ViewGroup.LayoutParams(
                Util.convertDpToPx(context, if (isRectangle()) 300 else 320),
                Util.convertDpToPx(context, if (isRectangle()) 250 else 50)
            )
        }
        // for debug log
        mSdkVersion = "MAL_16.8.11"
        // mSdkVersion is a fixed string here and is not read from the SDK.
        LogUtil.debug("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(options, AdfurikunAdNetwork.AdNetwork.MINTEGRAL)
    }

    override fun isPrepared(): Boolean {
        // Both are needed: a view that exists without a completed load does not count as prepared.
        val playable = (bannerView != null && adInfo != null)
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
        // The in-flight check runs first, so a second preload during a load neither calls
        // super.preload nor calls load again.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - already loading... skip")
            return
        }

        bannerView?.run {
            // Inside run, super refers to BannerWorker, so the base preload bookkeeping happens
            // before the view's load is started.
            super.preload()
            load()
        } ?: run {
            // Reached when initWorker did not create the view, for example because an option was
            // missing.
            LogUtil.debug("adfurikun", "${logPrefix()}: preload - zone_id is null. can not init")
        }
    }
}

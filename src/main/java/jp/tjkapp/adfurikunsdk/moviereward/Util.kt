/*
 * Stateless helpers for the SDK, kept in the companion of Util and mostly marked @JvmStatic so
 * Java callers can use them as static methods. They read the environment (manifest meta-data,
 * network state, window size, and whether given classes can be loaded), order ad entries by
 * per-country weight, do size and aspect-ratio arithmetic, convert JSON values and byte-limited
 * strings, and open URLs. The only outside state read is AdfurikunMovieOptions.region and
 * AdfurikunSdk.appContext. convertSameAdNetworkWeight sorts through compareByCountryWeight, which
 * reads countryCodeFromRegion, which falls back to currentCountryCode. screenWidthSize delegates
 * to getDisplaySize.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class Util {
    companion object {
        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            // Returns the application's manifest meta-data. The result is null when the app
            // declares none or when the package lookup throws, because any exception is swallowed.
            var bundle: Bundle? = null
            try {
                val ai: ApplicationInfo =
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                bundle = ai.metaData
            } catch (ignored: Exception) {
            }

            return bundle
        }

        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // matches() requires the whole text to fit the pattern, not just a part of it. The
            // pattern is compiled again on every call.
            return Pattern.compile(pattern).matcher(text).matches()
        }

        @JvmStatic
        fun getFrequencyDate(): Int {
            var date = 0
            try {
                // Yields an eight-digit year-month-day number, so a later day compares larger. Any
                // failure, including formatted text that toInt cannot parse, leaves 0.
                val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                date = format.format(Date()).toInt()
            } catch (e: Exception) {
            }

            return date
        }

        @JvmStatic
        fun isConnected(cm: ConnectivityManager?): Boolean {
            // A missing ConnectivityManager counts as offline.
            if (cm == null) {
                return false
            }

            var ret = false

            // From Q on, the active network counts as connected only if it has Wi-Fi, cellular or
            // ethernet transport. Older versions fall back to NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val nw = cm.activeNetwork
                val nc = cm.getNetworkCapabilities(nw)
                if (nc != null) {
                    ret = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) or
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) or
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            } else {
                val netInfo = cm.activeNetworkInfo
                if (netInfo != null) {
                    ret = netInfo.isConnected
                }
            }

            return ret
        }

        @JvmStatic
        val isAdMobHighVersion: Boolean
            get() {
                var ret = true
                try {
                    // The getter is true unless this class can be loaded.
                    Class.forName("com.google.android.gms.ads.doubleclick.PublisherAdView")
                    ret = false
                } catch (e: ClassNotFoundException) {
                }

                return ret
            }

        fun isFiveHighVersion(): Boolean {
            try {
                // True only when both listener classes load. If either is missing, the exception
                // skips the return.
                Class.forName("com.five_corp.ad.FiveAdVideoRewardEventListener")
                Class.forName("com.five_corp.ad.FiveAdInterstitialEventListener")
                return true
            } catch (e: ClassNotFoundException) {
            }

            return false
        }

        @JvmStatic
        val currentCountryCode: String
            get() {
                var countryCode = "en"
                // Only Japanese gives "ja". Every other device language maps to "en".
                if ("ja" == Locale.getDefault().language) {
                    countryCode = "ja"
                }

                return countryCode
            }

        @JvmStatic
        val countryCodeFromRegion: String
            get() {
                // An explicit region overrides the device language, which is used for any other
                // region value.
                return when(AdfurikunMovieOptions.region) {
                    AdfurikunSdk.Region.JAPAN -> "ja"
                    AdfurikunSdk.Region.FOREIGN -> "en"
                    else -> currentCountryCode
                }
            }

        // Higher weight for the current country first; on equal weight the earlier start impression time comes first
        private fun compareByCountryWeight(ainfo1: AdInfoDetail, ainfo2: AdInfoDetail): Int {
            var ret = 0
            val countryCode = countryCodeFromRegion
            // An entry with no weight map, or no key for the country, weighs 0.
            val value1 = ainfo1.weight?.get(countryCode) ?: 0
            val value2 = ainfo2.weight?.get(countryCode) ?: 0
            if (value1 < value2) {
                ret = 1
            } else if (value1 != value2 || ainfo1.startImpressionTime < ainfo2.startImpressionTime) {
                ret = -1
            } else if (ainfo1.startImpressionTime > ainfo2.startImpressionTime) {
                ret = 1
            }

            return ret
        }

        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: List<AdInfoDetail>): ArrayList<AdInfoDetail> {
            val result = ArrayList<AdInfoDetail>()

            try {
                // sortedWith is stable and returns a new list, so targetList stays unchanged.
                // Empty input, or any exception while comparing, gives an empty list.
                if(targetList.isNotEmpty()) {
                    result.addAll(targetList.sortedWith(Comparator {
                            ainfo1, ainfo2 -> compareByCountryWeight(ainfo1, ainfo2)
                    }))
                }
            } catch (e: Exception) {
                // ignore
            }

            return result
        }

        @JvmStatic
        fun getUNIXTime(): Int {
            // Seconds since the epoch, truncated to Int.
            return (System.currentTimeMillis() / 1000).toInt()
        }

        fun screenWidthSize(activity: Activity): Int {
            // On R and later this is the window width minus navigation-bar and cutout insets.
            // Before R it is the full real display width.
            return getDisplaySize(activity).x
        }

        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 rounds to the nearest dp. At density 2.0, 301px gives 150.5 + 0.5, which
            // becomes 151.
            return ((px / scale) + 0.5).toInt()
        }

        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            if (context != null) {
                if (context.resources != null) {
                    val dm = context.resources.displayMetrics

                    if (dm != null) {
                        val scale = dm.density
                        // Truncates, not rounds: 11dp at density 1.5 is 16.5, which gives 16. Any
                        // missing context, resources or metrics gives 0.
                        return (dp.toFloat() * scale).toInt()
                    }
                }
            }

            return 0
        }

        @Suppress("DEPRECATION")
        fun getDisplaySize(context: Context?): Point {
            // Stays (0, 0) when context is null.
            val size = Point()

            if (context != null) {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val metrics = windowManager.currentWindowMetrics
                    val rect = metrics.bounds
                    val types = WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                    // Insets are taken ignoring visibility, so hidden navigation bars are still
                    // subtracted.
                    val insets = metrics.windowInsets.getInsetsIgnoringVisibility(types)
                    val insetsWidth = insets.right + insets.left
                    val insetsHeight = insets.top + insets.bottom
                    size.set(rect.width() - insetsWidth, rect.height() - insetsHeight)
                } else {
                    val display = windowManager.defaultDisplay
                    // getRealSize includes system decorations, so this branch and the R branch can
                    // differ for the same screen.
                    display.getRealSize(size)
                }
            }

            return size
        }

        @JvmStatic
        fun createViewHolder(context: Context?, width: Int, height: Int): AdfurikunViewHolder {
            var ret: AdfurikunViewHolder

            var w = width
            var h = height

            if (context != null) {
                // A non-positive dimension falls back to 160x90 dp, converted to pixels.
                if (w <= 0) {
                    w = GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                }

                if (h <= 0) {
                    h = GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
                }
            } else {
                // Without a context the caller's width and height are not used at all, and the
                // fixed 480x270 applies.
                w = 480
                h = 270
            }

            ret = AdfurikunViewHolder(w, h)

            return ret
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(width: Int, height: Int): Float {
            var ratio = 1f

            if (width > 0 && height > 0) {
                // The ratio is relative to 16:9. For example, 320x180 gives 1.0 and 640x180 gives
                // 2.0. A non-positive side gives 1.
                ratio = (width.toFloat() / height.toFloat()) / (16f / 9f)
            }

            return ratio
        }

        @JvmStatic
        fun convertNativeAdSize16_9(width: Int, height: Int): IntArray {
            val ret = IntArray(2)
            val baseRatio = 16f / 9f
            val defW = width.toFloat()
            val defH = height.toFloat()
            val ratio = defW / defH

            // Fits a 16:9 box inside width x height. 400x100 is wider (ratio 4), so it keeps
            // height 100 and takes width 100*16/9, which is 177. 160x200 keeps width 160 and takes
            // height 160*9/16, which is 90.
            if (ratio > baseRatio) {
                ret[0] = ((defW / ratio) * baseRatio).toInt()
                ret[1] = height
            } else {
                ret[0] = width
                ret[1] = ((defH / baseRatio) * ratio).toInt()
            }

            return ret
        }

        @JvmStatic
        fun convertNativeAdSize9_16(width: Int, height: Int): IntArray {
            val ret = IntArray(2)
            val baseRatio = 9f / 16f
            val defW = width.toFloat()
            val defH = height.toFloat()
            val ratio = defW / defH

            // Same idea for 9:16. 400x100 keeps height 100 and gives width 56. 100x400 keeps width
            // 100 and gives height 100*16/9, which is 177.
            if (ratio > baseRatio) {
                ret[0] = (defH * baseRatio).toInt()
                ret[1] = height
            } else {
                ret[0] = width
                ret[1] = (defW / baseRatio).toInt()
            }

            return ret
        }

        fun convertMoviePlayerSizeByScreen(
            displayWidth: Int,
            displayHeight: Int,
            moviePlayerWidth: Int,
            moviePlayerHeight: Int
        ): Point {
            val ret = Point()
            val w = displayWidth.toFloat()
            val h = displayHeight.toFloat()
            val playerW = moviePlayerWidth.toFloat()
            val playerH = moviePlayerHeight.toFloat()

            val wRatio = w / playerW
            val hRatio = h / playerH

            // Scales the player by the smaller of the two ratios to fit the display with its
            // aspect ratio kept. Display 1920x1080 with player 640x480 uses hRatio 2.25, giving
            // 1440x1080. Display 1080x1920 with player 640x360 uses wRatio 1.6875, giving
            // 1080x607.
            if (w / h > playerW / playerH) {
                if (wRatio > hRatio) {
                    ret.set((playerW * hRatio).toInt(), (playerH * hRatio).toInt())
                } else {
                    ret.set((playerW * wRatio).toInt(), (playerH * wRatio).toInt())
                }
            } else {
                ret.set((playerW * wRatio).toInt(), (playerH * wRatio).toInt())
            }

            return ret
        }

        fun convertJSONBooleanToInt(json: Any, falseValue: Int, trueValue: Int, defaultValue: Int): Int {
            var ret: Int

            try {
                // An Int passes through unmapped. With false 0 and true 1, the Int 5 stays 5, the
                // string "5" becomes 0, "1" stays 1, and "x" throws in toInt and gives
                // defaultValue.
                if (json is Int) {
                    ret = json
                } else if (json is String) {
                    ret = json.toInt()
                    if (ret != trueValue) {
                        ret = falseValue
                    }
                } else if (json is Boolean) {
                    ret = if (json) {
                        trueValue
                    } else {
                        falseValue
                    }
                } else {
                    ret = defaultValue
                }
            } catch (e: Exception) {
                ret = defaultValue
            }

            return ret
        }

        @JvmStatic
        fun cutMaxStringFromBytesSize(target: String, charset: Charset, maxBytes: Int): String {
            val str = target.toByteArray(charset)
            val orgStrSize = str.size
            if (orgStrSize <= maxBytes) {
                return target
            }

            // Decoding a byte prefix can split a multi-byte character. That character decodes to
            // something other than the original, so the loop walks back to the last index where
            // both strings agree.
            val retStrTmp = String(str, 0, maxBytes, charset)
            val orgStrLen = target.length
            val tmpStrLen = retStrTmp.length
            var i = orgStrLen.coerceAtMost(tmpStrLen) - 1
            while (i >= 0) {
                // For example, "あい" is 6 bytes in UTF-8. With maxBytes 4, index 1 differs from 'い'
                // and index 0 matches 'あ', so the result is "あ".
                if (retStrTmp[i] == target[i]) {
                    break
                }

                i -= 1
            }

            return if (i < 0) {
                ""
            } else {
                retStrTmp.substring(0, i + 1)
            }
        }

        @JvmStatic
        fun openExternalBrowser(uri: Uri?): Boolean {
            if (uri == null) {
                return false
            }

            var ret = false

            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = uri

            try {
                AdfurikunSdk.appContext?.startActivity(intent)
                ret = true
            } catch (error : ActivityNotFoundException) {
                // Only ActivityNotFoundException is caught. Other exceptions from startActivity
                // reach the caller.
                LogUtil.debug_e("adfurikun", error.message.toString())
            }

            return ret
        }

        @JvmStatic
        fun openExternalBrowser(url: String): Boolean {
            return openExternalBrowser(Uri.parse(url))
        }

        // 0 when the active network uses cellular transport, otherwise 1
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getConnectionState(cm: ConnectivityManager?):Int {
            var state = 1

            if(cm == null)
                // A null manager, or null capabilities, leave the default 1.
                return state

            val nw = cm.activeNetwork
            val nc = cm.getNetworkCapabilities(nw)
            if(nc != null) {
                val isCellular = if(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    1
                } else {
                    0
                }
                // XOR with 1 flips the default to 0 only when cellular transport is present.
                state = state xor isCellular
            }

            return state
        }

        @JvmStatic
        fun isExistLibrary(str: String?): Boolean {
            // A null or empty class name counts as present. Otherwise the result is true only if
            // the class loads.
            return if(str?.isNotEmpty() == true) {
                try {
                    Class.forName(str)
                    true
                } catch (e: ClassNotFoundException) {
                    false
                }
            } else {
                true
            }
        }
    }
}

/*
 * Downloads ad content over HTTP into an app-private ad directory, and keeps that directory within
 * a free-space and file-count budget by deleting the files with the oldest modification times.
 * Callers run init first, which sets the listener and limits, creates the directory and prunes it.
 * Then startDownload is called per URL and starts a DownloadImageTask thread. That thread reuses
 * an existing file or streams the body to disk, records the file in prepareAdFiles and hands a
 * Response to the listener. setupValidAdCache and startDownload derive cache file names the same
 * way, so both find the same file for a URL.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Base64
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import org.json.JSONException

/**
 * useFilesDir picks the app files path or the cache path as the base for every resolveAdDirectory
 * call made by this instance.
 */
class AdfurikunAdDownloadManager(private val useFilesDir: Boolean = true) {
    companion object {
        const val MAXIMUM_AD_CACHE      = 20
        /**
         * The value is 20000, which HttpURLConnection reads as milliseconds.
         */
        const val CONNECTION_TIMEOUT_SEC: Int = 20 * 1000
        const val READ_TIMEOUT_SEC    : Int    = 20 * 1000
        const val NETWORK_OFFLINE     : String = "network is offline"   //ネットワークオフライン時のエラーメッセージ
        const val NETWORK_TIMEOUT     : String = "network is timeout"   //ネットワークタイムアウト時のエラーメッセージ

        @JvmStatic
        fun getFileExtensionSuffix(fileName: String?): String {
            var extensionSuffix = ""
            if (!fileName.isNullOrBlank()) {
                val lastIndex = fileName.lastIndexOf(".")
                if (lastIndex != -1) {
                    extensionSuffix = fileName.substring(lastIndex + 1)
                }
            }
            return extensionSuffix
        }

        @JvmStatic
        fun deleteAdCacheAll(useFilesDir: Boolean = true) {
            try {
                resolveAdDirectory(useFilesDir).listFiles()?.let { files ->
                    for (f in files) {
                        if (!f.delete()) break
                    }
                }
            } catch (e: Exception) {
                // do nothing
            }
        }

        @JvmStatic
        fun setLastModified(files: ArrayList<File>?) {
            try {
                val now = System.currentTimeMillis()
                files?.forEach {
                    if (it.isFile) it.setLastModified(now)
                }
            } catch (e: Exception) {
                // do nothing
            }
        }

        @JvmStatic
        private fun resolveAdDirectory(useFilesDir: Boolean): File {
            val sb = StringBuilder()
            try {
                val basePath = if (useFilesDir) {
                    AdfurikunSdk.appInfo?.getFilesPath()
                } else {
                    AdfurikunSdk.appInfo?.getCachePath()
                }
                sb.append(basePath)
                sb.append("/adfurikun/")
                sb.append("rewardad")
                sb.append("/")
            } catch (e: Exception) {
                // do nothing
            }
            return File(sb.toString())
        }
    }

    interface Listener {
        @Throws(JSONException::class)
        fun onDownloadFinish(response: Response)
    }

    private var listener: Listener? = null
    private var downloadFile: File? = null
    private var downloadUrl: String = ""
    private var downloadTask: DownloadImageTask? = null
    private var maxCacheCount = MAXIMUM_AD_CACHE
    /**
     * Held in bytes, with a default of 50 MiB (52428800). init takes this value in MiB.
     */
    private var enoughFreeSpace = 1048576L * 50L
    private var adDownloadPath: String = ""
    /**
     * Holds files known to be on disk. setupValidAdCache hits and finished or cached downloads add
     * to it, and destroy clears it.
     */
    private val prepareAdFiles: ArrayList<File> = ArrayList()

    /**
     * 広告ダウンロード結果用定義
     */
    data class Response(
            var isSuccess         : Boolean = false,
            var isCached          : Boolean = false,
            var responseCode      : Int     = -1,
            var contentsUrl       : String  = "",
            var contentsSize      : Int     = 0,
            var downloadedContentsSize: Int   = 0,
            var elapsedTime       : Float   = 0.0f,
            var downloadSpeed     : Float   = 0.0f,
            var errorMessage      : String  = ""
    )

    /**
     * 広告をダウンロードする場所を設定
     */
    fun createAdDownloadPath() {
        // The mkdirs result is ignored, so adDownloadPath is set even if creation failed.
        val file = resolveAdDirectory(useFilesDir)
        if (!file.exists()) {
            @Suppress("UNUSED_VARIABLE")
            val result = file.mkdirs()
        }
        adDownloadPath = file.absolutePath
    }

    /**
     * A null argument keeps the current value. The prune call passes 0 as the needed size, so only
     * the free-space threshold and the count limit can trigger deletions.
     */
    fun init(listener: Listener?, enoughFreeSpace: Int?, maxCacheCount: Int?) {
        try {
            enoughFreeSpace?.let {
                // Converts MiB to bytes, so 30 becomes 31457280.
                this.enoughFreeSpace = it * 1048576L
            }
            maxCacheCount?.let {
                this.maxCacheCount = it
            }
            this.listener = listener
            createAdDownloadPath()
            deleteAdCacheNotEnoughMemoryOrCountLimit(0L)
        } catch (e: JSONException) {
            // do nothing
        }
    }

    /**
     * Returns true and records the file only when a cache file for this URL already exists.
     */
    fun setupValidAdCache(imageUrl: String) : Boolean {
        createAdDownloadPath()

        val extension = getFileExtensionSuffix(imageUrl)
        // URL_SAFE with NO_WRAP keeps '/' and line breaks out of the file name.
        val cacheFileName = Base64.encodeToString(imageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val file = File("${adDownloadPath}/${cacheFileName}.${extension}")

        if(file.isFile) {
            prepareAdFiles.add(file)
            return true
        } else {
            return false
        }
    }

    /**
     * Returns a new list holding only the entries that still exist as files.
     */
    fun existPrepareAdList() : ArrayList<File>{
        val list = ArrayList<File>()
        try {
            prepareAdFiles.forEach {
                if (it.isFile) {
                    list.add(it)
                }
            }
        } catch (e: Exception) {
            // do nothing
        }
        return list
    }

    fun getPrepareAdList() : ArrayList<File> {
        // Returns the backing list itself, so additions made by the download thread show up in it.
        return prepareAdFiles
    }

    /**
     * 広告ダウンロードキャッシュの削除
     */
    fun deleteAdCache() {
        try {
            resolveAdDirectory(useFilesDir).listFiles()?.let { files ->
                if (maxCacheCount > 0 && files.size > maxCacheCount) {
                    files.sortedWith(Comparator { first, second -> first.lastModified().compareTo(second.lastModified()) })
                            .first()
                            .delete()
                }
            }
        } catch (exception: Exception) {
            // do nothing
        }
    }

    /**
     * ストレージに必要な空き容量がない、もしくは広告ダウンロードキャッシュが最大数を超えている場合、
     * 最終更新日時が最も古い広告ダウンロードキャッシュを削除
     *
     * @param contentsSize ストレージに必要な空き容量
     */
    fun deleteAdCacheNotEnoughMemoryOrCountLimit(contentsSize: Long) {
        val freeSpace = FileUtil.getDataFreeSpace()
        try {
            val files = resolveAdDirectory(useFilesDir).listFiles() ?: return
            // Deletion happens when free space is at or below the threshold, or at or below the
            // needed size, or when the file count exceeds the limit. With the default threshold,
            // 40 MiB free triggers deletion even if few files exist.
            if ((freeSpace <= enoughFreeSpace ||
                            freeSpace <= contentsSize) ||
                    (maxCacheCount > 0 && files.size > maxCacheCount)) {
                files.sortedBy { it.lastModified() }.firstOrNull()?.let {
                    it.delete()

                    // The recursion re-reads free space and the file list, so it keeps removing
                    // the oldest file until no condition holds or the directory is empty.
                    deleteAdCacheNotEnoughMemoryOrCountLimit(contentsSize)
                }
            }
        } catch (exception: Exception) {
            // do nothing
        }

    }

    fun isFiles() = useFilesDir

    fun destroy() {
        prepareAdFiles.clear()
        downloadFile = null
        // Once the listener is null, a task that is still running finishes without reporting.
        listener = null
        downloadTask?.let {
            it.interrupt()
        }
        downloadTask = null
    }

    fun startDownload(contentsUrl: String) {
        // The task thread reads downloadUrl and downloadFile when it runs, so a later call changes
        // what an earlier, still-running task uses.
        this.downloadUrl = contentsUrl

        val dirName = resolveAdDirectory(useFilesDir)
        if (!dirName.exists()) {
            @Suppress("UNUSED_VARIABLE")
            val result = dirName.mkdirs()
        }
        createAdDownloadPath()
        adDownloadPath = dirName.absolutePath
        val extension = getFileExtensionSuffix(contentsUrl)
        val cacheFileName = Base64.encodeToString(contentsUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        // Uses the same Base64 plus extension naming as setupValidAdCache.
        downloadFile = File("$dirName/${cacheFileName}.${extension}")
        @Suppress("LeakingThis")
        val task = DownloadImageTask()
        downloadTask = task
        task.start()
    }

    /**
     * ダウンロード済みか否かの判定
     *
     * @return true: ダウンロード済み / false: ダウンロード未実施
     */
    fun isDownloaded(): Boolean = downloadFile?.isFile ?: false

    /**
     * ダウンロードタスク
     */
    inner class DownloadImageTask : Thread() {
        private var startTime = 0L

        override fun run() {
            try {
                performDownload()
            } finally {
                // Clears the manager's task reference whether performDownload returns or throws.
                downloadTask = null
            }
        }

        private fun performDownload() {
            startTime = System.currentTimeMillis()
            val response = Response()
            var bufferedInputStream: BufferedInputStream? = null
            var inputStream: InputStream? = null
            var outputStream: BufferedOutputStream? = null
            var urlConnection: HttpURLConnection? = null

            response.contentsUrl = downloadUrl

            // The loop runs at most once. Every path breaks, and the loop serves as a labeled
            // block for the catches.
            loop@ while (true) {
                try {
                    // キャッシュをクリア
                    deleteAdCache()
                    // If a file for this URL already exists, it counts as cached and no request is
                    // made.
                    if (isDownloaded()) {
                        response.isCached = true
                        break@loop
                    }
                    if (AdfurikunSdk.isConnected()) {
                        urlConnection = URL(downloadUrl).openConnection() as HttpURLConnection
                        urlConnection?.also {
                            it.readTimeout = READ_TIMEOUT_SEC
                            it.connectTimeout = CONNECTION_TIMEOUT_SEC
                            it.doInput = true
                            it.instanceFollowRedirects = true
                            it.connect()

                            response.responseCode = it.responseCode
                            // contentLength is -1 when unknown. The free-space check below then
                            // compares against -1, so only the threshold and count conditions
                            // apply.
                            response.contentsSize = it.contentLength

                            // ディスクに必要な空き容量を確保
                            deleteAdCacheNotEnoughMemoryOrCountLimit(response.contentsSize.toLong())

                            inputStream = it.inputStream
                            bufferedInputStream = BufferedInputStream(inputStream)
                            val buff = it.contentLength / 1048576
                            // The buffer is 1 KiB per whole MiB of content, with a minimum of 1.
                            // For example, 5000000 bytes gives 4, so 4096 bytes; an unknown length
                            // of -1 gives 1 KiB.
                            val buffSize = if (buff == 0) 1 else buff
                            // FileOutputStream creates the target file, or truncates it if it
                            // exists.
                            outputStream = BufferedOutputStream(FileOutputStream(downloadFile!!))
                            while (true) {
                                val tmpBuf = ByteArray(1024 * buffSize)
                                val readlen = bufferedInputStream!!.read(tmpBuf)
                                if (readlen <= 0) {
                                    break
                                }
                                outputStream.write(tmpBuf, 0, readlen)
                            }
                            outputStream.flush()

                            // Reports the Content-Length header value, not a count of the bytes
                            // written.
                            response.downloadedContentsSize = it.contentLength
                            response.isSuccess = true
                        }
                    } else {
                        // オフライン
                        response.responseCode = HttpURLConnection.HTTP_UNAVAILABLE
                        response.errorMessage = NETWORK_OFFLINE
                    }
                    break@loop
                } catch (e: SocketTimeoutException) {
                    // タイムアウト
                    response.errorMessage = NETWORK_TIMEOUT
                    break@loop
                } catch (e: StackOverflowError) {
                    response.errorMessage = e.message ?: ""
                    break@loop
                } catch (e: OutOfMemoryError) {
                    response.errorMessage = e.message ?: ""
                    break@loop
                } catch (e: Exception) {
                    // If the connection exists, its response code and error-body text replace the
                    // stack-trace message. A failure while reading them restores a stack-trace
                    // message.
                    response.errorMessage = GlossomAdsUtils.printStackTrace(e)

                    urlConnection?.also {
                        var errorReader: BufferedReader? = null

                        try {
                            response.downloadedContentsSize = it.contentLength
                            response.responseCode = it.responseCode
                            errorReader = BufferedReader(
                                    InputStreamReader(
                                            it.errorStream
                                    )
                            )
                            with (StringBuilder()) {
                                var line: String? = null
                                do {
                                    line = errorReader.readLine()
                                    line?.let {
                                        append(line)
                                    }
                                } while (line != null)
                                response.errorMessage = toString()
                            }
                        } catch (e: Exception) {
                            response.errorMessage = GlossomAdsUtils.printStackTrace(e)
                        } finally {
                            errorReader?.close()
                        }
                    }

                    break@loop
                } finally {
                    // Runs on every path, closing the streams and disconnecting whether the
                    // attempt succeeded or failed.
                    inputStream?.close()
                    bufferedInputStream?.close()
                    outputStream?.close()
                    urlConnection?.disconnect()
                }
            }
            // Elapsed time is in seconds. A negative size, such as -1 for an unknown length, is
            // clamped to 0.
            response.elapsedTime = (System.currentTimeMillis() - startTime) / 1000.0f
            if (response.downloadedContentsSize < 0) {
                response.downloadedContentsSize = 0
            }
            if (response.downloadedContentsSize > 0) {
                // Speed is in MiB per second, so 10485760 bytes in 2.0 s gives 5.0.
                response.downloadSpeed = 1 / response.elapsedTime * (response.downloadedContentsSize / 1024.0f / 1024.0f)
            }
            // A cached or successful result adds the file to the prepare list. Any other result
            // deletes whatever was written.
            if (response.isCached || response.isSuccess) {
                downloadFile?.also {
                    getPrepareAdList().add(it)
                }
            } else {
                downloadFile?.delete()
            }
            // The listener is called on this download thread, not on the caller's thread.
            listener?.onDownloadFinish(response)
        }
    }
}

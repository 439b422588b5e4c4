/*
 * Reads an HTTP response body as text for the shared loader base class. The constructors copy
 * listener, URL, method, timeouts and compression setting into inherited fields. task reads the
 * connection's stream into the response and marks success only on status 200.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection

class GlossomAdsDataLoader(
        listener: OnLoaderFinishListener?,
        url: String?,
        method: HttpMethod,
        readTimeout: Int = 15 * 1000,
        connectionTimeout: Int = 15 * 1000,
        bodyCompression: Int = 0) : GlossomAdsLoader() {

    init {
        mListener = listener
        mUrl = url
        mHttpMethod = method
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    /**
     * Runs after the primary init, then keeps only the string parameter form by nulling mParams
     * and mJsonObject.
     */
    constructor(
            listener: OnLoaderFinishListener?,
            url: String?,
            method: HttpMethod,
            paramsString: String?,
            readTimeout: Int = 15 * 1000,
            connectionTimeout: Int = 15 * 1000,
            bodyCompression: Int = 0) : this(listener, url, method, readTimeout, connectionTimeout, bodyCompression) {
        mParamsString = paramsString
        mParams = null
        mJsonObject = null
    }

    @Throws(IOException::class)
    override fun task(connection: HttpURLConnection?, response: GlossomAdsResponse?, paramString: String?) {
        var br: BufferedReader? = null
        try {
            connection?.let { httpURLConnection ->
                br = BufferedReader(InputStreamReader(httpURLConnection.inputStream, "UTF-8"))

                val sbuf = StringBuilder()
                var lines = br?.readLine()
                while (lines != null) {
                    // readLine drops line breaks, so the lines "a" and "b" are stored as "ab".
                    sbuf.append(lines)
                    lines = br?.readLine()
                }
                response?.data = sbuf.toString()
                response?.responseCode = httpURLConnection.responseCode
                if (response?.responseCode == HttpURLConnection.HTTP_OK) {
                    response.success = true
                }
            }
        } finally {
            // Runs even when reading throws. br stays null when connection is null.
            GlossomAdsUtils.close(br)
        }
    }
    
}

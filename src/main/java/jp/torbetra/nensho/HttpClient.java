/*
 * Blocking HTTP GET helpers. getByteArrayFromURL reads a whole response body into memory, and
 * getImage decodes those bytes as a Bitmap. Any failure is printed and yields null, which getImage
 * passes on as no image.
 */
package jp.torbetra.nensho;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
	public static byte[] getByteArrayFromURL(String src) {

		HttpURLConnection connection = null;
		InputStream is = null;
		ByteArrayOutputStream os = null;
		byte[] out = null;

		try {
			connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			is = connection.getInputStream();
			os = new ByteArrayOutputStream();

			int size = 1024;
			byte[] buf = new byte[size];
			int len;

			// Reads 1 KB chunks until end of stream; a read may return fewer bytes than the buffer
			// holds, so only len bytes are copied.
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			out = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, so the connection is released either way.
			try {
				if (connection != null)
					connection.disconnect();
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stays null when any step threw before toByteArray.
		return out;
	}

	public static Bitmap getImage(final String url) {
		byte[] image = getByteArrayFromURL(url);
		// 取得失敗時は画像なし
		if (image == null)
			return null;
		// decodeByteArray returns null when the bytes are not an image format it recognises.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
}

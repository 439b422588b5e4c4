/*
 * Downloads one URL into a file on a background thread and reports success as a Boolean.
 * doInBackground copies the body in 8 KB chunks and updates the two volatile counters as it goes.
 * getLoadedBytePercent reads those counters from another thread to show progress. A non-200 status
 * or an I/O error leaves no file behind.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// ファイルのダウンロード（失敗時はファイルを消すので呼び出し側が次のサーバーを試す）
public class AsyncFileDownload extends AsyncTask<Void, Void, Boolean> {
	private final String url;
	private final File outFile;
	/**
	 * Set from Content-Length, which is -1 when the server sends none; the percentage then stays
	 * at 0.
	 */
	private volatile long totalByte = 0;
	private volatile long currentByte = 0;

	public AsyncFileDownload(Context context, String url, File outFile) {
		this.url = url;
		this.outFile = outFile;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection con = null;
		FileOutputStream out = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				outFile.delete();
				return false;
			}
			totalByte = con.getContentLength();
			InputStream in = con.getInputStream();
			out = new FileOutputStream(outFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				currentByte += len;
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (out != null) out.close();
			} catch (IOException e2) {
			}
			outFile.delete();
			return false;
		} finally {
			if (con != null) con.disconnect();
		}
	}

	public int getLoadedBytePercent() {
		if (totalByte <= 0) {
			return 0;
		}
		// The arithmetic is done in long: 50,000 of 200,000 bytes gives 100*50000/200000 = 25.
		return (int) (100 * currentByte / totalByte);
	}
}

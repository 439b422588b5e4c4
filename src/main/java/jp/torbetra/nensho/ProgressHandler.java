/*
 * Polls an AsyncFileDownload on the UI thread and mirrors its state. While the download is
 * running, it shows the progress view, updates the bar and re-posts itself every 100 ms. On
 * cancel, it hides the view, zeroes the bar and calls download_assist.canceled. When finished, it
 * hides the view and calls check_download. asyncfiledownload, download_assist and progressBar must
 * be set before the first message; progressDialog may be null.
 */
package jp.torbetra.nensho;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressHandler extends Handler {
	public AsyncFileDownload asyncfiledownload = null;
	public A_DownloadAssist download_assist = null;
	public  View progressDialog = null;
	public  ProgressBar progressBar = null;

	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (asyncfiledownload.isCancelled()) { // ============================================キャンセルされたか否か判定
				download_assist.canceled();
				if (progressDialog != null) { // アニメーション非表示
					progressDialog.setVisibility(View.INVISIBLE);
				}
				progressBar.setProgress(0);
			} else if (asyncfiledownload.getStatus() == AsyncTask.Status.FINISHED) {
				if (progressDialog != null) { // アニメーション非表示
					progressDialog.setVisibility(View.INVISIBLE);
				}
				download_assist.check_download();

			} else { // ================================================処理が完了してないので引き続き表示
				if (progressDialog != null) { // アニメーション表示
					progressDialog.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(asyncfiledownload
						.getLoadedBytePercent());
				// Only this branch re-posts, so polling stops after a cancel or finish.
				this.sendEmptyMessageDelayed(0, 100);
			}
		}
}

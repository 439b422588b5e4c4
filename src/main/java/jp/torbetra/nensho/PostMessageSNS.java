/*
 * Shares a post by sending a plain-text ACTION_SEND intent aimed at one app, chosen by package
 * name. Each public method only picks the package.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

// SNSアプリへ投稿文を渡す（結果は呼び出し元の onActivityResult requestCode 1000 で受ける）
public class PostMessageSNS {
	public static final int REQUEST_CODE = 1000;

	public static void message2Twitter(String text, String url, Activity activity) {
		send(activity, "com.twitter.android", text, url);
	}

	public static void message2Facebook(String title, String text, String url, String appId, Activity activity) {
		send(activity, "com.facebook.katana", text, url);
	}

	public static void message2LINE(String text, String url, Activity activity) {
		send(activity, "jp.naver.line.android", text, url);
	}

	private static void send(Activity activity, String packageName, String text, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Text and URL are joined without a separator and then trimmed: "Done " plus "" becomes
		// "Done".
		intent.putExtra(Intent.EXTRA_TEXT, (text + url).trim());
		intent.setPackage(packageName);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// アプリが無い場合は送信先を選ばせる
			intent.setPackage(null);
			try {
				activity.startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e2) {
				// If no app can take the intent, nothing is shown and only the stack trace is
				// printed.
				e2.printStackTrace();
			}
		}
	}
}

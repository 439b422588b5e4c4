/*
 * Writes a crash's stack trace to a file in the app's files directory, then passes the crash to
 * the handler that was installed before. On a later start, showBugReportDialogIfExist finds that
 * file, removes it and offers to mail the trace.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

// 落ちた時のスタックトレースを保存し、次回起動時に送信を促す
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String BUG_REPORT_FILE = "bug_report.txt";
	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtExceptionHandler(Context context) {
		// Only the application context is kept, so the handler never holds the activity passed in.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// If one of these is already the default, its saved handler is taken instead. Installing
		// again then does not chain a second copy that would write the report twice.
		if (handler instanceof MyUncaughtExceptionHandler) {
			handler = ((MyUncaughtExceptionHandler) handler).defaultHandler;
		}
		defaultHandler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The file is overwritten, so only the latest crash is kept.
			PrintWriter writer = new PrintWriter(new FileOutputStream(new File(context.getFilesDir(), BUG_REPORT_FILE)));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing the crash on lets the platform's default crash handling run.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public static void showBugReportDialogIfExist(final Activity activity) {
		File file = new File(activity.getFilesDir(), BUG_REPORT_FILE);
		if (!file.exists()) {
			return;
		}
		final String trace = read(file);
		// Deleting before showing means the prompt appears once per crash, even if it is
		// dismissed.
		file.delete();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.bug_report_title)
				.setMessage(R.string.bug_report_message)
				.setPositiveButton(R.string.mail_send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mailhost.example"));
						intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.bug_report_title));
						intent.putExtra(Intent.EXTRA_TEXT, trace);
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.mail_cancel, null)
				.show();
	}

	private static String read(File file) {
		try {
			return A_DB.readFile(new FileInputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable file gives an empty mail body and still shows the dialog.
			return "";
		}
	}
}

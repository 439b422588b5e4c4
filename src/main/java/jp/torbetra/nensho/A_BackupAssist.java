/*
 * Runs zip extraction (mode 0) or compression (mode 1) on a worker thread while a non-cancelable
 * progress dialog is shown. The full constructor calls startDialog, which shows the dialog and
 * starts run on a new thread. run reports its result to handler with code 0 for failure or 1 for
 * success. The handler shows a toast and dismisses the dialog. On success it also invokes the
 * stored Method on the activity.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;

public class A_BackupAssist implements Runnable{

	private Activity		p_context;
	private ArrayList<File>	p_srcFile;
	private File			p_dstDir;
	private Dialog			dialog;
	/**
	 * Set by onCancelClick and checked by unzip before each entry.
	 */
	private boolean 		g_cancel = false;
	private String 			p_password;
	private int 			p_mode = 0;        //0 展開　1圧縮
	/**
	 * A no-argument method that is invoked on p_context after success. When it is null, nothing is
	 * invoked.
	 */
	private Method p_method ;

	public A_BackupAssist(Activity pContext, Method method,ArrayList<File> srcFile, File dstdir, String pass ,int mode) {
		p_context	= pContext;
		p_srcFile	= srcFile;
		p_dstDir	= dstdir;
		p_password = pass;
		p_mode = mode;
		p_method = method;
		startDialog();
	}

	/**
	 * Stores only the password. This constructor creates no dialog and starts no thread.
	 */
	public A_BackupAssist(String pass) {
		p_password = pass;
	}
	
	public void startDialog() {
		LayoutInflater inflater = LayoutInflater.from(p_context);
		View layout = inflater.inflate(R.layout.custom_progress_dialog, null);
		//処理中メッセージ
		TextView mess1  = (TextView)layout.findViewById(R.id.download_message_id);
		mess1.setText(p_context.getString(R.string.menu_process));
		dialog = new Dialog(p_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.show();
		//処理スレッドの作成
		Thread thread = new Thread(this);
 		thread.start();				//処理スレッドスタート
	}

	public void onCancelClick() {
		g_cancel = true;
	}

	@Override
	public void run() {
		
	switch (p_mode) {
		case 0:
			// Only the first source file is extracted.
			if (!unzip(p_srcFile.get(0),p_dstDir)) {
				handler.sendEmptyMessage(0);
				return;
			}
			handler.sendEmptyMessage(1);
			break;
		case 1:
			List<String> files = new ArrayList<String>();
			for (File f : p_srcFile ){
				files.add(f.getPath());
			}
			try {
				// Any IOException or ZipException from compression ends the run with code 0.
				A_File.zip_all(p_context,files, p_dstDir.getAbsolutePath(),p_password,"");
			} catch (IOException e) {
				handler.sendEmptyMessage(0);
				return;
			} catch (ZipException e) {
				handler.sendEmptyMessage(0);
				return;
			}
			handler.sendEmptyMessage(1);
			break;
	}
	}

	//ハンドルメッセージ
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					error_progress();
					break;
				case 1:
					normal_progress();
					break;
				case 2:
					networkerror_progress();
					break;
				case 3:
					setextract_progress();
					break;
				case 4:
					cancel_error_progress();
					break;
			}
		}
	};

	//キャンセルプログレス処理
	private void cancel_error_progress() {
		Toast.makeText(p_context, R.string.dl_canceled, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	//エラープログレス処理
	private void error_progress()
	{
		Toast.makeText(p_context, R.string.dl_error, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	//正常プログレス処理
	private void normal_progress()
	{
		Toast.makeText(p_context, R.string.dl_downloadok, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
		if (p_method != null){
			try {
				// Reflection failures are only printed, and the dialog has already been dismissed.
				p_method.invoke(p_context);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	//ネットワークエラープログレス処理
	private void networkerror_progress()
	{
		Toast.makeText(p_context, R.string.dl_networkerror, Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	private void setextract_progress() {
		TextView textView = (TextView) dialog.findViewById(R.id.download_message_id);
		textView.setText(p_context.getString(R.string.dl_extracting));
	}
	
	public boolean unzip(File src, File dirpath) {
		try {
			// Entry names are decoded with MS932, and the password is encoded with the same
			// charset.
			ZipFile file =  new ZipFile(src,"MS932");
			file.setPassword(p_password.getBytes("MS932"));
			// CRC checking makes corrupt data fail while reading, and that failure ends in the
			// catch below.
			file.setCheckCrc(true);
			int total_num = file.size();
			// The bar's maximum is the entry count. Progress is set to i before each entry is
			// handled.
			ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.custom_progress_bar);
			progress.setMax(total_num);
			Iterator<ZipEntry> iterator = file.getEntriesIterator();
			int i = 0;
			// A cancel stops the loop before the next entry, and the method still returns true.
			while (iterator.hasNext() && g_cancel == false) {
				ZipEntry item = iterator.next();
				progress.setProgress(i);
				// ファイルのストリームを得る
				InputStream zipin;

				String s_filename = item.getName();
				File outFile = new File(dirpath.getPath() + "/" + s_filename);
				// Entries whose resolved path leaves dirpath, such as "../x", throw here and are
				// caught below, so the method returns false.
				if (!isInsideDir(dirpath, outFile)) {
					throw new IOException("Entry is outside of the target dir: " + s_filename);
				}
				zipin = file.getInputStream(item);
				//引き出したファイルをすべてバイト配列の形でバイト配列出力ストリームに書きだします
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				int j = -1;
				OutputStream out = new FileOutputStream(outFile);

				while ((j = zipin.read()) != -1) {
					b.write(j);
				}

				//バイト配列出力ストリームをファイル出力ストリームに渡します
				b.writeTo(out);

				b.close();
				b.flush();
				out.flush();
				out.close();
				zipin.close();
				i++;
			}
			file.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Canonical paths resolve ".." segments and links before the prefix test.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// The trailing separator stops a sibling directory from matching. With base /a/b, the
		// target /a/bc/x fails the /a/b/ prefix. A target equal to dir itself also returns false.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
}

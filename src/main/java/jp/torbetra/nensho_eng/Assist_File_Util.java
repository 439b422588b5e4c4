/*
 * File helpers for the app's private files directory: an existence check, listing or deleting
 * files whose names start with a prefix, recursive deletion and copying raw resources in.
 * copy_plist resolves each name to a raw resource and copies it through copyRawFile to name +
 * ".plist", where Assist_Plist_Util can load it.
 */
package jp.torbetra.nensho_eng;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

public class Assist_File_Util {
	
	//////////////////////////////////////////////////
	/**
	 * @param path:検索ファイル名
	 * @return 有無
	 * 指定した場所にファイルが存在するか確認する
	 */
	//////////////////////////////////////////////////
	public static boolean returnFile(String path) {
		// ファイル確認
		File f = null;
		boolean file_flg = false;
		
		f = new File(path);
		
	   	// ファイルの存在を確認
        file_flg = f.exists();
        
		return file_flg;
	}
	
	//////////////////////////////////////////////////
	/**
	 * @param context:
	 * 	      extension:検索対象ファイル名の先頭文字列
	 * @return 検索結果ファイル
	 * 指定した文字列で始まるファイルを返す
	 */
	//////////////////////////////////////////////////
	public static File[] returnFileName(Context context, String extension) {
		File [] files = null;
		
		// ../files
		File dir = new File(context.getFilesDir().toString());
		
		// listFiles returns null if the directory cannot be read, so callers must allow for a null
		// array.
		files = dir.listFiles(getFileExtensionFilter(extension));
		
		return files;
	}
	
	public static boolean returnRemove(Context context, String extension) {
		File [] files = null;
		
		// ../files
		File dir = new File(context.getFilesDir().toString());
		
		files = dir.listFiles(getFileExtensionFilter(extension));
		
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return true;
	}	
	
	//指定した文字列で始まるファイル名を選ぶフィルタ
	public static FilenameFilter getFileExtensionFilter(String extension) {
		
		final String _extension = extension;
		
		return new FilenameFilter() {
			//ファイル名の先頭が一致するものを受け付ける
			@Override
			public boolean accept(File dir, String filename) {
				filename.endsWith(_extension);
				
				// Matches on the start of the name; for example, prefix "save" accepts "save1.dat"
				// but not "old_save".
				return filename.startsWith(_extension);
			}
		};
	}
	
	//フォルダ内ファイルの削除
	public static boolean deleteFile(File dir) 
	{
		if (dir.isDirectory()) {
			// Children are removed first, because delete succeeds on a directory only once it is
			// empty.
			String[] children = dir.list();
			
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFile(new File(dir,children[i]));
			
				if (!success) {
					// Stops at the first failure and leaves the remaining entries in place.
					return false;
				}
			}
		}
		return dir.delete();
	}
	

	/*************************************************************************************/
	// ファイルコピー
	// rawリソースのファイルをアプリのfilesディレクトリにコピーする
	/*************************************************************************************/
	public static void copyRawFile(Context context, int res, String path) {
		int size = 0;
		// Copies in 4 KB chunks; read returns -1 at the end of the stream.
		final int BUFF_SIZE = 1024 * 4;

		InputStream in = null;
		OutputStream out = null;

		try {
			in = context.getResources().openRawResource(res);
			out = context.openFileOutput(path, context.MODE_PRIVATE);

			byte[] buff = new byte[BUFF_SIZE];
			while (true) {
				size = in.read(buff);
				if (size < 0) {
					break;
				}
				out.write(buff, 0, size);
			}

			out.flush();
			out.close();
			in.close();

		} catch (Exception e) {
		} finally {
			// Closes the streams again here so they are released when an exception skips the
			// closes in the try. Closing a stream a second time has no effect.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}
		return;
	}

	public static void copy_plist(Context ctx, String[] data_names) {
		for (int i = 0 ; i < data_names.length ; i++) {
			// リソースからリソースIDを取り出す場合
			// 引数　リソース名,  raw, package_name
			int plist_XML = ctx.getResources().getIdentifier(data_names[i], "raw", ctx.getPackageName());
			copyRawFile(ctx, plist_XML, data_names[i] + ".plist");
		}
	}
}

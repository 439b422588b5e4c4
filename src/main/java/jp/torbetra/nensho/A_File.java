/*
 * Static helpers for the app's private files directory: listing and deleting entries by name
 * prefix or suffix, deleting folders recursively, copying raw resources and assets in, copying
 * files by channel, and building zip archives either with zip4j (zip_all) or with a
 * ZipOutputStream followed by ZipCloak (ZipAll). zip_all reads the static zip settings on each
 * call. checkIfInAssets caches one asset folder listing in a static field, and every later call
 * reuses it.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import jp.hishidama.zip.ZipCloak;
import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class A_File {
	private static int compressionMethod = Zip4jConstants.COMP_DEFLATE;
	private static int compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL;
	private static int encryptionMethod;
	private static int aesKeyStrength = Zip4jConstants.AES_STRENGTH_256;
	public static boolean returnFile(String filename){
		File file = new File(filename);
        return file.exists() ;
	}
	/**
	 * Uses prefix matching. Per File.listFiles, the array is null when the files directory cannot
	 * be listed.
	 */
	public static File[] returnFileName(Context context , String extension ){
		File[] children = new File(context.getFilesDir().toString()).listFiles(getFileExtensionFilter(extension,0));
        return children;
	}	
	/**
	 * Deletes each file in the files directory whose name starts with extension. The result is
	 * true whatever each delete returns.
	 */
	public static boolean returnRemove(Context context , String extension ){
		File[] children = new File(context.getFilesDir().toString()).listFiles(getFileExtensionFilter(extension,0));	
		for( int i=0; i<children.length ; i++ ) {
		     children[i].delete() ;
	    }
       return true ;
	}
	/**
	 * Works like returnRemove but matches names that end with extension.
	 */
	public static boolean returnRemoveSuffix(Context context , String extension ){
		File[] children = new File(context.getFilesDir().toString()).listFiles(getFileExtensionFilter(extension,1));	
		for( int i=0; i<children.length ; i++ ) {
		     children[i].delete() ;
	    }
       return true ;
	}
	/**
	 * Matches names ending with extension and deletes them, exactly as returnRemoveSuffix does.
	 */
	public static boolean returnRemoveBack(Context context , String extension ){
		File[] children = new File(context.getFilesDir().toString()).listFiles(getFileExtensionFilter(extension,1));	
		for( int i=0; i<children.length ; i++ ) {
		     children[i].delete() ;
	    }
       return true ;
	}
	
	// mode 0 matches names starting with the text, any other mode names ending with it
	public static FilenameFilter getFileExtensionFilter(String _extension,int _mode){
		// Copied into finals so the anonymous filter can capture them. The filter looks only at
		// the name, never at dir.
		final String extension = _extension;
		final int  mode = _mode;
        return new FilenameFilter(){

		    @Override
		    public boolean accept(File dir, String name) {
			    boolean flag = true;
			    if (mode == 0) {
				    if(name.startsWith(extension)){
					    flag = true;
				    } else {
					    flag = false;
				    }
				} else {
					if (name.endsWith(extension)){
						flag = true;
					} else {
						flag = false;
					}

				}
			    return flag;
		    }		    
	    };
	}
	
	/**
	 * Deletes children depth first, then the target itself. The first child that fails stops the
	 * walk and returns false, leaving the rest on disk. An empty folder or a plain file goes
	 * straight to delete().
	 */
	public static boolean deleteFile(File targetFile) {
        if( targetFile.isDirectory() ) {
                String[] fileNameList = targetFile.list();
                int fileNameListLength = fileNameList.length;
                for( int i=0; i<fileNameListLength; i++ ) {
                     if( !deleteFile( new File(targetFile, fileNameList[i]) ) ) {
                         return false;
                     }
             }
        }
        return targetFile.delete();
	}
	/**
	 * Streams the raw resource rid in 4 KB chunks into files/targetFn, replacing any existing
	 * file. Any error closes both streams and is swallowed, so the caller cannot tell a partial
	 * copy from a full one.
	 */
	public static void copyRawFile(Context context, int rid, String targetFn) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rid);
            out = context.openFileOutput(targetFn, Context.MODE_PRIVATE);

            byte[] buffer = new byte[4096];
            int readSize = 0;
            while ((readSize = in.read(buffer)) >= 0) {
                out.write(buffer, 0, readSize);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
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
    }
	public static void copyAssetFile(Context context, String targetFn) {
        copyAssetFile(context, targetFn, targetFn);

    }

	/**
	 * Same copy loop as copyRawFile, but it reads the asset targetFn and writes files/outFn.
	 * Errors are swallowed the same way.
	 */
	public static void copyAssetFile(Context context, String targetFn,
            String outFn) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(targetFn, AssetManager.ACCESS_STREAMING);
            
            out = context.openFileOutput(outFn, Context.MODE_PRIVATE);

            byte[] buffer = new byte[4096];
            int readSize = 0;
            while ((readSize = in.read(buffer)) >= 0) {
                out.write(buffer, 0, readSize);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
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
    }
	
	public static void copy_plist(Context context, String[] plistfiles) {
		
		for ( int count = 0; count < plistfiles.length; count++)
		{
			// Each name gets .plist appended and is copied from the assets root under that same
			// name, so "stage" becomes stage.plist in the files directory.
			A_File.copyAssetFile(context, plistfiles[count] + ".plist");
		}
		
	}
	
	/**
	 * Adds each path to the zip4j archive at zipfile with encryption always on and the static
	 * compression settings. Folders go in through createZipFileFromFolder without splitting, and
	 * files through addFile. The charset is set only for a non-empty name and the password only
	 * when it is not null. ZipException and IOException reach the caller.
	 */
	public static void zip_all(Activity activity, List<String> filepathlist , String zipfile, String password,String filenameCharset) throws ZipException, IOException{
		ZipFile attachMentFile= new ZipFile(zipfile);
        if(!filenameCharset.isEmpty()) attachMentFile.setFileNameCharset(filenameCharset);
	    ZipParameters zipParameters= new ZipParameters();
	    zipParameters.setCompressionMethod(compressionMethod);
	    zipParameters.setCompressionLevel(compressionLevel);
	    zipParameters.setEncryptFiles(true);
	    zipParameters.setEncryptionMethod(encryptionMethod);
	    zipParameters.setAesKeyStrength(aesKeyStrength);
	    if (password != null) {
		    zipParameters.setPassword(password);
	    }
	    for(String filepath : filepathlist) {
		    File wfile = new File(filepath);
		    if(wfile.isDirectory()) {
		    	attachMentFile.createZipFileFromFolder(wfile,zipParameters,false,0L);
		    }else {
			    attachMentFile.addFile(wfile,zipParameters);
		    }
	    }
	
	}

	/**
	 * Writes each file as a top-level entry named by its base name. When a password is given, it
	 * then runs setZipToPassWord over the finished file, using MS932 password bytes. Returns the
	 * zip path, absolute when encrypted, or an empty string on any exception.
	 */
	public static String ZipAll(Activity activity,File zipfilename, List<String> filelist , String password)
	{

		try {
			FileOutputStream fout = new FileOutputStream(zipfilename);
			ZipOutputStream zout = new ZipOutputStream(fout);

			// パスワードの設定
			if (password != null && password.length() > 0) {
				zout.setPassword(password.getBytes("MS932"));
			}

			byte buffer[] = new byte[1024];
			for (String entryPath : filelist) {
				File entryFile = new File(entryPath);
				ZipEntry zipEntry = new ZipEntry(entryFile.getName());
				InputStream in = new FileInputStream(entryPath);

				zout.putNextEntry(zipEntry);

				int read;
				while ((read = in.read(buffer)) != -1) {
					zout.write(buffer, 0, read);
				}

				in.close();
				zout.closeEntry();
			}
			zout.close();
			String outZipPath = zipfilename.getPath();
			if(password != null && password.length() != 0){
				outZipPath = setZipToPassWord(outZipPath, zipfilename.getAbsolutePath(), password);
			}
			return outZipPath;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

	/**
	 * Hands the archive and the MS932 password bytes to ZipCloak.encrypt with absolutePath as the
	 * destination. Returns absolutePath, or an empty string if anything throws.
	 */
	private static String setZipToPassWord(String outZipPath,String absolutePath, String password){
		try {
			File beforeZip = new File(outZipPath);
			ZipCloak zipCloak = new ZipCloak(beforeZip);

			File destRoot = new File(absolutePath);
			zipCloak.encrypt(destRoot, password.getBytes("MS932"));

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return absolutePath;
	}

	public static void copyTransfer(String srFile, String dtFile) throws IOException {
		FileInputStream fis = new FileInputStream(srFile);
		FileOutputStream fos = new FileOutputStream(dtFile);
		FileChannel srcChannel = fis.getChannel();
		FileChannel dstChannel = fos.getChannel();
		try {
			// Copies the whole source in one transferTo call. The destination is truncated when it
			// is opened, so its old content is replaced.
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
		} finally {
			srcChannel.close();
			dstChannel.close();
		}
	}
	private static List<String> mapList;
	private static AssetManager assetManager;
	/**
	 * The first call lists pathDIR, logs each name and caches the list in mapList. Later calls
	 * skip the listing and check against that cached list whatever pathDIR they pass. Matching is
	 * by exact file name.
	 */
	public static boolean checkIfInAssets(Context applicationContext,String filename,String pathDIR){

		if (mapList == null) {
			assetManager = applicationContext.getApplicationContext().getAssets();
			try {
				String[] array = assetManager.list(pathDIR);
				mapList = Arrays.asList(array);
				for(String assetName : mapList){
					MyLog.show(applicationContext , "file:" + assetName);
				}
			} catch (IOException ex) {
			}
		}
		return mapList.contains(filename);
	}

}

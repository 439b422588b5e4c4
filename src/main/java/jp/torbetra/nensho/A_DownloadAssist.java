/*
 * Fetches archives one at a time into tmp_<index>.zip in the app's files directory, each from the
 * current base URL plus its relative path, then unpacks them on a worker thread and reports status
 * as local broadcasts whose action is the target string. The constructor starts index 0, and
 * check_download then fetches the next index, starts extraction, or retries. download_count and
 * g_dns hold the current index and server, and a retry fetches the whole list again from index 0
 * on the next server.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class A_DownloadAssist implements Runnable{

	private String p_target = "";
	private ArrayList<String> p_srcURL;
	private ArrayList<String> p_pathDir;
	private String p_password;
	private Context p_context;
	private boolean p_zipmode;

	private AsyncFileDownload asyncfiledownload;
	private ProgressHandler progressHandler;
	
	/**
	 * Index into baseUrls; retry_download moves it forward and sets it back to 0 once all four
	 * have failed.
	 */
	private int g_dns = 0;
	// download servers, the next one is tried when a download fails
	private String baseUrls[] = {"http://203.0.113.1/nensho_1/v5/ogg/",
			                     "http://203.0.113.2/test_patcher/nensho_1/v5/ogg/",
								 "http://203.0.113.3/public/datas/nensho_1/v5/ogg/",
								 "http://www.files.example/nensho/ogg/",};
	private int download_count = 0;

	// 設定 download_server (カンマ区切り) があれば、そのサーバーを順に使う
	static void use_download_server(Context context, String[] urls) {
		String[] servers = A_Data.loadStringData(context, "download_server", "").split(",");
		// Slot i takes server i, and any extra slots repeat the last server, so "a,b" over four
		// slots gives a, b, b, b. When the first entry is empty the array is kept as it is.
		if (servers[0].length() > 0) for (int i = 0; i < urls.length; i++) urls[i] = servers[Math.min(i, servers.length - 1)];
	}
	Handler g_hander = null;
	Runnable g_runnable = null;

	public A_DownloadAssist(Context context, String target, ArrayList<String> srcurl, ArrayList<String> pathdir, boolean zipmode,String password){

		p_context = context;
		p_target = target;
		p_srcURL = srcurl;
		p_pathDir = pathdir;
		p_zipmode = zipmode;
		p_password = password;
		download_count = 0;
		g_dns = 0;
		use_download_server(context, baseUrls);
		start_download(0);

	}

	public void start_download( int count ){
		
		String download_url = baseUrls[g_dns] + p_srcURL.get(count);
		asyncfiledownload = new AsyncFileDownload(p_context,  download_url, new File(p_context.getFilesDir() + "/tmp_" + count + ".zip"));
		asyncfiledownload.execute();
		progressHandler = new ProgressHandler();
		progressHandler.progressBar = PopDLAlert.progress_bar;
		progressHandler.asyncfiledownload = asyncfiledownload;
		if(asyncfiledownload != null){
			PopDLAlert.progress_text.setText(R.string.dl_downloading);
			progressHandler.sendEmptyMessage(0);
			progressHandler.download_assist = this;
		}	else {
		    Toast.makeText(p_context, "NULL Error" , Toast.LENGTH_LONG).show();
		}
	
	}
	
	public void check_download() {

				asyncfiledownload = null;
				File tmpfile = new File (p_context.getFilesDir() + "/tmp_" + download_count + ".zip");
				// A file under 10240 bytes counts as a failed download and sends the whole list to
				// the next server.
				if(tmpfile.length() < 10240){
			        retry_download(-400);
				} else {
					// count_file is the last index. With three URLs it is 2, so once index 2
					// arrives extraction starts instead of another download.
					int count_file = p_srcURL.size() - 1;
					if( count_file > download_count){
						 download_count += 1;
						 start_download(download_count);
					} else {
					        new Thread(this).start();		
						}
				} 

	}
	
	public void canceled(){
		
		retry_download(-400);
		
	}
	
	/**
	 * Created on the constructing thread, so each status code that run() sends from the worker
	 * thread is handled on that thread's looper before it is broadcast.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			send_progress(msg.what);
        }
    };

	@Override
	public void run() {
		
		// Codes sent: 100 at start, the index after each archive, -200 when an archive fails to
		// open or unpack, and -100 once every index is done.
		handler.sendEmptyMessage(100);
		for(int count = 0; count < p_srcURL.size(); count++){
		    if(p_zipmode == true){
		    	try{
	                 ZipFile zipfile = new ZipFile(p_context.getFilesDir() + "/tmp_"+ count +".zip");
	                 if (zipfile.isEncrypted()) {
	                     zipfile.setPassword(p_password);
	                 }
			         if(p_pathDir.get(count) == null ) {

				          zipfile.extractAll(p_context.getFilesDir().getPath());

			         }else {
				        
				          File fl = new File(p_pathDir.get(count));
				          if (!fl.exists()){
					            fl.mkdirs();
				          }
				
			              @SuppressWarnings("unchecked")
				          List<FileHeader> fileHeaderList = zipfile.getFileHeaders();
		                  for (int i = 0; i < fileHeaderList.size(); i++) {
		            	          FileHeader fileheader = fileHeaderList.get(i);
		                          // Entries are written flat into the target directory under their
		                          // base names, so any folder structure inside the archive is
		                          // dropped.
		                          File ex = new File(fileheader.getFileName());
		                          zipfile.extractFile(fileheader.getFileName(), p_pathDir.get(count), null,ex.getName());

		                  }
				
			        }
		             A_File.deleteFile(new File (p_context.getFilesDir() + "/tmp_" + count + ".zip"));
		    	} catch (ZipException e) {
		            e.printStackTrace();
		            A_File.deleteFile(new File (p_context.getFilesDir() + "/tmp_" + count + ".zip"));
		            handler.sendEmptyMessage(-200);
		        }
		      
		        handler.sendEmptyMessage(count);  
			} else {
				handler.sendEmptyMessage(count);
			}
				
		}

		handler.sendEmptyMessage(-100);
	}
	
	private void send_progress(int command){
		
		Intent intent = new Intent(p_target);
		intent.putExtra("command", "" + command);
		LocalBroadcastManager.getInstance(p_context).sendBroadcast(intent);
		
	}
	
	private void retry_download(int result_code) {
		
		A_File.deleteFile(new File (p_context.getFilesDir() + "/tmp_" + download_count + ".zip"));
		// A g_dns above 2 means the fourth and last server has failed, so the result code is
		// broadcast and the server index is reset.
		if(g_dns > 2 ) {
            handler.sendEmptyMessage(result_code);
			g_dns = 0;
		} else {
			g_dns = g_dns + 1;
			download_count = 0;
			start_download(0);
		}
	}

}

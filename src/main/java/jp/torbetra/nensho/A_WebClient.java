/*
 * Downloads a URL with a GET request into the local file at path pass, copying the body 4 KB at a
 * time. Returns true on success. On any exception it logs the error, closes what it had opened,
 * and returns false. The connection and streams are kept in fields so close_connection can release
 * them outside get.
 */
package jp.torbetra.nensho;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class A_WebClient{

	HttpURLConnection conn = null;
	InputStream in = null;
	FileOutputStream out =  null;
	
	public boolean get(String url_str, String pass) {

		try {
		    URL url = new URL(url_str);
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setRequestMethod("GET");
		       
		    conn.connect();
		    in = conn.getInputStream();
		    File destinationFile = new File(pass);
		    out = new FileOutputStream(destinationFile);
		    byte []buf=new byte[4096]; 
		    int count;
		    // read returns -1 at the end of the stream, which stops the loop.
		    while((count=in.read(buf))>0){  
		        out.write(buf, 0, count);
		    }
		       
		    out.close();
		    in.close();
		    conn.disconnect();

		} catch (Exception e1) {
		    try {
		    	Log.e("ERROR1", String.valueOf(e1.getMessage()));
		        if (conn != null) {
		            conn.disconnect();
		        }
		        if (in != null) {
		            in.close();
		        }
		        if (out != null) {
		            out.close();
		        }
		    } catch (Exception e2) {
		    	Log.e("ERROR2", String.valueOf(e2.getMessage()));
		    }
		    return false;
		}
		return true;		
	}

	/**
	 * Checks each field for null before closing it. The first close that throws skips the
	 * remaining ones and is logged.
	 */
	public void close_connection() {
        try {
            if (conn != null) {
                conn.disconnect();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        	Log.e("ERROR2", String.valueOf(e.getMessage()));
        }

	}

}

/*
 * Holds one static A_CustomPlayer for voice playback, shared by all callers. Each init_voice
 * overload creates the player if needed, then resets it, loads either an .ogg asset or a raw
 * resource, prepares it, sets volume, looping, tag, delay and listener, and starts it when asked.
 * pause, start and set_volume act only when a player exists. stop calls self_remove and clears the
 * field, so the next init_voice builds a new player.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

public class A_VoiceController {

	/**
	 * A null value means no voice is loaded, and the control methods then do nothing.
	 */
	public static A_CustomPlayer player = null;
	public static void pause() {
		if( player == null ){
			return;
		}
		if( player.isPlaying() ){
			player.pause();
		}
	}
	
	public static void start() {
		if( player == null ){
			return;
		}
		player.start();
	}	
	public static void stop() {
		if( player == null ){
			return;
		}
		player.self_remove();
		player = null;
	}
	
	public static void set_volume(float vol) {
		if( player != null ){
			player.setVolume(vol, vol);
		}			
	}	
	
	/**
	 * Defaults: no delay, tag 0, start at once, full volume, no looping.
	 */
	public static void init_voice(final Context context, String file, final A_OnCompletionListener listener) {
	init_voice(context, listener, file, 0, 0, true, 1.0f, false);
	}
	public static void init_voice(final Context context, final A_OnCompletionListener listener, String file, int delay, int temp_tag, boolean temp_start, float vol, boolean looping_flg) {

	try {
		String head_name = A_NenshoUtil.use_head(context);
		// The name is lower-cased before use, so "Hello" and "hello" pick the same file. The head
		// folder comes from A_NenshoUtil.use_head.
		file = file.toLowerCase();
		
		String file_path = context.getFilesDir().getPath() + "/resources/voice/" + head_name + "/" + file + ".ogg";
		// file_path is only logged. Playback reads the asset path below, not the files directory.
		MyLog.show(context, file_path);
		
		if( player == null ){
			player = new A_CustomPlayer();
		}
		player.reset();
		
		// 音声はアセットから読み込む
		AssetFileDescriptor afd = context.getAssets().openFd("voice/" + head_name + "/" + file + ".ogg");
	    // The offset and length select this asset's bytes within the file descriptor.
	    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    afd.close();
	    
		player.prepare();
		player.seekTo(0);
		player.setVolume(vol, vol);
		player.setLooping(looping_flg);
		player.setTag(temp_tag);
		player.setDelayTime(delay);
		player.setListener(listener);
		if(temp_start == true){
			player.start();
		}
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (IllegalStateException e) {
		// Any other exception is swallowed without a log entry.
		e.printStackTrace();
	} catch (Exception e) {
	}
	}
	
	public static void init_voice(final Context context, int file, final A_OnCompletionListener listener) {
		init_voice(context, listener, file, 0, 0, true, 1.0f, false);
		}
		public static void init_voice(final Context context, final A_OnCompletionListener listener, int file, int delay, int temp_tag, boolean temp_start, float vol, boolean looping_flg) {

			String uriAddress = "android.resource://" + context.getPackageName() + "/" + file ;
			
			Uri uri = Uri.parse(uriAddress);
		
			try {
				if( player == null ){
					player = new A_CustomPlayer();
				}
				player.reset();
				
				player.setDataSource(context, uri);
			    
				player.prepare();
				player.seekTo(0);
				player.setVolume(vol, vol);
				player.setLooping(looping_flg);
				player.setTag(temp_tag);
				player.setDelayTime(delay);
				player.setListener(listener);
				if(temp_start == true){
					player.start();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

}

/*
 * Static wrappers around one shared A_CustomPlayer; each is a no-op while player is null.
 */
package jp.torbetra.nensho;

public class BGM_Controller
{
	public static A_CustomPlayer player = null;


	public static void pause_bgm()
	{
		if(player!=null){
			if(player.isPlaying())
					player.pause();	
		}
	}

	public static void start_bgm()
	{
		if(player!=null){
			player.start();	
		}
	}
	
	public static void stop_bgm()
	{
		if(player!=null){
			player.self_remove();
			// Cleared so later calls skip until a new player is assigned.
			player = null;
			}
	}

	public static void set_volume(float _volume)
	{
		if(player	!=null)
			player.setVolume(_volume, _volume);

	}
}

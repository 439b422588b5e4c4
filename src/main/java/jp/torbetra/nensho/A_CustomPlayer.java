/*
 * Extends MediaPlayer so that, when a listener is set, the end of playback is reported to it with
 * the player's tag, optionally after delay_time milliseconds. start registers the player as its
 * own completion listener only when a listener exists. It also keeps its own playing flag, so
 * isPlaying stays true until the listener has been called. reset clears the tag, delay, listener
 * and both flags so the player can be reused.
 */
package jp.torbetra.nensho;

import android.media.MediaPlayer;
import android.os.Handler;

public class A_CustomPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener
{
	private int delay_time = 0;
	private A_OnCompletionListener listener = null;
	private int player_tag = -1;

	private boolean g_now_playing = false;
	private boolean g_already_play = false;
	
	public A_CustomPlayer()
	{
		super();
	}

	@Override
	public void start()
	{
		g_already_play = true;
		
		// setListener must be called before start; a listener set afterwards gets no completion
		// callback for that run.
		if ( listener != null )
		{
			setOnCompletionListener(this);
			g_now_playing = true;
		}
		else
		{
			setOnCompletionListener(null);
			g_now_playing = false;

		}

		super.start();
	}

	@Override
	public void pause()
	{
		super.pause();
		g_now_playing = false;
	}

	@Override
	public void stop()
	{
		super.stop();
		g_now_playing = false;
	}

	@Override
	public void reset()
	{
		super.reset();

		this.player_tag = -1;
		this.delay_time = 0;
		this.listener = null;
		g_now_playing = false;
		g_already_play = false;
	}

	public void setDelayTime(int delay_time)
	{
		this.delay_time = delay_time;
	}

	public void setTag(int player_tag)
	{
		this.player_tag = player_tag;
	}

	public void setListener(A_OnCompletionListener listener)
	{
		this.listener = listener;
	}

	public void removeListener()
	{
		this.listener = null;
	}

	public void self_remove()
	{
		//basicなMediaPlayerによる停止
		this.stop();

		//リソースの解放
		this.release();

	}

	@Override
	public boolean isPlaying()
	{
		// During the delay between the end of the audio and the callback, MediaPlayer reports not
		// playing, but g_now_playing is still true.
		if ( g_now_playing )
			return g_now_playing;
		else
			return super.isPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if ( delay_time > 0 )
		{
			Handler handler = new Handler();

			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					handler.removeCallbacks(this);
					CustomCompletion();
				}
			}, delay_time);
		}
		else
		{
			CustomCompletion();
		}
	}

	public void CustomCompletion()
	{
		if ( this.listener != null )
		{
			this.listener.onCustomCompletion(this, this.player_tag);
			g_now_playing = false;
		}
	}
	
	public boolean getAlreadyPlay()
	{
		return this.g_already_play;
	}
}

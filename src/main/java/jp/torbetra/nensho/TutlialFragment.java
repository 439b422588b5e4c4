/*
 * Steps a tutorial screen through a fixed sequence of pictures and captions chosen by g_type, one
 * page per call of click_next. The first page appears when the fragment first resumes; that same
 * call fades out the front text view and wires the next button, and each later tap advances a
 * page. One tap past the last page sends a local broadcast with action "main_activity" and command
 * "tutlial_end", then pops the fragment off the back stack. g_type must be set before the fragment
 * resumes for the right sequence to show.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TutlialFragment extends Fragment
{
	public int g_disp_w;
	public int g_disp_h;

	private View my_view;

	public float r_width=640.0f;
	public float r_height=960.0f;

	/**
	 * Selects the sequence: 0, 1 and 2 have three pages and end on the fourth call, 3 has four
	 * pages and ends on the fifth; any other value shows nothing and only advances the counter.
	 */
	public int g_type=0;


	private MainActivity context=null;
	
	/**
	 * Counts click_next calls; it is both the page index and the sign that setup has run, since it
	 * is 1 after the first page is shown.
	 */
	private int g_count=0;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The cast requires the host to be a MainActivity; the reference is later the context for
		// the local broadcast manager.
		context=(MainActivity)getActivity();
		my_view=inflater.inflate( R.layout.tutlial,container, false );
		return my_view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Setup runs on the first resume only; on later resumes g_count is nonzero, so the current
		// page stays and no second listener is added.
		if( g_count==0 ){
			view_did_load();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}
	private void view_did_load()
	{
		TextView fv;
		AlphaAnimation aa;

		// Fades the front view from opaque to transparent over one second; fill-after keeps it
		// transparent once the animation ends.
		aa = new AlphaAnimation(1, 0);
		aa.setDuration(1000);
		aa.setFillAfter(true);

		fv=(TextView)my_view.findViewById( R.id.front );
		fv.setAnimation(aa);

		Button bt=(Button)my_view.findViewById(R.id.next_button);
		bt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				click_next();
			}});

		// Shows page 0 at once and moves g_count to 1, so the first tap shows page 1.
		click_next();
	}

	private void click_next()
	{
		ImageView iv=(ImageView)my_view.findViewById( R.id.tran_view_over );
		TextView tv=(TextView)my_view.findViewById( R.id.tutlial );
		Intent i;

		switch( g_type ){
		case 0:
			if( g_count==0 ){
				iv.setImageResource( R.drawable.h_004);
				tv.setText(R.string.tutlial_0);
			}else if( g_count==1 ){
				iv.setImageResource( R.drawable.h_005);
				tv.setText(R.string.tutlial_1);
			}else if( g_count==2 ){
				iv.setImageResource( R.drawable.h_006);
				tv.setText(R.string.tutlial_2);
			}else if( g_count==3 ){
				// Example: with g_type 0, the first two taps after setup show pages 1 and 2, and
				// the third tap, the fourth call, ends the tutorial here.
				i=new Intent("main_activity");
				i.putExtra("command","tutlial_end");
				LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
				mgr.sendBroadcast(i);
				getFragmentManager().popBackStack();
			}
			break;
		case 1:
			if( g_count==0 ){
				iv.setImageResource( R.drawable.h_007);
				tv.setText(R.string.tutlial_udetate_0);
			}else if( g_count==1 ){
				iv.setImageResource( R.drawable.h_008);
				tv.setText(R.string.tutlial_udetate_1);
			}else if( g_count==2 ){
				iv.setImageResource( R.drawable.h_009);
				tv.setText(R.string.tutlial_udetate_2);
			}else if( g_count==3 ){
				i=new Intent("main_activity");
				i.putExtra("command","tutlial_end");
				LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
				mgr.sendBroadcast(i);
				getFragmentManager().popBackStack();
			}
			break;
		case 2:
			if( g_count==0 ){
				iv.setImageResource( R.drawable.h_010);
				tv.setText(R.string.tutlial_squat_0);
			}else if( g_count==1 ){
				iv.setImageResource( R.drawable.h_011);
				tv.setText(R.string.tutlial_squat_1);
			}else if( g_count==2 ){
				iv.setImageResource( R.drawable.h_012);
				tv.setText(R.string.tutlial_squat_2);
			}else if( g_count==3 ){
				i=new Intent("main_activity");
				i.putExtra("command","tutlial_end");
				LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
				mgr.sendBroadcast(i);
				getFragmentManager().popBackStack();
			}
			break;
		case 3:
			if( g_count==0 ){
				iv.setImageResource( R.drawable.h_014);
				tv.setText(R.string.tutlial_haikin_0);
			}else if( g_count==1 ){
				iv.setImageResource( R.drawable.h_014_1);
				tv.setText(R.string.tutlial_haikin_1);
			}else if( g_count==2 ){
				iv.setImageResource( R.drawable.h_014_2);
				tv.setText(R.string.tutlial_haikin_2);
			}else if( g_count==3 ){
				iv.setImageResource( R.drawable.h_014_3);
				tv.setText(R.string.tutlial_haikin_3);
			}else if( g_count==4 ){
				i=new Intent("main_activity");
				i.putExtra("command","tutlial_end");
				LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
				mgr.sendBroadcast(i);
				getFragmentManager().popBackStack();
			}
			break;
		}
		// Increments even on the ending call, so any later call matches no branch and does nothing
		// but count.
		g_count++;
	}
}

/*
 * Full-screen gallery viewer. When resumed, it sets the title, wires the return button to the
 * host's GallaryListener and builds a ViewPager of preview pages that starts at
 * GallaryActivity.selected_no. Page changes write back to that shared static, so the chosen index
 * survives the pager being rebuilt on the next resume. Touches on the pager are also watched so a
 * short tap toggles the header, while the pager still handles the swipe itself.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class GallaryPageFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnTouchListener{

	private View my_view;
	/**
	 * Set only when the host context implements GallaryListener, and cleared on detach, so the
	 * return button does nothing while no listener is attached.
	 */
	private GallaryListener listener=null;
	GallaryPreviewFragmentAdapter mAdapter;
	ViewPager mPager;
	private float x = 0;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		my_view = inflater.inflate(R.layout.gallary_preview_layout, container, false);
		return my_view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// view_did_load runs on every resume, so the adapter and the listeners are recreated each
		// time rather than once in onCreateView.
		view_did_load();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof GallaryListener) {
				listener = (GallaryListener)context;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();

	}
	private void  view_did_load(){
		((TextView)my_view.findViewById(R.id.menu_bar_title)).setText(R.string.gallary_title);
		Button up = (Button)my_view.findViewById(R.id.HomeReturn);
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.removeGallary();
			}});
		pager_set();
	}
	private void  finish_fragment(){
		this.getChildFragmentManager().beginTransaction().remove(this).commit();
	}
	private void pager_set(){

		// The child fragment manager is used because the preview pages are nested inside this
		// fragment.
		mAdapter = new GallaryPreviewFragmentAdapter(getChildFragmentManager());

		mPager = (ViewPager)my_view.findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mAdapter);
		// Starting from the shared index makes a returning user see the last image they viewed.
		mPager.setCurrentItem(GallaryActivity.selected_no);
		mPager.setOnPageChangeListener(this);
		mPager.setOnTouchListener(this);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		MyLog.show(this,"position"+position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int selected_no) {
		GallaryActivity.selected_no = selected_no;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen X is used so the down and up positions stay comparable even while the pager
		// moves this view during a swipe.
		final float x_touch = event.getRawX();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN: 
			x = x_touch;
			break;
		case MotionEvent.ACTION_UP:
			// タップ（横移動が小さい）時はヘッダーの表示を切り替える
			if(Math.abs(this.x-x_touch)< 100){
				View header = my_view.findViewById(R.id.header);
				if(header.getVisibility() == View.INVISIBLE){
						header.setVisibility(View.VISIBLE);
				}else{
						header.setVisibility(View.INVISIBLE);
				}				
			}
		}
		// Returning false leaves the event unconsumed, so the ViewPager still performs the swipe.
		return false;
	}
}

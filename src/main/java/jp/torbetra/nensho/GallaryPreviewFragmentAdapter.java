/*
 * Supplies the gallery ViewPager with one GallaryPreviewFragment per entry of
 * GallaryActivity.image_arr; the page position is used directly as the image index.
 */
package jp.torbetra.nensho;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class GallaryPreviewFragmentAdapter extends FragmentPagerAdapter{
	
	/**
	 * The count is read once, at construction; later changes to image_arr are not seen unless
	 * setCount is called.
	 */
	private int mCount = GallaryActivity.image_arr.size();
	private FragmentManager manager;

	public GallaryPreviewFragmentAdapter(FragmentManager fm) {
		super(fm);
		manager = fm;

	}

	@Override
	public Fragment getItem(int position) {
		return GallaryPreviewFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	public void setCount(int count){
		mCount = count;
		// Makes the pager query getCount again.
		notifyDataSetChanged();
	}
}

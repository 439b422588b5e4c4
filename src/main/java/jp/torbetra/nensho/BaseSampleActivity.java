package jp.torbetra.nensho;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;

/**
 * Abstract FragmentActivity giving subclasses a gallery adapter, ViewPager and page indicator
 * field, none set here.
 */
public abstract class BaseSampleActivity extends FragmentActivity {
	GallaryPreviewFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
}

// Stand-in for ViewPagerIndicator's com.viewpagerindicator.PageIndicator: not served; its callers only hold a reference, so no members.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}

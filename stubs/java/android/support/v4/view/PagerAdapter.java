/*
 * Stand-in for the Android support library's PagerAdapter: supplies the pages of a ViewPager.
 * instantiateItem adds the page's view to the container and returns a key for it.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}

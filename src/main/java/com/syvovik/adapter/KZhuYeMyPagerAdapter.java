/*
 * Pages through a fixed list of prebuilt views, using each view itself as the page key.
 * instantiateItem inserts the view for a position at the front of the pager and returns it,
 * isViewFromObject compares by identity, and destroyItem removes that same view again.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class KZhuYeMyPagerAdapter extends PagerAdapter {
    private Context context;
    private List<View> vp_kZhuYeListViewPager = null;

    public KZhuYeMyPagerAdapter(Context context,
                                List<View> vp_kZhuYeListViewPager) {
        this.vp_kZhuYeListViewPager = vp_kZhuYeListViewPager;
        this.context = context;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(vp_kZhuYeListViewPager.get(position));
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return vp_kZhuYeListViewPager != null ? vp_kZhuYeListViewPager.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(vp_kZhuYeListViewPager.get(position), 0);
        return vp_kZhuYeListViewPager.get(position);
    }
}

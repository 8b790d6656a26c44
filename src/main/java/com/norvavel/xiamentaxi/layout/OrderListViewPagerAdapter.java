/*
 * Serves a fixed list of prebuilt views as ViewPager pages, with titles taken from a parallel list
 * at the same index. A page's view is added to the container when the page is created and removed
 * when it is destroyed, and the view itself is returned as the page key.
 */
package com.norvavel.xiamentaxi.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class OrderListViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList; //Tab页面列表
    List<String> mNameList; //Tab名称列表

    public OrderListViewPagerAdapter(Context context, List<View> vList, List<String> nList) {
        mViewList = vList;
        // Both lists are kept by reference; getPageTitle needs nList to have an entry for every
        // index of vList.
        mNameList = nList;
    }


    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        // Returning the view as the key is what lets isViewFromObject match pages by identity.
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same view object is reused later, so it must be removed here before instantiateItem
        // adds it to a container again.
        container.removeView(mViewList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mNameList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

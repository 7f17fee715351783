/*
 * Backs a pager with one inflated view per entry in the pages list, and picks each page's layout
 * from that entry's value. instantiateItem attaches the view to the container and also returns it
 * as the page's key. That lets isViewFromObject match a view to its key by identity, and lets
 * destroyItem detach the page by casting the key back to a View.
 */
package com.prinera.customer.mr_drive;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page a cab class: 0 is the economy page, any other the premium page. Both hold ride_now.
 */
public class CarsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Integer> pages;

    public CarsPagerAdapter(Context mContext, List<Integer> pages) {
        this.mContext = mContext;
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int layout = pages.get(position) == 0 ? R.layout.cars_page_economy : R.layout.cars_page_premium;
        View page = LayoutInflater.from(mContext).inflate(layout, container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

package com.norvavel.xiamentaxi.tom;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener with empty bodies; callers override only what they need.
 */
public class TomOnViewPagerChange extends ViewPager.SimpleOnPageChangeListener {
}

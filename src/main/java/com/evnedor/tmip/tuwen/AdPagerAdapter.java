/*
 * Reuses the home page's ad pager adapter unchanged, passing the page views to it.
 */
package com.evnedor.tmip.tuwen;

import android.view.View;

import java.util.List;

/**
 * 图文广告轮播适配器，与首页的广告轮播相同
 */
public class AdPagerAdapter extends com.evnedor.tmip.ShouyeActivity.AdPagerAdapter {

	public AdPagerAdapter(List<View> views) {
		super(views);
	}
}

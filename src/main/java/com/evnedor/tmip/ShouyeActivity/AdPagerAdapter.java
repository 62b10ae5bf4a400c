/*
 * Serves a fixed list of prepared Views as ViewPager pages, one page per list entry, in list
 * order.
 */
package com.evnedor.tmip.ShouyeActivity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告轮播适配器（首页和图文页），按顺序显示列表中的图片
 */
public class AdPagerAdapter extends PagerAdapter {
	private List<View> views;

	public AdPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is the View itself, as instantiateItem returns it.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A View can have only one parent, so it is detached from any earlier container before it
		// is added again.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	// 列表在重新设置适配器前会被清空重建，所以移除的是传入的页面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so the pager
		// picks up a rebuilt list.
		return POSITION_NONE;
	}
}

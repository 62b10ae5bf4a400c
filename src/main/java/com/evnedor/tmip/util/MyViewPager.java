/*
 * ViewPager subclass that still runs the normal paging touch handling but reports every touch
 * event as not consumed.
 */
package com.evnedor.tmip.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 处理触摸事件后仍返回 false，不消费该事件
 * */
public class MyViewPager extends ViewPager{
        public MyViewPager(Context context) {
                super(context);
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
                // Called only for its swipe handling; its return value is discarded in favour of
                // false.
                super.onTouchEvent(ev);
                return false;
        }
}

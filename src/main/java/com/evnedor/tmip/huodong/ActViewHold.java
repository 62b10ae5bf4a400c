/*
 * Caches a row's image view in its tag for reuse.
 */
package com.evnedor.tmip.huodong;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ActViewHold {
	public ImageView iv_act_item;
	public RelativeLayout rl_act_item;
}

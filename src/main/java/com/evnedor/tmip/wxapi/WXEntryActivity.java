/*
 * Activity whose handleIntent override hands off entirely to the inherited share-response
 * handling.
 */
package com.evnedor.tmip.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

/**
 * 微信分享响应界面（必须）
 * 
 */
public class WXEntryActivity extends FrontiaWeixinShareActivity {

	@Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }
}

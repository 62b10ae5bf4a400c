/* Stand-in for Baidu Frontia's share listener (not the real library). */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}

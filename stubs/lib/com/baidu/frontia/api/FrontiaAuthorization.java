/* Stand-in for Baidu Frontia's authorization class (not the real library): the media types the app names. */
package com.baidu.frontia.api;

public class FrontiaAuthorization {

	public enum MediaType {
		WEIXIN
	}
}

package com.evnedor.stub;

/** Part of the backend stand-in (see Backend): registers this area's interfaces. */
class HomeApi {
	static void register(Backend b) {
	}
}

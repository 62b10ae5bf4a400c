package com.evnedor.stub;

/** Part of the backend stand-in (see Backend): registers this area's interfaces. */
class ChannelApi {
	static void register(Backend b) {
	}
}

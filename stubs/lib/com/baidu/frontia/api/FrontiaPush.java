/* Stand-in for Baidu Frontia's push service (not the real library): keeps whether it is started. */
package com.baidu.frontia.api;

public class FrontiaPush {

	private boolean started;

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}

/*
 * Callback contract with a single no-argument method, checkRefresh, that returns nothing.
 */
package com.evnedor.tmip.view;

public interface ICheckIsNeededRefresh {
	public void checkRefresh();
}

package com.evnedor.tmip.bean;

/**
 * 频道: one entry of the getallchan list (keys "ID" and "Name").
 */
public class PD_bean {
	private String ID;
	private String Name;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}
}

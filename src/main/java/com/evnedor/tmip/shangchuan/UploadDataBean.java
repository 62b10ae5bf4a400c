package com.evnedor.tmip.shangchuan;

/**
 * The details of an upload that are submitted with the file (mediaadd).
 */
public class UploadDataBean {
	private String title;
	private String desc;
	private String clazzID;
	private String userName;
	private String ID;

	public UploadDataBean(String title, String desc, String clazzID, String userName, String ID) {
		this.title = title;
		this.desc = desc;
		this.clazzID = clazzID;
		this.userName = userName;
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getClazzID() {
		return clazzID;
	}
}

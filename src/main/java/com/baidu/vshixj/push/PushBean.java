/*
 * Plain holder for one push message: six string fields, each with a getter and a setter that store
 * and return the value without checks.
 */
package com.baidu.vshixj.push;

/** One push message as PushDao stores it. */
public class PushBean {

	/**
	 * This is a stored column value. It is separate from the autoincrement _id key that push_table
	 * adds.
	 */
	private String ID;
	private String Title;
	private String content;
	private String date;
	private String nvid;
	private String itype;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNvid() {
		return nvid;
	}

	public void setNvid(String nvid) {
		this.nvid = nvid;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}
}

/*
 * A playback-history record whose four text fields match t_history_detail's columns.
 */
package com.evnedor.tmip.bofanglishi;

/**
 * 一条播放记录；Time为"mm:ss"或"hh:mm:ss"
 */
public class HistoryDetailBeen {
	/**
	 * The fields are public, so callers can use them directly as well as through the getters and
	 * setters.
	 */
	public String PackID;
	public String ImgUrl;
	public String Title;
	/**
	 * Stored as text, so values compare as strings, not as durations.
	 */
	public String Time;

	public String getPackID() {
		return PackID;
	}

	public void setPackID(String packID) {
		PackID = packID;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}

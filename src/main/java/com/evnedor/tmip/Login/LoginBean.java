/*
 * A mutable holder for a logged-in user's profile as eight strings. LoginActivity fills it from
 * the logon JSON on a worker thread, then copies each field into the USERINFO preferences.
 */
package com.evnedor.tmip.Login;

/**
 * 登录用户信息
 */
public class LoginBean {
	private String ID;
	private String UserName;
	private String Email;
	private String Tel;
	/**
	 * Set from the reply's uName field, not from a NickName key.
	 */
	private String NickName;
	private String UserIcon;
	/**
	 * Kept as the server's TotalScore text. It is not parsed as a number.
	 */
	private String Score;
	/**
	 * Kept as text, like Score, and saved under the NoCompleted preference key.
	 */
	private String NoCompletedCount;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getUserIcon() {
		return UserIcon;
	}

	public void setUserIcon(String userIcon) {
		UserIcon = userIcon;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getNoCompletedCount() {
		return NoCompletedCount;
	}

	public void setNoCompletedCount(String noCompletedCount) {
		NoCompletedCount = noCompletedCount;
	}
}

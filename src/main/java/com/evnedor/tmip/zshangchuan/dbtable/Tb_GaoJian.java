package com.evnedor.tmip.zshangchuan.dbtable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 稿件表: one queued upload. path holds the file (';' separates several), status the index of the
 * file being sent, isSubmit -1 until every file is sent and 1 after.
 */
public class Tb_GaoJian implements Serializable {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String userId = "";
	@DatabaseField
	private String title = "";
	/** 频道名称 */
	@DatabaseField
	private String sort = "";
	@DatabaseField
	private String content = "";
	/** 1-图片/音频 2-视频 */
	@DatabaseField
	private String type = "";
	@DatabaseField
	private String saveDate = "";
	@DatabaseField
	private int isSubmit = -1;
	@DatabaseField
	private String path = "";
	@DatabaseField
	private String status = "";
	@DatabaseField
	private int saveflag = 0;
	/** 频道ID */
	@DatabaseField
	private String pindaoId = "";
	/** 1-等待上传 */
	@DatabaseField
	private int isWait = 0;
	/** 子频道ID */
	@DatabaseField
	private String chilePindaoId = "";
	@DatabaseField
	private String triggerTime;

	public Tb_GaoJian() {
	}

	public Tb_GaoJian(String userId, String title, String sort, String content, String type, String saveDate, int isSubmit, String path, String status) {
		this.userId = userId;
		this.title = title;
		this.sort = sort;
		this.content = content;
		this.type = type;
		this.saveDate = saveDate;
		this.isSubmit = isSubmit;
		this.path = path;
		this.status = status;
	}

	public Tb_GaoJian(String userId, String title, String sort, String content, String type, String saveDate, int isSubmit, String path, String status,
			int saveflag, String pindaoId, int isWait, String chilePindaoId) {
		this(userId, title, sort, content, type, saveDate, isSubmit, path, status);
		this.saveflag = saveflag;
		this.pindaoId = pindaoId;
		this.isWait = isWait;
		this.chilePindaoId = chilePindaoId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPindaoId() {
		return pindaoId;
	}

	public String getChilePindaoId() {
		return chilePindaoId;
	}
}

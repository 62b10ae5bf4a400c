package com.evnedor.tmip.zshangchuan.dbtable;

import com.j256.ormlite.field.DatabaseField;

/**
 * 稿件表: one queued upload, the upload screen's table with its channels and queue flags. path
 * holds the file (';' separates several), status the index of the file being sent, isSubmit -1
 * until every file is sent and 1 after.
 */
public class Tb_GaoJian extends com.evnedor.tmip.shangchuan.Tb_GaoJian {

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
		super(userId, title, sort, content, type, saveDate, isSubmit, path, status);
	}

	public Tb_GaoJian(String userId, String title, String sort, String content, String type, String saveDate, int isSubmit, String path, String status,
			int saveflag, String pindaoId, int isWait, String chilePindaoId) {
		this(userId, title, sort, content, type, saveDate, isSubmit, path, status);
		this.saveflag = saveflag;
		this.pindaoId = pindaoId;
		this.isWait = isWait;
		this.chilePindaoId = chilePindaoId;
	}

	public String getPindaoId() {
		return pindaoId;
	}

	public String getChilePindaoId() {
		return chilePindaoId;
	}
}

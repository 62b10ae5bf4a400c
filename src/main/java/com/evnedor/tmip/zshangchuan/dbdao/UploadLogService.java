package com.evnedor.tmip.zshangchuan.dbdao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnedor.tmip.zshangchuan.dbtable.DownLoadBean;

/**
 * 上传记录: the file server's source id of a started upload, kept per manuscript id and file path
 * so that a later upload of the same file resumes where the server stopped.
 */
public class UploadLogService {
	private SharedPreferences sp;

	public UploadLogService(Context context) {
		sp = context.getSharedPreferences("uploadlog", Context.MODE_PRIVATE);
	}

	/** The source id stored for this manuscript and file, or null when it has none. */
	public String getBindId(String id, DownLoadBean bean) {
		return sp.getString(id + "|" + bean.getPath(), null);
	}

	public void save(String id, String sourceid, DownLoadBean bean) {
		sp.edit().putString(id + "|" + bean.getPath(), sourceid).commit();
	}

	public void delete(String id, DownLoadBean bean) {
		sp.edit().remove(id + "|" + bean.getPath()).commit();
	}
}

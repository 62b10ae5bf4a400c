/*
 * Holds a download entry's title and path. The one-argument constructor builds title2 from the
 * current time to the millisecond plus random digits, and builds title from title2 plus the path's
 * extension when the path has one.
 */
package com.evnedor.tmip.zshangchuan.dbtable;

import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Description:下载列表
 */
public class DownLoadBean {
	private String title;
	private String path;
	private String type;
	private SimpleDateFormat sdf;
	private String saveDate;//保存目录
	private StringBuffer sb;
	private Random rd;
	GaoJianDao gjdao;
	private String title2;

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public DownLoadBean(String path){
		this.path=path;
		this.sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
		this.saveDate=sdf.format(new Date());
		this.sb=new StringBuffer();
		this.rd=new Random();
		// nextInt(9) yields 0 to 8, so the 17-digit timestamp gains three such digits and then
		// "000", which makes title2 23 characters long.
		sb.append(saveDate).append(rd.nextInt(9)+"")
		.append(rd.nextInt(9)+"")
		.append(rd.nextInt(9)+"")
		.append("000");
		title2=sb.toString();
		this.path=path;
		// Only when path contains "/" and its file name has a "." is the text from that last "."
		// appended to title.
		if(path.lastIndexOf("/")!=-1&&path.lastIndexOf(".")>path.lastIndexOf("/")){
			// The extension is appended to the same buffer, so for "/sdcard/a/clip.mp4" the title
			// is title2 followed by ".mp4".
			this.type=path.substring(path.lastIndexOf("."));
			sb.append(type);
			title=sb.toString();
		}else{
			title=sb.toString();
		}

	}

	/**
	 * Leaves title2, type and saveDate null.
	 */
	public DownLoadBean(String title,String path){
		this.path=path;
		this.title=title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}

/*
 * Maps one manuscript row for ORMLite. Each @DatabaseField becomes a column named after its field,
 * and the database fills id when the row is created. Fields start as empty strings and isSubmit
 * starts as -1. A row built with a shorter constructor stores those defaults for the fields it
 * skips.
 */
package com.evnedor.tmip.shangchuan;

import com.evnedor.tmip.util.DateTool;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * 稿件表
 */
public class Tb_GaoJian implements Serializable{

	
	/**
	 * Stays 0 until the row is inserted. GaoJianDao's id query, delete and getMaxId all key on
	 * this column.
	 */
	@DatabaseField(generatedId = true) 
	private int id;
	
	@DatabaseField
	private String userId = "";
	@DatabaseField
	private String title = "";
	@DatabaseField
	private String sort = "";
	@DatabaseField
	private String content = "";
	@DatabaseField
	private String type = "";
	@DatabaseField
	private String saveDate = "";
	/**
	 * Holds -1 until it is set. GaoJianDao's three-condition queryByType compares this column with
	 * a String status.
	 */
	@DatabaseField
	private int isSubmit = -1;
	@DatabaseField
	private String path = "";
	@DatabaseField
	private String status = "";
	
	/**
	 * ORMLite uses this no-argument constructor to build objects from query results.
	 */
	public Tb_GaoJian(){
		
	}
	
	public Tb_GaoJian(String userId, String title, String sort, String content, String type){
		this.userId = userId;
		this.title = title;
		this.sort = sort;
		this.content = content;
		this.type = type;
		// Only this constructor stamps saveDate with the current time, in the form that DateTool's
		// code 2 selects. The others take saveDate from the caller or leave it empty.
		saveDate = DateTool.formatDate(2, new Date());
	}
	
	public Tb_GaoJian(String userId, String title, String sort, String content, String type, String saveDate){
		this.userId = userId;
		this.title = title;
		this.sort = sort;
		this.content = content;
		this.type = type;
		this.saveDate = saveDate;
	}

	public Tb_GaoJian(String userId, String title, String sort, String content, String type, String saveDate, int isSubmit, String path){
		this.userId = userId;
		this.title = title;
		this.sort = sort;
		this.content = content;
		this.type = type;
		this.saveDate = saveDate;
		this.isSubmit = isSubmit;
		this.path = path;
	}
	
	/**
	 * The only constructor that sets status; the others leave it empty.
	 */
	public Tb_GaoJian(String userId, String title, String sort, String content, String type, String saveDate, int isSubmit, String path, String status){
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
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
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
	
	
	
	
	
}

/*
 * Maps one row of the manuscript detail table for ORMLite, tying a file path and record id to a
 * Tb_GaoJian row through gaojianId.
 */
package com.evnedor.tmip.shangchuan;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Tb_GaoJianDetail implements Serializable {
	
	@DatabaseField(generatedId = true) 
	private int id;
	@DatabaseField
	private int gaojianId;//记录Tb_GaoJian Id
	@DatabaseField
	private int isSubmit = -1;//是否提交
	@DatabaseField
	private String recordId = "";
	@DatabaseField
	private String path = "";
	
	/**
	 * ORMLite needs this constructor to rebuild rows from query results.
	 */
	public Tb_GaoJianDetail(){
		
	}
	
	public Tb_GaoJianDetail(int gaojianId, String path){
		this.gaojianId = gaojianId;
		this.path = path;
	}
	
	public Tb_GaoJianDetail(int gaojianId, int isSubmit, String recordId, String path){
		this.gaojianId = gaojianId;
		this.isSubmit = isSubmit;
		this.recordId = recordId;
		this.path = path;
	}
	
	/**
	 * Leaves gaojianId at 0, isSubmit at -1 and recordId empty, so no manuscript is linked until
	 * setGaojianId is called.
	 */
	public Tb_GaoJianDetail(String path){
		this.path = path;
	}
	
	public Tb_GaoJianDetail(int isSubmit, String recordId, String path){
		this.isSubmit = isSubmit;
		this.recordId = recordId;
		this.path = path;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getGaojianId() {
		return gaojianId;
	}

	public void setGaojianId(int gaojianId) {
		this.gaojianId = gaojianId;
	}

	/**
	 * Returns the int flag, not a boolean, despite the is-prefix. -1 is the value when no
	 * constructor or setter supplied one.
	 */
	public int isSubmit() {
		return isSubmit;
	}

	public void setSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

}

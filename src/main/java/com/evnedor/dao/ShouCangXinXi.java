/*
 * Holds one row of the shoucang_xinxi table as strings, including _id, in the same order as the
 * table's columns. Values are set once in the constructor and exposed only through getters, so an
 * instance does not change after ShouCang_XinXiDao builds it from a cursor.
 */
package com.evnedor.dao;

public class ShouCangXinXi {
	private String _id;
	private String RID;
	private String EID;
	private String Title;
	private String ProductID;
	private String IsPics;
	private String PicsUrl;
	private String Other1;
	private String SmallPicUrl;
	private String ColId;
	private String UserName;

	/**
	 * Every argument is a positional String, so swapping two neighbours still compiles; callers
	 * must keep the table's column order.
	 */
	public ShouCangXinXi(String _id, String RID, String EID, String Title,
			String ProductID, String IsPics, String PicsUrl, String Other1,
			String SmallPicUrl, String ColId, String UserName) {
		this._id = _id;
		this.RID = RID;
		this.EID = EID;
		this.Title = Title;
		this.ProductID = ProductID;
		this.IsPics = IsPics;
		this.PicsUrl = PicsUrl;
		this.Other1 = Other1;
		this.SmallPicUrl = SmallPicUrl;
		this.ColId = ColId;
		this.UserName = UserName;
	}

	public String get_id() {
		return _id;
	}

	public String getRID() {
		return RID;
	}

	public String getEID() {
		return EID;
	}

	public String getTitle() {
		return Title;
	}

	public String getProductID() {
		return ProductID;
	}

	public String getIsPics() {
		return IsPics;
	}

	public String getPicsUrl() {
		return PicsUrl;
	}

	public String getOther1() {
		return Other1;
	}

	public String getSmallPicUrl() {
		return SmallPicUrl;
	}

	public String getColId() {
		return ColId;
	}

	public String getUserName() {
		return UserName;
	}

}

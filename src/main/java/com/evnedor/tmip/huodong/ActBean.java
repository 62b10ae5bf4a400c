/*
 * Plain string record for one listed item, filled by Gson from the fetched JSON array in
 * ActMainActivity. Gson matches JSON keys to these field names exactly, so renaming or recasing a
 * field stops it being filled, while the accessors can be renamed freely. Only a few fields are
 * read by the shown code: EID for paging, and Other1, Title, CONTENT and SmallPicUrl for display
 * and the detail page.
 */
package com.evnedor.tmip.huodong;

public class ActBean {
	private String ID;
	/**
	 * The last listed item's EID is sent as minEid when loading the next page.
	 */
	private String EID;
    private String Title;
    private String CONTENT;
    private String ColId;
    /**
     * Passed as the detail page's PageUrl when the item is tapped.
     */
    private String Other1;
    private String Other2;
    private String mpagenum;
    private String huifunum;
    private String SourceForm;
    private String PicName;
    private String CREATEDATE;
    private String IsPics;
    private String PicsUrl;
    /**
     * When null, ActAdapter loads no image for the row.
     */
    private String SmallPicUrl;
    private String ProductID;
    
    
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getSmallPicUrl() {
		return SmallPicUrl;
	}
	public void setSmallPicUrl(String smallPicUrl) {
		SmallPicUrl = smallPicUrl;
	}
	public String getProductID() {
		return ProductID;
	}
	public void setProductID(String productID) {
		ProductID = productID;
	}
	
    
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getEID() {
		return EID;
	}
	public void setEID(String eID) {
		EID = eID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getColId() {
		return ColId;
	}
	public void setColId(String colId) {
		ColId = colId;
	}
	public String getOther1() {
		return Other1;
	}
	public void setOther1(String other1) {
		Other1 = other1;
	}
	public String getOther2() {
		return Other2;
	}
	public void setOther2(String other2) {
		Other2 = other2;
	}
	public String getMpagenum() {
		return mpagenum;
	}
	public void setMpagenum(String mpagenum) {
		this.mpagenum = mpagenum;
	}
	public String getHuifunum() {
		return huifunum;
	}
	public void setHuifunum(String huifunum) {
		this.huifunum = huifunum;
	}
	public String getSourceForm() {
		return SourceForm;
	}
	public void setSourceForm(String sourceForm) {
		SourceForm = sourceForm;
	}
	public String getPicName() {
		return PicName;
	}
	public void setPicName(String picName) {
		PicName = picName;
	}
	public String getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}
	public String getIsPics() {
		return IsPics;
	}
	public void setIsPics(String isPics) {
		IsPics = isPics;
	}
	public String getPicsUrl() {
		return PicsUrl;
	}
	public void setPicsUrl(String picsUrl) {
		PicsUrl = picsUrl;
	}
	
}

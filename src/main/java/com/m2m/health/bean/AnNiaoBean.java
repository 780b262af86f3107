/*
 * Plain holder for one record's strings (Type, Date, mode, Item, Result, Cutoff, Uint and Param).
 * It does no parsing or checking. Each field is public and also has a getter and setter that use
 * that same field, so direct access and accessor calls always see the same value.
 */
package com.m2m.health.bean;

public class AnNiaoBean {

    /**
     * Fields stay null until set; setters store the argument as given, null and empty strings
     * included.
     */
    public String Type;

    public String Date;

    /**
     * 使用模式
     */
    public String mode;
    
    public String Item;
    
    public String Result;
    
    public String Cutoff;
    
    public String Uint;
    
    public String Param;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	/**
	 * mode is the only lowercase field, so its setter needs this to tell the field from the
	 * parameter.
	 */
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getItem() {
		return Item;
	}

	public void setItem(String item) {
		Item = item;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getCutoff() {
		return Cutoff;
	}

	public void setCutoff(String cutoff) {
		Cutoff = cutoff;
	}

	public String getUint() {
		return Uint;
	}

	public void setUint(String uint) {
		Uint = uint;
	}

	public String getParam() {
		return Param;
	}

	public void setParam(String param) {
		Param = param;
	}
}

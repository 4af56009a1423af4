/*
 * Serializable response carrying an error code, an error message and a list of BuildingInfo; the
 * code and message are reached through getError_code and getError_msg.
 */
package com.jalbemex.location.entity;

import com.jalbemex.common.model.BuildingInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildAngleList implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码，默认为-1
	 **/
	private int errorCode = -1;

	/**
	 * 错误信息
	 **/
	private String errorMsg;

	public int getError_code() {
		return errorCode;
	}

	public void setError_code(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getError_msg() {
		return errorMsg;
	}

	public void setError_msg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Stays null until setList is called, and getList returns the stored list itself, not a copy.
	 */
	private ArrayList<BuildingInfo> list;

	public ArrayList<BuildingInfo> getList() {
		return list;
	}

	public void setList(ArrayList<BuildingInfo> list) {
		this.list = list;
	}

}

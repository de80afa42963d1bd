/*
 * Holds an error code and two description strings in public fields that the getters also expose.
 */
package com.norrivik.apigw.model;

public class ApigwResult {

	public int errcode;
	public String description;
	public String descriptionCn;

	public int getErrcode() {
		return errcode;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionCn() {
		return descriptionCn;
	}
}

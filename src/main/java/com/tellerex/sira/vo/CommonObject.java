/*
 * Extends CommonVo with a creation date and a creator code held as plain properties; nothing here
 * sets them, so both stay null until a caller does.
 */
package com.tellerex.sira.vo;

import java.util.Date;

/**
 * Common object: a vo that records when and by whom it was created.
 */
public abstract class CommonObject extends CommonVo {
	private Date creationDate;
	private String creatorCode;

	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public String getCreatorCode() {
		return creatorCode;
	}
	public void setCreatorCode(String creatorCode) {
		this.creatorCode = creatorCode;
	}
}

/*
 * Two-valued sex code: the single-letter constant names are the stored codes, and the label is the
 * display text.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

public enum Sexe implements Serializable{
	M("Masculin"),
	F("Feminin");
	
	private String label;

	/**
	 * setLabel is public, so a label change alters the shared constant for every user of it.
	 */
	private Sexe(String label) {
		setLabel(label);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}

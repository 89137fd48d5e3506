/*
 * Three roles whose labels equal their constant names; setLabel changes the label of the shared
 * enum constant for the whole process.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

public enum UtilisateurRole implements Serializable{
	Administrateur("Administrateur"),
	Superviseur("Superviseur"),
	Agent("Agent");
	
	private String label;

	private UtilisateurRole(String label) {
		setLabel(label);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}

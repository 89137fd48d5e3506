/*
 * User account states, with a lookup that turns text into a constant.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

public enum UtilisateurStatut implements Serializable{
	Actif("Actif"),
	Inactif("Inactif");
	
	/**
	 * Compares against constant names, not labels, ignoring case: "actif" gives Actif, "ACTIF"
	 * gives Actif. Unknown text or null gives null, because equalsIgnoreCase(null) is false.
	 */
	public static UtilisateurStatut convert(String value){
		for(UtilisateurStatut v : UtilisateurStatut.values()){
			if((v.toString()).equalsIgnoreCase(value))
				return v;
		}
		return null;
	}
	
	private String label;

	private UtilisateurStatut(String label) {
		setLabel(label);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * SIM card life-cycle states, each paired with a display label; Envente's label "En vente" differs
 * from its constant name.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

public enum SimcardStatut implements Serializable{
	Valide("Valide"),
	Envente("En vente"),
	Actif("Actif"),
	Inactif("Inactif"),
	Identifiable("Identifiable");
	
	private String label;

	private SimcardStatut(String label) {
		setLabel(label);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * Prepaid or postpaid contract type; each constant's label matches its name, so getLabel and
 * name() return the same text.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat type
 *
 */
public enum ContratType implements Serializable {
    Prepaid("Prepaid"),
    Postpaid("Postpaid");

    private String label;

    ContratType(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

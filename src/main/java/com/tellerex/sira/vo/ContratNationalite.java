/*
 * Nationality choices with display labels; Choisir is declared first, so values() and any
 * ordinal-based list start with it.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat nationnalité
 *
 */
public enum ContratNationalite implements Serializable {
    Choisir("Choisir"),
    Gabonaise("Gabonaise"),
    Autre("Autre");

    private String label;

    ContratNationalite(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

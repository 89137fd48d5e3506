/*
 * Contract lifecycle statuses Actif, Inactif and Resilie, each holding a label equal to its name
 * that is read through getLabel.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat statut
 *
 */
public enum ContratStatut implements Serializable {
    Actif("Actif"),
    Inactif("Inactif"),
    Resilie("Resilie");

    private String label;

    ContratStatut(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Active or inactive status of a distributor, with a label matching each constant name that is
 * read through getLabel.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Distributeur statut
 *
 */
public enum DistributeurStatut implements Serializable {
    Actif("Actif"),
    Inactif("Inactif");
    private String label;

    DistributeurStatut(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

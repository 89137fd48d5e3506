/*
 * Contract nature values with labels, plus a lookup that turns a constant name back into a
 * constant.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat nature
 *
 */
public enum ContratNature implements Serializable {
    GSM("GSM"),
    MOBICASH("Mobicash"),
    GSM_MOBICASH("GSM & Mobicash");
    private String label;

    /**
     * Matches on toString(), which for this enum is the constant name and not the label, and the
     * match is case-sensitive: Convert("GSM_MOBICASH") gives GSM_MOBICASH, while Convert("GSM &
     * Mobicash") or Convert(null) gives null.
     */
    public static ContratNature Convert(String statut) {
        for (ContratNature s : ContratNature.values()) {
            if (s.toString().equals(statut)) {
                return s;
            }
        }
        return null;
    }

    ContratNature(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

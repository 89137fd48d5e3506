/*
 * Fixed set of contract audit outcomes, each constant carrying a display label equal to its name
 * that callers read through getLabel.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

/**
 * Contrat audit
 *
 */
public enum ContratAuditValue implements Serializable {
    Accepted("Accepted"),
    Acceptable("Acceptable"),
    Refused("Refused");
    private String label;

    ContratAuditValue(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

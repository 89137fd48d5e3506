/*
 * Country codes mapped to country names: each constant name is the code and its label holds the
 * full name.
 */
package com.tellerex.sira.vo;

import java.io.Serializable;

public enum CountryCode implements Serializable {
    BF("Burkina Faso"),
    GAB("Gabon");
    private String label;

    CountryCode(String label) {
        this.setLabel(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Each constant carries a lowercase label that toString returns in place of the constant name, so
 * printing MALE gives "male".
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * Holder's sex as the MRZ gives it: M, F, or X / filler for unspecified.
 */
public enum MrzSex {
    MALE("male"),
    FEMALE("female"),
    UNSPECIFIED("unspecified");

    private final String label;

    MrzSex(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

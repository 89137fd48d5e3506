/*
 * Two kinds only, since MrzParser maps I, A and C alike to TypeI.
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * Kind of document, from the first character of the MRZ: P is a passport, I, A and C are
 * identity or residence cards.
 */
public enum MrzDocumentCode {
    Passport,
    TypeI
}

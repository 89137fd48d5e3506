/*
 * Mutable holder with public fields and no logic; MrzParser.parse sets all nine fields before
 * returning, in every format.
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * What MrzParser reads from an MRZ. Names have their fillers turned into spaces; the document
 * number has its fillers removed.
 */
public class MrzRecord {

    public MrzDocumentCode code;
    public String issuingCountry;
    public String documentNumber;
    public String nationality;
    public MrzDate dateOfBirth;
    public MrzSex sex;
    public MrzDate expirationDate;
    public String surname;
    public String givenNames;
}

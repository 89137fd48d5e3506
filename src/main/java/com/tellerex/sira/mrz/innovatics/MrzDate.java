/*
 * Holds the three MRZ date fields as plain ints in MRZ order, with a two-digit year; toString pads
 * each field, so year 7, month 3, day 9 prints {09/03/07}.
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * A YYMMDD date of the MRZ. toString gives {dd/MM/yy}; the century is not in the MRZ.
 */
public class MrzDate {

    public final int year;
    public final int month;
    public final int day;

    public MrzDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return String.format("{%02d/%02d/%02d}", day, month, year);
    }
}

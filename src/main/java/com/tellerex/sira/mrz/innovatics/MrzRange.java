/*
 * Plain value passed to MrzParseException; its toString is the French text appended to that
 * message, so a bad TD2 or TD3 number check reads "ligne 1, colonnes 0-10".
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * Where a fault lies in an MRZ: columns column (inclusive) to columnTo (exclusive) of row, all
 * counted from 0.
 */
public class MrzRange {

    public final int column;
    public final int columnTo;
    public final int row;

    public MrzRange(int column, int columnTo, int row) {
        this.column = column;
        this.columnTo = columnTo;
        this.row = row;
    }

    @Override
    public String toString() {
        return "ligne " + row + ", colonnes " + column + "-" + columnTo;
    }
}

/*
 * Unchecked, so callers of MrzParser.parse choose whether to catch it; the message ends with the
 * range text in parentheses.
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * Thrown by MrzParser for text that is not a readable MRZ; range tells where the fault lies.
 */
public class MrzParseException extends RuntimeException {

    public final MrzRange range;

    public MrzParseException(String message, MrzRange range) {
        super(message + " (" + range + ")");
        this.range = range;
    }
}

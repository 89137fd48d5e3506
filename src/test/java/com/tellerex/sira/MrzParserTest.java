/*
 * Checks MrzParser against hand-written machine-readable zones. Three valid ones, one per layout,
 * must yield the expected code, names, number, nationality, dates and sex. Five invalid ones must
 * throw MrzParseException whose range names the faulty row and column span. Each parsed record is
 * flattened into one pipe-joined string, so a single assertEquals compares every field and shows
 * them all on failure.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tellerex.sira.mrz.innovatics.MrzParseException;
import com.tellerex.sira.mrz.innovatics.MrzParser;
import com.tellerex.sira.mrz.innovatics.MrzRange;
import com.tellerex.sira.mrz.innovatics.MrzRecord;

import org.junit.Test;

public class MrzParserTest {

    /**
     * Dates and sex go through toString, so the expected strings carry their printed forms, such
     * as {30/11/88} and male.
     */
    private static String fields(MrzRecord r) {
        return String.join("|", r.code.name(), r.surname, r.givenNames, r.documentNumber, r.nationality,
                r.dateOfBirth.toString(), r.sex.toString(), r.expirationDate.toString());
    }

    /** TD1 (with a document number running into the optional data), TD2 and TD3 each give their fields. */
    @Test
    public void readsEachLayout() {
        assertEquals("TypeI|NKENG|PAUL BRICE|B9421736512|CMR|{30/11/88}|male|{30/06/33}", fields(MrzParser.parse(
                "I<CMRB94217365<129<<<<<<<<<<<<\n8811307M3306301CMR<<<<<<<<<<<4\nNKENG<<PAUL<BRICE<<<<<<<<<<<<<")));
        assertEquals("TypeI|ERIKSSON|ANNA MARIA|D23145890|UTO|{12/08/74}|female|{15/04/12}", fields(MrzParser.parse(
                "I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<\nD231458907UTO7408122F1204159<<<<<<<6")));
        assertEquals("Passport|SMITH|JOHN|X98765432|UTO|{29/02/02}|unspecified|{31/12/30}", fields(MrzParser.parse(
                "P<UTOSMITH<<JOHN<<<<<<<<<<<<<<<<<<<<<<<<<<<<\nX987654327UTO0202295<3012316<<<<<<<<<<<<<<<0")));
    }

    /** Text that is not an MRZ throws MrzParseException whose range points at the fault. */
    @Test
    public void rejectsBadInputWithItsRange() {
        String td3 = "P<UTOSMITH<<JOHN<<<<<<<<<<<<<<<<<<<<<<<<<<<<\nX987654327UTO020229";
        // Each pair is an input and its expected range. The second case differs from the valid
        // passport only in the digit after the birth date (4 instead of 5), and the third only in
        // a lowercase first name.
        String[][] cases = {
                {"P<UTOSMITH<<JOHN<<<<<<<<<<<<<<<<<<<<<<<<<<<<", "ligne 1, colonnes 0-44"},
                {td3 + "4<3012316<<<<<<<<<<<<<<<0", "ligne 1, colonnes 13-20"},
                {td3.replace("JOHN", "John") + "5<3012316<<<<<<<<<<<<<<<0", "ligne 0, colonnes 13-14"},
                {"X" + td3.substring(1) + "5<3012316<<<<<<<<<<<<<<<0", "ligne 0, colonnes 0-2"},
                {"CARTE DE VISITE", "ligne 0, colonnes 0-15"}};
        for (String[] c : cases) {
            try {
                MrzParser.parse(c[0]);
                // Reached only if parse accepts the input; the input itself is the failure
                // message.
                fail(c[0]);
            } catch (MrzParseException e) {
                MrzRange r = e.range;
                assertEquals(c[0], c[1], "ligne " + r.row + ", colonnes " + r.column + "-" + r.columnTo);
            }
        }
    }
}

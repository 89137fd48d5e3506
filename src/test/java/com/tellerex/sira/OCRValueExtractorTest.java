/*
 * Checks the label-based field extraction of OCRValueExtractor on lowercase OCR text. Each field
 * is the text after its label, upper-cased, and a field whose label is absent comes back empty.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;

import com.tellerex.sira.tools.OCRValueExtractor;

import org.junit.Test;

public class OCRValueExtractorTest {

    private final OCRValueExtractor ocr = new OCRValueExtractor();

    private String fields(String text) {
        return String.join("|", ocr.CNINameExtract(text), ocr.CNIFirstNameExtract(text), ocr.CNINumExtract(text),
                ocr.CNIDateBirthExtract(text), ocr.CNIGenderExtract(text));
    }

    /** Each field is read after its label as OCR writes it (no space before the colon, "prenomts)"), without added characters. */
    @Test
    public void readsEachFieldAfterItsLabel() {
        // The date keeps its dd/MM/yy form and the sex letter is upper-cased, F here.
        assertEquals("MBADINGA|ANNE MARIE|248153627|12/08/84|F", fields("n\u00b0 carte: 248153627\nrepublique gabonaise\n"
                + "nom: mbadinga\nprenomts) : anne marie\nne(e) le: 12/08/84\nlieu de naissance : libreville\nsexe: f\n"));
        // Labels without colons still give name, first name and sex; number and birth date have no
        // label here, so they stay empty.
        assertEquals("NKENG|PAUL|||M", fields("nom nkeng\nprenom(s) paul\nne(e) a douala sexe m\n"));
    }

    /** A receipt's surname and the text after a label come without added characters. */
    @Test
    public void readsTheReceiptSurnameAndTheTextAfterALabel() {
        assertEquals("MBADINGA", ocr.CNIRecuNameExtract("nom : mbadinga\nnom de jeune fille : \n"));
        assertEquals("MBADINGA", ocr.CNIRecuNameExtract("nom: mbadinga\nnom de jeune fille : \n"));
        // informationStartBy keeps what follows the label as it is, leading space included.
        assertEquals(" libreville", ocr.informationStartBy("lieu de naissance : libreville", "naissance :"));
    }

    /** Without labels nothing is read, and the sex is "0". */
    @Test
    public void readsNothingWithoutLabels() {
        assertEquals("||||0", fields("carte de visite\npaul nkeng 062110011\n"));
    }
}

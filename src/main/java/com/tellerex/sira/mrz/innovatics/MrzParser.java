/*
 * Validates the text in layers before reading any field. Line width picks the format and the line
 * count; then every line must have that width and contain only digits, capital letters or the
 * filler. After that the document kind, the fixed-column fields and three check digits are read.
 * Any failure surfaces as MrzParseException with the offending range, and the helpers names, date,
 * sex and check each fill or guard one field.
 */
package com.tellerex.sira.mrz.innovatics;

/**
 * Reads the machine readable zone of an ICAO 9303 document: TD1 (3 lines of 30 characters,
 * identity and residence cards), TD2 (2 lines of 36) and TD3 (2 lines of 44, passports). The
 * check digits of the document number, the birth date and the expiry date are verified.
 */
public class MrzParser {

    /**
     * Weights cycle by position i % 3, so the 1st, 4th and 7th characters get 7, and so on.
     */
    private static final int[] WEIGHTS = {7, 3, 1};

    /**
     * @param mrz the MRZ lines separated by newlines, without spaces
     * @throws MrzParseException when the text is not such an MRZ
     */
    public static MrzRecord parse(String mrz) {
        // Trimming, then splitting on newlines with any surrounding whitespace, gives bare rows
        // even with \r\n endings, so " ABC \r\n DEF " becomes ["ABC", "DEF"].
        String[] rows = mrz.trim().split("\\s*\\n\\s*");
        int width = rows[0].length();
        // Width 30 means 3 rows and width 36 or 44 means 2; any other width, an empty text
        // included, gives 0 and is rejected next.
        int count = width == 30 ? 3 : (width == 36 || width == 44) ? 2 : 0;
        if (count == 0) {
            throw new MrzParseException("Longueur de ligne invalide : " + width, new MrzRange(0, width, 0));
        }
        // The row in the range is min(rows.length, count): two rows of 30 point at row 2, where
        // the missing third row would be.
        if (rows.length != count) {
            throw new MrzParseException("Nombre de lignes invalide : " + rows.length,
                    new MrzRange(0, width, Math.min(rows.length, count)));
        }
        for (int r = 0; r < count; r++) {
            // Every row must match the first row's width, which set the format.
            if (rows[r].length() != width) {
                throw new MrzParseException("Longueur de ligne invalide : " + rows[r].length(), new MrzRange(0, rows[r].length(), r));
            }
            for (int c = 0; c < width; c++) {
                char ch = rows[r].charAt(c);
                // Lowercase letters, spaces or punctuation fail here, and the range gives the
                // single column of the first bad character.
                if (!(ch == '<' || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z'))) {
                    throw new MrzParseException("Caractere invalide : " + ch, new MrzRange(c, c + 1, r));
                }
            }
        }

        MrzRecord record = new MrzRecord();
        // Only the first character decides the kind; the range still spans both type columns.
        switch (rows[0].charAt(0)) {
            case 'P':
                record.code = MrzDocumentCode.Passport;
                break;
            case 'I':
            case 'A':
            case 'C':
                record.code = MrzDocumentCode.TypeI;
                break;
            default:
                throw new MrzParseException("Type de document inconnu", new MrzRange(0, 2, 0));
        }
        // Columns 2 to 4 hold the country, with fillers dropped, so "D<<" gives "D".
        record.issuingCountry = rows[0].substring(2, 5).replace("<", "");

        if (count == 3) {
            // TD1: number on line 1, dates, sex and nationality on line 2, names on line 3. A
            // number longer than 9 has a filler as check digit and goes on in the optional data,
            // ending with its check digit.
            String number = rows[0].substring(5, 14);
            int checkAt = 14;
            // Long-number case: a filler at 14 followed by a non-filler at 15. For example, with
            // "7349<" from column 15, end is 19, checkAt is 18, "734" is appended to the number
            // and '9' is its check digit.
            if (rows[0].charAt(14) == '<' && rows[0].charAt(15) != '<') {
                int end = rows[0].indexOf('<', 15);
                // With no filler after column 15, end becomes the width, so the check digit is the
                // last column.
                checkAt = (end < 0 ? width : end) - 1;
                number += rows[0].substring(15, checkAt);
            }
            // The range runs from the number's first column through its check digit.
            check(number, rows[0].charAt(checkAt), new MrzRange(5, checkAt + 1, 0));
            record.documentNumber = number.replace("<", "");
            record.dateOfBirth = date(rows[1], 1, 0);
            record.sex = sex(rows[1], 1, 7);
            record.expirationDate = date(rows[1], 1, 8);
            record.nationality = rows[1].substring(15, 18).replace("<", "");
            names(record, rows[2]);
        } else {
            // TD2 and TD3: names on line 1; line 2 has the same layout up to the expiry date.
            names(record, rows[0].substring(5));
            String number = rows[1].substring(0, 9);
            check(number, rows[1].charAt(9), new MrzRange(0, 10, 1));
            record.documentNumber = number.replace("<", "");
            record.nationality = rows[1].substring(10, 13).replace("<", "");
            record.dateOfBirth = date(rows[1], 1, 13);
            record.sex = sex(rows[1], 1, 20);
            record.expirationDate = date(rows[1], 1, 21);
        }
        return record;
    }

    /** Splits the name field on the first "<<": surname before, given names after. */
    private static void names(MrzRecord record, String field) {
        // Only the first "<<" splits the field: "ABC<<DE<FG<<<" gives surname "ABC" and given
        // names "DE FG" once the trailing fillers are trimmed.
        int separator = field.indexOf("<<");
        record.surname = field.substring(0, separator < 0 ? field.length() : separator).replace('<', ' ').trim();
        record.givenNames = separator < 0 ? "" : field.substring(separator + 2).replace('<', ' ').trim();
    }

    /** A YYMMDD date at column from, followed by its check digit. */
    private static MrzDate date(String line, int row, int from) {
        String value = line.substring(from, from + 6);
        MrzRange range = new MrzRange(from, from + 7, row);
        // The check digit is verified before the digits-only test, so a date containing letters
        // fails on its check digit unless the sum happens to match.
        check(value, line.charAt(from + 6), range);
        if (!value.matches("[0-9]{6}")) {
            throw new MrzParseException("Date invalide : " + value, range);
        }
        // "070309" becomes year 7, month 3, day 9.
        return new MrzDate(Integer.parseInt(value.substring(0, 2)), Integer.parseInt(value.substring(2, 4)),
                Integer.parseInt(value.substring(4, 6)));
    }

    private static MrzSex sex(String line, int row, int at) {
        switch (line.charAt(at)) {
            case 'M':
                return MrzSex.MALE;
            case 'F':
                return MrzSex.FEMALE;
            case 'X':
            // A filler counts as unspecified, just like X.
            case '<':
                return MrzSex.UNSPECIFIED;
            default:
                throw new MrzParseException("Sexe invalide", new MrzRange(at, at + 1, row));
        }
    }

    /** ICAO check digit: weights 7, 3, 1; digits as such, A-Z as 10-35, the filler as 0. */
    private static void check(String value, char digit, MrzRange range) {
        int sum = 0;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Only '<', digits and A-Z reach this from parse. For example, "AB2<" gives 10*7 +
            // 11*3 + 2*1 + 0*7 = 105, so its check digit is '5'.
            int v = ch == '<' ? 0 : (ch <= '9' ? ch - '0' : ch - 'A' + 10);
            sum += v * WEIGHTS[i % 3];
        }
        // The last digit of the sum is compared as a character with the digit read from the MRZ.
        if (digit != (char) ('0' + sum % 10)) {
            throw new MrzParseException("Chiffre de controle invalide", range);
        }
    }
}

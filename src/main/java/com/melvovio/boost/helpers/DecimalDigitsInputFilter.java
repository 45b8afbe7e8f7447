/*
 * InputFilter that limits an edit field to a number with at most numberDigits digits before a '.'
 * or ',' separator and decimalDigits digits after it. Returning null accepts the edit and
 * returning "" rejects it; the other return value, ".", puts the separator back.
 */
package com.melvovio.boost.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;
    private final int numberDigits;

    public DecimalDigitsInputFilter(int numberDigits, int decimalDigits) {
        this.numberDigits = numberDigits;
        this.decimalDigits = decimalDigits;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Pasted or multi-character input must be 1 to 6 digits, optionally followed by '.' and up
        // to 2 digits. These fixed limits apply whatever values the constructor received, and a
        // comma is not accepted in such input.
        if (source.length() > 1) {
            if (!source.toString().matches("\\d?\\d?\\d?\\d?\\d?\\d\\.\\d?\\d?") && !source.toString().matches("\\d?\\d?\\d?\\d?\\d?\\d")) {
                return "";
            }
        }

        int dotPosition = -1;
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPosition = i;
                break;
            }
        }

        // Deleting the separator while digits follow it returns ".", which keeps the separator.
        // For example, in "12.5" with dstart 2 and len 4, the dot stays; in "12." it may be
        // deleted.
        if (dotPosition >= 0 && dstart == dotPosition) {
            if (source.length() == 0 && len != dstart + 1)
                return ".";
        }

        boolean sourceIsDot = (source.length() > 0 && (source.charAt(0) == '.' || source.charAt(0) == ','));

        if (dotPosition >= 0) {
            // With numberDigits 3 and "123.4", the separator is at 3, so any insert at or before
            // it is refused.
            if (dstart <= dotPosition) {
                if (dotPosition == numberDigits) {
                    return "";
                }
            }
        } else if (!sourceIsDot && len > numberDigits - 1) {
            return "";
        }

        if (dotPosition >= 0) {
            // A second separator is refused.
            if (source.toString().equals(".") || source.toString().equals(",")) {
                return "";
            }
            // Edits that end at or before the separator are already within the integer limit
            // checked above.
            if (dend <= dotPosition) {
                return null;
            }
            // len - dotPosition counts the separator plus the decimals. With decimalDigits 2,
            // "1.25" gives 4 - 1 = 3, so a third decimal is refused, while "1.2" gives 2 and is
            // accepted.
            if (len - dotPosition > decimalDigits) {
                return "";
            }
        }
        return null;
    }

}

/*
 * Maps integer instruction codes to the prefixes used in instruction file names. UPDATE_UI is a
 * refresh signal, not a file type.
 */
package com.melvovio.boost.helpers.instructions;

public class InstructionType {
    public static final int UPDATE_UI = 4;
    public final static int SURVEY = 1;
    public final static int QUESTION = 2;
    public final static int PICTURE = 3;

    public static String getName(int type) {
        switch (type) {
            case SURVEY:
                return "survey";
            case QUESTION:
                return "surveyquestion";
            // PICTURE and every unknown code, UPDATE_UI included, fall through to "projecttask".
            case PICTURE:
            default:
                return "projecttask";
        }
    }
}

/*
 * Holds one reference to an instruction file: a type code, an id and a timestamp that keeps only
 * its digits. It builds the names "type_id" and "type_id_timestamp", with an optional extension
 * added, and the build helpers create instances that have no timestamp.
 */
package com.melvovio.boost.helpers.instructions;

public class Instruction {
    public int type;
    public String id;
    public String timestamp;

    public Instruction(int type, String id, String timestamp) {
        this.type = type;
        this.id = id;

        // Every run of non-digits is dropped, so "v1.2-3" becomes "123". A null timestamp stays
        // null and then prints as "null" in getFullName.
        this.timestamp = timestamp != null ? timestamp.replaceAll("[^0-9]+", "") : null;
    }

    public static Instruction buildSurvey(String id) {
        return new Instruction(InstructionType.SURVEY, id, null);
    }

    public static Instruction buildPicture(String id) {
        return new Instruction(InstructionType.PICTURE, id, null);
    }

    public static Instruction buildQuestion(String id) {
        return new Instruction(InstructionType.QUESTION, id, null);
    }

    public String getTypeIdName() {
        return InstructionType.getName(type) + "_" + id;
    }

    public String getFullName() {
        return getFullName("");
    }

    public String getFullName(String extension) {
        return InstructionType.getName(type) + "_" + id + "_" + timestamp + extension;
    }

    public String getTypeName() {
        return InstructionType.getName(type);
    }
}

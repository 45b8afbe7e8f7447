/*
 * Enum of task kinds. Each constant carries a lowercase string that is set once in the constructor
 * and returned by getValue.
 */
package com.melvovio.boost.helpers.enitities.enums;

public enum TaskTypes {

    TASK("task"),
    SURVEY("survey"),
    EXPENSE("expense"),
    CHECKIN("checkin"),
    CHECKOUT("checkout"),
    PICTURE("picture");

    private String value;

    private TaskTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}

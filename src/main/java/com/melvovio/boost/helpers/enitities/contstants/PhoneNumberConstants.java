/*
 * Fixed phone number strings by country code and kind. The CH merchandising and promotion entries
 * hold the same value, while the NL entries differ.
 */
package com.melvovio.boost.helpers.enitities.contstants;

public class PhoneNumberConstants {
    public static final String PHONE_NUMBER_MERCHANDISING_CH = "0000000001";
    public static final String PHONE_NUMBER_PROMOTION_CH = "0000000001";
    public static final String PHONE_NUMBER_MERCHANDISING_NL = "0000000002";
    public static final String PHONE_NUMBER_PROMOTION_NL = "0000000003";

}

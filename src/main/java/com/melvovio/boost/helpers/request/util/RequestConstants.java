package com.melvovio.boost.helpers.request.util;

/**
 * Header names attached to each authenticated request, and the salt hashed with the password.
 */
public class RequestConstants {
    public static String HEADER_APITOKEN = "apitoken";
    public static String HEADER_USERID = "userid";
    public static String SALT = "YOUR_SALT_HERE";
}

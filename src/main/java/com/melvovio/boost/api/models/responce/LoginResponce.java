/*
 * Holds the user/login answer in public fields for the response parser; showChat is an int, the
 * others strings.
 */
package com.melvovio.boost.api.models.responce;

/**
 * Answer of user/login.
 */
public class LoginResponce {
    public String apitoken;
    public String userid;
    public String firstname;
    public String lastname;
    public String countrycode;
    public String availabilitymode;
    public String availabilitytel;
    /**
     * 1 shows the chat.
     */
    public int showChat;
}

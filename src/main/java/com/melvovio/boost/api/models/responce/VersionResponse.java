package com.melvovio.boost.api.models.responce;

/**
 * Answer of user/version: the lowest app version the server accepts and where to get a newer one.
 */
public class VersionResponse {
    public String minVersion;
    public String updateURL;
}

/*
 * Turns escaped slashes (a backslash followed by a slash) back into plain slashes.
 */
package com.melvovio.boost.helpers;

public class UrlUtil {
	
	public static String unescapeUrl(String url) {
		return url.replace("\\/", "/");
	}

}

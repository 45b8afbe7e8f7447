/*
 * Integer codes for the type filter preference; getList maps them to different stored type values.
 */
package com.melvovio.boost.helpers.enitities.marketplace;

public class MarketplaceType {

    public static final int ALL = 1;
    public static final int PROMOTION = 2;
    public static final int MERCHANDISING = 3;

}

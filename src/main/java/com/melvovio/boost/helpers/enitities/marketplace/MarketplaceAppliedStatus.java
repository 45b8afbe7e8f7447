/*
 * Integer codes for the applied filter preference read in MarketPlaceSlot.getList; ALL adds no
 * condition there.
 */
package com.melvovio.boost.helpers.enitities.marketplace;

public class MarketplaceAppliedStatus {

    public static final int ALL = 1;
    public static final int APPLIED = 2;
    public static final int NOT_APPLIED = 3;

}

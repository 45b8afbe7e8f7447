/*
 * Sort type codes kept in preferences, with an in-memory sort and a label lookup that match the
 * ORDER BY choices in MarketPlaceSlot.getList. sort and getDescription read
 * PreferenceUtil.getMarketplaceSortType on every call. sort reorders the given list in place and
 * only ever ascending, ignoring the sort-order preference that getList applies.
 */
package com.melvovio.boost.helpers.enitities.marketplace;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MarketplaceSortType {

    public static final int DISTANCE = 1;
    public static final int DATE = 2;
    public static final int APPLIED = 3;

    /**
     * An unknown sort type leaves the list in its current order.
     */
    public static void sort(ArrayList<MarketPlaceSlot> list) {
        switch (PreferenceUtil.getMarketplaceSortType()) {
            case MarketplaceSortType.DISTANCE: {
                Collections.sort(list, (slot1, slot2) -> Float.compare(slot1.distance, slot2.distance));
                break;
            }
            case MarketplaceSortType.DATE: {
                Collections.sort(list, (slot1, slot2) -> slot1.date < slot2.date ? -1 : slot1.date == slot2.date ? 0 : 1);
                break;
            }
            case MarketplaceSortType.APPLIED: {
                // Boolean.compare puts slots not applied to (false) before applied ones, and slots
                // with the same applied state are ordered by date, earliest first.
                Collections.sort(list, (slot1, slot2) -> {
                    int value = Boolean.compare(slot1.applied, slot2.applied);
                    if (value == 0) {
                        return slot1.date < slot2.date ? -1 : slot1.date == slot2.date ? 0 : 1;
                    }
                    return value;
                });
                break;
            }
        }
    }

    /**
     * Returns a string resource id; any value other than DATE or APPLIED falls back to the
     * distance label.
     */
    public static int getDescription() {
        switch (PreferenceUtil.getMarketplaceSortType()) {
            case MarketplaceSortType.DATE: {
                return R.string.by_date;
            }
            case MarketplaceSortType.APPLIED: {
                return R.string.by_applied_status;
            }
            default: {
                return R.string.by_distance;
            }
        }
    }

    /**
     * Orders by date, earliest first, whatever the sort preference is.
     */
    public static void sortByDate(ArrayList<MarketPlaceSlot> list) {
        Collections.sort(list, (slot1, slot2) -> slot1.date < slot2.date ? -1 : slot1.date == slot2.date ? 0 : 1);
    }

}

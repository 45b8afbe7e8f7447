/*
 * Int codes for the three notification sort orders, plus a lookup that reads the saved order from
 * preferences, for the general or the other list, and returns the matching string resource id for
 * display.
 */
package com.melvovio.boost.helpers.managers.boost_notifications;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.PreferenceUtil;

public class BoostNotificationSortType {
    public static final int DATE = 1;
    public static final int CATEGORY = 2;
    public static final int READ_STATUS = 3;

    public static int getDescription(boolean isForGeneral) {
        switch (PreferenceUtil.getNotificationsSortType(isForGeneral)) {
            case DATE:
                return R.string.by_date;
            case READ_STATUS:
                return R.string.by_read_status;
            // Category is also the fallback, so any stored value other than 1 or 3 shows the
            // category label.
            case CATEGORY:
            default:
                return R.string.by_category;
        }
    }
}

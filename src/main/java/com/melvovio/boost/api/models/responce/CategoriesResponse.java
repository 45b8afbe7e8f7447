package com.melvovio.boost.api.models.responce;

import java.util.Map;

/**
 * Answer of notification/notificationsCategories: category names by their server id.
 */
public class CategoriesResponse {
    public Map<Integer, String> systemCategories;
    public Map<Integer, String> manualCategories;
}

/*
 * Holds the list of notifications carried by one notification/list answer.
 */
package com.melvovio.boost.api.models.responce;

import java.util.List;

/**
 * Answer of notification/list.
 */
public class NotificationResponse {
    public List<NotificationItemResponse> notifications;
}

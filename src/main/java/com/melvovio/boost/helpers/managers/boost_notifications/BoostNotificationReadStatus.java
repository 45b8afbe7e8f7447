/*
 * Three int constants naming read-state choices: all, read and unread.
 */
package com.melvovio.boost.helpers.managers.boost_notifications;

public class BoostNotificationReadStatus {
    public static final int ALL = 1;
    public static final int READ = 2;
    public static final int UNREAD = 3;
}

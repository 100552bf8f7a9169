/*
 * Holds notification settings in one process-wide instance: configure writes all four values
 * together under the class lock, and the static getters read them back. resetInstance swaps in a
 * fresh instance, which returns every value to its default.
 */
package com.solvania.pusher;

import android.app.Notification;

class PusherNotificationSettings {

    private static PusherNotificationSettings instance = new PusherNotificationSettings();

    /**
     * -1 marks an icon that is not set; a PusherNotifier given this value would post nothing,
     * because its notify returns early for any id of zero or less.
     */
    private int smallIconResourceId = -1;
    private int largeIconResourceId = -1;
    private int notificationDefault = (Notification.DEFAULT_LIGHTS);
    private Class<?> receiverActivityClass = null;

    private PusherNotificationSettings() {
    }

    static synchronized void resetInstance() {
        instance = null;
        instance = new PusherNotificationSettings();
    }

    public static synchronized void configure(int smallIconResourceId, int largeIconResourceId, int notificationDefault, Class<?> receiverActivityClass) {
        instance.smallIconResourceId = smallIconResourceId;
        instance.largeIconResourceId = largeIconResourceId;
        instance.notificationDefault = notificationDefault;
        instance.receiverActivityClass = receiverActivityClass;
    }

    public static int getSmallIconResourceId() {
        return instance.smallIconResourceId;
    }

    public static int getLargeIconResourceId() {
        return instance.largeIconResourceId;
    }

    public static int getNotificationDefault() {
        return instance.notificationDefault;
    }

    public static Class<?> getReceiverActivityClass() {
        return instance.receiverActivityClass;
    }
}

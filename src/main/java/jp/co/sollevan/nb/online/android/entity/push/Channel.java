/*
 * Describes a notification channel by id, display name, description and an int importance level.
 * FcmNotificationListenerService takes its channel id from a string resource rather than from this
 * class.
 */
package jp.co.sollevan.nb.online.android.entity.push;

@SuppressWarnings("unused")
public class Channel {

    public String channel_id;

    public String channel_name;

    public String description;

    public int importance;

    public Channel(String channel_id, String channel_name, String description, int importance) {
        this.channel_id = channel_id;
        this.channel_name = channel_name;
        this.description = description;
        this.importance = importance;
    }
}

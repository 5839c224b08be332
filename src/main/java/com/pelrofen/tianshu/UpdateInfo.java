package com.pelrofen.tianshu;

/**
 * What query_updates tells: the new version and where to get it (null when there is none), and
 * the pending notification with its count and type.
 */
public class UpdateInfo {
	String url;
	String version;
	String detailUrl;
	int popup;
	int force;
	String notification;
	int notificationNum = -1;
	int notificationType;

	public String getUpdateUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public int getPopup() {
		return popup;
	}

	public int getForce() {
		return force;
	}

	public boolean hasUpdateInfo() {
		return url != null && version != null;
	}

	public boolean hasNotification() {
		return notification != null && notification.length() > 0 && !"N/A".equals(notification);
	}

	/** Where the notification is fetched from (see TianShuAPI.fetchNotification). */
	public String getNotificationId() {
		return notification;
	}

	public int getNotificationNum() {
		return notificationNum;
	}

	public int getNotificationType() {
		return notificationType;
	}
}

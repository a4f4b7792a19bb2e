/*
 * Persists the local state of one message in Realm, keyed by its id: its read flag, the upload
 * stage on this device and the remote upload stage. The message constructor copies ids and
 * timestamps from a WellaNorMessage and seeds defaults that callers then adjust.
 */
package io.wellanor.modulo.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.wellanor.modulo.utility.DateUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

/**
 * A {@link RealmObject} subclass that is responsible for mirroring
 * the state of a {@link WellaNorMessage}.
 */
public class MessageData extends RealmObject {
	/**
	 * NONE is also the value reported when no record exists for a message.
	 */
	public static final int UPLOAD_STATE_NONE = -1;
	public static final int UPLOAD_STATE_QUEUED = 0;
	public static final int UPLOAD_STATE_STARTED = 1;
	public static final int UPLOAD_STATE_FINISHED = 2;
	public static final int UPLOAD_STATE_FAILED = 3;

	/**
	 * COMPLETED is only reached from FAILURE, once the message later reports completion.
	 */
	public static final int REMOTE_UPLOAD_STARTED = 0;
	public static final int REMOTE_UPLOAD_SUCCESS = 1;
	public static final int REMOTE_UPLOAD_FAILURE = 2;
	public static final int REMOTE_UPLOAD_COMPLETED = 3;

	/**
	 * copyToRealmOrUpdate replaces any existing row with the same messageId instead of adding a
	 * duplicate.
	 */
	@PrimaryKey
	@Required
	private String messageId;

	private String userId;

	private String channelId;

	private long createdAt;

	private long updatedAt;

	private boolean isRead;

	private int uploadState;

	private int remoteUploadState;

	/**
	 * Realm needs a public no-argument constructor to build managed instances.
	 */
	public MessageData() {
	}

	public MessageData(final WellaNorMessage message) {
		setUploadState(UPLOAD_STATE_NONE);

		setMessageId(message.id);
		setUserId(message.user != null ? message.user.id : null);
		// Channel messages and direct messages both land in channelId, so per-conversation queries
		// use this one field.
		setChannelId(message.isChannelMessage() ? message.channelId : message.conversationId);
		setCreatedAt(DateUtility.WellaNorStringToTimestamp(message.createdAt));
		setUpdatedAt(DateUtility.WellaNorStringToTimestamp(message.updatedAt));
		setRead(false);
		// A message that is already completed starts at SUCCESS, and any other starts at STARTED.
		setRemoteUploadState(message.completed ? REMOTE_UPLOAD_SUCCESS : REMOTE_UPLOAD_STARTED);
	}

	public String getMessageId() {
		return messageId;
	}

	public String getUserId() {
		return userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public boolean isRead() {
		return isRead;
	}

	public int getUploadState() {
		return uploadState;
	}

	public int getRemoteUploadState() {
		return remoteUploadState;
	}

	public void setMessageId(final String messageId) {
		this.messageId = messageId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public void setChannelId(final String channelId) {
		this.channelId = channelId;
	}

	public void setCreatedAt(final long createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(final long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setRead(final boolean read) {
		isRead = read;
	}

	public void setUploadState(final int uploadState) {
		this.uploadState = uploadState;
	}

	public void setRemoteUploadState(final int remoteUploadState) {
		this.remoteUploadState = remoteUploadState;
	}
}

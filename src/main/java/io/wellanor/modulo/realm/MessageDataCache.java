package io.wellanor.modulo.realm;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.wellanor.modulo.event.LocalCacheEvent;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.MessageUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class that takes on the responsibility of interacting with
 * {@link MessageData} objects.
 */
public class MessageDataCache {
	private static MessageDataCache sInstance;

	/**
	 * Realm instances are thread-confined. The synchronous queries below must run on the thread
	 * that created this one.
	 */
	private Realm mRealm;

	public static MessageDataCache getInstance() {
		if (sInstance == null) {
			sInstance = new MessageDataCache();

			// Runs only when the singleton is first built, so upload states left over from an
			// earlier run are reset once.
			sInstance.performCacheCleanUp();
		}

		return sInstance;
	}

	/**
	 * A null realm falls back to the default instance.
	 */
	public MessageDataCache(final Realm realm) {
		if (realm == null) {
			mRealm = Realm.getDefaultInstance();
		} else {
			mRealm = realm;
		}
	}

	/**
	 * A constructor that can be used as a convenience
	 * for calling {@link #MessageDataCache(Realm) MessageDataCache} with a
	 * null parameter.
	 */
	public MessageDataCache() {
		this(null);
	}

	private void performCacheCleanUp() {
		// The two transactions touch disjoint upload states, and NONE is never deleted, so their
		// order does not change the result.
		removeFailedMessages();

		markUploadedMessagesSent();
	}

	private void removeFailedMessages() {
		// There is no caller callback. Success still posts a cache update event with an empty
		// conversation list.
		final CacheUpdateCallback callback = new CacheUpdateCallback(null);

		mRealm.executeTransactionAsync(realm -> {
			// Rows still QUEUED, STARTED or FAILED are dropped rather than resumed.
			final RealmResults<MessageData> remainingMessages = realm.where(MessageData.class)
					.equalTo("uploadState", MessageData.UPLOAD_STATE_FAILED)
					.or()
					.equalTo("uploadState", MessageData.UPLOAD_STATE_QUEUED)
					.or()
					.equalTo("uploadState", MessageData.UPLOAD_STATE_STARTED)
					.findAll();

			remainingMessages.deleteAllFromRealm();
		}, callback, callback);
	}

	private void markUploadedMessagesSent() {
		final CacheUpdateCallback callback = new CacheUpdateCallback(null);

		mRealm.executeTransactionAsync(realm -> {
			final RealmResults<MessageData> remainingMessages = realm.where(MessageData.class)
					.equalTo("uploadState", MessageData.UPLOAD_STATE_FINISHED)
					.findAll();

			// FINISHED rows go back to NONE, so they no longer report an upload state.
			for (MessageData message : remainingMessages) {
				message.setUploadState(MessageData.UPLOAD_STATE_NONE);
			}
		}, callback, callback);
	}

	/**
	 * Inserts a new {@link MessageData} object into the cache with a number
	 * of properties based around a {@link WellaNorMessage}.
	 *
	 * @param message The {@link WellaNorMessage} from which to create the
	 *                new {@link MessageData} object.
	 */
	public void cacheRecordingData(final WellaNorMessage message, final TransactionCallback callback) {
		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(callback);

		mRealm.executeTransactionAsync(realm -> {
			final MessageData cachedData = realm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			final MessageData newData = new MessageData(message);
			// Recordings cached here always start as read.
			newData.setRead(true);

			// Keeps any upload state already stored for this id. A new row is QUEUED when other
			// recordings are waiting, otherwise NONE.
			if (cachedData != null) {
				newData.setUploadState(cachedData.getUploadState());
			} else {
				newData.setUploadState(RecorderManager.queuedRecordingsExist() ?
						MessageData.UPLOAD_STATE_QUEUED : MessageData.UPLOAD_STATE_NONE);
			}

			// Replaces the whole row, so the read flag and remote state come from newData, not
			// from the old row.
			realm.copyToRealmOrUpdate(newData);
		}, updateCallback, updateCallback);
	}

	/**
	 * Caches data pertinent to the provided {@link WellaNorMessage}
	 * and marked as read or unread depending on the {@code isRead} parameter.
	 *
	 * @param message The {@link WellaNorMessage} whose data will be cached.
	 * @param isRead Whether the {@link MessageData} object created from the
	 *               given message should be marked as read or unread.
	 * @param callback Optional; A callback that will inform the caller of
	 *                 whether the transaction was successful.
	 */
	public void cacheMessageData(final WellaNorMessage message, final boolean isRead, final TransactionCallback callback) {
		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(callback);

		// Looked up synchronously on mRealm's thread before the async write. prepareMessageData
		// copies the values into a new unmanaged object.
		final MessageData cachedData = mRealm.where(MessageData.class)
				.equalTo("messageId", message.id)
				.findFirst();

		final MessageData messageData = prepareMessageData(message, cachedData, isRead);

		mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(messageData),
				updateCallback, updateCallback);
	}

	/**
	 * Caches data pertinent to the provided {@link WellaNorMessage}
	 * and marked as read or unread depending on the {@code isRead} parameter.
	 *
	 * @param message The {@link WellaNorMessage} whose data will be cached.
	 * @param isRead Whether the {@link MessageData} object created from the
	 *               given message should be marked as read or unread.
	 */
	public Observable<WellaNorMessage> cacheMessageData(final WellaNorMessage message, final boolean isRead) {
		// Each emission also calls LocalCacheEvent.postCacheUpdateEvent().
		return Observable.create((ObservableOnSubscribe<WellaNorMessage>) e -> {
			// Opens its own Realm, since the subscriber may run on any thread. It is closed in
			// finally.
			final Realm realm = Realm.getInstance(Realm.getDefaultConfiguration());

			final MessageData cachedData = realm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			final MessageData messageData = prepareMessageData(message, cachedData, isRead);

			try {
				realm.executeTransaction(r -> r.copyToRealmOrUpdate(messageData));
			} catch (final Exception ignored) {

			} finally {
				realm.close();

				// onNext and onComplete fire even when the write throws, so subscribers always get
				// the message back.
				e.onNext(message);

				e.onComplete();
			}
		}).doOnNext(cachedMessage -> LocalCacheEvent.postCacheUpdateEvent());
	}

	/**
	 * Caches data pertinent to the provided list of {@link WellaNorMessage}
	 * objects.
	 *
	 * @param messages The list of {@link WellaNorMessage} objects whose data
	 *                 will be cached.
	 */
	public void cacheMessageData(final List<WellaNorMessage> messages) {
		// Synchronous write on the calling thread. Unlike the callback variants, no cache update
		// event is posted.
		final List<MessageData> dataList = new ArrayList<>(messages.size());

		for (final WellaNorMessage message : messages) {
			final MessageData cachedData = mRealm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			// New rows default to unread unless the message is the user's own.
			final MessageData messageData = prepareMessageData(message, cachedData, false);

			dataList.add(messageData);
		}

		mRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(dataList));
	}

	/**
	 * Caches data pertinent to the provided list of {@link WellaNorMessage}
	 * objects.
	 *
	 * @param messages The list of {@link WellaNorMessage} objects whose data
	 *                 will be cached.
	 * @param callback Optional; A callback that will inform the caller of
	 *                 whether the transaction was successful.
	 */
	public void cacheMessageData(final List<WellaNorMessage> messages, final TransactionCallback callback) {
		final List<MessageData> dataList = new ArrayList<>(messages.size());

		for (final WellaNorMessage message : messages) {
			final MessageData cachedData = mRealm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			final MessageData messageData = prepareMessageData(message, cachedData, false);

			dataList.add(messageData);
		}

		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(callback);

		mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(dataList), updateCallback, updateCallback);
	}

	/**
	 * Caches data pertinent to the provided list of {@link WellaNorMessage}
	 * objects which will mirror seen state that is within the provided
	 * corresponding {@code isRead} list.
	 *
	 * @param messages The list of {@link WellaNorMessage} objects whose data
	 *                 will be cached.
	 * @param isRead The list of booleans which will correspond to the order of
	 *               provided messages in order to mirror their respective
	 *               read state.
	 * @param callback Optional; A callback that will inform the caller of
	 *                 whether the transaction was successful and will be
	 *                 provided all involved {@link Conversation} objects.
	 */
	public void cacheMessageData(final List<WellaNorMessage> messages, final List<Boolean> isRead,
								 final TransactionCallback callback) {
		final List<MessageData> dataList = new ArrayList<>(messages.size());
		// Collects each conversation once, in the order first seen, for the callback event.
		final Set<Conversation> conversationSet = new LinkedHashSet<>();

		for (final WellaNorMessage message : messages) {
			conversationSet.add(ConversationUtility.fromMessage(message));

			final MessageData cachedData = mRealm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			// isRead must hold one entry per message in the same order, or get throws
			// IndexOutOfBoundsException.
			final int isReadIndex = messages.indexOf(message);

			final MessageData messageData = prepareMessageData(message, cachedData, isRead.get(isReadIndex));

			dataList.add(messageData);
		}

		// The update event names every conversation these messages belong to.
		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(new ArrayList<>(conversationSet), callback);

		mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(dataList), updateCallback, updateCallback);
	}

	/**
	 * Sets the state of a {@link WellaNorMessage}'s cached {@link MessageData}
	 * object's state to read.
	 *
	 * @param message The {@link WellaNorMessage} associated with the
	 *                {@link MessageData} object to be read.
	 * @param callback Optional; A callback that will inform the caller of
	 *                 whether the transaction was successful.
	 */
	public void markMessageRead(final WellaNorMessage message, final TransactionCallback callback) {
		// The conversation is built before the async write so the update event can name it.
		final Conversation conversation = ConversationUtility.fromMessage(message);

		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(conversation, callback);

		mRealm.executeTransactionAsync(realm -> {
			final MessageData cachedMessage = realm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			// A missing row is left uncreated, and success is still reported.
			if (cachedMessage != null) cachedMessage.setRead(true);
		}, updateCallback, updateCallback);
	}

	/**
	 * Sets the state of all {@link MessageData} objects with a channel
	 * ID that matches the given {@link Conversation} object's ID.
	 *
	 * @param conversation The conversation to which all messages within its
	 *                     cache will be marked as read.
	 */
	public void markMessagesRead(final Conversation conversation, final TransactionCallback callback) {
		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(conversation, callback);

		mRealm.executeTransactionAsync(realm -> {
			// Only rows whose stored channelId equals conversation.getId() are marked.
			final RealmResults<MessageData> messages = realm.where(MessageData.class)
					.equalTo("channelId", conversation.getId())
					.findAll();

			for (final MessageData message : messages) message.setRead(true);
		}, updateCallback, updateCallback);
	}

	/**
	 * Sets the state of a {@link WellaNorMessage}'s cached {@link MessageData}
	 * object's upload state.
	 *
	 * @param state The state to which to set the message's upload state. Use
	 *              one of {@link MessageData}'s {@code UPLOAD_STATE_XXX} static constants.
	 * @param message The {@link WellaNorMessage} associated with the
	 *                {@link MessageData} object whose {@code uploadState}
	 *                field will be updated.
	 * @param callback Optional; A callback that will inform the caller of
	 *                 whether the transaction was successful.
	 */
	public void updateMessageUploadState(final int state, final WellaNorMessage message,
										 final TransactionCallback callback) {
		final Conversation conversation = ConversationUtility.fromMessage(message);

		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(conversation, callback);

		mRealm.executeTransactionAsync(realm -> {
			final MessageData messageData = realm.where(MessageData.class)
					.equalTo("messageId", message.id)
					.findFirst();

			if (messageData != null) {
				messageData.setUploadState(state);
			} else {
				final MessageData newData = new MessageData(message);
				newData.setUploadState(state);
				newData.setRead(true);

				realm.copyToRealmOrUpdate(newData);
			}
		}, updateCallback, updateCallback);
	}

	/**
	 * Deletes the cached {@link MessageData} object with the given ID
	 * from the local cache data store.
	 *
	 * @param messageId The ID of the {@link MessageData} object to be removed.
	 */
	public void removeCachedMessageData(final String messageId, final TransactionCallback callback) {
		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(callback);

		mRealm.executeTransactionAsync(realm -> {
			final MessageData messageData = realm.where(MessageData.class)
					.equalTo("messageId", messageId)
					.findFirst();

			// A missing id is a no-op that still counts as success.
			if (messageData != null) messageData.deleteFromRealm();
		}, updateCallback, updateCallback);
	}

	/**
	 * Deletes all instances of cached {@link WellaNorMessage} objects
	 * that reside inside the local cache data store.
	 */
	public void removeCachedMessageData(final TransactionCallback callback) {
		final CacheUpdateCallback updateCallback = new CacheUpdateCallback(callback);

		// Deletes every MessageData row, whatever its state.
		mRealm.executeTransactionAsync(realm -> realm.delete(MessageData.class),
				updateCallback, updateCallback);
	}

	/**
	 * Returns the first instance of the cached {@link MessageData} objects
	 * that corresponds to the given {@link WellaNorMessage}.
	 *
	 * @param message The {@link WellaNorMessage} associated with the
	 *                {@link MessageData} object to be returned.
	 * @return The first instance of the cached {@link MessageData} objects
	 * that corresponds to the given {@link WellaNorMessage} or null.
	 */
	public MessageData getMessageData(final WellaNorMessage message) {
		// Returns a live Realm object, usable only on mRealm's thread while it is open.
		return mRealm.where(MessageData.class)
				.equalTo("messageId", message.id)
				.findFirst();
	}

	/**
	 * Returns the most recent cached {@link MessageData} object
	 * associated with the given conversation ID or null if none exists.
	 *
	 * @param conversationId The conversation ID of the {@link MessageData}
	 *                       object to be returned.
	 * @return The most recent cached {@link MessageData} object
	 * associated with the given conversation ID or null if none exists.
	 */
	public MessageData getMostRecentMessageDataForConversation(final String conversationId) {
		final RealmResults<MessageData> results = mRealm.where(MessageData.class)
				.equalTo("channelId", conversationId)
				.sort("createdAt", Sort.DESCENDING)
				.findAll();

		// An empty result yields null instead of calling first() on an empty list.
		return results.size() > 0 ? results.first() : null;
	}

	/**
	 * Checks whether the given message has been marked as read.
	 *
	 * @param message The {@link WellaNorMessage} to check.
	 * @return True if the message has been marked as read, false otherwise.
	 */
	public boolean isRead(final WellaNorMessage message) {
		// A null message counts as unread.
		return message != null && isRead(message.id);
	}

	/**
	 * Checks whether the message corresponding to the given ID has
	 * been marked as read.
	 *
	 * @param messageId The ID of the {@link WellaNorMessage} whose cached
	 *                  {@link MessageData} object is in question.
	 * @return True if the message has been marked as read, false otherwise.
	 */
	public boolean isRead(final String messageId) {
		final MessageData messageData = mRealm.where(MessageData.class)
				.equalTo("messageId", messageId)
				.findFirst();

		// A message with no cached row counts as unread here, yet it is absent from the unread
		// counts below.
		return messageData != null && messageData.isRead();
	}

	/**
	 * A method that will count up all {@link MessageData} objects within
	 * the cache that have not been marked as read.
	 *
	 * @return The number of unread messages within the {@link #mRealm}
	 * instance.
	 */
	public int getUnreadMessageCount() {
		return mRealm.where(MessageData.class)
				.equalTo("isRead", false)
				.findAll()
				.size();
	}

	/**
	 * A method that will count up all {@link WellaNorMessage} objects within
	 * the given {@link Conversation} that have not been marked as read.
	 *
	 * @param conversation The conversation in which to search.
	 * @return The number of unread messages within the {@link #mRealm}
	 * instance.
	 */
	public int getForegroundUnreadMessageCount(final Conversation conversation) {
		return mRealm.where(MessageData.class)
				.equalTo("isRead", false)
				.equalTo("channelId", conversation.getId())
				.findAll()
				.size();
	}

	/**
	 * A method that will count up all {@link WellaNorMessage} objects within
	 * the cache that have not been marked as read except for those that
	 * belong to the given {@link Conversation}.
	 *
	 * @param conversation The conversation whose messages are ignored.
	 * @return The number of unread messages within all conversations except
	 * the given one.
	 */
	public int getBackgroundUnreadMessageCount(final Conversation conversation) {
		return mRealm.where(MessageData.class)
				.equalTo("isRead", false)
				.notEqualTo("channelId", conversation.getId())
				.findAll()
				.size();
	}

	/**
	 * Returns the state of the provided message's cached {@link MessageData}
	 * object's upload state field if it exists.
	 *
	 * @param message The {@link WellaNorMessage} containing the ID of the
	 *                {@link MessageData} whose state is being observed.
	 * @return The upload state of the {@link MessageData} constructed from
	 * the given message. If no {@link MessageData} corresponds to the message,
	 * -1 is returned.
	 */
	public int getMessageUploadStatus(final WellaNorMessage message) {
		// A null message and a missing row both give NONE, so callers cannot tell them apart.
		return message != null ? getMessageUploadStatus(message.id) : MessageData.UPLOAD_STATE_NONE;
	}

	/**
	 * Returns the state of the provided ID's cached {@link MessageData}
	 * object's upload state field if it exists.
	 *
	 * @param id The ID of the cached {@link MessageData} object to be observed.
	 * @return The upload state of the {@link MessageData} constructed from
	 * the given ID. If no {@link MessageData} corresponds to the ID, -1
	 * is returned.
	 */
	public int getMessageUploadStatus(final String id) {
		final MessageData messageData = mRealm.where(MessageData.class)
				.equalTo("messageId", id)
				.findFirst();

		return messageData != null ? messageData.getUploadState() : MessageData.UPLOAD_STATE_NONE;
	}

	/**
	 * Takes a newly polled {@link WellaNorMessage} along with a potentially
	 * previously-cached {@link MessageData} object and populates the
	 * fields of a new {@link MessageData} accordingly.
	 *
	 * @param message The newly polled {@link WellaNorMessage}.
	 * @param cachedData Optional; A {@link MessageData} that already
	 *                   existed in the cache before this update.
	 * @param isRead Whether the cached {@link WellaNorMessage}
	 *               object should be marked as read or unread if the
	 *               {@link MessageData} doesn't yet exist.
	 * @return A new {@link MessageData} constructed of up-to-date values
	 * from both the provided {@link WellaNorMessage} and
	 * {@link MessageData} object.
	 */
	private static MessageData prepareMessageData(final WellaNorMessage message, final MessageData cachedData,
										   final boolean isRead) {
		final MessageData messageData = new MessageData(message);

		// Read precedence runs: the existing row's flag, then read for own messages, then the
		// isRead argument.
		if (cachedData != null) {
			messageData.setRead(cachedData.isRead());
		} else if (MessageUtility.isOwnMessage(message)) {
			messageData.setRead(true);
		} else {
			messageData.setRead(isRead);
		}

		// Upload state is local only. Without this it would stay NONE from the constructor.
		messageData.setUploadState(cachedData != null ?
				cachedData.getUploadState() : MessageData.UPLOAD_STATE_NONE);

		if (cachedData != null) {
			messageData.setRemoteUploadState(getRemoteUploadState(cachedData, message.completed));

			// A message that had failed remotely and now reports completed is flagged unread
			// again, even if it was read before.
			if (cachedData.getRemoteUploadState() == MessageData.REMOTE_UPLOAD_FAILURE &&
					messageData.getRemoteUploadState() == MessageData.REMOTE_UPLOAD_COMPLETED) {
				messageData.setRead(false);
			}
		}

		return messageData;
	}

	/**
	 * Transitions: FAILURE with completed gives COMPLETED, and FAILURE without it stays FAILURE.
	 * STARTED with completed gives SUCCESS, and STARTED without it becomes FAILURE, so a message
	 * still incomplete on the next update counts as failed. SUCCESS and COMPLETED are kept.
	 */
	private static int getRemoteUploadState(final MessageData cached, final boolean completed) {
		switch (cached.getRemoteUploadState()) {
			case MessageData.REMOTE_UPLOAD_FAILURE:
				return completed ? MessageData.REMOTE_UPLOAD_COMPLETED : MessageData.REMOTE_UPLOAD_FAILURE;

			case MessageData.REMOTE_UPLOAD_STARTED:
				return completed ? MessageData.REMOTE_UPLOAD_SUCCESS : MessageData.REMOTE_UPLOAD_FAILURE;
		}

		return cached.getRemoteUploadState();
	}

	/**
	 * Bridges Realm's async callbacks. Success posts a cache update event for the touched
	 * conversations before the optional caller callback; errors post no event.
	 */
	private static class CacheUpdateCallback implements Realm.Transaction.OnSuccess, Realm.Transaction.OnError {
		private final List<Conversation> mConversations;
		private final TransactionCallback mCallback;

		CacheUpdateCallback(final TransactionCallback callback) {
			mConversations = new ArrayList<>();
			mCallback = callback;
		}

		CacheUpdateCallback(final Conversation conversation, final TransactionCallback callback) {
			mCallback = callback;
			mConversations = new ArrayList<>();

			if (conversation != null) {
				mConversations.add(conversation);
			}
		}

		CacheUpdateCallback(final List<Conversation> conversations, final TransactionCallback callback) {
			mCallback = callback;
			mConversations = new ArrayList<>(conversations);
		}

		@Override
		public void onSuccess() {
			LocalCacheEvent.postCacheUpdateEvent(mConversations);

			if (mCallback != null) {
				mCallback.onSuccess();
			}
		}

		@Override
		public void onError(Throwable error) {
			if (mCallback != null) {
				mCallback.onError(error);
			}
		}
	}

	/**
	 * No-op base class. Callers override only the methods they need.
	 */
	public static class TransactionCallback implements Realm.Transaction.OnSuccess, Realm.Transaction.OnError {
		@Override
		public void onError(Throwable error) {

		}

		@Override
		public void onSuccess() {

		}
	}
}

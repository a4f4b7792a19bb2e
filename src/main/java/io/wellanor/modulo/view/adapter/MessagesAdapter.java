/*
 * Feeds a RecyclerView with chat messages of several kinds (text, image, file attachment, location
 * and voice), choosing a sent or received layout per message and binding the shared header fields
 * before the kind-specific content. The list is kept newest-first: live messages are inserted at
 * index 0 and older pages are appended at the end. EventBus player and recorder events become item
 * rebinds, and those rebinds start or stop two kinds of main-thread Handler timers. One recording
 * timer per incoming voice message ticks its growing duration, and a single playback timer moves
 * the progress bar and position text of the voice message now playing.
 */
package io.wellanor.modulo.view.adapter;

import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.wellanor.modulo.R;
import io.wellanor.modulo.event.LocalPlayerEvent;
import io.wellanor.modulo.event.LocalRecorderEvent;
import io.wellanor.modulo.managers.MessageManager;
import io.wellanor.modulo.managers.PlayerManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.realm.MessageData;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.DateUtility;
import io.wellanor.modulo.utility.MessageUtility;
import io.wellanor.modulo.utility.UserUtility;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Binding reads singleton managers (PlayerManager, MessageManager, MessageDataCache) at bind time,
 * so any change in their state reaches the screen only when something calls a notify method for
 * the affected position.
 */
public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Each message kind has an other-user and an own-message constant; onCreateViewHolder and
	 * onBindViewHolder both switch on these values, so a new kind needs a case in both and in
	 * getItemViewType.
	 */
	private static final int VIEW_TYPE_TEXT = 1;
	private static final int VIEW_TYPE_AUDIO = 2;
	private static final int VIEW_TYPE_TEXT_OWN = 3;
	private static final int VIEW_TYPE_AUDIO_OWN = 4;
	private static final int VIEW_TYPE_AUDIO_RECORD = 5;
	private static final int VIEW_TYPE_ATTACHMENT = 7;
	private static final int VIEW_TYPE_ATTACHMENT_OWN = 8;
	private static final int VIEW_TYPE_ATTACHMENT_IMAGE = 9;
	private static final int VIEW_TYPE_ATTACHMENT_IMAGE_OWN = 10;
	private static final int VIEW_TYPE_LOCATION = 11;
	private static final int VIEW_TYPE_LOCATION_OWN = 12;

	/**
	 * Index 0 holds the newest message and higher indices hold older ones; addMessage puts new
	 * items at 0 and addEarlierMessages appends at the end.
	 */
	private List<WellaNorMessage> mMessages = new ArrayList<WellaNorMessage>();
	private RecyclerView mRecyclerView;
	/**
	 * Keyed by message id, one timer per message still being received, each pointing at the holder
	 * that currently shows that message.
	 */
	private Map<String, MessageRecordingUpdateTimer> mRecordingTimers = new HashMap<String, MessageRecordingUpdateTimer>();
	/**
	 * At most one playback timer exists at a time; it is replaced whenever a different holder
	 * becomes the playing one.
	 */
	private MessagePlaybackUpdateTimer mPlaybackTimer;
	private OnItemClickListener mListener;
	private MessageDataCache mMessageDataCache;
	/**
	 * Used only to decide whether a finished recording belongs in this list; while it is unset,
	 * recordings are kept out unless ConversationUtility accepts a null conversation.
	 */
	private Conversation mConversation;

	public MessagesAdapter() {
		super();
		// The cache instance is stored once here, though several methods below fetch it again
		// through getInstance().
		mMessageDataCache = MessageDataCache.getInstance();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		mRecyclerView = recyclerView;
		// RecyclerView keeps five recycled holders per view type by default; raising the limit for
		// the two voice types lets more of those heavier holders be reused instead of inflated
		// again.
		mRecyclerView.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_AUDIO, 10);
		mRecyclerView.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_AUDIO_OWN, 10);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// Each recording timer reposts itself every second on the main looper, so every one must
		// be stopped here or it would keep writing into views after the list is gone.
		for(MessageRecordingUpdateTimer updateTimer : mRecordingTimers.values()) {
			updateTimer.stop();
		}
		mRecordingTimers.clear();
		mRecyclerView = null;
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);

		if(holder instanceof VoiceMessageViewHolder) {
			VoiceMessageViewHolder voiceViewHolder = (VoiceMessageViewHolder) holder;
			// Clears the leftover position text so a reused voice holder does not flash the
			// previous message's time before it is rebound.
			voiceViewHolder.currentPositionView.setText(null);
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

		if(holder instanceof VoiceMessageViewHolder) {
			VoiceMessageViewHolder voiceViewHolder = (VoiceMessageViewHolder) holder;
			// The progress bar is reset when the holder leaves the screen; if it comes back,
			// binding sets the progress again for the active message.
			voiceViewHolder.progressBar.setProgress(0);
		}

		if(mPlaybackTimer != null) {
			RecyclerView.ViewHolder timerViewHolder = mPlaybackTimer.getViewHolder();
			// The single playback timer is released only when its own holder leaves the window,
			// which stops its 10 ms and 1 s reposting into a view nobody sees. Binding creates a
			// fresh timer if that message is still playing when it reappears.
			if(timerViewHolder == holder) {
				mPlaybackTimer.release();
				mPlaybackTimer = null;
			}
		}

		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public int getItemViewType(int position) {
		WellaNorMessage message = mMessages.get(position);
		boolean isOwnMessage = MessageUtility.isOwnMessage(message);
		// A voice message that MessageManager still reports as receiving gets the recording layout
		// whether it is own or not, so this check comes before the own/other split.
		boolean isRecording = MessageUtility.isVoiceMessage(message) && MessageManager.getInstance().isReceiving(message);

		if(MessageUtility.isVoiceMessage(message)) {

			if(isRecording) {
				return VIEW_TYPE_AUDIO_RECORD;
			} if(isOwnMessage) {
				return VIEW_TYPE_AUDIO_OWN;
			} else {
				return VIEW_TYPE_AUDIO;
			}
		} else if(MessageUtility.isImageAttachmentMessage(message)) {
			if(isOwnMessage) {
				return VIEW_TYPE_ATTACHMENT_IMAGE_OWN;
			} else {
				return VIEW_TYPE_ATTACHMENT_IMAGE;
			}
		} else if(MessageUtility.isAttachmentMessage(message)) {
			if(isOwnMessage) {
				return VIEW_TYPE_ATTACHMENT_OWN;
			} else {
				return VIEW_TYPE_ATTACHMENT;
			}
		} else if(MessageUtility.isLocationMessage(message)) {
			if(isOwnMessage) {
				return VIEW_TYPE_LOCATION_OWN;
			} else {
				return VIEW_TYPE_LOCATION;
			}
		} else {
			if(isOwnMessage) {
				return VIEW_TYPE_TEXT_OWN;
			} else {
				return VIEW_TYPE_TEXT;
			}
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 when the list reference is null, although the field is initialized and never
		// reassigned here.
		return mMessages != null ? mMessages.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		switch(viewType) {
			case VIEW_TYPE_AUDIO:
			case VIEW_TYPE_AUDIO_OWN:
				return onCreateVoiceMessageViewHolder(viewType, parent);
			case VIEW_TYPE_AUDIO_RECORD:
				return onCreateReceivingVoiceMessageViewHolder(parent);
			case VIEW_TYPE_ATTACHMENT:
			case VIEW_TYPE_ATTACHMENT_OWN:
				return onCreateAttachmentMessageViewHolder(viewType, parent);
			case VIEW_TYPE_LOCATION:
			case VIEW_TYPE_LOCATION_OWN:
				return onCreateLocationMessageViewHolder(viewType, parent);
			case VIEW_TYPE_ATTACHMENT_IMAGE:
			case VIEW_TYPE_ATTACHMENT_IMAGE_OWN:
				return onCreateImageMessageViewHolder(viewType, parent);
		}

		// Text types have no case of their own and any unknown type also ends here, so an unlisted
		// view type would be built as a received text item.
		return onCreateTextMessageViewHolder(viewType, parent);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The type is computed again from the current message rather than read from the holder;
		// each cast below relies on it matching the type the holder was built for.
		int itemViewType = getItemViewType(position);

		// Every holder class extends MessageViewHolder, so the shared header, name, initials and
		// date are always bound first and then the kind-specific content.
		if(holder instanceof MessageViewHolder) {
			MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
			onBindMessageViewHolder(messageViewHolder, position);
		}

		switch(itemViewType) {
			case VIEW_TYPE_AUDIO:
			case VIEW_TYPE_AUDIO_OWN:
				VoiceMessageViewHolder voiceViewHolder = (VoiceMessageViewHolder) holder;
				onBindVoiceMessageViewHolder(voiceViewHolder, position);
				break;
			case VIEW_TYPE_AUDIO_RECORD:
				ReceivingVoiceMessageViewHolder receiveMessageViewHolder = (ReceivingVoiceMessageViewHolder) holder;
				onBindReceiveVoiceMessageViewHolder(receiveMessageViewHolder, position);
				break;
			case VIEW_TYPE_TEXT:
			case VIEW_TYPE_TEXT_OWN:
				TextMessageViewHolder textViewHolder = (TextMessageViewHolder) holder;
				onBindTextMessageViewHolder(textViewHolder, position);
				break;
			case VIEW_TYPE_ATTACHMENT:
			case VIEW_TYPE_ATTACHMENT_OWN:
				AttachmentMessageViewHolder attachmentViewHolder = (AttachmentMessageViewHolder) holder;
				onBindAttachmentMessageViewHolder(attachmentViewHolder, position);
				break;
			case VIEW_TYPE_LOCATION:
			case VIEW_TYPE_LOCATION_OWN:
				LocationMessageViewHolder locationMessageViewHolder = (LocationMessageViewHolder) holder;
				onBindLocationMessageViewHolder(locationMessageViewHolder, position);
				break;
			case VIEW_TYPE_ATTACHMENT_IMAGE:
			case VIEW_TYPE_ATTACHMENT_IMAGE_OWN:
				ImageMessageViewHolder imageViewHolder = (ImageMessageViewHolder) holder;
				onBindAttachmentImageViewHolder(imageViewHolder, position);
				break;
		}
	}

	/**
	 * Each item is a sent or received outer layout whose layout_message_content group receives a
	 * content layout inflated with attachToRoot true; text items get no click listener.
	 */
	private TextMessageViewHolder onCreateTextMessageViewHolder(int viewType, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		if(viewType ==  VIEW_TYPE_TEXT_OWN) {
			view = inflater.inflate(R.layout.list_item_message_sent, parent, false);
			inflater.inflate(R.layout.view_message_content_text_sent, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		} else {
			view = inflater.inflate(R.layout.list_item_message_received, parent, false);
			inflater.inflate(R.layout.view_message_content_text_received, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		}

		TextMessageViewHolder textMessageViewHolder = new TextMessageViewHolder(view);

		return textMessageViewHolder;
	}

	private LocationMessageViewHolder onCreateLocationMessageViewHolder(int viewType, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		if(viewType ==  VIEW_TYPE_LOCATION_OWN) {
			view = inflater.inflate(R.layout.list_item_message_sent, parent, false);
			inflater.inflate(R.layout.view_message_content_location_sent, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		} else {
			view = inflater.inflate(R.layout.list_item_message_received, parent, false);
			inflater.inflate(R.layout.view_message_content_location_received, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		}

		LocationMessageViewHolder locationMessageViewHolder = new LocationMessageViewHolder(view);

		// Location, attachment and image items report taps to the OnItemClickListener through
		// initClickListener.
		initClickListener(locationMessageViewHolder);

		return locationMessageViewHolder;
	}

	private AttachmentMessageViewHolder onCreateAttachmentMessageViewHolder(int viewType, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		if(viewType ==  VIEW_TYPE_ATTACHMENT_OWN) {
			view = inflater.inflate(R.layout.list_item_message_sent, parent, false);
			inflater.inflate(R.layout.view_message_content_attachment_sent, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		} else {
			view = inflater.inflate(R.layout.list_item_message_received, parent, false);
			inflater.inflate(R.layout.view_message_content_attachment_received, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		}

		AttachmentMessageViewHolder attachmentMessageViewHolder = new AttachmentMessageViewHolder(view);

		initClickListener(attachmentMessageViewHolder);

		return attachmentMessageViewHolder;
	}

	private ImageMessageViewHolder onCreateImageMessageViewHolder(int viewType, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		if(viewType ==  VIEW_TYPE_ATTACHMENT_IMAGE_OWN) {
			view = inflater.inflate(R.layout.list_item_message_sent, parent, false);
			inflater.inflate(R.layout.view_message_content_image_sent, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		} else {
			view = inflater.inflate(R.layout.list_item_message_received, parent, false);
			inflater.inflate(R.layout.view_message_content_image_received, (ViewGroup) view.findViewById(R.id.layout_message_content), true);
		}

		ImageMessageViewHolder imageMessageViewHolder = new ImageMessageViewHolder(view);

		initClickListener(imageMessageViewHolder);

		return imageMessageViewHolder;
	}

	private VoiceMessageViewHolder onCreateVoiceMessageViewHolder(int viewType, ViewGroup parent) {
		VoiceMessageViewHolder voiceMessageViewHolder = null;
		if(viewType == VIEW_TYPE_AUDIO_OWN) {
			voiceMessageViewHolder = createSentVoiceMessageViewHolder(parent);
		} else {
			voiceMessageViewHolder = createReceivedVoiceMessageViewHolder(parent);
		}

		// Both voice variants share the play/pause handler; only the sent variant also gets the
		// re-upload handler.
		voiceMessageViewHolder.playPauseButton.setOnClickListener(new PlayPauseButtonClickListener(voiceMessageViewHolder));

		return voiceMessageViewHolder;
	}

	private SentVoiceMessageViewHolder createSentVoiceMessageViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.list_item_message_sent, parent, false);
		inflater.inflate(R.layout.view_message_content_voice_sent, (ViewGroup) view.findViewById(R.id.layout_message_content), true);

		SentVoiceMessageViewHolder voiceMessageViewHolder = new SentVoiceMessageViewHolder(view);
		voiceMessageViewHolder.uploadStatusButton.setOnClickListener(new ReUploadButtonClickListener(voiceMessageViewHolder));

		return voiceMessageViewHolder;
	}

	private ReceivedVoiceMessageViewHolder createReceivedVoiceMessageViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.list_item_message_received, parent, false);
		inflater.inflate(R.layout.view_message_content_voice_received, (ViewGroup) view.findViewById(R.id.layout_message_content), true);

		ReceivedVoiceMessageViewHolder voiceMessageViewHolder = new ReceivedVoiceMessageViewHolder(view);

		return voiceMessageViewHolder;
	}

	private ReceivingVoiceMessageViewHolder onCreateReceivingVoiceMessageViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.list_item_message_received, parent, false);
		inflater.inflate(R.layout.view_message_content_voice_receiving, (ViewGroup) view.findViewById(R.id.layout_message_content), true);

		ReceivingVoiceMessageViewHolder receivingMessageViewHolder = new ReceivingVoiceMessageViewHolder(view);

		// Tapping an incoming voice message that is not already active drops anything queued and
		// asks MessageManager to play this message now.
		receivingMessageViewHolder.itemView.setOnClickListener(itemView -> {
			// The adapter position is read at click time instead of being captured at creation,
			// because the holder may since have been rebound to another message or be pending
			// removal.
			int position = receivingMessageViewHolder.getAdapterPosition();
			if(position == RecyclerView.NO_POSITION) {
				return;
			}
			WellaNorMessage message = mMessages.get(position);
			PlayerManager playerManager = PlayerManager.getInstance();

			if(!playerManager.isActiveMessage(message)) {
				MessageManager messageManager = MessageManager.getInstance();
				messageManager.clearQueuedMessages();
				messageManager.requestMessagePlayback(message);
			}
		});

		receivingMessageViewHolder.dismissButton.setOnClickListener(dismissButton -> {
			int position = receivingMessageViewHolder.getAdapterPosition();
			if(position == RecyclerView.NO_POSITION) {
				return;
			}
			WellaNorMessage message = mMessages.get(position);
			PlayerManager playerManager = PlayerManager.getInstance();

			// Dismiss stops playback when this message is the active one; otherwise it only marks
			// the message read.
			if(playerManager.isActiveMessage(message)) {
				playerManager.stop();
			} else {
				MessageDataCache.getInstance().markMessageRead(message, null);
			}
		});

		return receivingMessageViewHolder;
	}

	private void onBindMessageViewHolder(MessageViewHolder messageViewHolder, int position) {
		WellaNorMessage message = getMessageByPosition(position);
		// Because index 0 is the newest message, position + 1 is the next older message; the
		// header is shown on the oldest item, on a change of sender, or after a gap of more than
		// ten minutes.
		boolean shouldShowHeader = false;

		if(position == getItemCount() - 1) {
			shouldShowHeader = true;
		} else {
			WellaNorMessage nextMessage = getMessageByPosition(position + 1);

			if(!message.user.equals(nextMessage.user)) {
				shouldShowHeader = true;
			} else {
				long nextTimestamp = DateUtility.WellaNorStringToTimestamp(nextMessage.createdAt);
				long currTimestamp = DateUtility.WellaNorStringToTimestamp(message.createdAt);
				// For example, messages from the same user created at 12:00 and 12:15 differ by
				// 900000 ms, which is more than 600000 ms, so the newer one shows its header
				// again; a 5-minute gap leaves it hidden.
				shouldShowHeader = currTimestamp - nextTimestamp > DateUtils.MINUTE_IN_MILLIS * 10;
			}
		}

		configureMessageHeader(messageViewHolder, shouldShowHeader);

		messageViewHolder.nameView.setText(UserUtility.getDisplayName(message.user));
		messageViewHolder.initialsView.setText(UserUtility.getInitials(message.user));
		// Relative dates such as "5 minutes ago" are computed when the item is bound and are not
		// refreshed until the item is bound again.
		messageViewHolder.dateView.setText(DateUtils.getRelativeTimeSpanString(messageViewHolder.dateView.getContext(), DateUtility.WellaNorStringToTimestamp(message.createdAt), true));
	}

	private void configureMessageHeader(MessageViewHolder messageViewHolder, boolean isHeaderVisible) {
		// Initials are hidden together with the header, so consecutive messages in one group show
		// the avatar initials only once.
		messageViewHolder.headerView.setVisibility(isHeaderVisible ? View.VISIBLE : View.GONE);
		messageViewHolder.initialsView.setVisibility(isHeaderVisible ? View.VISIBLE : View.GONE);
	}

	private void onBindTextMessageViewHolder(TextMessageViewHolder textMessageViewHolder, int position) {
		WellaNorMessage message = mMessages.get(position);

		textMessageViewHolder.textView.setText(message.data.getText());

		// Binding a text item marks it read, so a message counts as read as soon as the list binds
		// it, even if it is never actually looked at.
		mMessageDataCache.markMessageRead(message, null);
	}

	private void onBindLocationMessageViewHolder(LocationMessageViewHolder locationMessageViewHolder, int position) {
		WellaNorMessage message = mMessages.get(position);
		WellaNorMessage.Location location = message.data.getLocation();

		String url = "https://maps.googleapis.com/maps/api/staticmap?";
		// Locale.US keeps the decimal separator a dot; latitude 52.5 and longitude 13.4 become
		// "52.500000,13.400000" in both the center and marker parameters.
		url += "center=" + String.format(Locale.US, "%f,%f", location.latitude, location.longitude);
		url += "&zoom=14&size=400x300&markers=color:red|" + String.format(Locale.US, "%f,%f", location.latitude, location.longitude);
		url += "&key=YOUR_GOOGLE_MAPS_API_KEY";

		RequestOptions requestOptions = new RequestOptions()
			.centerCrop()
			.diskCacheStrategy(DiskCacheStrategy.ALL);

		// Glide is given the application context, so the load is tied to the application rather
		// than to the activity that shows the list.
		Glide
			.with(locationMessageViewHolder.imageView.getContext().getApplicationContext())
			.load(url)
			.apply(requestOptions)
			.into(locationMessageViewHolder.imageView);

		mMessageDataCache.markMessageRead(message, null);
	}

	private void onBindAttachmentImageViewHolder(ImageMessageViewHolder imageMessageViewHolder, int position) {
		WellaNorMessage message = mMessages.get(position);
		WellaNorMessage.Attachment attachment = message.data.getAttachment();

		RequestOptions requestOptions = new RequestOptions()
			.centerCrop()
			.diskCacheStrategy(DiskCacheStrategy.ALL);

		// Only the thumbnail URL is loaded here; the tap is passed to OnItemClickListener through
		// initClickListener.
		Glide
			.with(imageMessageViewHolder.imageView.getContext().getApplicationContext())
			.load(attachment.thumbnailUrl)
			.apply(requestOptions)
			.into(imageMessageViewHolder.imageView);

		mMessageDataCache.markMessageRead(message, null);
	}

	private void onBindAttachmentMessageViewHolder(AttachmentMessageViewHolder attachmentMessageViewHolder, int position) {
		WellaNorMessage message = mMessages.get(position);
		WellaNorMessage.Attachment attachment = message.data.getAttachment();

		attachmentMessageViewHolder.filenameView.setText(attachment.filename);

		mMessageDataCache.markMessageRead(message, null);
	}

	private void onBindVoiceMessageViewHolder(VoiceMessageViewHolder voiceMessageViewHolder, int position) {
		WellaNorMessage message = mMessages.get(position);

		// A message bound as a regular voice item is no longer being received, so any recording
		// timer left over for its id is stopped and dropped from the map.
		stopTrackingTimeForIncomingMessage(message);

		PlayerManager playerManager = PlayerManager.getInstance();
		MessageDataCache messageDataCache = MessageDataCache.getInstance();
		int uploadStatus = messageDataCache.getMessageUploadStatus(message);
		// Upload status 0, 2 and 3 each show a matching icon (queued, finished, failed drawables);
		// any other value hides the button.
		switch(uploadStatus) {
			case 0:
				voiceMessageViewHolder.uploadStatusButton.setImageResource(R.drawable.ic_message_upload_queued);
				voiceMessageViewHolder.uploadStatusButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				voiceMessageViewHolder.uploadStatusButton.setImageResource(R.drawable.ic_message_upload_finished);
				voiceMessageViewHolder.uploadStatusButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				voiceMessageViewHolder.uploadStatusButton.setImageResource(R.drawable.ic_message_upload_failed);
				voiceMessageViewHolder.uploadStatusButton.setVisibility(View.VISIBLE);
				break;
			default:
				voiceMessageViewHolder.uploadStatusButton.setVisibility(View.GONE);
		}

		// The pause icon appears only when this message is active and not paused; an inactive or
		// paused message shows play.
		if(playerManager.isActiveMessage(message) && !playerManager.isPaused()) {
			voiceMessageViewHolder.playPauseButton.setImageResource(R.drawable.ic_pause);
		} else {
			voiceMessageViewHolder.playPauseButton.setImageResource(R.drawable.ic_play_white);
		}

		// Set current playback position, if current message is active.
		if(playerManager.isActiveMessage(message)) {
			voiceMessageViewHolder.currentPositionView.setText(getElapsedTimeText(playerManager.getCurrentPlaybackPosition() / 1000));
		} else {
			// If current message is not active message, set current playback position to zero.
			voiceMessageViewHolder.currentPositionView.setText(getElapsedTimeText(0));
		}

		// The total time is shown as at least one second, so a zero duration displays "0:01"
		// instead of "0:00".
		voiceMessageViewHolder.maxPositionView.setText(getElapsedTimeText(Math.max(message.duration, 1)));

		if(playerManager.isActiveMessage(message)) {
			refreshPlaybackTime(voiceMessageViewHolder);
			refreshPlaybackViews(message, voiceMessageViewHolder);

			// Only one playback timer exists for the whole adapter. It is created here if none is
			// running or if the running one targets another holder.
			if(playerManager.isPlaying() && (mPlaybackTimer == null || mPlaybackTimer.getViewHolder() != voiceMessageViewHolder)) {
				if(mPlaybackTimer != null) {
					mPlaybackTimer.release();
				}
				mPlaybackTimer = new MessagePlaybackUpdateTimer(message, voiceMessageViewHolder);
				mPlaybackTimer.start();
			}
		} else {
			// An inactive message always shows the zero-duration string and an empty bar, which
			// overrides the text set earlier in this method.
			voiceMessageViewHolder.currentPositionView.setText(R.string.playback_duration_zero);
			voiceMessageViewHolder.progressBar.setProgress(0);
		}

		if(voiceMessageViewHolder instanceof SentVoiceMessageViewHolder) {
			bindSentVoiceMessageViewHolder(message, (SentVoiceMessageViewHolder) voiceMessageViewHolder);
		} else {
			bindReceivedVoiceMessageViewHolder(message, (ReceivedVoiceMessageViewHolder) voiceMessageViewHolder);
		}
	}

	private void bindSentVoiceMessageViewHolder(WellaNorMessage message, SentVoiceMessageViewHolder sentViewHolder) {
		MessageDataCache messageDataCache = MessageDataCache.getInstance();
		int uploadStatus = messageDataCache.getMessageUploadStatus(message);

		// The upload spinner is visible only while the cached status equals UPLOAD_STATE_STARTED.
		sentViewHolder.uploadingIndicator.setVisibility(uploadStatus == MessageData.UPLOAD_STATE_STARTED ? View.VISIBLE : View.GONE);
	}

	private void bindReceivedVoiceMessageViewHolder(WellaNorMessage message, ReceivedVoiceMessageViewHolder receivedViewHolder) {
		MessageDataCache messageDataCache = MessageDataCache.getInstance();
		boolean isMessageRead = messageDataCache.isRead(message);

		// Incoming voice messages are not marked read on bind, unlike the other kinds; the unread
		// dot follows whatever the cache reports.
		receivedViewHolder.unreadIndicator.setVisibility(isMessageRead ? View.GONE : View.VISIBLE);
	}

	private void onBindReceiveVoiceMessageViewHolder(ReceivingVoiceMessageViewHolder recordMessageViewHolder, int position) {
		WellaNorMessage message = mMessages.get(position);
		// Runs before the duration logic so a recycled holder is first freed from any other
		// message's timer and this message's timer, if any, writes into this holder.
		retargetRecordingTimers(message, recordMessageViewHolder);
		String seconds;

		// While the duration is still zero, the time shown comes from the per-message recording
		// timer; the first bind starts that timer and later binds copy its last value.
		if(message.duration == 0) {

			if(mRecordingTimers.containsKey(message.id)) {
				MessageRecordingUpdateTimer updateTimer = mRecordingTimers.get(message.id);
				if(updateTimer != null) {
					String duration = getElapsedTimeText(updateTimer.getCurrentDuration() / 1000);
					recordMessageViewHolder.durationView.setText(duration);
				}
			} else {
				startTrackingTimeForIncomingMessage(message, recordMessageViewHolder);
			}
		} else {
			// Once the message has a real duration, the recording timer is no longer needed and
			// the final length from MessageUtility is shown instead.
			if(mRecordingTimers.containsKey(message.id)) {
				stopTrackingTimeForIncomingMessage(message);
			}

			seconds = getElapsedTimeText(MessageUtility.getMessageDurationSeconds(message));
			recordMessageViewHolder.durationView.setText(seconds);
		}

		MessageManager messageManager = MessageManager.getInstance();
		// The dismiss button is shown only while MessageManager reports the message as queued.
		recordMessageViewHolder.dismissButton.setVisibility(messageManager.isQueued(message) ? View.VISIBLE : View.GONE);
	}

	private void initClickListener(final RecyclerView.ViewHolder viewHolder) {
		viewHolder.itemView.setOnClickListener(v -> {
			// Taps are ignored when no listener is set or when the holder no longer has an adapter
			// position, for example while it is being removed.
			if(mListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
				mListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
			}
		});
	}

	/**
	 * Replaces the whole list with the given messages rather than appending, and redraws every
	 * item.
	 */
	public void appendMessages(List<WellaNorMessage> messages) {
		mMessages.clear();
		mMessages.addAll(messages);

		notifyDataSetChanged();
	}

	public void addMessage(WellaNorMessage message) {
		// Duplicates are detected with equals(), so a message already in the list is neither
		// inserted nor moved.
		if(!mMessages.contains(message)) {
			mMessages.add(0, message);
			notifyItemInserted(0);
		}
	}

	public void addMessages(List<WellaNorMessage> messages) {
		int newMessagesCount = 0;

		// Each new message goes to index 0 in turn, so input [a, b] ends as [b, a, ...older]; the
		// last new element in the input ends up first.
		for(WellaNorMessage message: messages) {
			if(!mMessages.contains(message)) {
				mMessages.add(0, message);
				newMessagesCount++;
			}
		}

		if(newMessagesCount > 0) {
			// The count covers only messages that were actually inserted, so skipped duplicates do
			// not shift the announced range.
			notifyItemRangeInserted(0, newMessagesCount);
		}
	}

	public void addEarlierMessages(List<WellaNorMessage> messages) {
		int startLocation = mMessages.size();
		// Older pages go to the end with no duplicate check, and the notified range starts at the
		// old size; for example, 20 existing plus 10 earlier gives positions 20 to 29.
		mMessages.addAll(messages);
		notifyItemRangeInserted(startLocation, messages.size());
	}

	public void removeMessage(WellaNorMessage message) {
		int messageLocation = findMessageIndex(message);

		deleteMessage(messageLocation);
	}

	private void deleteMessage(int location) {
		// A message that is not in the list yields -1 from findMessageIndex and is silently
		// ignored.
		if(location != -1) {
			mMessages.remove(location);
			notifyItemRemoved(location);
		}
	}

	/**
	 * Used by the event handlers to rebind one item; a message that is not in this list, such as
	 * one from another conversation, causes no update.
	 */
	private void notifyMessageUpdated(WellaNorMessage message) {
		int updateLocation = findMessageIndex(message);

		if(updateLocation != -1) {
			notifyItemChanged(updateLocation);
		}
	}

	private void refreshPlaybackTime(VoiceMessageViewHolder voiceMessageViewHolder) {
		// Integer division drops the milliseconds, so 65400 ms becomes 65 seconds and is shown as
		// "01:05".
		long currentPosition = PlayerManager.getInstance().getCurrentPlaybackPosition() / 1000;
		voiceMessageViewHolder.currentPositionView.setText(getElapsedTimeText((float) currentPosition));
	}

	private void refreshPlaybackViews(WellaNorMessage message, VoiceMessageViewHolder voiceMessageViewHolder) {
		// Progress is the played fraction of the message length, clamped to 0..1 and scaled to
		// 0..100; 3000 ms into a 12000 ms message gives 25.
		float playbackPercent = PlayerManager.getInstance().getCurrentPlaybackPosition() /
			(float) MessageUtility.getMessageDurationMillis(message);
		playbackPercent = Math.max(0, playbackPercent);
		playbackPercent = Math.min(1, playbackPercent);
		voiceMessageViewHolder.progressBar.setProgress((int) (playbackPercent * 100));
	}

	/**
	 * The item at the found index is replaced by the passed instance, so the list holds the newest
	 * copy even though equals() matched the old one.
	 */
	public void updateMessage(WellaNorMessage message) {
		int location = findMessageIndex(message);
		if(location != -1) {
			mMessages.remove(message);
			mMessages.add(location, message);
			notifyItemChanged(location);
		}
	}

	private String getElapsedTimeText(float seconds) {
		// Seconds are truncated to whole numbers and a leading "00:" is shortened, so 5 seconds
		// becomes "00:05" and then "0:05".
		return DateUtils.formatElapsedTime((long) seconds).replace("00:", "0:");
	}

	public WellaNorMessage getMessageByPosition(int position) {
		return mMessages.get(position);
	}

	/**
	 * Walks from the newest message toward startMessage, collecting unread voice messages and
	 * startMessage itself, then reverses so the result begins at startMessage and runs forward in
	 * time. For example, [v3 unread, t2, v1 = start] collects [v3, v1] and returns [v1, v3]. If
	 * startMessage is not in the list, every unread voice message is returned, oldest first.
	 */
	public List<WellaNorMessage> getUnheardVoiceMessages(WellaNorMessage startMessage) {
		List<WellaNorMessage> currentMessageBatch = new ArrayList<>();

		for(WellaNorMessage message: mMessages) {
			if(MessageUtility.isVoiceMessage(message) && !mMessageDataCache.isRead(message)) {
				currentMessageBatch.add(message);
			} else if(message.equals(startMessage) && !currentMessageBatch.contains(startMessage)) {
				currentMessageBatch.add(message);
			}

			if(message.equals(startMessage)) {
				break;
			}
		}

		Collections.reverse(currentMessageBatch);

		return currentMessageBatch;
	}

	/**
	 * Linear search using equals(); returns -1 when the message is absent, which callers check
	 * before notifying.
	 */
	public int findMessageIndex(WellaNorMessage message) {
		int location = 0;

		for(WellaNorMessage currMessage: mMessages) {
			if(message.equals(currMessage)) {
				return location;
			}
			location++;
		}

		return -1;
	}

	/**
	 * EventBus calls this only while the adapter is registered; under the default thread mode it
	 * runs on the posting thread, so events that reach this adapter must be posted on the main
	 * thread because it notifies the RecyclerView.
	 */
	@Subscribe
	public void onEvent(LocalPlayerEvent messageEvent) {

		// Playback states STOPPED, FINISHED and FAILED are all handled as the end of playback.
		switch(messageEvent.state) {
			case LocalPlayerEvent.STARTED:
				onMessagePlaybackStarted(messageEvent.message);
				break;
			case LocalPlayerEvent.PAUSED:
				onMessagePlaybackPaused(messageEvent.message);
				break;
			case LocalPlayerEvent.RESUMED:
				onMessagePlaybackResumed(messageEvent.message);
				break;
			case LocalPlayerEvent.STOPPED:
			case LocalPlayerEvent.FINISHED:
			case LocalPlayerEvent.FAILED:
				onMessagePlaybackEnded(messageEvent.message);
				break;
		}
	}

	/**
	 * The old timer is dropped first; the rebind then creates a new one for whichever holder shows
	 * the newly started message.
	 */
	private void onMessagePlaybackStarted(WellaNorMessage message) {

		// If there's an existing playback timer, release it and use the new message's data
		if(mPlaybackTimer != null) {
			mPlaybackTimer.release();
			mPlaybackTimer = null;
		}

		notifyMessageUpdated(message);
	}

	private void onMessagePlaybackPaused(WellaNorMessage message) {
		if(mPlaybackTimer != null) {
			// Pausing only removes the pending runnables, so the timer keeps its holder and
			// resume() can post them again.
			mPlaybackTimer.pause();
		}

		notifyMessageUpdated(message);
	}

	private void onMessagePlaybackResumed(WellaNorMessage message) {
		if(mPlaybackTimer != null) {
			mPlaybackTimer.resume();
		}

		notifyMessageUpdated(message);
	}

	private void onMessagePlaybackEnded(WellaNorMessage message) {
		if(mPlaybackTimer != null) {
			// Releasing drops the timer's references to its holder and message; the rebind then
			// shows the ended message with zero progress.
			mPlaybackTimer.release();
			mPlaybackTimer = null;
		}

		notifyMessageUpdated(message);
	}

	@Subscribe
	public void onEvent(LocalRecorderEvent event) {
		switch(event.event) {
			// A finished recording may be a new own message, so it goes through addMessage; the
			// upload events only change icons on a message already in the list.
			case LocalRecorderEvent.STOPPED:
				onMessageRecordingFinished(event.message);
				break;
			case LocalRecorderEvent.UPLOAD_STARTED:
			case LocalRecorderEvent.UPLOAD_FINISHED:
			case LocalRecorderEvent.UPLOAD_FAILED:
			case LocalRecorderEvent.UPLOAD_SENT:
				notifyMessageUpdated(event.message);
				break;
		}
	}

	private void onMessageRecordingFinished(WellaNorMessage message) {
		// Only a recording of the conversation on screen joins the list.
		if(message != null && ConversationUtility.belongsToConversation(message, mConversation)) {
			addMessage(message);
			// Scrolls to index 0, where addMessage placed the recording; if it was already
			// present, the list still scrolls to the newest item.
			mRecyclerView.smoothScrollToPosition(0);
		}
	}

	public void setConversation(Conversation conversation) {
		mConversation = conversation;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Holds the text view of a text item; the shared header fields come from MessageViewHolder.
	 */
	private class TextMessageViewHolder extends MessageViewHolder {
		final TextView textView;

		TextMessageViewHolder(View itemView) {
			super(itemView);

			textView = itemView.findViewById(R.id.tv_message_text);
		}
	}

	private class ImageMessageViewHolder extends MessageViewHolder {
		final ImageView imageView;

		ImageMessageViewHolder(View itemView) {
			super(itemView);

			imageView = itemView.findViewById(R.id.image_thumbnail);
		}
	}

	private class LocationMessageViewHolder extends MessageViewHolder {
		final ImageView imageView;

		LocationMessageViewHolder(View itemView) {
			super(itemView);

			imageView = itemView.findViewById(R.id.location_thumbnail);
		}
	}

	private class AttachmentMessageViewHolder extends MessageViewHolder {
		final TextView filenameView;

		AttachmentMessageViewHolder(View itemView) {
			super(itemView);

			filenameView = itemView.findViewById(R.id.tv_filename);
		}
	}

	/**
	 * The play, pause and resume callbacks are fired by PlayPauseButtonClickListener, and
	 * onItemClick by the other item kinds' click listeners; the adapter itself does not start or
	 * stop playback in these paths.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onItemPlayPressed(View view, int position, WellaNorMessage message);
		void onItemPausePressed(View view, int position, WellaNorMessage message);
		void onItemResumePressed(View view, int position, WellaNorMessage message);
	}

	private class ReUploadButtonClickListener implements View.OnClickListener {

		private SentVoiceMessageViewHolder mViewHolder;

		ReUploadButtonClickListener(SentVoiceMessageViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View view) {

			// The re-upload path runs only while an OnItemClickListener is set, even though it
			// never calls the listener.
			if(mListener != null) {
				int position = mViewHolder.getAdapterPosition();
				if(position == RecyclerView.NO_POSITION) {
					return;
				}
				WellaNorMessage message = mMessages.get(position);

				// The retry is started only when the message's upload has failed and the recorder
				// still holds it in its failed-upload queue.
				if(MessageUtility.didMessageUploadFail(message)) {
					if(WellaNorClient.getInstance().getMessageRecorder().getFailedUploadMessagesQueue().contains(message)) {
						WellaNorClient.getInstance().getMessageRecorder().uploadFailedMessage(message);
					}
				}
			}
		}
	}

	private class PlayPauseButtonClickListener implements View.OnClickListener {

		private VoiceMessageViewHolder mViewHolder;

		PlayPauseButtonClickListener(VoiceMessageViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View view) {

			if(mListener != null) {
				int position = mViewHolder.getAdapterPosition();

				// Bounds are checked instead of comparing with NO_POSITION, so a stale or -1
				// position does nothing.
				if(position >= 0 && position < mMessages.size()) {
					PlayerManager playerManager = PlayerManager.getInstance();
					WellaNorMessage message = mMessages.get(position);

					// Current message is active message. Currently playing, so pause it
					if(playerManager.isActiveMessage(message) && playerManager.isPlaying()) {
						mListener.onItemPausePressed(view, position, message);
						notifyItemChanged(position);
					} else if(playerManager.isActiveMessage(message) && playerManager.isPaused()) {
						mListener.onItemResumePressed(view, position, message);
						notifyItemChanged(position);
					} else {
						mListener.onItemPlayPressed(view, position, message);
						// Starting a new message changes two items, the old active one and this
						// one, so every item is rebound rather than one position.
						notifyDataSetChanged(); // update player play/pause button view
					}
				}
			}
		}
	}

	private void startTrackingTimeForIncomingMessage(WellaNorMessage message, RecyclerView.ViewHolder viewHolder) {

		// At most one timer exists per message id; a second call for the same id does nothing.
		if(!mRecordingTimers.containsKey(message.id)) {
			// The cast is needed because the parameter type is the general holder; callers pass a
			// receiving voice holder.
			MessageRecordingUpdateTimer updateTimer = new MessageRecordingUpdateTimer(message, (ReceivingVoiceMessageViewHolder) viewHolder);
			updateTimer.start();

			mRecordingTimers.put(message.id, updateTimer);
		}
	}

	private void retargetRecordingTimers(WellaNorMessage message, ReceivingVoiceMessageViewHolder viewHolder) {
		MessageRecordingUpdateTimer ownTimer = mRecordingTimers.get(message.id);
		Iterator<MessageRecordingUpdateTimer> iterator = mRecordingTimers.values().iterator();
		while(iterator.hasNext()) {
			MessageRecordingUpdateTimer updateTimer = iterator.next();
			// A recycled holder may still be the target of another message's timer; that timer is
			// stopped and removed so it cannot overwrite this holder's duration text.
			if(updateTimer != ownTimer && updateTimer.mViewHolder == viewHolder) {
				updateTimer.stop();
				iterator.remove();
			}
		}
		if(ownTimer != null) {
			// The message's own timer follows it to whichever holder now shows it.
			ownTimer.mViewHolder = viewHolder;
		}
	}

	private void stopTrackingTimeForIncomingMessage(WellaNorMessage message) {
		// Removing and stopping together keeps the map and the Handler queue in step; an absent id
		// leaves both unchanged.
		MessageRecordingUpdateTimer updateTimer = mRecordingTimers.remove(message.id);

		if(updateTimer != null) {
			updateTimer.stop();
		}
	}

	/**
	 * Once started, the timer refreshes the holder's duration text once a second from
	 * MessageManager and reposts itself until stop() is called.
	 */
	public class MessageRecordingUpdateTimer {
		static final long UPDATE_DELAY_MILLIS = 1000;

		private TimerRunnable mTimer;
		private Handler mHandler;
		private WellaNorMessage mMessage;
		private ReceivingVoiceMessageViewHolder mViewHolder;
		private long mCurrentDuration;

		MessageRecordingUpdateTimer(WellaNorMessage message, ReceivingVoiceMessageViewHolder viewHolder) {
			// The Handler runs on the main looper, so every tick touches the views on the UI
			// thread.
			mHandler = new Handler(viewHolder.itemView.getContext().getMainLooper());
			mMessage = message;
			mTimer = new TimerRunnable();
			mViewHolder = viewHolder;
		}

		public void start() {
			// The first update comes after one second, so a newly bound item shows no timer value
			// until then.
			mHandler.postDelayed(mTimer, UPDATE_DELAY_MILLIS);
		}

		public void stop() {
			// Removes pending ticks of this timer; calling it again, or before start(), has no
			// effect.
			mHandler.removeCallbacks(mTimer);
		}

		public long getCurrentDuration() {
			return mCurrentDuration;
		}

		public WellaNorMessage getMessage() {
			return mMessage;
		}

		private void updateCurrentTime() {
			// The stored duration is also read by onBindReceiveVoiceMessageViewHolder when the
			// holder is bound again.
			mCurrentDuration = MessageManager.getInstance().getIncomingMessageDuration(mMessage);

			String duration = getElapsedTimeText(mCurrentDuration / 1000);
			mViewHolder.durationView.setText(duration);

			// Reposting at the end makes the ticks repeat; removing the runnable in stop() is the
			// only way they end.
			mHandler.postDelayed(mTimer, UPDATE_DELAY_MILLIS);
		}

		private class TimerRunnable implements Runnable {
			@Override
			public void run() {
				updateCurrentTime();
			}
		}
	}

	/**
	 * Uses two runnables on one main-thread Handler: the progress bar is redrawn every 10 ms and
	 * the position text every 1000 ms, both only while mMessage is the player's active message.
	 */
	public class MessagePlaybackUpdateTimer {

		static final long UPDATE_VIEW_DELAY_MILLIS = 10;
		static final long UPDATE_POSITION_DELAY_MILLIS = 1000;

		private PlaybackViewUpdateRunnable mViewRunnable;
		private PlaybackPositionUpdateRunnable mPositionRunnable;
		private Handler mHandler;
		private WellaNorMessage mMessage;
		private VoiceMessageViewHolder mViewHolder;

		MessagePlaybackUpdateTimer(WellaNorMessage message, VoiceMessageViewHolder viewHolder) {
			mHandler = new Handler(viewHolder.itemView.getContext().getMainLooper());
			mMessage = message;
			mViewHolder = viewHolder;
			mViewRunnable = new PlaybackViewUpdateRunnable();
			mPositionRunnable = new PlaybackPositionUpdateRunnable();
		}

		public void start() {
			mHandler.postDelayed(mViewRunnable, UPDATE_VIEW_DELAY_MILLIS);
			mHandler.postDelayed(mPositionRunnable, UPDATE_POSITION_DELAY_MILLIS);
		}

		/**
		 * Posts both runnables again with the same delays as start(); it is meant to follow
		 * pause().
		 */
		public void resume() {
			mHandler.postDelayed(mViewRunnable, UPDATE_VIEW_DELAY_MILLIS);
			mHandler.postDelayed(mPositionRunnable, UPDATE_POSITION_DELAY_MILLIS);
		}

		public void pause() {
			mHandler.removeCallbacks(mViewRunnable);
			mHandler.removeCallbacks(mPositionRunnable);
		}

		public void stop() {
			mHandler.removeCallbacks(mViewRunnable);
			mHandler.removeCallbacks(mPositionRunnable);
		}

		/**
		 * After release the Handler and holder fields are null, so the timer cannot be started
		 * again and getViewHolder() returns null.
		 */
		public void release() {
			stop();
			mHandler = null;
			mMessage = null;
			mViewRunnable = null;
			mPositionRunnable = null;
			mViewHolder = null;
		}

		public RecyclerView.ViewHolder getViewHolder() {
			return mViewHolder;
		}

		public WellaNorMessage getMessage() {
			return mMessage;
		}

		private void updatePlaybackPosition() {

			PlayerManager playerManager = PlayerManager.getInstance();

			// Ticks keep being posted while the message is not active but change nothing, until
			// the timer is paused, stopped or released.
			if(playerManager.isActiveMessage(mMessage)) {
				refreshPlaybackTime(mViewHolder);
			}

			mHandler.postDelayed(mPositionRunnable, UPDATE_POSITION_DELAY_MILLIS);
		}

		private void updatePlaybackViews() {

			PlayerManager playerManager = PlayerManager.getInstance();

			if(playerManager.isActiveMessage(mMessage)) {
				refreshPlaybackViews(mMessage, mViewHolder);
			}

			mHandler.postDelayed(mViewRunnable, UPDATE_VIEW_DELAY_MILLIS);
		}

		private class PlaybackViewUpdateRunnable implements Runnable {
			@Override
			public void run() {
				updatePlaybackViews();
			}
		}

		private class PlaybackPositionUpdateRunnable implements Runnable {
			@Override
			public void run() {
				updatePlaybackPosition();
			}
		}
	}

	/**
	 * Common fields of sent and received voice items; the play/pause listener is set on
	 * playPauseButton when the holder is created.
	 */
	private class VoiceMessageViewHolder extends MessageViewHolder {
		final ImageButton playPauseButton;
		final ImageButton uploadStatusButton;
		final TextView currentPositionView;
		final TextView maxPositionView;
		final ProgressBar progressBar;

		/**
		 * Creates an ViewHolder for a list item of a message.
		 *
		 * @param itemView View for the list item corresponding to the message.
		 */
		VoiceMessageViewHolder(View itemView) {
			super(itemView);

			uploadStatusButton = itemView.findViewById(R.id.btn_upload_status);
			playPauseButton = itemView.findViewById(R.id.btn_play_pause);
			currentPositionView = itemView.findViewById(R.id.tv_playback_position_current);
			maxPositionView = itemView.findViewById(R.id.tv_playback_position_total);
			progressBar = itemView.findViewById(R.id.progress_playback);
		}
	}

	/**
	 * Adds the upload spinner that bindSentVoiceMessageViewHolder shows while an upload is in
	 * progress.
	 */
	private class SentVoiceMessageViewHolder extends VoiceMessageViewHolder {

		final ProgressBar uploadingIndicator;

		/**
		 * Creates an ViewHolder for a list item of a message.
		 *
		 * @param itemView View for the list item corresponding to the message.
		 */
		SentVoiceMessageViewHolder(View itemView) {
			super(itemView);

			uploadingIndicator = itemView.findViewById(R.id.progress_upload);
		}
	}

	/**
	 * Adds the unread dot that bindReceivedVoiceMessageViewHolder shows until the cache reports
	 * the message as read.
	 */
	private class ReceivedVoiceMessageViewHolder extends VoiceMessageViewHolder {
		final View unreadIndicator;

		/**
		 * Creates an ViewHolder for a list item of a message.
		 *
		 * @param itemView View for the list item corresponding to the message.
		 */
		ReceivedVoiceMessageViewHolder(View itemView) {
			super(itemView);

			unreadIndicator = itemView.findViewById(R.id.view_read_status);
		}
	}

	/**
	 * Used for voice messages still being received; durationView is written by the recording
	 * timers as well as by binding.
	 */
	private class ReceivingVoiceMessageViewHolder extends MessageViewHolder {
		final TextView durationView;
		final ImageButton dismissButton;

		/**
		 * Creates an ViewHolder for a list item of a message.
		 *
		 * @param itemView View for the list item corresponding to the message.
		 */
		ReceivingVoiceMessageViewHolder(View itemView) {
			super(itemView);

			durationView = itemView.findViewById(R.id.tv_duration);
			dismissButton = itemView.findViewById(R.id.btn_dismiss);
		}
	}

	/**
	 * Looks up the header, name, date, initials and content container that both the sent and
	 * received item layouts provide.
	 */
	private class MessageViewHolder extends RecyclerView.ViewHolder {
		final TextView nameView;
		final TextView dateView;
		final TextView initialsView;
		final ViewGroup headerView;
		final View containerView;

		/**
		 * Creates an ViewHolder for a list item of a message.
		 *
		 * @param itemView View for the list item corresponding to the message.
		 */
		MessageViewHolder(View itemView) {
			super(itemView);

			headerView = itemView.findViewById(R.id.layout_message_header);
			nameView = itemView.findViewById(R.id.tv_name);
			dateView = itemView.findViewById(R.id.tv_date);
			initialsView = itemView.findViewById(R.id.tv_initials);
			containerView = itemView.findViewById(R.id.layout_message_content);
		}
	}
}

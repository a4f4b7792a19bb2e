/*
 * Shows conversation rows in a RecyclerView, lets a selected group conversation slide sideways to
 * expose favorite, mute and details buttons, and reports row taps and button presses to a
 * Listener. New lists arrive through notifyChannelListUpdated, which diffs them against the
 * current models so only changed rows rebind. Each row gets its own ViewSlideListener, which reads
 * mModels and writes the adapter-wide mShowOptions flag. onBindViewHolder turns that flag and the
 * model's selection into a left margin and an X translation. ConversationItemAnimator records
 * those two values before and after a rebind and animates between them, and after item moves it
 * may scroll the list back to the top.
 */
package io.wellanor.modulo.view.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.wellanor.modulo.R;
import io.wellanor.modulo.managers.RecorderManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.utility.UserUtility;
import io.wellanor.modulo.view.widget.ConversationStateButton;
import io.wellanor.modulo.viewmodel.list.ConversationViewModel;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder> {

    /**
     * Highest first-visible index at which ConversationItemAnimator still scrolls back to the top
     * after a move.
     */
    private static final int AUTO_SCROLL_OFFSET = 1;
    /**
     * Sole view type; getItemViewType returns it for every position.
     */
    private static final int VIEW_TYPE_CHANNEL  = 1;

    private Listener                     mListener;
    /**
     * Replaced as a whole by notifyChannelListUpdated; it starts empty, so getItemCount is 0
     * before the first update.
     */
    private List<ConversationViewModel>  mModels = new ArrayList<>();
    /**
     * One flag for the whole adapter saying whether the options are open; onBindViewHolder applies
     * it only to rows whose model reports isSelected.
     */
    private boolean                      mShowOptions;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater           = LayoutInflater.from(parent.getContext());
        View           view               = inflater.inflate(R.layout.list_item_channel, parent, false);
        ConversationViewHolder viewHolder = new ConversationViewHolder(view);

        // Toggles the shared flag and rebinds this row, so its translation opens or closes and the
        // item animator animates the change.
        View.OnClickListener optionsListener = v -> {
            mShowOptions = !mShowOptions;

            notifyItemChanged(viewHolder.getAdapterPosition());
        };

        // Each button handler clears the open flag without rebinding, ignores holders that no
        // longer have an adapter position, then reports the row's Conversation.
        View.OnClickListener favoritesListener = v -> {
            mShowOptions = false;

            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            ConversationViewModel channel = mModels.get(viewHolder.getAdapterPosition());

            if (mListener != null) {
                mListener.onConversationFavoriteSelected(channel.getConversation());
            }
        };

        View.OnClickListener muteListener = v -> {
            mShowOptions = false;

            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            ConversationViewModel channel = mModels.get(viewHolder.getAdapterPosition());

            if (mListener != null) {
                mListener.onConversationMuteSelected(channel.getConversation());
            }
        };

        View.OnClickListener detailsListener = v -> {
            mShowOptions = false;

            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

            ConversationViewModel channel = mModels.get(viewHolder.getAdapterPosition());

            if (mListener != null) {
                mListener.onConversationDetailsSelected(channel.getConversation());
            }
        };

        // The row body uses a per-holder slide listener that handles both dragging and plain taps,
        // while the buttons keep ordinary click listeners.
        viewHolder.conversationLayout.setOnTouchListener(new ViewSlideListener(viewHolder));
        viewHolder.optionsButton.setOnClickListener(optionsListener);
        viewHolder.favoriteButton.setOnClickListener(favoritesListener);
        viewHolder.muteButton.setOnClickListener(muteListener);
        viewHolder.detailImage.setOnClickListener(detailsListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        Context   context   = holder.itemView.getContext();
        Resources resources = holder.itemView.getResources();
        ConversationViewModel channelViewModel = mModels.get(position);

        // Selected rows get a left margin of the options-button width and, while options are open,
        // a translation equal to ViewSlideListener's mMaxTranslation. Every other row is reset to
        // zero margin and zero translation, which recycled holders need.
        if (channelViewModel.isSelected()) {
            if (mShowOptions) {
                float channelsWidth     = resources.getDimensionPixelOffset(io.wellanor.modulo.R.dimen.view_spacing_normal);
                float optionsSpacing    = resources.getDimensionPixelOffset(io.wellanor.modulo.R.dimen.view_spacing_small);
                float optionWidth       = resources.getDimensionPixelOffset(io.wellanor.modulo.R.dimen.conversation_list_button_height);

                // For example, if the option height were 48 px, normal spacing 16 px and small
                // spacing 8 px, this would be 48*2 + 16*2 + 8 = 136 px.
                float translation       = optionWidth * 2 + channelsWidth * 2 + optionsSpacing;
                holder.conversationLayout.setTranslationX(translation);
            } else {
                holder.conversationLayout.setTranslationX(0);
            }

            float width = resources.getDimensionPixelOffset(io.wellanor.modulo.R.dimen.conversation_list_button_options_width);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.conversationLayout.getLayoutParams();

            layoutParams.setMargins((int) width, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

            holder.conversationLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.conversationLayout.getLayoutParams();

            layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

            holder.conversationLayout.setLayoutParams(layoutParams);
            holder.conversationLayout.setTranslationX(0);
        }

        // Only group conversations get a working options button; for the others the resource id 0
        // leaves the button with no image.
        holder.optionsButton.setEnabled(channelViewModel.isGroupConversation());
        holder.optionsButton.setImageResource(channelViewModel.isGroupConversation() ? R.drawable.ic_more : 0);
        holder.muteButton.setSelected(channelViewModel.isMuted());
        holder.favoriteButton.setSelected(channelViewModel.isFavorited());

        int labelColor = channelViewModel.isEmergency() ? R.color.orange : R.color.black;
        holder.nameLabel.setText(channelViewModel.getDisplayName());
        holder.nameLabel.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), labelColor));

        holder.pttButton.setIsPttConversation(channelViewModel.isSelected());
        holder.pttButton.setIsReceivingForeground(channelViewModel.isPlaying());
        // Background receiving is shown only while receiving and not playing, so the two receiving
        // states never display together.
        holder.pttButton.setIsReceivingBackground(!channelViewModel.isPlaying() && channelViewModel.isReceiving());
        holder.pttButton.setIsMuted(channelViewModel.isMuted());
        holder.pttButton.setRecording(channelViewModel.isRecording());

        // Detail text goes by priority: the active incoming message first, then the relative time
        // of the last event, then nothing. A last event of 0 is treated as no event.
        if (channelViewModel.isReceiving()) {
            // Fallback name used when the model has no message to take the sender from.
            String userName = "A user";

            if (channelViewModel.getMessage() != null) {
                userName = UserUtility.getDisplayName(channelViewModel.getMessage().user);
            }

            holder.detailLabel.setText(context.getString(R.string.notification_active_message, userName));
        } else if (channelViewModel.getLastEvent() != 0) {
            holder.detailLabel.setText(DateUtils.getRelativeTimeSpanString(holder.itemView.getContext(), channelViewModel.getLastEvent(), true).toString());
        } else {
            holder.detailLabel.setText(null);
        }

        if (channelViewModel.getUnreadCount() > 0) {
            // Capped at two digits, so an unread count of 150 shows as 99.
            int count = Math.min(channelViewModel.getUnreadCount(), 99);

            holder.unreadLabel.setText(String.valueOf(count));
            holder.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            holder.unreadLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ConversationViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Stops any view animation still attached to the row once it leaves the window.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CHANNEL;
    }

    public void notifyChannelListUpdated(List<ConversationViewModel> channels) {
        // The diff has to be computed against the old list before mModels is replaced. mModels has
        // to hold the new list before dispatch, because the dispatched notifications trigger
        // rebinds that read it. The caller's list object itself becomes mModels.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ConversationDiffCallback(mModels, channels));

        mModels = channels;

        diff.dispatchUpdatesTo(this);
    }

    /**
     * Rows match by Conversation.equals. Their content matches only when every displayed state
     * flag, the counts, the last event, the same message object and the shown name agree.
     */
    private static class ConversationDiffCallback extends DiffUtil.Callback {

        List<ConversationViewModel> old;
        List<ConversationViewModel> current;

        ConversationDiffCallback(List<ConversationViewModel> oldChannels, List<ConversationViewModel> newChannels) {
            old     = oldChannels;
            current = newChannels;
        }

        @Override
        public int getOldListSize() {
            return old.size();
        }

        @Override
        public int getNewListSize() {
            return current.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Conversation oldConversation = old.get(oldItemPosition).getConversation();
            Conversation newConversation = current.get(newItemPosition).getConversation();

            // Equal conversations count as the same row, so a reordered list yields moves rather
            // than removals and inserts; areContentsTheSame then decides whether the row rebinds.
            return oldConversation.equals(newConversation);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ConversationViewModel oldModel = old.get(oldItemPosition);
            ConversationViewModel newModel = current.get(newItemPosition);

            return oldModel.isPlaying() == newModel.isPlaying() &&
                    oldModel.isRecording() == newModel.isRecording() &&
                    oldModel.isSelected() == newModel.isSelected() &&
                    oldModel.isReceiving() == newModel.isReceiving() &&
                    oldModel.isFavorited() == newModel.isFavorited() &&
                    oldModel.isMuted() == newModel.isMuted() &&
                    oldModel.isEmergency() == newModel.isEmergency() &&
                    oldModel.getUnreadCount() == newModel.getUnreadCount() &&
                    oldModel.getLastEvent() == newModel.getLastEvent() &&
                    oldModel.getMessage() == newModel.getMessage() &&
                    oldModel.getDisplayName().equals(newModel.getDisplayName());
        }
    }

    /**
     * Created once per holder in onCreateViewHolder, so its gesture fields describe only that
     * row's current touch sequence. Dragging is possible only for a selected group conversation;
     * on any other row the listener only detects taps.
     */
    public class ViewSlideListener implements View.OnTouchListener {

        // Squared pixel distance a touch must travel before it counts as a drag
        private static final int MOVE_THRESHOLD = 400;
        private float mInitialTouchX;
        private float mInitialTouchY;
        private float mInitialTranslationX;
        /**
         * Drag bounds in pixels. mMaxTranslation equals the open translation used in
         * onBindViewHolder, and mTranslationThreshold is half of it, the point past which a
         * released drag opens the options.
         */
        private float mMinTranslation;
        private float mMaxTranslation;
        private float mTranslationThreshold;
        /**
         * Captured at ACTION_DOWN and used for the rest of that gesture.
         */
        private boolean mIsChannelSelected;
        /**
         * Becomes true once horizontal travel passes MOVE_THRESHOLD and stays true until the
         * gesture ends in onUp.
         */
        private boolean mIsMoving;

        private ConversationViewHolder mViewHolder;

        ViewSlideListener(ConversationViewHolder viewHolder) {
            mViewHolder = viewHolder;

            Resources resources = viewHolder.itemView.getResources();

            float optionWidth = resources.getDimensionPixelOffset(R.dimen.conversation_list_button_height);
            float optionsWidth = resources.getDimensionPixelOffset(R.dimen.view_spacing_normal);
            float optionsSpacing = resources.getDimensionPixelOffset(R.dimen.view_spacing_small);

            mMinTranslation         = 0;
            mMaxTranslation         = optionsSpacing + optionsWidth * 2 + optionWidth * 2;
            // With a 136 px maximum, a drag released beyond 68 px opens the options.
            mTranslationThreshold   = mMaxTranslation / 2;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Up, cancel and outside all end the gesture through onUp; other actions, such as
            // pointer changes, are not consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return onDown(view, event);
                case MotionEvent.ACTION_MOVE:
                    return onMove(view, event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    return onUp(view, event);
                default:
                    return false;
            }
        }

        private boolean onDown(View view, MotionEvent event) {
            int position = mViewHolder.getAdapterPosition();

            // Only a holder bound to a current position records a start point and drag mode.
            if (position >= 0 && position < mModels.size()) {
                ConversationViewModel conversation = mModels.get(position);
                // Drag mode needs both a group conversation and a selected row.
                mIsChannelSelected = conversation.getConversation() instanceof GroupConversation && conversation.isSelected();
                mInitialTouchX = event.getRawX();
                mInitialTouchY = event.getRawY();
                mInitialTranslationX = view.getTranslationX();
            }

            // Returning true for ACTION_DOWN is what makes the view deliver the following move and
            // up events to this listener.
            return true;
        }

        private boolean onMove(View view, MotionEvent event) {
            // Only horizontal travel counts, and squaring removes the sign. With MOVE_THRESHOLD at
            // 400, a delta of 20 px (400) is not enough, but 21 px (441) starts the drag.
            int horizontalDelta = (int) (event.getRawX() - mInitialTouchX);
            int moveDistanceSq = horizontalDelta * horizontalDelta;

            if (mIsMoving || moveDistanceSq > MOVE_THRESHOLD) {
                mIsMoving = true;

                if (mIsChannelSelected) {
                    // The start translation plus the finger's delta, clamped to
                    // 0..mMaxTranslation. Starting from 0, a 50 px drag gives 50, and a 200 px
                    // drag with a 136 px maximum gives 136.
                    view.setTranslationX(Math.max(Math.min(mInitialTranslationX + horizontalDelta, mMaxTranslation), 0));
                }
            }

            // Move events are consumed only in drag mode.
            return mIsChannelSelected;
        }

        private boolean onUp(View view, MotionEvent event) {
            // A finished drag settles to open or closed. On a row that cannot drag, a gesture that
            // never passed the horizontal threshold counts as a tap if its vertical travel also
            // stayed under it. A selected group row released without dragging falls through
            // unconsumed.
            if (mIsChannelSelected && mIsMoving) {
                finalizeTranslation(view);

                mIsMoving = false;

                return true;
            } else if (!mIsChannelSelected && !mIsMoving) {
                int verticalDelta   = (int) (event.getRawY() - mInitialTouchY);
                int moveDistance    = verticalDelta * verticalDelta;

                if (moveDistance < MOVE_THRESHOLD && mViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Selecting a row closes any open options before the listener learns which
                    // conversation was tapped.
                    mShowOptions = false;

                    notifyItemChanged(mViewHolder.getAdapterPosition());

                    if (mListener != null) {
                        mListener.onConversationSelected(mModels.get(mViewHolder.getAdapterPosition()).getConversation());
                    }

                    return true;
                }
            }

            // Reset for every other ending, including a horizontal swipe on a row that cannot
            // drag, so the next gesture starts fresh.
            mIsMoving = false;

            return false;
        }

        private void finalizeTranslation(View view) {
            // A drag that ends exactly at either bound already sits where the next bind would put
            // it, so only the flag changes. A drag ending in between goes to the nearer side by
            // the threshold, and the rebind lets ConversationItemAnimator animate from the release
            // point to 0 or mMaxTranslation.
            if (view.getTranslationX() == mMaxTranslation) {
                mShowOptions = true;
            } else if (view.getTranslationX() == mMinTranslation) {
                mShowOptions = false;
            } else {
                mShowOptions = view.getTranslationX() >= mTranslationThreshold;

                notifyItemChanged(mViewHolder.getAdapterPosition());
            }
        }
    }

    /**
     * Looks up each child view once at creation, so binds and listeners reuse the references.
     */
    static class ConversationViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout          conversationLayout;
        final ImageButton           optionsButton;
        final ImageButton           favoriteButton;
        final ImageButton           muteButton;
        final LinearLayout          optionsLayout;
        final ConversationStateButton pttButton;
        final TextView              nameLabel;
        final TextView              detailLabel;
        final TextView              unreadLabel;
        final ImageButton           detailImage;

        ConversationViewHolder(View itemView) {
            super(itemView);

            conversationLayout  = itemView.findViewById(R.id.layout_channel);
            optionsButton       = itemView.findViewById(R.id.button_more);
            favoriteButton      = itemView.findViewById(R.id.button_favorite);
            muteButton          = itemView.findViewById(R.id.button_mute);
            optionsLayout       = itemView.findViewById(R.id.layout_channel_options);
            pttButton           = itemView.findViewById(R.id.button_channel_state);
            nameLabel           = itemView.findViewById(R.id.label_channel_name);
            detailLabel         = itemView.findViewById(R.id.label_channel_detail);
            unreadLabel         = itemView.findViewById(R.id.label_unread_count);
            detailImage         = itemView.findViewById(R.id.button_detail);
        }
    }

    /**
     * Adds translation and left-margin animations to change animations, and after moves may scroll
     * to the top. It relies on canReuseUpdatedViewHolder returning true, so one holder is measured
     * before and after a rebind, and the recorded values differ only by what onBindViewHolder
     * changed.
     */
    public static class ConversationItemAnimator extends DefaultItemAnimator {

        private RecorderManager                              mRecorderManager;
        private RecyclerView                                 mRecyclerView;
        private ItemAnimatorFinishedListener            mAnimationListener;
        public ConversationItemAnimator(RecyclerView recyclerView, RecorderManager recorderManager) {
            super();

            mRecyclerView = recyclerView;
            mRecorderManager = recorderManager;
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
            // The casts assume this animator serves this adapter's list: both record methods
            // return ConversationItemInfo, and the adapter only creates ConversationViewHolder.
            ConversationViewHolder viewHolder      = (ConversationViewHolder) newHolder;
            ConversationItemInfo   preConversationInfo  = (ConversationItemInfo) preInfo;
            ConversationItemInfo   postConversationInfo = (ConversationItemInfo) postInfo;
            ArrayList<Animator>     animators           = new ArrayList<>();

            // For example, releasing a drag at 100 px with a 136 px maximum records 100 before and
            // 136 after the rebind, so the row glides the last 36 px in 200 ms.
            if (preConversationInfo.translationX != postConversationInfo.translationX) {
                ValueAnimator translationAnimator = ValueAnimator.ofFloat(preConversationInfo.translationX, postConversationInfo.translationX);

                translationAnimator.setDuration(200);
                translationAnimator.addUpdateListener(animation -> viewHolder.conversationLayout.setTranslationX((Float) animation.getAnimatedValue()));

                animators.add(translationAnimator);
            }

            if (preConversationInfo.marginLeft != postConversationInfo.marginLeft) {
                ValueAnimator marginAnimator = ValueAnimator.ofInt(preConversationInfo.marginLeft, postConversationInfo.marginLeft);

                marginAnimator.setDuration(200);
                marginAnimator.addUpdateListener(animation -> {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.conversationLayout.getLayoutParams();

                    layoutParams.setMargins((Integer) animation.getAnimatedValue(), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

                    viewHolder.conversationLayout.setLayoutParams(layoutParams);
                });

                animators.add(marginAnimator);
            }

            // Both animations run together under one interpolator, and when they end the new
            // holder is reported finished; the default change handling in super still runs
            // afterwards.
            if (!animators.isEmpty()) {
                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.playTogether(animators);
                animatorSet.setDuration(200);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dispatchAnimationFinished(newHolder);
                    }
                });
                animatorSet.start();
            }

            return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
        }

        @Override
        public ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List<Object> payloads) {
            ConversationItemInfo info = new ConversationItemInfo();

            info.setFrom(viewHolder);

            return info;
        }

        @Override
        public ItemHolderInfo recordPostLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder) {
            ConversationItemInfo info = new ConversationItemInfo();

            info.setFrom(viewHolder);

            return info;
        }

        @Override
        public void onMoveStarting(RecyclerView.ViewHolder item) {
            super.onMoveStarting(item);

            // Only one finish listener is registered per batch of moves; it clears
            // mAnimationListener when it runs, so the next batch registers again. isRunning calls
            // it at once if nothing is animating, otherwise when all animations end.
            if (mAnimationListener == null) {
                isRunning(mAnimationListener = () -> {
                    int firstIndex = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // Scrolls to the top while recording, or when the list is already near the
                    // top: a first visible index of 0 or 1 scrolls, while 2 or more does not.
                    if (mRecorderManager.isRecording() || firstIndex <= AUTO_SCROLL_OFFSET) {
                        mRecyclerView.smoothScrollToPosition(0);
                    }

                    mAnimationListener = null;
                });
            }
        }

        @Override
        public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
            // Reusing the holder makes old and new holder the same object, which lets
            // animateChange animate one row's own translation and margin.
            return true;
        }

        private class ConversationItemInfo extends ItemHolderInfo {

            float translationX;
            int   marginLeft;

            @Override
            public ItemHolderInfo setFrom(RecyclerView.ViewHolder holder) {
                // Holders of other types leave both fields at 0.
                if (holder instanceof ConversationViewHolder) {
                    ConversationViewHolder viewHolder = (ConversationViewHolder) holder;

                    translationX = viewHolder.conversationLayout.getTranslationX();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.conversationLayout.getLayoutParams();
                    marginLeft = layoutParams.leftMargin;
                }

                return super.setFrom(holder);
            }
        }
    }

    /**
     * Callbacks receive the row's Conversation, not the view model. onConversationSelected fires
     * on a tap of an unselected or non-group row, and the other three fire on the matching
     * buttons.
     */
    public interface Listener {

        void onConversationSelected(Conversation conversation);

        void onConversationFavoriteSelected(Conversation conversation);

        void onConversationMuteSelected(Conversation conversation);

        void onConversationDetailsSelected(Conversation conversation);
    }
}

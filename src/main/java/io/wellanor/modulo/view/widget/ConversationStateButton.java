/*
 * Exposes six boolean flags as custom drawable states, so state-based drawables can change the
 * button's look. The flags start from XML attributes or are changed by setters. Each setter calls
 * refreshDrawableState, which makes the view rebuild its state through onCreateDrawableState and
 * call drawableStateChanged. Only one custom state is added at a time, chosen in this priority:
 * recording, recording stopped, receiving foreground, receiving background, push-to-talk
 * destination, muted. drawableStateChanged then follows the same priority to clear the background
 * tint or apply a tint.
 */
package io.wellanor.modulo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import io.wellanor.modulo.R;

public class ConversationStateButton extends AppCompatImageButton {

    /**
     * Each array holds one custom attribute that is merged into the drawable state, so selectors
     * can match on it.
     */
    private static final int[] STATE_RECORDING = new int[] { R.attr.state_recording_started };
    private static final int[] STATE_RECORDING_FINISHED = new int[] { R.attr.state_recording_stopped };
    private static final int[] STATE_RECEIVING_FOREGROUND = new int[] { R.attr.state_receiving_foreground };
    private static final int[] STATE_RECEIVING_BACKGROUND = new int[] { R.attr.state_receiving_background };
    private static final int[] STATE_PTT_DESTINATION = new int[] { R.attr.state_ptt_destination };
    private static final int[] STATE_MUTED = new int[] { R.attr.state_muted };

    /**
     * All flags default to false; the one-argument constructor leaves them that way.
     */
    private boolean mIsMuted = false;
    private boolean mIsPttConversation = false;
    private boolean mIsRecording = false;
    private boolean mIsRecordingStopped = false;
    private boolean mIsReceivingBackground = false;
    private boolean mIsReceivingForeground = false;

    public ConversationStateButton(Context context) {
        super(context);
    }

    public ConversationStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the starting flags from XML; a missing attribute keeps its flag false.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ConversationStateButton, 0, 0);
        try {
            // Styleable indices: 0 muted, 1 ptt destination, 2 receiving background,
            // 3 receiving foreground, 4 recording started, 5 recording stopped
            mIsMuted = typedArray.getBoolean(0, false);
            mIsPttConversation = typedArray.getBoolean(1, false);
            mIsRecording = typedArray.getBoolean(4, false);
            mIsRecordingStopped = typedArray.getBoolean(5, false);
            mIsReceivingBackground = typedArray.getBoolean(2, false);
            mIsReceivingForeground = typedArray.getBoolean(3, false);
        } finally {
            // Recycled in finally so the array is released even if reading an attribute throws.
            typedArray.recycle();
        }
    }

    /* View Methods */


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // mergeDrawableStates writes into the free tail of this array, so extra slots must be
        // reserved here; at most one of them is used.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 5);

        // Only the highest-priority flag that is true is added. For example, if recording and
        // muted are both true, only the recording state appears and selectors cannot see muted.
        if (mIsRecording) {
            mergeDrawableStates(drawableState, STATE_RECORDING);
        } else if (mIsRecordingStopped) {
            mergeDrawableStates(drawableState, STATE_RECORDING_FINISHED);
        } else if (mIsReceivingForeground) {
            mergeDrawableStates(drawableState, STATE_RECEIVING_FOREGROUND);
        } else if (mIsReceivingBackground) {
            mergeDrawableStates(drawableState, STATE_RECEIVING_BACKGROUND);
        } else if (mIsPttConversation) {
            mergeDrawableStates(drawableState, STATE_PTT_DESTINATION);
        } else if (mIsMuted) {
            mergeDrawableStates(drawableState, STATE_MUTED);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Clearing the tint with null lets the background show its own colors in these states.
        if (mIsRecording) {
            setSupportBackgroundTintList(null);
        } else if (mIsRecordingStopped) {
            setSupportBackgroundTintList(null);
        } else if (mIsReceivingForeground) {
            setSupportBackgroundTintList(null);
        } else if (mIsReceivingBackground) {
            // The tint is a color state list, so its color also follows the current drawable
            // state.
            setSupportBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.bg_button_destination_state_tint));
        } else if (mIsPttConversation) {
            setSupportBackgroundTintList(null);
        } else if (mIsMuted) {
            setSupportBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.bg_button_destination_state_tint));
        } else {
            // Default tint for all other states
            setSupportBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.bg_button_destination_state_tint));
        }
    }

    /* Public Getter/Setter Methods */

    public boolean isMuted() {
        // These getters return the raw flags, not the single state shown. For example, isMuted can
        // be true while the button shows the recording state.
        return mIsMuted;
    }

    public boolean isPttConversation() {
        return mIsPttConversation;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isIsRecordingStopped() {
        return mIsRecordingStopped;
    }

    public boolean isIsReceivingForeground() {
        return mIsReceivingForeground;
    }

    public boolean isIsReceivingBackground() {
        return mIsReceivingBackground;
    }

    public void setIsMuted(boolean isMuted) {
        mIsMuted = isMuted;
        // Refreshes even when the value is unchanged, unlike the two receiving setters.
        refreshDrawableState();
    }

    public void setIsPttConversation(boolean isPtt) {
        mIsPttConversation = isPtt;
        refreshDrawableState();
    }

    public void setRecording(boolean isRecording) {
        mIsRecording = isRecording;
        // Every setRecording call clears the stopped flag, so mIsRecordingStopped can become true
        // only from its XML attribute.
        mIsRecordingStopped = false;
        refreshDrawableState();
    }

    public void setIsReceivingBackground(boolean isReceivingBackground) {
        // Refreshes only on a real change, which skips rebuilding the drawable state for repeated
        // calls.
        if (mIsReceivingBackground != isReceivingBackground) {
            mIsReceivingBackground = isReceivingBackground;
            refreshDrawableState();
        }
    }

    public void setIsReceivingForeground(boolean isReceivingForeground) {
        if (mIsReceivingForeground != isReceivingForeground) {
            mIsReceivingForeground = isReceivingForeground;
            refreshDrawableState();
        }
    }

}

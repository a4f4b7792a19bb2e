package io.wellanor.modulo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import io.wellanor.modulo.R;
import io.wellanor.modulo.utility.misc.HoldTouchListener;

/**
 * The compose bar under a conversation: a text field with attach, send and record buttons. While
 * recording it shows the recording layout with the upload status and the duration instead.
 * With push-to-talk on, holding the record button records; otherwise a tap starts or stops.
 */
public class MessageBar extends FrameLayout implements HoldTouchListener.Listener {

    public interface MessageBarListener {
        void onSendTextMessageClick(String message);

        void onAttachFileClick(View anchor);

        void onRecordButtonClicked();

        void onRecordButtonPressed();

        void onRecordButtonReleased();
    }

    public enum State {
        DEFAULT,
        RECORDING
    }

    private MessageBarListener mListener;
    private EditText mInput;
    private View mComposeLayout;
    private View mRecordingLayout;
    private View mSendButton;
    private View mRecordButton;
    private TextView mStatusView;
    private TextView mDurationView;

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_message_compose_bar, this, true);
        mInput = findViewById(R.id.msg_edit_text);
        mComposeLayout = findViewById(R.id.layout_compose);
        mRecordingLayout = findViewById(R.id.layout_recording);
        mSendButton = findViewById(R.id.btn_send_message);
        mRecordButton = findViewById(R.id.btn_record);
        mStatusView = findViewById(R.id.tv_recording_status);
        mDurationView = findViewById(R.id.tv_recording_duration);

        mSendButton.setOnClickListener(v -> {
            if (mListener != null) mListener.onSendTextMessageClick(mInput.getText().toString());
        });
        findViewById(R.id.btn_attach).setOnClickListener(v -> {
            if (mListener != null) mListener.onAttachFileClick(v);
        });
        setPttEnabled(false);
    }

    public void setListener(MessageBarListener listener) {
        mListener = listener;
    }

    public void setRecordingLayoutBackgroundColor(@ColorRes int color) {
        mRecordingLayout.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Push-to-talk records while the button is held; tap-to-talk toggles on each tap.
     */
    public void setPttEnabled(boolean enabled) {
        if (enabled) {
            mRecordButton.setOnClickListener(null);
            mRecordButton.setOnTouchListener(new HoldTouchListener(getContext(), this));
        } else {
            mRecordButton.setOnTouchListener(null);
            mRecordButton.setOnClickListener(v -> onButtonClicked());
        }
    }

    public void setDuration(String duration) {
        mDurationView.setText(duration);
    }

    public void setStatus(@StringRes int status) {
        mStatusView.setText(status);
    }

    public void setState(State state) {
        mComposeLayout.setVisibility(state == State.DEFAULT ? View.VISIBLE : View.GONE);
        mRecordingLayout.setVisibility(state == State.RECORDING ? View.VISIBLE : View.GONE);
    }

    public void setActionButtonEnabled(boolean enabled) {
        mSendButton.setEnabled(enabled);
        mRecordButton.setEnabled(enabled);
    }

    public void clearMessageInput() {
        mInput.setText(null);
    }

    @Override
    public void onButtonPressed() {
        if (mListener != null) mListener.onRecordButtonPressed();
    }

    @Override
    public void onButtonReleased() {
        if (mListener != null) mListener.onRecordButtonReleased();
    }

    @Override
    public void onButtonClicked() {
        if (mListener != null) mListener.onRecordButtonClicked();
    }
}

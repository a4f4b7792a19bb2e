/*
 * Shows an upload's state with a child label and progress bar inflated from a layout. Both
 * constructors run init, which inflates and finds the children and then applies a starting state.
 * setUploadState dispatches to one private method per state. Each state other than normal sets the
 * label and bar outright and makes the whole view visible, while normal only hides the view.
 */
package io.wellanor.modulo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import io.wellanor.modulo.R;

public class UploadStatusView extends FrameLayout {

    /**
     * Source-only retention, so lint can flag ints passed to setUploadState that are not one of
     * the five constants; nothing is checked at run time.
     */
    @IntDef({
            STATE_NORMAL,
            STATE_QUEUED,
            STATE_UPLOADING,
            STATE_FINISHED,
            STATE_FAILED
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface UploadState {}

    public static final int STATE_NORMAL = 0;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;

    private TextView mStatusLabel;
    private ProgressBar mProgressBar;

    public UploadStatusView(final @NonNull Context context) {

        super(context);

        init(context);
    }

    public UploadStatusView(final @NonNull Context context, final @NonNull AttributeSet attrs) {

        super(context, attrs);

        init(context);
    }

    private void init(final @NonNull Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot true puts the inflated views under this FrameLayout, so the lookups below
        // must come after this call.
        inflater.inflate(R.layout.view_upload_status, this, true);

        mStatusLabel = findViewById(R.id.label_upload_state);
        mProgressBar = findViewById(R.id.progress_upload);

        // The layout editor preview shows the failed state, which fills the label's icon, text and
        // padding; at run time the view starts hidden.
        if (isInEditMode()) {

            setUploadState(STATE_FAILED);
        }

        else {

            setUploadState(STATE_NORMAL);
        }
    }

    public void setUploadState(final @UploadState int uploadState) {

        // An int matching none of the cases leaves the view unchanged.
        switch (uploadState) {

            case STATE_NORMAL:

                setUploadStateNormal();
                return;

            case STATE_QUEUED:

                setUploadStateQueued();
                return;

            case STATE_UPLOADING:

                setUploadStateUploading();
                return;

            case STATE_FINISHED:

                setUploadStateFinished();
                return;

            case STATE_FAILED:

                setUploadStateFailed();
        }
    }

    private void setUploadStateNormal() {

        // INVISIBLE keeps the view's space in the parent, and the children keep their last
        // settings until another state overwrites them.
        setVisibility(INVISIBLE);
    }

    private void setUploadStateQueued() {

        // Every visible state sets the bar's visibility and the label's text, icon, padding and
        // visibility, so none of them depends on the previous state.
        mProgressBar.setVisibility(GONE);

        mStatusLabel.setText(null);
        mStatusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_upload_queued, 0, 0, 0);
        mStatusLabel.setCompoundDrawablePadding(0);
        mStatusLabel.setVisibility(VISIBLE);

        // Required because the normal state may have left the whole view invisible.
        setVisibility(VISIBLE);
    }

    private void setUploadStateUploading() {

        mStatusLabel.setText(null);
        mStatusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_upload_queued, 0, 0, 0);
        mStatusLabel.setCompoundDrawablePadding(0);
        mStatusLabel.setVisibility(GONE);

        mProgressBar.setVisibility(VISIBLE);

        setVisibility(VISIBLE);
    }

    private void setUploadStateFinished() {

        mProgressBar.setVisibility(GONE);

        mStatusLabel.setText(null);
        mStatusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_upload_finished, 0, 0, 0);
        mStatusLabel.setCompoundDrawablePadding(0);
        mStatusLabel.setVisibility(VISIBLE);

        setVisibility(VISIBLE);
    }

    private void setUploadStateFailed() {

        // Only this state gives the label text, so only here is the icon spaced from it by a
        // resource dimension; the other states use zero padding.
        final int compoundDrawablePadding = getContext().getResources()
                .getDimensionPixelSize(R.dimen.view_spacing_tiny);

        mProgressBar.setVisibility(GONE);

        mStatusLabel.setText(R.string.message_detail_retry);
        mStatusLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_upload_failed, 0, 0, 0);
        mStatusLabel.setCompoundDrawablePadding(compoundDrawablePadding);
        mStatusLabel.setVisibility(VISIBLE);

        setVisibility(VISIBLE);
    }
}

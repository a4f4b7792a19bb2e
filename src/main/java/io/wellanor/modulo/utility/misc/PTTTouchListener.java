package io.wellanor.modulo.utility.misc;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import io.wellanor.modulo.R;
import io.wellanor.modulo.application.WellaNorApplication;
import io.wellanor.modulo.managers.SettingsManager;

import javax.inject.Inject;

/**
 * This class implements an OnTouchListener for Views that can be
 * used to access touch timings of a View.
 */
public class PTTTouchListener implements View.OnTouchListener
{
    /**
     * A hold longer than MAX_CLICK_DURATION reports onButtonPressed. Releasing, or dragging off
     * the view, then reports onButtonReleased. A shorter tap reports nothing to the listener and
     * may show a one-time usage alert.
     */
    public interface Listener
    {
        void onButtonPressed();

        void onButtonReleased();
    }

    private static final long MAX_CLICK_DURATION = 200;

    private Handler mHandler;
    private Runnable mClickDurationRunnable;
    private Rect mViewBounds;
    private Context mContext;

    protected Listener mListener;
    /**
     * Makes down and up take effect once per press, so the real up after a drag-off is ignored.
     */
    private Boolean mIsTouchActive;

    @Inject
    SettingsManager mSettings;

    /**
     * @param context Context to use to create the Handler.
     * @param listener Listener that will be notified when the view is pressed and released.
     */
    public PTTTouchListener(Context context, Listener listener)
    {
        mViewBounds = null;
        mIsTouchActive = false;
        mHandler = new Handler(context.getMainLooper());
        mListener = listener;
        // The application context is cast to WellaNorApplication for injection, so it must be
        // one.
        mContext = context.getApplicationContext();

        ((WellaNorApplication)mContext).component.inject(this);
    }

    /**
     * @param view View that was touched.
     * @param motionEvent The touch event that occurs.
     * @return True for down, up, cancel and move events, false otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            default:
                return false;
            case MotionEvent.ACTION_DOWN:
                onButtonDown();
                // Bounds are captured at press time in parent coordinates, and later moves are
                // tested against them.
                mViewBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mViewBounds = null;
                onButtonUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging outside ends the press at once, before the finger lifts.
                if (isOutsideViewBounds(view, motionEvent))
                    onButtonUp();
                break;
        }

        return true;
    }

    private boolean isOutsideViewBounds(View view, MotionEvent event)
    {
        // Event coordinates are relative to the view. Adding the view's offset puts them in the
        // same parent coordinates as mViewBounds.
        int x = view.getLeft() + (int)event.getX();
        int y = view.getTop() + (int)event.getY();

        return mViewBounds != null && !mViewBounds.contains(x, y);
    }

    private void onButtonDown()
    {
        if (mIsTouchActive)
            return;

        mIsTouchActive = true;

        mClickDurationRunnable = () -> {
                    mClickDurationRunnable = null;

                    if (mListener != null)
                        mListener.onButtonPressed();
                };

        mHandler.postDelayed(mClickDurationRunnable, MAX_CLICK_DURATION);
    }

    private void onButtonUp()
    {
        if (!mIsTouchActive)
            return;

        mIsTouchActive = false;

        if (mClickDurationRunnable != null)
        {
            mHandler.removeCallbacks(mClickDurationRunnable);
            mClickDurationRunnable = null;

            // Short-tap path. The alert shows only while pending and is then cleared, so it
            // appears at most once.
            if (mSettings.isPttUsageAlertPending())
            {
                Toast.makeText(mContext, R.string.ptt_usage_alert, Toast.LENGTH_LONG).show();
                mSettings.setPttUsageAlertPending(false);
            }
        }
        else if (mListener != null)
            mListener.onButtonReleased();
    }
}

package io.wellanor.modulo.utility.misc;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class implements an OnTouchListener for Views that can be
 * used to detect the time it the view is touched.
 */
public class HoldTouchListener implements View.OnTouchListener
{
    public interface Listener
    {
        void onButtonPressed();

        void onButtonReleased();

        void onButtonClicked();
    }

    /**
     * Milliseconds a press must last before it counts as a hold instead of a click.
     */
    public static final long MAX_CLICK_DURATION = 200;

    private Handler mHandler;
    private Listener mListener;
    private ClickDurationRunnable mDurationRunnable;

    /**
     * @param context Context that will be used to create the Handler.
     * @param listener Listener that will be called when the function passes onButtonPressed,
     *                 onButtoReleased and onButtonClicked events.
     */
    public HoldTouchListener(Context context, Listener listener)
    {
        // The main looper makes the delayed hold callback run on the UI thread.
        mHandler = new Handler(context.getMainLooper());
        mListener = listener;
    }

    /**
     * @param view View that was touched.
     * @param motionEvent The touch event that occurs.
     *
     * @return True for down and up events, false otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            default:
                return false;
            case MotionEvent.ACTION_DOWN:
                onButtonPressed();
                break;
            case MotionEvent.ACTION_UP:
                onButtonReleased();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDurationRunnable != null)
                {
                    mHandler.removeCallbacks(mDurationRunnable);
                    mDurationRunnable = null;
                }
                else if (mListener != null)
                    mListener.onButtonReleased();
                return false;
        }

        return true;
    }

    /**
     * Schedules the hold callback. A release before it runs cancels it.
     */
    private void onButtonPressed()
    {
        mDurationRunnable = new ClickDurationRunnable();
        mHandler.postDelayed(mDurationRunnable, MAX_CLICK_DURATION);
    }

    /**
     * A pending runnable means the press lasted under MAX_CLICK_DURATION. Then only
     * onButtonClicked fires, never onButtonPressed or onButtonReleased. After a hold, only
     * onButtonReleased fires.
     */
    private void onButtonReleased()
    {
        if (mDurationRunnable != null)
        {
            mHandler.removeCallbacks(mDurationRunnable);
            mDurationRunnable = null;

            if (mListener != null)
                mListener.onButtonClicked();
        }
        else if (mListener != null)
            mListener.onButtonReleased();
    }

    private class ClickDurationRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // A cleared field marks the press as a hold, so the later release reports
            // onButtonReleased.
            mDurationRunnable = null;

            if (mListener != null)
                mListener.onButtonPressed();
        }
    }
}

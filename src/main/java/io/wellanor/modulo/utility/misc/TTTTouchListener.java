package io.wellanor.modulo.utility.misc;

import android.content.Context;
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
public class TTTTouchListener implements View.OnTouchListener
{
    /**
     * A release within 500 ms of the press reports onButtonClicked. A longer hold reports nothing
     * but may show the one-time usage alert.
     */
    public interface Listener
    {
        void onButtonClicked();
    }

    protected Listener mListener;
    protected Runnable mTimeoutRunnable;
    protected Handler mHandler;
    boolean mDidTimeout;
    protected Context mContext;

    @Inject
    SettingsManager mSettings;

    /**
     * @param context Context to use to create the Handler.
     * @param listener Listener that will be notified when the view is clicked.
     */
    public TTTTouchListener(Context context, Listener listener)
    {
        mListener = listener;
        // A Handler without a looper binds to the constructing thread's looper, so construction
        // needs a thread that has one.
        mHandler = new Handler();
        mContext = context.getApplicationContext();

        ((WellaNorApplication) mContext).component.inject(this);
    }

    /**
     * @param view View that was touched.
     * @param motionEvent The tap event that occurs.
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
                onButtonDown();
                break;
            case MotionEvent.ACTION_UP:
                onButtonUp();
                break;
        }

        return true;
    }

    private void onButtonDown()
    {
        startTimeout();
    }

    private void onButtonUp()
    {
        // Cancelling first stops the timeout from firing after release and altering mDidTimeout.
        cancelTimeout();

        if (!mDidTimeout && mListener != null)
        {
            mListener.onButtonClicked();
        }

        // This uses the same pending flag that PTTTouchListener clears, so showing either alert
        // suppresses both.
        if (mDidTimeout && mSettings.isPttUsageAlertPending())
        {
            Toast.makeText(mContext, R.string.ttt_usage_alert, Toast.LENGTH_LONG).show();
            mSettings.setPttUsageAlertPending(false);
        }
    }

    private void startTimeout()
    {
        // Reset on every press so an earlier timeout cannot block the next click.
        mDidTimeout = false;

        mTimeoutRunnable = new TimeoutRunnable();
        // A press still held after 500 ms counts as timed out and will not report a click.
        mHandler.postDelayed(mTimeoutRunnable, 500);
    }

    private void cancelTimeout()
    {
        if (mTimeoutRunnable != null)
            mHandler.removeCallbacks(mTimeoutRunnable);

        mTimeoutRunnable = null;
    }

    class TimeoutRunnable implements Runnable
    {
        @Override
        public void run()
        {
            mDidTimeout = true;
            mTimeoutRunnable = null;
        }
    }
}

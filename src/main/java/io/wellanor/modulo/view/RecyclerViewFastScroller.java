package io.wellanor.modulo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A draggable handle beside a RecyclerView: dragging it scrolls the list, and the list's layout
 * manager (FastScrollLayoutManager) moves it as the list scrolls.
 */
public class RecyclerViewFastScroller extends FrameLayout {

    private static final int HANDLE_HEIGHT_DP = 48;

    private final View mHandle;
    private RecyclerView mRecyclerView;

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandle = new View(context);
        mHandle.setBackgroundColor(Color.GRAY);
        int height = (int) (HANDLE_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        addView(mHandle, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Attaches the scroller to a list; null detaches it.
     */
    public void setRecyclerView(@Nullable RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        updateHandlePosition();
    }

    /**
     * Places the handle at the list's scroll fraction.
     */
    public void updateHandlePosition() {
        if (mRecyclerView == null) return;
        int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        float fraction = range > 0 ? mRecyclerView.computeVerticalScrollOffset() / (float) range : 0f;
        mHandle.setTranslationY(fraction * (getHeight() - mHandle.getHeight()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                int last = mRecyclerView.getAdapter().getItemCount() - 1;
                mRecyclerView.scrollToPosition(Math.round(fraction * last));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

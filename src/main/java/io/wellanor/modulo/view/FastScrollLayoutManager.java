package io.wellanor.modulo.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that moves the fast scroller's handle whenever the list scrolls
 * or lays out again.
 */
public class FastScrollLayoutManager extends LinearLayoutManager {

    private final RecyclerViewFastScroller mScroller;

    public FastScrollLayoutManager(RecyclerView recyclerView, RecyclerViewFastScroller scroller) {
        super(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        mScroller = scroller;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        mScroller.updateHandlePosition();
        return scrolled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        mScroller.updateHandlePosition();
    }
}

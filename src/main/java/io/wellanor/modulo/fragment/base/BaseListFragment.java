/*
 * Builds a list screen whose ViewAnimator switches between list, loading, empty and error
 * children, with pull-to-refresh on three of them. onCreateView binds the views and onViewCreated
 * picks a layout manager. Subclasses then call setRecyclerViewAdapter or setViewState to choose
 * the child, and setRefreshing to show the spinner on whichever child is displayed. Turning fast
 * scrolling on or off changes the layout manager, the scroller's binding and a right margin
 * together.
 */
package io.wellanor.modulo.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.wellanor.modulo.R;
import io.wellanor.modulo.view.FastScrollLayoutManager;
import io.wellanor.modulo.view.RecyclerViewFastScroller;

public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * These values are used directly as child indices of the animator, so their order must match
     * the order of the children in the list layout.
     */
    protected static final int STATE_LIST = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_EMPTY = 2;
    protected static final int STATE_ERROR = 3;

    private boolean mIsFastScrollEnabled;
    private ViewAnimator mViewAnimator;

    protected RecyclerView mRecyclerView;
    protected RecyclerViewFastScroller mFastScroller;

    protected SwipeRefreshLayout mRefreshLayout;
    protected SwipeRefreshLayout mEmptyRefreshLayout;
    protected SwipeRefreshLayout mErrorRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_list, container, false);

        mViewAnimator = root.findViewById(R.id.view_animator);
        mRecyclerView = root.findViewById(R.id.recycler);
        mFastScroller = root.findViewById(R.id.view_fast_scroll);

        mRefreshLayout = root.findViewById(R.id.layout_swipe_recycler);
        // All three refresh layouts report to this fragment's onRefresh, which does nothing until
        // a subclass overrides it.
        mRefreshLayout.setOnRefreshListener(this);

        mEmptyRefreshLayout = root.findViewById(R.id.layout_swipe_empty);
        mEmptyRefreshLayout.setOnRefreshListener(this);

        mErrorRefreshLayout = root.findViewById(R.id.layout_swipe_error);
        mErrorRefreshLayout.setOnRefreshListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        updateRecyclerViewLayout();
    }

    @Override
    public void onDestroyView()
    {
        mViewAnimator = null;
        mRecyclerView = null;

        super.onDestroyView();
    }

    @Override
    public void onRefresh()
    {

    }

    protected void setViewState(int state, boolean animate)
    {
        // The layout's animations are saved so they can be restored after an instant switch.
        Animation in = mViewAnimator.getInAnimation();
        Animation out = mViewAnimator.getOutAnimation();

        if(!animate)
        {
            mViewAnimator.setInAnimation(null);
            mViewAnimator.setOutAnimation(null);
        }

        // The state must be one of the STATE_ constants, since it is passed straight through as
        // the child index.
        mViewAnimator.setDisplayedChild(state);

        if(!animate)
        {
            mViewAnimator.setInAnimation(in);
            mViewAnimator.setOutAnimation(out);
        }
    }

    protected void setRefreshing(boolean refreshing)
    {
        if(refreshing)
        {
            // Only the refresh layout of the displayed child spins; in the loading state nothing
            // spins, because that child has no refresh layout.
            switch(mViewAnimator.getDisplayedChild())
            {
                case STATE_LIST:
                    mRefreshLayout.setRefreshing(true);
                    break;

                case STATE_EMPTY:
                    mEmptyRefreshLayout.setRefreshing(true);
                    break;

                case STATE_ERROR:
                    mErrorRefreshLayout.setRefreshing(true);
                    break;
            }
        }
        else
        {
            // Stopping clears all three layouts, whichever child was showing when the refresh
            // began.
            mRefreshLayout.setRefreshing(false);
            mEmptyRefreshLayout.setRefreshing(false);
            mErrorRefreshLayout.setRefreshing(false);
        }
    }

    protected void setFastScrollEnabled(boolean enabled)
    {
        // Skipping an unchanged value avoids building a new layout manager when nothing has
        // changed.
        if(mIsFastScrollEnabled != enabled)
        {
            mIsFastScrollEnabled = enabled;
            updateRecyclerViewLayout();
        }
    }

    private void updateRecyclerViewLayout()
    {
        // FastScrollLayoutManager is assignable to LinearLayoutManager here, so either branch fits
        // the same variable.
        LinearLayoutManager layoutManager = mIsFastScrollEnabled
            ? new FastScrollLayoutManager(mRecyclerView, mFastScroller)
            : new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        // Passing null unbinds the scroller when fast scrolling is off.
        mFastScroller.setRecyclerView(mIsFastScrollEnabled ? mRecyclerView : null);

        // With fast scrolling on, the list's refresh layout gets a right margin equal to the
        // scroller width; with it off, the margin goes back to 0.
        int refreshMargin = mIsFastScrollEnabled
            ? getResources().getDimensionPixelSize(R.dimen.width_fast_scroller)
            : 0;

        // The cast requires the refresh layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) mRefreshLayout.getLayoutParams());
        params.setMargins(params.leftMargin, params.topMargin, refreshMargin, params.bottomMargin);
        mRefreshLayout.setLayoutParams(params);

        mFastScroller.setVisibility(mIsFastScrollEnabled ? View.VISIBLE : View.GONE);
    }

    protected void setRecyclerViewAdapter(RecyclerView.Adapter<?> adapter, boolean animate)
    {
        mRecyclerView.setAdapter(adapter);

        // An adapter with zero items shows the empty child instead of the list.
        if(adapter.getItemCount() == 0)
        {
            setViewState(STATE_EMPTY, animate);
        }
        else
        {
            setViewState(STATE_LIST, animate);
        }
    }

    protected void setEmptyLabel(String label)
    {
        // The labels are looked up through the animator, so these calls need the view to exist,
        // between onCreateView and onDestroyView.
        TextView empty = mViewAnimator.findViewById(R.id.label_empty);
        empty.setText(label);
    }

    protected void setErrorLabel(String label)
    {
        TextView error = mViewAnimator.findViewById(R.id.label_error);
        error.setText(label);
    }
}

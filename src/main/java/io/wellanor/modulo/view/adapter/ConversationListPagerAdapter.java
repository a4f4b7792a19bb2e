/*
 * Supplies two tabs, Recent and Favorites, each backed by a ConversationListFragment built from
 * the tab's position, and builds a custom tab view for the first tab only.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible fragment in the resumed state.
 */
package io.wellanor.modulo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.wellanor.modulo.R;
import io.wellanor.modulo.fragment.channel.ConversationListFragment;
import io.wellanor.modulo.view.widget.UnreadIndicator;

public class ConversationListPagerAdapter extends FragmentPagerAdapter {

    private static final int TAB_COUNT = 2;

    public ConversationListPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return ConversationListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Recent";
            case 1:
                return "Favorites";
            default:
                return null;
        }
    }

    /**
     * Only position 0 gets a custom view, with its title and a red unread indicator with white
     * text; every other position returns null.
     */
    public View getTabView(Context context, int position) {
        View view = null;

        if (position == 0) {
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.view_tab, null);

            TextView        labelView   = view.findViewById(R.id.label_tab_title);
            UnreadIndicator indicator   = view.findViewById(R.id.view_unread_indicator);

            labelView.setText(getPageTitle(position));

            indicator.setBackgroundResource(R.drawable.bg_circle_red);
            indicator.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        return view;
    }
}

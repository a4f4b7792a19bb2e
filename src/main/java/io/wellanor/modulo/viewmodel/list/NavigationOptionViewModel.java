/*
 * Maps a NavigationOption enum value to the string resource, the drawable resource and the
 * selection state that a navigation list row shows.
 */
package io.wellanor.modulo.viewmodel.list;

import io.wellanor.modulo.R;
import io.wellanor.modulo.model.NavigationOption;

public class NavigationOptionViewModel {

    public final NavigationOption option;

    public NavigationOptionViewModel(NavigationOption option) {
        this.option = option;
    }

    public boolean isSelected() {
        // Selection depends on the option alone: CHANNELS is the one selected entry, whatever else
        // is on screen.
        return option == NavigationOption.CHANNELS;
    }

    public int getTitle() {
        switch (option) {
            case CHANNELS:
                return R.string.navigation_option_channels;
            case PROFILE:
                return R.string.navigation_option_profile;
            case SETTINGS:
                return R.string.navigation_option_settings;
            case LOGOUT:
                return R.string.navigation_option_logout;
        }
        // Reached for any option without a case above; 0 is Android's null resource id, so callers
        // get no title for it.
        return 0;
    }

    public int getIcon() {
        switch (option) {
            case CHANNELS:
                return R.drawable.ic_nav_channels;
            case PROFILE:
                return R.drawable.ic_nav_profile;
            case SETTINGS:
                return R.drawable.ic_nav_settings;
            case LOGOUT:
                return R.drawable.ic_nav_logout;
        }
        // The same 0 fallback as getTitle, for options that have no icon case.
        return 0;
    }
}

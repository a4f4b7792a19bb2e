/*
 * Callback that receives one WellaNorUser through onUserSelected.
 */
package io.wellanor.modulo.view.adapter.listener;

import io.wellanor.wellanorSdk.WellaNorUser;

public interface CreateEntityUserListener {
    void onUserSelected(WellaNorUser user);
}

/*
 * Callback that receives one CreateEntityOption through onOptionSelected.
 */
package io.wellanor.modulo.view.adapter.listener;

import io.wellanor.modulo.model.CreateEntityOption;

public interface CreateEntityOptionListener {
    void onOptionSelected(CreateEntityOption item);
}

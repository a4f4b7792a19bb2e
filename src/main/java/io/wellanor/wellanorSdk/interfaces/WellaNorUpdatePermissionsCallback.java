package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorUpdatePermissionsCallback {
    void onPermissionsUpdated(WellaNorException exception);
}

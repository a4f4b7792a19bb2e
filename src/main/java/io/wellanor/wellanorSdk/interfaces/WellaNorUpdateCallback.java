package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorUpdateCallback<T> {
    void onUpdateComplete(T result, WellaNorException exception);
}

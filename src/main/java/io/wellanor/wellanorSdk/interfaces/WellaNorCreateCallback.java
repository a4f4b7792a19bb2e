package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorCreateCallback<T> {
    void onCreateComplete(T result, WellaNorException exception);
}

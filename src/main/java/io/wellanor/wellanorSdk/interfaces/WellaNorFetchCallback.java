package io.wellanor.wellanorSdk.interfaces;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

public interface WellaNorFetchCallback<T> {
    void onFetchComplete(T result, WellaNorException exception);
}

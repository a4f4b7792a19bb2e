package io.wellanor.wellanorSdk;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;

interface ResultCallback<T> {
    /**
     * Delivers a call's outcome as a result together with any WellaNorException.
     */
    void onResult(T result, WellaNorException e);
}

package io.wellanor.wellanorSdk;

import android.os.Parcelable;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorRemoveCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;

import java.util.List;
import java.util.Map;

/**
 * Base of the server-side objects (channels, users, messages, attachments). It declares no fields,
 * since Gson serializes subclasses such as WellaNorMessage as request bodies.
 */
public abstract class WellaNorObject<T> implements Parcelable {

    public abstract void remove() throws WellaNorException;

    public abstract void remove(WellaNorRemoveCallback<T> removeCallback);

    public abstract T removeMeta(String key) throws WellaNorException;

    public abstract T removeMeta(List<String> keys) throws WellaNorException;

    public abstract void removeMeta(String key, WellaNorUpdateCallback<T> updateCallback);

    public abstract void removeMeta(List<String> keys, WellaNorUpdateCallback<T> updateCallback);

    public abstract T update(String key, Object value) throws WellaNorException;

    public abstract T update(Map<String, Object> update) throws WellaNorException;

    public abstract void update(String key, Object value, WellaNorUpdateCallback<T> updateCallback);

    public abstract void update(Map<String, Object> update, WellaNorUpdateCallback<T> updateCallback);
}

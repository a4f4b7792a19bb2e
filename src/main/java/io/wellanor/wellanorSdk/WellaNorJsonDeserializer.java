package io.wellanor.wellanorSdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class WellaNorJsonDeserializer {

    public double getDouble(JsonObject object, String name, double defaultValue) {
        JsonElement element = getElement(object, name);
        // A present value of the wrong type makes Gson throw instead of returning the default.
        return element != null ? element.getAsDouble() : defaultValue;
    }

    /**
     * An explicit JSON null counts as absent, so callers get their default or null.
     */
    public JsonElement getElement(JsonObject object, String name) {
        JsonElement result;
        if (object.has(name) && !object.get(name).isJsonNull()) {
            result = object.get(name);
        } else {
            result = null;
        }
        return result;
    }

    public boolean getBoolean(JsonObject object, String name, boolean defaultVal) {
        final JsonElement element = getElement(object, name);
        return element != null ? element.getAsBoolean() : defaultVal;
    }

    public String getString(JsonObject object, String name) {
        final JsonElement element = getElement(object, name);
        return element != null ? element.getAsString() : null;
    }
}

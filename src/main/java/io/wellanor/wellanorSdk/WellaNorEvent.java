package io.wellanor.wellanorSdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class WellaNorEvent {

	private String eventName;
	private String data;
    private int priority;

    private int dedupeKey;
	
	WellaNorEvent(String eventName, String data, int priority) {
		this.eventName = eventName;
		this.data = data;
        // Needs eventName and data already assigned, since the key is derived from them.
        this.dedupeKey = computeDedupeKey();
        this.priority = priority;
	}

    static WellaNorEvent parse(String message) {
        WellaNorEvent event = null;
        // Returns null when the message is not a JSON object with an "event" field. Every parsing
        // error is swallowed.
        try {
            final Gson gson = new Gson();
            final JsonObject jsonObject = gson.fromJson(message, JsonObject.class);
            String eventName = jsonObject.get("event").getAsString();
            // default priority
            int priority = 3;
            if (jsonObject.has("priority")) {
                try {
                    // A priority that is not an int keeps the default of 3.
                    priority = jsonObject.get("priority").getAsInt();
                } catch (Exception e) {
                    // keep the default priority
                }
            }
            String data = null;
            if (jsonObject.has("data")) {
                // Kept as raw JSON text, so a string value keeps its surrounding quotes.
                data = jsonObject.get("data").toString();
            }
            event = new WellaNorEvent(eventName, data, priority);
        } catch (Exception e) {
            // something went wrong, let's stay with null
        }
        return event;
    }
	
	public String getEventName() {
		return eventName;
	}
	
	public String getData() {
		return data;
	}

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WellaNorEvent)) {
            return false;
        }
        WellaNorEvent e = (WellaNorEvent) o;
        // message:create and message:update events with the same message id and updatedAt compare
        // equal, so a repeated delivery can be recognised.
        return e.dedupeKey == this.dedupeKey;
    }

    @Override
    public int hashCode() {
        return dedupeKey;
    }

    private int computeDedupeKey() {
        if (!"message:create".equals(eventName) && !"message:update".equals(eventName)) {
            return System.identityHashCode(this);
        }
        final WellaNorMessage message = WellaNorMessage.fromJson(data);
        return (eventName + message.id + message.updatedAt).hashCode();
    }
}

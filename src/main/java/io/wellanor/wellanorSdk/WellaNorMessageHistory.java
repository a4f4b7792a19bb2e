/*
 * Plain Gson-mapped holder pairing an id with its list of messages.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WellaNorMessageHistory {
    @SerializedName("id")
    public String id;
    /**
     * Stays null when the parsed JSON has no "messages" key.
     */
    @SerializedName("messages")
    public List<WellaNorMessage> messages;
}

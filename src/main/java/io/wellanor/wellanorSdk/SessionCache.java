package io.wellanor.wellanorSdk;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * Responsible for storage of channels and users which are known to the WellaNorClient,
 * and for persisting the authenticated user and token.
 */
class SessionCache implements SessionStore {

    /**
     * A cache of WellaNorChannel objects, uniquely identifiable by their channel ID
     */
    private HashMap<String, WellaNorChannel> channelsById;

    /**
     * A cache of WellaNorUser objects, uniquely identifiable by their user ID
     */
    private HashMap<String, WellaNorUser> usersById;

    /**
     * An instance of SharedPreferences for storing session information
     */
    private SharedPreferences prefs;

    /**
     * In-memory copy of the persisted token. Null means not loaded yet or cleared, and getToken
     * then reads it from prefs.
     */
    private String token;

    /**
     * In-memory copy of the persisted user. Null makes getCurrentUser read it from prefs.
     */
    private WellaNorUser currentUser;

    /**
     * Creates an instance of SessionCache with the provided SharedPreferences
     * @param prefs the preferences used to persist the token and authenticated user
     */
    SessionCache(SharedPreferences prefs) {
        this.prefs = prefs;
        usersById = new HashMap<>();
        channelsById = new HashMap<>();
    }

    /**
     * Resets the in-memory cache to its base state. The cached token, user, channels
     * and users held in memory are cleared.
     */
    public void clear() {
        // Only memory is reset. The token and user stay in prefs, so getToken and getCurrentUser
        // load them again on the next call.
        token = null;
        currentUser = null;
        channelsById.clear();
        usersById.clear();
    }

    /**
     * Keyed by channel.id. A channel with an existing id replaces the earlier one.
     */
    public void putChannel(WellaNorChannel channel) {
        channelsById.put(channel.id, channel);
    }

    /**
     * Saves the given WellaNorUser as authenticated user
     * @param user the authenticated user, or null to remove it
     */
    public void setCurrentUser(WellaNorUser user) {
        currentUser = user;
        SharedPreferences.Editor editor = prefs.edit();
        if (user == null) {
            editor.remove("WellaNorClient.pref.cached_user");
        } else {
            // Stored as Gson JSON under the same key that getCurrentUser reads back.
            editor.putString("WellaNorClient.pref.cached_user", new Gson().toJson(user, WellaNorUser.class));
        }
        // apply() writes asynchronously. The field is set first, so reads in this process see the
        // new value at once.
        editor.apply();
    }

    /**
     * Saves the provided String authentication token to local persistent storage
     * @param token the authentication token, or null to remove it
     */
    public void setToken(String token) {
        this.token = token;
        SharedPreferences.Editor editor = prefs.edit();
        if (token == null) {
            editor.remove("WellaNorClient.pref.cached_token");
        } else {
            editor.putString("WellaNorClient.pref.cached_token", token);
        }
        editor.apply();
    }

    /**
     * Each user goes through putUser. For duplicate ids, the last one in the list wins.
     */
    public void putUsers(List<WellaNorUser> users) {
        for (WellaNorUser user : users) {
            putUser(user);
        }
    }

    /**
     * Retrieves the WellaNorUser object which represents the authenticated user
     * @return the authenticated user, or null if none is stored
     */
    public WellaNorUser getCurrentUser() {
        if (currentUser == null) {
            try {
                String cachedUser = prefs.getString("WellaNorClient.pref.cached_user", null);
                // Gson returns null for a null string, so a missing pref leaves currentUser null.
                // Any parse failure also leaves it null, and the next call tries again.
                currentUser = new Gson().fromJson(cachedUser, WellaNorUser.class);
            } catch (Exception e) {
                // Probably bad data, so continue with current user as null.
            }
        }
        return currentUser;
    }

    public void putUser(WellaNorUser user) {
        usersById.put(user.id, user);
    }

    /**
     * Removing an unknown id has no effect.
     */
    public void removeChannel(String channelId) {
        channelsById.remove(channelId);
    }

    /**
     * Retrieves a WellaNorChannel object which is represented by the provided identifier
     * @param channelId The persistent ID of the channel as assigned by the WellaNor API
     * @return The WellaNorChannel object which matches the provided ID. If no WellaNorChannel
     * object exists which matches the provided ID, then this method returns null.
     */
    public WellaNorChannel getChannel(String channelId) {
        return channelsById.get(channelId);
    }

    /**
     * Retrieves the last WellaNor authentication token which was provided to, or received from
     * the WellaNorClient
     * @return the authentication token, or null if none is stored
     */
    public String getToken() {
        if (token == null) {
            // If prefs hold no token, this stays null and the next call reads prefs again.
            token = prefs.getString("WellaNorClient.pref.cached_token", null);
        }
        return token;
    }

    /**
     * Retrieves the WellaNorUser represented by the provided identifier
     * @param userId The persistent user ID assigned by the WellaNor API
     * @return The WellaNorUser object which matches the provided ID. If no WellaNorUser exists
     * which matches the provided ID, then this method returns null.
     */
    public WellaNorUser getUser(String userId) {
        return usersById.get(userId);
    }
}

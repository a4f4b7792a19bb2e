/*
 * Stores app settings and session data in the default shared preferences, which are fetched once
 * and then reused by every accessor. Getters supply a fallback when a key is absent. Setters write
 * through an editor with apply, so a change is visible in memory at once while the disk write
 * happens later. Set-valued entries, the muted and favorited conversations, are read, copied,
 * changed and written back whole.
 */
package io.wellanor.modulo.utility;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import io.wellanor.modulo.managers.ContextManager;
import io.wellanor.modulo.model.bluetooth.BleDevice;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtility {

    public static final String PREF_KEY_HEADSET_CONTROL = "pref.wellanor.ptt.enabled";
    public static final String PREF_KEY_PUSH_TO_TALK = "pref.wellanor.ptt.control.enabled";
    public static final String PREF_KEY_NOTIFICATION_VOLUME_OVERRIDE = "pref.wellanor.notification.volume.enabled";
    public static final String PREF_KEY_NOTIFICATION_VOLUME = "pref.wellanor.notification.volume.value";
    public static final String PREF_KEY_PTT_USAGE_ALERT = "pref.wellanor.ptt.alert";
    public static final String PREF_KEY_AUTO_PLAY = "pref.wellanor.playback.auto.enabled.";
    public static final String PREF_KEY_BACKGROUND_AUDIO = "pref.wellanor.playback.background.enabled.";
    public static final String PREF_KEY_MUTE_PHONE_SPEAKER = "pref.wellanor.speaker.mute";
    public static final String PREF_KEY_MUTE_CONVERSATION_ALERTS = "pref.wellanor.channel.mute";
    public static final String PREF_KEY_CONVERSATION_FAVORITES = "pref.wellanor.channel.favorites";
    public static final String PREF_KEY_BLE_DEVICE = "pref.wellanor.ble.device";
    public static final String PREF_KEY_LOCATION_SHARING = "pref.wellanor.location_tracking.enabled.";
    public static final String PREF_KEY_EMERGENCY_FAVORITED = "pref.wellanor.emergency.favorited";
    private static final String PREF_KEY_DOMAIN = "pref.wellanor.domain";
    private static final String PREF_KEY_TOKEN = "pref.wellanor.token";
    private static final String PREF_KEY_SYNC = "pref.wellanor.sync";
    private static final String KEY_CACHE_FIREBASE_IDENTIFIER = "wellanor.cache.firebase.identifier";
    /**
     * Resolves to "wellanor.cache.firebase.identifier.refreshed".
     */
    private static final String KEY_CACHE_FIREBASE_IDENTIFIER_REFRESHED = KEY_CACHE_FIREBASE_IDENTIFIER + ".refreshed";
    /**
     * Filled lazily by getPreferences, which fetches the preferences from ContextManager's context
     * on the first call. Read it only through that method.
     */
    private static SharedPreferences sPreferences;

    private static SharedPreferences getPreferences(){
        if(sPreferences == null){
            sPreferences = PreferenceManager.getDefaultSharedPreferences(ContextManager.getContext());
        }

        return sPreferences;
    }

    /**
     * A session counts as cached only when a token string is stored and the domain key exists. If
     * either is missing, as after clearSession removes the token, the result is false.
     */
    public static boolean isCachedSessionAvailable(){
        return isCachedAuthenticationTokenPresent() && isCachedApplicationDomainPresent();
    }

    public static boolean hasRunMessageSync() {
        return getPreferences().getBoolean(PREF_KEY_SYNC, false);
    }

    /**
     * Only ever sets the flag to true. clearSession removes the key, after which hasRunMessageSync
     * falls back to false.
     */
    public static void setHasRunMessageSync() {
        getPreferences().edit().putBoolean(PREF_KEY_SYNC, true).apply();
    }

    public static boolean isCachedAuthenticationTokenPresent(){
        return getCachedAuthenticationToken() != null;
    }

    public static void cacheAuthenticationToken(String token){
        getPreferences().edit().putString(PREF_KEY_TOKEN, token).apply();
    }

    public static String getCachedAuthenticationToken(){
        return getPreferences().getString(PREF_KEY_TOKEN, null);
    }

    public static boolean isCachedApplicationDomainPresent(){
        // Tests for the key itself rather than for a non-null value, unlike the token check.
        return getPreferences().contains(PREF_KEY_DOMAIN);
    }

    public static void cacheApplicationDomain(String domain){
        getPreferences().edit().putString(PREF_KEY_DOMAIN, domain).apply();
    }

    public static String getCachedApplicationDomain(){
        return getPreferences().getString(PREF_KEY_DOMAIN, null);
    }

    public static void clearCachedApplicationDomain(){
        getPreferences().edit().remove(PREF_KEY_DOMAIN).apply();
    }

    /**
     * Removes the token, sync flag, favorites, muted conversations and emergency flag in one edit.
     * The application domain, active device, push token keys and playback settings stay in place.
     */
    public static void clearSession() {
        getPreferences().edit()
                .remove(PREF_KEY_TOKEN)
                .remove(PREF_KEY_SYNC)
                .remove(PREF_KEY_CONVERSATION_FAVORITES)
                .remove(PREF_KEY_MUTE_CONVERSATION_ALERTS)
                .remove(PREF_KEY_EMERGENCY_FAVORITED)
                .apply();
    }

    public static boolean isHeadsetControlEnabled() {
        // Headset control and background playback default to enabled when never set; the other
        // flags default to off.
        return getPreferences().getBoolean(PREF_KEY_HEADSET_CONTROL, true);
    }

    public static boolean isBackgroundPlaybackEnabled() {
        return getPreferences().getBoolean(PREF_KEY_BACKGROUND_AUDIO, true);
    }

    public static boolean isAutoPlaybackEnabled() {
        return getPreferences().getBoolean(PREF_KEY_AUTO_PLAY, false);
    }

    public static boolean isPhoneSpeakerMuted() {
        return getPreferences().getBoolean(PREF_KEY_MUTE_PHONE_SPEAKER, false);
    }

    /**
     * A null id returns false at once. Otherwise the answer is membership in the stored set, which
     * is empty when nothing has been muted.
     */
    public static boolean areAlertsMutedForConversation(String conversationId) {
        if (conversationId == null) {
            return false;
        }

        Set<String> muteList = getPreferences().getStringSet(PREF_KEY_MUTE_CONVERSATION_ALERTS, new HashSet<>());
        return muteList.contains(conversationId);
    }

    /**
     * The set comes straight from the preferences; the mutators below copy it before changing it.
     */
    public static Set<String> getMutedConversationCache() {
        return getPreferences().getStringSet(PREF_KEY_MUTE_CONVERSATION_ALERTS, new HashSet<>());
    }

    public static void muteAlertsForConversation(String conversationId) {
        Set<String> muteList = getPreferences().getStringSet(PREF_KEY_MUTE_CONVERSATION_ALERTS, new HashSet<>());
        // Copies into a fresh set before adding, so the instance held by the preferences is not
        // altered and the editor receives a new object to store. Adding an id that is already
        // present leaves the contents unchanged.
        muteList = new HashSet<>(muteList);
        muteList.add(conversationId);
        getPreferences().edit().putStringSet(PREF_KEY_MUTE_CONVERSATION_ALERTS, muteList).apply();
    }

    public static void unmuteAlertsForConversation(String conversationId) {
        Set<String> muteList = getPreferences().getStringSet(PREF_KEY_MUTE_CONVERSATION_ALERTS, new HashSet<>());
        muteList = new HashSet<>(muteList);
        // Removing an id that is not present writes back an unchanged copy.
        muteList.remove(conversationId);
        getPreferences().edit().putStringSet(PREF_KEY_MUTE_CONVERSATION_ALERTS, muteList).apply();
    }

    public static boolean isConversationFavorited(String conversationId) {
        Set<String> favorites = getPreferences().getStringSet(PREF_KEY_CONVERSATION_FAVORITES, new HashSet<>());
        return favorites.contains(conversationId);
    }

    public static Set<String> getFavoriteConversationCache() {
        return getPreferences().getStringSet(PREF_KEY_CONVERSATION_FAVORITES, new HashSet<>());
    }

    public static void addConversationToFavoritesCache(String conversationId) {
        Set<String> favorites = getPreferences().getStringSet(PREF_KEY_CONVERSATION_FAVORITES, new HashSet<>());
        // Same copy-then-write pattern as the mute list.
        favorites = new HashSet<>(favorites);
        favorites.add(conversationId);
        getPreferences().edit().putStringSet(PREF_KEY_CONVERSATION_FAVORITES, favorites).apply();
    }

    public static void removeConversationFromFavoritesCache(String conversationId) {
        Set<String> favorites = getPreferences().getStringSet(PREF_KEY_CONVERSATION_FAVORITES, new HashSet<>());
        favorites = new HashSet<>(favorites);
        favorites.remove(conversationId);
        getPreferences().edit().putStringSet(PREF_KEY_CONVERSATION_FAVORITES, favorites).apply();
    }

    public static void setFirebaseToken(String token) {
        final String oldToken = getFirebaseToken();
        // A change counts as a refresh when no token was stored before or the new one differs,
        // ignoring case. For example, old "abc" and new "ABC" give false, and an old null gives
        // true. Old "abc" with a new null also gives true, because equalsIgnoreCase(null) is
        // false.
        final boolean hasRefreshed = oldToken == null || !oldToken.equalsIgnoreCase(token);

        getPreferences().edit()
                .putString(KEY_CACHE_FIREBASE_IDENTIFIER, token)
                .putBoolean(KEY_CACHE_FIREBASE_IDENTIFIER_REFRESHED, hasRefreshed)
                .apply();
    }

    public static String getFirebaseToken() {
        return getPreferences().getString(KEY_CACHE_FIREBASE_IDENTIFIER, null);
    }

    public static boolean firebaseTokenWasRefreshed() {
        return getPreferences().getBoolean(KEY_CACHE_FIREBASE_IDENTIFIER_REFRESHED, false);
    }

    /**
     * Overwrites the flag set by setFirebaseToken. firebaseTokenWasRefreshed reads it back and
     * defaults to false.
     */
    public static void setFirebaseTokenRefreshed(boolean wasRefreshed) {
        getPreferences().edit().putBoolean(KEY_CACHE_FIREBASE_IDENTIFIER_REFRESHED, wasRefreshed).apply();
    }

    public static String getActiveBleDevice(){
        return getPreferences().getString(PREF_KEY_BLE_DEVICE, null);
    }

    public static void setActiveBleDevice(BleDevice device){
        // Stores only the address string reached through device.getDevice(), so getActiveBleDevice
        // returns that address rather than a device object.
        getPreferences().edit().putString(PREF_KEY_BLE_DEVICE, device.getDevice().getAddress()).apply();
    }

    public static void clearActiveBleDevice(){
        getPreferences().edit().remove(PREF_KEY_BLE_DEVICE).apply();
    }

    public static boolean hasEmergencyConversationBeenFavorited() {
        return getPreferences().getBoolean(PREF_KEY_EMERGENCY_FAVORITED, false);
    }

    /**
     * A one-way flag like the sync flag; only clearSession resets it.
     */
    public static void setEmergencyConversationHasBeenFavorited() {
        getPreferences().edit().putBoolean(PREF_KEY_EMERGENCY_FAVORITED, true).apply();
    }
}

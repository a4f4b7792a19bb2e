/*
 * Singleton holding two conversation lists, recent and favorites, addressed by the list constants,
 * plus the selected list, the active conversation and the emergency conversation. An active
 * conversation, set and cleared by LocalConversationEvent enter and exit, freezes list and
 * conversation selection. The push-to-talk target is the active conversation if there is one,
 * otherwise the selected one. EventBus subscriptions feed channel membership, posted messages,
 * cache updates and recording starts into the lists. setConversations loads both lists and
 * announces initialization once.
 */
package io.wellanor.modulo.managers;

import io.wellanor.modulo.event.ClientChannelEvent;
import io.wellanor.modulo.event.LocalCacheEvent;
import io.wellanor.modulo.event.LocalConversationEvent;
import io.wellanor.modulo.event.LocalConversationManagerEvent;
import io.wellanor.modulo.event.LocalMessageEvent;
import io.wellanor.modulo.event.LocalRecorderEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.utility.collections.ConversationList;
import io.wellanor.modulo.utility.collections.FavoriteConversationList;
import io.wellanor.modulo.utility.collections.RecentConversationList;
import io.wellanor.wellanorSdk.WellaNorChannel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ConversationManager
{
    /**
     * These are indices into mConversationLists; COUNT is the bound that setSelectedList checks.
     */
    public static final int CONVERSATION_LIST_RECENT = 0;
    public static final int CONVERSATION_LIST_FAVORITES = 1;
    public static final int CONVERSATION_LIST_COUNT = 2;

    private List<ConversationList> mConversationLists;
    private boolean mIsInitialized;
    private int mSelectedList;
    /**
     * While non-null, every select and selectNext method leaves the selection unchanged and posts
     * no event.
     */
    private Conversation mActiveConversation;
    /**
     * The first group conversation with priority 5, found by scanning or taken from a join.
     */
    private Conversation mEmergencyConversation;
    /**
     * Created on the first getInstance call; reset rebuilds the lists inside this same instance
     * instead of replacing it.
     */
    public static ConversationManager sInstance;

    public static ConversationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConversationManager();
        }
        return sInstance;
    }

    private ConversationManager() {
        initialize();
    }

    /**
     * Builds two new empty lists and clears the initialized flag, so the next setConversations
     * posts initialized again. The active and emergency conversations are kept. The lists are
     * added in index order so that positions match the constants.
     */
    private void initialize() {
        mIsInitialized = false;
        mSelectedList = CONVERSATION_LIST_RECENT;
        mConversationLists = new ArrayList<>(CONVERSATION_LIST_COUNT);
        mConversationLists.add(CONVERSATION_LIST_RECENT, new RecentConversationList());
        mConversationLists.add(CONVERSATION_LIST_FAVORITES, new FavoriteConversationList());
    }

    public void reset() {
        initialize();
    }
    public boolean isInitialized() { return mIsInitialized; }

    public Conversation getActiveConversation()
    {
        return mActiveConversation;
    }

    public Conversation getEmergencyConversation() { return mEmergencyConversation; }

    public boolean isActiveEmergencyConversation(String conversationId) {
        // Matches by id and gives false while no emergency conversation is known.
        return mEmergencyConversation != null && mEmergencyConversation.getId().equals(conversationId);
    }

    public ConversationList getSelectedList()
    {
        return mConversationLists.get(mSelectedList);
    }

    public int getSelectedListIndex()
    {
        return mSelectedList;
    }

    public Conversation getSelectedConversation()
    {
        return getSelectedConversation(mSelectedList);
    }

    public Conversation getSelectedConversation(int listIndex)
    {
        return mConversationLists.get(listIndex).getSelectedConversation();
    }

    public boolean isPushToTalkConversation(Conversation conversation)
    {
        Conversation ptt = getPushToTalkConversation();
        return ptt != null && ptt.equals(conversation);
    }

    public Conversation getPushToTalkConversation()
    {
        return getPushToTalkConversation(mSelectedList);
    }

    public Conversation getPushToTalkConversation(int listIndex)
    {
        // The active conversation wins. Otherwise the selected conversation of the given list is
        // returned, which may be null.
        return mActiveConversation == null ? mConversationLists.get(listIndex).getSelectedConversation() : mActiveConversation;
    }

    public List<Conversation> getConversations() {
        return getConversations(mSelectedList);
    }

    public List<Conversation> getConversations(int listIndex)
    {
        return mConversationLists.get(listIndex).getConversations();
    }

    public void speakCurrentConversation() {
        Conversation conversation = getSelectedConversation();
        if (conversation != null) {
            TextToSpeechManager.getInstance().speak(conversation.getName());
        }
    }

    public void speakCurrentConversationList() {
        String listName = getConversationListName(mSelectedList);
        Conversation conversation = getSelectedConversation();
        if (conversation != null) {
            // Example: "Recent Channels - " followed by the conversation name; with no selection
            // only the list name is spoken.
            TextToSpeechManager.getInstance().speak(String.format("%s - %s", listName , conversation.getName()));
        } else {
            TextToSpeechManager.getInstance().speak(listName);
        }
    }

    public int setSelectedList(int listIndex)
    {
        // An out-of-range index falls back to RECENT. For example, FAVORITES + 1 = 2 becomes 0,
        // which makes selectNextList cycle. The event is posted even when the index does not
        // change.
        mSelectedList = listIndex < 0 || listIndex >= CONVERSATION_LIST_COUNT ? CONVERSATION_LIST_RECENT : listIndex;
        LocalConversationManagerEvent.postConversationListSelected();
        return mSelectedList;
    }

    public int selectNextList()
    {
        int listIndex = mSelectedList;
        // With an active conversation the current index is returned unchanged. Otherwise 1 goes to
        // 2, which is clamped to 0.
        if (mActiveConversation == null) {
            listIndex++;
            listIndex = setSelectedList(listIndex);
        }
        return listIndex;
    }

    public Conversation setSelectedConversation(Conversation conversation)
    {
        return setSelectedConversation(conversation, mSelectedList);
    }

    public Conversation setSelectedConversation(Conversation conversation, int listIndex)
    {
        // Returns the list's selection after the call; when an active conversation exists, this is
        // the existing selection and no event is posted.
        Conversation currentSelection = getSelectedConversation(listIndex);
        if (mActiveConversation == null) {
            currentSelection = mConversationLists.get(listIndex).setSelectedConversation(conversation);
            LocalConversationManagerEvent.postConversationSelected();
        }
        return currentSelection;
    }

    public void setConversations(List<Conversation> conversations)
    {
        // The emergency conversation is found from the full input before both lists receive that
        // same input.
        mEmergencyConversation = findEmergencyConversation(conversations);
        mConversationLists.get(CONVERSATION_LIST_RECENT).setConversations(conversations);
        mConversationLists.get(CONVERSATION_LIST_FAVORITES).setConversations(conversations);

        // The emergency id goes into the favorites cache only while the preference flag is unset,
        // so this happens at most once across calls.
        if (mEmergencyConversation != null && !PreferenceUtility.hasEmergencyConversationBeenFavorited()) {
            PreferenceUtility.addConversationToFavoritesCache(mEmergencyConversation.getId());
            PreferenceUtility.setEmergencyConversationHasBeenFavorited();
        }

        // Initialized is posted only on the first call after construction or reset.
        if (!mIsInitialized) {
            mIsInitialized = true;
            LocalConversationManagerEvent.postInitialized();
        }
    }

    public boolean addConversation(Conversation conversation, int listIndex)
    {
        return mConversationLists.get(listIndex).addConversation(conversation);
    }

    public boolean updateConversation(Conversation conversation, int listIndex) {
        return mConversationLists.get(listIndex).updateConversation(conversation);
    }

    public boolean removeConversation(Conversation conversation, int listIndex) {
        return mConversationLists.get(listIndex).removeConversation(conversation);
    }

    public Conversation selectNextConversation() {
        return selectNextConversation(mSelectedList);
    }

    /**
     * Follows the same active-conversation gate as setSelectedConversation.
     */
    public Conversation selectNextConversation(int listIndex) {
        Conversation currentSelection = getSelectedConversation(listIndex);
        if (mActiveConversation == null) {
            currentSelection = mConversationLists.get(listIndex).selectNextConversation();
            LocalConversationManagerEvent.postConversationSelected();
        }
        return currentSelection;
    }

    public Conversation selectPreviousConversation() {
        return selectPreviousConversation(mSelectedList);
    }

    public Conversation selectPreviousConversation(int listIndex) {
        Conversation currentSelection = getSelectedConversation(listIndex);
        if (mActiveConversation == null) {
            currentSelection = mConversationLists.get(listIndex).selectPreviousConversation();
            LocalConversationManagerEvent.postConversationSelected();
        }
        return currentSelection;
    }

    /**
     * Priority 1 makes EventBus deliver this before default-priority subscribers of the same event
     * on the posting thread, so the lists are updated first. Event values other than these four
     * are ignored.
     */
    @Subscribe(priority = 1)
    public void onEvent(ClientChannelEvent event) {
        switch (event.event) {
            case ClientChannelEvent.EVENT_INVITED:
                onUserInvitedToChannel(event.channel);
                break;
            case ClientChannelEvent.EVENT_LEFT:
                onUserLeftChannel(event.channel);
                break;
            case ClientChannelEvent.EVENT_JOINED:
                onUserJoinedChannel(event.channel);
                break;
            case ClientChannelEvent.EVENT_UPDATED:
                onChannelUpdated(event.channel);
                break;
        }
    }

    /**
     * A join adds to the recent list only. An emergency conversation is taken only if none is
     * known, so the first priority-5 channel wins.
     */
    private void onUserJoinedChannel(WellaNorChannel channel) {
        GroupConversation conversation = new GroupConversation(channel);
        addConversation(conversation, CONVERSATION_LIST_RECENT);
        if (mEmergencyConversation == null && conversation.getPriority() == 5) {
            mEmergencyConversation = conversation;
        }
    }

    private void onUserLeftChannel(WellaNorChannel channel) {
        // Removal in both lists depends on equals matching this newly built wrapper against stored
        // entries.
        GroupConversation conversation = new GroupConversation(channel);
        removeConversation(conversation, CONVERSATION_LIST_RECENT);
        removeConversation(conversation, CONVERSATION_LIST_FAVORITES);
        // When the emergency channel is left, the recent list is scanned again; the result may be
        // null.
        if (conversation.equals(mEmergencyConversation)) {
            mEmergencyConversation = findEmergencyConversation(mConversationLists.get(CONVERSATION_LIST_RECENT).getConversations());
        }
    }

    private void onChannelUpdated(WellaNorChannel channel) {
        GroupConversation conversation = new GroupConversation(channel);
        updateConversation(conversation, CONVERSATION_LIST_RECENT);
        updateConversation(conversation, CONVERSATION_LIST_FAVORITES);
    }

    private void onUserInvitedToChannel(WellaNorChannel channel) {
        // Invitations are joined at once; the join callback does nothing.
        channel.join(channelError -> {});
    }

    @Subscribe
    public void onEvent(LocalMessageEvent event) {
        switch (event.event) {
            case LocalMessageEvent.EVENT_POSTED:
                // Every list gets the posted message, whether or not it holds that conversation.
                for (ConversationList list : mConversationLists) {
                    list.onMessagePosted(event.message);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalCacheEvent event) {
        switch (event.event) {
            case LocalCacheEvent.EVENT_UPDATE:
                for (ConversationList list : mConversationLists) {
                    list.onCacheUpdated(event.conversations);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalRecorderEvent event) {
        switch (event.event) {
            case LocalRecorderEvent.STARTED:
                for (ConversationList list : mConversationLists) {
                    list.onRecordingStarted(event.message);
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(LocalConversationEvent event) {
        switch (event.event) {
            case LocalConversationEvent.EVENT_ENTER:
                mActiveConversation = event.conversation;
                break;
            case LocalConversationEvent.EVENT_EXIT:
                mActiveConversation = null;
                break;
        }
    }

    /**
     * Returns the first priority-5 group conversation in list order; other conversation types are
     * skipped, and an empty list or no match gives null.
     */
    private Conversation findEmergencyConversation(List<Conversation> conversations) {
        for (Conversation conversation : conversations) {
            if (conversation instanceof GroupConversation) {
                if (((GroupConversation) conversation).getTarget().priority == 5) {
                    return conversation;
                }
            }
        }
        return null;
    }

    private static String getConversationListName(int listIndex)
    {
        // Names used for speech; other indices give null, which setSelectedList never leaves in
        // mSelectedList.
        switch (listIndex) {
            case CONVERSATION_LIST_RECENT:
                return "Recent Channels";
            case CONVERSATION_LIST_FAVORITES:
                return "Favorite Channels";
        }
        return null;
    }
}

package io.wellanor.modulo.main;

import static io.wellanor.modulo.main.MainScreenTest.*;
import static org.junit.Assert.*;

import androidx.lifecycle.ViewModelProvider;

import io.wellanor.modulo.AppTestBase;
import io.wellanor.modulo.R;
import io.wellanor.modulo.activity.MainActivity;
import io.wellanor.modulo.data.TeamRepository;
import io.wellanor.modulo.data.UserRepositoryImpl;
import io.wellanor.modulo.event.LocalConversationEvent;
import io.wellanor.modulo.fragment.channel.ConversationsFragment;
import io.wellanor.modulo.managers.ConversationManager;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.viewmodel.list.ConversationListViewModel;
import io.wellanor.modulo.viewmodel.list.ConversationViewModel;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorSession;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The rules the main screen's jobs rest on: the lists and selection, favorites and mute, the combined list state, the caches. */
public class ConversationRulesTest extends AppTestBase {

    private static GroupConversation channel(String id, String name, int priority) {
        WellaNorChannel channel = new WellaNorChannel();
        channel.id = id;
        channel.name = name;
        channel.priority = priority;
        return new GroupConversation(channel);
    }

    private static UserConversation user(String id, String name) {
        WellaNorUser user = new WellaNorUser();
        user.id = id;
        user.name = name;
        return new UserConversation(user);
    }

    private static List<String> names(List<Conversation> conversations) {
        List<String> names = new ArrayList<>();
        for (Conversation c : conversations) names.add(c.getName());
        return names;
    }

    @Test
    public void listsSortFilterAndKeepTheSelection() {
        ConversationManager manager = ConversationManager.getInstance();
        PreferenceUtility.addConversationToFavoritesCache("u2");
        GroupConversation alarms = channel("c1", "Alarms", 5), yard = channel("c2", "yard", 3);
        List<Conversation> all = List.of(user("u2", "Zed"), yard, alarms, user("u1", "Bea"));

        manager.setConversations(all);

        // Priority first (direct conversations count 3), then names regardless of case; the priority-5 channel is the
        // emergency one, made a favorite once only.
        assertEquals(List.of("Alarms", "Bea", "yard", "Zed"), names(manager.getConversations(0)));
        assertEquals(List.of("Zed"), names(manager.getConversations(1)));
        assertEquals(alarms, manager.getEmergencyConversation());
        assertEquals("Bea", manager.getSelectedConversation().getName());   // the first one that isn't the emergency one
        assertTrue(PreferenceUtility.isConversationFavorited("c1"));
        PreferenceUtility.removeConversationFromFavoritesCache("c1");
        manager.setConversations(all);
        assertFalse(PreferenceUtility.isConversationFavorited("c1"));

        // The selection stays while its conversation does; a list index out of range falls back to Recent.
        assertEquals(yard, manager.setSelectedConversation(channel("c2", "yard", 3), 0));
        manager.setConversations(all);
        assertEquals(yard, manager.getSelectedConversation(0));
        assertEquals(1, manager.selectNextList());
        assertEquals(0, manager.selectNextList());
        assertEquals(0, manager.setSelectedList(7));

        // An active conversation is the talk target and holds the selection.
        EventBus.getDefault().register(manager);
        LocalConversationEvent.postEnterConversationEvent(alarms);
        assertEquals(yard, manager.setSelectedConversation(user("u1", "Bea"), 0));
        assertEquals(alarms, manager.getPushToTalkConversation());
        EventBus.getDefault().unregister(manager);

        // Wrappers of the same channel are one conversation, in hashed sets too.
        assertEquals(1, new HashSet<>(List.of(yard, channel("c2", "yard", 3))).size());
    }

    @Test
    public void favoritesAndMuteAreKeptInPreferences() {
        ConversationManager manager = ConversationManager.getInstance();
        GroupConversation yard = channel("c2", "yard", 3);
        manager.setConversations(List.of(yard, user("u1", "Bea")));

        manager.addConversation(yard, ConversationManager.CONVERSATION_LIST_FAVORITES);
        assertTrue(PreferenceUtility.isConversationFavorited("c2"));
        assertEquals(yard, manager.getSelectedConversation(1));
        manager.setConversations(List.of(yard, user("u1", "Bea")));
        assertEquals(List.of("yard"), names(manager.getConversations(1)));
        assertTrue(manager.removeConversation(yard, ConversationManager.CONVERSATION_LIST_FAVORITES));
        assertFalse(PreferenceUtility.isConversationFavorited("c2"));
        assertNull(manager.getSelectedConversation(1));

        PreferenceUtility.muteAlertsForConversation("c2");
        assertTrue(PreferenceUtility.areAlertsMutedForConversation("c2"));
        assertFalse(PreferenceUtility.areAlertsMutedForConversation("u1"));
        PreferenceUtility.unmuteAlertsForConversation("c2");
        assertFalse(PreferenceUtility.areAlertsMutedForConversation("c2"));
    }

    @Test
    public void listRowsCombineSelectionFavoritesAndMute() throws Exception {
        MainActivity main = signIn();
        ConversationsFragment conversations = (ConversationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ConversationListViewModel model = new ViewModelProvider(main, conversations.mFactory).get(ConversationListViewModel.class);
        ConversationManager manager = ConversationManager.getInstance();
        Conversation ben = manager.getConversations(0).stream().filter(c -> "Ben Cole".equals(c.getName())).findFirst().get();
        Conversation dockOps = manager.getConversations(0).stream().filter(c -> "Dock Ops".equals(c.getName())).findFirst().get();

        manager.setSelectedConversation(ben, 0);
        manager.addConversation(dockOps, ConversationManager.CONVERSATION_LIST_FAVORITES);
        PreferenceUtility.muteAlertsForConversation(dockOps.getId());

        AtomicReference<List<ConversationViewModel>> rows = new AtomicReference<>();
        model.getConversations(0).subscribe(list -> rows.set(list.getValue()));
        waitFor(() -> rows.get() != null && rows.get().stream().anyMatch(r -> r.getConversation().equals(dockOps) && r.isMuted()));
        for (ConversationViewModel row : rows.get()) {
            assertEquals(row.getConversation().equals(ben), row.isSelected());
            assertEquals(row.getConversation().equals(dockOps), row.isFavorited());
            assertEquals(row.getConversation().equals(dockOps), row.isMuted());
        }
        AtomicReference<List<ConversationViewModel>> favorites = new AtomicReference<>();
        model.getConversations(1).subscribe(list -> favorites.set(list.getValue()));
        waitFor(() -> favorites.get() != null && favorites.get().size() == 1 && favorites.get().get(0).isSelected());
    }

    @Test
    public void teamListIsCachedOnceFetchedAndGrowsWithCreatedTeams() throws Exception {
        TeamRepository teams = new TeamRepository(as("ben@harbor.test", "ben-secret-2"));
        assertNull(teams.fetchCachedTeams());

        AtomicReference<List<WellaNorSession>> fetched = new AtomicReference<>();
        teams.fetchTeams().subscribe(fetched::set);
        waitFor(() -> teams.fetchCachedTeams() != null);
        assertEquals(fetched.get(), teams.fetchCachedTeams());
        assertEquals(1, teams.fetchCachedTeams().size());

        AtomicReference<WellaNorSession> created = new AtomicReference<>();
        teams.createTeam("Bay Crew").subscribe(created::set);
        waitFor(() -> teams.fetchCachedTeams().size() == 2);
        assertEquals("bay-crew", teams.fetchCachedTeams().get(1).app.subdomain);
        teams.invalidateCache();
        assertNull(teams.fetchCachedTeams());
    }

    @Test
    public void userPagingGoesOnPastAFullPageThatHeldTheCurrentUser() throws Exception {
        UserRepositoryImpl users = new UserRepositoryImpl(as("ada@harbor.test", "ada-secret-1"));
        java.lang.reflect.Field pageSize = UserRepositoryImpl.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.set(users, 2);   // the seed's three users then take two pages, Ada on the first

        assertEquals(List.of("Ben Cole"), users.fetchUsers(false).blockingGet().stream().map(u -> u.name).collect(java.util.stream.Collectors.toList()));
        assertFalse(users.isUserCacheComplete());
        assertEquals(List.of("Cleo Dunn"), users.fetchAdditionalUsers().blockingGet().stream().map(u -> u.name).collect(java.util.stream.Collectors.toList()));
        assertTrue(users.isUserCacheComplete());
    }
}

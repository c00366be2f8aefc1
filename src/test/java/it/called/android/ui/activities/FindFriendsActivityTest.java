/*
 * Checks the friend-finding screen's four tabs against a local server from StubHarness, with a
 * contacts provider registered and a user logged in before each test. Helpers reach a tab's
 * fragment through the child fragment manager of the fragment in R.id.content, read its
 * RecyclerView and the names it lists, and read which drawable resource a follow toggle shows. The
 * sign-in flows are driven by hand: the Twitter browser step goes through StubHarness.browse and
 * SplashActivity, and the Facebook login result is built in the test and passed to the fragment.
 * The last test binds UserListAdapter rows directly to check the follow toggle and the more-rows
 * callback.
 */
package it.called.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.adapters.UserListAdapter;
import it.called.android.managers.FacebookManager;
import it.called.android.managers.SessionManager;
import it.called.android.models.UserProperties;
import it.called.android.ui.fragments.ContactsFriendsFragment;
import it.called.android.ui.fragments.FacebookFriendsFragment;
import it.called.android.ui.fragments.SearchUsersFragment;
import it.called.android.ui.fragments.TwitterFriendsFragment;
import it.called.android.ui.interfaces.OnFollowUserListener;
import it.called.stub.StubServer;

import static it.called.android.StubHarness.idleUntil;
import static it.called.android.ui.activities.UserActivityTest.BEN;
import static it.called.android.ui.activities.UserActivityTest.CLEO;
import static it.called.android.ui.activities.UserActivityTest.follows;
import static it.called.android.ui.activities.UserActivityTest.lastStarted;
import static it.called.android.StubHarness.logIn;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the four tabs of FindFriendsActivity, and the follow toggle of their lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        // Registers UserActivityTest.Device under the contacts authority, so the contacts tab
        // reads that provider's address book.
        Robolectric.setupContentProvider(UserActivityTest.Device.class, ContactsContract.AUTHORITY);
        logIn("ann@example.com", "secret1");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Looks through the child fragments of the container fragment and returns null when none is of
     * the requested type.
     */
    private static <T extends Fragment> T tab(FindFriendsActivity activity, Class<T> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Every tab is expected to use the same R.id.listSearchUsers list id.
     */
    private static RecyclerView list(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.listSearchUsers);
    }

    private static List<String> names(Fragment tab) {
        return UserActivityTest.names(list(tab));
    }

    /** The follow toggle of Cleo's row, the second of the search results. */
    private static ImageView cleo(Fragment search) {
        // Looked up again on every call because rebinding can put the row in a different holder.
        // null means the row is not laid out.
        RecyclerView.ViewHolder row = list(search).findViewHolderForAdapterPosition(1);
        return row == null ? null : (ImageView) row.itemView.findViewById(R.id.addRemoveFriend);
    }

    private static int picture(ImageView view) {
        // getCreatedFromResId reports which drawable resource the toggle's drawable was loaded
        // from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void contactsAndSearchListPeopleThatCanBeFollowedAndOpened() {
        // MainActivityTest sees its menu open this screen.
        FindFriendsActivity friends = Robolectric.setupActivity(FindFriendsActivity.class);

        // The address book's emails, hashed, find Ben (two addresses) and Cleo.
        ContactsFriendsFragment contacts = tab(friends, ContactsFriendsFragment.class);
        // The contacts tab lists people matched from the provider's emails.
        assertTrue(idleUntil(10000, () -> names(contacts).equals(asList("Ben Ortiz", "Cleo Park"))));

        ((TabLayout) friends.findViewById(R.id.tabs)).getTabAt(3).select();
        // The search fragment is looked up after its tab is selected.
        SearchUsersFragment search = tab(friends, SearchUsersFragment.class);
        EditText query = (EditText) search.getView().findViewById(R.id.searchEditText);
        query.setText("member");
        // A key-down Enter event submits the query.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The first page holds 11 names, and for this query the first one starts with "Member".
        assertTrue(idleUntil(10000, () -> names(search).size() == 11 && names(search).get(0).startsWith("Member")));
        // Another query lists its own first page.
        query.setText("example");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A new query replaces the list with its own 11 names, not appended to the earlier
        // results.
        assertTrue(idleUntil(10000, () -> names(search).size() == 11 && !names(search).get(0).startsWith("Member")));
        // Scrolling near the end loads the next page: 13 people besides Ann, each once.
        list(search).scrollToPosition(10);
        // Scrolling to position 10 loads the next page. The HashSet below has the same size, so no
        // name appears twice across pages.
        assertTrue(idleUntil(10000, () -> names(search).size() == 13));
        assertEquals(13, new java.util.HashSet<>(names(search)).size());

        list(search).scrollToPosition(0);
        assertTrue(idleUntil(5000, () -> cleo(search) != null));
        // Before the click the toggle shows friends_follow.
        assertEquals(R.drawable.friends_follow, picture(cleo(search)));
        cleo(search).performClick();
        // Waits for the row to redraw with friends_following. Then it checks the checked state and
        // that the follow is stored.
        assertTrue(idleUntil(10000, () -> cleo(search) != null && picture(cleo(search)) == R.drawable.friends_following));
        assertTrue(StateSet.stateSetMatches(new int[]{android.R.attr.state_checked}, cleo(search).getDrawableState()));
        assertTrue(follows(CLEO));
        // A second click undoes the follow.
        cleo(search).performClick();
        assertTrue(idleUntil(10000, () -> cleo(search) != null && picture(cleo(search)) == R.drawable.friends_follow));
        assertTrue(!follows(CLEO));

        // Tapping the row itself, not its toggle, opens the profile with the user's id in the
        // extra.
        list(search).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent profile = lastStarted(friends);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(CLEO, profile.getStringExtra(UserActivity.KEY_EXTRA_USER_ID));

        // No match: the list empties (the search tab never shows the "not found" text).
        query.setText("zzz");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // An empty result leaves an empty list.
        assertTrue(idleUntil(10000, () -> list(search).getAdapter().getItemCount() == 0));
    }

    @Test
    public void twitterSignInSendsTheTokenAndListsTheFriends() throws Exception {
        // The controller is kept so the sign-in callback can be delivered to this same instance.
        ActivityController<FindFriendsActivity> started = Robolectric.buildActivity(FindFriendsActivity.class).setup();
        FindFriendsActivity friends = started.get();
        TwitterFriendsFragment twitter = tab(friends, TwitterFriendsFragment.class);
        View signIn = twitter.getView().findViewById(R.id.defaultFacebookBox);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        lastStarted(friends);
        twitter.getView().findViewById(R.id.defaultFacebookButton).performClick();
        Intent[] browser = new Intent[1];
        // Clicking the sign-in button starts a VIEW intent for the browser. A one-element array
        // lets the lambda keep it.
        assertTrue(idleUntil(10000, () -> (browser[0] = lastStarted(friends)) != null));
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());

        // The browser signs in at the Twitter stand-in and comes back through the launcher.
        String callback = StubHarness.browse(browser[0].getData());
        // The callback URL from the browse step opens SplashActivity as a VIEW intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup().get();
        // The screen that started the sign-in gets the callback and shows the result.
        assertEquals(friends, StubHarness.deliver(started, lastStarted(splash)));

        // Ann's Twitter account follows Ben's and Cleo's.
        assertTrue(idleUntil(10000, () -> names(twitter).equals(asList("Ben Ortiz", "Cleo Park"))));
        // The sign-in box is hidden once the list has arrived, and the session holds a Twitter
        // token.
        assertEquals(View.GONE, signIn.getVisibility());
        assertTrue(SessionManager.getInstance().getUserResponse().getProperties().getTwittertoken() != null);
    }

    @Test
    public void leavingBeforeTheTwitterTabOrASearchHearsBackEndsQuietly() {
        // Android ends the app on an exception its main thread does not catch.
        List<Throwable> uncaught = new ArrayList<>();
        // The old handler is kept and restored in finally, so later tests get the handler they had
        // before.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Exceptions that reach this thread's handler are collected, not thrown.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // Ann's session is gone, so the stand-in answers the Twitter tab's request and a search
            // with an error, after the screen is left.
            SessionManager.getInstance().setLoginResponse(null);
            synchronized (mServer) {
                ActivityController<FindFriendsActivity> friends = Robolectric.buildActivity(FindFriendsActivity.class).setup();
                ((TabLayout) friends.get().findViewById(R.id.tabs)).getTabAt(3).select();
                EditText query = (EditText) tab(friends.get(), SearchUsersFragment.class).getView().findViewById(R.id.searchEditText);
                query.setText("member");
                query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                // Destroyed before the looper is idled, so any answer arriving later meets a
                // destroyed screen.
                friends.pause().stop().destroy();
            }
            // The false result is ignored. The call only gives 1000 ms for the answers to arrive.
            idleUntil(1000, () -> false); // time for the stand-in's answers
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // An empty list means no late answer threw on the main thread.
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void facebookButtonReachesTheSdkAndItsTokenListsTheFriends() {
        // The SDK's event logging asks for Google's advertising-id service, which this host lacks.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FindFriendsActivity friends = Robolectric.setupActivity(FindFriendsActivity.class);
        FacebookFriendsFragment facebook = tab(friends, FacebookFriendsFragment.class);
        facebook.getView().findViewById(R.id.defaultFacebookButton).performClick();
        // The button leads to the SDK's own FacebookActivity, which is not run here.
        assertEquals(FacebookActivity.class.getName(), lastStarted(friends).getComponent().getClassName());

        // The SDK's login and Graph calls need Facebook's servers: their result is handed on here.
        AccessToken token = new AccessToken("fb-token-ann", "app", "fb-2001", asList("email"), null, null, null, null);
        // Hands the wrapped LoginResult straight to the fragment, as the SDK's callback would.
        FacebookFriendsFragment.sendFacebookResult(friends, new FacebookManager.FacebookResponseWrapper(
                new LoginResult(token, Collections.singleton("email"), Collections.emptySet()), null, null));
        assertTrue(idleUntil(10000, () -> names(facebook).equals(asList("Ben Ortiz"))));
        assertEquals(View.GONE, facebook.getView().findViewById(R.id.defaultFacebookBox).getVisibility());
        // The token is saved on the session's user properties.
        assertEquals("fb-token-ann", SessionManager.getInstance().getUserResponse().getProperties().getFacebooktoken());
    }

    @Test
    public void aRowTogglesFollowingAtOnceShowsItWhenRedrawnAndAsksForMoreThreeFromTheEnd() {
        List<UserProperties> people = new ArrayList<>();
        // Five rows: the first with BEN's uuid, the second without a uuid, and three with short
        // ids. Gson's lenient parsing accepts the unquoted keys and values.
        for (String json : new String[]{"{uuid:" + BEN + ",name:Ben}", "{name:'No id'}", "{uuid:x2}", "{uuid:x3}", "{uuid:x4}"}) {
            people.add(new Gson().fromJson(json, UserProperties.class));
        }
        // Records every listener call in order, so one assertion checks them all.
        List<String> calls = new ArrayList<>();
        UserListAdapter adapter = new UserListAdapter(people);
        adapter.setOnFollowUserListener(new OnFollowUserListener() {
            @Override
            public void follow(String userId) {
                calls.add("follow " + userId);
            }

            @Override
            public void unFollow(String userId) {
                calls.add("unfollow " + userId);
            }
        });
        adapter.setEndlessScrollListener(position -> calls.add("more " + position));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // One holder is reused for every position, as a scrolling list would reuse it.
        UserListAdapter.UserRowHolder row = adapter.onCreateViewHolder(parent, 0);
        ImageView toggle = (ImageView) row.itemView.findViewById(R.id.addRemoveFriend);

        adapter.onBindViewHolder(row, 0);
        // The click flips isFollowee on the model at once and reports a follow for BEN.
        toggle.performClick();
        assertTrue(people.get(0).isFollowee());
        // The picture follows once the list is redrawn (after the stand-in's answer).
        assertEquals(R.drawable.friends_follow, picture(toggle));
        // Rebinding reads the flipped state and swaps the picture.
        adapter.onBindViewHolder(row, 0);
        assertEquals(R.drawable.friends_following, picture(toggle));
        // The second click gives the "unfollow" entry.
        toggle.performClick();
        // Without an id the state flips but nothing is sent.
        adapter.onBindViewHolder(row, 1);
        // The row without an id flips its state but adds no call to the list.
        toggle.performClick();
        assertTrue(people.get(1).isFollowee());
        // Binding positions 2 to 4 of five: only position 2, three from the end (5 - 3), asks for
        // more.
        for (int position = 2; position < 5; position++) {
            adapter.onBindViewHolder(row, position);
        }
        // Exactly three calls: follow, unfollow and one request for more.
        assertEquals(asList("follow " + BEN, "unfollow " + BEN, "more 2"), calls);
    }
}

/*
 * Exercises the profile screen for the signed-in user and for another user, the activity feed
 * behind the bell, the following lists and the parsing of the user image link. All of it runs
 * against a stub server that is started and logged into before each test. Server answers are
 * awaited with the idling helper. Holding the server's monitor keeps it from answering, so a test
 * can see what a screen shows from saved state or from cache first. Started screens are read with
 * lastStarted, which also drains older intents, and results are handed back with receiveResult, so
 * each step sees only what the previous one caused. The user ids and several helpers are public
 * static and are also used by the settings tests.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.adapters.UserListAdapter;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.managers.FileManager;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.UserProperties;
import it.called.android.models.UserResponse;
import it.called.android.ui.activities.settings.SettingsPageActivity;
import it.called.android.ui.fragments.FollowingFragment;
import it.called.stub.StubServer;

import retrofit.client.Response;

import static android.os.Looper.getMainLooper;
import static it.called.android.StubHarness.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16 and 17: the own profile and another user's, and the activity feed behind the bell.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * User ids of the three fixture users. They are passed as the user-id extra and compared with
     * the ids the app puts in the intents it starts.
     */
    public static final String ANN = "0a1b2c3d-0000-4000-8000-00000000a001";
    public static final String BEN = "0a1b2c3d-0000-4000-8000-00000000b002";
    public static final String CLEO = "0a1b2c3d-0000-4000-8000-00000000c003";

    private StubServer mServer;

    /**
     * The phone's address book (email rows) for the contacts tab.
     */
    public static class Device extends ContentProvider {
        /**
         * Ignores the uri, selection and order and always returns the same four rows, laid into
         * the caller's projection. A projection without exactly two columns makes addRow throw.
         * Contact id 1 appears twice, so one contact carries two addresses.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (Object[] row : new Object[][]{{1L, "ben@example.com"}, {2L, "nobody@elsewhere.example"},
                    {1L, "ben.ortiz@work.example"}, {3L, "cleo@example.com"}}) {
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded. The write methods below change
            // nothing and report no rows.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startServer() throws Exception {
        // The server must be up before logIn, which talks to it. It is kept in the field so the
        // After method can stop it.
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        StubHarness.logIn("ann@example.com", "secret1");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Whether the signed-in user follows this one, as the stand-in now says. */
    public static boolean follows(String uuid) {
        UserResponse[] user = new UserResponse[1];
        // Same one-slot pattern as elsewhere, because the callback can only assign through a final
        // reference. A failure leaves the slot null and the wait's assertion fails.
        Injector.get(APIService.class).getUser(uuid, new BaseCallback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                user[0] = userResponse;
            }

            @Override
            public void failure(ErrorResponse error) {
            }
        });
        assertTrue(idleUntil(10000, () -> user[0] != null));
        // isFollowee comes from the properties the server returned, so this reads the server's
        // current follow state and not anything on a screen.
        return user[0].getProperties().isFollowee();
    }

    /** The screen opened last (Robolectric gives the latest first); forgets the earlier ones. */
    public static Intent lastStarted(Activity activity) {
        // Each call removes the intent it returns. The loop therefore empties the queue, so later
        // calls see only screens started afterwards. It returns null when nothing was started.
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // an earlier one
        }
        return last;
    }

    /** The stand-in answers only under its own lock: the first frame (menu, bell) comes first. */
    private <T extends UserActivity> T startProfile(Class<T> type, String uuid) {
        // The 50 ms idle of the main looper lets posted main-thread work run while the monitor is
        // held. Anything that needs a server reply waits until the block ends.
        synchronized (mServer) {
            T profile = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra(UserActivity.KEY_EXTRA_USER_ID, uuid)).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return profile;
        }
    }

    public static String text(Activity activity, int id) {
        // Casts to TextView, so the id must name a TextView. The result is the shown text as a
        // String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tab(UserActivity profile, int position) {
        View tab = ((TabLayout) profile.findViewById(R.id.tablayout)).getTabAt(position).getCustomView();
        // Gives "" while the tab has no custom view yet. Otherwise it gives number and title
        // joined by a space, such as "2 Followers", which the waits compare against.
        return tab == null ? "" : ((TextView) tab.findViewById(R.id.numberTextView)).getText() + " "
                + ((TextView) tab.findViewById(R.id.titleTextView)).getText();
    }

    /** The list of a FollowingFragment at this tab position. */
    private static RecyclerView list(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches on the fragment's tab_position argument, so the arguments must be set.
            // Returns null when no FollowingFragment has that position.
            if (fragment instanceof FollowingFragment && fragment.getArguments().getInt("tab_position") == position) {
                return (RecyclerView) fragment.getView().findViewById(R.id.listSearchUsers);
            }
        }
        return null;
    }

    /** The people a shown list of users holds. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // A hidden list, or one without an adapter, yields an empty list instead of failing. The
        // adapter must be a UserListAdapter.
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (UserProperties user : ((UserListAdapter) list.getAdapter()).getContactList()) {
                names.add(user.getName());
            }
        }
        return names;
    }

    private static int followIcon(Activity activity) {
        // Reads the resource id that the follow item's current icon was created from. Tests
        // compare it with R.drawable ids to tell following from not following.
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.nav_follow).getIcon()).getCreatedFromResId();
    }

    @Test
    public void ownProfileShowsLevelTabsAndBellAndOpensSettingsAndAFollowee() {
        // MainActivityTest sees its badge open this screen.
        UserActivity profile = startProfile(UserActivity.class, ANN);

        // The badge and all three tab counts fill in as server answers arrive, so they are awaited
        // in one condition.
        assertTrue(idleUntil(10000, () -> "3".equals(text(profile, R.id.badge_text)) && "1 Predictions".equals(tab(profile, 0))
                && "2 Followers".equals(tab(profile, 1)) && "1 Following".equals(tab(profile, 2))));
        assertEquals("Ann Lee", text(profile, R.id.nameTextView));
        assertEquals("@ann", text(profile, R.id.userTextView));
        // 140 points: level 2, 40 % of the way to the next.
        assertEquals("2", text(profile, R.id.badgeNumber));
        ProgressBar level = (ProgressBar) profile.findViewById(R.id.levelProgress);
        assertTrue(idleUntil(5000, () -> level.getProgress() == 40));
        RecyclerView following = list(profile, 2);
        assertTrue(idleUntil(5000, () -> following.findViewHolderForAdapterPosition(0) != null));
        // The following list is at tab 2, and its first row must have a bound holder before it can
        // be tapped, hence the wait above.
        following.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent other = lastStarted(profile);
        assertEquals(OtherUserActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(BEN, other.getStringExtra(UserActivity.KEY_EXTRA_USER_ID));

        // The settings item is reachable on one's own profile; the other-profile test checks that
        // it is hidden there.
        shadowOf(profile).clickMenuItem(R.id.nav_settings);
        assertEquals(SettingsPageActivity.class.getName(), lastStarted(profile).getComponent().getClassName());
    }

    /** Taps the picture, then "My photos", and picks a PNG; returns the crop screen's intent. */
    private static Intent pickPhoto(UserActivity profile) throws Exception {
        profile.findViewById(R.id.userImageView).performClick();
        // Idling lets the chooser dialog fragment be added before it is looked up by its tag.
        shadowOf(getMainLooper()).idle();
        profile.getSupportFragmentManager().findFragmentByTag("ImageChooserDialogFragment").getView()
                .findViewById(R.id.my_photos).performClick();
        Intent picker = lastStarted(profile);
        File photo = new File(profile.getCacheDir(), "photo.png");
        // A black 300 by 300 PNG in the cache directory is the picked photo. It is delivered as
        // the picker's RESULT_OK data so the app goes on to start the crop screen.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = lastStarted(profile);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent is returned so the caller can either run the cropper or feed a result
        // back for it.
        return crop;
    }

    @Test
    public void tabsKeepCountingWhenTheScreenIsMadeAgainFromItsSavedState() {
        // Built without holding the lock, so the first counts come from the server before the
        // recreate.
        ActivityController<UserActivity> started = Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra(UserActivity.KEY_EXTRA_USER_ID, ANN)).setup();
        assertTrue(idleUntil(10000, () -> "1 Predictions".equals(tab(started.get(), 0)) && "2 Followers".equals(tab(started.get(), 1))));

        // Turned: the pages come back from the saved state (the cached profile shows first) and
        // still count into their tabs.
        synchronized (mServer) {
            // Inside the lock the server cannot answer, so the adapter check can pass only from
            // restored state. The full counts are awaited after the lock is released.
            started.recreate();
            assertTrue(idleUntil(5000, () -> ((ViewPager) started.get().findViewById(R.id.viewpager)).getAdapter() != null));
        }
        assertTrue(idleUntil(10000, () -> "1 Predictions".equals(tab(started.get(), 0)) && "2 Followers".equals(tab(started.get(), 1))
                && "1 Following".equals(tab(started.get(), 2))));
    }

    @Test
    public void aNewPhotoGoesThroughChooserAndCropToTheStandInAndATooLargeOneShowsTheDialog() throws Exception {
        UserActivity profile = startProfile(UserActivity.class, ANN);

        Intent crop = pickPhoto(profile);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done does nothing until the crop frame is ready.
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // performClick returns true when a listener ran. The condition holds only once a click has
        // also made the cropper finish, so the click is retried on each poll.
        assertTrue(idleUntil(10000, () -> done.performClick() && cropper.isFinishing()));
        // The cropper's own result code and intent are handed to the profile as if it had
        // returned. After that, the session's image must change.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The stand-in keeps it as the user's next picture.
        assertTrue(idleUntil(10000, () -> SessionManager.getInstance().getUserResponse().getUserImage().endsWith(ANN + "-1.png")));

        // The crop screen writes real pixels only with native graphics: its answer is given here.
        crop = pickPhoto(profile);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 600 by 600 image exceeds the 512 by 512 limit that the dialog names. It is written
        // straight to the crop's output path and returned as RESULT_OK.
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertTrue(idleUntil(10000, () -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && "The image size can not exceed 512x512."
                    .equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }));
        // The image still ends with -1.png, so the too-large photo did not become a new picture.
        assertTrue(SessionManager.getInstance().getUserResponse().getUserImage().endsWith(ANN + "-1.png"));
    }

    @Test
    public void followAndUnfollowFromAnotherProfileChangeTheStandInAndTheIconAndTheCacheShowsFirst() {
        OtherUserActivity ben = startProfile(OtherUserActivity.class, BEN);
        assertTrue(idleUntil(10000, () -> "Ben Ortiz".equals(text(ben, R.id.nameTextView))));
        // friends_following is the icon while ANN follows BEN. The settings item is hidden on
        // another user's profile.
        assertEquals(R.drawable.friends_following, followIcon(ben));
        assertFalse(shadowOf(ben).getOptionsMenu().findItem(R.id.nav_settings).isVisible());

        // The icon and the tabs' counts are drawn from Ben's profile as the stand-in gives it after each tap.
        assertTrue(idleUntil(10000, () -> "2 Followers".equals(tab(ben, 1)) && "1 Following".equals(tab(ben, 2))));
        shadowOf(ben).clickMenuItem(R.id.nav_follow);
        // The first tap unfollows: the icon turns to friends_follow and BEN's followers drop from
        // 2 to 1. The second tap restores both.
        assertTrue(idleUntil(10000, () -> followIcon(ben) == R.drawable.friends_follow
                && "1 Followers".equals(tab(ben, 1)) && "1 Following".equals(tab(ben, 2))));
        shadowOf(ben).clickMenuItem(R.id.nav_follow);
        assertTrue(idleUntil(10000, () -> followIcon(ben) == R.drawable.friends_following
                && "2 Followers".equals(tab(ben, 1)) && "1 Following".equals(tab(ben, 2))));
        // Viewing and following another user leaves ANN as the session's user.
        assertEquals(ANN, SessionManager.getInstance().getUserResponse().getProperties().getUuid());

        // While the stand-in cannot answer, a second visit shows the cached profile.
        assertTrue(idleUntil(5000, () -> FileManager.getInstance().isFileExists("it.called.responses.tabresponse." + BEN)));
        synchronized (mServer) {
            // Built from the first visit's intent while the server is blocked, so the name can
            // come only from the cached file.
            OtherUserActivity again = Robolectric.buildActivity(OtherUserActivity.class, ben.getIntent()).setup().get();
            assertTrue(idleUntil(5000, () -> "Ben Ortiz".equals(text(again, R.id.nameTextView))));
        }
    }

    /** The unread count the stand-in now gives, fetched as the app does. */
    private static int unread(Activity activity) {
        // -1 marks that no answer has arrived yet, since any real unread count is zero or more.
        int[] unread = {-1};
        SessionManager.getInstance().getActivityResponse(activity, true).subscribe(r -> unread[0] = r.getProperties().getUnread());
        assertTrue(idleUntil(10000, () -> unread[0] >= 0));
        return unread[0];
    }

    @Test
    public void theBellOpensTheFeedWhichIsMarkedReadAndOpensAPredictionAndAUser() {
        UserActivity profile = startProfile(UserActivity.class, ANN);
        assertTrue(idleUntil(10000, () -> "3".equals(text(profile, R.id.badge_text))));
        ((View) profile.findViewById(R.id.bell).getParent()).performClick();
        // The bell is tapped through its parent view. The intent it started is kept, both to build
        // the feed and later to return the feed's result.
        Intent open = lastStarted(profile);
        ActivityFeedActivity feed = Robolectric.buildActivity(ActivityFeedActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.activity_feed_list);
        // Waiting for position 2 to have a holder ensures all three rows are bound before they are
        // tapped.
        assertTrue(idleUntil(10000, () -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null));
        // Opening the feed marks it read, so the unread count fetched afresh reaches 0.
        assertTrue(idleUntil(10000, () -> unread(feed) == 0));

        // Newest first: Ben's comment on Ann's prediction, then Cleo following her.
        View comment = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ben Ortiz", ((TextView) comment.findViewById(R.id.FirstRowFirstText)).getText().toString());
        // Drains any intents already started, so the wait below sees only the one caused by the
        // tap.
        lastStarted(feed);
        comment.findViewById(R.id.main_view_activity_feed_row).performClick();
        // peekNextStartedActivity leaves the intent in place, so lastStarted can still read it.
        assertTrue(idleUntil(10000, () -> shadowOf(feed).peekNextStartedActivity() != null));
        assertEquals(PredictionActivity.class.getName(), lastStarted(feed).getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.main_view_activity_feed_row).performClick();
        Intent user = lastStarted(feed);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(CLEO, user.getStringExtra(UserActivity.KEY_EXTRA_USER_ID));

        feed.onBackPressed();
        // The feed's result code goes back to the profile under the bell's intent, after which the
        // badge is empty.
        shadowOf(profile).receiveResult(open, shadowOf(feed).getResultCode(), null);
        assertEquals("", text(profile, R.id.badge_text));
    }

    @Test
    public void followingFragmentListsFollowersAtOneFolloweesAtTwoAndNothingElsewhere() {
        // A bare FragmentActivity hosts the fragments, so only FollowingFragment's own behaviour
        // is under test.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // -1 marks a position whose listener never fired.
        int[] counts = {-1, -1, -1};
        for (int position = 0; position < 3; position++) {
            final int at = position;
            FollowingFragment fragment = FollowingFragment.newInstance(position, BEN);
            fragment.setCountChangeListener(count -> counts[at] = count);
            // All three fragments go into the same content view, and list() tells them apart by
            // tab_position.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        assertTrue(idleUntil(10000, () -> counts[1] == 2 && counts[2] == 1));
        assertEquals(asList("Ann Lee", "Cleo Park"), names(list(host, 1)));
        assertEquals(asList("Ann Lee"), names(list(host, 2)));
        // Position 0 never reports a count and hides its list. Positions 1 and 2 list BEN's
        // followers and followees.
        assertEquals(-1, counts[0]);
        assertEquals(View.GONE, list(host, 0).getVisibility());
    }

    @Test
    public void userImageIsTheFirstLinkNamedBothUserAndImageThatHasAnAddress() {
        Gson gson = new Gson();
        // Gson reads the unquoted JSON leniently. Tracing the links: the first lacks image, the
        // second has no href and the third lacks user. The fourth gives b, and the fifth, though
        // also valid, is never reached; the order of the rels does not matter.
        assertEquals("b", gson.fromJson("{links:[{rel:[user],href:a},{rel:[image,user]},{rel:[prediction,image],href:p},"
                + "{rel:[image,user],href:b},{rel:[user,image],href:c}]}", UserResponse.class).getUserImage());
        // The result is null when no link carries both rels, and also when there are no links at
        // all.
        assertNull(gson.fromJson("{links:[{rel:[],href:a},{rel:[prediction,image],href:p}]}", UserResponse.class).getUserImage());
        assertNull(gson.fromJson("{}", UserResponse.class).getUserImage());
    }
}

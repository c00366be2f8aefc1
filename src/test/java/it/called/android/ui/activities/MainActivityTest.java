/*
 * Robolectric tests of the main screen, the channel chooser, the polls tab, the feed tabs and
 * voting, run as ann against a stub server. Before each test a new server is started and ann is
 * logged in through APIService. Activities built with track are paused, stopped and destroyed
 * after the test, before the server stops. Tests set up server state with call, which sends
 * requests carrying the app's headers straight through OkHttp, then drive views and poll with
 * idleUntil for the asynchronous answers. Helpers find a tab's fragment by its PoolsFragment type
 * or by the TabsProperties in its arguments. Some tests put a plain HttpServer on the stub's port
 * to answer with empty data or hang up.
 */
package it.called.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.api.APIService;
import it.called.android.api.BaseLoginCallback;
import it.called.android.api.CalledHeaderAppender;
import it.called.android.managers.SessionManager;
import it.called.android.models.ErrorResponse;
import it.called.android.models.PredictionsResponse.PredictionEntity;
import it.called.android.models.PredictionsResponse.PredictionProperties;
import it.called.android.models.TabsResponse;
import it.called.android.ui.fragments.PoolsFragment;
import it.called.android.ui.fragments.PredictionsFragment;
import it.called.android.ui.views.BadgeImageView;
import it.called.android.ui.views.CalledTabLayout;
import it.called.android.utils.FileUtil;
import it.called.stub.StubServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6-10: the main screen with its tabs, the polls tab, a feed tab, votes on a card and the
 * channel chooser, as ann@example.com against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Id of the prediction whose card reads "Spain will win the next European football
     * championship"; used to read its vote counts from the server.
     */
    private static final String SPAIN = "7e57a11e-0000-4000-8000-000000000001";

    private StubServer mServer;
    /**
     * Controllers of the activities built through track, in the order they were built; the first
     * test's get(0) relies on start tracking the main screen first.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        // The failure callback does nothing: a failed login shows up as the idleUntil below timing
        // out.
        Injector.get(APIService.class).login("ann@example.com", "secret1", new BaseLoginCallback() {
            @Override
            public void failure(ErrorResponse error) {
            }
        });
        // Waiting for the stored login response means every test starts with ann's session in
        // place.
        assertTrue(StubHarness.idleUntil(10000, () -> SessionManager.getInstance().getLoginResponse() != null));
    }

    @After
    public void stopServer() {
        // Activities are torn down before the server stops.
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        mServer.stop();
    }

    @Test
    public void mainScreenShowsTabsInTheirColoursTheBadgeAndTheMenuAndStartsFromCachedTabs() {
        MainActivity main = start();
        CalledTabLayout tabs = (CalledTabLayout) main.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("#POLLS", "#Trending", "#Following", "#My channels"), titles);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Asking the adapter for a title past the four tabs returns this fallback text instead of
        // throwing.
        assertEquals("!!ERROR!!", pager.getAdapter().getPageTitle(4));

        // The pools page has its own colour; page i follows tab i - 1, whose colour lacks the '#'.
        int[] colours = {0xff8f59ff, 0xffff6f61, 0xff3f51b5, 0xff009688};
        // Going from the last tab down to the first makes every select a change, since tab 0
        // starts out selected.
        for (int i = colours.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            int colour = colours[i];
            // The colour is applied asynchronously, so it is polled for up to 3 s; the array copy
            // into colour makes it usable in the lambda.
            assertTrue(StubHarness.idleUntil(3000, () -> background(main) == colour));
        }

        // Three unread activities (two followers, one comment); ann has channels, so no chooser.
        TextView badge = (TextView) main.findViewById(R.id.badgeNumber);
        assertTrue(StubHarness.idleUntil(5000, () -> "3".equals(badge.getText().toString()) && badge.isShown()));
        // A zero count (the feed read elsewhere) hides the badge; the next count shows it again.
        BadgeImageView.updateBadge(main, 0);
        assertTrue(StubHarness.idleUntil(5000, () -> !badge.isShown()));
        // The first tracked controller is this main screen; pausing and resuming it makes the
        // screen fetch the unread count again.
        mControllers.get(0).pause().resume();
        assertTrue(StubHarness.idleUntil(5000, () -> "3".equals(badge.getText().toString()) && badge.isShown()));
        assertEquals("ann", SessionManager.getInstance().getUserResponse().getProperties().getUsername());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.toolbarBadgeView).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The menu items are clicked through the shadow, and each started intent is taken off the
        // queue in turn.
        shadowOf(main).clickMenuItem(R.id.action_channels);
        assertEquals(ChannelChooserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_find_friends);
        assertEquals(FindFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The next start shows the stored tabs before any call is made.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(4, ((ViewPager) next.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    private static int tileColour(View tile) {
        // getCurrent resolves a state-dependent background to the drawable for the tile's present
        // state, whose fill colour is then read.
        return ((GradientDrawable) tile.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void aUserWithoutChannelsIsSentToTheChooserWhichSavesThePickedOnes() throws Exception {
        // Posting empty interests clears ann's channels, which makes the main screen send her to
        // the chooser.
        call("POST", "users/interests", "interests=");
        MainActivity main = start();
        // peek leaves the intent on the queue, so the next line can still take it.
        assertTrue(StubHarness.idleUntil(5000, () -> shadowOf(main).peekNextStartedActivity() != null));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelChooserActivity.class.getName(), intent.getComponent().getClassName());
        // Left before the channels arrive: their answer has no screen to fill.
        synchronized (mServer) {
            Robolectric.buildActivity(ChannelChooserActivity.class, intent).setup().pause().stop().destroy();
        }
        // A condition that is never true makes idleUntil run the looper for the whole second; its
        // result is ignored.
        StubHarness.idleUntil(1000, () -> false); // time for the stand-in's answer

        // A second chooser from the same intent must still load and work normally.
        ChannelChooserActivity chooser = track(Robolectric.buildActivity(ChannelChooserActivity.class, intent)).get();
        ListView list = (ListView) chooser.findViewById(R.id.listViewChooser);
        // More than two children means the adapter's rows have been laid out, not just set.
        assertTrue(StubHarness.idleUntil(5000, () -> list.getAdapter() != null && list.getChildCount() > 2));
        assertEquals("Join channels to discuss predictions on your fave topics",
                ((TextView) chooser.findViewById(R.id.viewTitleChooser)).getText().toString());
        // Each row is either a group header with text_group_title or a pair of channel tiles,
        // written as "first|second"; an odd channel count leaves the second tile empty, as in
        // "#BASKETBALL|".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, including
            // positions not on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.text_group_title);
            rows.add(title != null ? title.getText().toString() : ((TextView) row.findViewById(R.id.text_channel1)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.text_channel2)).getText());
        }
        assertEquals(Arrays.asList("SPORTS", "#FOOTBALL|#TENNIS", "#BASKETBALL|", "MUSIC", "#ROCK|#POP", "TECH",
                "#GADGETS|#SPACE"), rows);

        // Nothing saved yet: Done is off and back only shows the prompt.
        MenuItem done = ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done);
        assertFalse(done.isEnabled());
        // Back is sent as a down and an up event; with no channel picked it only shows the toast
        // and the chooser stays open.
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("You must join at least to one channel", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        // Row 1 is the first channel pair, because row 0 is the SPORTS header.
        View football = list.getChildAt(1).findViewById(R.id.channel1);
        football.performClick();
        assertTrue(done.isEnabled());
        // A ticked tile shows its channel's colour, the others the grey card.
        assertEquals(0xff2e7d32, tileColour(football));
        assertEquals(0xff9e9e9e, tileColour(list.getChildAt(1).findViewById(R.id.channel2)));
        // A second click unticks the tile, so Done turns off again and the tile goes back to grey.
        football.performClick();
        assertFalse(done.isEnabled());
        assertEquals(0xff9e9e9e, tileColour(football));
        // Football is ticked again and basketball, the first tile of row 2, is added, so the saved
        // interests come out in that order.
        football.performClick();
        list.getChildAt(2).findViewById(R.id.channel1).performClick();
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        assertTrue(StubHarness.idleUntil(5000, chooser::isFinishing));
        assertEquals("[\"football\",\"basketball\"]", json(call("GET", "users/current", null)).getAsJsonObject("properties")
                .get("interests").toString());
    }

    @Test
    public void aBackendWithoutChannelsGivesAnEmptyChooser() throws Exception {
        // The stand-in always has channels: this one offers none.
        HttpServer none = inPlaceOfTheStandIn(exchange -> {
            // Every path gets the same channels body, with no groups and no entities.
            byte[] body = "{\"class\":[\"channels\"],\"properties\":{\"groups\":[]},\"entities\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        none.start();
        ChannelChooserActivity chooser = track(Robolectric.buildActivity(ChannelChooserActivity.class)).get();
        ListView list = (ListView) chooser.findViewById(R.id.listViewChooser);
        assertTrue(StubHarness.idleUntil(5000, () -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());
        // stop(0) closes the server at once, without waiting for open exchanges.
        none.stop(0);
    }

    @Test
    public void pollsTabListsPollsInTheirOwnColoursAndAnsweringRemovesThem() throws Exception {
        MainActivity main = start();
        // list returns null until the page has a view, and count turns that into -1, so polling
        // works before the page exists.
        RecyclerView list = list(main, "POLLS");
        assertTrue(StubHarness.idleUntil(5000, () -> count(list) == 2));
        assertEquals("Who wins the final?", pollText(list, 0).getText().toString());
        assertEquals(0xff8f59ff, pollColour(list, 0));
        assertEquals(0xff1e88e5, pollColour(list, 1));

        // Each round answers the poll now at the top. With left at 1 and then 0, the list must
        // shrink to that count in both the adapter and the laid-out children.
        for (int left = 1; left >= 0; left--) {
            pollText(list, 0).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            OneTouchPredictionActivity poll = track(Robolectric.buildActivity(OneTouchPredictionActivity.class, intent)).get();
            RecyclerView answers = (RecyclerView) poll.findViewById(R.id.answers);
            assertTrue(StubHarness.idleUntil(3000, () -> answers.getChildCount() > 1));
            // Child 1 of the answers list is picked; the action box then submits the answer.
            answers.getChildAt(1).performClick();
            poll.findViewById(R.id.action_box).performClick();
            int expected = left;
            assertTrue(StubHarness.idleUntil(5000, () -> count(list) == expected && list.getChildCount() == expected));
        }
        // The server's feed2 total confirms that both polls are answered, not only hidden by the
        // app.
        assertEquals(0, json(call("GET", "feed2", null)).getAsJsonObject("properties").get("total").getAsInt());
        View page = page(main, "POLLS");
        assertTrue(page.findViewById(R.id.predictionEmptyState).isShown());
        assertTrue(((TextView) page.findViewById(R.id.predictionEmptyStateText)).getText().toString()
                .startsWith("Congrats, you've answered all polls!"));
    }

    @Test
    public void feedTabPagesRefreshesAndShowsItsCacheWhenTheSessionIsGone() throws Exception {
        // Nine new predictions on top of the existing ones give the Following feed 12 items, more
        // than one page of ten.
        for (int i = 1; i <= 9; i++) {
            call("POST", "predictions", "prediction=Team " + i + " will score first&interests=football");
        }
        MainActivity main = followingTab();
        RecyclerView list = list(main, "Following");
        // The newest prediction is shown first, so Team 9 tops the list.
        assertEquals("Team 9 will score first", cardText(list, 0));

        // ann's 10 and ben's 2: the second page is added under the first.
        list.scrollBy(0, 100000);
        assertTrue(StubHarness.idleUntil(5000, () -> count(list) == 12));
        list.scrollBy(0, -100000);

        call("POST", "predictions", "prediction=It will snow in May&interests=football");
        // Pull to refresh: Robolectric never ends the spinner's animation, after which the swipe
        // layout calls its listener, so the test calls what the listener calls.
        ((PredictionsFragment) fragment(main, "Following")).refresh();
        // Waits for both the new top card and the stored first page; String.valueOf covers a null
        // cache.
        assertTrue(StubHarness.idleUntil(5000, () -> "It will snow in May".equals(cardText(list, 0))
                && String.valueOf(followingCache()).contains("snow in May")));
        String cached = followingCache();

        // A new stand-in does not know ann's session: its answers are errors, and the tab keeps
        // showing its cached page without storing them.
        mServer.stop();
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        MainActivity next = followingTab();
        StubHarness.idleUntil(1000, () -> false); // time for the stand-in's answers
        assertEquals("It will snow in May", cardText(list(next, "Following"), 0));
        // An unchanged cache shows that the error answers were not written over it.
        assertEquals(cached, followingCache());
    }

    @Test
    public void offlineFeedTabShowsEachCachedCardOnce() throws Exception {
        for (int i = 1; i <= 9; i++) {
            call("POST", "predictions", "prediction=Team " + i + " will score first&interests=football");
        }
        MainActivity main = followingTab();
        // Loading both pages online stores each page's body for the offline run that follows.
        list(main, "Following").scrollBy(0, 100000);
        assertTrue(StubHarness.idleUntil(5000, () -> count(list(main, "Following")) == 12));

        // Offline: the stand-in's port takes each request and hangs up a moment later, so every
        // try shows the page's cached body before it fails (a refused connection can fail before
        // the main looper runs, and the error then drops the cached body).
        HttpServer offline = inPlaceOfTheStandIn(exchange -> {
            // Holds each request for 100 ms and closes it without a response.
            LockSupport.parkNanos(100_000_000L);
            exchange.close();
        });
        // A cached thread pool handles each hanging request on its own thread, instead of one
        // after another on the server's single default thread.
        offline.setExecutor(Executors.newCachedThreadPool());
        offline.start();
        MainActivity next = start();
        ((CalledTabLayout) next.findViewById(R.id.tablayout)).getTabAt(2).select();
        // The first page's ten cards come from the cache.
        assertTrue(StubHarness.idleUntil(5000, () -> count(list(next, "Following")) == 10));
        list(next, "Following").scrollBy(0, 100000);
        assertTrue(StubHarness.idleUntil(5000, () -> count(list(next, "Following")) >= 12));
        // The first page's tries may still start the list anew; the second page's add it once.
        assertFalse(StubHarness.idleUntil(2000, () -> count(list(next, "Following")) > 12));
        offline.stop(0);
    }

    @Test
    public void followingTabWithNothingToShowHasItsOwnEmptyState() throws Exception {
        // These two calls change the server so that ann's Following feed has nothing to show.
        call("POST", "users/0a1b2c3d-0000-4000-8000-00000000b002/followers", "");
        call("DELETE", "predictions/7e57a11e-0000-4000-8000-000000000002", null);
        MainActivity main = start();
        ((CalledTabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        assertTrue(StubHarness.idleUntil(5000, () -> page(main, "Following") != null
                && page(main, "Following").findViewById(R.id.predictionEmptyState).isShown()));
        assertTrue(((TextView) page(main, "Following").findViewById(R.id.predictionEmptyStateText)).getText().toString()
                .startsWith("This is where you'll find predictions from people you follow."));
        // An empty feed leaves no stored first page.
        assertNull(followingCache());
    }

    @Test
    public void goodAndBadCallsReachTheStandInAndShowOnTheCard() throws Exception {
        MainActivity main = start();
        ((CalledTabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Selecting Trending also loads the neighbouring Following page, so both lists can be
        // counted.
        assertTrue(StubHarness.idleUntil(5000, () -> count(list(main, "Trending")) == 5 && count(list(main, "Following")) == 3));
        RecyclerView trending = list(main, "Trending");
        RecyclerView.Adapter<?> trendingAdapter = trending.getAdapter();
        RecyclerView.Adapter<?> followingAdapter = list(main, "Following").getAdapter();
        // Row 1 of Trending is the Spain card, whose votes are checked on the server through
        // SPAIN.
        View card = trending.getChildAt(1).findViewById(R.id.predictionCardView);
        assertEquals("Spain will win the next European football championship",
                ((TextView) card.findViewById(R.id.predictionTextView)).getText().toString());

        // A vote reloads every other tab, not the one it was made on.
        card.findViewById(R.id.predictionCardUpLayout).performClick();
        // A new adapter on Following means that tab reloaded; Trending keeps the same adapter
        // instance.
        assertTrue(StubHarness.idleUntil(5000, () -> list(main, "Following").getAdapter() != followingAdapter));
        JsonObject spain = json(call("GET", "predictions/" + SPAIN, null)).getAsJsonObject("properties");
        assertEquals(2, spain.get("goodcallscount").getAsInt());
        assertEquals("2", ((TextView) card.findViewById(R.id.upTextView)).getText().toString());
        assertSame(trendingAdapter, trending.getAdapter());

        View down = card.findViewById(R.id.predictionCardDownLayout);
        // Waits until the down control is enabled again before voting down.
        assertTrue(StubHarness.idleUntil(5000, down::isEnabled));
        down.performClick();
        // At once, before the stand-in answers, the bad call replaces the good one on the card.
        assertEquals(R.drawable.upvote, icon(card, R.id.upVoteImageView));
        assertEquals(R.drawable.downvote_sel, icon(card, R.id.downVoteImageView));
        assertEquals(R.drawable.card_bottom_downvote, icon(card, R.id.cardBottomImage));
        // The server takes the bad call and drops the good-call count from 2 back to 1.
        assertTrue(StubHarness.idleUntil(5000, () -> json(call("GET", "predictions/" + SPAIN, null))
                .getAsJsonObject("properties").get("badcallscount").getAsInt() == 1));
        spain = json(call("GET", "predictions/" + SPAIN, null)).getAsJsonObject("properties");
        assertEquals(1, spain.get("goodcallscount").getAsInt());
        assertEquals("1", ((TextView) card.findViewById(R.id.upTextView)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.downTextView)).getText().toString());

        // Once the prediction is fetched again, the row bound again keeps the counts, and so does
        // the prediction's own screen.
        assertTrue(StubHarness.idleUntil(5000, () -> {
            ((RecyclerView.Adapter) trendingAdapter).bindViewHolder(trending.findViewHolderForAdapterPosition(1), 1);
            return "1".equals(((TextView) card.findViewById(R.id.upTextView)).getText().toString())
                    && "1".equals(((TextView) card.findViewById(R.id.downTextView)).getText().toString());
        }));

        // Back from the prediction's own screen, every tab reloads, this one too.
        card.findViewById(R.id.backgroundPictureCard).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the prediction under this extra key, with the counts after
        // both votes.
        PredictionProperties shown = ((PredictionEntity) detail.getSerializableExtra("it.called.android.ui.activities.extra.prediction")).getProperties();
        assertEquals(1, shown.getGoodcallscount());
        assertEquals(1, shown.getBadcallscount());
        // RESULT_OK from the detail screen makes every tab reload, so Trending gets a new adapter
        // too.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(StubHarness.idleUntil(5000, () -> list(main, "Trending").getAdapter() != trendingAdapter));

        // A good call on the card ann called bad replaces the bad one at once, the same way.
        assertTrue(StubHarness.idleUntil(5000, () -> list(main, "Trending").getChildCount() > 1
                && cardText(list(main, "Trending"), 1).startsWith("Spain")));
        View again = list(main, "Trending").getChildAt(1).findViewById(R.id.predictionCardView);
        again.findViewById(R.id.predictionCardUpLayout).performClick();
        assertEquals(R.drawable.upvote_sel, icon(again, R.id.upVoteImageView));
        assertEquals(R.drawable.downvote, icon(again, R.id.downVoteImageView));
        assertEquals(R.drawable.card_bottom, icon(again, R.id.cardBottomImage));
        assertTrue(StubHarness.idleUntil(5000, () -> json(call("GET", "predictions/" + SPAIN, null))
                .getAsJsonObject("properties").get("goodcallscount").getAsInt() == 2));
    }

    /** Stops the stand-in and makes a server (not yet started) that answers on its port with this handler. */
    private HttpServer inPlaceOfTheStandIn(HttpHandler handler) throws IOException {
        // The port is read before stopping, so the new server can take over the same address the
        // app calls.
        int port = mServer.getPort();
        mServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        return server;
    }

    private static int icon(View card, int id) {
        // getCreatedFromResId gives the resource id the image's drawable was loaded from, so it
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private MainActivity start() {
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class)).get();
        // The main screen counts as started once its pager has an adapter, whether that comes from
        // the cache or from the server.
        assertTrue(StubHarness.idleUntil(5000, () -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null));
        return main;
    }

    /** The main screen on its Following tab, once that tab shows at least its first page of ten. */
    private MainActivity followingTab() {
        MainActivity main = start();
        ((CalledTabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        assertTrue(StubHarness.idleUntil(5000, () -> count(list(main, "Following")) >= 10));
        return main;
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        // setup runs the activity through create, start, resume and visible before it is tracked
        // for teardown.
        mControllers.add(controller.setup());
        return controller;
    }

    private static int background(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.mainLinearLayout).getBackground()).getColor();
    }

    /** The page of a tab ("POLLS" or a tab name) while it has a view, or null. */
    private static Fragment fragment(MainActivity main, String tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Null entries and fragments without a view are skipped, so only pages that are
            // currently shown are matched.
            if (fragment != null && fragment.getView() != null && tab.equals(tabName(fragment))) {
                return fragment;
            }
        }
        return null;
    }

    private static View page(MainActivity main, String tab) {
        Fragment fragment = fragment(main, tab);
        return fragment == null ? null : fragment.getView();
    }

    private static String tabName(Fragment fragment) {
        if (fragment instanceof PoolsFragment) {
            return "POLLS";
        }
        Bundle args = fragment.getArguments();
        // Scans the argument values for the tab's TabsProperties and uses its name; with no such
        // value the fragment matches no tab.
        for (String key : args.keySet()) {
            if (args.get(key) instanceof TabsResponse.TabsProperties) {
                return ((TabsResponse.TabsProperties) args.get(key)).getName();
            }
        }
        return null;
    }

    private static RecyclerView list(MainActivity main, String tab) {
        View page = page(main, tab);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.predictionList);
    }

    private static int count(RecyclerView list) {
        // -1 stands for no list or no adapter yet, so it never equals a real count.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String cardText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.predictionTextView)).getText().toString();
    }

    private static TextView pollText(RecyclerView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.oneTouchPredictionText);
    }

    private static int pollColour(RecyclerView list, int row) {
        return ((GradientDrawable) list.getChildAt(row).findViewById(R.id.oneTouchPredictionContainer).getBackground())
                .getColor().getDefaultColor();
    }

    /** A backend call with ann's session, straight to the stand-in; returns the body. */
    private String call(String method, String path, String form) {
        Request.Builder request = new Request.Builder().url(mServer.getBaseUrl() + "/api/v1.0/" + path);
        // GET is sent without a body; other methods get a form body, which is empty when form is
        // null.
        if (!method.equals("GET")) {
            request.method(method, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                    form == null ? "" : form));
        }
        // appendHeaders adds the headers the app itself sends, so the server sees the logged-in
        // session.
        new CalledHeaderAppender().appendHeaders(RuntimeEnvironment.getApplication(), request);
        // try-with-resources closes the response, and an IOException becomes an AssertionError
        // that fails the test.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stored body of the following tab's first page. */
    private static String followingCache() {
        // The cache file is named from the full URL of the Following feed's first page; the result
        // is null when nothing is stored.
        return FileUtil.getInstance().readStringFile(RuntimeEnvironment.getApplication(),
                FileUtil.filename("https://api.predictions.example/api/v1.0/feed/following?page=1"));
    }

    private static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }
}

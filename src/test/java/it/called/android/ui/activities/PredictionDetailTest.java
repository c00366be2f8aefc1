/*
 * Drives the prediction detail screen, the one-touch poll screen and the poll results screen under
 * Robolectric, against a stub server started for each test with Ann signed in. Each test acts on
 * the UI, then checks both the views and the server's JSON, read back through get. The helpers
 * support this: page waits for the main pager's tabs and scrolls a list to a text, await turns a
 * callback call into a value by idling the looper, open starts a PredictionActivity the way the
 * app does, and answer posts a poll answer over HTTP without any screen.
 */
package it.called.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import it.called.android.Injection.Injector;
import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.api.APIService;
import it.called.android.api.BaseCallback;
import it.called.android.api.CalledHeaderAppender;
import it.called.android.models.BaseResponse;
import it.called.android.models.ErrorResponse;
import it.called.android.models.OneTouchPredictionResponse;
import it.called.android.models.PredictionsResponse.PredictionEntity;
import it.called.android.models.pojos.OneTouchPOJO;
import it.called.android.ui.views.PredictionCardView;
import it.called.stub.StubServer;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.client.Response;

import static it.called.android.StubHarness.idleUntil;
import static it.called.android.ui.activities.CreatePredictionTest.crop;
import static it.called.android.ui.activities.CreatePredictionTest.dialogMessage;
import static it.called.android.ui.activities.CreatePredictionTest.find;
import static it.called.android.ui.activities.CreatePredictionTest.get;
import static it.called.android.ui.activities.CreatePredictionTest.idle;
import static it.called.android.ui.activities.CreatePredictionTest.picassos;
import static it.called.android.ui.activities.CreatePredictionTest.writeImage;
import static it.called.android.ui.activities.UserActivityTest.lastStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13 to 15: a prediction's own screen, answering a one-touch poll and its results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredictionDetailTest {

    /**
     * Poll uuids on the stub server: FINAL is "Who wins the final?", GADGET is "Which gadget sells
     * best this year?".
     */
    private static final String FINAL = "0c70a11e-0000-4000-8000-000000000001";
    private static final String GADGET = "0c70a11e-0000-4000-8000-000000000002";

    /**
     * Created in startLoggedIn and stopped in stopServer, so each test gets its own server.
     */
    private StubServer mServer;

    @Before
    public void startLoggedIn() throws Exception {
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        StubHarness.logIn("ann@example.com", "secret1");
        // Granted up front because the poll test writes a picture into the external cache dir and
        // hands it back as a gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The main screen with its tabs, and the fragment of one page once it shows text. */
    private static Fragment page(MainActivity main, int position, String text) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Waits until all four tabs exist, since the tests go straight to positions 0 and 2.
        assertTrue(idleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        pager.setCurrentItem(position);
        // Gets the page's fragment through the adapter, the same way the pager looks it up, so
        // getView() is the view already on screen.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.predictionList);
        assertTrue(idleUntil(10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // RecyclerView only binds rows near the screen, so find sees only those; this scrolls one
        // row at a time until the text is bound or every row has been tried. If the text never
        // turns up, the page is still returned and the caller's find gives null.
        for (int i = 0; find(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
        }
        return page;
    }

    /** The answer of an APIService call, once it arrives. */
    private static <T extends BaseResponse> T await(Consumer<BaseCallback<T>> call) {
        // A list holds the answer because the callback cannot assign a local variable.
        List<T> answer = new ArrayList<>();
        call.accept(new BaseCallback<T>() {
            @Override
            public void success(T o, Response response) {
                answer.add(o);
            }

            // Failures are ignored, so a failed call surfaces as the 10-second wait below failing
            // its assertion rather than as an exception.
            @Override
            public void failure(ErrorResponse error) {
            }
        });
        assertTrue(idleUntil(10000, () -> !answer.isEmpty()));
        return answer.get(0);
    }

    private static PredictionEntity prediction(String uuid) {
        // Fetches the prediction through the app's own API client, so the entity has the same
        // shape the lists pass on.
        return await(cb -> Injector.get(APIService.class).getPredictionById(uuid, cb));
    }

    /** Opens a prediction from a screen, as the lists and the activity feed do. */
    private static PredictionActivity open(PredictionEntity entity) {
        // A plain Activity acts as the launcher; the intent that startPredictionActivity fires is
        // captured and fed to buildActivity, so the detail screen reads its extras exactly as
        // built by the app.
        Activity screen = Robolectric.setupActivity(Activity.class);
        PredictionActivity.startPredictionActivity(screen, entity);
        return Robolectric.buildActivity(PredictionActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static View menu(PredictionActivity detail) {
        detail.findViewById(R.id.predictionMenuButton).performClick();
        // The click adds the overflow dialog through a fragment transaction that commits on the
        // main looper, so the looper must run before the tag lookup can find it.
        idle();
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("PREDICTION_OVERFLOW_FRAGMENT_TAG")).getView();
    }

    /** Answers a poll as the signed-in user, as OneTouchPredictionActivity posts it; the new prediction's uuid. */
    private String answer(String poll, String answer) throws Exception {
        // Posts the answer as a multipart form field named "answer" to the poll's createcustom
        // endpoint.
        Request.Builder request = new Request.Builder().url(mServer.getBaseUrl() + "/api/v1.0/onetouchpredictions/" + poll + "/createcustom")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("answer", answer).build());
        // Adds the app's own headers so the server treats the post as coming from the signed-in
        // user.
        new CalledHeaderAppender().appendHeaders(RuntimeEnvironment.getApplication(), request);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The regex keeps the first "uuid" value in the body, and (?s) lets .*? cross
            // newlines: {"uuid":"abc","n":1} gives abc. A body with no uuid comes back whole. The
            // try block closes the response.
            return response.body().string().replaceFirst("(?s).*?\"uuid\":\"([^\"]+)\".*", "$1");
        }
    }

    @Test
    public void aCardOpensItsPredictionWhoseOwnerCommentsCallsItSharesAndDeletesIt() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String text = "The band will announce a reunion tour this summer";
        // Tab 2 is the following list, which holds Ann's prediction.
        RecyclerView following = (RecyclerView) page(main, 2, text).getView().findViewById(R.id.predictionList);
        View card = find(following, text);
        // Climbs from the matched text view to the enclosing card so the click lands on the card's
        // own picture.
        while (!(card instanceof PredictionCardView)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.backgroundPictureCard).performClick();
        // The result-request intent is kept so the detail screen's result can be handed back to
        // main at the end.
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        PredictionActivity detail = Robolectric.buildActivity(PredictionActivity.class, opened.intent).setup().get();
        assertTrue(find(detail.findViewById(R.id.predictionCard), text) != null);
        // Ann is verified: the tick on her card shows as drawn, not cut round like her picture.
        ImageView tick = (ImageView) detail.findViewById(R.id.predictionCard).findViewById(R.id.badgeDownImage);
        assertTrue(tick.isShown());
        assertFalse(tick.getDrawable() instanceof RoundedBitmapDrawable);

        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.commentsRecycleView);
        // The prediction starts with exactly one comment.
        assertTrue(idleUntil(10000, () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1));
        ((EditText) detail.findViewById(R.id.addCommentEdit)).setText("Tickets will sell out in a day");
        detail.findViewById(R.id.sendCommentButton).performClick();
        assertTrue(idleUntil(10000, () -> find(comments, "Tickets will sell out in a day") != null));
        // Enter sends too, and a second Enter while that post is on its way sends nothing more.
        View send = detail.findViewById(R.id.sendCommentButton);
        // The button is disabled while a post is in flight; waiting here makes sure the first post
        // has finished before the Enter keys.
        assertTrue(idleUntil(10000, send::isEnabled));
        EditText edit = (EditText) detail.findViewById(R.id.addCommentEdit);
        edit.setText("Two nights in London");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Three comments means the Enter post arrived; send being enabled again means no second
        // post is still pending.
        assertTrue(idleUntil(10000, () -> comments.getAdapter().getItemCount() >= 3 && send.isEnabled()));
        // Server id of the prediction under test, used to read back its comments and its state.
        String uuid = "7e57a11e-0000-4000-8000-000000000002";
        // split with -1 keeps trailing empty parts, so n occurrences give n + 1 pieces: "a X b"
        // splits into 2, meaning the text was posted once, not twice.
        assertEquals(2, get(mServer, "predictions/" + uuid + "/comments").split("Two nights in London", -1).length);

        detail.findViewById(R.id.callItButton).performClick();
        View called = detail.findViewById(R.id.predictionCard).findViewById(R.id.calledImageView);
        // Calling it hides the button and shows the called mark on the card, and the server stores
        // calledit as true.
        assertTrue(idleUntil(10000, () -> called.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, detail.findViewById(R.id.callItButton).getVisibility());
        assertTrue(get(mServer, "predictions/" + uuid).contains("\"calledit\":true"));

        View menu = menu(detail);
        menu.findViewById(R.id.reportAbuseView).performClick();
        assertTrue(idleUntil(10000, () -> "Abuse reported successfully".equals(ShadowToast.getTextOfLatestToast())));
        menu.findViewById(R.id.copyLinkView).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link and share both carry the prediction's public link.
        assertEquals("https://predictions.example/p/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu.findViewById(R.id.shareView).performClick();
        idle();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps the send intent in a chooser, so the link sits in the inner intent's
        // EXTRA_TEXT.
        assertEquals("https://predictions.example/p/2", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.deletePredictionView).performClick();
        assertTrue(idleUntil(10000, () -> "Prediction deleted successfully".equals(ShadowToast.getTextOfLatestToast())));
        // After the delete, the server answers the prediction's path with "No such prediction".
        assertTrue(get(mServer, "predictions/" + uuid).contains("No such prediction"));

        // The screen closes and the tab it came from reloads without it.
        assertTrue(detail.isFinishing());
        // The count is taken before the result is delivered, so the reload must drop exactly one
        // row.
        int before = following.getAdapter().getItemCount();
        // Robolectric does not pass a finished activity's result back by itself, so the result
        // code and intent are delivered to main by hand.
        shadowOf(main).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(idleUntil(10000, () -> following.getAdapter().getItemCount() == before - 1));
        // Every remaining row is scrolled into view because find only sees bound rows.
        for (int i = 0; i < before - 1; i++) {
            following.scrollToPosition(i);
            idle();
            assertNull(find(following, text));
        }
    }

    @Test
    public void callItAndDeleteAreTheOwnersAndMetricsOpenForOneTouchPredictionsOnly() throws Exception {
        // A prediction that is not Ann's: no call-it button, no metrics and no delete in the menu.
        PredictionActivity others = open(prediction("7e57a11e-0000-4000-8000-000000000001"));
        assertEquals(View.GONE, others.findViewById(R.id.callItButton).getVisibility());
        assertEquals(View.GONE, others.findViewById(R.id.see_metrics).getVisibility());
        assertEquals(View.GONE, menu(others).findViewById(R.id.deletePredictionView).getVisibility());

        // Answering the FINAL poll creates a one-touch prediction owned by Ann; it still has no
        // call-it button, but its metrics button opens the poll's results.
        PredictionActivity oneTouch = open(prediction(answer(FINAL, "Home side")));
        assertEquals(View.GONE, oneTouch.findViewById(R.id.callItButton).getVisibility());
        oneTouch.findViewById(R.id.see_metrics).performClick();
        // ButterKnife ignores clicks until the main looper has run after the last one.
        idle();
        Intent metrics = shadowOf(oneTouch).getNextStartedActivity();
        assertEquals(OneTouchPredictionResultsActivity.class.getName(), metrics.getComponent().getClassName());
    }

    @Test
    public void aPollIsAnsweredWithAPictureAndLeavesThePollsTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Tab 0 lists the open polls.
        Fragment polls = page(main, 0, "Who wins the final?");
        find(polls.getView(), "Who wins the final?").performClick();
        OneTouchPredictionActivity poll = Robolectric.buildActivity(OneTouchPredictionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView answers = (RecyclerView) poll.findViewById(R.id.answers);
        assertTrue(idleUntil(10000, () -> find(answers, "Draw, then penalties") != null));
        assertEquals(3, answers.getAdapter().getItemCount());

        // Submitting before a row is chosen only shows a dialog.
        poll.findViewById(R.id.action_box).performClick();
        assertEquals("You must select an answer before submitting.", dialogMessage());
        // Chooses the third row; the server later records it as myanswer 2.
        answers.findViewHolderForAdapterPosition(2).itemView.performClick();

        // A picture from the gallery, cropped.
        poll.findViewById(R.id.cameraImageView).performClick();
        idle();
        ((DialogFragment) poll.getSupportFragmentManager().findFragmentByTag("ImageChooserDialogFragment"))
                .getView().findViewById(R.id.my_photos).performClick();
        IntentForResult gallery = shadowOf(poll).getNextStartedActivityForResult();
        // A solid-colour picture is written and returned as the gallery's pick, and crop then
        // returns the file produced by the crop step.
        Uri photo = Uri.fromFile(writeImage(new File(poll.getExternalCacheDir(), "photo.png"), 0x33aa33));
        shadowOf(poll).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        File cropped = crop(poll, photo, 0x33aa33);

        poll.findViewById(R.id.action_box).performClick();
        // Submitting finishes the poll screen and opens its results.
        assertTrue(idleUntil(10000, poll::isFinishing));
        assertEquals(OneTouchPredictionResultsActivity.class.getName(),
                shadowOf(poll).getNextStartedActivity().getComponent().getClassName());
        // The answered poll leaves the polls tab while the other poll stays.
        assertTrue(idleUntil(10000, () -> find(polls.getView(), "Who wins the final?") == null));
        assertTrue(find(polls.getView(), "Which gadget sells best this year?") != null);

        assertTrue(get(mServer, "onetouchpredictions/" + FINAL + "/results").contains("\"myanswer\":2"));
        // The first uuid in the following feed is taken as the prediction the answer just created.
        String uuid = get(mServer, "feed/following").replaceFirst("(?s).*?\"uuid\":\"([^\"]+)\".*", "$1");
        // The picture the server serves for that prediction must match the cropped file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), CreatePredictionTest.bytes(mServer.getBaseUrl() + "/prediction/" + uuid));
    }

    @Test
    public void thePollsTwitterButtonSignsInAndComesBackToThePoll() throws Exception {
        // Builds the poll screen from the server's own GADGET poll, not from the polls tab.
        OneTouchPredictionResponse gadget = await(cb -> Injector.get(APIService.class).getOneTouchPredictionById(GADGET, cb));
        ActivityController<OneTouchPredictionActivity> started = Robolectric.buildActivity(OneTouchPredictionActivity.class,
                OneTouchPredictionActivity.newIntent(RuntimeEnvironment.getApplication(),
                        new OneTouchPOJO(gadget.getProperties(), gadget.getLinks()), 1)).setup();
        OneTouchPredictionActivity poll = started.get();
        ImageView twitter = (ImageView) poll.findViewById(R.id.twitterButton);
        twitter.performClick();
        Intent[] browser = new Intent[1];
        // The array lets the lambda keep the browser intent it finds.
        assertTrue(idleUntil(10000, () -> (browser[0] = lastStarted(poll)) != null));

        // The browser signs in at the Twitter stand-in and comes back through the launcher.
        String callback = StubHarness.browse(browser[0].getData());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup().get();
        // The splash forwards the callback to the same poll instance that started the sign-in.
        assertEquals(poll, StubHarness.deliver(started, lastStarted(splash)));
        PorterDuffColorFilter on = new PorterDuffColorFilter(
                ContextCompat.getColor(poll, R.color.background_twitter_connect_friends), PorterDuff.Mode.SRC_ATOP);
        // The Twitter icon takes the connect colour once the sign-in is done.
        assertTrue(idleUntil(10000, () -> on.equals(twitter.getColorFilter())));
        // The poll still shows its question after coming back.
        assertEquals("Which gadget sells best this year?", ((TextView) poll.findViewById(R.id.toolbarText)).getText().toString());
    }

    @Test
    public void blankAnswersAreSkippedAndTheChosenAnswersTextIsPosted() throws Exception {
        // Blanks answer1 with a single space in the JSON before the intent is built, so only the
        // screen sees a blank answer.
        String json = get(mServer, "onetouchpredictions/" + GADGET).replace("\"answer1\":\"Drone\"", "\"answer1\":\" \"");
        OneTouchPredictionResponse gadget = new Gson().fromJson(json, OneTouchPredictionResponse.class);
        Intent intent = OneTouchPredictionActivity.newIntent(RuntimeEnvironment.getApplication(),
                new OneTouchPOJO(gadget.getProperties(), gadget.getLinks()), 1);
        OneTouchPredictionActivity poll = Robolectric.buildActivity(OneTouchPredictionActivity.class, intent).setup().get();
        RecyclerView answers = (RecyclerView) poll.findViewById(R.id.answers);
        assertTrue(idleUntil(10000, () -> find(answers, "Tablet") != null));
        assertEquals(3, answers.getAdapter().getItemCount());
        // The blank answer gets no row at all.
        assertNull(find(answers, "Drone"));

        // With answer1 skipped, row 1 holds the answer after it, which is why the server records
        // myanswer 2 here, just as row 2 did in the picture test.
        answers.findViewHolderForAdapterPosition(1).itemView.performClick();
        poll.findViewById(R.id.action_box).performClick();
        assertTrue(idleUntil(10000, poll::isFinishing));
        assertTrue(get(mServer, "onetouchpredictions/" + GADGET + "/results").contains("\"myanswer\":2"));
    }

    @Test
    public void oneTouchResultsShowForAPollItsPredictionOrItsId() throws Exception {
        // Ann's answer makes three votes in all.
        String predicted = answer(FINAL, "Draw, then penalties");
        OneTouchPredictionResponse poll = await(cb -> Injector.get(APIService.class).getOneTouchPredictionById(FINAL, cb));
        Context app = RuntimeEnvironment.getApplication();
        // Number of Picasso instances before the loop, compared again at the end.
        long picassos = picassos();
        // The results screen can be opened from the poll, from a prediction made on it, or from
        // its id alone; each must show the same thing.
        for (Intent intent : new Intent[]{
                OneTouchPredictionResultsActivity.newIntent(app, new OneTouchPOJO(poll.getProperties(), poll.getLinks())),
                OneTouchPredictionResultsActivity.newIntent(app, prediction(predicted).getProperties()),
                OneTouchPredictionResultsActivity.newIntent(app, FINAL)}) {
            OneTouchPredictionResultsActivity results = Robolectric.buildActivity(OneTouchPredictionResultsActivity.class, intent).setup().get();
            RecyclerView answers = (RecyclerView) results.findViewById(R.id.answers);
            // Votes: Home side (ben), Draw, then penalties (cleo and ann).
            assertTrue(idleUntil(10000, () -> find(answers, "67%") != null));
            assertTrue(find(answers, "33%") != null && find(answers, "0%") != null);
            assertEquals("Football", ((TextView) results.findViewById(R.id.toolbarTextHeader)).getText().toString());
            assertEquals("Who wins the final?", ((TextView) results.findViewById(R.id.toolbarText)).getText().toString());
            // The toolbar colour is compared as a full ARGB int, alpha included.
            assertEquals(0xff8f59ff, ((ColorDrawable) results.findViewById(R.id.appBarLayout).getBackground()).getColor());
        }
        // The Picasso each screen builds for its picture ends its threads once it has loaded.
        assertTrue(idleUntil(10000, () -> picassos() == picassos));
    }
}

/*
 * Drives prediction creation under Robolectric against a local server started by StubHarness,
 * logging in before each test and stopping the server after it. The activities are built one at a
 * time from the intents their predecessors start, and results are handed back by hand with
 * receiveResult, so the tests themselves play the camera, gallery, cropper and browser. Static
 * helpers find views by text, write small PNG files, read the top-left pixel of shown or served
 * images, and fetch raw server responses, so the stored prediction can be compared with the
 * cropped file byte for byte. The remaining tests cover the background search that typing starts
 * and the paging and ordering of the web image search grid.
 */
package it.called.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import it.called.android.R;
import it.called.android.StubHarness;
import it.called.android.api.BingAPIService;
import it.called.android.api.CalledHeaderAppender;
import it.called.android.managers.TwitterManager;
import it.called.android.models.bing.ImageSearchResponse;
import it.called.android.models.pojos.Prediction;
import it.called.android.ui.fragments.PredictionsFragment;
import it.called.stub.StubServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.Callback;
import retrofit.RetrofitError;

import rx.Subscription;

import twitter4j.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11 and 12: creating a prediction from the main screen's button, and the web image search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePredictionTest {

    /**
     * Assigned in startLoggedIn and stopped in stopServer, so each test runs against a freshly
     * started server.
     */
    private StubServer mServer;

    @Before
    public void startLoggedIn() throws Exception {
        // The returned server is kept so that stopServer can stop it and the helpers can build
        // URLs from its base URL.
        mServer = StubHarness.start(RuntimeEnvironment.getApplication());
        StubHarness.logIn("ann@example.com", "secret1");
        // Granted on the shadow application before any activity is built, so the flows below start
        // with external-storage write access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The first TextView under root whose text contains part, or null. */
    static View find(View root, String part) {
        // A pre-order, depth-first search: a matching TextView is returned before any later
        // sibling is visited, so the first match in layout order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return root;
        }
        // The instanceof test is part of the loop condition, so a leaf that is not a matching
        // TextView skips the loop and falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads whichever dialog was shown last, so it has to be called right after the click that
     * raises the alert; otherwise it would read an older dialog.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A real PNG file, as a gallery, camera or cropper would leave it. */
    static File writeImage(File file, int rgb) throws Exception {
        // Creates the cache folder if it is missing, because ImageIO.write cannot create a file
        // whose parent directory does not exist.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        // Only pixel (0, 0) gets the colour and the rest stay black. That is enough because the
        // corner helpers compare only that pixel.
        image.setRGB(0, 0, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work such as a dialog or a
        // fragment transaction takes effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cropper's part: checks its source, writes its output and hands it back. */
    static File crop(Activity activity, Uri expectedSource, int rgb) throws Exception {
        // The crop request has to be the next activity started for a result, because the search or
        // gallery result just delivered is what triggers it.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedSource, crop.intent.getData());
        // The crop activity is never run here, so the test writes the output file itself at the
        // URI the request names and returns that same URI as the result.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is returned so that a caller can later compare its bytes with what the server
        // stored.
        File file = writeImage(new File(output.getPath()), rgb);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        return file;
    }

    /** Opens the image chooser from the camera menu item and taps one of its options. */
    private static void choose(CreatePredictionActivity create, int option) {
        // The chooser appears as a DialogFragment. idle lets its transaction commit so the lookup
        // by tag below finds it.
        shadowOf(create).clickMenuItem(R.id.action_camera);
        idle();
        DialogFragment chooser = (DialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("IMAGE_CHOOSER_DIALOG_FRAGMENT_CREATE_PREDICTION_TAG");
        // option is the id of one of the chooser's buttons; the tests use R.id.photo_search,
        // R.id.my_photos and R.id.snap_photo.
        chooser.getView().findViewById(option).performClick();
    }

    @Test
    public void aPredictionIsWrittenIllustratedRoutedUploadedAndListedOnFollowing() throws Exception {
        // Covers the whole path, from the main screen's floating button to the Following tab, and
        // then checks what the server holds.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Waits until the pager has its four pages, so that the later move to index 2 has a page
        // to land on.
        assertTrue(StubHarness.idleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        main.findViewById(R.id.fab).performClick();
        IntentForResult fab = shadowOf(main).getNextStartedActivityForResult();
        // Built from the exact intent the button started, so create's result can be delivered back
        // to main at the end.
        CreatePredictionActivity create = Robolectric.buildActivity(CreatePredictionActivity.class, fab.intent).setup().get();
        EditText text = (EditText) create.findViewById(R.id.predictionText);
        View next = create.findViewById(R.id.footerActionBox);

        // The stoppers: no image, then no text.
        next.performClick();
        // Nothing has been chosen yet, so the image check comes before the text check.
        assertEquals("Your prediction must contain a background image", dialogMessage());
        text.setText("The team will win");
        ImageView background = (ImageView) create.findViewById(R.id.backgroundImage);
        // Typing the text starts a background search. Waiting for a drawable lets it arrive, so
        // the empty-text alert below is reached with an image present.
        assertTrue(StubHarness.idleUntil(10000, () -> background.getDrawable() != null));
        text.setText("");
        next.performClick();
        assertEquals("Type in a prediction first!", dialogMessage());

        // The chooser: a web search result, then a photo from the gallery, each cropped.
        choose(create, R.id.photo_search);
        // The search option starts ImageSearchWebActivity for a result. Its result is delivered by
        // hand and the activity itself never runs here.
        IntentForResult search = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ImageSearchWebActivity.class.getName(), search.intent.getComponent().getClassName());
        // A local file's URI is returned as the search result, so no download takes place in this
        // test.
        Uri found = Uri.fromFile(writeImage(new File(create.getExternalCacheDir(), "found.png"), 0x3366ff));
        shadowOf(create).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra(ImageSearchWebActivity.INTENT_EXTRA_IMAGE_URL, found));
        // crop checks that the crop request's source is this same URI.
        crop(create, found, 0x3366ff);
        choose(create, R.id.my_photos);
        IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        Uri photo = Uri.fromFile(writeImage(new File(create.getExternalCacheDir(), "photo.png"), 0xff9900));
        // The gallery result carries its URI in the data field, whereas the search result uses the
        // INTENT_EXTRA_IMAGE_URL extra.
        shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Only this second crop's file is kept, because the last image chosen is the one expected
        // in the upload.
        File cropped = crop(create, photo, 0xff9900);

        // The reminder date, set and removed.
        TextView reminder = (TextView) create.findViewById(R.id.reminderDate);
        // Read before the picker opens. The positive button accepts the picker's preset date,
        // which the check below expects to be today.
        Calendar today = Calendar.getInstance();
        reminder.performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The expected text uses the pattern "MMM d, yyyy" with the US locale.
        assertEquals(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(today.getTime()), reminder.getText().toString());
        reminder.performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Reminder date", reminder.getText().toString());

        // Channel pick.
        text.setText("The team will win");
        next.performClick();
        IntentForResult toChannels = shadowOf(create).getNextStartedActivityForResult();
        // The channel screen is built from the intent create started, keeping toChannels so its
        // result can be delivered back later.
        PredictionPickChannelActivity channels = Robolectric.buildActivity(PredictionPickChannelActivity.class, toChannels.intent).setup().get();
        ListView list = (ListView) channels.findViewById(R.id.listViewChooser);
        // Waits for the channel rows to load from the server before one is tapped.
        assertTrue(StubHarness.idleUntil(10000, () -> list.findViewById(R.id.channel1) != null));
        View channel = list.findViewById(R.id.channel1);
        // Drops the label's first character and lowercases the rest to get the interest the server
        // should store; a label such as "#Sports" gives "sports".
        String hashtag = ((TextView) channel.findViewById(R.id.text_channel1)).getText().toString().substring(1).toLowerCase();
        channel.performClick();
        // Confirming the choice with the done menu item starts the audience screen, which is taken
        // just below.
        shadowOf(channels).clickMenuItem(R.id.action_done);

        // Review and share, then the upload.
        IntentForResult toAudience = shadowOf(channels).getNextStartedActivityForResult();
        PredictionPickAudienceActivity audience = Robolectric.buildActivity(PredictionPickAudienceActivity.class, toAudience.intent).setup().get();
        // The audience screen shows the same text, so the prediction reached it through the
        // channel screen's intent.
        assertEquals("The team will win", ((TextView) audience.findViewById(R.id.predictionText)).getText().toString());
        audience.findViewById(R.id.footerActionBox).performClick();
        // The footer sends the upload, and the screen finishing marks the end of that work.
        assertTrue(StubHarness.idleUntil(10000, audience::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(audience).getResultCode());

        // The results travel back to the main screen, which moves to Following.
        shadowOf(channels).receiveResult(toAudience.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        shadowOf(create).receiveResult(toChannels.intent, Activity.RESULT_OK, null);
        // create must finish by itself once the channel screen reports RESULT_OK.
        assertTrue(create.isFinishing());
        // main receives create's own result code rather than a fixed one, so it reacts to whatever
        // code create set.
        shadowOf(main).receiveResult(fab.intent, shadowOf(create).getResultCode(), null);
        idle();
        // Index 2 of the four pages is Following.
        assertEquals(2, pager.getCurrentItem());
        // instantiateItem returns the page-2 fragment the adapter holds or makes it, so its view
        // can be searched for the new text.
        PredictionsFragment following = (PredictionsFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 2);
        assertTrue(StubHarness.idleUntil(10000, () -> following.getView() != null && find(following.getView(), "The team will win") != null));

        // What the stand-in holds: the text split at " will ", the channel, the cropped image, the share flags.
        String json = get(mServer, "feed/following");
        // The server stores the text split at " will ": "The team will win" is stored as thing
        // "The team" and prediction "win".
        assertTrue(json, json.contains("\"thing\":\"The team\",\"prediction\":\"win\""));
        assertTrue(json, json.contains("\"interests\":[\"" + hashtag + "\"]"));
        // No share switch was touched, so the share list is empty.
        assertTrue(json, json.contains("\"sharedto\":[]"));
        // The lazy match captures the first uuid in the feed, which this test takes to be the new
        // prediction's.
        String uuid = json.replaceFirst("(?s).*?\"uuid\":\"([^\"]+)\".*", "$1");
        // The image served for that uuid must match the cropped file byte for byte, so the upload
        // sent the cropper's output unchanged.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), bytes(mServer.getBaseUrl() + "/prediction/" + uuid));
    }

    @Test
    public void aShareSwitchTurnedOnAndOffAgainSharesNothing() throws Exception {
        Uri image = Uri.fromFile(writeImage(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png"), 0x3366ff));
        // Starts the audience screen from newIntent with a ready Prediction and skips the earlier
        // screens. The controller is kept so the sign-in callback can reach it.
        ActivityController<PredictionPickAudienceActivity> started = Robolectric.buildActivity(PredictionPickAudienceActivity.class,
                PredictionPickAudienceActivity.newIntent(RuntimeEnvironment.getApplication(),
                        new Prediction("The team will win", image.toString(), new Date(), Collections.singletonList("sports")))).setup();
        PredictionPickAudienceActivity audience = started.get();
        View twitter = audience.findViewById(R.id.TwitterSwitchRoot);
        // The first tap turns the Twitter switch on. The wait below catches the browser intent
        // this starts.
        twitter.performClick();
        Intent[] browser = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        assertTrue(StubHarness.idleUntil(10000, () -> (browser[0] = shadowOf(audience).getNextStartedActivity()) != null));

        // The browser signs in at the Twitter stand-in and comes back through the launcher.
        User[] signedIn = new User[1];
        // Subscribed before the callback is delivered, so the signed-in user is caught when it is
        // emitted.
        Subscription subscription = TwitterManager.INSTANCE.userService().subscribe(user -> signedIn[0] = user);
        // StubHarness.browse takes the browser's URL and gives back the callback URL, which opens
        // SplashActivity as a VIEW intent, as the launcher would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(StubHarness.browse(browser[0].getData())))).setup().get();
        // The intent the splash screen starts goes to the running audience screen through its
        // controller, not to a new instance.
        StubHarness.deliver(started, shadowOf(splash).getNextStartedActivity());
        assertTrue(StubHarness.idleUntil(10000, () -> signedIn[0] != null));
        // Unsubscribed once the user has arrived, so that later emissions no longer write into the
        // array.
        subscription.unsubscribe();

        // The second tap turns the switch off again before the prediction is sent.
        twitter.performClick();
        audience.findViewById(R.id.footerActionBox).performClick();
        // The check below reads only the first sharedto array in the feed, so it looks at this
        // prediction alone.
        assertTrue(StubHarness.idleUntil(10000, audience::isFinishing));
        // The newest prediction comes first.
        assertEquals("[]", get(mServer, "feed/following").replaceFirst("(?s).*?\"sharedto\":(\\[[^]]*]).*", "$1"));
    }

    @Test
    public void theReminderDateDialogStillSetsTheDateAfterARotation() {
        // recreate destroys and rebuilds the activity while the dialog is open, as a rotation
        // would.
        ActivityController<CreatePredictionActivity> controller = Robolectric.buildActivity(CreatePredictionActivity.class).setup();
        controller.get().findViewById(R.id.reminderDate).performClick();
        idle();
        controller.recreate();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // controller.get() now returns the rebuilt instance, so the date must reach the new
        // activity's field and not the one that opened the dialog.
        assertEquals(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(Calendar.getInstance().getTime()),
                ((TextView) controller.get().findViewById(R.id.reminderDate)).getText().toString());
    }

    @Test
    public void theCameraBranchCropsThePhotoTheCameraWritesAndShowsItAsTheBackground() throws Exception {
        CreatePredictionActivity create = Robolectric.setupActivity(CreatePredictionActivity.class);
        // The snap option starts a chooser intent. The camera intent is taken from it below and
        // never runs.
        choose(create, R.id.snap_photo);

        // The camera app's part: it writes its photo to the output it is given and answers with no data.
        // A grey photo, which the cropper's JPEG keeps exactly.
        IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
        // The chooser's EXTRA_INITIAL_INTENTS holds the camera capture intent first. Its
        // EXTRA_OUTPUT is where the camera has to write.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Every pixel gets the same colour, so whatever region is cropped keeps that colour in the
        // corner.
        BufferedImage photo = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        Graphics paint = photo.getGraphics();
        paint.setColor(new Color(0x666666));
        paint.fillRect(0, 0, 48, 32);
        // Written through the content resolver because the output URI is opened as a stream and
        // not as a file path.
        try (OutputStream out = create.getContentResolver().openOutputStream(output)) {
            ImageIO.write(photo, "png", out);
        }
        // null data mirrors a camera that answers with nothing and leaves its photo at the output
        // URI.
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        // The library's real crop activity runs here, unlike crop(), which does the cropper's part
        // in the test.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ImageView shown = (ImageView) cropper.findViewById(com.soundcloud.android.crop.R.id.crop_image);
        // Waits until the cropper shows the photo, checked by its corner colour.
        assertTrue(StubHarness.idleUntil(10000, () -> corner(shown) == 0x666666));
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // The click is repeated inside the wait until the cropper finishes, so a click made before
        // it is ready is simply tried again.
        assertTrue(StubHarness.idleUntil(10000, () -> done.performClick() && cropper.isFinishing()));
        // The cropper's own result code and intent are passed to create unchanged.
        shadowOf(create).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(0x666666, corner((ImageView) create.findViewById(R.id.backgroundImage)));
    }

    @Test
    public void typingCountsCharactersAndSearchesABackgroundForTheSubjectBeforeWill() throws Exception {
        CreatePredictionActivity create = Robolectric.setupActivity(CreatePredictionActivity.class);
        EditText text = (EditText) create.findViewById(R.id.predictionText);
        TextView counter = (TextView) create.findViewById(R.id.countDown);
        ImageView background = (ImageView) create.findViewById(R.id.backgroundImage);
        // The counter shows the typed length out of 140.
        assertEquals("0/140", counter.getText().toString());

        // A blank subject, or no " will " with a space on each side, searches nothing.
        text.setText(" will rise");
        // "Goodwill" has no space before "will", so the text is not split.
        text.setText("Goodwill rises");
        // assertFalse passes only if no drawable appears during the whole 1500 ms wait, which
        // covers both texts.
        assertFalse(StubHarness.idleUntil(1500, () -> background.getDrawable() != null));
        // "Goodwill rises" is 8 + 1 + 5 = 14 characters.
        assertEquals("14/140", counter.getText().toString());

        // The subject alone is searched: "moon", not "beach", the stand-in's first match for the whole text.
        text.setText("The moon will rise over the beach");
        // "The moon will rise over the beach" is 33 characters.
        assertEquals("33/140", counter.getText().toString());
        // A garbage collection while the picture loads must not lose it.
        assertTrue(StubHarness.idleUntil(10000, () -> {
            System.gc();
            return background.getDrawable() != null;
        }));
        // Compared with the full-size image's corner (thumbnail false), so the background shows
        // the whole picture for "moon".
        assertEquals(corner(mServer, "moon", false), corner(background));

        // 150 x's are typed, but the counter reads 140/140, not 150/140.
        text.setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals("140/140", counter.getText().toString());
    }

    @Test
    public void theImageSearchPagesThroughNextAndReturnsTheTappedImage() throws Exception {
        ImageSearchWebActivity search = Robolectric.setupActivity(ImageSearchWebActivity.class);
        EditText query = (EditText) search.findViewById(R.id.searchEditText);
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.images_grid);
        query.setText("sun");
        // "sun" fills nothing during the whole 1500 ms wait.
        assertFalse(StubHarness.idleUntil(1500, () -> grid.getAdapter().getItemCount() > 0));
        query.setText("moon");
        // A first page of at least eight results for "moon".
        assertTrue(StubHarness.idleUntil(10000, () -> grid.getAdapter().getItemCount() >= 8));
        // Scrolling to the last item asks for the next page, and 16 means two pages of eight.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(StubHarness.idleUntil(10000, () -> grid.getAdapter().getItemCount() >= 16));

        // The second page starts after the first eight: "tennis court" in the stand-in's order for "moon".
        int tennis = corner(mServer, "tennis%20court", true);
        grid.scrollToPosition(8);
        assertTrue(StubHarness.idleUntil(10000, () -> corner(grid, 8) == tennis));
        // Counts dispatcher threads before the tap, so the check below can see that the threads
        // the tap starts end again.
        long picassos = picassos();
        // Tapping the thumbnail makes the activity load, save and return the full image.
        grid.findViewHolderForAdapterPosition(8).itemView.performClick();
        // A garbage collection while the picture loads must not lose the tap.
        assertTrue(StubHarness.idleUntil(10000, () -> {
            System.gc();
            return search.isFinishing();
        }));
        // The Picasso built for the tap ends its threads once it has loaded.
        assertTrue(StubHarness.idleUntil(10000, () -> picassos() == picassos));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The saved image's URI comes back under INTENT_EXTRA_IMAGE_URL.
        Uri saved = shadowOf(search).getResultIntent().getParcelableExtra(ImageSearchWebActivity.INTENT_EXTRA_IMAGE_URL);
        // The saved file's width is read without loading its pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills outWidth and returns no bitmap.
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(640, size.outWidth);
    }

    @Test
    public void imageResultsPageOnlyWhileANextLinkRemainsAndANewQueryStartsOver() throws Exception {
        ImageSearchWebActivity search = Robolectric.setupActivity(ImageSearchWebActivity.class);
        EditText query = (EditText) search.findViewById(R.id.searchEditText);
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.images_grid);
        query.setText("moon");
        // The stand-in has 20 pictures: pages of 8, 8 and 4, the last without a next link.
        for (int count = 8; count <= 20; count += 8) {
            int atLeast = Math.min(count, 20);
            assertTrue(StubHarness.idleUntil(10000, () -> grid.getAdapter().getItemCount() >= atLeast));
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        }
        // A fixed 1500 ms wait whose result is ignored gives a further page request time to land.
        // The exact count of 20 then shows that none was made after the last page.
        StubHarness.idleUntil(1500, () -> false);
        assertEquals(20, grid.getAdapter().getItemCount());

        // Read before the new query, so that the grid's first item can be matched to it.
        int rocket = corner(mServer, "rocket", true);
        query.setText("rocket");
        // Position 0 must show the new query's first image, not an item left over from "moon".
        grid.scrollToPosition(0);
        assertTrue(StubHarness.idleUntil(10000, () -> corner(grid, 0) == rocket));
    }

    @Test
    public void anImageSearchAnswerThatComesAfterANewerOneLeavesTheGridToTheNewerQuery() throws Exception {
        ImageSearchWebActivity search = Robolectric.setupActivity(ImageSearchWebActivity.class);
        // The network's part: the answer for "moon" is held back until the test lets it through.
        BingAPIService bing = search.mBingApi;
        List<Runnable> late = new ArrayList<>();
        search.mBingApi = (format, query, filters, skip, callback) -> bing.search(format, query, filters, skip,
                !query.contains("moon") ? callback : new Callback<ImageSearchResponse>() {
                    @Override
                    public void success(ImageSearchResponse answer, retrofit.client.Response response) {
                        // The success is queued rather than delivered, so the test decides when
                        // the older answer arrives.
                        late.add(() -> callback.success(answer, response));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures pass straight through.
                        callback.failure(error);
                    }
                });
        EditText query = (EditText) search.findViewById(R.id.searchEditText);
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.images_grid);
        query.setText("moon");
        // Waits until the "moon" answer has come back and been queued.
        assertTrue(StubHarness.idleUntil(10000, () -> !late.isEmpty()));
        int rocket = corner(mServer, "rocket", true);
        query.setText("rocket");
        assertTrue(StubHarness.idleUntil(10000, () -> corner(grid, 0) == rocket));

        // The held "moon" answer is delivered only now, after the "rocket" answer.
        late.get(0).run();
        StubHarness.idleUntil(1500, () -> false);
        // The grid still shows rocket's first image, so the late answer left the grid unchanged.
        assertEquals(rocket, corner(grid, 0));
    }

    /** How many Picasso instances run, each with one dispatcher thread. */
    static long picassos() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** The top left pixel of a stand-in picture, whole or as a thumbnail. */
    static int corner(StubServer server, String name, boolean thumbnail) throws Exception {
        byte[] png = bytes(server.getBaseUrl() + "/images/bing-" + name + ".png" + (thumbnail ? "?thumb=1" : ""));
        // The mask drops the alpha byte so the value compares with colours written as 0xRRGGBB.
        return ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0) & 0xffffff;
    }

    /** The top left pixel an image view shows, or -1 while it shows no bitmap. */
    static int corner(ImageView view) {
        // getPixel returns ARGB and the mask keeps RGB. A masked value lies between 0 and
        // 0xffffff, so -1 cannot clash with a real colour.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff : -1;
    }

    /**
     * Returns -1 while no holder is bound at that position, so the waits can poll until the row is
     * laid out. The row's itemView is used directly as the ImageView.
     */
    static int corner(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? -1 : corner((ImageView) holder.itemView);
    }

    /** A backend answer as the signed-in user sees it. */
    static String get(StubServer server, String path) throws Exception {
        Request.Builder request = new Request.Builder().url(server.getBaseUrl() + "/api/v1.0/" + path);
        // Adds the headers CalledHeaderAppender builds for the application, so the server answers
        // as for the logged-in user.
        new CalledHeaderAppender().appendHeaders(RuntimeEnvironment.getApplication(), request);
        // try-with-resources closes the response once the body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    static byte[] bytes(String url) throws Exception {
        // Images are fetched without the app's headers.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}

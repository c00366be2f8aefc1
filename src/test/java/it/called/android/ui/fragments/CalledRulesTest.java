/*
 * Runs under Robolectric and checks rules that other code relies on, by driving the real classes.
 * A private channel-grouping step of ChannelChooserFragment is reached by reflection and fed
 * channels parsed with Gson. CalledUtils colour parsing is tried with and without a leading hash.
 * FileManager round trips are checked for models and serializables, including deletion by writing
 * null. ContactsFriendsFragment's email hashing is read through its RxJava result.
 */
package it.called.android.ui.fragments;

import android.graphics.Color;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.called.android.managers.FileManager;
import it.called.android.models.ChannelsResponse;
import it.called.android.models.TwoChannels;
import it.called.android.models.UserResponse;
import it.called.android.utils.CalledUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on that the utils and models hold, through the classes that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalledRulesTest {

    @Test
    public void channelsAreGroupedInPairsUnderTheServersGroupOrder() throws Exception {
        ChannelsResponse response = new Gson().fromJson("{\"properties\":{\"groups\":[\"Sport\",\"News\"]},\"entities\":["
                + channel("tennis", "Sport") + "," + channel("politics", "News") + "," + channel("soccer", "Sport") + ","
                + channel("golf", "Sport") + "," + channel("economy", "News") + "]}", ChannelsResponse.class);
        // The method is looked up by name and by its exact (List, List) signature and invoked with
        // a null receiver, so it must stay static; a rename or signature change fails here at run
        // time with NoSuchMethodException, not at compile time.
        Method prepare = ChannelChooserFragment.class.getDeclaredMethod("prepareObjectsForAdapter", List.class, List.class);
        prepare.setAccessible(true);

        List<?> rows = (List<?>) prepare.invoke(null, new ArrayList<>(response.getEntities()), response.getProperties().getGroups());

        // Channels arrive as tennis, politics, soccer, golf, economy, and the group order is Sport
        // then News. Each group's name row comes first, then that group's channels two to a row in
        // arrival order. Sport's three channels give tennis+soccer and a lone golf row, which
        // describe prints without a "+".
        assertEquals(Arrays.asList("Sport", "tennis+soccer", "golf", "News", "politics+economy"), describe(rows));
    }

    @Test
    public void coloursParseWithOrWithoutHash() {
        assertEquals(Color.rgb(0x6A, 0x1B, 0x9A), CalledUtils.getColorFromHexString("#6A1B9A"));
        // The same colour must come back whether or not the string starts with "#".
        assertEquals(Color.rgb(0x6A, 0x1B, 0x9A), CalledUtils.getColorFromHexString("6A1B9A"));
    }

    @Test
    public void storedModelsComeBackAsTheirOwnClassAndNullDeletesThem() {
        FileManager fileManager = FileManager.getInstance();
        UserResponse user = new Gson().fromJson("{\"properties\":{\"uuid\":\"u1\",\"username\":\"ann\",\"level\":2}}", UserResponse.class);

        fileManager.writeCalledModel("user.json", user);
        UserResponse read = fileManager.readCalledModel("user.json");
        assertEquals(user, read);
        assertEquals("ann", read.getProperties().getUsername());

        // Writing null must delete the stored file rather than store an empty model, and reading a
        // name with no file must give null.
        fileManager.writeCalledModel("user.json", null);
        assertFalse(fileManager.isFileExists("user.json"));
        assertNull(fileManager.readCalledModel("user.json"));

        assertTrue(fileManager.writeSerializable("list.bin", new ArrayList<>(Arrays.asList("a", "b"))));
        assertEquals(Arrays.asList("a", "b"), fileManager.readSerializable("list.bin"));
    }

    @Test
    public void contactsEmailsAreSentAsCommaSeparatedMd5() {
        // toBlocking().single() waits for the Observable and fails the test unless it emits
        // exactly one value.
        String hashes = new ContactsFriendsFragment()
                .emailListToMd5String(Arrays.asList("ann@example.com", "bob@example.com"))
                .toBlocking().single();

        // One hash per address, in input order, joined by commas with no spaces.
        assertEquals("257c57037d384ae37ea27a07e8a01665,4b9bb80620f03eb3719e0a061c14283d", hashes);
    }

    /**
     * Builds one channel entity as JSON; only hashtag and group vary, so the colour plays no part
     * in the grouping.
     */
    private static String channel(String hashtag, String group) {
        return "{\"properties\":{\"hashtag\":\"" + hashtag + "\",\"group\":\"" + group + "\",\"colour\":\"#336699\"}}";
    }

    /**
     * Turns adapter rows into strings. A TwoChannels row becomes its hashtags joined by "+", or
     * one hashtag when the second slot is null. Every other row goes through String.valueOf, which
     * is how group names are compared.
     */
    private static List<String> describe(List<?> rows) {
        List<String> described = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof TwoChannels) {
                TwoChannels two = (TwoChannels) row;
                described.add(two.mChannel1.getProperties().getHashtag()
                        + (two.mChannel2 != null ? "+" + two.mChannel2.getProperties().getHashtag() : ""));
            } else {
                described.add(String.valueOf(row));
            }
        }
        return described;
    }
}

/*
 * Checks the local and world record screens under Robolectric. storeRecords puts a player name, an
 * id and a JSON record map into the default preferences before a screen is built. row asks the
 * list's adapter for the view at a position and joins rank, score and name into one string, so
 * rows are compared as text. The world-board tests write users through FirebaseDatabase and then
 * read what the world screen's list shows.
 */
package com.galdevia.digitalwaremoji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Records as MainActivity.scoreRecord stores them: Gson's JSON of a TreeMap<Float, String[]>.
    private void storeRecords(String id, String records) {
        // The id goes under user_password, and commit writes before the next screen reads the
        // values.
        prefs.edit().putString("username", "Ann").putString("user_password", id)
                .putString("records", records).commit();
    }

    private String row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a new row, so this works even when the
        // list has not laid out its children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.rank)).getText() + " "
                + ((TextView) row.findViewById(R.id.score)).getText() + " "
                + ((TextView) row.findViewById(R.id.playerName)).getText();
    }

    /**
     * Returns the intent that the click started and removes it from the shadow's queue; gives null
     * if the click started nothing.
     */
    private Intent clickedIntent(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void localRecordsShowHighestFirstWithRankAndName() {
        // The stored keys are not in score order. The screen must rank by score, highest first,
        // and show each float without its fraction, so 300.0 appears as 300.
        storeRecords("Ann1", "{\"-100.0\":[\"Bo\",\"level1\"],\"75.0\":[\"Ann\",\"level2\"],\"300.0\":[\"Cy\",\"level3\"]}");
        ListView list = Robolectric.buildActivity(LocalRecordActivity.class).setup().get().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1. 300 Cy", row(list, 0));
        assertEquals("2. 75 Ann", row(list, 1));
        assertEquals("3. -100 Bo", row(list, 2));
    }

    @Test
    public void deleteButtonOfATappedRowRemovesItsRecord() {
        storeRecords("Ann1", "{\"75.0\":[\"Ann\",\"level2\"],\"300.0\":[\"Cy\",\"level3\"]}");
        ListView list = Robolectric.buildActivity(LocalRecordActivity.class).setup().get().findViewById(R.id.listView);
        // populateItems makes the list create its child views, so row 0 exists as a real child to
        // inspect.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        View delete = row.findViewById(R.id.deleteRecordButton);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        // Tapping row 0 shows its delete button. Pressing delete removes the top record, Cy's
        // 300.0, from the stored JSON and leaves one row.
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("{\"75.0\":[\"Ann\",\"level2\"]}", prefs.getString("records", ""));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1. 75 Ann", row(list, 0));
    }

    @Test
    public void personalBestGoesToTheWorldBoard() {
        LocalRecordActivity local = Robolectric.buildActivity(LocalRecordActivity.class).setup().get();
        // With no records stored, sending must report that there is nothing to save.
        local.findViewById(R.id.buttonSaveWorldRecord).performClick();
        assertTrue(title().contains(local.getString(R.string.no_record_saving_to_cloud)));

        // With two of Ann's records, sending is expected to report progress and the world board to
        // list 640, the higher one. The loop checks every row, since other users may already be in
        // the store.
        storeRecords("Ann1234", "{\"75.0\":[\"Ann\",\"level2\"],\"640.0\":[\"Ann\",\"level4\"]}");
        local.findViewById(R.id.buttonSaveWorldRecord).performClick();
        assertTrue(title().contains(local.getString(R.string.sending_now)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ListView list = Robolectric.buildActivity(WorldRecordActivity.class).setup().get().findViewById(R.id.worldListView);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= row(list, i).endsWith(" 640 Ann");
        }
        assertTrue(listed);
    }

    @Test
    public void worldBoardListsEqualScoresWithoutIdsAndStopsListeningOnceClosed() {
        DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");
        // Three of the four users share 90000, and the board must list all three at ranks 2 to 4,
        // in any order among themselves.
        users.child("Bo1").setValue(new UserRecord("Bo", 90000f, "level9", "Bo1"));
        users.child("Cy1").setValue(new UserRecord("Cy", 90000f, "level8", "Cy1"));
        users.child("Ed1").setValue(new UserRecord("Ed", 90000f, "level8", "Ed1"));
        users.child("Di1").setValue(new UserRecord("Di", 95000f, "level10", "Di1"));
        ActivityController<WorldRecordActivity> controller = Robolectric.buildActivity(WorldRecordActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.worldListView);
        assertEquals("1. 95000 Di", row(list, 0));
        assertTrue(row(list, 1).startsWith("2. 90000 "));
        assertTrue(row(list, 2).startsWith("3. 90000 "));
        assertTrue(row(list, 3).startsWith("4. 90000 "));
        // getItem returns a map entry whose value holds only the name and the level, with no id.
        assertArrayEquals(new String[]{"Di", "level10"}, ((Map.Entry<Float, String[]>) list.getAdapter().getItem(0)).getValue());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.progressBar).getVisibility());

        // A higher score written after destroy must not reach the list, so the screen has to stop
        // listening when it closes.
        int rows = list.getAdapter().getCount();
        controller.pause().stop().destroy();
        users.child("Fay1").setValue(new UserRecord("Fay", 99000f, "level10", "Fay1"));
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void linksOpenTheirPagesAndScreens() {
        // For both screens, each link must open its page or screen, and back, tried on a newly
        // built screen, must start the game screen and finish.
        for (Class<? extends Activity> screen : Arrays.asList(LocalRecordActivity.class, WorldRecordActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals("https://www.facebook.com/Example-Studio-100000000000000",
                    clickedIntent(activity, R.id.buttonDeCo).getDataString());
            assertEquals("market://details?id=com.galdevia.digitalwaremoji", clickedIntent(activity, R.id.buttonRate).getDataString());
            assertEquals("market://details?id=com.galdevia.crazymaze", clickedIntent(activity, R.id.buttonBuildmaze).getDataString());
            assertEquals("market://details?id=com.galdevia.calculatorwar", clickedIntent(activity, R.id.buttonDigitalWar).getDataString());
            assertEquals(MainActivity.class.getName(), clickedIntent(activity, R.id.buttonHome).getComponent().getClassName());
            activity = Robolectric.buildActivity(screen).setup().get();
            activity.onBackPressed();
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        Activity local = Robolectric.buildActivity(LocalRecordActivity.class).setup().get();
        assertEquals(WorldRecordActivity.class.getName(), clickedIntent(local, R.id.buttonWorldRecord).getComponent().getClassName());
    }
}

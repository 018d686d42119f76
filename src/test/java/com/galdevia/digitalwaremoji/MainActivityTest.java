/*
 * Drives the game screen under Robolectric and checks what a player would see. open builds a fresh
 * activity, click presses a view and then lets 100 ms pass, and idle moves the paused clock on, so
 * timed moves and animations run in order. A face is identified by the resource id of the drawable
 * in each of the eight queue slots, and FACES turns that id into the button to press and the
 * points it gives. Settings and saved games are read back from the default SharedPreferences. The
 * dialog helpers return the latest AlertDialog, so a test can follow a chain of dialogs.
 */
package com.galdevia.digitalwaremoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Queue slots in screen order; shootAll scans them by index, so this order decides which face
     * is fired first.
     */
    private static final int[] SLOTS = {R.id.screenView1, R.id.screenView2, R.id.screenView3,
            R.id.screenView4, R.id.screenView5, R.id.screenView6, R.id.screenView7, R.id.screenView8};
    // face drawable, its button, its points
    private static final int[][] FACES = {
            {R.drawable.smile_tongue, R.id.buttonTongue, 40}, {R.drawable.smile_heart, R.id.buttonHeart, 45},
            {R.drawable.smile_shy, R.id.buttonShy, 35}, {R.drawable.smile_ee, R.id.buttonEe, 50},
            {R.drawable.smile_terrify, R.id.buttonTerrify, 35}, {R.drawable.smile_sweat, R.id.buttonSweat, 30},
            {R.drawable.smile_angry, R.id.buttonAngry, 25}, {R.drawable.smile_sleep, R.id.buttonSleep, 35}};

    /**
     * Default preferences of the application, which outlive each open() within a test, so a later
     * open sees what an earlier one stored.
     */
    private SharedPreferences prefs;
    /**
     * Screen built by the most recent open(); every lookup helper reads from it, so open must run
     * first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Frames wait for the clock, so a UFO flight spans the game's ticks as on a device.
        ShadowChoreographer.setPaused(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() creates, starts and resumes a new activity, so the only state it shares with the
     * previous one is what sits in preferences.
     */
    private MainActivity open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * Runs every main-looper task that falls due within the given time; the tests wait in
     * multiples of 1100 ms for game steps to happen.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records the resource a drawable came from on its shadow, so faces are compared
     * as resource ids, not as images.
     */
    private int drawableOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null for smile_empty or any drawable missing from the table, and callers read null
     * as an empty slot.
     */
    private int[] face(int drawable) {
        for (int[] face : FACES) {
            if (face[0] == drawable) {
                return face;
            }
        }
        return null;
    }

    /**
     * The 100 ms wait lets posted work, such as the score text update, run before the next
     * assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Example: four faces and four smile_empty slots give 4.
     */
    private int queued() {
        int queued = 0;
        for (int slot : SLOTS) {
            queued += drawableOf(slot) == R.drawable.smile_empty ? 0 : 1;
        }
        return queued;
    }

    /**
     * Ends only after a full pass over all eight slots finds no face, so the queue may have
     * changed between presses.
     */
    private void shootAll() {
        for (int slot = 0; slot < 8; slot++) {
            int[] face = face(drawableOf(SLOTS[slot]));
            if (face != null) {
                click(face[1]);
                // Setting slot to -1 makes the loop's increment restart the scan at slot 0,
                // because the slots may show other faces after the press and its wait.
                slot = -1;
            }
        }
    }

    /**
     * Polls in 100 ms steps until the start button is clickable again, which these tests treat as
     * the end of a game, and fails after 200 steps, which is 20 s of game time.
     */
    private void waitForGameOver() {
        for (int step = 0; step < 200 && !activity.findViewById(R.id.buttonStart).isClickable(); step++) {
            idle(100);
        }
        assertTrue(activity.findViewById(R.id.buttonStart).isClickable());
    }

    private void playToGameOver() {
        click(R.id.buttonStart);
        waitForGameOver();
    }

    /**
     * Example: "Score: -100" gives -100; text in any other form throws NumberFormatException.
     */
    private int score() {
        return Integer.parseInt(text(R.id.scoreTextView).substring("Score: ".length()));
    }

    /**
     * Returns whichever dialog is latest after the press: a new one, or the same one if none was
     * shown.
     */
    private AlertDialog press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Types the name into the latest dialog, which is the name prompt shown at game over, and
     * confirms it.
     */
    private AlertDialog saveName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.designerName)).setText(name);
        return press(dialog);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so a second call returns
     * the following one.
     */
    private static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void openShowsLevelZeroStoresSoundOnAndGreetsTheSavedPlayer() {
        open();
        assertEquals("Level 0", text(R.id.levelStateTextView));
        assertEquals("Score: 0", text(R.id.scoreTextView));
        assertEquals("on", prefs.getString("sound", ""));

        // commit writes synchronously, so the next open reads these values.
        prefs.edit().putString("username", "Ann").putString("user_password", "Ann123").commit();
        open();
        assertTrue(text(R.id.welcomeTextView).contains("Hi Ann"));
        assertTrue(text(R.id.welcomeTextView).endsWith(" Ann123"));
    }

    @Test
    public void soundButtonFlipsTheStoredSettingAndItsIcon() {
        open();
        click(R.id.buttonSound);
        assertEquals("off", prefs.getString("sound", ""));
        assertEquals(R.drawable.button_sound_off, drawableOf(R.id.buttonSound));
        click(R.id.buttonSound);
        assertEquals("on", prefs.getString("sound", ""));
        assertEquals(R.drawable.button_sound_on, drawableOf(R.id.buttonSound));
        open();
        assertEquals(R.drawable.button_sound_on, drawableOf(R.id.buttonSound));
    }

    @Test
    public void playShootsTheMatchingFacePunishesAWrongPressAndEndsOnTheNinthEntry() {
        open();
        click(R.id.buttonStart);
        assertEquals("Level 1", text(R.id.levelStateTextView));
        int[] first = face(drawableOf(R.id.screenView1));
        assertNotNull(first);
        // Example: shooting a tongue face blanks slot 1 and gives 40; pressing the same button
        // again with no matching face costs 100, so 40 - 100 = -60.
        click(first[1]);
        assertEquals(R.drawable.smile_empty, drawableOf(R.id.screenView1));
        assertEquals("Score: " + first[2], text(R.id.scoreTextView));
        click(first[1]);
        assertEquals("Score: " + (first[2] - 100), text(R.id.scoreTextView));

        // With no shots, faces keep arriving; slot 1 stays unanimated until seven slots are
        // filled, and then it animates and the start button is locked.
        while (queued() < 7) {
            assertNull(activity.findViewById(R.id.screenView1).getAnimation());
            idle(100);
        }
        assertNotNull(activity.findViewById(R.id.screenView1).getAnimation());
        assertFalse(activity.findViewById(R.id.buttonStart).isClickable());
        // Two more 1100 ms waits bring the eighth and ninth entries, after which the game must be
        // over, start enabled and the face buttons disabled.
        idle(2 * 1100);
        assertEquals(activity.getString(R.string.game_over), text(R.id.screenTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screenTextView).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonStart).isClickable());
        assertFalse(activity.findViewById(R.id.buttonTongue).isClickable());
    }

    @Test
    public void clearingLevelOneStartsLevelTwoWithItsMonsterAndFourButtons() {
        open();
        click(R.id.buttonStart);
        // The tongue button is hidden at the start of level 1, but performClick still reaches a
        // hidden view, so shootAll presses buttons whatever their visibility.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonTongue).getVisibility());
        // Shoots every face as it shows, in 100 ms steps for at most 400 steps, until the level
        // label changes.
        for (int step = 0; step < 400 && text(R.id.levelStateTextView).equals("Level 1"); step++) {
            shootAll();
            idle(100);
        }
        assertEquals("Level 2", text(R.id.levelStateTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screenTextView).getVisibility());
        assertEquals(activity.getString(R.string.level_clear), text(R.id.screenTextView));
        assertEquals(R.drawable.button_monster2_selector, drawableOf(R.id.buttonUFO));
        for (int id : new int[]{R.id.buttonHeart, R.id.buttonEe, R.id.buttonSweat, R.id.buttonSleep}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.buttonTongue, R.id.buttonShy, R.id.buttonTerrify, R.id.buttonAngry}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void monsterButtonScoresOnlyWhileTheMonsterFlies() {
        open();
        prefs.edit().putString("username", "Ann").putString("records", "{}").commit();
        click(R.id.buttonStart);
        // A monster press with nothing flying costs 100, so each round begins from -100 or lower.
        click(R.id.buttonUFO);
        assertEquals(-100, score());
        ImageView ufo = activity.findViewById(R.id.ufoImage);
        // Level 1 always launches at its 4th tick, the monster two times in three, else a ball.
        boolean hit = false;
        // Each round waits three 1100 ms steps and reads the drawable id tagged on the flying
        // image. A monster then gives +100 and a ball -100; a miss is expected to end the game, so
        // the test restarts. At one in three per round, 40 misses in a row have a chance of about
        // (1/3)^40.
        for (int game = 0; game < 40 && !hit; game++) {
            idle(3 * 1100);
            hit = ufo.getTag().equals(R.drawable.smile_monster1);
            int before = score();
            click(R.id.buttonUFO);
            assertEquals(hit ? before + 100 : before - 100, score());
            if (!hit) {
                waitForGameOver();
                click(R.id.buttonStart);
            }
        }
        assertTrue(hit);
        assertEquals(View.INVISIBLE, ufo.getVisibility());
    }

    @Test
    public void nameDialogAsksAgainAfterBadNamesThenSavesEveryGame() {
        open();
        playToGameOver();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name returns a dialog whose title is two strings joined by a space; pressing it
        // brings back the same name dialog, still showing.
        AlertDialog refused = saveName("");
        assertEquals(activity.getString(R.string.prohibit_unicode) + " " + activity.getString(R.string.valid_name_please),
                title(refused));
        assertSame(nameDialog, press(refused));
        assertTrue(nameDialog.isShowing());
        // A name containing '#' is also refused, and nothing is stored.
        refused = saveName("A#n");
        assertTrue(title(refused).endsWith(activity.getString(R.string.name_not_contain)));
        assertFalse(prefs.contains("username"));

        assertSame(nameDialog, press(refused));
        // A good name stores the name, a password that begins with it, and a first record keyed
        // 0.0, the JSON form of the float score.
        saveName("Ann");
        assertEquals("Ann", prefs.getString("username", ""));
        assertTrue(prefs.getString("user_password", "").startsWith("Ann"));
        assertEquals("{\"0.0\":[\"Ann\",\"level1\"]}", prefs.getString("records", ""));

        // In the second game one wrong monster press gives -100, and no name dialog is shown. The
        // stored map must then hold both records in ascending key order, -100.0 before 0.0.
        click(R.id.buttonStart);
        click(R.id.buttonUFO);
        waitForGameOver();
        assertEquals("{\"-100.0\":[\"Ann\",\"level1\"],\"0.0\":[\"Ann\",\"level1\"]}", prefs.getString("records", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.you_score_saved)));
    }

    @Test
    public void exitDialogNoKeepsTheGameOpen() {
        open();
        click(R.id.buttonExit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordButtonsOpenTheRecordScreens() {
        open();
        click(R.id.buttonRecord);
        assertEquals(LocalRecordActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
        open();
        click(R.id.buttonWorldRecord);
        assertEquals(WorldRecordActivity.class.getName(), started(activity));
    }

    @Test
    public void questionButtonOpensTheInstructionsAndBackReturns() {
        open();
        click(R.id.buttonQ);
        assertEquals(InstructionActivity.class.getName(), started(activity));
        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        // Expects the instruction layout's root to be a ViewGroup whose first child holds the
        // text, so this assertion depends on that layout's structure.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) instructions.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(instructions.getString(R.string.instruction), ((TextView) scroll.getChildAt(0)).getText().toString());
        instructions.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(instructions));
        assertTrue(instructions.isFinishing());
    }
}

/*
 * Runs a single-screen reflex game: a Handler tick adds a random face to a queue shown in eight
 * slots, and the player removes faces by pressing the matching button. Each level has its own
 * Runnable that reposts itself at that level's interval and reads the shared enemyCount to decide
 * whether to add a face or an empty filler. A level ends in game over once the queue passes eight
 * entries, or in a level clear once only fillers remain; a level clear resets the shared state and
 * posts the next level's Runnable. Button presses go through killSmile, which edits the same queue
 * and score, and both game over and the final win pass score and level to scoreRecord, which keeps
 * them as Gson JSON in the default SharedPreferences. Start must be pressed before any tick, since
 * it creates the Handler and sets level to 1.
 */
package com.galdevia.digitalwaremoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;
import java.util.TreeMap;

/**
 * All game state lives in plain fields used only on the main thread: click listeners, lifecycle
 * callbacks and the Handler ticks all run there, because the Handler is created inside a click
 * listener on that thread.
 */
public class MainActivity extends Activity {
    static final String TAG = MainActivity.class.getSimpleName();
    // MainActivity is the main class of Emoji game.
    private RelativeLayout gameBackground;
    /**
     * Nine backgrounds, one picked at random at each level clear; Start uses a separate drawable
     * that is not in this array.
     */
    private int[] gameBackgroundInt;
    private ImageView screenV1;
    private ImageView screenV2;
    private ImageView screenV3;
    private ImageView screenV4;
    private ImageView screenV5;
    private ImageView screenV6;
    private ImageView screenV7;
    private ImageView screenV8;
    /**
     * The eight face slots in screen order; redrawScreen puts the newest queued face in index 0
     * and older ones further along.
     */
    private ArrayList<ImageView> screenViews;
    /**
     * Each face button field keeps pointing at the same view after exchangeButtonPlace changes its
     * id, so from level 6 on a field stands for a screen position, not for the face that the
     * button fires at.
     */
    private ImageButton buttonAngry;
    private ImageButton buttonUFO;
    private ImageButton buttonEe;
    private ImageButton buttonHeart;
    private ImageButton buttonShy;
    private ImageButton buttonSleep;
    private ImageButton buttonTerrify;
    private ImageButton buttonTongue;
    private ImageButton buttonSweat;
    private ImageButton buttonStart;
    private ImageButton buttonQ;
    private ImageButton buttonRecord;
    private ImageButton buttonWorldRecord;
    private ImageButton buttonExit;
    private ImageButton soundButton;
    private TextView levelStateTextView;
    private TextView scoreTextView;
    private TextView screenTextView;
    private TextView welcomeTextView;
    private AdView adView;
    /**
     * One pool serves every effect; each s-prefixed int below is the sound id returned by load and
     * passed to play.
     */
    private SoundPool sounds;
    private int sPressButton;
    private int sHitTarget;
    private int sWrongFire;
    private int sHitUFO;
    private int sGameOver;
    private int sLevelClear;
    private int sfinalVictory;
    /**
     * A single alpha blink shared by the face slots, the level label and the score label.
     */
    private Animation animation;
    /**
     * The UFO flight for the current level, replaced on Start and at each level clear because
     * flight style depends on the level.
     */
    private Animation ufoIconAcross;
    /**
     * True only between the start and end callbacks of the UFO flight; killSmile awards a UFO hit
     * only while it is true.
     */
    private boolean ufoAnimationOn;
    private ImageView fireImage;
    private ImageView ufoImage;
    /**
     * Created by the Start button, so it is null until the first game starts; every level Runnable
     * is posted on it.
     */
    private Handler handler;
    /**
     * Indices 0 to 7 are the eight faces drawn in levels 4 to 10. Index 8 holds the current
     * level's monster and index 10 the current decoy, and both are rewritten during play, so this
     * array is mutable shared state.
     */
    private int[] screenSmiles;
    /**
     * Level pools list a face twice or once so that a nextInt(8) draw weights it; ticks read only
     * indices 0 to 7.
     */
    private int[] screenSmilesLevel1;
    private int[] screenSmilesLevel2;
    private int[] screenSmilesLevel3;
    /**
     * Ten decoy images; randomPickFakeUFOPool copies one of them into screenSmiles[10].
     */
    private int[] fakeUFOs;
    /**
     * The queue of faces, oldest first, with new faces appended at the end; it is also the lock
     * object used by the ticks, killSmile and redrawScreen. More than eight entries ends the game.
     */
    private ArrayList<Integer> smileOrderList;
    /**
     * smilesSequence, buttonIdSequence and buttonPlaces are parallel by index: entry i of each is
     * the image, view id and view that belong together in the starting layout.
     */
    private ArrayList<Integer> smilesSequence;
    private ArrayList<Integer> buttonIdSequence;
    private ArrayList<ImageButton> buttonPlaces;

    /**
     * Keys used in this file are "sound", "username", "user_password" and "records".
     */
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    /**
     * A Gson type token for the records map from score to {name, "levelN"}; a plain class literal
     * would lose the Float and String[] type arguments.
     */
    private Type type;
    /**
     * Kept equal to the stored "sound" preference; every play call in this file checks it first.
     */
    private boolean soundOn = true;
    /**
     * Set by onPause and cleared by onResume. Ticks keep running while the activity is paused, and
     * enterGameOverState uses this flag to choose the volume of its sound.
     */
    private boolean atPauseStage = false;
    private int tempSmile = -1;  // tempSmile is the last smile generated in screen.
    /**
     * Stays 0 until Start is first pressed; removeAllCallback depends on this to leave the
     * not-yet-created Handler alone.
     */
    private int level=0;
    /**
     * Presses at the wrong face take 100 points, so the score can go below zero.
     */
    private int score=0;
    private int enemyCount;   // enemyCount is a temporary count.
    /**
     * A level adds one face for each enemyCount value from 0 up to and including its limit, so
     * level 1 queues 21 faces and level 10 queues 46.
     */
    private final int ENEMY_NUM_LEVEL1 = 20;
    private final int ENEMY_NUM_LEVEL2 = 27;
    private final int ENEMY_NUM_LEVEL3 = 27;
    private final int ENEMY_NUM_LEVEL4 = 27;
    private final int ENEMY_NUM_LEVEL5 = 35;
    private final int ENEMY_NUM_LEVEL6 = 41;
    private final int ENEMY_NUM_LEVEL7 = 41;
    private final int ENEMY_NUM_LEVEL8 = 45;
    private final int ENEMY_NUM_LEVEL9 = 45;
    private final int ENEMY_NUM_LEVEL10 = 45;
    /**
     * Milliseconds between ticks; the first tick of a new level is delayed by that new level's own
     * value.
     */
    private final int ENEMY_FREQUENCY_LEVEL1 = 1100;
    private final int ENEMY_FREQUENCY_LEVEL2 = 1100;
    private final int ENEMY_FREQUENCY_LEVEL3 = 1000;
    private final int ENEMY_FREQUENCY_LEVEL4 = 950;
    private final int ENEMY_FREQUENCY_LEVEL5 = 850;
    private final int ENEMY_FREQUENCY_LEVEL6 = 800;
    private final int ENEMY_FREQUENCY_LEVEL7 = 750;
    private final int ENEMY_FREQUENCY_LEVEL8 = 600;
    private final int ENEMY_FREQUENCY_LEVEL9 = 550;
    private final int ENEMY_FREQUENCY_LEVEL10 = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The ad request uses default options and is loaded as soon as the layout is set.
        this.adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        appSharedPrefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor=appSharedPrefs.edit();
        gson = new Gson();
        type = new TypeToken<TreeMap<Float, String[]>>(){}.getType();

        // get the fire button image view and set animation
        fireImage=(ImageView)findViewById(R.id.fireImage);
        // The cast requires the fire image's background to be an AnimationDrawable; it is started
        // once here and is only shown or hidden afterward.
        AnimationDrawable fireAnimation=(AnimationDrawable)fireImage.getBackground();
        fireAnimation.start();
        ufoImage=(ImageView)findViewById(R.id.ufoImage);  // Create the instance of ufoIcon image
        gameBackground=(RelativeLayout)findViewById(R.id.activity_main); // initialize main layout
        //set the background image and its array
        gameBackgroundInt = new int[9];
        gameBackgroundInt[0] = R.drawable.game_background_new2;
        gameBackgroundInt[1] = R.drawable.game_background_new3;
        gameBackgroundInt[2] = R.drawable.game_background_new4;
        gameBackgroundInt[3] = R.drawable.game_background_new5;
        gameBackgroundInt[4] = R.drawable.game_background_new6;
        gameBackgroundInt[5] = R.drawable.game_background_new7;
        gameBackgroundInt[6] = R.drawable.game_background_new8;
        gameBackgroundInt[7] = R.drawable.game_background_new9;
        gameBackgroundInt[8] = R.drawable.game_background_new10;

        //initialize SoundFX
        sounds=new SoundPool(10,AudioManager.STREAM_MUSIC, 0);
        // load works asynchronously, so a play call made before a sound finishes loading can stay
        // silent.
        sPressButton = sounds.load(this, R.raw.button, 1);
        sHitTarget = sounds.load(this, R.raw.success_shoot, 1);
        sWrongFire = sounds.load(this, R.raw.fail_shoot, 1);
        sHitUFO = sounds.load(this, R.raw.bomb_ufo, 1);
        sGameOver = sounds.load(this, R.raw.game_over_sound, 1);
        sLevelClear = sounds.load(this, R.raw.level_clear, 1);
        sfinalVictory = sounds.load(this, R.raw.crowd_yay, 1);

        //initialize sound button icon and state
        soundButton=(ImageButton) findViewById(R.id.buttonSound);
        // check if the sound setting exists, otherwise store it as on
        if(appSharedPrefs.contains("sound")) {
            // Turn on
            if(appSharedPrefs.getString("sound", "").toString().equals("on")) {
                soundButton.setImageResource(R.drawable.button_sound_on);
                soundOn=true;
            }
            // Turn off
            else {
                soundButton.setImageResource(R.drawable.button_sound_off);
                soundOn=false;
            }
        }
        else {
            // On first launch the preference is written as "on" so the toggle below always finds a
            // value to flip.
            prefsEditor.putString("sound", "on");
            prefsEditor.commit();
            soundOn=true;
        }

        //initiate sound button click
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays before the toggle, so turning sound off still clicks while
                // turning it on is silent.
                if (soundOn == true) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                }
                // toggle the stored sound setting
                if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
                    // The preference and soundOn are written together in every branch so the two
                    // never disagree.
                    soundButton.setImageResource(R.drawable.button_sound_off);
                    prefsEditor.putString("sound", "off");
                    prefsEditor.commit();
                    soundOn = false;
                } else {
                    soundButton.setImageResource(R.drawable.button_sound_on);
                    prefsEditor.putString("sound", "on");
                    prefsEditor.commit();
                    soundOn = true;
                }
            }
        });

        // initialize exit button
        buttonExit=(ImageButton) findViewById(R.id.buttonExit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button goes through the same confirmation dialog as the system back
                // key.
                onBackPressed();
            }
        });

        // Initialize game elements
        // initialize smiles integers
        screenSmiles = new int[11];
        // Indices 0 to 7 follow the same face order as smilesSequence and buttonIdSequence; index
        // 9 is the filler and index 10 a placeholder that randomPickFakeUFOPool overwrites.
        screenSmiles[0] = R.drawable.smile_tongue;
        screenSmiles[1] = R.drawable.smile_heart;
        screenSmiles[2] = R.drawable.smile_shy;
        screenSmiles[3] = R.drawable.smile_ee;
        screenSmiles[4] = R.drawable.smile_terrify;
        screenSmiles[5] = R.drawable.smile_sweat;
        screenSmiles[6] = R.drawable.smile_angry;
        screenSmiles[7] = R.drawable.smile_sleep;
        screenSmiles[8] = R.drawable.smile_monster1;
        screenSmiles[9] = R.drawable.smile_empty;
        screenSmiles[10] = R.drawable.smile_basketball;

        //initialize evil smiles integers in level 2
        screenSmilesLevel2 = new int[11];
        // Only tongue, shy, terrify and angry can be drawn here, each at 2 in 8 before the repeat
        // reroll; initiateLevel2ButtonMode hides the other four face buttons to match.
        screenSmilesLevel2[0] = R.drawable.smile_tongue;
        screenSmilesLevel2[1] = R.drawable.smile_tongue;
        screenSmilesLevel2[2] = R.drawable.smile_shy;
        screenSmilesLevel2[3] = R.drawable.smile_shy;
        screenSmilesLevel2[4] = R.drawable.smile_terrify;
        screenSmilesLevel2[5] = R.drawable.smile_terrify;
        screenSmilesLevel2[6] = R.drawable.smile_angry;
        screenSmilesLevel2[7] = R.drawable.smile_angry;
        screenSmilesLevel2[8] = R.drawable.smile_monster1;
        screenSmilesLevel2[9] = R.drawable.smile_empty;
        screenSmilesLevel2[10] = R.drawable.smile_basketball;

        //initialize evil smiles integers in level 1
        screenSmilesLevel1 = new int[11];
        // Only heart, ee, sweat and sleep can be drawn in level 1; initiateLevel1ButtonMode hides
        // the four buttons for faces that never appear.
        screenSmilesLevel1[0] = R.drawable.smile_heart;
        screenSmilesLevel1[1] = R.drawable.smile_heart;
        screenSmilesLevel1[2] = R.drawable.smile_ee;
        screenSmilesLevel1[3] = R.drawable.smile_ee;
        screenSmilesLevel1[4] = R.drawable.smile_sweat;
        screenSmilesLevel1[5] = R.drawable.smile_sweat;
        screenSmilesLevel1[6] = R.drawable.smile_sleep;
        screenSmilesLevel1[7] = R.drawable.smile_sleep;
        screenSmilesLevel1[8] = R.drawable.smile_monster1;
        screenSmilesLevel1[9] = R.drawable.smile_empty;
        screenSmilesLevel1[10] = R.drawable.smile_basketball;

        //initialize evil smiles integers in level 3
        screenSmilesLevel3 = new int[11];
        // Tongue and angry fill two of the eight drawn slots each, while shy, ee, terrify and
        // sleep fill one each; heart and sweat never appear, and initiateLevel3ButtonMode hides
        // their buttons.
        screenSmilesLevel3[0] = R.drawable.smile_tongue;
        screenSmilesLevel3[1] = R.drawable.smile_tongue;
        screenSmilesLevel3[2] = R.drawable.smile_shy;
        screenSmilesLevel3[3] = R.drawable.smile_ee;
        screenSmilesLevel3[4] = R.drawable.smile_terrify;
        screenSmilesLevel3[5] = R.drawable.smile_angry;
        screenSmilesLevel3[6] = R.drawable.smile_angry;
        screenSmilesLevel3[7] = R.drawable.smile_sleep;
        screenSmilesLevel3[8] = R.drawable.smile_monster1;
        screenSmilesLevel3[9] = R.drawable.smile_empty;
        screenSmilesLevel3[10] = R.drawable.smile_basketball;

        // initialize fake UFO pool of smiles integers
        fakeUFOs = new int[10];
        fakeUFOs[0] = R.drawable.smile_basketball;
        fakeUFOs[1] = R.drawable.smile_soccer;
        fakeUFOs[2] = R.drawable.smile_pignose;
        fakeUFOs[3] = R.drawable.smile_volleyball;
        fakeUFOs[4] = R.drawable.smile_football_brown;
        fakeUFOs[5] = R.drawable.smile_baseball;
        fakeUFOs[6] = R.drawable.smile_snooker;
        fakeUFOs[7] = R.drawable.smile_footaball_pale;
        fakeUFOs[8] = R.drawable.smile_tennis;
        fakeUFOs[9] = R.drawable.smile_bowling;

        // Create the instances of SmileView
        screenV1 = (ImageView) findViewById(R.id.screenView1);
        screenV2 = (ImageView) findViewById(R.id.screenView2);
        screenV3 = (ImageView) findViewById(R.id.screenView3);
        screenV4 = (ImageView) findViewById(R.id.screenView4);
        screenV5 = (ImageView) findViewById(R.id.screenView5);
        screenV6 = (ImageView) findViewById(R.id.screenView6);
        screenV7 = (ImageView) findViewById(R.id.screenView7);
        screenV8 = (ImageView) findViewById(R.id.screenView8);
        // Add the instances of SmileView to ArrayList screenViews
        screenViews = new ArrayList<>();
        // The order of these adds decides screen position: redrawScreen writes the newest face to
        // screenV1 and older ones toward screenV8.
        screenViews.add(screenV1);
        screenViews.add(screenV2);
        screenViews.add(screenV3);
        screenViews.add(screenV4);
        screenViews.add(screenV5);
        screenViews.add(screenV6);
        screenViews.add(screenV7);
        screenViews.add(screenV8);

        //Animation to blink
        animation = new AlphaAnimation(1.0f, 0.1f);
        animation.setDuration(400);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        // Initialize smile display
        smileOrderList = new ArrayList<>();

        //Create instances of smileButtons
        buttonAngry = (ImageButton) findViewById(R.id.buttonAngry);
        buttonUFO = (ImageButton) findViewById(R.id.buttonUFO);
        buttonEe = (ImageButton) findViewById(R.id.buttonEe);
        buttonHeart = (ImageButton) findViewById(R.id.buttonHeart);
        buttonShy = (ImageButton) findViewById(R.id.buttonShy);
        buttonSleep = (ImageButton) findViewById(R.id.buttonSleep);
        buttonTerrify = (ImageButton) findViewById(R.id.buttonTerrify);
        buttonTongue = (ImageButton) findViewById(R.id.buttonTongue);
        buttonSweat = (ImageButton) findViewById(R.id.buttonSweat);
        // The shared listener is attached before buttonPlaces exists; it reads the view id at
        // click time, so later id changes by exchangeButtonPlace still take effect.
        initializeSmileButtonListener();

        // Set the buttonPlaces into buttonPlaces of ArrayList type
        buttonPlaces = new ArrayList<>();
        // Position i here, in smilesSequence and in buttonIdSequence all describe the same face in
        // the starting layout; exchangeButtonPlace rotates the other two lists against this fixed
        // one.
        buttonPlaces.add(buttonTongue);
        buttonPlaces.add(buttonHeart);
        buttonPlaces.add(buttonShy);
        buttonPlaces.add(buttonEe);
        buttonPlaces.add(buttonTerrify);
        buttonPlaces.add(buttonSweat);
        buttonPlaces.add(buttonAngry);
        buttonPlaces.add(buttonSleep);

        // Set the smilesSequence
        smilesSequence = new ArrayList<>();
        smilesSequence.add(R.drawable.button_tongue_selector);
        smilesSequence.add(R.drawable.button_heart_selector);
        smilesSequence.add(R.drawable.button_shy_selector);
        smilesSequence.add(R.drawable.button_ee_selector);
        smilesSequence.add(R.drawable.button_terrify_selector);
        smilesSequence.add(R.drawable.button_sweat_selector);
        smilesSequence.add(R.drawable.button_angry_selector);
        smilesSequence.add(R.drawable.button_sleep_selector);

        // Set the button ids Sequence
        buttonIdSequence = new ArrayList<>();
        buttonIdSequence.add(R.id.buttonTongue);
        buttonIdSequence.add(R.id.buttonHeart);
        buttonIdSequence.add(R.id.buttonShy);
        buttonIdSequence.add(R.id.buttonEe);
        buttonIdSequence.add(R.id.buttonTerrify);
        buttonIdSequence.add(R.id.buttonSweat);
        buttonIdSequence.add(R.id.buttonAngry);
        buttonIdSequence.add(R.id.buttonSleep);

        // initiate screenTextView
        screenTextView = (TextView) findViewById(R.id.screenTextView);
        // Initialize levelTextView
        levelStateTextView = (TextView) findViewById(R.id.levelStateTextView);
        // Initialize scoreTextView
        scoreTextView = (TextView) findViewById(R.id.scoreTextView);
        // Initialize welcomeTextView
        welcomeTextView =(TextView)findViewById(R.id.welcomeTextView);
        // Show welcome message
        showWelcomeTextView();
        // level is still 0 here, so the label reads Level 0 until Start is pressed.
        levelStateTextView.setText("Level " + level);
        scoreTextView.setText("Score: 0");
        // Initialize start button
        buttonStart=(ImageButton) findViewById(R.id.buttonStart);
        // Face and UFO buttons stay inactive until Start enables them.
        setSmileButtonClickable(false);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn == true) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                }
                // Start always shows this background; level clears then pick from
                // gameBackgroundInt.
                gameBackground.setBackgroundResource(R.drawable.game_background_new);
                screenTextView.setVisibility(View.INVISIBLE);
                screenTextView.setText(getString(R.string.level_clear));
                welcomeTextView.setVisibility(View.INVISIBLE);
                levelStateTextView.setVisibility(View.VISIBLE);
                scoreTextView.setVisibility(View.VISIBLE);
                unblinkScore();
                // Disabled so a second press cannot post a second runnableLevel1 loop; game over
                // and the final win enable it again.
                buttonStart.setClickable(false);
                smileOrderList.clear();
                setScreenSmileVisible(true);
                // A new Handler is made for each game; before Start becomes clickable again, each
                // ending path has already removed its own level's callbacks.
                handler = new Handler();
                // Restores the original ids and images, which a previous game that passed level 5
                // left rotated.
                initiateButtonPlace();
                // level must be 1 before the next two calls, which choose the UFO flight and the
                // monster from it.
                level = 1;
                fireImage.setVisibility(View.VISIBLE);
                ufoIconAcross = setAnimationforUFOatDifferentLevel(level);
                changeUFOdwgButton(level);
                setSmileButtonClickable(true);
                // These reset the counters the first tick reads; tempSmile of -1 matches no
                // drawable id, so the first draw of the level is never rerolled.
                enemyCount = 0;
                atPauseStage = false;
                tempSmile = -1;
                // Each level start logs a Level Play event with that level as its Category, and
                // the final win logs Well done in the same way.
                Answers.getInstance().logCustom(new CustomEvent("Level Play")
                        .putCustomAttribute("Category", "Level 1"));
                // post puts the first tick on the queue behind this listener, so the lines that
                // follow, including score = 0, take effect before that tick runs.
                handler.post(runnableLevel1);
                // All eight face buttons are shown first, then the four that the level 1 pool
                // never yields are hidden.
                undoinitiateLevelsButtonMode();
                initiateLevel1ButtonMode();
                unblinkSmileView();
                levelStateTextView.setText(getString(R.string.level_is) + level);
                score = 0;
            }
        });

        // Initialize Q button
        buttonQ=(ImageButton) findViewById(R.id.buttonQ);
        buttonQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn == true) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                }
                Answers.getInstance().logCustom(new CustomEvent("Instruction Button pressed"));
                Intent intent = new Intent(MainActivity.this, InstructionActivity.class);
                // The current level's pending tick is removed so no tick runs after this activity
                // finishes.
                removeAllCallback();
                startActivity(intent);
                finish();
            }
        });

        // Initialize record button
        buttonRecord=(ImageButton) findViewById(R.id.buttonRecord);
        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn == true) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                }
                Answers.getInstance().logCustom(new CustomEvent("Local Record Button pressed"));
                Intent intent = new Intent(MainActivity.this, LocalRecordActivity.class);
                // Same teardown as the Q button: stop the pending tick, open the next screen,
                // finish this one.
                removeAllCallback();
                startActivity(intent);
                finish();
            }
        });

        buttonWorldRecord=(ImageButton) findViewById(R.id.buttonWorldRecord);
        buttonWorldRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn == true) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                }
                Answers.getInstance().logCustom(new CustomEvent("World Record Button pressed"));
                Intent intent = new Intent(MainActivity.this, WorldRecordActivity.class);
                // Same teardown as the other navigation buttons before leaving for the world
                // records screen.
                removeAllCallback();
                startActivity(intent);
                finish();
            }
        });



    }

    /**
     * One tick of level 1. It reposts itself every ENEMY_FREQUENCY_LEVEL1 ms until the queue
     * overflows or only fillers remain, then hands over to runnableLevel2.
     */
    private Runnable runnableLevel1=new Runnable(){
        @Override
        public void run(){
            // Hides the level clear or end text left over from the pause before this tick.
            screenTextView.setVisibility(View.INVISIBLE);
            // The UFO steps run before enemyCount changes, so ufoAppear sees how many faces this
            // level has already added.
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            // Everything runs on the main thread, so this lock and the one taken again inside it
            // are reentrant and never block.
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL1) {
                    // nextInt(8) picks only from indices 0 to 7, so the monster, filler and ball
                    // entries at 8 to 10 never enter the queue.
                    int smileNum = screenSmilesLevel1[new Random().nextInt(8)];
                    // Reroll until the face differs from the previous one, so no face is queued
                    // twice in a row; the loop ends because each pool holds at least two different
                    // faces.
                    while (tempSmile==smileNum) {
                        smileNum = screenSmilesLevel1[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        // A ninth entry means all eight slots were full and one more face arrived,
                        // which ends the game; at seven or eight entries checkSmileBlink has
                        // already started the warning blink.
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel1);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL1);
                        }
                    }
                    // Also runs after game over, which has cleared the queue, so every slot is
                    // redrawn empty and the score label is updated.
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    // After the last face, each tick appends a filler, and fillers are never
                    // removed. With two faces left, the queue grows 3, 4 and so on up to 9 over
                    // seven ticks and the game ends, unless both faces are shot first; in that
                    // case the next filler leaves only fillers and the level clears.
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel1);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot to advance to level 2
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            // The level's own callbacks are removed before the next level's
                            // Runnable is posted, so only one level loop is ever pending.
                            handler.removeCallbacks(runnableLevel1);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 2"));
                            // level is raised before changeUFOdwgButton and
                            // initializeStateAfterLevelClear, because both read it.
                            level = 2;
                            changeUFOdwgButton(level);
                            handler.postDelayed(runnableLevel2, ENEMY_FREQUENCY_LEVEL2);
                            // Runs now, before the posted runnableLevel2 tick, and resets the
                            // queue, enemyCount and tempSmile that this tick will use.
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL1);
                            redrawScreen();

                        }
                    }

                }
            }

        }
    };

    /**
     * Level 2 tick: the same flow as level 1, drawing from the level 2 pool, 28 faces at one per
     * 1100 ms, then posting runnableLevel3.
     */
    private Runnable runnableLevel2=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL2) {
                    // Draws from the level 2 pool, in which only tongue, shy, terrify and angry
                    // occur.
                    int smileNum = screenSmilesLevel2[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmilesLevel2[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        // Same overflow rule as every level: nine entries end the game.
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel2);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL2);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel2);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel2);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 3"));
                            level = 3;
                            changeUFOdwgButton(level);
                            handler.postDelayed(runnableLevel3, ENEMY_FREQUENCY_LEVEL3);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL2);
                            redrawScreen();

                        }
                    }

                }
            }

        }
    };

    /**
     * Level 3 tick: 28 faces from the level 3 pool at one per 1000 ms, then runnableLevel4.
     */
    private Runnable runnableLevel3=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL3) {
                    // Tongue and angry come up twice as often as shy, ee, terrify and sleep in
                    // this pool.
                    int smileNum = screenSmilesLevel3[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmilesLevel3[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel3);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL3);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel3);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel3);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 4"));
                            level = 4;
                            changeUFOdwgButton(level);
                            // Level 4 starts after ENEMY_FREQUENCY_LEVEL4, that is 950 ms.
                            handler.postDelayed(runnableLevel4, ENEMY_FREQUENCY_LEVEL4);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL3);
                            redrawScreen();

                        }
                    }

                }
            }

        }
    };

    /**
     * Level 4 tick: the first level that draws from the full screenSmiles pool, 28 faces at one
     * per 950 ms.
     */
    private Runnable runnableLevel4=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL4) {
                    // All eight faces are equally likely here before the repeat reroll.
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel4);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL4);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel4);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel4);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 5"));
                            level = 5;
                            changeUFOdwgButton(level);
                            handler.postDelayed(runnableLevel5, ENEMY_FREQUENCY_LEVEL5);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL4);
                            redrawScreen();

                        }
                    }


                }
            }
        }
    };

    /**
     * Level 5 tick: 36 faces from the full pool at one per 850 ms; it is the last level with
     * unrotated button positions.
     */
    private Runnable runnableLevel5=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL5) {
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel5);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL5);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel5);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel5);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 6"));
                            level = 6;
                            changeUFOdwgButton(level);
                            // Moving to level 6 makes initializeStateAfterLevelClear rotate the
                            // button positions for the first time.
                            handler.postDelayed(runnableLevel6, ENEMY_FREQUENCY_LEVEL6);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL5);
                            redrawScreen();

                        }
                    }


                }
            }
        }
    };

    /**
     * Level 6 tick: 42 faces at one per 800 ms, with buttons rotated one place and the faster UFO
     * flight chosen from level 6 on.
     */
    private Runnable runnableLevel6=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL6) {
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel6);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL6);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel6);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel6);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 7"));
                            level = 7;
                            changeUFOdwgButton(level);
                            handler.postDelayed(runnableLevel7, ENEMY_FREQUENCY_LEVEL7);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL6);
                            redrawScreen();

                        }
                    }


                }
            }
        }
    };

    /**
     * Level 7 tick: 42 faces at one per 750 ms, with buttons rotated two places.
     */
    private Runnable runnableLevel7=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL7) {
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel7);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL7);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel7);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel7);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 8"));
                            level = 8;
                            changeUFOdwgButton(level);
                            handler.postDelayed(runnableLevel8, ENEMY_FREQUENCY_LEVEL8);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL7);
                            redrawScreen();

                        }
                    }


                }
            }
        }
    };

    /**
     * Level 8 tick: 46 faces at one per 600 ms, with buttons rotated three places and the fastest
     * UFO flight.
     */
    private Runnable runnableLevel8=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL8) {
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel8);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL8);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel8);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel8);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 9"));
                            level = 9;
                            changeUFOdwgButton(level);
                            handler.postDelayed(runnableLevel9, ENEMY_FREQUENCY_LEVEL9);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL8);
                            redrawScreen();

                        }
                    }


                }
            }
        }
    };

    /**
     * Level 9 tick: 46 faces at one per 550 ms, with buttons rotated four places.
     */
    private Runnable runnableLevel9=new Runnable(){
        @Override
        public void run(){
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL9) {
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel9);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL9);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel9);
                            enterGameOverState();
                            redrawScreen();
                            // Check to see if all smiles are shot
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            handler.removeCallbacks(runnableLevel9);
                            setScreenSmileVisible(false);
                            screenTextView.setText(getString(R.string.level_clear));
                            screenTextView.setVisibility(View.VISIBLE);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Level 10"));
                            level = 10;
                            changeUFOdwgButton(level);
                            // The last level waits only ENEMY_FREQUENCY_LEVEL10, that is 500 ms,
                            // before its first tick.
                            handler.postDelayed(runnableLevel10, ENEMY_FREQUENCY_LEVEL10);
                            initializeStateAfterLevelClear();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL9);
                            redrawScreen();

                        }
                    }


                }
            }
        }
    };

    // Level 10 is the final level of the game
    private Runnable runnableLevel10 = new Runnable() {
        @Override
        public void run() {
            // Level 10 has no next Runnable: once only fillers remain, the game ends with a win
            // instead of posting another level.
            screenTextView.setVisibility(View.INVISIBLE);
            checkUfoAnimation();
            ufoAppear();
            checkLevelStateBlink();
            synchronized (smileOrderList) {
                if (enemyCount<=ENEMY_NUM_LEVEL10) {
                    // 46 faces from the full pool at one per 500 ms, the fastest rate in the game.
                    int smileNum = screenSmiles[new Random().nextInt(8)];
                    while (tempSmile==smileNum) {
                        smileNum = screenSmiles[new Random().nextInt(8)];
                    }
                    smileOrderList.add(smileNum);
                    tempSmile=smileNum;
                    enemyCount++;
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel10);
                            enterGameOverState();
                        } else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL10);
                        }
                    }
                    redrawScreen();

                    // If enemyCount is completed
                } else {
                    smileOrderList.add(R.drawable.smile_empty);
                    synchronized (smileOrderList) {
                        checkSmileBlink();
                        // Overflow here still calls enterGameOverState, so a loss on the last
                        // level is recorded like any other.
                        if (smileOrderList.size() > 8) {
                            handler.removeCallbacks(runnableLevel10);
                            enterGameOverState();
                        } else if (checkSmileOrderListEmpty(smileOrderList)) {
                            // Here is the end of level 10 or the whole game
                            if (soundOn == true) {
                                // The win sound is played instead of the level clear sound that
                                // initializeStateAfterLevelClear plays on other levels.
                                sounds.play(sfinalVictory, 0.5f, 0.5f, 0, 0, 1f);
                            }
                            handler.removeCallbacks(runnableLevel10);
                            setScreenSmileVisible(false);
                            Answers.getInstance().logCustom(new CustomEvent("Level Play")
                                    .putCustomAttribute("Category", "Well done"));
                            screenTextView.setText(getString(R.string.well_done));
                            screenTextView.setVisibility(View.VISIBLE);
                            // Start becomes clickable again so a new game can begin from level 1.
                            buttonStart.setClickable(true);
                            // The queue is cleared before scoreRecord, which does not read it; the
                            // redrawScreen call after this block then blanks the slots.
                            smileOrderList.clear();
                            // The entry is saved with "level10" as the level reached.
                            scoreRecord();
                        }else {
                            handler.postDelayed(this, ENEMY_FREQUENCY_LEVEL10);
                        }
                    }
                    // Unlike levels 1 to 9, this single redraw after the block covers all three
                    // outcomes of the filler branch.
                    redrawScreen();

                }
            }
        }
    };

    /**
     * Chooses the UFO flight by level: 1 and 2 a plain crossing, 3 to 5 with jumping, 6 and 7 with
     * quick jumping, 8 and up a faster crossing. Each call loads a new Animation, so the caller
     * has to store the result in ufoIconAcross.
     */
    public Animation setAnimationforUFOatDifferentLevel(int level){
        Animation ufoAnimation;
        if (level<3) {
            ufoAnimation = AnimationUtils.loadAnimation(this, R.anim.ufo_across_screen);
            ufoAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                    // ufoAnimationOn is true only from start to end of the flight; killSmile
                    // counts UFO hits only in that window.
                    ufoAnimationOn=true;
                }
                public void onAnimationRepeat(Animation animation){

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once this is false, checkUfoAnimation hides the image on the next tick.
                    ufoAnimationOn=false;
                }
            });

        }
        else if(level<6){
            ufoAnimation = AnimationUtils.loadAnimation(this, R.anim.ufo_across_screen_with_jumping);
            ufoAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                    // Same listener as the other branches; only the flight resource differs.
                    ufoAnimationOn=true;
                }
                public void onAnimationRepeat(Animation animation){

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    ufoAnimationOn=false;
                }
            });
        }
        else if(level<8) {
            ufoAnimation = AnimationUtils.loadAnimation(this, R.anim.ufo_across_screen_with_quick_jumping);
            ufoAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ufoAnimationOn = true;
                }
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    ufoAnimationOn = false;
                }
            });
        }
        else{
            // Levels 8 and above, and any level outside the earlier ranges, get this flight.
            ufoAnimation=AnimationUtils.loadAnimation(this, R.anim.ufo_fast_across_screen_with_quick_jumping);
            ufoAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                    ufoAnimationOn=true;
                }
                public void onAnimationRepeat(Animation animation){

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    ufoAnimationOn=false;
                }
            });
        }

        return ufoAnimation;
    }

    /**
     * Changes the text only when a name is stored, so on first launch the layout's own text stays.
     * The message ends with the stored user_password value after the name.
     */
    public void showWelcomeTextView(){
        if (appSharedPrefs.contains("username")) {
            String userName = appSharedPrefs.getString("username", "").toString();
            String userPassword = appSharedPrefs.getString("user_password","").toString();
            welcomeTextView.setText(getString(R.string.coffee_unicode)+getString(R.string.hi)
                            +userName +getString(R.string.welcome_back_to_emoji)+getString(R.string.coffee_unicode)+" "+userPassword);
            // Selected state is what lets a marquee-ellipsized TextView scroll.
            welcomeTextView.setSelected(true);
        }
    }

    /**
     * Hides the buttons for ee, sweat, sleep and heart, which the level 2 pool never yields. Every
     * mode method only hides, so undoinitiateLevelsButtonMode has to run before a new mode is
     * applied.
     */
    public void initiateLevel2ButtonMode(){
        buttonEe.setVisibility(View.INVISIBLE);
        buttonSweat.setVisibility(View.INVISIBLE);
        buttonSleep.setVisibility(View.INVISIBLE);
        buttonHeart.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides tongue, shy, terrify and angry, leaving the four faces of the level 1 pool.
     */
    public void initiateLevel1ButtonMode(){
        buttonTongue.setVisibility(View.INVISIBLE);
        buttonShy.setVisibility(View.INVISIBLE);
        buttonTerrify.setVisibility(View.INVISIBLE);
        buttonAngry.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides heart and sweat only, matching the level 3 pool.
     */
    public void initiateLevel3ButtonMode(){
        buttonHeart.setVisibility(View.INVISIBLE);
        buttonSweat.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows all eight face buttons, so buttons hidden for the previous level come back before the
     * next mode hides others.
     */
    public void undoinitiateLevelsButtonMode(){
        buttonEe.setVisibility(View.VISIBLE);
        buttonSweat.setVisibility(View.VISIBLE);
        buttonSleep.setVisibility(View.VISIBLE);
        buttonHeart.setVisibility(View.VISIBLE);
        buttonTongue.setVisibility(View.VISIBLE);
        buttonShy.setVisibility(View.VISIBLE);
        buttonTerrify.setVisibility(View.VISIBLE);
        buttonAngry.setVisibility(View.VISIBLE);
    }

    /**
     * From level 6 on, rotates the view ids and images across the eight button positions by level
     * minus 5 places. Each call starts from the original lists, so level 7 rotates by two from the
     * starting layout, not by one from the level 6 layout.
     */
    public void exchangeButtonPlace(int level){
        if (level>5){
            // clone gives a new list, so rotating it leaves buttonIdSequence in its original order
            // for initiateButtonPlace and later calls.
            ArrayList<Integer> exchangeIdSet=(ArrayList<Integer>) buttonIdSequence.clone();
            int i;
            // Moving the head to the tail level-5 times rotates left; at level 7 the order becomes
            // shy, ee, terrify, sweat, angry, sleep, tongue, heart.
            for (i=0; i<level-5; i++){
                exchangeIdSet.add(exchangeIdSet.remove(0));
            }

            // exchange the order of 8 smile ImageButton
            ArrayList<Integer> exchangeImageSet=(ArrayList<Integer>)smilesSequence.clone();
            for (i=0; i<level-5; i++){
                exchangeImageSet.add(exchangeImageSet.remove(0));
            }

            // Ids and images are rotated by the same amount, so each button's picture still
            // matches the face its id makes SmileButtonListener fire at.
            for (i=0; i<8; i++){
                buttonPlaces.get(i).setId(exchangeIdSet.get(i));
            }

            for (i=0; i<8; i++){
                buttonPlaces.get(i).setImageResource(exchangeImageSet.get(i));
            }

        }

    }

    /**
     * Puts the original ids and images back on the eight face buttons, undoing any rotation by
     * exchangeButtonPlace.
     */
    public void initiateButtonPlace(){
        int i;
        for (i=0; i<8; i++){
            buttonPlaces.get(i).setId(buttonIdSequence.get(i));
        }

        // reset the images of 8 smile ImageButton to the original order
        for (i=0; i<8; i++){
            buttonPlaces.get(i).setImageResource(smilesSequence.get(i));
        }

    }

    /**
     * Prepares the level already stored in level: button mode, UFO flight, background, rotation,
     * label and counters. The next level's first tick relies on every reset here.
     */
    public void initializeStateAfterLevelClear(){
        if (soundOn) {
            sounds.play(sLevelClear, 0.5f, 0.5f, 0, 0, 1f);
        }
        // For new levels 2 to 4 all buttons are shown again; levels 2 and 3 then hide their
        // missing faces, and level 4 keeps all eight visible for the rest of the game.
        if (level<5) {
            undoinitiateLevelsButtonMode();
        }
        if (level==2) {
            initiateLevel2ButtonMode();
        }
        if (level==3){
            initiateLevel3ButtonMode();
        }

        // The old UFO is stopped and hidden before its Animation is replaced, so a flight from the
        // previous level never carries over.
        ufoImage.clearAnimation();
        ufoImage.setVisibility(View.INVISIBLE);
        ufoIconAcross=setAnimationforUFOatDifferentLevel(level);
        tempSmile = -1;
        smileOrderList.clear();
        changeGameBackground();
        // Takes effect only from level 6; earlier levels keep the original layout.
        exchangeButtonPlace(level);
        levelStateTextView.setText(getString(R.string.level_is) + level);
        setScreenSmileVisible(true);
        // Stops the overflow warning blink left from the end of the previous level.
        unblinkSmileView();
        // With enemyCount back at 0, the level label blinks for the first three ticks of the new
        // level.
        enemyCount = 0;
    }

    /**
     * Ends a game from any level. The order matters: score and level are recorded before the queue
     * is cleared, and both Start and score blinking stay active until the next Start.
     */
    public void enterGameOverState(){
        if (soundOn) {
            if (atPauseStage) {
                // A game over reached while the activity is paused plays at low volume, because
                // the ticks go on in the background.
                sounds.play(sGameOver, 0.1f, 0.1f, 0, 0, 1f);
                atPauseStage = false;
            } else {
                sounds.play(sGameOver, 0.7f, 0.7f, 0, 0, 1f);
                atPauseStage = false;
        }
    }
        ufoImage.clearAnimation();
        ufoImage.setVisibility(View.INVISIBLE);
        fireImage.setVisibility(View.INVISIBLE);
        // Called while score and level still hold the final values; it either saves directly or
        // opens the name dialog.
        scoreRecord();
        setScreenSmileVisible(false);
        screenTextView.setText(getString(R.string.game_over));
        screenTextView.setVisibility(View.VISIBLE);
        levelStateTextView.clearAnimation();
        buttonStart.setClickable(true);
        // Stops face and UFO presses from changing score after the game has ended.
        setSmileButtonClickable(false);
        smileOrderList.clear();
        // The score keeps blinking until Start calls unblinkScore.
        blinkScore();
    }

    /**
     * Covers the UFO button as well as the eight face buttons.
     */
    public void setSmileButtonClickable(boolean clickable) {
        buttonAngry.setClickable(clickable);
        buttonUFO.setClickable(clickable);
        buttonEe.setClickable(clickable);
        buttonHeart.setClickable(clickable);
        buttonShy.setClickable(clickable);
        buttonSleep.setClickable(clickable);
        buttonTerrify.setClickable(clickable);
        buttonTongue.setClickable(clickable);
        buttonSweat.setClickable(clickable);
    }

    public void blinkSmileView() {
        // The fixed 8 matches the eight views added to screenViews.
        for (int i=0; i< 8; i++) {
            screenViews.get(i).startAnimation(animation);
        }
    }

    public void unblinkSmileView() {
        for (int i=0; i< 8; i++) {
            screenViews.get(i).clearAnimation();
        }
    }

    /**
     * Called right after an add: seven entries leave one free slot and eight leave none, so the
     * warning shows before the ninth entry ends the game.
     */
    public void checkSmileBlink() {
        if (smileOrderList.size()>6) {
            blinkSmileView();
        } else {
            unblinkSmileView();
        }
    }

    public void changeGameBackground() {
        int backNum;
        // nextInt(9) gives 0 to 8, matching the nine backgrounds in gameBackgroundInt.
        backNum=new Random().nextInt(9);
        // Consecutive levels can get the same background.
        gameBackground.setBackgroundResource(gameBackgroundInt[backNum]);
    }

    /**
     * Runs each tick; once the flight has ended the image is hidden, so checkUfoImageIsBall then
     * treats it as absent.
     */
    public void checkUfoAnimation() {
        if (ufoAnimationOn==false) {
            ufoImage.clearAnimation();
            ufoImage.setVisibility(View.INVISIBLE);
        }
    }

    public void randomPickUFO() {
        // nextInt(3) returns 1 or 2 two times in three, giving the real monster, and 0 one time in
        // three, giving a decoy. The tag records the drawable id so checkUfoImageIsBall can tell
        // the two apart.
        int ranNumImage = new Random().nextInt(3);
        if (ranNumImage != 0) {
            ufoImage.setImageResource(screenSmiles[8]);
            ufoImage.setTag(screenSmiles[8]);
        } else {
            // The decoy has to be written into screenSmiles[10] before the next line reads it.
            randomPickFakeUFOPool();
            ufoImage.setImageResource(screenSmiles[10]);
            ufoImage.setTag(screenSmiles[10]);
        }
    }

    // pick a random fake UFO image from the pool
    public void randomPickFakeUFOPool() {
        // Overwrites index 10 on each call; earlier picks are not kept.
        screenSmiles[10] = fakeUFOs[new Random().nextInt(10)];
    }

    /**
     * Launches a UFO at fixed values of enemyCount, which still holds the number of faces added
     * before this tick.
     */
    public void ufoAppear() {
        if (level<6) {
            if (level==1) {
                // Level 1 launches at each of these three counts without a coin flip.
                if (enemyCount == 3 || enemyCount == 9 || enemyCount == 15) {
                    ufoImage.setVisibility(View.VISIBLE);
                    randomPickUFO();
                    ufoImage.startAnimation(ufoIconAcross);
                }
            } else {
                // Levels 2 to 5 launch at each count with chance 1 in 2; levels 2 to 4 never reach
                // 30 because their enemyCount stops at 28.
                if (enemyCount == 4 || enemyCount == 10 || enemyCount == 16 || enemyCount == 22 || enemyCount == 30) {
                    int ranNum = new Random().nextInt(2);
                    if (ranNum == 0) {
                        ufoImage.setVisibility(View.VISIBLE);
                        randomPickUFO();
                        ufoImage.startAnimation(ufoIconAcross);
                    }
                }
            }
        } else {
            // Levels 6 and up use this schedule, also with chance 1 in 2; all six counts lie below
            // the 42 or 46 faces of these levels.
            if (enemyCount == 3 || enemyCount == 10 || enemyCount==17 || enemyCount==24 || enemyCount ==31 || enemyCount == 36) {
                int ranNum = new Random().nextInt(2);
                if (ranNum == 0) {
                    ufoImage.setVisibility(View.VISIBLE);
                    randomPickUFO();
                    ufoImage.startAnimation(ufoIconAcross);
                }
            }
        }
    }

    /**
     * Blinks for enemyCount 0, 1 and 2, that is the first three ticks of a level, restarting the
     * animation on each.
     */
    public void checkLevelStateBlink(){
        if (enemyCount<3) {
            levelStateTextView.startAnimation(animation);
        }else {
            levelStateTextView.clearAnimation();
        }
    }

    public void blinkScore(){
        // Started by enterGameOverState only.
        scoreTextView.startAnimation(animation);
    }

    public void unblinkScore(){
        // Called by Start so a new game begins with a steady score label.
        scoreTextView.clearAnimation();
    }

    /**
     * Removes only the current level's Runnable, which is enough because each level removes its
     * own callbacks before posting the next. level 0 matches no case, so the Handler, still null
     * before the first Start, is never touched.
     */
    public void removeAllCallback() {
        switch (level){
            case 1:
                handler.removeCallbacks(runnableLevel1);
                break;
            case 2:
                handler.removeCallbacks(runnableLevel2);
                break;
            case 3:
                handler.removeCallbacks(runnableLevel3);
                break;
            case 4:
                handler.removeCallbacks(runnableLevel4);
                break;
            case 5:
                handler.removeCallbacks(runnableLevel5);
                break;
            case 6:
                handler.removeCallbacks(runnableLevel6);
                break;
            case 7:
                handler.removeCallbacks(runnableLevel7);
                break;
            case 8:
                handler.removeCallbacks(runnableLevel8);
                break;
            case 9:
                handler.removeCallbacks(runnableLevel9);
                break;
            case 10:
                handler.removeCallbacks(runnableLevel10);
                break;
        }
    }

    /**
     * True when every entry is the filler, and also for an empty list. candidate is unboxed for
     * the != comparison, so values are compared and not references.
     */
    public boolean checkSmileOrderListEmpty(ArrayList<Integer> list){
        for (int i=0; i<list.size(); i++){
            Integer candidate =list.get(i);
            if (candidate!=R.drawable.smile_empty) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides all eight slots together; the queue contents are not touched.
     */
    private void setScreenSmileVisible(boolean visible) {
        if (visible) {
            for (int i=0; i<screenViews.size(); i++) {
                screenViews.get(i).setVisibility(View.VISIBLE);
            }
        }else {
            for (int i=0; i<screenViews.size(); i++) {
                screenViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses the target face from the pressed view's current id, not from the field that holds
     * the view, so after exchangeButtonPlace a button fires at the face its new id names.
     */
    private class SmileButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.buttonTongue :
                    killSmile(R.drawable.smile_tongue);
                    break;
                case R.id.buttonHeart :
                    killSmile(R.drawable.smile_heart);
                    break;
                case R.id.buttonShy :
                    killSmile(R.drawable.smile_shy);
                    break;
                case R.id.buttonSleep :
                    killSmile(R.drawable.smile_sleep);
                    break;
                case R.id.buttonUFO :
                    // screenSmiles[8] holds the current monster, which sends killSmile into its
                    // UFO branch.
                    killSmile(screenSmiles[8]);
                    break;
                case R.id.buttonEe :
                    killSmile(R.drawable.smile_ee);
                    break;
                case R.id.buttonAngry :
                    killSmile(R.drawable.smile_angry);
                    break;
                case R.id.buttonSweat :
                    killSmile(R.drawable.smile_sweat);
                    break;
                case R.id.buttonTerrify :
                    killSmile(R.drawable.smile_terrify);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * One listener instance is shared by all nine buttons and tells them apart by view id.
     */
    private void initializeSmileButtonListener() {
        SmileButtonListener smileButtonListener = new SmileButtonListener();
        buttonAngry.setOnClickListener(smileButtonListener);
        buttonUFO.setOnClickListener(smileButtonListener);
        buttonHeart.setOnClickListener(smileButtonListener);
        buttonShy.setOnClickListener(smileButtonListener);
        buttonSleep.setOnClickListener(smileButtonListener);
        buttonTerrify.setOnClickListener(smileButtonListener);
        buttonTongue.setOnClickListener(smileButtonListener);
        buttonSweat.setOnClickListener(smileButtonListener);
        buttonEe.setOnClickListener(smileButtonListener);
    }

    // To kill the right smile when user fire right ,set sound and count score
    public void killSmile(int dwgId) {
        // Any face id goes through the queue branch; only the current monster id reaches the UFO
        // checks below.
        if (dwgId != screenSmiles[8]) {
            synchronized (smileOrderList) {
                boolean hasShot = false;
                // Searches from the oldest entry and removes one match per press: with [heart, ee,
                // heart], a heart press leaves [ee, heart].
                ListIterator<Integer> itera = smileOrderList.listIterator();
                while (itera.hasNext()) {
                    // Integer.equals against the autoboxed id compares values; a filler never
                    // matches because no button passes smile_empty.
                    if (itera.next().equals(dwgId)) {
                        if (soundOn)
                            sounds.play(sHitTarget, 0.5f, 0.5f, 0, 0, 1f);
                        hasShot = true;
                        itera.remove();
                        scoreSmile(dwgId);   // define score of each smile
                        break;
                    }
                }
                // A face that is not queued is a miss, so the score can drop below zero.
                if (hasShot == false) {
                    if (soundOn)
                        sounds.play(sWrongFire, 0.5f, 0.5f, 0, 0, 1f);
                    score -= 100;  // deduct 100 scores when fire wrong smile
                }
                redrawScreen();
                // Returns here, so the redrawScreen at the end of the method runs only for the UFO
                // branches.
                return;
            }
        }else if (ufoAnimationOn==true && checkUfoImageIsBall()==false) {
             // A hit needs a flight in progress and a real monster; pressing at a decoy, or when
             // no UFO is flying, goes to the penalty branch.
             if (soundOn) {
                 sounds.play(sHitUFO, 0.3f, 0.3f, 0, 0, 1f);
             }
             score += 100;   // add 100 score when you hit the UFO
             ufoImage.clearAnimation();
             ufoImage.setVisibility(View.INVISIBLE);
             // Cleared here directly so a second press during the same flight counts as a miss.
             ufoAnimationOn = false;
         }else {
            if (soundOn)
                sounds.play(sWrongFire, 0.5f, 0.5f, 0, 0, 1f);
            score -= 100;   // deduct 100 score when the UFO button misses
         }
        redrawScreen();
    }

    /**
     * A hidden image never counts as a ball. A visible one is compared by its tag, set by
     * randomPickUFO, against the current screenSmiles[10]; the (int) cast unboxes the Integer tag.
     */
    public boolean checkUfoImageIsBall() {
        if(ufoImage.getVisibility()==View.VISIBLE) {
            if ((int)ufoImage.getTag()==screenSmiles[10]) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Points per face: angry 25, sweat 30, tongue 40, heart 45, ee 50, and 35 through the default
     * for shy, terrify and sleep.
     */
    public void scoreSmile(int dwgId) {
        switch (dwgId) {
            case R.drawable.smile_angry : score += 25; break;
            case R.drawable.smile_ee : score += 50; break;
            case R.drawable.smile_heart: score += 45; break;
            case R.drawable.smile_sweat: score += 30; break;
            case R.drawable.smile_tongue: score += 40; break;
            default: score +=35; break;
        }
    }


    /**
     * Slot i shows the queue entry at size minus 1 minus i, so the newest face is in the first
     * slot. With the queue [A, B, C], slots 0 to 2 show C, B, A and slots 3 to 7 show the filler.
     * The score label is refreshed on every call.
     */
    public void redrawScreen() {
        synchronized (smileOrderList) {
            for (int i=0; i<screenViews.size(); i++) {
               // Slots past the end of the queue get the filler image.
               if (i > smileOrderList.size()-1) {
                   screenViews.get(i).setImageResource(R.drawable.smile_empty) ;
               } else {
                   screenViews.get(i).setImageResource(smileOrderList.get(smileOrderList.size() - i - 1));
               }
            }

        }
        scoreTextView.setText(getString(R.string.score_is) + score);
    }

    /**
     * Keeps screenSmiles[8] and the UFO button image on the same monster. randomPickUFO and
     * killSmile both read screenSmiles[8], so this must run whenever level changes.
     */
    public void changeUFOdwgButton(int level){
        switch (level) {
            case 1:
                screenSmiles[8] = R.drawable.smile_monster1;
                buttonUFO.setImageResource(R.drawable.button_monster1_selector);
                break;
            case 2:
                screenSmiles[8] = R.drawable.smile_monster2;
                buttonUFO.setImageResource(R.drawable.button_monster2_selector);
                break;
            case 3:
                screenSmiles[8] = R.drawable.smile_monster3;
                buttonUFO.setImageResource(R.drawable.button_monster3_selector);
                break;
            case 4:
                screenSmiles[8] = R.drawable.smile_monster4;
                buttonUFO.setImageResource(R.drawable.button_monster4_selector);
                break;
            case 5:
                screenSmiles[8] = R.drawable.smile_monster5;
                buttonUFO.setImageResource(R.drawable.button_monster5_selector);
                break;
            case 6:
                screenSmiles[8] = R.drawable.smile_monster6;
                buttonUFO.setImageResource(R.drawable.button_monster6_selector);
                break;
            case 7:
                screenSmiles[8] = R.drawable.smile_monster7;
                buttonUFO.setImageResource(R.drawable.button_monster7_selector);
                break;
            case 8:
                screenSmiles[8] = R.drawable.smile_monster8;
                buttonUFO.setImageResource(R.drawable.button_monster8_selector);
                break;
            case 9:
                screenSmiles[8] = R.drawable.smile_monster9;
                buttonUFO.setImageResource(R.drawable.button_monster9_selector);
                break;
            case 10:
                screenSmiles[8] = R.drawable.smile_monster10;
                buttonUFO.setImageResource(R.drawable.button_monster10_selector);
                break;
            default:
                // Any level outside 1 to 10 falls back to the first monster.
                screenSmiles[8] = R.drawable.smile_monster1;
                buttonUFO.setImageResource(R.drawable.button_monster1_selector);
                break;
        }
    }

    /**
     * Asks before quitting. The game keeps ticking while the dialog is open, since no callbacks
     * are removed here.
     */
    @Override
    public void onBackPressed() {
        if (soundOn == true) {
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        builder.setView(customView);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (soundOn == true) {
                            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                        }
                        // finish closes the activity, and System.exit(0) then ends the whole
                        // process.
                        finish();
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (soundOn == true) {
                            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                        }
                        // Cancelling only closes the dialog; the game goes on where it was.
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * With both a stored name and stored records, adds this score to the records map straight
     * away. Otherwise it opens a name dialog and, once a valid name is saved, writes the name, a
     * user_password value and a records map holding only this score.
     */
    public void scoreRecord(){
        // string to check records exist and username exist
        if (appSharedPrefs.contains("records") && appSharedPrefs.contains("username")) {
            // The stored records value is a JSON map from score to {name, "levelN"}.
            String oldRecord = appSharedPrefs.getString("records", "").toString();
            Toast toast = Toast.makeText(MainActivity.this,
                    getString(R.string.download_unicode)+" "
                    +getString(R.string.you_score_saved)+" "
                    +getString(R.string.download_unicode), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 200);
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            // A text toast has no view where the system draws it (this host, targets 30 and above).
            if (toastLayout != null) {
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTextSize(15);
            }
            toast.show();
            // The JSON is parsed back into a TreeMap, which keeps the entries ordered by score.
            TreeMap<Float, String[]> oldRecords = gson.fromJson(oldRecord, type);
            // The score becomes a Float key, so a new entry with an equal score replaces the older
            // one.
            float newScore = score;
            String inputName = appSharedPrefs.getString("username", "").toString();
            // The level reached is stored as text, for example "level7".
            String levelReach = "level" + level;
            String[] nameLevel = {inputName, levelReach};
            oldRecords.put(newScore, nameLevel);
            String newRecordJson = gson.toJson(oldRecords);
            prefsEditor.putString("records", newRecordJson);
            prefsEditor.commit();
        } else {
            // Runs when no name is stored or no records exist; setCancelable(false) means back
            // presses and outside touches cannot close the dialog.
            AlertDialog.Builder playerNameBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View playerNameCustomView = inflater.inflate(R.layout.dialog_playername_enter, null);
            final EditText playerNameView=(EditText)playerNameCustomView.findViewById(R.id.designerName);
            playerNameView.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            //Including filter to limit length of inserted text
            int maxLength = 12;
            // The filter drops typed characters past the twelfth.
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            playerNameView.setFilters(fArray);
            playerNameBuilder.setView(playerNameCustomView).setCancelable(false);
            playerNameBuilder.setPositiveButton(getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        // Pressing a dialog button closes an AlertDialog, which is why both
                        // refusal paths below show it again.
                        public void onClick(DialogInterface dialog, int id) {
                            if (soundOn == true) {
                                sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                            }
                            // After a refused name, OK brings this dialog back, so the score is still saved.
                            DialogInterface.OnClickListener askNameAgain = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface errorDialog, int id) {
                                    ((AlertDialog) dialog).show();
                                }
                            };
                            // An empty name is refused before the character check.
                            if ((!playerNameView.getText().toString().equals(""))
                                    && (playerNameView.getText().toString() != null)) {
                                // Names containing '.', '#', '[', ']' or '$' are refused.
                                if ((playerNameView.getText().toString().indexOf(".")<0)
                                        && (playerNameView.getText().toString().indexOf("#")<0)
                                        && (playerNameView.getText().toString().indexOf("[")<0)
                                        && (playerNameView.getText().toString().indexOf("]")<0)
                                        && (playerNameView.getText().toString().indexOf("$")<0)) {

                                    Toast toast = Toast.makeText(MainActivity.this,
                                            getString(R.string.download_unicode)+" "
                                                    +getString(R.string.you_score_saved)+" "
                                                    +getString(R.string.download_unicode), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 200);
                                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                                    // A text toast has no view where the system draws it (this host, targets 30 and above).
                                    if (toastLayout != null) {
                                        TextView toastTV = (TextView) toastLayout.getChildAt(0);
                                        toastTV.setTextSize(15);
                                    }
                                    toast.show();
                                    String username=playerNameView.getText().toString();
                                    // user_password joins the name, the current time in
                                    // milliseconds and a number from 0 to 999.
                                    String password=username+Long.toString(System.currentTimeMillis())
                                            +Integer.toString(new SecureRandom().nextInt(1000));
                                    prefsEditor.putString("username", username);
                                    prefsEditor.putString("user_password",password);
                                    prefsEditor.commit();
                                    // A new map holding only this score replaces whatever records
                                    // value was stored before.
                                    TreeMap<Float, String[]> newRecords =new TreeMap<Float, String[]>();
                                    float newScore = score;
                                    String levelReach = "level" + level;
                                    String[] nameLevel = {username, levelReach};
                                    newRecords.put(newScore, nameLevel);
                                    String recordJson = gson.toJson(newRecords);
                                    prefsEditor.putString("records", recordJson);
                                    prefsEditor.commit();
                                } else {
                                    // The error dialog's OK button calls askNameAgain, so the
                                    // player stays in the name loop until a valid name is given.
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle(getString(R.string.prohibit_unicode)+" "+getString(R.string.name_not_contain))
                                            .setPositiveButton(getString(R.string.ok), askNameAgain).setCancelable(false)
                                            .show();
                                }
                            } else {
                                // Same error path for an empty name, with its own message.
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getString(R.string.prohibit_unicode)
                                                +" "+getString(R.string.valid_name_please))
                                        .setPositiveButton(getString(R.string.ok), askNameAgain).setCancelable(false)
                                        .show();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onResume() {
        // Cleared first so a game over after returning plays at normal volume.
        atPauseStage = false;
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The pending tick is removed before the sound pool is released, so no later tick reaches
        // the released pool.
        removeAllCallback();
        sounds.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Ticks are not stopped on pause; the game runs on, and only the game over volume depends
        // on this flag.
        atPauseStage = true;
        super.onPause();

    }
}

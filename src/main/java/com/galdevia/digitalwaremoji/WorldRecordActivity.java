/*
 * Shows the online score table. onCreate registers a listener on the database "users" node, and
 * each snapshot it delivers is rebuilt into a score-ordered TreeMap of {name, level} arrays that
 * feeds WorldRecordBaseAdapter. The progress bar is hidden once a snapshot is processed, and
 * updates keep arriving until onDestroy removes the listener. The other buttons open store pages,
 * a social page or the main screen, and the lifecycle methods manage the two banner ads and the
 * sound pool.
 */
package com.galdevia.digitalwaremoji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.TreeMap;

public class WorldRecordActivity extends Activity {
    static final String TAG = WorldRecordActivity.class.getSimpleName();

    private ImageButton buttonDeCo, buttonRate, buttonBuildmaze,
            buttonHome, buttonDigitalWar;
    private ListView listView;
    private ProgressBar progressBar;
    private boolean soundOn;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private AdView adView, adView2;
    /**
     * Rebuilt from scratch on each snapshot, so records removed online disappear at the next
     * update.
     */
    private TreeMap<Float, String[]> readMap;
    private SoundPool sounds;
    private int sPressButton;
    /**
     * Kept together with recordListener so that onDestroy can unregister the exact listener added
     * in onCreate.
     */
    private DatabaseReference myRef;
    private ValueEventListener recordListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_record);

        adView = (AdView) this.findViewById(R.id.adView);
        adView2 = (AdView) this.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        // On this screen the button sound plays at 0.5 volume; only the exact "sound" value "on"
        // enables it.
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sPressButton = sounds.load(this, R.raw.button, 1);
        if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
            soundOn = true;
        } else {
            soundOn = false;
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Same page and fallback as on the local screen, through this class's own getFBIntent.
        buttonDeCo = (ImageButton) findViewById(R.id.buttonDeCo);
        buttonDeCo.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              if (soundOn) {
                                                  sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1f);
                                              }
                                              Intent facebookIntent = getFBIntent(WorldRecordActivity.this,
                                                      "Example-Studio-100000000000000");
                                              Answers.getInstance().logCustom(new CustomEvent("DeCoSolution pressed"));
                                              if (facebookIntent != null)
                                                  startActivity(facebookIntent);
                                          }
                                      }
        );

        // Opens this app's store listing; the event is logged before the attempt, so it is counted
        // even when no store opens.
        buttonRate = (ImageButton) findViewById(R.id.buttonRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              if (soundOn) {
                                                  sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1f);
                                              }
                                              Answers.getInstance().logCustom(new CustomEvent("RateGame pressed"));
                                              final Intent intent = new Intent(Intent.ACTION_VIEW);
                                              intent.setData(Uri.parse("market://details?id=com.galdevia.digitalwaremoji"));
                                              try {
                                                  startActivity(intent);
                                              } catch (ActivityNotFoundException e) {
                                                  // No app store on this device to open the page
                                              }
                                          }

                                      }
        );

        // Store listing for com.galdevia.crazymaze, with the same swallowed failure.
        buttonBuildmaze = (ImageButton) findViewById(R.id.buttonBuildmaze);
        buttonBuildmaze.setOnClickListener(new View.OnClickListener() {

                                               @Override
                                               public void onClick(View v) {

                                                   if (soundOn) {
                                                       sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1f);
                                                   }
                                                   Answers.getInstance().logCustom(new CustomEvent(
                                                           "Build Maze Game pressed"));
                                                   final Intent intent = new Intent(Intent.ACTION_VIEW);
                                                   intent.setData(Uri.parse("market://details?id=com.galdevia.crazymaze"));
                                                   try {
                                                       startActivity(intent);
                                                   } catch (ActivityNotFoundException e) {
                                                       // No app store on this device to open the page
                                                   }
                                               }

                                           }
        );

        // Store listing for com.galdevia.calculatorwar, with the same swallowed failure.
        buttonDigitalWar = (ImageButton) findViewById(R.id.buttonDigitalWar);
        buttonDigitalWar.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    if (soundOn) {
                                                        sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1f);
                                                    }
                                                    Answers.getInstance().logCustom(new CustomEvent("Digital War pressed"
                                                    ));

                                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("market://details?id=com.galdevia.calculatorwar"));
                                                    try {
                                                        startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        // No app store on this device to open the page
                                                    }
                                                }

                                            }
        );

        // onBackPressed plays the sound and moves to MainActivity, so this handler only delegates.
        buttonHome = (ImageButton) findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              onBackPressed();
                                          }

                                      }
        );

        listView = (ListView) findViewById(R.id.worldListView);

        // Listens on the whole "users" node, so each callback carries every user's record, not
        // only the one that changed.
        myRef = FirebaseDatabase.getInstance().getReference("users");
        // addValueEventListener returns the listener it was given; keeping it lets onDestroy
        // remove it.
        recordListener = myRef.addValueEventListener(new ValueEventListener() {

            // Called with the current data once the listener is attached and again after every
            // change under "users".
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                readMap = new TreeMap<Float, String[]>();
                long count = 0;
                // Number of user records in this snapshot, compared with count after the loop.
                long numItem = snapshot.getChildrenCount();

                for (DataSnapshot users : snapshot.getChildren()) {
                    count++;
                    // Each child is mapped onto the UserRecord bean, and the array keeps the
                    // name-then-level order that the local records use.
                    UserRecord oneUserRecord = users.getValue(UserRecord.class);
                    String[] name_level = new String[]{oneUserRecord.getUsername(),
                            oneUserRecord.getLevel()};
                    // Shift an equal score to the next free float up so it doesn't replace an existing entry
                    float scoreKey = oneUserRecord.getScore();
                    // Example: scores 120, 120 and 95 become the keys 120, the smallest float
                    // above 120, and 95, so all three rows appear.
                    while (readMap.containsKey(scoreKey))
                        scoreKey = Math.nextUp(scoreKey);
                    readMap.put(scoreKey, name_level);
                    // The adapter is replaced after each record, so the list grows while the loop
                    // runs and ends showing the full map.
                    if (readMap != null)
                        listView.setAdapter(new WorldRecordBaseAdapter(WorldRecordActivity.this, readMap));

                }
                // The loop adds one to count per child, so afterwards count equals numItem and the
                // bar is hidden; an empty snapshot gives 0 and 0 and also hides it.
                if ((count == numItem) || (count > numItem)) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            // On a read error or denied access only a warning is logged; the progress bar stays
            // and the list keeps whatever it last showed.
            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(TAG, "Failed to read value.", error.toException());
            }
        });

    }

    /**
     * Back and Home both start a new MainActivity and finish this screen.
     */
    @Override
    public void onBackPressed() {
        if (soundOn) {
            sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1f);
        }
        startActivity(new Intent(WorldRecordActivity.this, MainActivity.class));
        finish();
    }

    /**
     * If the app package is found, the intent uses the app deep-link URI; otherwise the thrown
     * exception leads to the plain https page address.
     */
    private Intent getFBIntent(Context context, String id) {
        Intent facebookIntent;
        try {
            context.getPackageManager().getPackageInfo(
                    "com.facebook.katana", 0); // Checks if FB is even installed.
            String uri = "fb://facewebmodal/f?href=https://www.facebook.com/"
                    + id;
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + id)); // catches
            // and opens
            // a url to
            // the desired
            // page
        }
        return facebookIntent;
    }

    /**
     * Resumes the banners paused in onPause, after the activity itself has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (adView2 != null) {
            adView2.resume();
        }
    }

    /**
     * Removing the listener stops snapshot callbacks from reaching this finished screen's list and
     * progress bar; the sound pool is released after that.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (adView2 != null) {
            adView2.destroy();
        }
        myRef.removeEventListener(recordListener);
        sounds.release();
        super.onDestroy();
    }

    /**
     * Pauses the banners before super.onPause, the reverse of the order in onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (adView2 != null) {
            adView2.pause();
        }
        super.onPause();
    }
}

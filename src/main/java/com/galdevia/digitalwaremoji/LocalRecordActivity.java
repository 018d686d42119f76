/*
 * Shows the locally saved scores, lets the player delete one, and can upload the best one to the
 * shared online table. onCreate uses Gson to read the "records" preference, a JSON TreeMap from
 * score to a {name, level} array, into oldRecords, and hands it to LocalRecordBaseAdapter. A
 * deletion writes the map back to the same key, and renewListView then rebuilds the adapter from
 * preferences. The sound flag, the SoundPool and the preference editor are set up once in onCreate
 * and shared by the click handlers. The other buttons open store pages, a social page, the world
 * table or the main screen, and the lifecycle methods pause, resume and free the two banner ads
 * and the sound pool.
 */
package com.galdevia.digitalwaremoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

public class LocalRecordActivity extends Activity {
    static final String TAG = LocalRecordActivity.class.getSimpleName();
    private ImageButton buttonSaveToWorldRecord, buttonDeCo, buttonRate, buttonBuildmaze,
            buttonHome, buttonDigitalWar, buttonWorldRecord;
    private ListView listView;
    private Gson gson;
    /**
     * Gson target type TreeMap<Float, String[]>, built once in onCreate and reused for every read,
     * so keys come back as Float and ordered ascending.
     */
    private Type type;
    /**
     * Read once in onCreate, so a change to the "sound" preference takes effect only when the
     * activity is created again.
     */
    private boolean soundOn;
    private SharedPreferences appSharedPrefs;
    /**
     * Editor on the same default preferences that every read here uses, so a committed delete is
     * what renewListView loads next.
     */
    private SharedPreferences.Editor prefsEditor;
    private AdView adView, adView2;
    /**
     * Score mapped to {name, level}, ascending by score, so lastKey() is the highest. It stays
     * null when "records" is absent, and it is reloaded from preferences by the save button and by
     * renewListView.
     */
    private TreeMap<Float, String[]> oldRecords;
    private SoundPool sounds;
    /**
     * Sound id returned by load and passed to every play call on this screen.
     */
    private int sPressButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_record);

        // Each banner gets its own request; both are paused, resumed and destroyed together in the
        // lifecycle methods below.
        adView = (AdView) this.findViewById(R.id.adView);
        adView2 = (AdView) this.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView2.loadAd(adRequest2);


        appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = appSharedPrefs.edit();
        gson = new Gson();
        type = new TypeToken<TreeMap<Float, String[]>>() {
        }.getType();
        // Pool of up to 10 simultaneous streams on the music stream; the button sound is loaded
        // once and replayed at 0.7 volume by every handler.
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sPressButton = sounds.load(this, R.raw.button, 1);
        // Only the exact value "on" enables sound; a missing key yields "" and leaves it off.
        if (appSharedPrefs.getString("sound", "").toString().equals("on")) {
            soundOn = true;
        } else {
            soundOn = false;
        }

        listView = (ListView) findViewById(R.id.listView);
        // Without a "records" entry the list gets no adapter and stays empty, and oldRecords stays
        // null.
        if (appSharedPrefs.contains("records")) {
            final String oldRecord = appSharedPrefs.getString("records", "")
                    .toString();
            // The stored JSON object's string keys are parsed back into Float keys of an ascending
            // TreeMap.
            oldRecords = gson.fromJson(oldRecord, type);
            // Passing false means rows start without the delete button being forced visible; the
            // adapter re-sorts its copy highest first.
            listView.setAdapter(new LocalRecordBaseAdapter(this, oldRecords,
                    false));
        }

        // Tapping a row arms it for deletion: its delete button is shown and given a handler bound
        // to that row's score text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View rowView,
                                    int position, long id) {
                if (soundOn) {
                    sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                }
                TextView score = (TextView) rowView
                        .findViewById(R.id.score);
                ImageButton deleteRecordButton = (ImageButton) rowView
                        .findViewById(R.id.deleteRecordButton);
                // Earlier tapped rows keep their shown buttons; each armed row carries its own
                // captured score.
                deleteRecordButton.setVisibility(View.VISIBLE);

                // Captured at tap time; the adapter writes the score with no decimals, e.g. key
                // 1500.0 is shown as "1500".
                final String mScore = score.getText().toString();
                deleteRecordButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (soundOn) {
                            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                        }
                        // The text is parsed back into a map key, "1500" giving 1500.0f. Only a
                        // key exactly equal to that number is removed; if none matches, remove
                        // returns null and neither the preferences nor the list change.
                        float chosenRecord = Float.parseFloat(mScore);
                        String[] name_level = oldRecords.remove(chosenRecord);
                        if (name_level != null) {
                            // The whole reduced map replaces the stored JSON; commit writes
                            // synchronously, so the renewListView call after it reads the updated
                            // value.
                            String newRecordsJson = gson.toJson(oldRecords);
                            prefsEditor.putString("records", newRecordsJson);
                            prefsEditor.commit();
                            // New rows are inflated by the new adapter, so delete buttons revealed
                            // by earlier taps are not carried over.
                            renewListView(false);
                        }
                    }

                });
            }

        });

        // Uploads the highest local score as this player's entry under the "users" node of the
        // online database.
        buttonSaveToWorldRecord = (ImageButton) findViewById(R.id.buttonSaveWorldRecord);
        buttonSaveToWorldRecord.setOnClickListener(new View.OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           if (soundOn) {
                                                               sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                                                           }
                                                           // Reloads oldRecords from preferences before
                                                           // choosing the best score, so the choice follows the
                                                           // stored records.
                                                           if (appSharedPrefs.contains("records")) {
                                                               final String oldRecord = appSharedPrefs.getString("records", "")
                                                                       .toString();
                                                               oldRecords = gson.fromJson(oldRecord, type);


                                                               if (oldRecords != null && !oldRecords.isEmpty()) {
                                                                   // Highest local score is uploaded as the personal best
                                                                   float personalBest = oldRecords.lastKey();
                                                                   String[] name_level = oldRecords.get(personalBest);
                                                                   // The stored "user_password" value is both the child
                                                                   // key under "users" and a field of the uploaded
                                                                   // record, so uploads with the same value replace the
                                                                   // same child.
                                                                   String user_password = appSharedPrefs.getString("user_password", "").toString();
                                                                   DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("users");
                                                                   // Index 0 of the stored array is the name and index
                                                                   // 1 the level, the same order WorldRecordActivity
                                                                   // uses when it rebuilds the arrays.
                                                                   UserRecord userRecord = new UserRecord(name_level[0],
                                                                           personalBest, name_level[1], user_password);
                                                                   // setValue replaces whatever is stored at that child
                                                                   // and returns before the write completes; the dialog
                                                                   // and the analytics event below do not wait for it.
                                                                   mDatabase.child(user_password).setValue(userRecord);
                                                                   new AlertDialog.Builder(LocalRecordActivity.this)
                                                                           .setTitle(getString(R.string.waiting_unicode) + " " + getString(R.string.sending_now) + " " + getString(R.string.cloud_unicode))
                                                                           .setPositiveButton("OK", null).show();
                                                                   Answers.getInstance().logCustom(new CustomEvent("Save WRecord Successfully"));
                                                               } else
                                                                   new AlertDialog.Builder(LocalRecordActivity.this)
                                                                           .setTitle(getString(R.string.prohibit_unicode) + " " + getString(R.string.no_record_saving_to_cloud) + " " + getString(R.string.cloud_unicode))
                                                                           .setPositiveButton("OK", null).show();
                                                           } else
                                                               new AlertDialog.Builder(LocalRecordActivity.this)
                                                                       .setTitle(getString(R.string.prohibit_unicode) + " " + getString(R.string.no_record_saving_to_cloud) + " " + getString(R.string.cloud_unicode))
                                                                       .setPositiveButton("OK", null).show();

                                                       }
                                                   }
        );
        // Opens a fixed social page, in the installed app when getFBIntent finds its package,
        // otherwise as a web address.
        buttonDeCo = (ImageButton) findViewById(R.id.buttonDeCo);
        buttonDeCo.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              if (soundOn) {
                                                  sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                                              }
                                              Intent facebookIntent = getFBIntent(LocalRecordActivity.this,
                                                      "Example-Studio-100000000000000");
                                              Answers.getInstance().logCustom(new CustomEvent(
                                                      "DeCoSolution pressed"));
                                              if (facebookIntent != null)
                                                  startActivity(facebookIntent);
                                          }
                                      }
        );

        // Opens this app's own store listing; the event is logged first, so it is counted even
        // when no store opens.
        buttonRate = (ImageButton) findViewById(R.id.buttonRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {

                                              if (soundOn) {
                                                  sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                                              }
                                              Answers.getInstance().logCustom(new CustomEvent(
                                                      "RateGame pressed"));
                                              // A market: details URI asks whichever installed
                                              // store app handles it to show the listing for that
                                              // package id.
                                              final Intent intent = new Intent(Intent.ACTION_VIEW);
                                              intent.setData(Uri
                                                      .parse("market://details?id=com.galdevia.digitalwaremoji"));
                                              try {
                                                  startActivity(intent);
                                              } catch (ActivityNotFoundException e) {
                                                  // No app store on this device to open the page
                                              }
                                          }

                                      }
        );

        // Same store-listing pattern, here for the package com.galdevia.crazymaze.
        buttonBuildmaze = (ImageButton) findViewById(R.id.buttonBuildmaze);
        buttonBuildmaze.setOnClickListener(new View.OnClickListener() {

                                               @Override
                                               public void onClick(View v) {

                                                   if (soundOn) {
                                                       sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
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

        // Same store-listing pattern for the package com.galdevia.calculatorwar.
        buttonDigitalWar = (ImageButton) findViewById(R.id.buttonDigitalWar);
        buttonDigitalWar.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    if (soundOn) {
                                                        sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                                                    }
                                                    Answers.getInstance().logCustom(new CustomEvent(
                                                            "Digital War pressed"));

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
        // Routes through onBackPressed, which plays the button sound itself, so this handler does
        // not play it.
        buttonHome = (ImageButton) findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {

                                              onBackPressed();
                                          }

                                      }
        );

        // Switches to the world table and finishes this activity, so it is not left on the back
        // stack; WorldRecordActivity's back leads to MainActivity.
        buttonWorldRecord = (ImageButton) findViewById(R.id.buttonWorldRecord);
        buttonWorldRecord.setOnClickListener(new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View view) {
                                                     if (soundOn) {
                                                         sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
                                                     }
                                                     Answers.getInstance().logCustom(new CustomEvent(
                                                             "World Record Button pressed"));
                                                     Intent intent = new Intent(LocalRecordActivity.this, WorldRecordActivity.class);
                                                     startActivity(intent);
                                                     finish();
                                                 }
                                             }
        );
    }

    /**
     * Reloads the records from preferences and replaces the list adapter, passing editable through
     * so every row's delete button is shown when it is true. Callers must have committed any
     * change first. If "records" is missing it does nothing and the current adapter stays.
     */
    public void renewListView(boolean editable) {
        if (appSharedPrefs.contains("records")) {
            final String oldRecord = appSharedPrefs.getString("records", "")
                    .toString();
            oldRecords = gson.fromJson(oldRecord, type);

            // A new adapter is built rather than refreshing the old one, because the adapter holds
            // its own reversed copy of the map.
            listView.setAdapter(new LocalRecordBaseAdapter(this, oldRecords, editable));
        }
    }

    /**
     * Back starts a new MainActivity and finishes this screen, rather than returning to whatever
     * is below it on the stack.
     */
    @Override
    public void onBackPressed() {
        if (soundOn) {
            sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1f);
        }
        startActivity(new Intent(LocalRecordActivity.this, MainActivity.class));
        finish();
    }

    /**
     * If getPackageInfo finds the app package, the intent uses an app deep-link URI for the page;
     * otherwise getPackageInfo throws and the catch builds a plain https page address. Both
     * branches build an intent.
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
     * Resumes the banners that onPause paused, after the activity itself has resumed.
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
     * Frees both banners and releases the sound pool before super.onDestroy; after release the
     * pool cannot play.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (adView2 != null) {
            adView2.destroy();
        }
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

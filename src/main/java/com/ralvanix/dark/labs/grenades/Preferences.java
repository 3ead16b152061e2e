/*
 * Shows the preference screen full-screen and shows an interstitial ad around it. onCreate starts
 * loading the ad and applies the XML defaults. Each onStart starts a five-second countdown whose
 * finish shows the ad if it has loaded, and onStop or onDestroy cancel that countdown. Pressing
 * back finishes the screen and also shows the ad if it has loaded.
 */
package com.ralvanix.dark.labs.grenades;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Preferences extends PreferenceActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Runs 5000 ms with 1000 ms ticks; only onFinish acts, so the ad appears about five seconds
     * after each start.
     */
    timer timer = new timer(5000, 1000);
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        interstitial = new InterstitialAd(Preferences.this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // With readAgain false, defaults are applied only if they have not been applied before, so
        // saved values are kept.
        PreferenceManager.setDefaultValues(Preferences.this, R.xml.preferences, false);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        timer.start();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Keeps the ad from showing while the screen is hidden; onStart starts the countdown again.
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timer.cancel();

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.gc();
            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            // If the ad is still loading, no ad is shown on back and nothing retries.
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    class timer extends CountDownTimer {
        public timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

            if (interstitial.isLoaded()) {
                interstitial.show();
            }

        }
    }

}

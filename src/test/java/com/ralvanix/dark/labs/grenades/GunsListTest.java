/*
 * Drives GunsList under Robolectric through button touches, fake accelerometer readings, menu
 * items, the back key and lifecycle steps. It checks which sounds, animations, vibration and
 * interstitial log lines follow, moving the main looper clock by hand. Each test picks a grenade
 * with open(k), as a tap on the launcher list would, then inspects GunsList's private soundPool
 * through its shadow. The asserted timings pin the throw sequence: the blast sound is played
 * between 1480 and 1520 ms after release, and the button comes back between 1680 and 1720 ms for a
 * blast grenade and between 5960 and 6040 ms for smoke.
 */
package com.ralvanix.dark.labs.grenades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GunsListTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Registered with the shadow sensor manager in setUp so that ShakeListener's getDefaultSensor
   * lookup finds an accelerometer to listen to.
   */
  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
  private ShadowSensorManager sensors;
  private ShadowVibrator vibrator;
  private ActivityController<GunsList> controller;
  private GunsList activity;
  private ShadowSoundPool sounds;
  private Button button;
  /**
   * Nanosecond clock for the fake readings, separate from the looper clock; it starts at 0 in each
   * test because JUnit makes a new instance per test.
   */
  private long sensorTime;

  @Before
  public void setUp() {
    sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    sensors.addSensor(accelerometer);
    vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    // Frames then wait for the clock instead of moving it on while the throw animation runs.
    ShadowChoreographer.setPaused(true);
  }

  /** Opens grenade k as a tap on row k of the list does. */
  private void open(int k) {
    SectionActivity.psn = k;
    controller = Robolectric.buildActivity(GunsList.class).setup().visible();
    activity = controller.get();
    // Read by reflection, so renaming GunsList's soundPool field breaks every sound assertion
    // here.
    sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    button = activity.findViewById(R.id.manual);
  }

  private void touch(int action) {
    // The point (10, 10) lies inside the button; in these tests ACTION_DOWN pulls the pin and
    // ACTION_UP throws.
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
  }

  private static void after(long ms) {
    // Runs every posted task that falls due within ms and moves the clock on; successive calls add
    // up, so after(1480) then after(40) reaches 1520 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Feeds one accelerometer reading, gap ms after the one before. */
  private void reading(float x, long gap) {
    // The gap is turned into nanoseconds because ShakeListener divides the timestamp by 1e6 to get
    // ms.
    sensorTime += gap * 1000000;
    // Only x varies and z stays at gravity, so the change ShakeListener sums comes from x alone.
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
        .setValues(new float[] {x, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(sensorTime).build(),
        accelerometer);
  }

  private void shake() {
    for (int i = 0; i < 8; i++) {
      // Readings 0, 20, 0, ... 60 ms apart: the fifth reading completes four strong changes and
      // throws. The throw removes the sensor listener, so the last three readings reach nobody.
      reading(i % 2 == 0 ? 0 : 20, 60);
    }
  }

  private boolean running(int viewId) {
    View view = activity.findViewById(viewId);
    // Only a running AnimationDrawable background counts as an effect that is playing.
    return view.getBackground() instanceof AnimationDrawable
        && ((AnimationDrawable) view.getBackground()).isRunning();
  }

  @Test
  public void buttonThrowsABlastGrenade() {
    open(1);
    touch(MotionEvent.ACTION_DOWN);
    assertTrue(sounds.wasResourcePlayed(R.raw.pinpull));
    assertFalse(sounds.wasResourcePlayed(R.raw.throw_grenade));
    touch(MotionEvent.ACTION_UP);
    assertTrue(sounds.wasResourcePlayed(R.raw.throw_grenade));
    assertFalse(button.isEnabled());
    assertTrue(activity.findViewById(R.id.gun).getAnimation() != null);
    after(1480);
    assertFalse(sounds.wasResourcePlayed(R.raw.b2));
    after(40);
    // Together with the check 40 ms earlier, this places the blast sound between 1480 and 1520 ms
    // after release.
    assertTrue(sounds.wasResourcePlayed(R.raw.b2));
    assertTrue(running(R.id.flash) && running(R.id.explosion));
    assertEquals(350, vibrator.getMilliseconds());
    after(160);
    assertFalse(button.isEnabled());
    after(40);
    assertTrue(button.isEnabled());
  }

  @Test
  public void buttonThrowsASmokeGrenade() {
    open(7);
    touch(MotionEvent.ACTION_DOWN);
    touch(MotionEvent.ACTION_UP);
    after(1500);
    assertTrue(sounds.wasResourcePlayed(R.raw.grenade_smoke));
    assertTrue(running(R.id.flash));
    // The smoke grenade animates the relative view for 6000 ms and vibrates 250 ms, where the
    // blast grenade vibrates 350 ms.
    assertEquals(6000, activity.findViewById(R.id.relative).getAnimation().getDuration());
    assertEquals(250, vibrator.getMilliseconds());
    after(4460);
    assertFalse(button.isEnabled());
    after(80);
    assertTrue(button.isEnabled());
  }

  @Test
  public void shakeThrowsTheGrenade() {
    open(3);
    shake();
    assertTrue(sounds.wasResourcePlayed(R.raw.pinpull));
    assertFalse(button.isEnabled());
    // The shake listener is gone while a throw runs, so a second shake cannot start another throw;
    // it is registered again once the button is enabled.
    assertTrue(sensors.getListeners().isEmpty());
    after(400);
    assertTrue(sounds.wasResourcePlayed(R.raw.throw_grenade));
    after(1100);
    assertTrue(sounds.wasResourcePlayed(R.raw.grenade_he));
    after(200);
    assertTrue(button.isEnabled());
    assertEquals(1, sensors.getListeners().size());
  }

  @Test
  public void onlyARealShakeThrows() {
    open(2);
    // A bump up and back gives two strong changes, short of four.
    reading(0, 60);
    reading(20, 60);
    reading(0, 60);
    for (int i = 0; i < 6; i++) {
      // Every change here is 20, but each follows a 600 ms gap, so the count restarts at 1 each
      // time.
      reading(i % 2 == 0 ? 20 : 0, 600);
    }
    for (int i = 0; i < 20; i++) {
      // A slow tilt changes x by at most 1 per reading, far below the threshold of 15.
      reading(i, 60);
    }
    assertFalse(sounds.wasResourcePlayed(R.raw.pinpull));
    assertTrue(button.isEnabled());
  }

  @Test
  public void shakeDoesNothingWhenTurnedOffOrPaused() {
    // Written before open so that GunsList starts with shake turned off.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("checkshake", false).commit();
    open(2);
    shake();
    assertFalse(sounds.wasResourcePlayed(R.raw.pinpull));
    // Pausing must leave no sensor listener, whatever the setting.
    controller.pause();
    assertTrue(sensors.getListeners().isEmpty());
  }

  @Test
  public void settingsOpenAndVibrationOffApplies() {
    open(4);
    // Menu item 0 opens settings and item 1 opens the market search.
    assertTrue(shadowOf(activity).clickMenuItem(0));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
    // Stopped as if covered by Preferences; restart().resume() brings GunsList back, and it must
    // then pick up the unchecked vibration setting.
    controller.pause().stop();
    Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
    CheckBoxPreference vibe = (CheckBoxPreference) settings.findPreference("checkvibe");
    assertTrue(vibe.isChecked());
    assertTrue(((CheckBoxPreference) settings.findPreference("checkshake")).isChecked());
    vibe.setChecked(false);
    // Back on the settings screen finishes it.
    settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(settings.isFinishing());
    controller.restart().resume();
    touch(MotionEvent.ACTION_DOWN);
    touch(MotionEvent.ACTION_UP);
    after(1500);
    assertTrue(sounds.wasResourcePlayed(R.raw.d4));
    assertEquals(0, vibrator.getMilliseconds());
  }

  @Test
  public void moreAppsOpensTheMarketSearch() {
    open(5);
    assertTrue(shadowOf(activity).clickMenuItem(1));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market", intent.getData().getScheme());
  }

  @Test
  public void backLeavesWithTheFade() {
    open(6);
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());
    assertEquals(R.anim.fadeout, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    assertEquals(R.anim.fadein, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
  }

  @Test
  public void interstitialShowsAfterFifteenVisibleSeconds() {
    open(0);
    // Fourteen visible seconds followed by five stopped ones show no ad, so stopped time does not
    // count toward the 15 s. A full 15 s after resume gives exactly one log line.
    after(14000);
    controller.pause().stop();
    after(5000);
    assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    controller.restart().resume();
    after(15000);
    assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
  }

  @Test
  public void settingsShowInterstitialAfterFiveVisibleSecondsAndOnBack() {
    ActivityController<Preferences> screen = Robolectric.buildActivity(Preferences.class).setup();
    Preferences settings = screen.get();
    after(3000);
    screen.pause().stop();
    after(5000);
    assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    screen.restart().resume();
    // No ad at 4.9 s after resume although 3 s were already seen before the stop, so the settings
    // timer restarts from zero on resume.
    after(4900);
    assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    after(100);
    assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
  }

  @Test
  public void leavingDuringAThrowReleasesEverything() {
    open(0);
    touch(MotionEvent.ACTION_DOWN);
    touch(MotionEvent.ACTION_UP);
    // By 1600 ms the blast has gone off. Destroying now must cancel the vibration and free the
    // sensor, and the following after(6000) runs any callbacks still pending, which must not fail
    // on the destroyed activity.
    after(1600);
    controller.pause().stop().destroy();
    assertTrue(vibrator.isCancelled());
    assertTrue(sensors.getListeners().isEmpty());
    after(6000);
  }
}

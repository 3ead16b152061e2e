/*
 * Turns raw accelerometer readings into one onShake callback. Each reading is compared with the
 * previous one, and strong changes are counted while they keep arriving close together. The count
 * resets after a callback or after a gap. The owner sets the callback with setOnShakeListener and
 * must call pause() to stop sensor delivery; resume() registers again and forgets the old reading
 * and count.
 */
package com.ralvanix.dark.labs.grenades;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake on the accelerometer: SHAKE_COUNT strong changes of acceleration, each within
 * SHAKE_TIMEOUT ms of the one before. Holding still, a slow tilt or a single bump (one change up,
 * one back) does not count. Listens from creation until pause(), and again after resume().
 */
public class ShakeListener implements SensorEventListener {
  /** Change of acceleration between two readings, in m/s^2, summed over the three axes. */
  private static final float FORCE_THRESHOLD = 15f;
  private static final long SHAKE_TIMEOUT = 500;
  private static final int SHAKE_COUNT = 4;

  public interface OnShakeListener {
    void onShake();
  }

  private final SensorManager mSensorManager;
  private OnShakeListener mShakeListener;
  private float[] mLast;
  private long mLastForce;
  private int mForceCount;

  public ShakeListener(Context context) {
    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    resume();
  }

  public void setOnShakeListener(OnShakeListener listener) {
    mShakeListener = listener;
  }

  public void resume() {
    // Dropping the last reading makes the first reading after a resume only stored, so it is never
    // compared with one taken before the pause.
    mLast = null;
    mForceCount = 0;
    mSensorManager.registerListener(this,
        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
  }

  public void pause() {
    mSensorManager.unregisterListener(this);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // The event timestamp is in nanoseconds; dividing by 1e6 gives ms to compare with
    // SHAKE_TIMEOUT.
    long now = event.timestamp / 1000000;
    float[] values = event.values.clone();
    if (mLast != null) {
      float change = Math.abs(values[0] - mLast[0]) + Math.abs(values[1] - mLast[1])
          + Math.abs(values[2] - mLast[2]);
      if (change > FORCE_THRESHOLD) {
        // A strong change more than 500 ms after the previous one starts a new run. Readings 600
        // ms apart therefore never get past a count of 1.
        if (now - mLastForce > SHAKE_TIMEOUT) {
          mForceCount = 0;
        }
        mLastForce = now;
        // Example: x alternating 0, 20, 0, 20, 0 at 60 ms gives four changes of 20 > 15, so the
        // fifth reading fires, and the count restarts for the next shake.
        if (++mForceCount >= SHAKE_COUNT) {
          mForceCount = 0;
          if (mShakeListener != null) {
            mShakeListener.onShake();
          }
        }
      }
    }
    mLast = values;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}

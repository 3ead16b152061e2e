// Stand-in for the ad service's InterstitialAd (Google Mobile Ads is not served here): loading
// completes at once, and show() shows no ad but logs one line naming the ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
  private static final String TAG = "InterstitialAd";
  private String adUnitId;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /**
   * The request is ignored and isLoaded() turns true at once; in Google Mobile Ads it stays false
   * until an ad arrives asynchronously.
   */
  public void loadAd(AdRequest request) {
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Logs even if loadAd never ran, where Google Mobile Ads shows nothing for an unloaded ad.
   */
  public void show() {
    Log.i(TAG, "show interstitial for ad unit " + adUnitId);
  }
}

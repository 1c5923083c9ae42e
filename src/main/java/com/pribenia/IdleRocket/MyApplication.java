/*
 * Initializes the Facebook Audience Network ads library when the application starts.
 */
package com.pribenia.IdleRocket;

import android.support.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends MultiDexApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    AudienceNetworkAds.initialize(this);
  }
}

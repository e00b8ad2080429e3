package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;

public class MSDKPlatform {
  private static Activity activityCur;

  /** MSDK sets the activity it currently runs in. */
  public static void setActivityCur(Activity activity) {
    activityCur = activity;
  }

  public static Activity getActivityCur() {
    return activityCur;
  }
}

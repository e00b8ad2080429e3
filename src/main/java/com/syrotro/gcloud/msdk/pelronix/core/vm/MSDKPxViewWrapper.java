package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.SubView.PxSubViewHD;

/**
 * The container of one PelroNix view.
 */
public class MSDKPxViewWrapper extends FrameLayout {
  private PxSubViewHD pxView;

  public MSDKPxViewWrapper(Activity activity) {
    super(activity);
  }

  /** Sets up the hardware-accelerated view; async picks the engine's mode for it. */
  public void InitPxView(boolean hd, boolean async) {
    pxView = new PxSubViewHD(getContext());
    pxView.SetSyncModule(async);
    addView(pxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public void SetPxViewListener(IPxViewListener listener) {
    pxView.SetPxViewListener(listener);
  }

  public int LoadUrl(String url) {
    return pxView.LoadUrl(url);
  }
}

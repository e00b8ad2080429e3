package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Hears the results of a JSMSDKPxView's operations: 0 success, -1 no activity or engine
 * start-up failure, 11 no view or container.
 */
public interface JSMSDKPxViewCallback {
  void onViewCreated(String seqId, int viewId, int code, String msg);

  void onViewAdded(String seqId, int viewId, int code, String msg);

  void onSetPosition(String seqId, int viewId, int code, String msg);

  void onSetSize(String seqId, int viewId, int code, String msg);

  void onLoadUrl(String seqId, int viewId, int code, String msg);

  void onSetVisibility(String seqId, int viewId, int code, String msg);

  void onViewRemoved(String seqId, int viewId, int code, String msg);

  void onViewMessage(String seqId, int viewId, int code, String msg);
}

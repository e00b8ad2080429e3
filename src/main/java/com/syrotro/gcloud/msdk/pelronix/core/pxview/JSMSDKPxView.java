/*
 * Creates a PelroNix view for a JavaScript caller and lets it place, size, load, show and remove
 * that view inside the current activity's content area. Every public operation hops to the UI
 * thread through the activity and reports its outcome to a JSMSDKPxViewCallback. Some successes
 * are reported later by the inner listener instead, which relays engine events such as load
 * completion, destruction and messages. The activity comes from a static field shared by all
 * instances, with MSDKPlatform as a fallback. Operations rely on the constructor's UI-thread task
 * having created the view, and remove ends the instance's usable life.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;

/**
 * Wraps one PelroNix view; every operation runs on the UI thread and reports its result through the
 * callback: 0 success, -1 no activity or engine start-up failure, 11 no view or container.
 */
public class JSMSDKPxView {
  /**
   * Shared by every instance; destroyView in any instance clears it, after which getActivity falls
   * back to MSDKPlatform.
   */
  private static Activity mActivity;

  /**
   * Stays null until the constructor's UI-thread task succeeds and is nulled again by destroyView;
   * the UI-thread operations check it and report code 11 when it is null.
   */
  private MSDKPxViewWrapper mView = null;
  /**
   * Set only by addView and used by remove to detach the view from that same group.
   */
  private ViewGroup mContainer;
  private String mSeqId;
  private int mViewId = -1;
  private JSMSDKPxViewCallback mCallback;

  public JSMSDKPxView(String sSeqId, int iViewId, JSMSDKPxViewCallback callback) {
    mSeqId = sSeqId;
    mViewId = iViewId;
    mCallback = callback;
    MSDKLog.d(mSeqId ,"create MSDKPxView with viewId: " + iViewId);

    // runOnUiThread runs the task at once when already on the UI thread and otherwise queues it,
    // so operations posted after construction run after the view is created.
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The engine is started once per process; later views reuse the running engine.
          if ( !PxEmbedMgr.IsStartUp()){
            String key = PxVMUtils.getPixEncryptKey();
            // Any non-zero result from StartUp is reported as -1 and leaves mView null, so later
            // calls on this instance report 11.
            if (0 != PxEmbedMgr.StartUp(getActivity(), 0, key)){
              MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
              if(mCallback != null){
                mCallback.onViewCreated(mSeqId, mViewId,-1, "PxEmbdMgr start up failed");
              }
              return;
            }
          }

          mView = new MSDKPxViewWrapper(getActivity());
          // Makes the view fill its parent until setSize replaces these dimensions.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.MATCH_PARENT);

          mView.setLayoutParams(params);

          // 创建PXView
          mView.InitPxView(true, false);
          MSDKLog.d(mSeqId,"create MSDKPxView " + mViewId + " success");

          // The listener gets its own copies of the ids, so it keeps reporting them after
          // destroyView clears the fields.
          mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
          // Code 0 here only means the view object exists; it is not attached to any container
          // yet.
          if (mCallback != null){
            mCallback.onViewCreated(mSeqId, mViewId,0, "");
          }
        }
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onViewCreated(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  public  void addView(){
    MSDKLog.d(mSeqId, "addView");
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
           if (mView == null) {
              MSDKLog.e(mSeqId, "no view found to add");
              mCallback.onViewAdded(mSeqId, mViewId, 11, "no view found to add");
              return;
            }
           // The activity's content frame, kept in mContainer so that remove detaches from the
           // same group.
           mContainer = getActivity().findViewById(android.R.id.content);
          if (mContainer != null) {
            // An already attached view is not added again, because adding a child that has a
            // parent throws IllegalStateException.
            if (mView.getParent() == null) {
              // No callback is made on success; onViewAdded is otherwise called only from the
              // listener's OnViewLoaded.
              MSDKLog.d(mSeqId,"addView success");
              mContainer.addView(mView);
            } else {
              mCallback.onViewAdded(mSeqId, mViewId, 11, "this view already has a parent");
              MSDKLog.d(mSeqId, "this view already has a parent");
            }
          } else {
            mCallback.onViewAdded(mSeqId, mViewId, 11, "cannot find container to add view");
            MSDKLog.d(mSeqId, "cannot find container to add view");
            return;
          }
        }
      });
    }
    else{
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onViewAdded(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  // 模块公用方法
  public static void setActivity(Activity activity) {
    MSDKLog.d("", "setActivity for MSDKPxView");
    mActivity = activity;
  }

  /**
   * An activity given through setActivity takes precedence; otherwise the platform's current
   * activity is used, which may also be null.
   */
  public  static Activity getActivity(){
    if (mActivity == null) {
        return MSDKPlatform.getActivityCur();
    } else {
     return   mActivity;
    }
  }

  public void setPosition(int left, int top) {
    MSDKLog.d(mSeqId, "setPosition left: " + left + " top: " + top);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            // setX and setY set the view's drawn position in pixels within its parent; for
            // example, left 100 and top 50 put its corner 100 pixels right and 50 pixels down.
            mView.setX(left);
            mView.setY(top);
            mCallback.onSetPosition(mSeqId, mViewId, 0, "");
          } else {
            MSDKLog.e(mSeqId, "no view found to set position");
            mCallback.onSetPosition(mSeqId, mViewId, 11, "no view found to set position");
          }
        }
      });
    }
    else{
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onSetPosition(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  public void setSize(int width, int height) {
    MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            // Reuses the existing layout params so their other fields stay. Width and height are
            // in pixels, and the Android constants -1 and -2 mean MATCH_PARENT and WRAP_CONTENT.
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            mView.setLayoutParams(layoutParams);
            mCallback.onSetSize(mSeqId, mViewId, 0, "");
          } else {
            MSDKLog.e(mSeqId, "no view found to set size");
            mCallback.onSetSize(mSeqId, mViewId, 11, "no view found to set size");
          }
        }
      });
    }
    else{
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onSetSize(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  public void loadUrl(String url1) {
    MSDKLog.d(mSeqId, "show with url: " + url1);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            // 加载结果由监听器的 OnLoadComplete 回调 onLoadUrl
            mView.LoadUrl(url1);
          } else {
            MSDKLog.e(mSeqId, "no view found to load url");
            mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
          }
        }
      });
    }
    else{
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onLoadUrl(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  public void setVisibility(boolean visibility) {
    MSDKLog.d(mSeqId, "set visibility: " + visibility);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            if (visibility) {
              mView.setVisibility(View.VISIBLE);
            } else {
              // INVISIBLE hides the view but keeps its layout space, unlike GONE.
              mView.setVisibility(View.INVISIBLE);
            }
            mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
          } else {
            MSDKLog.e(mSeqId, "no view found to set visibility");
            mCallback.onSetVisibility(mSeqId, mViewId, 11, "no view found to set visibility");
          }
        }
      });
    }
    else{
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onSetVisibility(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Reads the view's state on the calling thread without posting to the UI thread; returns false
   * before creation and after removal.
   */
  public boolean isVisible() {
    if (mView != null) {
      return mView.getVisibility() == View.VISIBLE;
    }
    return false;
  }

  public void remove() {
    MSDKLog.d(mSeqId, " remove pxview");
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Success sends no callback here; onViewRemoved with code 0 is called only from the
          // listener's OnViewDestroy.
          if (mView != null && mView.getParent() != null) {
            mContainer.removeView(mView);
          } else {
            MSDKLog.e(mSeqId, "no view found to remove");
            mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
          }

          // Runs whether or not the removal succeeded, so after remove every operation on this
          // instance reports 11.
          destroyView();
        }
      });
    }
    else{
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if(mCallback != null){
        mCallback.onViewRemoved(mSeqId, mViewId,-1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Also clears the static activity for all instances and this instance's sequence id, so its
   * later logs and callbacks carry a null sequence id; mViewId and mCallback are kept.
   */
  private void destroyView() {
    MSDKLog.d(mSeqId, "MSDKPxView destroyView");
    mActivity = null;
    mView = null;
    mContainer = null;
    mSeqId = null;
  }

  /**
   * Relays engine events to the observer under the ids captured when the view was created.
   */
  class MSDKPxViewInnerListener implements IPxViewListener {
    private String mSeqId;
    private int mViewId;
    private JSMSDKPxViewCallback mObserver;

    MSDKPxViewInnerListener(String sSeqId, int iViewId, JSMSDKPxViewCallback observer) {
      mSeqId = sSeqId;
      mViewId = iViewId;
      mObserver = observer;
    }

    @Override
    public void OnViewLoaded(int code, String msg) {
      MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + code + " message: " + msg);
      if (mObserver != null) {
        // The view's loaded event is reported as the addView result, using the engine's code and
        // message.
        mObserver.onViewAdded(mSeqId, mViewId, code, msg);
      }
    }

    @Override
    public void OnViewDestroy() {
      MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
      if (mObserver != null) {
        mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
      }
    }

    @Override
    public void OnLoadComplete(String url, int code) {
      MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + code + " message: " + url);
      if (mObserver != null) {
        // The URL is passed in the message slot, with the engine's code as the result.
        mObserver.onLoadUrl(mSeqId, mViewId, code, url);
      }
    }

    @Override
    public void OnInternalError(int code, String msg) {
      // Only logged; no callback reaches the observer.
      MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + msg + " i: " + code);
    }

    @Override
    public void OnEventTransform(EPxTransformType type, int x, int y) {
      // 不需要处理
    }

    @Override
    public void OnExternalOpen(String url, String target, String features, boolean replace, IPxExternOpenListener listener) {
      // 不需要处理
    }

    @Override
    public void OnExternalClose() {

    }

    @Override
    public void OnSetWindowPass(boolean pass) {

    }

    @Override
    public void OnSetWindowPriority(int priority) {

    }

    @Override
    public Boolean OnEventConfirm(String msg) {
      return null;
    }

    @Override
    public String OnEventPrompt(String msg, String defaultText) {
      return null;
    }

    @Override
    public void OnMessage(String sMessage) {
      MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + sMessage);
      if (mObserver != null) {
        // Messages from the view are forwarded with code 0.
        mObserver.onViewMessage(mSeqId, mViewId, 0, sMessage);
      }
    }
  }
}

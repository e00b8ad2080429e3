/*
 * Hosts a PxSubViewCtrl inside a TextureView and has it render into a Surface built from the
 * view's SurfaceTexture. The constructors register the view as its own texture listener. When the
 * texture becomes available, onCreate builds the controller from the current listener, size and
 * async flag, replays any pending URL and routes touch events to it. Visibility, size and
 * orientation callbacks are forwarded to the controller, and losing or swapping the texture tears
 * it down. The public methods pass through to the controller and return fallback codes when it
 * does not exist yet; only LoadUrl queues its input until then.
 */
package com.pelronix.embedded.SubView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

/**
 * 通过SurfaceTexture实现硬件加速
 ***/
@Keep
public class PxSubViewHD extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * The controller is given the listener held at the moment it is built, so SetPxViewListener
     * should be called before the texture becomes available.
     */
    private IPxViewListener mIPxViewListener = null;
    /**
     * True only between a successful onCreate and onDestroy. LoadUrl and LoadData use it to decide
     * whether to forward now or report that the view is not ready.
     */
    private Boolean mBeViewLoaded =  false;
    /**
     * Pending-URL flag and URL. Both stay set after a load, so every rebuilt controller reloads
     * the last URL until Close clears them.
     */
    private Boolean mBePreUrl = false;
    private String mPreLoadUrl = "";
    /**
     * Last seen configuration orientation. It is compared in onSurfaceTextureSizeChanged so the
     * projection update runs only when the orientation actually differs.
     */
    private int mIntOrientation = 0;
    /**
     * Set after instance state is saved; cleared on restore, when the screen turns on, or on
     * resume.
     */
    private Boolean mBeSaveStatus = false;
    private float[] projectionMatrix = new float[16];

    private SurfaceTexture mSurfaceTexture = null;
    private PxSubViewCtrl mPxViewCtrl = null;

    /**
     * Passed to the controller constructor, so changing it after the controller exists has no
     * effect; SetSyncModule refuses in that case.
     */
    private boolean mBeAsync = false;

    public PxSubViewHD(@NonNull Context context) {
        super(context);

        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(@NonNull Context context, int width, int height) {
        super(context);

        setSurfaceTextureListener(this);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        preCreate();
    }

    public PxSubViewHD(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setSurfaceTextureListener(this);
        preCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PxSubViewHD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setSurfaceTextureListener(this);
        preCreate();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container){
        super.dispatchSaveInstanceState(container);
        mBeSaveStatus = true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
        super.dispatchRestoreInstanceState(container);
        mBeSaveStatus = false;
    }

    @Override
    public void onScreenStateChanged(int screenState){
        super.onScreenStateChanged(screenState);

        if (screenState == SCREEN_STATE_ON) {
            mBeSaveStatus = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // TextureView only gets a SurfaceTexture in a hardware-accelerated window, so without it
        // onSurfaceTextureAvailable never fires. The listener gets -1 instead of a load result.
        if (!this.isHardwareAccelerated()) {
            PxLog.Error("PxSubViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");

            if (mIPxViewListener != null) {
                mIPxViewListener.OnViewLoaded(-1, "HardwareAccelerated not open");
            }

            return;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Both this callback and onVisibilityAggregated map visibility onto PxResume and PxPause.
        // Either one is a no-op until the controller exists.
        if (View.VISIBLE == visibility) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);

        if (isVisible) {
            onResume();
        } else {
            onPause();
        }
    }

    // view width & height changed
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Before the controller exists this forwards nothing. The controller instead picks up
        // getWidth and getHeight when it is constructed.
        onSizeUpdate(width, height, oldWidth, oldHeight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;

        onCreate();

        // Marked loaded after onCreate, so a LoadUrl made inside the OnViewLoaded callback goes
        // straight to the controller.
        mBeViewLoaded = true;
        Matrix.setIdentityM(projectionMatrix, 0);

        if (mIPxViewListener != null) {
            mIPxViewListener.OnViewLoaded(0, "success");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Configuration configuration = getResources().getConfiguration();
        int or = configuration.orientation;
        // On an orientation change the projection update runs before the size update. Both
        // branches pass the new size as the old size too.
        if (mIntOrientation != or){
            mIntOrientation = or;
            onOrientationChange(mIntOrientation, width, height);
            onSizeUpdate(width, height, width, height);
        } else {
            onSizeUpdate(width, height, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        onDestroy();
        mSurfaceTexture = null;
        mPxViewCtrl = null;
        // Returning true lets TextureView release the SurfaceTexture, whose reference is dropped
        // here. The controller is dropped, so the next available texture builds a new one.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // A different SurfaceTexture arriving while a controller exists means the old Surface is
        // stale. The controller is destroyed and rebuilt on the new texture, which also replays
        // the pending URL.
        if (mPxViewCtrl != null && mSurfaceTexture != surface) {
            onDestroy();
            mPxViewCtrl = null;
            mSurfaceTexture = surface;
            onCreate();
            mBeViewLoaded = true;
        }
    }

    private void preCreate() {
        mIntOrientation = getResources().getConfiguration().orientation;

        // Non-opaque, so content behind the view shows through wherever the controller leaves
        // transparent pixels.
        setOpaque(false);
    }

    private void onCreate() {
        if (mPxViewCtrl == null) {
            Surface surface = null;
            // If no texture is held, the controller is built with a null Surface.
            if (mSurfaceTexture != null) {
                surface = new Surface(mSurfaceTexture);
            }

            mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener, null, surface, getWidth(), getHeight(), 1.0f, mBeAsync);

            // Replays the URL queued by LoadUrl. A nonzero result is reported as
            // OnLoadComplete(url, -2), since the original LoadUrl call already returned 1.
            if (mBePreUrl) {
                int ret = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
                if (ret != 0) {
                    if (mIPxViewListener != null) {
                        mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                    }
                }
            }
        }

        final PxSubViewHD self = this;
        // Reinstalled on every onCreate, replacing any touch listener set from outside.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return self.onTouch(event);
            }
        });
    }

    private void onResume() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxResume();
            mBeSaveStatus = false;
        }
    }

    private void onSizeUpdate(int width, int height, int oldWidth, int oldHeight) {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateSize(width, height);
        }
    }

    private void onOrientationChange(int orientation, int width, int height) {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxUpdateProjectionMatrix(orientation, width, height);
        }
    }

    private void onPause() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxPause();
        }
    }

    /**
     * Leaves mPxViewCtrl set; callers null it themselves so the next onCreate builds a fresh
     * controller.
     */
    private void onDestroy() {
        if (mPxViewCtrl != null) {
            mPxViewCtrl.PxDestroy();
        }

        mBeViewLoaded = false;
    }

    private boolean onTouch(MotionEvent event) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxTouchEvent(event);
        }

        // Returns true without a controller, so touches are consumed rather than passed to parent
        // views.
        return true;
    }

    /********************** public interface **********************/
    public int GetPxViewId() {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.GetPxViewId();
        }

        return 0;
    }

    /**
     * Returns false when there is no controller yet, and the setting is not stored for later.
     */
    public boolean SetTouchType(boolean tp){
        if (mPxViewCtrl != null) {
            mPxViewCtrl.SetUseTouch(tp);
            return true;
        }

        return false;
    }

    public void SetPxViewListener(IPxViewListener listener) {
        mIPxViewListener = listener;
    }

    /**
     * Returns true only if the flag was stored before the controller was built. For example,
     * calling it after onSurfaceTextureAvailable returns false and leaves the mode unchanged.
     */
    public boolean SetSyncModule(boolean async) {
        if (mPxViewCtrl == null) {
            mBeAsync = async;
            return true;
        }

        return false;
    }

    /**
     * Returns 1 when queued (view not loaded yet) and -1 if loaded without a controller; otherwise
     * it returns the controller's result. For example, LoadUrl("u") before layout returns 1, and
     * onSurfaceTextureAvailable later calls PxLoadUrl("u").
     */
    public int LoadUrl(String url) {
        if (mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                mBePreUrl = true;
                mPreLoadUrl = url;
                return mPxViewCtrl.PxLoadUrl(url);
            } else {
                PxLog.Error("PxSubViewHD LoadUrl Error not init");
                return -1;
            }
        } else {
            mBePreUrl = true;
            mPreLoadUrl = url;
            PxLog.Warn("PxSubViewHD wait OnCreate in Layout");
            return 1;
        }
    }

    /**
     * Unlike LoadUrl, data is not queued. Before the view is loaded it returns 1 and the bytes are
     * dropped.
     */
    public int LoadData(byte[] dat, String mime) {
        if (mBeViewLoaded) {
            if (mPxViewCtrl != null) {
                return mPxViewCtrl.PxLoadData(dat, mime);
            } else {
                PxLog.Error("PxSubViewHD LoadData Error not init");
                return -1;
            }
        } else {
            PxLog.Error("PxSubViewHD  LoadData not load");
            return 1;
        }
    }

    /**
     * Fire-and-forget variant that returns an int status, or -1 without a controller. The overload
     * taking cpyMk forwards that value unchanged.
     */
    public int PostMessage(String msg) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxPostMessage(msg);
        } else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return -1;
        }
    }

    public int PostMessage(String msg, int cpyMk) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxPostMessage(msg, cpyMk);
        } else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return -1;
        }
    }

    /**
     * Returns the controller's string reply, or an empty string when there is no controller, which
     * callers cannot tell apart from an empty reply.
     */
    public String SendMessage(String msg) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxSendMessage(msg);
        } else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return "";
        }
    }

    public String SendMessage(String msg, int cpyMk) {
        if (mPxViewCtrl != null) {
            return mPxViewCtrl.PxSendMessage(msg, cpyMk);
        } else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return "";
        }
    }

    public int Close() {
        // Must run on the main thread and returns -2 otherwise, before any state is touched.
        if (!PxEmbedNative.IsInMainThread()) {
            PxLog.Error("PxSubViewHD Close must cal InMainThread");
            return -2;
        }

        // The pending URL is cleared even if PxClose then fails, so a later rebuilt controller
        // will not reload it.
        mBePreUrl = false;
        mPreLoadUrl = "";

        if (mPxViewCtrl != null) {
            int ret = mPxViewCtrl.PxClose();
            if (ret != 0) {
                PxLog.Error("PxSubViewHD Close Error ret:" + ret);
            }
            return ret;

        } else {
            PxLog.Error("PxSubViewHD Close Error not init");
            return  -1;
        }
    }
}

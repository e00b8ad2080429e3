package com.pelronix.embedded.SubView;

import android.view.MotionEvent;
import android.view.Surface;

import com.pelronix.embedded.IPxViewListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the PelroNix engine's view controller; the engine, a native renderer, is not
 * here. It keeps its surface, size, page and settings, answers a load with OnLoadComplete,
 * passes messages back through OnMessage and reports OnViewDestroy once, on close or destroy.
 */
public class PxSubViewCtrl {
    private static final AtomicInteger NEXT_VIEW_ID = new AtomicInteger(1);

    final IPxViewListener listener;
    final Surface surface;
    final boolean async;
    final int viewId = NEXT_VIEW_ID.getAndIncrement();
    int width;
    int height;
    int orientation;
    String page;
    boolean paused;
    boolean useTouch = true;
    boolean destroyed;

    public PxSubViewCtrl(IPxViewListener listener, Object parent, Surface surface, int width, int height,
                         float scale, boolean async) {
        this.listener = listener;
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.async = async;
    }

    public int PxLoadUrl(String url) {
        page = url;
        if (listener != null) {
            listener.OnLoadComplete(url, 0);
        }
        return 0;
    }

    public int PxLoadData(byte[] data, String mime) {
        page = "data:" + mime + "," + new String(data);
        return 0;
    }

    public int PxPostMessage(String msg) {
        if (listener != null) {
            listener.OnMessage(msg);
        }
        return 0;
    }

    public int PxPostMessage(String msg, int copyMark) {
        return PxPostMessage(msg);
    }

    public String PxSendMessage(String msg) {
        PxPostMessage(msg);
        return msg;
    }

    public String PxSendMessage(String msg, int copyMark) {
        return PxSendMessage(msg);
    }

    public void PxResume() {
        paused = false;
    }

    public void PxPause() {
        paused = true;
    }

    public void PxUpdateSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void PxUpdateProjectionMatrix(int orientation, int width, int height) {
        this.orientation = orientation;
    }

    public boolean PxTouchEvent(MotionEvent event) {
        return useTouch;
    }

    public int GetPxViewId() {
        return viewId;
    }

    public void SetUseTouch(boolean useTouch) {
        this.useTouch = useTouch;
    }

    public void PxDestroy() {
        if (!destroyed && listener != null) {
            listener.OnViewDestroy();
        }
        destroyed = true;
    }

    public int PxClose() {
        page = null;
        PxDestroy();
        return 0;
    }
}

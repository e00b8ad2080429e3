/*
 * A base class for dialogs: it sets up a window without a title and, only when the context is a
 * live Activity, keeps the context and runs the subclass's initView and then initData. Subclasses
 * build their views in those hooks. They show and hide through showCustomDialog and
 * dismissCustomDialog, which log and swallow exceptions. Dismissing always calls destoryView
 * first, including after the back key.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.TLog;

/**Dialog的父类*/
public abstract class SafeDialog extends Dialog {
    /**
     * Stays null when the constructor returns early.
     */
    protected Context context;
    protected int contentType;

    public SafeDialog(Context context) {
        // Theme 0 and contentType -1 are the defaults passed down to the full constructor.
        this(context, 0);
    }

    public SafeDialog(Context context, int theme) {
        this(context, theme, -1);
    }

    public SafeDialog(Context context, int theme, int contentType) {
        super(context, theme);
        this.contentType = contentType;
        try {
            // Requested before initView, because a window feature has to be requested before the
            // subclass sets the content view.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A non-Activity context, or one that is finishing, returns here. In that case context
            // is not set and initView and initData never run.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return;
            }
            // isDestroyed is only checked on API 18 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && ((Activity) context).isDestroyed()) {
                return;
            }
        } catch (Exception e) {
            // An exception is only logged, and setup then goes on to set the context and run both
            // hooks.
            TLog.d("TGClubDialog", ".isFinishing " + e);
        }
        this.context = context;
        // These run inside this constructor, before any subclass field initializers. initData can
        // rely on the views found by initView.
        initView();
        initData();
    }

    /********************是否为全屏************************/
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            // Sets the window to match its parent in both directions. Below API 16 it hides the
            // status bar with the FLAG_FULLSCREEN window flag, and from API 16 on with the decor
            // view's SYSTEM_UI_FLAG_FULLSCREEN.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**初始化View*/
    protected abstract void initView();

    /**初始化数据*/
    protected void initData() {

    }

    /**显示Dialog*/
    public void showCustomDialog(){
        try{
            // A dialog that is already showing is left alone. Any exception from show is logged
            // and not rethrown.
            if(!isShowing()){
                show();
            }
        }catch(Exception e){
            TLog.e("TGClubVDialog", "mDialog.show();" + e);
        }
    }

    /**取消显示Dialog*/
    public void dismissCustomDialog(){
        try {
            TLog.d("TGClubVDialog",
                    "dismissCustomDialog");
            // destoryView runs before dismiss, so subclass cleanup happens while the window is
            // still attached.
            destoryView();
            dismiss();
        } catch (Exception e) {
            TLog.e("TGClubVDialog", "mDialog.dismiss();" + e);
        }
    }

    /**处理返回键*/
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then destoryView and dismiss.
        super.onBackPressed();
        dismissCustomDialog();
    }

    /**销毁View，子类按需重写*/
    protected void destoryView(){

    }
}

/*
 * A full-screen dialog that pages through a list of picture elements, with a row of dot indicators
 * and a button that saves the picture on screen. The SafeDialog constructor runs initView, which
 * finds the views, and then initData, which attaches the pager adapter, the page listener and the
 * save click. setImagesAndShow replaces the list, refreshes the pager, rebuilds the dots and shows
 * the dialog. Selecting a page updates curPosition and the dots. setPrimaryItem tracks the visible
 * PhotoView, and onClick saves that PhotoView's drawable under a name built from its element's
 * URL. Tapping a photo, or tapping outside it, dismisses the dialog.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.grobot.R;
import com.tencent.grobot.common.FileUtils;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.dialog.photoview.OnOutsidePhotoTapListener;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowsingDialog extends SafeDialog implements View.OnClickListener {

    private PhotoViewPager photoViewPager;
    private View saveBtn;
    private PhotoAdapter photoAdapter;
    private PhotoView currentView;
    private LinearLayout indicatorLayout;

    /**
     * 显示的图片url
     */
    private ArrayList<BaseNode.PicStyleElement> images;
    /**
     * These initializers run after the SafeDialog constructor returns, which is after initView and
     * initData. A value set in those methods would be reset to 0 here. images and the view fields
     * have no initializer, so their assignments survive.
     */
    private int curPosition = 0;
    private int oldPosition = 0;

    public PhotoBrowsingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setFullScreen(true);
        Window window = getWindow();
        window.setContentView(R.layout.dialog_photo_browsing);
        window.setBackgroundDrawableResource(R.drawable.dialog_full_bg);
        photoViewPager = window.findViewById(R.id.photoBrowsing);
        saveBtn = window.findViewById(R.id.savePhoto);
        indicatorLayout = window.findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        setFullScreen(true);
        // Created here rather than at the field, because initData runs from inside the superclass
        // constructor.
        images = new ArrayList<>();
        photoAdapter = new PhotoAdapter();
        photoViewPager.setAdapter(photoAdapter);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages inside the current list move the dot highlight and curPosition.
                if (position < images.size()) {
                    updateIndicator(position);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without the storage-write permission, nothing is saved and a toast asks the user to
        // grant it.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.getInstance().showTextToast(context,
                    context.getString(R.string.need_open_album_permission), Toast.LENGTH_SHORT);
            return;
        }
        // 点击时候，先用 android现有的机制保存图片
        boolean result = false;
        // currentView stays null until the pager has set a primary page.
        if (curPosition < images.size() && currentView != null) {
            Drawable tmpDrawable = currentView.getDrawable();
            if (tmpDrawable != null) {
                int w = tmpDrawable.getIntrinsicWidth();
                int h = tmpDrawable.getIntrinsicHeight();
                // A drawable that is not opaque is copied as ARGB_8888 to keep its alpha. An
                // opaque one uses RGB_565, which takes 2 bytes per pixel instead of 4.
                Bitmap.Config config =
                        tmpDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565;
                Bitmap bitmap = Bitmap.createBitmap(w, h, config);
                Canvas canvas = new Canvas(bitmap);
                // Bounds are set to the intrinsic size so that draw fills the whole bitmap.
                tmpDrawable.setBounds(0, 0, w, h);
                tmpDrawable.draw(canvas);
                BaseNode.PicStyleElement element = images.get(curPosition);
                if (element != null) {
                    String[] tmps = element.imageUrl.split("/");
                    // The file name joins the last two path segments of the URL. For example,
                    // x/y/abc/pic.jpg gives abcpic.jpg.
                    String name = tmps[tmps.length - 2] + tmps[tmps.length - 1];
                    result = FileUtils.saveBitmapToCamera(context, bitmap, name,
                            Bitmap.CompressFormat.JPEG);
                }
            }
        }
        // Any path that does not save, such as no drawable or a null element, shows the failure
        // toast.
        ToastUtils.getInstance().showTextToast(context,
                context.getString(result ? R.string.dialog_save_photo_suc
                        : R.string.dialog_save_photo_fail),
                Toast.LENGTH_SHORT);
    }

    private void updateIndicator(int position) {
        // The newly selected dot gets indicator_normal and the previous one gets indicator_focus,
        // which matches how initIndicate draws them. For example, moving from page 0 to page 2
        // sets dot 0 to focus and dot 2 to normal.
        oldPosition = curPosition;
        curPosition = position;
        View back = indicatorLayout.getChildAt(oldPosition);
        View fore = indicatorLayout.getChildAt(curPosition);
        if (back != null && fore != null) {
            ImageView ivBack = (ImageView) back;
            ImageView ivFore = (ImageView) fore;
            ivBack.setImageResource(R.drawable.indicator_focus);
            ivFore.setImageResource(R.drawable.indicator_normal);
        }
    }

    /**
     * 主要设置进来的图片
     * @param images
     * @param position
     */
    public void setImagesAndShow(List<BaseNode.PicStyleElement> images, int position) {
        // A null or empty list leaves the dialog unchanged and hidden.
        if (images != null && images.size() > 0) {
            // curPosition takes the requested position even when it is past the list and the page
            // is not moved.
            curPosition = position;
            this.images.clear();
            this.images.addAll(images);
            if (photoViewPager != null) {
                // The pager must learn the new count whenever the list is replaced, and before
                // setCurrentItem moves to that page; a position past the list keeps the page.
                photoAdapter.notifyDataSetChanged();
                if (position < this.images.size()) {
                    photoViewPager.setCurrentItem(position);
                }
            }
            if (indicatorLayout != null) {
                initIndicate();
            }
            showCustomDialog();
        }
    }

    private void initIndicate() {
        if (images != null && images.size() > 0) {
            // Clearing first keeps repeated calls from adding duplicate dots. For example, three
            // images give three 6dp dots, with a 15dp left margin on the second and third.
            indicatorLayout.removeAllViews();
            for (int i = 0; i < images.size(); i++) {
                ImageView indicate = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewUtils.dip2px(context, 6), ViewUtils.dip2px(context, 6));
                if (i != 0) {
                    params.leftMargin = ViewUtils.dip2px(context, 15);
                }
                indicate.setLayoutParams(params);
                indicate.setScaleType(ImageView.ScaleType.CENTER);
                // This runs after setCurrentItem, so the dot for the current page is the one drawn
                // with indicator_normal.
                indicate.setImageResource(i == photoViewPager.getCurrentItem() ? R.drawable.indicator_normal
                        : R.drawable.indicator_focus);
                indicatorLayout.addView(indicate);
            }
        }
    }

    class PhotoAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Returns 0 while images is null, before initData has run.
            return images == null ? 0 : images.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoView loaded from its element's URL. A null element loads a
            // null URL.
            if (position < getCount()) {
                BaseNode.PicStyleElement element = images.get(position);
                String url = null;
                if (element != null) {
                    url = element.imageUrl;
                }
                PhotoView view = new PhotoView(context);
                view.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                    @Override
                    public void onOutsidePhotoTap(ImageView imageView) {
                        dismissCustomDialog();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                ImageBridge.loadImage(context, url, -1, -1, -1, view);
                // The PhotoView itself is returned as the page key, which is what the identity
                // check in isViewFromObject expects.
                container.addView(view);
                return view;
            } else {
                return super.instantiateItem(container, position);
            }

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // currentView follows the page the pager treats as primary, and it is what onClick
            // saves.
            super.setPrimaryItem(container, position, object);
            if (object instanceof PhotoView) {
                currentView = (PhotoView) object;
            }
        }

        // 始终重建页面，使数据更新后刷新
        @Override
        public int getItemPosition(Object object) {
            // Because of this, notifyDataSetChanged destroys every live page through destroyItem
            // and builds it again with instantiateItem.
            return POSITION_NONE;
        }
    }
}

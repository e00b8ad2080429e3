/*
 * Drives PhotoBrowsingDialog with PNG files written to a temporary folder. It checks which page
 * the pager opens on, how the indicator dots follow the page, that a tap on the photo closes the
 * dialog, and what saving to the album does with and without the storage permission. Native
 * graphics mode lets the images really decode. Because they load asynchronously, shownPhoto()
 * waits for the first page's drawable before a test touches the photo, and toasts are read back
 * through ShadowToast.
 */
package com.tencent.grobot.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBrowsingDialogTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so names such as a/1.png can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PhotoBrowsingDialog dialog = new PhotoBrowsingDialog(activity);

    /**
     * When exists is false no file is written and the element points at an absent path, which lets
     * a test show a picture that cannot load.
     */
    private BaseNode.PicStyleElement picture(String dir, String name, boolean exists) throws Exception {
        File file = new File(folder.newFolder(dir), name);
        if (exists) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The file is a 40 by 20 green PNG built by the image loader's test helper.
                out.write(com.tencent.grobot.imageloader.ImageLoaderTest.png(40, 20, Color.GREEN));
            }
        }
        BaseNode.PicStyleElement element = new BaseNode.PicStyleElement();
        element.imageUrl = file.getAbsolutePath();
        return element;
    }

    private PhotoView shownPhoto() throws InterruptedException {
        // Runs posted work first so the pager has its pages, then polls up to 300 times at 10 ms,
        // about three seconds, until the first attached page has a drawable; it returns the view
        // even if none arrived.
        ShadowLooper.idleMainLooper();
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        for (int i = 0; i < 300 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return photo;
    }

    private int dot(int index) {
        LinearLayout indicator = dialog.findViewById(R.id.indicator);
        // Robolectric records the resource id a drawable was created from, so a dot reads back as
        // indicator_focus or indicator_normal.
        return shadowOf(((ImageView) indicator.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A down and an up at the same point and instant reach the view as a single tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsThePicturesFromPositionWithOneDotEach() throws Exception {
        List<BaseNode.PicStyleElement> pictures = Arrays.asList(picture("a", "1.png", true), picture("b", "2.png", true));
        // Opening at position 1 selects the second page; the asserts pin that this gives dot 0 the
        // focus drawable, and that moving to page 0 swaps the two dots.
        dialog.setImagesAndShow(pictures, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.indicator)).getChildCount());
        assertEquals(R.drawable.indicator_focus, dot(0));
        assertEquals(R.drawable.indicator_normal, dot(1));

        pager.setCurrentItem(0);
        assertEquals(R.drawable.indicator_normal, dot(0));
        assertEquals(R.drawable.indicator_focus, dot(1));

        PhotoView photo = shownPhoto();
        // A tap at the centre of the photo closes the dialog.
        tap(photo, photo.getWidth() / 2f, photo.getHeight() / 2f);
        assertFalse(dialog.isShowing());

        // The same dialog can be shown again from another position, and a tap at the very top
        // edge, y = 1, also closes it.
        dialog.setImagesAndShow(pictures, 0);
        photo = shownPhoto();
        tap(photo, photo.getWidth() / 2f, 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void positionPastTheListShowsTheFirstPageAndSavesNothing() throws Exception {
        // The permission is granted first, so the later failure is not the permission refusal.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 5 lies past the two pictures, so the pager opens on page 0 and still holds both
        // pages.
        dialog.setImagesAndShow(Arrays.asList(picture("a", "1.png", true), picture("b", "2.png", true)), 5);
        shownPhoto();
        assertTrue(dialog.isShowing());
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(R.drawable.indicator_normal, dot(0));
        assertEquals(R.drawable.indicator_focus, dot(1));
        // Even with the permission granted, saving in this state reports failure.
        dialog.findViewById(R.id.savePhoto).performClick();
        assertEquals("Saving the photo failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheShownPictureIntoTheAlbum() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.setImagesAndShow(new ArrayList<>(Arrays.asList(picture("pics", "cat.png", true))), 0);
        shownPhoto();
        dialog.findViewById(R.id.savePhoto).performClick();
        assertEquals("Photo saved to the album", ShadowToast.getTextOfLatestToast());
        // The saved name joins the picture's folder name to its file name, so pics plus cat.png
        // gives picscat.png under DCIM/Camera.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/picscat.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void saveIsRefusedWithoutPermissionAndFailsWithNothingShown() throws Exception {
        // This picture's file is never written, so no image is shown when save is pressed.
        dialog.setImagesAndShow(Arrays.asList(picture("pics", "missing.png", false)), 0);
        shownPhoto();
        // Without the storage permission the dialog asks for it by toast and does not save.
        dialog.findViewById(R.id.savePhoto).performClick();
        assertEquals("Please allow access to the photo album", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the missing picture makes the save fail.
        dialog.findViewById(R.id.savePhoto).performClick();
        assertEquals("Saving the photo failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void givenThemeReachesTheDialog() {
        // An anonymous subclass with an empty initView is enough to build a SafeDialog and inspect
        // the theme it got.
        SafeDialog themed = new SafeDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            protected void initView() {
            }
        };
        TypedValue fullscreen = new TypedValue();
        themed.getContext().getTheme().resolveAttribute(android.R.attr.windowFullscreen, fullscreen, true);
        // A boolean theme attribute resolves to nonzero data when true, which shows the fullscreen
        // theme reached the dialog's context.
        assertTrue(fullscreen.data != 0);
    }

    @Test
    public void emptyOrNullListShowsNothing() {
        // Neither an empty list nor null opens the dialog.
        dialog.setImagesAndShow(new ArrayList<>(), 0);
        dialog.setImagesAndShow(null, 0);
        assertFalse(dialog.isShowing());
    }
}

/*
 * Tests the image picker's chooser dialog and its busy guard. A stub content provider is
 * registered under the media store authority so the camera path can insert a row and get back an
 * output Uri. choose opens the dialog, clicks an item, drains the main looper and returns the next
 * activity started for a result. The picker is a singleton, so tearDown resets it after each test
 * and a busy state never carries into the next.
 */
package com.fennolor.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ImagePicker picker = ImagePicker.getInstance();

    /** The phone's media store, which lets this app name the photo's file (legacy storage). */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Answers every insert with id 1, giving the camera intent a concrete output Uri to
         * compare against.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Without this registration, the picker's insert into the media store would have no
        // provider to reach.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider());
    }

    @After
    public void tearDown() {
        picker.reset();
    }

    /**
     * The main looper is idled after the click so anything the click posts runs before the started
     * intent is read.
     */
    private ShadowActivity.IntentForResult choose(int item) {
        picker.showPickerDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void firstItemStartsTheCameraWithTheReturnedUri() {
        ShadowActivity.IntentForResult started = choose(0);
        // The camera uses request code 10000 and writes to the same Uri the picker keeps for
        // reading the photo back.
        assertEquals(10000, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertNotNull(picker.getImageUri());
        assertEquals(picker.getImageUri(), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void secondItemPicksFromTheAlbum() {
        ShadowActivity.IntentForResult started = choose(1);
        // The album uses request code 10001 and picks from external images.
        assertEquals(10001, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
    }

    @Test
    public void busyPickerRefusesUntilResetOrTheFifthFailure() {
        // The first launch makes the picker busy, so the camera launch that follows starts
        // nothing.
        picker.launchAlbum(activity);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        picker.launchCamera(activity);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Four failures leave the picker busy; the fifth releases it, so the limit is five
        // failures.
        for (int i = 0; i < 4; i++) {
            picker.recordFailure();
        }
        assertTrue(picker.isBusy());
        picker.recordFailure();
        assertFalse(picker.isBusy());

        // reset clears a busy state without any failure being recorded.
        picker.launchAlbum(activity);
        picker.reset();
        assertFalse(picker.isBusy());
    }
}

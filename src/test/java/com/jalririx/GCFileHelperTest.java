/*
 * Checks GCFileHelper's static storage and device queries against Robolectric's shadowed
 * file-system stats, external storage state and secure settings. The helper's methods take no
 * context, so before each test UnityPlayer.currentActivity is given a freshly created activity,
 * whose application context supplies the expected paths.
 */
package com.jalririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GCFileHelperTest {

    private Context app;

    @Before
    public void game() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        app = UnityPlayer.currentActivity.getApplicationContext();
    }

    @Test
    public void storageQueriesAnswerFromTheDevice() {
        // Registers 1000 blocks in all, 400 free and 300 available for the data directory; the
        // expected size is 300 times the block size, so available blocks count, not free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        assertEquals(300 * GCFileHelper.getInternalStorageBlockSize(), GCFileHelper.getAvailableInternalStorageSize());
        assertEquals(app.getFilesDir().getPath(), GCFileHelper.getInternalDataPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External stats of 100, 50 and 20 blocks: with storage mounted, the available size is 20
        // times the external block size.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 50, 20);
        assertEquals(app.getExternalFilesDir(null).getPath(), GCFileHelper.getExternalDataPath());
        assertEquals(20 * GCFileHelper.getExternalStorageBlockSize(), GCFileHelper.getAvailableExternalStorageSize());

        // Writes ANDROID_ID into secure settings so getAndroidId reads it back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", GCFileHelper.getAndroidId());
    }

    @Test
    public void unmountedExternalStorageAnswersEmpty() {
        // Read-only external storage counts as unusable: the path is empty, both sizes are 0 and
        // storage is not reported as emulated.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals("", GCFileHelper.getExternalDataPath());
        assertEquals(0, GCFileHelper.getAvailableExternalStorageSize());
        assertEquals(0, GCFileHelper.getExternalStorageBlockSize());
        assertFalse(GCFileHelper.isExternalStorageEmulated());
    }
}

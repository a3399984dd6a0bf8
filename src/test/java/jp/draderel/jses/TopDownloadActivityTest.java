package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopDownloadActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    /** The screen as SocietySelectActivity opens it for the base data, run until it finishes. */
    static Activity download() throws Exception {
        return download(new Intent(RuntimeEnvironment.getApplication(), TopDownloadActivity.class).putExtra("DOWNLOAD_TARGET_SOCIETY_ID", 367));
    }

    /** The screen as the app opened it, run until it finishes. */
    static Activity download(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(TopDownloadActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void answers5WhenTheServerIsUnreachable() throws Exception {
        StubServer.stop();
        assertEquals(5, shadowOf(download()).getResultCode());
    }
}

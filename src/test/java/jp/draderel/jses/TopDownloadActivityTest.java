/*
 * Runs TopDownloadActivity and the download tasks under Robolectric against StubServer, which
 * setUp starts before each test; tearDown stops it and removes the databases the test left. The
 * download helpers build the activity and keep pumping the main looper until it is finishing, then
 * hand it back so a test can read its result code. The cancel test drives DownloadTaskArray and
 * then DownloadTask directly. Each listener cancels at the first progress report, and a shared
 * one-slot array records how the task ended, so the test can wait on that slot and then check that
 * no file and no update date were kept.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvivio.android.net.util.DownloadTask;
import jp.co.telvivio.android.net.util.DownloadTaskArray;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.Looping;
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
        // Bounded at 600 rounds of an idle plus a 20 ms sleep, so a screen that never finishes
        // returns after at least 12 s instead of hanging the run. The idle runs what the screen
        // posted to the main thread. The sleep gives the download's other threads time to move on
        // between idles.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void answers5WhenTheServerIsUnreachable() throws Exception {
        // Stopped before the screen is built, so nothing is listening when it starts fetching and
        // the test expects result code 5.
        StubServer.stop();
        assertEquals(5, shadowOf(download()).getResultCode());
    }

    /** Cancelled while ConferenceDB.sql (several reads long) comes in: the download stops there and keeps no part of it. */
    @Test
    public void aCancelledDownloadStopsAtItsFileAndKeepsNoPartOfIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String dir = FileManager.getSocietyDownloadDirName(app);
        String url = "https://api.conference-app.example/webUpdate/files/212/";
        ArrayList<SQLUpdateData> list = new ArrayList<>();
        for (String name : new String[] {"ConferenceDB.sql", "floor_1.png"}) {
            SQLUpdateData data = new SQLUpdateData();
            data.mURL = url + name;
            data.update = "2030/01/01 00:00:00";
            list.add(data);
        }
        // A one-element array so the listener lambdas can write to it. 0 means still running, -1
        // means completed, and any other value is the code handed to the error listener.
        int[] error = {0};
        DownloadTaskArray task = new DownloadTaskArray(list, dir, app, 212);
        task.setOnProgressChangedEventListener(new DownloadTaskArray.OnProgressChangedEventListener() {
            // Cancels at the first progress report, so the first file is cut off part way and
            // floor_1.png is never reached.
            public void onProgressChanged(double progress) { task.cancel(false); }
            public void onCompleted() { error[0] = -1; }
        });
        task.setOnErrorEventListener(code -> error[0] = code);
        task.execute();
        // Waits until one of the listeners has written the slot, whether by completing or by
        // reporting an error.
        Looping.until(() -> error[0] != 0);
        assertEquals(DownloadTaskArray.ERROR_CODE_CANCEL, error[0]);
        // Neither the partial SQL file under its society-prefixed name nor the second file may
        // exist, and society 212 must not have taken the 2030/01/01 update date.
        assertFalse(new File(dir + FileManager.getSocietySqlFileName(212, app)).exists());
        assertFalse(new File(dir + "212_floor_1.png").exists());
        assertNotEquals("2030/01/01 00:00:00", SettingManager.getUpdateDates(212, app));

        // one file to a given path: the part written there goes
        File saved = new File(dir, "ConferenceDB_download.sql");
        DownloadTask one = new DownloadTask(url + "ConferenceDB.sql", saved.getPath(), app);
        one.setOnProgressChangedEventListener(new DownloadTask.OnProgressChangedEventListener() {
            public void onProgressChanged(double value) { one.cancel(false); }
            public void onCompleted() { error[0] = -1; }
        });
        one.setOnErrorEventListener(code -> error[0] = code);
        // Reset, or the wait below would end at once on the cancel code left by the first task.
        error[0] = 0;
        one.execute();
        Looping.until(() -> error[0] != 0);
        assertEquals(DownloadTask.ERROR_CODE_CANCEL, error[0]);
        // A single task writing to a path the caller chose must also delete what it had written
        // there when it is cancelled.
        assertFalse(saved.exists());
    }
}

package jp.co.telvivio.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import jp.co.telvivio.android.net.util.DownloadTaskArray;
import jp.co.telvivio.android.net.util.DownloadTaskHttps;
import jp.co.telvivio.endoscopic.society.database.InformationData;
import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check, the downloads it leads to, and the news, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ArrayList<SQLUpdateData> files;
    private ArrayList<InformationData> news;
    private int code;

    @Before
    public void start() throws Exception {
        StubServer.start();
        SettingManager.setSocietyNos("212,213", context);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private void check(String date) throws InterruptedException {
        code = -1;
        SQLParser.getData((list, c) -> { files = list; code = c; }, context, date);
        Looping.until(() -> code != -1);
    }

    /** Downloads the list as the download screens do; the error code, or 0 when completed. */
    private int download(ArrayList<SQLUpdateData> list) throws InterruptedException {
        int[] result = {-1};
        DownloadTaskArray task = new DownloadTaskArray(list, FileManager.getSocietyDownloadDirName(context), context, 212);
        task.setOnProgressChangedEventListener(new DownloadTaskArray.OnProgressChangedEventListener() {
            public void onProgressChanged(double progress) {}
            public void onCompleted() { result[0] = 0; }
        });
        task.setOnErrorEventListener(c -> result[0] = c);
        task.execute();
        Looping.until(() -> result[0] != -1);
        return result[0];
    }

    private int count(String dbFile, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileManager.getSocietyDownloadDirName(context) + dbFile, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void updateCheckListsNewFilesAndTheirDownloadLandsAReadableDatabase() throws Exception {
        check(SettingManager.getUpdateDates(212, context));
        assertEquals(0, code);
        assertTrue(files.size() > 5);

        assertEquals(0, download(files));
        assertTrue(count(FileManager.getSocietySqlFileName(212, context), "tblSession") > 1);
        assertTrue(FileManager.isFileExists("banner.txt", context));
        assertTrue(FileManager.isFileExists("banner1___2x.png", context));
        assertTrue(new File(FileManager.getPdfFilePath(212, context) + "map_all.pdf").exists());

        // the stored date moved to the newest file, so the next check finds nothing new
        check(SettingManager.getUpdateDates(212, context));
        assertEquals(0, code);
        assertNull(files);
    }

    @Test
    public void exhibitorUpdateDownloadsTheExhibitorDatabase() throws Exception {
        code = -1;
        ExhibitorUpdateParser.getData((list, c) -> { files = list; code = c; }, context, SettingManager.getExhibitorUpdateDates(212, context));
        Looping.until(() -> code != -1);
        assertEquals(0, code);

        assertEquals(0, download(files));
        assertTrue(count(FileManager.getExhibitorSqlFileName(212, context), "tblExhibitor") > 1);
        // the exhibitor date moved to the newest file
        assertEquals(files.stream().map(f -> f.update).max(String::compareTo).get(), SettingManager.getExhibitorUpdateDates(212, context));
    }

    @Test
    public void abstractPdfDownloadsFromThePdfHost() throws Exception {
        File pdf = new File(context.getFilesDir(), "S1-2.pdf");
        boolean[] done = {false};
        DownloadTaskHttps task = new DownloadTaskHttps("https://primary-host.example/webUpdate/files/212/S1-2.pdf", pdf.getPath(), context);
        task.setOnProgressChangedEventListener(new DownloadTaskHttps.OnProgressChangedEventListener() {
            public void onProgressChanged(double progress) {}
            public void onCompleted() { done[0] = true; }
        });
        task.execute();
        Looping.until(() -> done[0]);
        assertTrue(pdf.length() > 0);
    }

    @Test
    public void newsNewerThanTheDateComeOldestFirst() throws Exception {
        code = -1;
        GetInfomationParser.getData((list, c) -> { news = list; code = c; }, context, "2026/12/02 00:00:00");
        Looping.until(() -> code != -1);
        assertEquals(0, code);
        assertEquals(2, news.size());
        assertEquals("2026/12/10 18:00:00", news.get(1).cUpDate);
    }

    @Test
    public void withTheServerDownTheChecksReportCode2() throws Exception {
        StubServer.stop();
        check("1900/01/01 00:00:00");
        assertEquals(2, code);
        assertNull(files);

        code = -1;
        GetInfomationParser.getData((list, c) -> { news = list; code = c; }, context, "1900/01/01 00:00:00");
        Looping.until(() -> code != -1);
        assertEquals(2, code);
    }
}

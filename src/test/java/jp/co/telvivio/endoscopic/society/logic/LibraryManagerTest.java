package jp.co.telvivio.endoscopic.society.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.draderel.jses.SocietyApplication;

@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {

    @After
    public void tearDown() {
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void commonListOfTheCurrentLanguageAndTableCheck() throws Exception {
        SocietyApplication app = DatabaseManagerTest.selectSociety212();
        ArrayList<CommonListData> maps = LibraryManager.selectCommonListAtType(app, 10, true);
        assertEquals(3, maps.size());
        assertEquals("会場全体図", maps.get(0).mListTitle);
        assertEquals("file", maps.get(0).mContentsType);
        assertEquals("map_all.pdf", maps.get(0).mInformation);
        assertTrue(LibraryManager.checkTable(app, "tblItem"));
        assertFalse(LibraryManager.checkTable(app, "tblNothing"));

        LanguageManager.setLanguageString(app, "1");
        assertEquals("Venue Overview", LibraryManager.selectCommonListAtType(app, 10, true).get(0).mListTitle);
        assertEquals("https://api.conference-app.example/webUpdate/Exhibitor/CheckFiles?SocietyID=213", LibraryManager.getExhibitorUrl(app));

        // the managers live on while the downloaded file goes away
        LanguageManager.setLanguageString(app, "0");
        new File(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.").delete();
        assertFalse(LibraryManager.checkTable(app, "tblCommonList"));
        assertEquals(0, LibraryManager.selectCommonListAtType(app, 10, true).size());
        assertEquals(1, app.getDatabaseManager().selectAppSettingInfoData().size());
    }
}

package jp.co.telvivio.endoscopic.society.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void societySelectionFollowsTheLanguage() {
        assertEquals(Arrays.asList(367), SettingManager.getSelectSocietyNoList(context));
        assertEquals(367, SettingManager.getSelectSocietyNo(context));
        assertEquals(0, SettingManager.getSelectSocietyNoAtLanguageId(1, context));

        SettingManager.setSocietyNos("12,13", context);
        assertEquals(12, SettingManager.getSelectSocietyNo(context));
        assertEquals("ConferenceDB_12.", FileManager.getSocietySqlFileName(12, context));
        assertTrue(FileManager.getResourcesFilePath("banner.txt", context).endsWith("/databases/12_banner.txt"));

        LanguageManager.setLanguageString(context, "1");
        assertEquals(13, SettingManager.getSelectSocietyNo(context));
        assertEquals("ExhibitorDB_13_en.sql", FileManager.getExhibitorSqlFileName(13, context));
        assertTrue(FileManager.getResourcesFilePath("banner.txt", context).endsWith("/databases/13_en_banner.txt"));

        SettingManager.setSocietyNos("", context);
        assertEquals(367, SettingManager.getSelectSocietyNo(context));
        assertEquals(0, LanguageManager.getLanguage(context));
    }

    @Test
    public void firstStartDefaultsForceADownloadWithoutDeletingTheFile() {
        assertTrue(SettingManager.getFastLogin(12, context));
        assertEquals("1900/01/01 00:00:00", SettingManager.getUpdateDates(12, context));
        assertEquals(0, SettingManager.getSqlFileSize(12, context));
        assertEquals("", SettingManager.getPassword(1, context));
    }

    @Test
    public void datesConvertBothWays() {
        Calendar calendar = StringConverter.convertCalendarFromString("2026/12/12 09:30:00");
        assertEquals("2026/12/12 09:30:00", StringConverter.convertDetailStringFromCalendar(calendar));
        assertEquals("2026/12/12", StringConverter.convertDetailStringFromCalendarSchedule(calendar));
        assertEquals("2026/12/13", StringConverter.convertDetailStringFromCalendarSchedule(
                StringConverter.convertCalendarFromString("2026/12/13")));
        assertEquals("Sat, Dec 12", StringConverter.convertCalenderTitle_En(context, "2026/12/12"));
        assertEquals("12月12日(土)", StringConverter.convertCalenderTitle(context, "2026/12/12 09:30:00"));
        assertTrue(StringConverter.convertCalendarFromString("1900/01/01 00:00:00")
                .before(StringConverter.convertCalendarFromString("2026/12/12 09:30:00")));
    }
}

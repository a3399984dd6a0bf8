package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvivio.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void linksTheCalendarOfTheChosenAccountAndUnlinks() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("doctor@example.com", "com.google"));
        Preference link = activity.findPreference("calendar_link");
        SharedPreferences prefs = activity.getSharedPreferences("PREFERENCES_FILE", 0);

        link.getOnPreferenceClickListener().onPreferenceClick(link);
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);    // backing out of the chooser links nothing
        assertFalse(prefs.contains("CalendarID"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "doctor@example.com"));
        String linked = activity.getString(R.string.SETTINGS_CALENDAR_ON, "doctor@example.com");
        for (int i = 0; i < 1000 && !linked.equals(String.valueOf(link.getSummary())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("doctor@example.com", prefs.getString("CalendarID", ""));
        assertEquals(0, prefs.getInt("AccountID", -1));
        assertTrue(prefs.getString("Token", "").length() > 0 && prefs.getString("Refresh_Token", "").length() > 0);
        assertEquals(linked, link.getSummary().toString());

        link.getOnPreferenceClickListener().onPreferenceClick(link);
        assertFalse(prefs.contains("Token") || prefs.contains("Refresh_Token") || prefs.contains("CalendarID") || prefs.contains("AccountID"));
    }
}

/*
 * Robolectric test of the tab bar across screens, with society 212 loaded. SponsorListActivity
 * should select its own tab and record it in the static TabBarHelper.mSelectedTabNo. Tapping
 * another tab should start that screen and finish the current one. LuncheonActivity's WebView
 * should load URL_LUNCHEON, and its top tab should return to TopActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package jp.co.telvivio.android.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;
import jp.draderel.jses.LuncheonActivity;
import jp.draderel.jses.R;
import jp.draderel.jses.SponsorListActivity;
import jp.draderel.jses.TopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBarHelperTest {

    @After
    public void tearDown() {
        // Deletes the stub databases so each test starts from fresh files.
        DatabaseManagerTest.removeDatabases();
    }

    @Test
    public void tabBarMarksTheScreenAndSwitchesTabs() throws Exception {
        DatabaseManagerTest.selectSociety212();
        SponsorListActivity sponsor = Robolectric.buildActivity(SponsorListActivity.class).setup().get();
        // mSelectedTabNo is static, so its value carries from one screen to the next; that is why
        // it is checked after each switch.
        assertEquals(106, TabBarHelper.mSelectedTabNo);
        assertTrue(sponsor.findViewById(R.id.tab_sponsor).isSelected());
        assertFalse(sponsor.findViewById(R.id.tab_search).isSelected());

        // another tab replaces this screen; the top tab goes back to the top screen
        sponsor.findViewById(R.id.tab_luncheon).performClick();
        Intent intent = shadowOf(sponsor).getNextStartedActivity();
        assertEquals(LuncheonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(107, TabBarHelper.mSelectedTabNo);
        // A finishing sponsor screen shows that the tab replaced it rather than stacking on top of
        // it.
        assertTrue(sponsor.isFinishing());

        LuncheonActivity luncheon = Robolectric.buildActivity(LuncheonActivity.class).setup().get();
        assertEquals(luncheon.getString(R.string.URL_LUNCHEON),
                shadowOf(((WebViewLayout) luncheon.findViewById(R.id.WV_Luncheon)).getWebView()).getLastLoadedUrl());
        luncheon.findViewById(R.id.tab_top).performClick();
        intent = shadowOf(luncheon).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), intent.getComponent().getClassName());
        // The mask check only requires CLEAR_TOP to be set, so other flags may be present too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}

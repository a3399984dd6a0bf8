/*
 * Sets up the tab bar inside an activity's layout. For each tab view that is present, it sets the
 * Japanese or English label, marks the tab selected when its number equals the static
 * mSelectedTabNo, and makes a tap open that tab's activity. The number is static and outlives the
 * screen, so a screen that is not a tab keeps highlighting the tab it was reached from. Build the
 * helper after setContentView, because the tabs are found with findViewById.
 */
package jp.co.telvivio.android.customui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.draderel.jses.LuncheonActivity;
import jp.draderel.jses.NowSessionActivity;
import jp.draderel.jses.R;
import jp.draderel.jses.SearchExhibitorActivity;
import jp.draderel.jses.SearchListExpandActivity;
import jp.draderel.jses.SponsorListActivity;
import jp.draderel.jses.TopActivity;

/**
 * タブバー (layout/tab_bar.xml) の設定.
 * 画面のレイアウトに含まれるタブバーの各タブに、その画面を開く処理を付け、選択中のタブを示す.
 */
public class TabBarHelper {

    /** 選択中のタブ番号 (0: どのタブでもない画面から開いた) */
    public static int mSelectedTabNo = 0;

    /**
     * These five arrays are parallel: index i gives one tab's number, view id, two labels and
     * activity. All five must keep the same length and order, and index 0 must stay the top
     * screen, because the click handler treats it specially.
     */
    private static final int[] TAB_NOS = { 101, 102, 104, 105, 106, 107 };
    private static final int[] TAB_IDS = { R.id.tab_top, R.id.tab_now_session, R.id.tab_search,
            R.id.tab_exhibitor, R.id.tab_sponsor, R.id.tab_luncheon };
    private static final int[] TAB_LABELS = { R.string.TAB_TOP, R.string.TAB_NOW_SESSION, R.string.TAB_SEARCH,
            R.string.TAB_EXHIBITOR, R.string.TAB_SPONSOR, R.string.TAB_LUNCHEON };
    private static final int[] TAB_LABELS_EN = { R.string.TAB_TOP_EN, R.string.TAB_NOW_SESSION_EN, R.string.TAB_SEARCH_EN,
            R.string.TAB_EXHIBITOR_EN, R.string.TAB_SPONSOR_EN, R.string.TAB_LUNCHEON_EN };
    private static final Class<?>[] TAB_ACTIVITIES = { TopActivity.class, NowSessionActivity.class,
            SearchListExpandActivity.class, SearchExhibitorActivity.class, SponsorListActivity.class,
            LuncheonActivity.class };

    public TabBarHelper(final Activity activity) {
        // タブの画面ならそのタブを、それ以外は開いた元のタブを選択中とする
        int current = -1;
        for (int i = 0; i < TAB_ACTIVITIES.length; i++) {
            // The class must match exactly, so a subclass of a tab activity is not treated as that
            // tab.
            if (TAB_ACTIVITIES[i] == activity.getClass()) {
                current = i;
                mSelectedTabNo = TAB_NOS[i];
            }
        }
        final boolean isTabScreen = current >= 0;
        int language = LanguageManager.getLanguage(activity.getApplicationContext());
        for (int i = 0; i < TAB_IDS.length; i++) {
            View tab = activity.findViewById(TAB_IDS[i]);
            // A layout may leave out some tabs, and those are skipped. Every view that is found is
            // cast to TextView.
            if (tab == null) {
                continue;
            }
            ((TextView) tab).setText(language == LanguageManager.LANGUAGE_JP ? TAB_LABELS[i] : TAB_LABELS_EN[i]);
            // Only one tab can match, because each entry in TAB_NOS is different; when the number
            // is 0 no tab is highlighted.
            tab.setSelected(TAB_NOS[i] == mSelectedTabNo);
            // Tapping the current screen's own tab does nothing, and clearing the listener also
            // removes any listener set earlier on this view.
            if (i == current) {
                tab.setOnClickListener(null);
                continue;
            }
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the start so that the next screen's helper highlights this tab,
                    // even when that screen is not a tab.
                    mSelectedTabNo = TAB_NOS[index];
                    Intent intent = new Intent(activity, TAB_ACTIVITIES[index]);
                    if (index == 0) {
                        // 表紙へ戻る
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    activity.startActivityForResult(intent, 0);
                    // Only a tab screen other than the top finishes itself, so the top screen
                    // stays below the rest. For example, going from the now-session tab to search
                    // closes the now-session screen, while leaving the top or a non-tab screen
                    // keeps it on the back stack.
                    if (isTabScreen && TAB_ACTIVITIES[0] != activity.getClass()) {
                        // タブの画面どうしは積み重ねず切り替える
                        activity.finish();
                    }
                }
            });
        }
    }
}

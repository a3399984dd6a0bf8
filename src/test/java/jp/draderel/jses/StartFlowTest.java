/*
 * Follows a new user from launch to the top menu, then tests the top menu itself, all against
 * StubServer. The splash is tested for the notification permission and for Back, the society list
 * for downloads, logos and offline use. The chosen society is followed through language and
 * password to Top, and Back from Top is checked. Top is tested for first download, badge, banners,
 * update notice, language and menu buttons. The helpers drain the activities each screen starts,
 * so every check sees only new requests. Each test's server and databases are undone in tearDown.
 */
package jp.draderel.jses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.co.telvivio.endoscopic.society.database.DatabaseManagerTest;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.stub.Looping;
import jp.co.telvivio.stub.StubServer;

/** From the launch to the top menu, as a new user goes: splash, society list, language, top menu, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * The same application object the activities get, so settings and databases set here are the
     * ones they read.
     */
    private final SocietyApplication app = (SocietyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        DatabaseManagerTest.removeDatabases();
    }

    /** The screens the app asked for since the last call: class names, or the action of an outside one. */
    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<Intent>();
        // getNextStartedActivity removes each Intent it returns, so a second call returns only
        // what was started since; it is empty when nothing was.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    private static String name(Intent intent) {
        // Strips the package by matching up to the last dot, so "jp.draderel.jses.TopActivity"
        // becomes "TopActivity"; an Intent with no component, such as the system settings page,
        // gives its action instead.
        return intent.getComponent() != null ? intent.getComponent().getClassName().replaceFirst(".*\\.", "") : intent.getAction();
    }

    /** The names of the screens asked for since the last call (the system's permission dialog too). */
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<String>();
        for (Intent intent : started(activity)) {
            names.add(name(intent));
        }
        return names;
    }

    /** The last screen asked for, started as Android would. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // Drains every request and keeps only the last; with none, get throws before the
        // assertion.
        List<Intent> intents = started(from);
        Intent intent = intents.get(intents.size() - 1);
        assertEquals(screen.getSimpleName(), name(intent));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The splash, its wait done (Back pressed during it, if asked). */
    private static IsoukaiSplashActivity splash(boolean back) {
        ArrayList<Runnable> tasks = new ArrayList<Runnable>();
        // AsyncTask work is collected in this list instead of run, so Back can be pressed while
        // the splash is still waiting.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        IsoukaiSplashActivity splash = Robolectric.buildActivity(IsoukaiSplashActivity.class).setup().get();
        if (back) {
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Runs the first task collected, the splash's wait, only after any Back key.
        tasks.get(0).run();
        // The executor is reset so that later AsyncTasks run the normal way.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs what the finished task posted to the main thread, such as the permission request or
        // the error dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** The system's permission dialog answered. */
    private static void answer(IsoukaiSplashActivity splash, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Exactly one permission, the notification one, must have been asked for.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked.requestedPermissions));
        // The answer is fed back with the request's own code, as the system would send it.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchAsksForNotificationsThenOpensTheSocietyList() {
        IsoukaiSplashActivity splash = splash(false);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        assertTrue(names(splash).contains("SocietySelectActivity"));
        assertTrue(splash.isFinishing());

        // Back while the splash shows: the start error, and OK closes
        splash = splash(true);
        // This dialog is the platform AlertDialog; the rationale dialog in the next test is the
        // androidx one.
        android.app.AlertDialog error = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.START_ERROR_MESSAGE), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The list must not be asked for after Back, though the splash still finishes.
        assertFalse(names(splash).contains("SocietySelectActivity"));
    }

    @Test
    public void refusedNotificationsStillLeadToTheList() {
        // refused: the app tells why; Cancel goes on without
        IsoukaiSplashActivity splash = splash(false);
        // True makes the denial count as one the app may explain, so a rationale dialog appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        answer(splash, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(splash).contains("SocietySelectActivity"));

        // refused for good: the app's settings page opens, and the list
        splash = splash(false);
        // False after a denial is taken as refused for good, so the app opens its details page in
        // system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertTrue(names(splash).containsAll(Arrays.asList(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "SocietySelectActivity")));
    }

    @Test
    public void firstLaunchDownloadsTheBaseDataAndShowsEveryLogo() throws Exception {
        ActivityController<SocietySelectActivity> list = Robolectric.buildActivity(SocietySelectActivity.class).setup();
        // The list asks for the download after background work, so the test polls until a start is
        // queued.
        Looping.until(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
        Intent download = started(list.get()).get(0);
        // The list downloads the base data of society 367 before showing any rows.
        assertEquals(367, download.getIntExtra("DOWNLOAD_TARGET_SOCIETY_ID", 0));
        // The download screen is run through TopDownloadActivityTest and its result code is handed
        // back to the list, which then loads the logos.
        shadowOf(list.get()).receiveResult(download, shadowOf(TopDownloadActivityTest.download(download)).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The first row holds up to three societies; here the first two slots have logos and the
        // third is hidden.
        View row = ((RecyclerView) list.get().findViewById(R.id.recyclerViewSociety)).getChildAt(0);
        for (int id : new int[] { R.id.imageViewSociety1, R.id.imageViewSociety2 }) {
            // the downloaded logo (320 wide), not the placeholder
            assertEquals(320, ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getWidth());
        }
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageViewSociety3).getVisibility());
    }

    @Test
    public void listRowsLetGoOfTheLogoFilesTheyShow() throws Exception {
        File logo = FileManager.getFile("logo_test.png", app);
        logo.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/data/files/212/exhibitor/logo_1.png"), logo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        jp.co.telvivio.endoscopic.society.data.SocietyListItem item = new jp.co.telvivio.endoscopic.society.data.SocietyListItem();
        item.societyListItem1 = new jp.co.telvivio.endoscopic.society.database.CommonListData();
        item.societyListItem1.mImageName = "logo_test.png";
        RecyclerView.Adapter adapter = new jp.co.telvivio.endoscopic.society.adapter.SocietyListAdapter(Arrays.asList(item));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new android.widget.FrameLayout(app), 0);
        // /proc/self/fd lists the open file descriptors of the test's own process, so it is read
        // before and after binding.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            adapter.bindViewHolder(row, 0);
        }
        // Twenty binds may add fewer than ten descriptors; a row that kept one logo file open per
        // bind would add about 20 and fail.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        logo.delete();
    }

    @Test
    public void offlineTheListSaysSoAndFetchesNothing() {
        // A null active network is what the app reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SocietySelectActivity list = Robolectric.buildActivity(SocietySelectActivity.class).setup().get();
        assertEquals(app.getString(R.string.NETWORK_ERR), ShadowToast.getTextOfLatestToast());
        assertTrue(started(list).isEmpty());
    }

    @Test
    public void aChosenSocietyLeadsThroughItsLanguageAndPasswordToTopUntilBackForgetsIt() throws Exception {
        // Prepares the base data first, so the list shows rows without waiting for a download.
        TopDownloadActivityTest.download();
        ActivityController<SocietySelectActivity> list = Robolectric.buildActivity(SocietySelectActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.get().findViewById(R.id.recyclerViewSociety)).getChildAt(0).findViewById(R.id.imageViewSociety1).performClick();
        // One logo selects a pair of society numbers, and both database managers are set up at
        // once.
        assertEquals(Arrays.asList(212, 213), SettingManager.getSelectSocietyNoList(app));
        assertNotNull(app.getDatabaseManager());
        assertNotNull(app.getDatabaseManagerEn());

        LanguageSelectActivity language = open(list.get(), LanguageSelectActivity.class).get();
        language.findViewById(R.id.button_Language_Select_us).performClick();
        // the start-up password of the base data: a wrong one says so and asks again
        PasswordActivity password = open(language, PasswordActivity.class).get();
        // A wrong password shows the English error, because the English button was chosen, and no
        // screen is started.
        PasswordActivityTest.enter("jses2026-2");
        assertEquals(app.getString(R.string.MSG_PASSWORD_ERROR_EN), ShadowToast.getTextOfLatestToast());
        assertTrue(started(password).isEmpty());
        PasswordActivityTest.enter("jses2026");
        ActivityController<TopActivity> top = open(password, TopActivity.class);
        // After the English choice the selected society is 213, the second of the pair.
        assertEquals(213, SettingManager.getSelectSocietyNo(app));
        // The first screen Top asks for is the download of that society's data.
        assertEquals(TopDownloadActivity.class.getName(), started(top.get()).get(0).getComponent().getClassName());

        // a returning user goes straight to the top menu
        ShadowToast.reset();
        // A stored society makes a fresh list start Top at once.
        assertEquals("TopActivity", name(started(Robolectric.buildActivity(SocietySelectActivity.class).setup().get()).get(0)));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Back from the top menu: the list forgets the society
        top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(top.get().isFinishing());
        // Top's result is handed to the list for the language screen it started, since Robolectric
        // does not pass it on; the list then keeps only the base society 367.
        shadowOf(list.get()).receiveResult(new Intent(app, LanguageSelectActivity.class), shadowOf(top.get()).getResultCode(), null);
        assertEquals(Arrays.asList(367), SettingManager.getSelectSocietyNoList(app));
    }

    /** Top back from the screen it opened. */
    private static void comeBack(ActivityController<TopActivity> top) {
        // The whole lifecycle is replayed, so Top runs its return code and its window-focus code
        // again.
        top.pause().stop().restart().resume().windowFocusChanged(true);
    }

    private static String banner(TopActivity top) {
        // The banner is drawn as HTML passed to loadDataWithBaseURL, so the image names are read
        // from that text.
        return shadowOf((WebView) top.findViewById(R.id.activity_top_footer_bwv)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theFirstVisitFetchesTheDataThenNewsHeaderBannerUpdatesAndLanguageFollow() throws Exception {
        // The society pair and the database are set up without the list or the password screen.
        SettingManager.setSocietyNos("212,213", app);
        app.initDatabase();
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        Intent download = started(top.get()).get(0);
        assertEquals(212, download.getIntExtra("DOWNLOAD_TARGET_SOCIETY_ID", 0));
        // The download must end with RESULT_OK before Top is brought back.
        assertEquals(Activity.RESULT_OK, shadowOf(TopDownloadActivityTest.download(download)).getResultCode());
        comeBack(top);

        TextView badge = (TextView) top.get().findViewById(R.id.activity_top_info_count_actv);
        // The badge appears after background work, so the test polls for it before reading the
        // count.
        Looping.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        assertEquals(640, ((BitmapDrawable) ((ImageView) top.get().findViewById(R.id.activity_top_background)).getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) top.get().findViewById(R.id.activity_top_item_aciv)).getDrawable());

        // On this screen the larger banner file, with "___2x" in its name, is chosen.
        assertTrue(banner(top.get()).contains("212_banner1___2x.png"));
        // Five seconds on the main looper move the banner on to the second image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(banner(top.get()).contains("212_banner2___2x.png"));
        View bannerView = top.get().findViewById(R.id.activity_top_footer_bwv);
        long now = SystemClock.uptimeMillis();
        bannerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bannerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap starts a chooser; the link itself is the Intent inside its EXTRA_INTENT.
        Intent link = started(top.get()).get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.conference-host.example/sponsor/izumi.html", link.getDataString());

        // the server has files newer than the app's: the notice, and a tap fetches them
        SettingManager.setUpdateDates("2000/01/01 00:00:00", 212, app);
        ActivityController<TopActivity> again = Robolectric.buildActivity(TopActivity.class).setup().windowFocusChanged(true);
        TextView notice = (TextView) again.get().findViewById(R.id.activity_top_db_check_actv);
        Looping.until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.TITLE_CHECK_CURRENT_FILES), notice.getText().toString());
        notice.performClick();
        // Tapping the notice starts the download screen.
        assertEquals("TopDownloadActivity", name(started(again.get()).get(0)));

        // the language button: Top again in English, and one download of the English data
        again.get().findViewById(R.id.activity_top_language_aciv).performClick();
        // The language button starts a new Top, which shows the English notice text and reads
        // language 1.
        TopActivity english = open(again.get(), TopActivity.class).get();
        assertEquals(1, LanguageManager.getLanguage(app));
        assertEquals(app.getString(R.string.TITLE_CHECK_CURRENT_FILES_EN), ((TextView) english.findViewById(R.id.activity_top_db_check_actv)).getText().toString());
        List<Intent> downloads = started(english);
        // Only one download is asked for, that of 213, the English data.
        assertEquals(1, downloads.size());
        assertEquals(213, downloads.get(0).getIntExtra("DOWNLOAD_TARGET_SOCIETY_ID", 0));
    }

    @Test
    public void eachMenuButtonOpensItsScreenOrSaysTheDataIsMissing() throws Exception {
        DatabaseManagerTest.selectSociety212();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Drains what Top started on creation, so each button's first Intent below is its own.
        started(top);
        int[] buttons = { R.id.activity_top_settings_aciv, R.id.activity_top_now_session_aciv, R.id.activity_top_schedule_aciv,
                R.id.activity_top_map_aciv, R.id.activity_top_search_main_aciv, R.id.activity_top_search_date_aciv,
                R.id.activity_top_search_category_aciv, R.id.activity_top_website_aciv, R.id.activity_top_audience_aciv,
                R.id.activity_top_info_aciv, R.id.activity_top_greeting_chairman_aciv, R.id.activity_top_chair_aciv,
                R.id.activity_top_questionnaire_aciv };
        List<String> screens = new ArrayList<String>();
        for (int button : buttons) {
            top.findViewById(button).performClick();
            // get(0) fails if a button starts nothing, so every button must start a screen.
            screens.add(name(started(top).get(0)));
        }
        assertEquals(Arrays.asList("SettingsActivity", "NowSessionActivity", "MySchedule", "MapActivity", "SearchListExpandActivity",
                "CalendarLandscapeActivity", "SearchCategoryActivity", "CommonListActivity", "CommonListActivity",
                "SearchInformationActivity", "GreetingChairman_Select", "SearchDoctorActivity", "CommonListActivity"), screens);

        // With the society's database file gone, the session button shows the missing-data toast
        // and starts nothing.
        new File(FileManager.getSocietyDownloadDirName(app) + "ConferenceDB_212.").delete();
        top.findViewById(R.id.activity_top_now_session_aciv).performClick();
        assertEquals(app.getString(R.string.MESSAGE_SQL_NOFILE), ShadowToast.getTextOfLatestToast());
        assertTrue(started(top).isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void withoutTheirLargerFilesTheHeaderAndTheBannerShowThePlainOnes() throws Exception {
        SettingManager.setSocietyNos("212,213", app);
        app.initDatabase();
        for (String name : new String[] { "header.png", "banner.txt", "banner1.png", "banner2.png" }) {
            // Files.copy without REPLACE_EXISTING throws if a file of that name is already there,
            // so only the plain files exist for 212.
            Files.copy(Paths.get("stubs/data/files/common", name), Paths.get(FileManager.getSocietyDownloadDirName(app) + "212_" + name));
        }
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // a tall screen, but no header_l.png: the header; no banner1@2x.png: banner1.png
        assertEquals(640, ((BitmapDrawable) ((ImageView) top.findViewById(R.id.activity_top_background)).getDrawable()).getBitmap().getWidth());
        assertTrue(banner(top).contains("212_banner1.png"));
        assertFalse(banner(top).contains("___2x"));
    }

    @Test
    public void theBannersRestWhileTheTopMenuIsHiddenAndAnImageWithoutLinkOrTimeShows() throws Exception {
        SettingManager.setSocietyNos("212,213", app);
        app.initDatabase();
        // Each line is an image name, then an optional link and a time in seconds: banner1 has a
        // link and 5, banner2 has neither.
        Files.write(Paths.get(FileManager.getSocietyDownloadDirName(app) + "212_banner.txt"),
                "banner1.png,https://www.conference-host.example/sponsor/aoba.html,5\nbanner2.png\n".getBytes("UTF-8"));
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        assertTrue(banner(top.get()).contains("212_banner1.png"));
        // Top is paused and stopped, so the five seconds below pass while it is hidden.
        top.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(banner(top.get()).contains("212_banner1.png"));    // hidden: no rotation
        top.restart().resume();
        // Once Top is resumed, the banner has moved to banner2.
        assertTrue(banner(top.get()).contains("212_banner2.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With no time on its line, banner2 is still shown five seconds later.
        assertTrue(banner(top.get()).contains("212_banner2.png"));    // no time: it stays
    }
}

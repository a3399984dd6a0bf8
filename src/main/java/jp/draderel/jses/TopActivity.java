/*
 * Runs the top menu of a conference app: it picks Japanese or English layouts, strings, files and
 * databases from the stored language, and wires each menu tile to its screen, mostly behind a
 * check that the downloaded SQL files exist and pass the size check. onCreate decides whether to
 * open the download screen, sets up push registration, builds the menu and deletes SQL files that
 * fail the checks. Window focus starts the information and SQL-update parsers, and onResume may
 * start three bookmark parsers whose callbacks share the Finish, Message and Error flags read by
 * finish_message and the error methods. A footer banner read from banner.txt is rendered as HTML
 * into a web view and rotated by a Handler between onStart and onStop, with flags such as
 * NEED_UPDATE, ChangeLanguage, ACTIVITY_END and bannar_no kept in the PREFERENCES_FILE
 * preferences.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.android.util.AnalyticsManager;
import jp.co.telvivio.android.util.ResourceUtility;
import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;
import jp.co.telvivio.endoscopic.society.database.BookmarkData;
import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.database.InformationData;
import jp.co.telvivio.endoscopic.society.database.PersonBookmarkData;
import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.GetReadFileText;
import jp.co.telvivio.endoscopic.society.logic.IntentMap;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.NetworkManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;
import jp.co.telvivio.endoscopic.society.logic.SyncGoogleCalendar;
import jp.co.telvivio.endoscopic.society.ui.BannerWebView;
import jp.co.telvivio.parser.AbstractUserIDParser;
import jp.co.telvivio.parser.GetInfomationParser;
import jp.co.telvivio.parser.MargeDataBase;
import jp.co.telvivio.parser.PersonUserIDParser;
import jp.co.telvivio.parser.SQLParser;
import jp.co.telvivio.parser.SessionUserIDParser;

public class TopActivity extends Activity {
	/**
	 * Bundle key under which onSaveInstanceState stores mIsUpdateCheck; onCreate reads it back so
	 * a recreated screen does not run the SQL update check a second time.
	 */
	private static final String SAVE_TOP_UPDATE_CHECK = "SAVE_TOP_UPDATE_CHECK";
	/**
	 * Name of the private preferences file that this activity reads and writes for NEED_UPDATE,
	 * ChangeLanguage, FastNetErr, ACTIVITY_END, CalendarID, isFullPage and bannar_no.
	 */
	public static final String SettingName = "PREFERENCES_FILE";
	public static String mActivetiyName = "Top";	
	
	public static final String settingFlgInfo_JP = "isInfo_JP";
	public static final String settingFlgInfo_US = "isInfo_US";
	
	public static final String settingGetInfo_JP = "getInfo_pref_JP";
	public static final String settingGetInfo_US = "getInfo_pref_US";
	
	static String banner_url;
	static double total_size;	
	static int filesize_all;
	
	/**
	 * Item image that onResume fills from the language-specific off-image file; it may be null for
	 * a layout without that view, and onResume checks for that.
	 */
	private AppCompatImageView activity_top_item_aciv;
	
	/**
	 * Created on the thread that builds the activity and used only to post changeBannerImage for
	 * banner rotation; onCreateBannerTimer and onStop remove pending posts so at most one rotation
	 * is queued.
	 */
	private final Handler mHandlerBanner = new Handler();
	/**
	 * Footer banner view, looked up again on every onCreateBannerTimer call and dimmed or restored
	 * by onTouchListener.
	 */
	BannerWebView imageViewFooterAnime;
	/**
	 * Link of the banner on display, set by onCreateBannerTimer; the touch listener and Web1.web_1
	 * open it only when its text is non-empty.
	 */
	Uri mUuri;
	/**
	 * Created in onStart only when banner.txt exists; each run shows the next banner by calling
	 * onCreateBannerTimer, which may post this same runnable again.
	 */
	private Runnable changeBannerImage;
	
	private ImageView imageViewTop;
	
	// Register内容用
	private final BroadcastReceiver mHandleMessageReceiver =
	        new BroadcastReceiver() {
	    // Registered in onCreate for the jp.draderel.jses.DISPLAY_MESSAGE action and unregistered
	    // in onDestroy; the received broadcast leads to no action here.
	    @Override
	    public void onReceive(Context context, Intent intent){
	    	
	    }};
	    
	    /**
	     * Set to true by the matching parser callback when it returns code 0. onResume resets the
	     * session and abstract flags before each sync round; the person flag is only ever set to
	     * true.
	     */
	    boolean Finish_flg_abstract = false;
		boolean Finish_flg_session = false;
		boolean Finish_flg_person = false;
		
		/**
		 * Set together with the matching finish flag and only ever set to true, so after one
		 * success in this instance the "either message OK" test in finish_message stays passed.
		 */
		boolean Message_OK_abstract = false;
		boolean Message_OK_session = false;
		boolean Message_OK_person = false;
		
		/**
		 * Set for failure codes other than 1, 103 and 104; error_message shows its toast only when
		 * both are true.
		 */
		boolean Error_flg_abstract = false;
		boolean Error_flg_session = false;
		
		/**
		 * Set for codes 1, 103 and 104; error_message_login shows its toast only when both are
		 * true.
		 */
		boolean Error_flg_abstract_login = false;
		boolean Error_flg_session_login = false;
		
	/**
	 * Marker file name for a full-page download, chosen per language in onCreate before the
	 * existence check.
	 */
	String strFullpage = "";

	/**
	 * Deletes children before the directory because File.delete fails on a non-empty directory.
	 * The first child that fails makes the call return false at once and leaves the rest: for dir
	 * holding a and b with a failing, the result is false and b and dir remain.
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteFile(new File(file, children[i]))) {
					return false;
				}
			}
		}
		return file.delete();
	}

	/**
	 * Order matters here: language and society number are read first because every later step
	 * chooses resources and files by them, and the layout is built by menuCreateView before the
	 * final SQL check so the tiles exist even when that check deletes the files. Several branches
	 * below can each start the download screen in one call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
		
		// mLanguage is fixed for the life of this instance; the language tile changes the stored
		// value and restarts the screen instead of updating it.
		mLanguage = LanguageManager.getLanguage(getApplicationContext());
		mSocietyNo = SettingManager.getSelectSocietyNo(TopActivity.this);
		if(mLanguage == LanguageManager.LANGUAGE_JP){
			strFullpage = "fullpage.txt";	
		}else{			
			strFullpage = "en_fullpage.txt";
		}
		
		// A stored isFullPage of true counts only while the marker file exists; without the file
		// the download screen is not opened for it.
		boolean isFullPage = false;
		if (GetReadFileText.isFileExists(strFullpage, getApplicationContext())) {
			isFullPage = settings.getBoolean("isFullPage", false);
		}		
		if(isFullPage){
			intentDownloadProgress();
		}
		
		// A fresh start clears NEED_UPDATE so an update notice left from an earlier run is not
		// shown, while a recreated screen keeps its saved mIsUpdateCheck and its NEED_UPDATE
		// value.
		mIsUpdateCheck = true;
		if (savedInstanceState != null) {
			mIsUpdateCheck = savedInstanceState.getBoolean(SAVE_TOP_UPDATE_CHECK, true);
		} else {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("NEED_UPDATE", false);
			editor.commit();
		}
		
		{
			// The beacon service is considered only when the resource flag is on; beeconInit adds
			// the SQL and Bluetooth LE conditions.
			boolean beacon = this.getResources().getBoolean(R.bool.beacon_flag);
			if(beacon == true){
				beeconInit();
			}
		}
				
		// ChangeLanguage is set by the language tile before it restarts this screen; it is handled
		// once here and cleared even when offline, so no download is retried for it later.
		if (settings.getBoolean("ChangeLanguage", false)) {
			if(NetworkManager.isNetworkConnected(getApplicationContext())){
				intentDownloadProgress();
				// this download also serves the language's first login: a second one would stall the first
				SettingManager.setFastLogin(mSocietyNo, false, TopActivity.this);
			}
			// ChangeLanguage
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ChangeLanguage", false);
			editor.commit();
		}
		
        // Push通知を使用する場合 //
        try{
            // 必須情報のnullチェック
            checkNotNull(getString(R.string.SENDER_ID), "SENDER_ID");
            checkNotNull("https://push.example/webUpdate/Society/PutToken", "SERVER_URL");
            
            // checkDevice and checkManifest throw when the device or manifest cannot use GCM; the
            // catch below only logs, so a push setup failure never stops the screen from opening.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);

            final String regId = GCMRegistrar.getRegistrationId(this);
    		
    		// An empty registration id means none is stored yet, so registration with the sender
    		// id is asked for only in that case.
    		if (regId.equals("")) {
    			GCMRegistrar.register(this, getString(R.string.SENDER_ID));
    		}
        }catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	// Push
        try{
	        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so it takes
	        // broadcasts only from this app; older versions use the two-argument form, which has
	        // no such flag.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mHandleMessageReceiver, new IntentFilter("jp.draderel.jses.DISPLAY_MESSAGE"), RECEIVER_NOT_EXPORTED);
	        else registerReceiver(mHandleMessageReceiver, 
	            new IntentFilter("jp.draderel.jses.DISPLAY_MESSAGE"));
		} catch (Exception e) {
			e.printStackTrace(); 
	    }
        
		// メニューの作成
        menuCreateView();
        
        // First login for this society opens the download screen when online; offline it shows a
        // network toast instead.
        if(SettingManager.getFastLogin(mSocietyNo, TopActivity.this) == true){
        	if(NetworkManager.isNetworkConnected(getApplicationContext())){
        		intentDownloadProgress();	
			} else {
				// ネットワークエラー
				String str = "";
				if (mLanguage == LanguageManager.LANGUAGE_JP) {
					str = getString(R.string.NETWORK_ERR);
				} else {
					str = getString(R.string.NETWORK_ERR_EN);
				}
				// The toast is shown while FastNetErr is true or absent; when it is false the
				// toast is skipped and false is written back.
				boolean fastNetErr = settings.getBoolean("FastNetErr", true);
				if(fastNetErr == true){
	        		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}else{
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("FastNetErr", false);
					editor.commit();
				}
			}
        }
        // The first-login flag is cleared whatever happened above, so a failed or offline first
        // download is not treated as a first login again.
        SettingManager.setFastLogin(mSocietyNo, false, TopActivity.this);
        
        // Both the presence check and the size check must pass; otherwise the SQL files are
        // deleted and the stored update date is set to the earliest value, which the focus-time
        // update check later passes to SQLParser.
        if (FileManager.isSqlFilesDownload(mSocietyNo, TopActivity.this, getApplicationContext()) && FileManager.checkSqlFileSize(mSocietyNo, TopActivity.this, getApplicationContext())) {
			
		} else {
			FileManager.deleteSqlFile(mSocietyNo, TopActivity.this, getApplicationContext());
			SettingManager.setUpdateDates("1900/01/01 00:00:00", mSocietyNo, TopActivity.this);
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated instance knows whether the one-time SQL update check has already
		// run.
		outState.putBoolean(SAVE_TOP_UPDATE_CHECK, mIsUpdateCheck);
	}
	
	/**
	 * Opens the download screen for the society number read now from the application context, with
	 * request code 0; if that screen returns ACTIVITY_RESULT_RESTART, onActivityResult restarts
	 * this screen.
	 */
	public void intentDownloadProgress(){
		int everySocietyNo = SettingManager.getSelectSocietyNo(TopActivity.this.getApplicationContext());
		
		Intent intent = new Intent(TopActivity.this, TopDownloadActivity.class);
		intent.putExtra("DOWNLOAD_TARGET_SOCIETY_ID", everySocietyNo);
		this.startActivityForResult(intent, 0);
	}
	
	/**
	 * Height of the update notice, measured on the first focus gain and used as the start offset
	 * of its slide-in; while it is 0 the slide starts at the final place and shows no movement.
	 */
	private int mCheckDownLoadH = 0;
	/**
	 * Selected society number, read in onCreate and used by every SQL-file check and settings
	 * call.
	 */
	private int mSocietyNo = 0;
    private int mLanguage;
	
	/**
	 * Sets the language's layout and attaches tile listeners. The tiles checked for null may be
	 * absent from a layout; the others are used directly, so both layouts must contain them or
	 * this throws a NullPointerException.
	 */
	void menuCreateView() {
		if(mLanguage == LanguageManager.LANGUAGE_JP){
			setContentView(R.layout.activity_top);
		}else{
			setContentView(R.layout.activity_top_en);
		}
		imageViewTop = (ImageView)findViewById(R.id.activity_top_image_cl);
		activity_top_item_aciv = (AppCompatImageView) findViewById(R.id.activity_top_item_aciv);
        
        final AppCompatImageView settings_aciv = (AppCompatImageView) findViewById(R.id.activity_top_settings_aciv);
		// Settings opens with no SQL check, so it stays reachable when the files are missing.
		settings_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TopActivity.this, SettingsActivity.class);
				TopActivity.this.startActivityForResult(intent, 0);
			}
		});
		
        final AppCompatImageView now_aciv = (AppCompatImageView) findViewById(R.id.activity_top_now_session_aciv);
		now_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isSQLAvailable shows its own "no SQL file" toast on failure, so the listener
				// only needs to skip opening the screen.
				if (TopActivity.this.isSQLAvailable(true)) {
					TabBarHelper.mSelectedTabNo = 102;
					Intent intent = new Intent(TopActivity.this, NowSessionActivity.class);
					TopActivity.this.startActivityForResult(intent, 0);	
				}
			}
		});
		
		
        final AppCompatImageView schedule_aciv = (AppCompatImageView) findViewById(R.id.activity_top_schedule_aciv);
		schedule_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					// Today is taken in the Asia/Tokyo zone and formatted the same way as each
					// conference day below, so both strings can be compared as text.
					String scheduleName = "";
					boolean today_flg = false;
					
					Locale locale = Locale.JAPAN;
					TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
					Calendar calendar = Calendar.getInstance(timeZone, locale);
					calendar.setTimeZone(timeZone);
					scheduleName = StringConverter.convertDetailStringFromCalendarSchedule(calendar);
					
					ArrayList<AppSettingInfo> appSettingInfo_array;
					if (mLanguage == LanguageManager.LANGUAGE_JP) {
						appSettingInfo_array = ((SocietyApplication) getApplication()).getDatabaseManager().selectAppSettingInfoData();
					} else {
						appSettingInfo_array = ((SocietyApplication) getApplication()).getDatabaseManagerEn().selectAppSettingInfoData();
					}
					
					Calendar conferenceStartCal;
					String calName;
					// Row 0 of the app settings must exist. The loop steps one day per pass from
					// the start date: with three conference days, today is compared with day 1,
					// day 2 and day 3, and a match opens that day.
					conferenceStartCal = StringConverter.convertCalendarFromString(appSettingInfo_array.get(0).mConferenceStartDate);
					for (int i = 0; i < appSettingInfo_array.get(0).conferenceDayCount; i++) {
						calName = StringConverter.convertDetailStringFromCalendarSchedule(conferenceStartCal);
						if (scheduleName.equals(calName)) {
							Intent intent;
							// The resource flag decides both the screen and the extra key:
							// MySchedule takes "Date", MyScheduleBookmark takes "CALENDERDATE".
							if(TopActivity.this.getResources().getBoolean(R.bool.myscadule_flag)){
								intent = new Intent(TopActivity.this, MySchedule.class);
								intent.putExtra("Date", calName);
							} else {
								intent = new Intent(TopActivity.this, MyScheduleBookmark.class);
								intent.putExtra("CALENDERDATE", calName);
							}
							TopActivity.this.startActivityForResult(intent, 0);
							today_flg = true;
						}
						conferenceStartCal.add(Calendar.DATE, 1);
					}
					
					// When today is outside the conference, the stored start date string is passed
					// unchanged rather than in the formatted form used for a matching day.
					if (today_flg == false) {
						// 今日が会期外の場合は初日を表示
						Intent intent;
						if(TopActivity.this.getResources().getBoolean(R.bool.myscadule_flag)){
							intent = new Intent(TopActivity.this, MySchedule.class);
							intent.putExtra("Date", appSettingInfo_array.get(0).mConferenceStartDate);
						} else {
							intent = new Intent(TopActivity.this, MyScheduleBookmark.class);
							intent.putExtra("CALENDERDATE", appSettingInfo_array.get(0).mConferenceStartDate);
						}
						TopActivity.this.startActivityForResult(intent, 0);
					}
				}
			}
		});
		
        final AppCompatImageView map_aciv = (AppCompatImageView) findViewById(R.id.activity_top_map_aciv);
		map_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					AnalyticsManager.sendView("Map View", TopActivity.this);
					boolean isMapDirect = false;
					// The map screen opens directly only when tblCommonList exists and has entries
					// of type 10; otherwise IntentMap.MapMove chooses the map view.
					if (LibraryManager.checkTable(TopActivity.this, "tblCommonList")) {
						ArrayList<CommonListData> common_array = LibraryManager.selectCommonListAtType(TopActivity.this, 10, true);
						if (common_array.size() > 0) {
							isMapDirect = true;
						}
					}					
					if (isMapDirect) {
						Intent intent = new Intent(TopActivity.this, MapActivity.class);
						TopActivity.this.startActivityForResult(intent, 0);	
					} else {
						IntentMap.MapMove(TopActivity.this, getApplicationContext(), null);
					}
				}
			}
		});

        final AppCompatImageView search_main_aciv = (AppCompatImageView) findViewById(R.id.activity_top_search_main_aciv);
		search_main_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					// The shared tab number is set before each screen opens, each tile using its
					// own value.
					TabBarHelper.mSelectedTabNo = 104;
					Intent intent = new Intent(TopActivity.this, SearchListExpandActivity.class);
					TopActivity.this.startActivityForResult(intent, 0);	
				}
			}
		});
		
        final AppCompatImageView search_date_aciv = (AppCompatImageView) findViewById(R.id.activity_top_search_date_aciv);
		search_date_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					// This tile reads the language from LanguageManager at tap time instead of
					// using mLanguage.
					int selectedLanguage = LanguageManager.getLanguage(getApplicationContext());
					
					boolean today_ok = false;
					Locale locale = Locale.JAPAN;
					TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
					Calendar today_cal = Calendar.getInstance(timeZone, locale);
					today_cal.setTimeZone(timeZone);
					String todayCheckDate = StringConverter.convertDetailStringFromCalendarSchedule(today_cal);
					
					
					ArrayList<AppSettingInfo> appSettingInfo_array;
					if (selectedLanguage == LanguageManager.LANGUAGE_JP) {
						appSettingInfo_array = ((SocietyApplication) getApplication()).getDatabaseManager().selectAppSettingInfoData();
					} else {
						appSettingInfo_array = ((SocietyApplication) getApplication()).getDatabaseManagerEn().selectAppSettingInfoData();
					}

					
					Calendar calendar = null;
					calendar = StringConverter.convertCalendarFromString(appSettingInfo_array.get(0).mConferenceStartDate);
					// Same day walk as the schedule tile, but a matching day or the first day
					// opens CalendarLandscapeActivity under the "Date" extra.
					for (int i = 0; i < appSettingInfo_array.get(0).conferenceDayCount; i++) {
						String today_str2 = StringConverter.convertDetailStringFromCalendarSchedule(calendar);
						if (todayCheckDate.equals(today_str2)) {
							today_ok = true;
							Intent intent = new Intent(TopActivity.this, CalendarLandscapeActivity.class);
							intent.putExtra("Date", today_str2);
							TopActivity.this.startActivityForResult(intent, 0);
						}
						calendar.add(Calendar.DATE, 1);
					}
					if (today_ok == false) {
						Intent intent = new Intent(TopActivity.this, CalendarLandscapeActivity.class);
						intent.putExtra("Date", appSettingInfo_array.get(0).mConferenceStartDate);
						TopActivity.this.startActivityForResult(intent, 0);
					}
				}
			}
		});

        final AppCompatImageView search_category_aciv = (AppCompatImageView) findViewById(R.id.activity_top_search_category_aciv);
		search_category_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					TabBarHelper.mSelectedTabNo = 0;
					Intent intent = new Intent(TopActivity.this, SearchCategoryActivity.class);
					TopActivity.this.startActivityForResult(intent, 0);	
				}
			}
		});
		
        final AppCompatImageView website_aciv = (AppCompatImageView) findViewById(R.id.activity_top_website_aciv);
		website_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					TabBarHelper.mSelectedTabNo = 0;
					String strName;
					if (mLanguage == LanguageManager.LANGUAGE_JP) {
						strName = getString(R.string.TITLE_LIVE_VIEW);
					} else {
						strName = getString(R.string.TITLE_LIVE_VIEW_EN);
					}
					// List type 26 goes through voidCommonList, which opens a single entry
					// directly or a list titled with strName.
					voidCommonList(26, false, strName);
				}
			}
		});
		
        final AppCompatImageView audience_aciv = (AppCompatImageView) findViewById(R.id.activity_top_audience_aciv);
		audience_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TopActivity.this.isSQLAvailable(true)) {
					AnalyticsManager.sendView("Information for Participants Search View", TopActivity.this);
					
					// Participant information opens the common list of type 0 when tblCommonList
					// has such entries; otherwise it falls back to a language-specific PDF whose
					// name begins with a slash.
					boolean isDirect = false;
					if (LibraryManager.checkTable(TopActivity.this, "tblCommonList")) {
						ArrayList<CommonListData> common_array = LibraryManager.selectCommonListAtType(TopActivity.this, 0, true);
						if (common_array.size() > 0) {
							isDirect = true;
						}
					}
					if (isDirect) {
						Intent intent = new Intent(TopActivity.this, CommonListActivity.class);
						intent.putExtra("LISTTYPE", 0);
						TopActivity.this.startActivityForResult(intent, 0);	
					} else {
						String strFName = "";
						String strName = "";
						if (mLanguage == LanguageManager.LANGUAGE_JP) {
							strFName = "/audience.pdf";
							strName = getString(R.string.TITLE_AUDIENCE);
						} else {
							strFName = "/en_audience.pdf";
							strName = getString(R.string.TITLE_AUDIENCE_EN);
						}
						Intent intent = new Intent(TopActivity.this, PdfActivity.class);
						intent.putExtra("INTENT_TITLE", strName);
						intent.putExtra("FILE_NAME", strFName);
						TopActivity.this.startActivityForResult(intent, 0);	
					}
				}
			}
		});
		
		final AppCompatImageView info_aciv = (AppCompatImageView) findViewById(R.id.activity_top_info_aciv);
		info_aciv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The information tile opens without any SQL check.
				TabBarHelper.mSelectedTabNo = 0;
				Intent intent = new Intent(TopActivity.this, SearchInformationActivity.class);
				TopActivity.this.startActivityForResult(intent, 0);	
			}
		});
		
		final AppCompatImageView greeting_chairman_aciv = (AppCompatImageView) findViewById(R.id.activity_top_greeting_chairman_aciv);
		if (greeting_chairman_aciv != null) {
			greeting_chairman_aciv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (TopActivity.this.isSQLAvailable(true)) {
						ArrayList<AppSettingInfo> appSettingInfo_array;
						if (mLanguage == LanguageManager.LANGUAGE_JP) {
							appSettingInfo_array = ((SocietyApplication) getApplication()).getDatabaseManager().selectAppSettingInfoData();  
						} else {
							appSettingInfo_array = ((SocietyApplication) getApplication()).getDatabaseManagerEn().selectAppSettingInfoData();  
						}
						
						// Exactly one president name opens the greeting directly; zero or several
						// names open the selection screen.
						if (appSettingInfo_array.get(0).mPresidentCnvNames.size() == 1) {
							TabBarHelper.mSelectedTabNo = 0;
							Intent intent = new Intent(TopActivity.this, GreetingChairman.class);
							TopActivity.this.startActivityForResult(intent, 0);	
						} else {
							TabBarHelper.mSelectedTabNo = 0;
							Intent intent = new Intent(TopActivity.this, GreetingChairman_Select.class);
							TopActivity.this.startActivityForResult(intent, 0);	
						}
					}
				}
			});
		}
		
		// 言語切替が有効なときのみ
		if(this.getResources().getBoolean(R.bool.language_flag)){
			final AppCompatImageView language_aciv = (AppCompatImageView) findViewById(R.id.activity_top_language_aciv);
			language_aciv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
			        // Toggles the stored language: "1" is written while the screen is Japanese and
			        // "0" otherwise. ChangeLanguage makes the next onCreate start a download.
			        String languageVisible = "";
	        		if (mLanguage == LanguageManager.LANGUAGE_JP) {
		        		languageVisible = "1";
	        		} else {
		        		languageVisible = "0";
	        		}
					LanguageManager.setLanguageString(getApplicationContext(), languageVisible);
					SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("ChangeLanguage", true);
					editor.commit();
					// The restart result goes to whichever activity started this one for a result,
					// which can then restart its own screen.
					TopActivity.this.setResult(ACTIVITY_RESULT_RESTART);
					
					// With the standard launch mode, FLAG_ACTIVITY_CLEAR_TOP for this same class
					// finishes the current instance and creates a new one, which reads the new
					// language in onCreate.
					Intent intent = new Intent(TopActivity.this, TopActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					TopActivity.this.startActivity(intent);
					
				}
			});
		}
		
		// 座長 Chair 一覧
		final AppCompatImageView chair_aciv = (AppCompatImageView) findViewById(R.id.activity_top_chair_aciv);
		if (chair_aciv != null) {
			chair_aciv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (TopActivity.this.isSQLAvailable(true)) {
						TabBarHelper.mSelectedTabNo = 0;
						Intent intent = new Intent(TopActivity.this, SearchDoctorActivity.class);
						TopActivity.this.startActivityForResult(intent, 0);	
					}
				}
			});
		}
		
		final AppCompatImageView questionnaire_aciv = (AppCompatImageView) findViewById(R.id.activity_top_questionnaire_aciv);
		if (questionnaire_aciv != null) {
			questionnaire_aciv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (TopActivity.this.isSQLAvailable(true)) {
						TabBarHelper.mSelectedTabNo = 0;
						String strName;
						if (mLanguage == LanguageManager.LANGUAGE_JP) {
							strName = getString(R.string.TITLE_SERVIRY);
						} else {
							strName = getString(R.string.TITLE_SERVIRY_EN);
						}
						// List type 25 is the survey list, handled by voidCommonList like the live
						// view tile.
						voidCommonList(25, false, strName);
					}
				}
			});
		}
		
		// Tapping the update notice hides it and clears its slide animation before the download
		// screen opens, or before the network toast when offline.
		final AppCompatTextView checkDownLoad = (AppCompatTextView) findViewById(R.id.activity_top_db_check_actv);
		checkDownLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkDownLoad.setAnimation(null);
				checkDownLoad.setVisibility(View.INVISIBLE);
				
				SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
				// 更新チェック : ダウンロード
				if(NetworkManager.isNetworkConnected(getApplicationContext())){
					intentDownloadProgress();
				} else {
					// ネットワークエラー
					String str = "";
					if (mLanguage == LanguageManager.LANGUAGE_JP) {
						str = getString(R.string.NETWORK_ERR);
					} else {
						str = getString(R.string.NETWORK_ERR_EN);
					}
					boolean fastNetErr = settings.getBoolean("FastNetErr", true);
					if(fastNetErr == true){
		        		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
					}else{
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("FastNetErr", false);
						editor.commit();
					}
				}
			}
		});
		// The notice text is set here per language, after the listener, so its height is known
		// only after layout; that is why onWindowFocusChanged measures it.
		String strName;
		if (mLanguage == LanguageManager.LANGUAGE_JP) {
			strName = getString(R.string.TITLE_CHECK_CURRENT_FILES);
		} else {
			strName = getString(R.string.TITLE_CHECK_CURRENT_FILES_EN);
		}
		checkDownLoad.setText(strName);
	}
	
    /**
     * Result code that makes onActivityResult start a new TopActivity and finish this one; the
     * language tile also sets it as this screen's own result.
     */
    private static final int ACTIVITY_RESULT_RESTART = 1;

    /**
     * Throws a NullPointerException whose message is the error_config string formatted with the
     * setting name.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                getString(R.string.error_config, name));
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every screen here is started with request code 0, so only resultCode decides the action.
    	Log.d("Onactiviey", "onActivityResult " + resultCode);
		if (resultCode == ACTIVITY_RESULT_RESTART) {
			// The new instance is started before this one finishes, so the task is not left empty
			// in between.
			Intent intent = new Intent(TopActivity.this, TopActivity.class);
			startActivity(intent);
			finish();
		}
	}

	
    /**
     * Returns the bookmarks of the given type from the current language's database; callers pass 1
     * for sessions and 0 for abstracts.
     */
    public ArrayList<BookmarkData> bookmarkSyncViewDidShow(int type) {
    	ArrayList<BookmarkData> bookmarkDatas = new ArrayList<BookmarkData>();
    	if (mLanguage == LanguageManager.LANGUAGE_JP) {
    		bookmarkDatas = ((SocietyApplication) getApplication()).getDatabaseManager().bookmarkDatasWithType(type);
    	} else {
    		bookmarkDatas = ((SocietyApplication) getApplication()).getDatabaseManagerEn().bookmarkDatasWithType(type);
    	}    	
    	return bookmarkDatas;
    }
    
	/**
	 * インスタンス保存用変数
	 */
	private boolean mIsUpdateCheck = true;
	
    /**
     * セッション、抄録用のUserIDパーサー
     */
    private SessionUserIDParser.NewUserIDParserListener mUserIDParserListener = null;
    /**
     * Parser listeners are created once by their create methods and reused on every later sync
     * round of this instance.
     */
    private AbstractUserIDParser.NewUserIDParserListenerAbstract mAbstractListener = null;
    private PersonUserIDParser.NewUserIDParserListenerPerson mPersonListener = null;
    
    /**
     * カレンダー同期用のリスナー
     */
    private SyncGoogleCalendar.NewGoogleCalendarSyncListener mSyncListener = null;
    
    /**
     * Code 0 merges any abstract bookmarks with merge type 0, then marks the abstract parse
     * finished and runs finish_message. Codes 1, 103 and 104 count as login errors; any other code
     * counts as a general error, each followed by its message check.
     */
    private void createAbstractIDParserListener(){
    	if(mAbstractListener == null){
    		mAbstractListener = new AbstractUserIDParser.NewUserIDParserListenerAbstract() {
    			/**
    			 * 処理完了時に呼び出される
    			 */
    			@Override
    			public void onFinishParse(ArrayList<BookmarkData> userIdDatas, int code) {  
    				if(code == 0){
	    				// 処理完了
	    				if (userIdDatas != null) {
	    					// 更新情報あり
	    					MargeDataBase.perse(userIdDatas, TopActivity.this, 0);
	    					Finish_flg_abstract = true;
	    					Message_OK_abstract = true;
	    					finish_message();
	    				}else{
	    					// 処理完了
	    					Finish_flg_abstract = true;
	    					Message_OK_abstract = true;
	    					finish_message();
	    				}
    				} else {
    					// ネットワークエラー
    					if(code == 1){
    	       				// Login エラー
    	       				Error_flg_abstract_login = true;
    	       				error_message_login();
    	       				
    	    			} else if(code == 103 || code == 104){
           					// Login エラー
       						Error_flg_abstract_login = true;
       						error_message_login();
    					} else {
       						Error_flg_abstract = true;
       						error_message();
    					}
    				}
    			}
    		};
    	}
    }
    
    /**
     * Same handling as the abstract listener, but it merges session bookmarks with merge type 1
     * and sets the session flags.
     */
    private void createUserIDParserListener(){
    	if(mUserIDParserListener == null){
    		mUserIDParserListener = new SessionUserIDParser.NewUserIDParserListener() {
    			/**
    			 * 処理完了時に呼び出される
    			 */
    			@Override
    			public void onFinishParse(ArrayList<BookmarkData> userIdDatas, int code) {
    				if(code == 0){
        				// 処理完了
    					if (userIdDatas != null) {
    						// 更新情報あり
    						MargeDataBase.perse(userIdDatas, TopActivity.this, 1);
    						Finish_flg_session = true;
    						Message_OK_session = true;
    						finish_message();
    					}else{
        					// 処理完了
    						Finish_flg_session = true;
    						Message_OK_session = true;
    						finish_message();
    					}
    				} else {
    					// ネットワークエラー
    					if(code == 1){
    	       				// Login エラー
    	       				Error_flg_session_login = true;
    	       				error_message_login();
    					} else if(code == 103 || code == 104){
           					// Login エラー
       						Error_flg_session_login = true;
       						error_message_login();
    					} else {
       						Error_flg_session = true;
       						error_message();
    					}
    				}
    			}
    		};
    	}
    }
    
	/**
	 * Code 0 merges the person bookmarks through MargeDatabasePerson, then sets the person flags
	 * and runs finish_message; a non-zero code changes no flag.
	 */
	private void createUserIDPersonListener(){
    	if(mPersonListener == null){
    		mPersonListener = new PersonUserIDParser.NewUserIDParserListenerPerson() {
    			/**
    			 * 処理完了時に呼び出される
    			 */
    			@Override
    			public void onFinishParse(ArrayList<PersonBookmarkData> personBookmarkDatas, int code) {
    				if(code == 0){
        				// 処理完了
    					if (personBookmarkDatas != null) {
    						// 更新情報あり
    						MargeDataBase.MargeDatabasePerson(TopActivity.this, personBookmarkDatas);
    						Finish_flg_person = true;
    						Message_OK_person = true;
    						finish_message();
    					}else{
        					// 処理完了
    						Finish_flg_person = true;
    						Message_OK_person = true;
    						finish_message();
    					}
    				}
    				// A person sync error shows no message of its own: the messages are for the
    				// session and abstract syncs, which fail along with it.
    			}
    		};
    	}
    }
	
    /** 
     * SQL更新チェック用のリスナー
     */
    private SQLParser.NewUserIDParserListenerSQL updateCheckListenerSQL = new SQLParser.NewUserIDParserListenerSQL() {
		// Only code 0 with a non-null list counts as an update. NEED_UPDATE is stored so onResume
		// can restore the notice, and the notice slides down over 500 ms with deceleration;
		// fill-after keeps it in its final place.
		@Override
		public void onFinishParse(ArrayList<SQLUpdateData> updateDatas, int code) {
			// 処理完了
			if (code == 0 && updateDatas != null) {
				// SQLの更新があればチェック
				SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("NEED_UPDATE", true);
				editor.commit();

				AnimationSet as = new AnimationSet(false);
				as.setFillEnabled(true);
				as.setFillAfter(true);
				as.setDuration(500);
				as.setInterpolator(new DecelerateInterpolator());

				AppCompatTextView textUpdate = (AppCompatTextView) findViewById(R.id.activity_top_db_check_actv);
				textUpdate.setVisibility(View.VISIBLE);

				// The slide starts one notice height above its place: with mCheckDownLoadH of 48
				// it moves from -48 px to 0.
				float fromXDelta = 0.0f;
				float toXDelta = 0.0f;
				float fromYDelta = -mCheckDownLoadH;
				float toYDelta = 0.0f;
				TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
				as.addAnimation(ta);
				textUpdate.startAnimation(as);
				
				// Clearing the field stops onWindowFocusChanged from starting another SQL check
				// once an update has been found; any other result leaves it set.
				updateCheckListenerSQL = null;
			}
		}
	};
    
    /**
     * 画面表示時イベント
     * ブックマーク同期とヘッダー画像の設定を行う
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
    	
    	// Once the update check has run, the notice is restored from NEED_UPDATE; before that it
    	// keeps the layout's visibility until the SQL listener answers.
    	if (mIsUpdateCheck == false) {
    		boolean isNeedUpdate = settings.getBoolean("NEED_UPDATE", false);
    		
    		AppCompatTextView textUpdate = (AppCompatTextView) findViewById(R.id.activity_top_db_check_actv);
			if (isNeedUpdate) {
				textUpdate.setVisibility(View.VISIBLE);
			} else {
				textUpdate.setAnimation(null);
				textUpdate.setVisibility(View.INVISIBLE);
			}
    	}

		// Bookmark sync needs the resource flag, ACTIVITY_END (set by onUserLeaveHint and the back
		// key), valid SQL files and LibraryManager's merge check; ACTIVITY_END is cleared after
		// one attempt.
		if(this.getResources().getBoolean(R.bool.bookmark_marge_flag)){	
			if(this.getActivityEnd() && FileManager.isSqlFilesDownload(mSocietyNo, TopActivity.this, getApplicationContext()) && FileManager.checkSqlFileSize(mSocietyNo, TopActivity.this, getApplicationContext()) && LibraryManager.isBookmarkMerge(this)){
		    	String BookmarkID = "";
		    	String calendarID = "";
		    	// The bookmark id comes from the default shared preferences under a
		    	// language-specific key, while the calendar id comes from the PREFERENCES_FILE
		    	// preferences.
		    	SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(this);
		    	if (mLanguage == LanguageManager.LANGUAGE_JP) {
		    		BookmarkID = preferenceSettings.getString("bookmark_id", "");
		    	} else {
		    		BookmarkID = preferenceSettings.getString("bookmark_id_en", "");
		    	}
		    	calendarID = settings.getString("CalendarID", "");
		    	
		    	// With no bookmark id, only the calendar is synced, and only when a calendar id is
		    	// stored.
		    	if(BookmarkID.length() == 0){
		    		if(calendarID.length() > 0){
						String msg = "";
						if (mLanguage == LanguageManager.LANGUAGE_JP) {
							msg = getString(R.string.TITLE_BOOKMARKDURINGSYNC);
						} else {
							msg = getString(R.string.TITLE_BOOKMARKDURINGSYNC_EN);
						}
		    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		    			
						mSyncListener = new SyncGoogleCalendar.NewGoogleCalendarSyncListener() {
		    				@Override	
			    			public void onFinishSync(Boolean success) {
			    				
			    			}
						};
		    			SyncGoogleCalendar.syncData(mSyncListener, this);
	    			}
	    		} else {
		    		if(NetworkManager.isNetworkConnected(getApplicationContext())){
	    				// The finish and error flags are reset before the three parses start, so
	    				// finish_message and the error messages follow this round only.
	    				Finish_flg_abstract = false;
	    				Finish_flg_session = false;
	    				Error_flg_abstract = Error_flg_session = Error_flg_abstract_login = Error_flg_session_login = false;
		    			
		    			String msg = "";
						if (mLanguage == LanguageManager.LANGUAGE_JP) {
							msg = getString(R.string.TITLE_BOOKMARKDURINGSYNC);
						} else {
							msg = getString(R.string.TITLE_BOOKMARKDURINGSYNC_EN);
						}
		    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	
		    			// セッションのId management
		    			ArrayList<BookmarkData> bookmarkData = bookmarkSyncViewDidShow(1);
		    			// セッションのIDを管理(1は固定)
		    			createUserIDParserListener();
		    			SessionUserIDParser.getData(mUserIDParserListener, BookmarkID, bookmarkData, getApplicationContext());

		    			// 抄録のId management
		    			ArrayList<BookmarkData> bookmarkData2 = bookmarkSyncViewDidShow(0);
		    			// 抄録のIDを管理(0は固定)
		    			createAbstractIDParserListener();
		    			AbstractUserIDParser.getData(mAbstractListener, BookmarkID, bookmarkData2, getApplicationContext());
		    			
		    			// Persom management
		    			ArrayList<PersonBookmarkData> persomData = LibraryManager.bookmarkDatasPerson(TopActivity.this);
		    			// PersomのIDを管理
		    			createUserIDPersonListener();
		    			PersonUserIDParser.getData(mPersonListener, BookmarkID, persomData, getApplicationContext());
		    			
		    			// カレンダー同期
						mSyncListener = new SyncGoogleCalendar.NewGoogleCalendarSyncListener() {
		    				@Override	
			    			public void onFinishSync(Boolean success) {
			    				
			    			}
						};
		    			if(calendarID.length() != -1){
		    				SyncGoogleCalendar.syncData(mSyncListener, this);
		    			}
		    		}else{
		    			// ネットワークエラー
						String msg = "";
						if (mLanguage == LanguageManager.LANGUAGE_JP) {
							msg = getString(R.string.MSG_ERR_BOOKMARKSYNC_NETWORK);
						} else {
							msg = getString(R.string.MSG_ERR_BOOKMARKSYNC_NETWORK_EN);
						}
		    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	                }
	    		}
	    		// Cleared whether or not the sync ran, so returning to this screen needs another
	    		// leave before the next sync.
	    		saveActivityEnd(false);
			}
		}
		
		AppCompatImageView top_image = (AppCompatImageView)findViewById(R.id.activity_top_background);

		String mHeader_file = "";
		float screenHeight = 0;
		float screenWidth = 0;

    	// From API 30 the current window bounds give the size; older versions use the display's
    	// real size, which includes system bars.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //AndroidVersion 11以上(11: API30)
    		WindowMetrics wm = this.getWindowManager().getCurrentWindowMetrics();
            screenWidth = wm.getBounds().width();
            screenHeight = wm.getBounds().height();
    	}
    	else{
    		//Use older API
    		Display dp = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		Point point = new Point();
    		dp.getRealSize(point);
    		screenWidth = point.x;
    		screenHeight = point.y;
    	}
    	
        // 縦横比が2以上の縦長画面では縦長用のヘッダー画像を使う
        mHeader_file = getString(R.string.HEADER_IMAGE_FILE_NAME);
        // The fallback header names are tried only when the primary header file is missing. The
        // long variant is chosen inside each branch, so each base name has its own tall version;
        // the primary one stays when its tall version is missing.
        if (!FileManager.isFileExists(mHeader_file, TopActivity.this)) {
	        mHeader_file = getString(R.string.HEADER_IMAGE_FILE_NAME_2);
            // The tall image is chosen when height over width is at least 2: 1080 by 2340 gives
            // 2.17 and uses it, 1080 by 1920 gives 1.78 and does not. A width of 0 skips the
            // ratio.
            if(screenWidth != 0 && (screenHeight / screenWidth >= 2))
			{
				mHeader_file = getString(R.string.HEADER_IMAGE_FILE_NAME_2L);
			}
		} else {
              if(screenWidth != 0 && (screenHeight / screenWidth >= 2) && FileManager.isFileExists(getString(R.string.HEADER_IMAGE_FILE_NAME_L), TopActivity.this)){
				mHeader_file = getString(R.string.HEADER_IMAGE_FILE_NAME_L);
			}
		}

		// Header names from the fallback branch were not checked for existence, so the file is
		// checked here before it is opened.
		if (top_image != null && FileManager.isFileExists(mHeader_file, TopActivity.this)) {
			File file;
			file = FileManager.getFile(mHeader_file, TopActivity.this);
			try (FileInputStream in = new FileInputStream(file)) {
				// The stream is closed after decoding. A file that does not decode gives a null
				// bitmap and an empty drawable, not an exception.
				Bitmap bmp = BitmapFactory.decodeStream(in);
				top_image.setImageDrawable(new BitmapDrawable(bmp));
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		
		// The item image uses the language's off-image file and is replaced only when that file
		// exists.
		String imagename_off = "";
		if (mLanguage == LanguageManager.LANGUAGE_JP) {
			imagename_off = getString(R.string.ITEM_OFF_IMAGE_FILE_NAME);
		} else {
			imagename_off = getString(R.string.ITEM_OFF_IMAGE_FILE_NAME_EN);
		}
		if (activity_top_item_aciv != null && FileManager.isFileExists(imagename_off, TopActivity.this)) {
			File file;
			file = FileManager.getFile(imagename_off, TopActivity.this);
			try (FileInputStream in = new FileInputStream(file)) {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				activity_top_item_aciv.setImageBitmap(bmp);
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
    }
    
    /**
     * With isSQL false, availability is only whether tblCommonList exists; the same toast follows
     * any false result.
     */
    public boolean isSQLAvailable(boolean isSQL){
    	boolean isAvailable = false;
    	
    	if (isSQL == true) {
			// True means the SQL files are present and of the checked size, and
			// that opens the screen. Every false result also shows the "no SQL file" toast, so
			// callers only branch on the result.
			if(!FileManager.isSqlFilesDownload(mSocietyNo, TopActivity.this, getApplicationContext())){
				isAvailable = false;
			}else if(FileManager.checkSqlFileSize(mSocietyNo, TopActivity.this, getApplicationContext())){
				isAvailable = true;
			}
    	} else {
    		if (LibraryManager.checkTable(this, "tblCommonList") == false) {
				isAvailable = false;
    		} else {
				isAvailable = true;
    		}
    	}
    	
		if(isAvailable == false){
			// SQL未取得
			String msg = "";
			if (mLanguage == LanguageManager.LANGUAGE_JP) {
				msg = getString(R.string.MESSAGE_SQL_NOFILE);
			} else {
				msg = getString(R.string.MESSAGE_SQL_NOFILE_EN);
			}
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			isAvailable = false;
		}
		
		return isAvailable;
    }
    
    /**
     * Opens one list entry directly or the list screen. The gate needs valid SQL files and
     * tblCommonList, and a failure shows the toast and returns. Exactly one entry with non-empty
     * information opens it, and zero or several entries open CommonListActivity with strName and
     * listType.
     */
    public void voidCommonList(int listType, boolean isHttp, String strName) {
		// CommonDB
		if(!FileManager.isSqlFilesDownload(mSocietyNo, TopActivity.this, getApplicationContext())
				|| !FileManager.checkSqlFileSize(mSocietyNo, TopActivity.this, getApplicationContext())
				|| LibraryManager.checkTable(TopActivity.this, "tblCommonList") == false) {
			// SQL未取得、またはCommonListがない
			String strName2 = "";
			if (mLanguage == LanguageManager.LANGUAGE_JP) {
				strName2 = getString(R.string.MESSAGE_SQL_NOFILE);
			} else {
				strName2 = getString(R.string.MESSAGE_SQL_NOFILE_EN);
			}
			Toast.makeText(getApplicationContext(), strName2, Toast.LENGTH_SHORT).show();
			return;// 処理を抜ける
		}
		
		ArrayList<CommonListData> common_array = LibraryManager.selectCommonListAtType(TopActivity.this, listType, true);
		if (common_array.size() == 1) {
			CommonListData commons = common_array.get(0);
			if (commons.mInformation != null && commons.mInformation.length() != 0) {
				// Content type is compared ignoring case; "web" opens the external viewer when
				// isHttp is true, else WebActivity with TITLE and URL, while any type other than
				// web or file opens nothing.
				if (commons.mContentsType.equalsIgnoreCase("web")) {
					// WebView
					if (isHttp) {
						Uri uri = Uri.parse(commons.mInformation);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);  
			            startActivity(i); 
					} else {
						Intent intent = new Intent(TopActivity.this, WebActivity.class);
						intent.putExtra("TITLE", commons.mListTitle);
						intent.putExtra("URL", commons.mInformation);
						TopActivity.this.startActivityForResult(intent, 0);
					}
				} else if (commons.mContentsType.equalsIgnoreCase("file")) {
					// For a file entry, the information text is the file name passed to the PDF
					// screen.
					String strFName = commons.mInformation;
					if (mLanguage != LanguageManager.LANGUAGE_JP) {
						// English files are saved with an "en_" prefix (DownloadTaskArray).
						strFName = "en_" + strFName;
					}
					
					Intent intent = new Intent(TopActivity.this, PdfActivity.class);
					intent.putExtra("INTENT_TITLE", commons.mListTitle);
					intent.putExtra("FILE_NAME", strFName);
					TopActivity.this.startActivityForResult(intent, 0);	
				}
			}
		} else {
			Intent intent = new Intent(TopActivity.this, CommonListActivity.class);
			intent.putExtra("TITLE", strName);
			intent.putExtra("LISTTYPE", listType);
			TopActivity.this.startActivityForResult(intent, 0);
		}
    }

	/**
	 * Starts the beacon service only when SQL files are present and pass the size check, a default
	 * Bluetooth adapter exists and the device has Bluetooth LE.
	 */
	private void beeconInit() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isBlueToothAvailable = (bluetoothAdapter != null);
		boolean isBLEAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		
		if (FileManager.isSqlFilesDownload(mSocietyNo, TopActivity.this, getApplicationContext())) {
			if (FileManager.checkSqlFileSize(mSocietyNo, TopActivity.this, getApplicationContext()) && isBlueToothAvailable && isBLEAvailable) {
				startService(new Intent(this, IBeaconService.class));
			}
		}
	}
	
	/**
	 * Writes ACTIVITY_END with commit, so the value is stored before this method returns and
	 * onResume reads it as the sign to sync bookmarks.
	 */
	private void saveActivityEnd(boolean isEnd) {
		SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ACTIVITY_END", isEnd);
		editor.commit();
	}
	/**
	 * Reads ACTIVITY_END, false when never written, so the first onResume after install does not
	 * sync bookmarks.
	 */
	private boolean getActivityEnd() {
		SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
		return settings.getBoolean("ACTIVITY_END", false);
	}
	
    public void error_message(){
		// The error toast is shown only after both the session and the abstract parse have failed,
		// so a single failure stays silent.
		if (Error_flg_session && Error_flg_abstract) {
			// 抄録、セッション
			String strName = "";
			if (LanguageManager.getLanguage(getApplicationContext()) == 0) {
				strName = getString(R.string.MSG_ERR_BOOKMARKSYNC);
			} else {
				strName = getString(R.string.MSG_ERR_BOOKMARKSYNC_EN);
			}
			Toast.makeText(getApplicationContext(), strName, Toast.LENGTH_SHORT).show();
		}
    }
	
    public void error_message_login(){
		// The login toast needs both login flags.
		if (Error_flg_session_login && Error_flg_abstract_login) {
			// 抄録、セッション
			String strName = "";
			if (LanguageManager.getLanguage(getApplicationContext()) == 0) {
				strName = getString(R.string.MSG_ERR_BOOKMARKSYNC_INCORRECT);
			} else {
				strName = getString(R.string.MSG_ERR_BOOKMARKSYNC_INCORRECT_EN);
			}
			Toast.makeText(getApplicationContext(), strName, Toast.LENGTH_SHORT).show();			
		}
    }
	
    /**
     * Each success callback calls this, so with both session and abstract finished, a later person
     * success syncs the calendar again. mSyncListener is whatever onResume last assigned, which
     * happens after the three parses start.
     */
    public void finish_message(){
    	SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
    	String calendarID = settings.getString("CalendarID", "");
    	
		// One OK message is enough: both parses must have finished, but either success counts.
		if (Finish_flg_session && Finish_flg_abstract && (Message_OK_abstract || Message_OK_session) ) {
			// 抄録、セッション
			if(FileManager.isSqlFilesDownload(mSocietyNo, TopActivity.this, getApplicationContext()) && FileManager.checkSqlFileSize(mSocietyNo, TopActivity.this, getApplicationContext())){
				if(calendarID.length() > 0){
				    SyncGoogleCalendar.syncData(mSyncListener, this);
				}
			}
		}
    }
	
	@Override
	public void onUserLeaveHint() {
		// Marks that the user left this screen, which makes the next onResume try a bookmark sync.
		saveActivityEnd(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records the leave and finishes the screen; any other key returns false without
		// calling the superclass.
		switch(keyCode) { 
			case KeyEvent.KEYCODE_BACK: 
				saveActivityEnd(true);
 				finish();
				return true; 
 		} 
		return false; 
	}
	
	/**
	 * On each focus gain this measures the notice once, may fetch new information and may run the
	 * SQL update check; losing focus does nothing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
	   super.onWindowFocusChanged(hasFocus);
	   if(hasFocus == true){
		   LanguageManager.getLanguage(TopActivity.this.getBaseContext());
			if (mCheckDownLoadH == 0) {
				// サイズは表示後はず。文字列で変わる。
				AppCompatTextView check = (AppCompatTextView) findViewById(R.id.activity_top_db_check_actv);
				// getHeight is 0 before layout, so measuring here, after the window is shown,
				// gives the real height; a 0 result is measured again on the next focus gain.
				mCheckDownLoadH = check.getHeight();
			}
			    
		   SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
			
	        boolean fastLogin = SettingManager.getFastLogin(mSocietyNo, TopActivity.this);
			
			// インフォメーションを取得
			String informationDate = SettingManager.getInformationDates(mSocietyNo, TopActivity.this);
	        // The information fetch starts from the stored information date and runs on every
	        // focus gain while the setting is true.
	        if(SettingManager.getInfomationFast(mSocietyNo, TopActivity.this) == true){
		        createGetInformationParserListener();
				GetInfomationParser.getData(mGetInformation, getApplicationContext(), informationDate);
	        }

			if (fastLogin == false) {
				if (mIsUpdateCheck) {
					if(NetworkManager.isNetworkConnected(getApplicationContext())){
						// The flag is cleared before the request, so neither a later focus gain
						// nor a recreated instance repeats the check; offline it stays true and
						// the next focus gain tries again.
						mIsUpdateCheck = false; 	
						// サーバーにSQLの更新をチェックするパス
						if (updateCheckListenerSQL != null) {
							String date = SettingManager.getUpdateDates(mSocietyNo, TopActivity.this);
							SQLParser.getData(updateCheckListenerSQL, getApplicationContext(), date);
						}						
					}
				}
			}
	   }
	}
	
	/**
	 * Created lazily by createGetInformationParserListener and reused for every information fetch
	 * of this instance.
	 */
	private GetInfomationParser.NewUserIDParserListenerGetInfo mGetInformation = null;
	private void createGetInformationParserListener(){
    	if(mGetInformation == null){
    		mGetInformation = new GetInfomationParser.NewUserIDParserListenerGetInfo() {
    			/**
    			 * 処理完了時に呼び出される
    			 */
    			@Override
    			public void onFinishParse(ArrayList<InformationData> informationDatas, int code) {
    				// A non-null list is saved in the current language's database, and on success
    				// the last entry's cUpDate becomes the next request date.
    				boolean setData = false;
    				AppCompatTextView text = (AppCompatTextView) findViewById(R.id.activity_top_info_count_actv);
    				int selectedLanguage = LanguageManager.getLanguage(getApplicationContext());
    				
    		    	if (informationDatas != null) {
    		    		if (selectedLanguage == LanguageManager.LANGUAGE_JP) {
	    		    		setData = ((SocietyApplication) getApplication()).getDatabaseManager().setInformationData(informationDatas);
    		    		}
    		    		else{
    		    			setData = ((SocietyApplication) getApplication()).getDatabaseManagerEn().setInformationData(informationDatas);
    		    		}
	    				if(setData){
	    					//Date
	    					String date = informationDatas.get(informationDatas.size() - 1).cUpDate;
    						SettingManager.setInformationDates(date, mSocietyNo, TopActivity.this);
	    				}
    		    	} else {
    		    		// A null list hides the count here, but the count below is recomputed from
    		    		// the database and sets the final visibility.
    		    		text.setVisibility(View.INVISIBLE);
    		    	}
    		    	ArrayList<InformationData> informationDatas2 = new ArrayList<InformationData>();
    		    	if (selectedLanguage == LanguageManager.LANGUAGE_JP) {
    		    		informationDatas2 = ((SocietyApplication) getApplication()).getDatabaseManager().selectInformationData(false);
		    		}
		    		else{
		    			informationDatas2 = ((SocietyApplication) getApplication()).getDatabaseManagerEn().selectInformationData(false);
		    		}
		    		// The badge shows the number of rows from selectInformationData(false), with
		    		// Locale.ENGLISH giving ASCII digits: three rows show "3", and none hide it.
		    		if(informationDatas2.size() == 0) {
			    		text.setVisibility(View.INVISIBLE);
		    		} else {
						text.setVisibility(View.VISIBLE);
						text.setText(String.format(Locale.ENGLISH, "%d", informationDatas2.size()));
		    		}
    			}
    		};
    	}
	}
	
	@Override
	public void onStart() {
		// Banner rotation restarts on every start when banner.txt exists; the runnable is created
		// anew each time.
		super.onStart();
		AnalyticsManager.sendView("Top Menu View", this);
		LanguageManager.getLanguage(this);
		
		if (GetReadFileText.isFileExists("banner.txt", getApplicationContext())) {
			changeBannerImage = new Runnable() {
				@Override
				public void run() {
					onCreateBannerTimer();
				}
			};
			// The first banner is shown at once instead of waiting for the first delay.
			onCreateBannerTimer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The rotation stops while the screen is hidden; onStart shows the next banner and
		// schedules it again.
		mHandlerBanner.removeCallbacks(changeBannerImage);
	}
    
    /**
     * Shows the banner at the stored index and stores the next index. With lines "a.gif,u1,5" and
     * "b.gif,u2,10" and bannar_no 1, it shows b.gif, schedules the next banner in 10 seconds and
     * stores 0.
     */
    public void onCreateBannerTimer() {
    	SharedPreferences settings = getSharedPreferences(SettingName, Context.MODE_PRIVATE);
		
    	SharedPreferences.Editor editor = settings.edit();
    	int bannarCnt = -1;
		ArrayList<String> banner_array;
		ArrayList<String> img_array = new ArrayList<String>();
		ArrayList<String> url_array = new ArrayList<String>();
		ArrayList<String> time_array = new ArrayList<String>();

		// Bannerの設定
		bannarCnt = settings.getInt("bannar_no", 0);// バナーの表示場所

		LanguageManager.getLanguage(this);
		// Checked again because the scheduled runnable can run after banner.txt has been removed;
		// without the file nothing changes and nothing is rescheduled.
		if (GetReadFileText.isFileExists("banner.txt", getApplicationContext())) {
			banner_array = ResourceUtility.fileRead("banner.txt", getApplicationContext());

			for(int i = 0;i < banner_array.size(); i++){
				// IMGURLTIME
				String temp[] = banner_array.get(i).split(",");

				// A three-field line is image, URL and display time in seconds.
				if(temp.length == 3){
					img_array.add(temp[0]);
					url_array.add(temp[1]);
					time_array.add(temp[2]);
				} else {
					// A line without exactly three comma fields is read as image,url pairs with no
					// display time, and the loop over the file stops there. With an odd field count
					// the last image has an empty URL.
					for(int j = 0; j < temp.length; j++){
						img_array.add(temp[j]);
						j++;
						url_array.add(j < temp.length ? temp[j] : "");
					}
					break;
				}
			}
		} else {
			return;
		}
		
		if(bannarCnt >= img_array.size()){
			bannarCnt = 0;
		}
		
		// Inserts "___2x" before every dot in the name, so "a.gif" becomes "a___2x.gif"; a name
		// with two dots gets the marker twice. The high-resolution name is loaded only when that
		// file exists; otherwise the plain one.
		String fName = img_array.get(bannarCnt).replaceAll("\\.", "___2x\\.");
		File imgFile = FileManager.getFile(fName, TopActivity.this);
		if(imgFile.exists()){
			img_array.set(bannarCnt, img_array.get(bannarCnt).replaceAll("\\.", "___2x\\."));
		}
		// The template's #BannerImage# placeholder is replaced with the local path of the chosen
		// image; both language branches do the same replacement.
		String strHtml = GifBannerHTML();

		String imgUrl = FileManager.getResourcesFilePath(img_array.get(bannarCnt), this);
		if(LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP){
			strHtml = strHtml.replaceAll("#BannerImage#", imgUrl);
		} else {
			strHtml = strHtml.replaceAll("#BannerImage#", imgUrl);
		}
		
		// url_array holds a URL (empty for a cut-short pair) for each image, so this wrap keeps the
		// index as it is.
		if(bannarCnt >= url_array.size()){
			bannarCnt = 0;
		}
		
		// The view is looked up again on each call, so imageViewFooterAnime is null until the
		// first banner is shown.
		imageViewFooterAnime = (BannerWebView) findViewById(R.id.activity_top_footer_bwv);
		imageViewFooterAnime.setVisibility(View.VISIBLE);
		
		mUuri = Uri.parse(url_array.get(bannarCnt));
		
		// JavaScript is enabled for the template's onclick, which calls window.web1.web_1(), and
		// file access lets the page load the local image path.
		imageViewFooterAnime.getSettings().setJavaScriptEnabled(true);// Androidでjavascriptを有効化
		imageViewFooterAnime.getSettings().setAllowFileAccess(true);
		
		// スクロールバーを非表示
		imageViewFooterAnime.setVerticalScrollbarOverlay(false);
		imageViewFooterAnime.setVerticalScrollBarEnabled(false);
		imageViewFooterAnime.setHorizontalScrollbarOverlay(false);
		imageViewFooterAnime.setHorizontalScrollBarEnabled(false);
		
		// The touch listener is attached only for a banner with a URL; once attached it stays for
		// later banners, where it checks mUuri itself.
		if(mUuri != null && url_array.get(bannarCnt).length() > 0) {
			imageViewFooterAnime.setOnTouchListener(onTouchListener);
		}
		
		// The asset base URL lets the template's relative css/gifbannar.css load from the app's
		// assets.
		imageViewFooterAnime.loadDataWithBaseURL("file:///android_asset/webview/", strHtml, "text/html", "utf-8", null);
		
		// Only the three-field form fills time_array. A banner from the pair-style lines has no
		// time and no next banner is scheduled, so the rotation stops at this one. A non-numeric
		// time throws NumberFormatException here.
		if(time_array.size() > bannarCnt && Integer.parseInt(time_array.get(bannarCnt)) > 0 ){
			int timer = Integer.parseInt(time_array.get(bannarCnt));

			if(mHandlerBanner != null){
				mHandlerBanner.removeCallbacks(changeBannerImage);
				// The time is in seconds: 5 gives a 5000 ms delay. Any pending rotation is removed
				// first, so only one stays queued.
				mHandlerBanner.postDelayed(changeBannerImage, timer * 1000);
			}
		}
		
		// Advance and wrap: with two images, index 1 becomes 2 and wraps to 0, and the result is
		// stored for the next call.
		bannarCnt++;
		
		if(bannarCnt >= img_array.size()){
			bannarCnt = 0;
		}
		editor.putInt("bannar_no", bannarCnt);
		editor.commit();
	}
	
	/**
	 * Touch on the banner: down dims it to half opacity and returns false so the web view still
	 * gets the event, move is consumed, and up restores full opacity and opens mUuri in a chooser.
	 * With an empty URL every touch is consumed.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override	
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.activity_top_footer_bwv) {
				if (mUuri != null && !mUuri.toString().equals("")) {
					int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN: {							
							imageViewFooterAnime.setAlpha(0.50f);
						}
						return false;
						case MotionEvent.ACTION_MOVE: {
						}
						return true;
						case MotionEvent.ACTION_UP: {
							imageViewFooterAnime.setAlpha(1.00f);
							
							if (mUuri != null && !mUuri.toString().equals("")) {
								Intent intent = new Intent(Intent.ACTION_VIEW, mUuri);
								startActivity(Intent.createChooser(intent, "起動アプリ選択"));
							}
						}
						return false;
					}
					return false;
				}
                return true;
            }
			return false;
		}
	};
	
	/**
	 * Builds the banner page from the diagonal in inches, since widthDp and heightDp hold pixels
	 * over dots per inch. For 1080 by 1920 at 420 dpi, 2.57 and 4.57 give 5.24 inches, so the
	 * small-screen page with the external stylesheet is used; above 7 inches a plain full-width
	 * page is used.
	 */
	public String GifBannerHTML(){
		int width = 0;
		int height = 0;
		float xdpi = 0;
		float ydpi = 0;
		float widthDp = 0;
		float heightDp = 0;
		DisplayMetrics dm = new DisplayMetrics();
		Display disp = getWindowManager().getDefaultDisplay();
		disp.getMetrics(dm);
		
		width = dm.widthPixels;
		height = dm.heightPixels;
		xdpi = dm.xdpi;
		ydpi = dm.ydpi;
		
		widthDp = width / xdpi;
		heightDp = height / ydpi;
		double screenSize = Math.sqrt(widthDp * widthDp + heightDp * heightDp);

		String str;
		str = "<!DOCTYPE html>";
		str += "\n<html>";
		str += "\n<head>";
		if(7.0 < screenSize){// 7インチより大きい画面
			str += "\n<meta name=\"viewport\" content=\"width=device-width\"/>";
			str += "\n</head>";
			str += "\n<body style=\"margin:0;height:100%;overflow:hidden;\">";
			str += "\n<div style=\"width:100%;text-align:center;\">\n<a href=\"javascript:void(0)\" onclick=\"window.web1.web_1();\"><img src=\"#BannerImage#\" style=\"width:100%\"></a>";
			str += "\n</div>";
		}else{
			str += "\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />";
			str += "\n<meta http-equiv=\"Content-Style-Type\" content=\"text/css\" />";
			str += "\n<link rel=\"stylesheet\" type=\"text/css\" href=\"css/gifbannar.css\" />";
			str += "\n</head>";
			str += "\n<body id=\"body\">";
	
			str += "\n<a href=\"javascript:void(0)\" onclick=\"window.web1.web_1();\">";
			
			str += "\n<div style=\"width:100%;text-align:center;\">";
			str += "\n<img src=\"#BannerImage#\" style=\"width:100%;\">";
			str += "\n</div>";
			
			str += "\n</a>";
		}
		str += "\n</body>";
		str += "\n</html>";
		str += "\n";
		
		return str;
	}
	/**
	 * web_1 posts to a new Handler a task that opens mUuri in an app chooser, doing nothing when
	 * the link text is empty.
	 */
	class Web1 {
		public Web1() {
			
		}
		public void web_1(){
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mUuri != null && !mUuri.toString().equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, mUuri);
						startActivity(Intent.createChooser(intent, "起動アプリ選択"));
					}
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// The four parsers' shared data is released and the receiver from onCreate is unregistered
		// when the screen is destroyed.
		super.onDestroy();
		
		SQLParser.releaseData();
		SessionUserIDParser.releaseData();
		AbstractUserIDParser.releaseData();
		GetInfomationParser.releaseData();
		this.unregisterReceiver(mHandleMessageReceiver);
	}
}

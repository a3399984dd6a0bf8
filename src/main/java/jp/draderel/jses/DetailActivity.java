/*
 * Shows one conference abstract at a time in a WebView and lets the user page through a list of
 * them. onCreate gets the list in one of three ways: from the caller through the application
 * object, from saved state, or from a search in the Japanese or English database. updateView then
 * fills placeholders of the webview/detail.htm asset with dates, rooms, session, people, keywords,
 * body text and PDF links, and loads the result. mPageIndex is the shared cursor that the buttons,
 * flick handler, menu, page bridge objects and server callbacks read, so it must stay inside the
 * list. Display can be gated by a per-society password dialog whose success path, saveLoginStatus,
 * stores a login key and renders; bookmarks toggle in the local database, may add or delete a
 * calendar event, and with likes enabled are posted to a server whose callbacks push status and
 * counts into the page through javascript: URLs.
 */
package jp.draderel.jses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.android.net.util.DownloadTaskHttps;
import jp.co.telvivio.android.util.AnalyticsManager;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.AbstractLike;
import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.GoogleCalendarData;
import jp.co.telvivio.endoscopic.society.database.PersonInfo;
import jp.co.telvivio.endoscopic.society.logic.AddGoogleCalendar;
import jp.co.telvivio.endoscopic.society.logic.DeleteGoogleCalendar;
import jp.co.telvivio.endoscopic.society.logic.DetailHTML;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.FontSizeManager;
import jp.co.telvivio.endoscopic.society.logic.IntentMap;
import jp.co.telvivio.endoscopic.society.logic.JSDetailBridge;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.PdfManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;
import jp.co.telvivio.endoscopic.society.logic.UrlManger;
import jp.co.telvivio.endoscopic.society.ui.WebViewLayout;
import jp.co.telvivio.parser.GetAbstractLikeParser;
import jp.co.telvivio.parser.GetBookmarkRegisteredParser;
import jp.co.telvivio.parser.PostAbstractLikeParser;
import jp.co.telvivio.parser.PostBookmarkRegisteredParser;

public class DetailActivity extends DOLActivity
{
    /**
     * Section codes for createPersonTableTag: each picks the title list, person numbers, link
     * prefix and icon. The value is also written into the page as the suffix of the open,
     * expandTitleID and expandImgID element ids and as the first argument of expandFunc, so
     * changing a value changes those ids.
     */
    static final int kPersonType_Host = 0;
    static final int kPersonType_Presenter = 1;
    static final int kPersonType_Author = 2;
    static final int kPersonType_Commentator = 3;
    static final int kPersonType_Cosponsorship = 4;

    private static final int UNIT_ID_SUBJECT = 0;   // 所属
    /**
     * Menu item ids shared by onCreateOptionsMenu and onOptionsItemSelected, so they must stay
     * distinct. MENU_ID_BOOKMARK only opens the submenu that holds the register and cancel items,
     * so it has no case of its own in the selection handler.
     */
    private static final int MENU_ID_MAP = 2;       // メニューID（MAP）
    private static final int MENU_ID_BOOKMARK = 3;  // メニューID（タイトル）
    private static final int MENU_ID_BOOKMARK_1 = 4;  // メニューID（（抄録の登録））
    private static final int MENU_ID_BOOKMARK_2 = 5;  // メニューID（キャンセル）


    // アプリケーション管理データ.
    private ArrayList<AbstractBasicData> mDetailDataArray;
    /**
     * Intent extras read in onCreate: the start index into the abstract list (0 when absent), and
     * a number that, when present, makes the activity build its list from a database search
     * instead of taking it from the caller.
     */
    public  static final String INTENT_START_PAGE_INDEX = "INTENT_START_PAGE_INDEX";
    public  static final String INTENT_TMP_NO = "INTENT_TMP_NO";
    /**
     * Language read once in onCreate; it chooses the layout and the password dialog texts, while
     * most other methods ask LanguageManager again on each call.
     */
    private int mLanguage;

    /**
     * Null unless the caller passed INTENT_TMP_NO; onCreate branches on it to decide where the
     * list comes from.
     */
    private String mTmpNo;
    /**
     * Index of the abstract on screen. Buttons, flicks, the menu, the page bridges and the server
     * callbacks read mDetailDataArray.get(mPageIndex), so it must stay in 0..size-1; canPrevPage
     * and canNextPage guard each step that changes it.
     */
    private int mPageIndex;
    /**
     * Font step 0, 1 or 2 (small, normal, large in webZoom and updateView); it starts from the
     * saved setting and is saved again after each button press that changes it.
     */
    private int mTextScale;
    /**
     * Full local path of the current PDF: the download directory plus the file name; downloadPdf
     * hands it to the download task as the target.
     */
    private String mPdfFileName;
    /**
     * Society number of the abstract being shown (its nSocietyNo). It keys the stored password in
     * SettingManager and selects the branch in passwordCheck, whose cases are the SOCIETY_
     * constants.
     */
    private int mSocietyIndex;
    /**
     * Society selected in the settings; here it only locates the PDF directory through
     * FileManager.getPdfFilePath.
     */
    private int mSocietyNo;

    private WebView webView;
    private Button mButtonPrev;
    private Button mButtonNext;
    private Button mButtonTop;
    private Button btnMap;
    /**
     * True when the caller put the list into the application object for popData; false means the
     * list is restored from saved state, if there is any.
     */
    boolean globalData;
    /**
     * Holds the WebView. It is also given the list and the current index and, with likes enabled,
     * the server listeners together with the abstract number.
     */
    private WebViewLayout webViewLayout;
    private ToggleButton tglBtnBookmark;
    private ToggleButton tglBtnMemo;

    public static final String INTENT_ALL_PAGE_INDEX = "INTENT_ALL_PAGE_INDEX";
    public static final String INTENT_SEARCH_TYPE = "INTENT_SEARCH_TYPE";
    public static final String INTENT_GLOBAL_DATA = "INTENT_GLOBAL_DATA";
    /**
     * Keys that saveLoginStatus stores as the society's password after a match. checkPassword only
     * tests that a non-empty value is stored, so the typed text itself is not what gets kept on
     * these paths.
     */
    public static final String SAVE_KEY_LOGIN_MODE_1 = "LOGINMODE_1";
    public static final String SAVE_KEY_LOGIN_MODE_2 = "LOGINMODE_2";
    public static final String SAVE_KEY_LOGIN_MODE_3 = "LOGINMODE_3";

    /* 学会 */
    public static final int SOCIETY_COMMON = 1; // 全学会対象
    /**
     * Values of nSocietyNo that passwordCheck switches on. SOCIETY_COMMON accepts any of the three
     * passwords, SOCIETY_NO_2_3 accepts the second or the third, and each single-society value
     * accepts its own; any other value matches nothing and shows no error.
     */
    public static final int SOCIETY_NO_1 = 2;
    public static final int SOCIETY_NO_2 = 3;
    public static final int SOCIETY_NO_3 = 4;
    public static final int SOCIETY_NO_2_3= 5;

    /**
     * Expected passwords for societies 1 to 3, read in onCreate from the common list table with
     * the string resources as fallback. An empty result is stored as null, which String.equals
     * never matches.
     */
    String password_1;
    String password_2;
    String password_3;
    /**
     * Static, so one value is shared by every instance of this class. It mirrors mIsBookmarked of
     * the abstract on screen, and in BookmarkChange it decides whether adding is confirmed by a
     * dialog or removal happens at once.
     */
    public static boolean favorite;
    /**
     * Password dialog currently built. viewPasswordDialog dismisses any earlier one before making
     * a new one, and saveLoginStatus closes it after a successful login.
     */
    AlertDialog dialog;

    /**
     * Flick thresholds in touch coordinates: between ACTION_DOWN and ACTION_UP the finger must
     * travel more than 160 horizontally and less than 100 vertically to change page.
     */
    private final int flic_move = 160;//フリックする最小距離
    private final int flic_move_y = 100;//フリックする最大斜めｙ距離

    /**
     * Set when a PDF download starts and cleared by either download listener when the task ends;
     * pushLink_URL starts another download for a local name only while it is null.
     */
    DownloadTaskHttps mDownloadTask = null;

    int trylogin = 0;
    /**
     * Set by saveLoginStatus just before it renders, so updateView leaves the title as it is for
     * that pass. updateView clears it at the end of a full render, but its early returns leave it
     * set.
     */
    boolean updateControlFlag = false;
    /**
     * Local PDF file for the current abstract, set by updateView or downloadPdf; pushLink_URL and
     * the completion listener open it.
     */
    File mFilePdf;
    String mPdfFileDir;
    String PDF_URL;
    /**
     * One-time guide image dialog shown by saveLoginStatus; tapping the image closes it and clears
     * the field.
     */
    Dialog GuideDialog;

    /**
     * These handlers are created in onCreate, so they are bound to the main thread's looper. The
     * bridge methods, which the WebView calls on a background thread, post through them to run
     * their work on the UI thread.
     */
    Handler mHandlerMemo;
    Handler mHandlerBookMark;
    DownloadTaskHttps.OnErrorEventListener mErrorListener;
    Handler mHandlerBookmark;

    /**
     * Created in onStart, and only for the detail layout.
     */
    private TabBarHelper mTabBarHelper = null;

    // フリック判定用の座標
    private float x_view_OLD = 0.0F;
    /**
     * After a successful page turn, x_view_OLD, x_view_NEW and y_view_NEW are reset to 0;
     * y_view_OLD is not, since the next ACTION_DOWN overwrites it anyway.
     */
    private float x_view_NEW = 0.0F;
    private float y_view_OLD = 0.0F;
    private float y_view_NEW = 0.0F;

    //---------------------------------------------------
    // Lifecycle.
    //---------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // pdf
        mHandlerMemo = new Handler();
        mHandlerBookMark = new Handler();

        // Download error callback. The toast goes through runOnUiThread, so this works from a
        // non-UI thread. Cancel and unknown-host get their own messages, while HTTP, file and
        // unknown errors share the general network message, each in Japanese or English.
        mErrorListener = new DownloadTaskHttps.OnErrorEventListener() {
            public void onError(final int errorCode) {
                DetailActivity.this.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                String message = "";

                                int language = LanguageManager.getLanguage(DetailActivity.this);

                                switch (errorCode) {
                                    case DownloadTaskHttps.ERROR_CODE_CANCEL:
                                        if (language == LanguageManager.LANGUAGE_JP){
                                            message = getString(R.string.NETWORK_CANCEL);
                                        }else{
                                            message = getString(R.string.NETWORK_CANCEL_EN);
                                        }

                                        break;
                                    case DownloadTaskHttps.ERROR_CODE_UNKNOWN:
                                        if (language == LanguageManager.LANGUAGE_JP){
                                            message = getString(R.string.NETWORK_ERR);
                                        }else{
                                            message = getString(R.string.NETWORK_ERR_EN);
                                        }

                                        break;
                                    case DownloadTaskHttps.ERROR_CODE_HTTP:
                                        if (language == LanguageManager.LANGUAGE_JP){
                                            message = getString(R.string.NETWORK_ERR);
                                        }else{
                                            message = getString(R.string.NETWORK_ERR_EN);
                                        }

                                        break;
                                    case DownloadTaskHttps.ERROR_CODE_FILEIO:
                                        if (language == LanguageManager.LANGUAGE_JP){
                                            message = getString(R.string.NETWORK_ERR);
                                        }else{
                                            message = getString(R.string.NETWORK_ERR_EN);
                                        }

                                        break;
                                    case DownloadTaskHttps.ERROR_CODE_UNKNOWNHOST:
                                        if (language == LanguageManager.LANGUAGE_JP){
                                            message = getString(R.string.NETWORK_ERR_URL);
                                        }else{
                                            message = getString(R.string.NETWORK_ERR_URL_EN);
                                        }

                                        break;
                                    default:
                                        break;
                                }

                                Toast.makeText(DetailActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                );

                // Dropping the task lets a later tap start a fresh download; this runs straight
                // away, not inside the posted Runnable.
                mDownloadTask.setOnErrorEventListener(null);
                mDownloadTask.setOnProgressChangedEventListener(null);
                mDownloadTask = null;
            }
        };

        mHandlerBookmark = new Handler();

        mHandlerGetLike = new Handler();

        //パスワード定義
        password_1 = getSocietyPassword(1, getString(R.string.PASSWORD_1));
        password_2 = getSocietyPassword(2, getString(R.string.PASSWORD_2));
        password_3 = getSocietyPassword(3, getString(R.string.PASSWORD_3));

        // 基本情報設定.
        mTextScale = FontSizeManager.getFontSize(this);
        mLanguage = LanguageManager.getLanguage(this.getBaseContext());
        mSocietyNo = SettingManager.getSelectSocietyNo(this);
        mPdfFileDir = FileManager.getPdfFilePath(mSocietyNo, this);

        // 画面表開
        boolean detail_flag = getResources().getBoolean(R.bool.detail_flag);

        if(detail_flag) {
            if (mLanguage == LanguageManager.LANGUAGE_JP) {
                setContentView(R.layout.detail);
            } else {
                setContentView(R.layout.detail_en);
            }
        }else {
            setContentView(R.layout.attending_detail);
        }

        Intent intent = getIntent();
        mPageIndex = intent.getIntExtra(INTENT_START_PAGE_INDEX, 0);
        mTmpNo = intent.getStringExtra(INTENT_TMP_NO);
        // Without a number, the list comes from the caller or from saved state; with one, it is
        // rebuilt from a search for that number in the language's database.
        if(mTmpNo ==null){
            this.globalData = intent.getBooleanExtra(INTENT_GLOBAL_DATA, false);
            if (this.globalData) {
                SocietyApplication app = (SocietyApplication)getApplication();
                this.mDetailDataArray = (ArrayList<AbstractBasicData>) app.popData();
            }else {
                // On recreation the list comes back from onSaveInstanceState. On a fresh start
                // with neither global data nor saved state it stays null, and the activity closes
                // below.
                this.mDetailDataArray = (savedInstanceState == null) ? null : (ArrayList<AbstractBasicData>)savedInstanceState.getSerializable("mDetailDataArray");
            }
        }else{
            if(mLanguage == LanguageManager.LANGUAGE_JP) {
                // Search results arrive grouped in a LinkedHashMap. Flattening them in its
                // insertion order produces the single list that mPageIndex and the start index
                // refer to.
                LinkedHashMap<Integer,ArrayList<AbstractBasicData>> mLoadData = ((SocietyApplication)getApplication()).getDatabaseManager().selectAbstractLikeSearchText(mTmpNo, DatabaseManager.SEARCH_ABSTRACT);
                mDetailDataArray = new ArrayList<AbstractBasicData>();
                for(Map.Entry<Integer, ArrayList<AbstractBasicData>> entry: mLoadData.entrySet()) {
                    ArrayList<AbstractBasicData> mData = entry.getValue();
                    for(int j=0;j < mData.size();j++) {
                        mDetailDataArray.add(mData.get(j));
                    }
                }
            }else {
                // Same flattening, against the English database.
                LinkedHashMap<Integer,ArrayList<AbstractBasicData>> mLoadData = ((SocietyApplication)getApplication()).getDatabaseManagerEn().selectAbstractLikeSearchText(mTmpNo, DatabaseManager.SEARCH_ABSTRACT);
                mDetailDataArray = new ArrayList<AbstractBasicData>();
                for(Map.Entry<Integer, ArrayList<AbstractBasicData>> entry: mLoadData.entrySet()) {
                    ArrayList<AbstractBasicData> mData = entry.getValue();
                    for(int j=0;j < mData.size();j++) {
                        mDetailDataArray.add(mData.get(j));
                    }
                }

            }

        }

        // finish() does not end onCreate, so the return is needed before the list is read.
        if (this.mDetailDataArray == null) {
            finish();
            return;
        }

        // The start index must be valid for the list, or get throws here. The nSocietyNo of this
        // first abstract is what the password check below uses.
        AbstractBasicData data = this.mDetailDataArray.get(mPageIndex);
        this.mSocietyIndex = data.nSocietyNo;

        if (data != null) {
            //タイトル文字列
            TextView view = (TextView)findViewById(R.id.title_text);
            view.setText(data.mAbstractID);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
        }

        // 抄録WebView
        this.webViewLayout = (WebViewLayout)findViewById(R.id.WebViewIntroduction);
        this.webView = this.webViewLayout.getWebView();
        // JavaScript is needed for the javascript: calls and the bridges; file access is needed
        // for local images referenced by the page.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);

        //戻る進むボタン
        if(!detail_flag) {
            this.mButtonPrev = (Button) findViewById(R.id.detail_button_back);
            this.mButtonNext = (Button) findViewById(R.id.detail_button_fw);

            //表紙ボタン
            this.mButtonTop = (Button) findViewById(R.id.detail_button_top);
        }

        //お気に入りボタン
        this.tglBtnBookmark = (ToggleButton) findViewById(R.id.tglBtnBookmark);
        //メモボタン
        this.tglBtnMemo = (ToggleButton) findViewById(R.id.tglBtnMemo);

        //お気に入りボタンMAP有り無し
        this.btnMap = (Button) findViewById(R.id.btnMap);

        // The native toggle and the static favorite start from the stored bookmark flag of the
        // first abstract; updateView syncs them again on each page change.
        if(data.mIsBookmarked)
        {
            tglBtnBookmark.setChecked(true);
            this.favorite = true;
        }else {
            tglBtnBookmark.setChecked(false);
            this.favorite = false;
        }

        //MAPへ遷移　地図情報
        btnMap.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 学会データ.
                AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                IntentMap.MapMove(DetailActivity.this, getApplicationContext(), data );
            }
        });

        //お気に入り、カレンダー登録
        if(data.mStartDate.length() > 0) {
            tglBtnBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the toggle on screen before BookmarkChange runs, and adding may
                    // only open a dialog, so the toggle is reset from the stored flag right after.
                    // The dialog's choice updates it later through changeFavorite.
                    BookmarkChange();
                    AbstractBasicData data = mDetailDataArray.get(mPageIndex);
                    if(data.mIsBookmarked ){
                        tglBtnBookmark.setChecked(true);
                        favorite = true;
                    }else {
                        tglBtnBookmark.setChecked(false);
                        favorite = false;
                    }
                }
            });
        }else{
            tglBtnBookmark.setEnabled(false);

        }

        //メモ編集へ遷移
        tglBtnMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funcMemo();
            }
        });

        if(!detail_flag) {
            //表紙へ戻る
            this.mButtonTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // CLEAR_TOP brings back an existing TopActivity instance and closes the
                    // screens above it; finish() also closes this one explicitly.
                    final Intent intent = new Intent(DetailActivity.this, TopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DetailActivity.this.startActivityForResult(intent, 0);
                    finish();
                }
            });

            if (this.mButtonPrev != null) {
                this.mButtonPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves back one abstract, renders it and refreshes both button states;
                        // the next button below mirrors this.
                        if (canPrevPage()) {
                            mPageIndex--;
                            updateView(mPageIndex);
                            updateControl();
                        }
                    }
                });
            }
            if (mButtonNext != null) {
                mButtonNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canNextPage()) {
                            mPageIndex++;
                            updateView(mPageIndex);
                            updateControl();
                        }
                    }
                });
            }
        }

        // updateControl dereferences the prev and next buttons, which exist only in the attending
        // layout, so it runs only when detail_flag is false.
        if(!detail_flag) {
            this.updateControl();
        }
        //フォントを大きくするボタン
        final Button btnFontBig = (Button) findViewById(R.id.btnFontBig);
        // Each font button starts disabled at its own end of the range, so these buttons cannot
        // move the step outside 0..2.
        if (this.mTextScale == FontSizeManager.FONT_SIZE_LARGE) {
            btnFontBig.setEnabled(false);
        }

        btnFontBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the step by one, tells the loaded page through webZoom, disables this
                // button at the top step, re-enables the small button and saves the step. Example:
                // going from 1 to 2, the page runs larger() and this button greys out.
                if (mTextScale < FontSizeManager.FONT_SIZE_LARGE) {
                    mTextScale++;
                    webZoom();

                    if (mTextScale == FontSizeManager.FONT_SIZE_LARGE) {
                        v.setEnabled(false);
                    }

                    if (mTextScale > FontSizeManager.FONT_SIZE_SMALL) {
                        Button btnFontSmall = (Button) findViewById(R.id.btnFontSmall);
                        btnFontSmall.setEnabled(true);
                    }

                    FontSizeManager.saveFontSize(DetailActivity.this, mTextScale);
                }

            }
        });

        //フォントを小さくするボタン
        final Button btnFontSmall = (Button) findViewById(R.id.btnFontSmall);
        if (this.mTextScale == FontSizeManager.FONT_SIZE_SMALL) {
            btnFontSmall.setEnabled(false);
        }

        btnFontSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTextScale > FontSizeManager.FONT_SIZE_SMALL) {
                    mTextScale--;
                    webZoom();

                    if (mTextScale == FontSizeManager.FONT_SIZE_SMALL) {
                        v.setEnabled(false);
                    }

                    // Going from 2 to 1, this re-enables the large button. From 1 to 0 it is
                    // skipped, but the large button was already enabled at step 1.
                    if (mTextScale > FontSizeManager.FONT_SIZE_SMALL) {
                        Button btnFontBig = (Button) findViewById(R.id.btnFontBig);
                        btnFontBig.setEnabled(true);
                    }

                    FontSizeManager.saveFontSize(DetailActivity.this, mTextScale);
                }
            }
        });

        // With abstract_pass_flag false, the password gate runs here once when the screen opens;
        // with it true, updateView checks the password itself each time it renders a page.
        boolean pass = getResources().getBoolean(R.bool.abstract_pass_flag);
        if(!pass) {
            // If there is nothing to check or a password is stored, the page renders now.
            // Otherwise the dialog opens, and rendering waits for saveLoginStatus after a correct
            // entry.
            if (this.checkPassword()) {
                AbstractBasicData abstractBasicData = this.mDetailDataArray.get(mPageIndex);
                this.mSocietyIndex = abstractBasicData.nSocietyNo;
                this.viewAbstractData();
            } else {
                this.viewPasswordDialog();
            }
        }
    }

    /**
     * Changes the size in the page that is already loaded by calling one of three page functions.
     * updateView applies the same step to the next render through the ##SCRIPT## placeholder, so
     * both paths must agree on steps 0, 1 and 2.
     */
    public void webZoom(){
        webView.getSettings().setJavaScriptEnabled(true); // JavaScriptの利用を許可
        webView.getSettings().setAllowFileAccess(true);
        switch (mTextScale)
        {
            case 0:
                //小さくする
                webView.loadUrl("javascript:smaller();");
                break;
            case 1://通常サイズ
                webView.loadUrl("javascript:middle();");
                break;
            case 2://大きくする
                webView.loadUrl("javascript:larger();");
            default:
                break;
        }

    }

    /**
     * Answers whether the abstract may be shown without asking. It returns true when the
     * isPassword flag is off, when tblCommonList is missing, or when the table has no
     * list-type-130 rows; otherwise it returns whether a non-empty value is stored for
     * mSocietyIndex, without comparing that value to any password.
     */
    public boolean checkPassword() {
        // テーブル存在チェック.
        boolean ispass = this.getResources().getBoolean(R.bool.isPassword);

        if (!ispass) {
            return true;
        }

        if (!LibraryManager.checkTable(this, "tblCommonList")) {
            return true;
        }


        final ArrayList<CommonListData> results = LibraryManager.selectCommonListAtType(this, 130, true);
        if (results.size() == 0) {
            return true;
        }

        // Any stored text counts here, including the LOGINMODE keys saved by saveLoginStatus.
        String password_ = SettingManager.getPassword(mSocietyIndex, this);
        if (password_.length() <= 0){
            return false;
        }else {
            return true;
        }

    }
    /**
     * webviewCreate attaches the touch handler and the page bridges, and updateView renders.
     * saveLoginStatus calls this again after each successful login, which attaches them once more.
     */
    private void viewAbstractData() {
        this.webviewCreate(this.mPageIndex);
        this.updateView(this.mPageIndex);
    }
    /**
     * Prepares the WebView before the first render: it gives the layout the list and index, blocks
     * long presses, adds flick paging in the detail layout and registers the page bridge objects.
     * The registration names must match the window.<name> calls that updateView and
     * setLikeContents write into the page, such as Abstruct_url_js and PostLikeCountJS.
     */
    public void webviewCreate(int pageIndex){
        boolean detail_flag = getResources().getBoolean(R.bool.detail_flag);
        if (this.webViewLayout == null) {
            return;
        }

        this.webViewLayout.setIntentData(mDetailDataArray, mPageIndex);

        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        if(detail_flag) {
            //フリックイベント
            this.webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x_view_OLD = event.getX();
                            y_view_OLD = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            x_view_NEW = event.getX();
                            y_view_NEW = event.getY();

                            break;
                        case MotionEvent.ACTION_UP:
                            x_view_NEW = event.getX();
                            y_view_NEW = event.getY();
                            // sa_x is start minus end, so a rightward swipe gives a negative
                            // value. Example: down at x=100 and up at x=300 give sa_x=-200, past
                            // -160, so with vertical drift under 100 the previous abstract is
                            // shown.
                            float sa_x = x_view_OLD - x_view_NEW;
                            float sa_y = Math.abs(y_view_OLD - y_view_NEW);

                            //前のセッションへ
                            if (x_view_NEW > x_view_OLD && sa_x < -flic_move && sa_y < flic_move_y) {
                                if (canPrevPage()) {
                                    mPageIndex--;
                                    updateView(mPageIndex);
                                    x_view_OLD = 0;
                                    x_view_NEW = 0;
                                    y_view_NEW = 0;
                                }

                            }
                            //次のセッションへ
                            else if (x_view_NEW < x_view_OLD && sa_x > flic_move && sa_y < flic_move_y) {
                                if (canNextPage()) {
                                    mPageIndex++;
                                    updateView(mPageIndex);
                                    x_view_OLD = 0;
                                    x_view_NEW = 0;
                                    y_view_NEW = 0;
                                }


                            }
                            break;
                    }

                    // Returning false leaves the event to the WebView as well, so scrolling and
                    // taps on links keep working alongside flick detection.
                    return false;
                }
            });
        }
        WebSettings settings = this.webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
        }

        // 座長紹介
        this.webView.addJavascriptInterface(new JSDetailBridge(new JSDetailBridge.Event() {
            // Host greeting callback. It passes the greeting text and title as extras and hands
            // the abstract itself over through the application object's pushData, marked by
            // INTENT_GLOBAL_DATA.
            @Override
            public void onButtonHostGreeting() {
                // 座長のごあいさつ画面へ遷移.
                final Intent intent = new Intent(DetailActivity.this, HostGreetingActivity.class);
                intent.putExtra(INTENT_GLOBAL_DATA, true);

                SocietyApplication app = (SocietyApplication)getApplication();
                AbstractBasicData data = mDetailDataArray.get(mPageIndex);
                String greeting = data.mHostGreeting;       // 座長のごあいさつ.
                String greetingTitle = data.mHostGreetingTitle; // タイトル.

                intent.putExtra("HOST GREETING",greeting);
                intent.putExtra("HOST GREETINGTITLE",greetingTitle);

                app.pushData(data);
                DetailActivity.this.startActivityForResult(intent, 0);
            }
        }), JSDetailBridge.JS_OBJECT_NAME);

        // 画像
        this.webView.addJavascriptInterface(new Abstruct_Image(), "Abstruct_image_js");
        // kw1
        this.webView.addJavascriptInterface(new KeyWordLink1(), "keyword1_link_js");
        // kw2
        this.webView.addJavascriptInterface(new KeyWordLink2(), "keyword2_link_js");
        // kw3
        this.webView.addJavascriptInterface(new KeyWordLink3(), "keyword3_link_js");

        // URL
        this.webView.addJavascriptInterface(new Abstruct_URL(), "Abstruct_url_js");
        // Map
        this.webView.addJavascriptInterface(new AbstructMap(), "AbstructMap");
        // BookMark
        this.webView.addJavascriptInterface(new AbstructBookbarkChange(), "AbstructBookbarkChange");
        // Memo編集
        this.webView.addJavascriptInterface(new MemoJs(), "MemoJs");
        //パスワードダイアログ
        this.webView.addJavascriptInterface(new PasswordDialog(), "Password_js");
        //いいね
        this.webView.addJavascriptInterface(new PostLikeCountJS(), "PostLikeCountJS");
        //お気に入り
        this.webView.addJavascriptInterface(new GetBookmarkRegisteredJS(), "GetBookmarkRegisteredJS");

        // The true argument clears disk-cached files as well, so later loads read assets and
        // images afresh.
        this.webView.clearCache(true);
    }
    /**
     * Paging guards, checked before each change of mPageIndex.
     */
    public boolean canPrevPage() {
        return (this.mPageIndex > 0);
    }
    /**
     * Also false for an empty list, since size-1 is then -1.
     */
    public boolean canNextPage() {
        return (this.mPageIndex < (this.mDetailDataArray.size() - 1));
    }

    // 画面更新処理.
    public void updateView(int pageIndex) {

        // Renders the abstract at pageIndex (callers pass mPageIndex). It updates history, title,
        // toggles and the map button, then fills the HTML template placeholder by placeholder and
        // loads it, unless a remote PDF is opened directly or the template cannot be read.
        int language = LanguageManager.getLanguage(this);

        final AbstractBasicData data = this.mDetailDataArray.get(pageIndex);

        // The layout gets mPageIndex rather than pageIndex; every caller passes mPageIndex, so the
        // two agree.
        webViewLayout.setIntentData(mDetailDataArray, this.mPageIndex);

        // 閲覧履歴を更新
        LibraryManager.updateAbstractBrowseHistory(DetailActivity.this, data.mAbstractNo );

        // Skipped only for the render that saveLoginStatus triggers.
        if (!this.updateControlFlag) {

            TextView view = (TextView)findViewById(R.id.title_text);
            view.setText(data.mAbstractID);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
        }

        if(data.mIsBookmarked)
        {
            tglBtnBookmark.setChecked(true);
            this.favorite = true;
        }else {
            tglBtnBookmark.setChecked(false);
            this.favorite = false;
        }

        // With likes enabled the native bookmark toggle is hidden, and the page's own bookmark
        // button from setLikeContents takes its place.
        if (getResources().getBoolean(R.bool.LikeButton_flag)) {
            tglBtnBookmark.setVisibility(View.GONE);
        }
        // A map flag of 1 hides the map button but keeps its space. The room and session blocks
        // below use the same flag to decide whether to add their link class.
        btnMap.setVisibility(data.mRoomInvalidMap == 1 ? View.INVISIBLE : View.VISIBLE);

        DetailHTML converter = new DetailHTML(this, data);

        String html;
        // If the read fails, the WebView keeps its old content, although the title and toggles
        // above already show the new abstract.
        try {
            html = converter.getAssetsHTMLString("webview/detail.htm", "UTF-8");
        }catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String memo;
        if (language == LanguageManager.LANGUAGE_JP) {
            // The memo lookup uses type 0, the same value funcMemo uses and passes to the editor
            // as SESSIONABSTRUCT.
            memo = (((SocietyApplication)this.getApplication()).getDatabaseManager()).selectMemo (data.mAbstractNo, 0);
        }else{
            memo = (((SocietyApplication)this.getApplication()).getDatabaseManagerEn()).selectMemo (data.mAbstractNo, 0);
        }

        //メモボタン
        if (memo.length()  == 0)
        {
            // The page's #MEMO_IMG# icon and the native memo toggle both show whether a memo
            // exists.
            html = html.replaceAll("#MEMO_IMG#","list_btn_memo_off_7.png");
            tglBtnMemo.setChecked(false);
        }else {
            html = html.replaceAll("#MEMO_IMG#","list_btn_memo_presentation_7.png");
            tglBtnMemo.setChecked(true);
        }

        // PDFを直接表示
        if(data.mAbstractURL!= null && data.mAbstractURL != "" && data.mAbstractURL.indexOf("http") != -1 && getResources().getBoolean(R.bool.is_web_pdf)) {
            // An http URL with is_web_pdf set skips the HTML: downloadPdf opens the viewer, which
            // closes this screen unless a returned result is being handled.
            this.downloadPdf(data);
            return;
        }

        // 日付、会場.
        html = this.setDateAndRoomContents2(data, html);

        // セッションタイトル、所属セッション.
        String sessionTitle = data.mSessionName;        // セッション.
        String subSessionTitle = data.mSubSessionName;  // 所属セッション.

        if (sessionTitle.length() > 0) {
            sessionTitle = data.mSessionName;
        } else {
            sessionTitle = "";
        }
        if (subSessionTitle.length() > 0) {
            subSessionTitle = data.mSubSessionName;
        } else {
            subSessionTitle = "";
        }

        String color;
        int sessionColor;
        // Values longer than three characters are read as #RRGGBB, with characters 1-2, 3-4 and
        // 5-6 as hex pairs. Example: #FF8000 gives r=255, g=128, b=0 and rgba(255,128,0,0.6).
        // Shorter values are a palette index 0-7 into the WebSessionColor strings; other numbers
        // fall back to colour 0, and non-numbers throw NumberFormatException.
        if(data.mCategoryColor.length() > 3) {
            String mColor;
            int r;
            int g;
            int b;
            // rgb
            mColor = data.mCategoryColor.substring(1, 3);
            // Integer.decode accepts the 0x prefix, so each pair is parsed as hexadecimal.
            r = Integer.decode("0x" + mColor);
            mColor = data.mCategoryColor.substring(3, 5);
            g = Integer.decode("0x" + mColor);
            mColor = data.mCategoryColor.substring(5, 7);
            b = Integer.decode("0x" + mColor);

            color = String.format("rgba(%d,%d,%d,0.6)", r, g, b);
        }else{
            sessionColor = Integer.valueOf(data.mCategoryColor).intValue();

            // セッションカラーを設定.
            switch (sessionColor) {
                case 0:
                    color = getString(R.string.WebSessionColor_0);
                    break;
                case 1:
                    color = getString(R.string.WebSessionColor_1);
                    break;
                case 2:
                    color = getString(R.string.WebSessionColor_2);
                    break;
                case 3:
                    color = getString(R.string.WebSessionColor_3);
                    break;
                case 4:
                    color = getString(R.string.WebSessionColor_4);
                    break;
                case 5:
                    color = getString(R.string.WebSessionColor_5);
                    break;
                case 6:
                    color = getString(R.string.WebSessionColor_6);
                    break;
                case 7:
                    color = getString(R.string.WebSessionColor_7);
                    break;
                default:
                    color = getString(R.string.WebSessionColor_0);
                    break;
            }
        }

        // セッション.
        StringBuilder session = new StringBuilder();
        // The list item gets the link class only when the map flag is 0. The href is not a real
        // URL but a SessionLink(name,no,index) string, which whatever handles link clicks in the
        // WebView has to parse.
        session.append(String.format("<ul style='list-style-type:none;'><li class=\"%s\">", ((data.mRoomInvalidMap == 0 ? "RoomList RoomListLink" : "RoomList"))));
        session.append("<a class=\"RoomDateInfoLink\" href=\"SessionLink(" + data.mSessionName + "," + data.mSessionNo + "," + mPageIndex + ")\" style=\"text-decoration:none;\">");
        session.append("<div style=\"display:table;width:100%\">");
        session.append("<div style=\"display:table-cell;width:5%;\">");
        session.append("<img id=\"contentsIconImage\" src=\"img/detail_icon_session.png\" class=\"contentsIconImage\" />");
        session.append("</div>");
        session.append("<div style=\"display:table-cell;width:95%;vertical-align:middle;\">");
        // セッションタイトル.
        if (sessionTitle.length() > 0) {
            // %% prints a literal percent, so width:%d%% with 95 becomes width:95%. The <fontsize>
            // placeholder is left in place for the font size step near the end.
            session.append(String.format("<p class=\"mStartDate\" style=\"width:%d%%\"><font style=\"font-size:<fontsize>;color:#000000\">%s</font></p>", 95, sessionTitle));
        }
        // 所属セッション.
        if (subSessionTitle.length() > 0) {
            session.append(String.format("<p class=\"mStartDate\" style=\"width:%d%%\"><font style=\"font-size:<sub-fontsize>px;color:#000000\">%s</font></p>", 95, subSessionTitle));
        }
        session.append("</div></div></a></li></ul>");

        // replace matches literally, while replaceAll, used for several later placeholders, takes
        // a regex and treats $ and backslash in the replacement specially.
        html = html.replace("<SESSION_TITLE>", session.toString());

        // Host persons come from mHostNo, with mPostName as their comma-separated titles.
        html = html.replace("<HOST_CONTENTS>", this.createPersonTableTag(data, kPersonType_Host));    // 座長.

        // 座長のごあいさつ.
        String hostGreetingTitle;  // タイトル.
        StringBuilder hostGreeting = new StringBuilder();   // ごあいさつ.

        // If the greeting has no title of its own, the button falls back to a fixed localized
        // label.
        if (data.mHostGreetingTitle.length() > 0) {
            hostGreetingTitle = data.mHostGreetingTitle;
        }else{
            if (language == LanguageManager.LANGUAGE_JP) {
                hostGreetingTitle = "座長のことば";
            }else{
                hostGreetingTitle = "Greeting";
            }

        }

        // The greeting button exists only when there is greeting text; otherwise the placeholder
        // is removed.
        if (data.mHostGreeting.length() > 0) {
            hostGreeting.append("<ul><li class=\"HostGreetingBtn\">");
            hostGreeting.append("<a href=\"SHOW_HOSTGREETING(" + mPageIndex + ")\" style=\"text-decoration:none;\">");
            hostGreeting.append("<p style=\"width:95%;text-align:center;\">");
            // The inline script defines onButtonHostGreeting, which forwards to a page object
            // named detailInfo. The href SHOW_HOSTGREETING(index) is a pseudo-link left to the
            // WebView's link handling.
            hostGreeting.append("<script type=\"text/javascript\">function onButtonHostGreeting(){ detailInfo.onButtonHostGreeting();}</script>");
            hostGreeting.append("<font color=#FFFFFF style=\"font-size:<fontsize>\"><b>");
            hostGreeting.append(hostGreetingTitle);
            hostGreeting.append("</b></font>");
            hostGreeting.append("</p>");
            hostGreeting.append("</a></li></ul>");

            html = html.replace("<HOSTGREETING_CONTENTS>", hostGreeting.toString());
        }else{
            html = html.replaceAll("<HOSTGREETING_CONTENTS>", "");
        }

        // 抄録タイトル(抄録ID).
        StringBuilder abstractTitle = new StringBuilder();
        // When both title and ID are empty, the <ABSTRACT_TITLE> placeholder is not replaced here.
        if (data.mAbstractTitle.length() > 0 || data.mAbstractID.length() > 0) {
            abstractTitle.append("<div class=\"abstract\" style=\"background-color: " + color + ";\">");
            if (data.mAbstractID.length() > 0) {
                abstractTitle.append("<p id=\"mAbstractID\" style=\"font-size:<fontsize>\">" + data.mAbstractID + "</p>");
            }
            if (data.mAbstractTitle.length() > 0) {
                abstractTitle.append("<p id=\"mAbstractTitle\" style=\"font-size:<fontsize>\">" + data.mAbstractTitle + "</p>");
            }
            abstractTitle.append("</div>");
            html = html.replace("<ABSTRACT_TITLE>", abstractTitle.toString());
        }

        // いいね＆お気に入り

        if (getResources().getBoolean(R.bool.LikeButton_flag)){
            // Adds the bookmark and like buttons with zero counts; the server callbacks supply the
            // real counts after loading.
            html = this.setLikeContents(html);
        }

        // Presenter, author, commentator and co-sponsor blocks each come from createPersonTableTag
        // with their section code. A section with no persons and no co-sponsor text yields an
        // empty string, which removes its placeholder.
        html = html.replace("<PRESENTER_CONTENTS>", this.createPersonTableTag(data, kPersonType_Presenter)); //
        html = html.replace("<AUTHOR_CONTENTS>", this.createPersonTableTag(data, kPersonType_Author));
        html = html.replace("<AUTHOR_CONTENTS>", this.createPersonTableTag(data, kPersonType_Author));      // 筆頭.
        html = html.replace("<COMMENTATOR_CONTENTS>", this.createPersonTableTag(data, kPersonType_Commentator)); //コメンテーター
        html = html.replace("<COSPONSORSHIP_CONTENTS>", this.createPersonTableTag(data, kPersonType_Cosponsorship)); // 共催

        // PDFタイトル.
        StringBuilder pdfTitile = new StringBuilder();
        // URL設定.
        if (getResources().getBoolean(R.bool.is_detail_pdf_cct) == true) {
            List<String> urlList = Arrays.asList(data.mAbstractURL.split(","));
            if (urlList.size() > 0) {
                for (int i = 0; urlList.size() > i; i++) {

                    if (!(urlList.get(i).indexOf("abstract_") == -1)) {
                        continue;
                    }

                }
            }
        }

        // タイトル.
        boolean isPDFTitle = false;
        // With is_detail_pdf_cct set, the Abstract header appears only when there is body text, an
        // image or a URL; without the flag it always appears.
        if(getResources().getBoolean(R.bool.is_detail_pdf_cct) == true) {
            if (data.mAbstract.length() == 0 && data.mAbstractImage.length() == 0 && data.mAbstractURL.length() == 0) {
                isPDFTitle = false;
            } else {
                isPDFTitle = true;
            }
        }else{
            isPDFTitle = true;
        }

        // タイトル.
        if (isPDFTitle == false) {
            // pdfTitile is still empty here, so this only removes the placeholder.
            html = html.replaceAll("<ABSTRACT_HEADER>", pdfTitile.toString());
        }else {
            pdfTitile.append("<table class=\"tableTOP\"  border=0 cellspacing=0 cellpadding=0><tr bgcolor=\"#AAAAAA\" align=left><td id=\"Host_Title\" style=\"background-color:#888888;\">");
            pdfTitile.append("<td class=\"caption_left\"><img src=\"img/detail_icon_program.png\" class=\"PersonIcon\" height=24></td>");

            String pdfTitle;
            if (language == LanguageManager.LANGUAGE_JP) {
                pdfTitle = getString(R.string.HEADER_TITLE_ABSTRACT);
            }else{
                pdfTitle = getString(R.string.HEADER_TITLE_ABSTRACT_EN);
            }
            pdfTitile.append("<td><font color=#FFFFFF><b>" + pdfTitle + "</b></font></td>");
            pdfTitile.append("<td></td></tr><table>");

            html = html.replaceAll("<ABSTRACT_HEADER>", pdfTitile.toString());
        }

        // Numeric entities for the superscript digits 0-9 are swapped for <SMALL><SUP> markup
        // around the plain digit, as the replacements show, so they render as small raised text in
        // the page's own font.
        html = html.replaceAll("&#185;", "<SMALL><SUP>1</SUP></SMALL>");
        html = html.replaceAll("&#178;", "<SMALL><SUP>2</SUP></SMALL>");
        html = html.replaceAll("&#179;", "<SMALL><SUP>3</SUP></SMALL>");

        html = html.replaceAll("&#8308;", "<SMALL><SUP>4</SUP></SMALL>");
        html = html.replaceAll("&#8309;", "<SMALL><SUP>5</SUP></SMALL>");
        html = html.replaceAll("&#8310;", "<SMALL><SUP>6</SUP></SMALL>");
        html = html.replaceAll("&#8311;", "<SMALL><SUP>7</SUP></SMALL>");
        html = html.replaceAll("&#8312;", "<SMALL><SUP>8</SUP></SMALL>");
        html = html.replaceAll("&#8313;", "<SMALL><SUP>9</SUP></SMALL>");
        html = html.replaceAll("&#8304;", "<SMALL><SUP>0</SUP></SMALL>");

        // The tablet flag points both stylesheet links at css_tablet. The link tags must match the
        // template text exactly for these regex replacements to apply.
        if(getResources().getBoolean(R.bool.web_tablet)){
            html = html.replaceAll("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/stylesheet_common.css\" />","<link rel=\"stylesheet\" type=\"text/css\" href=\"css_tablet/stylesheet_common.css\" />");
            html = html.replaceAll("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/stylesheet_detail.css\" />","<link rel=\"stylesheet\" type=\"text/css\" href=\"css_tablet/stylesheet_detail.css\" />");

        }

        // PDFウィンドウ.
        if (getResources().getBoolean(R.bool.is_detail_pdf_cct) == true) {
            // With is_detail_pdf_cct set, the image and PDF buttons go into <ABSTRACT_IMG> and
            // <ABSTRACT_URL>; each placeholder is touched only when its field is non-empty.
            StringBuilder htmlBody = new StringBuilder();

            // PDFイメージ.
            if (data.mAbstractImage.length() > 0) {
                // Images are looked up in the language's user-info database folder, whose path is
                // joined directly to the image name.
                String Folder;
                if (language == LanguageManager.LANGUAGE_JP) {
                    Folder = (((SocietyApplication)this.getApplication()).getDatabaseManager()).GetUserInfoDatabaseFolderPath (true);
                }else {
                    Folder = (((SocietyApplication)this.getApplication()).getDatabaseManagerEn()).GetUserInfoDatabaseFolderPath (true);

                }
                File file = new File(Folder+data.mAbstractImage);

                // The image link appears only if the file exists; otherwise the placeholder is
                // cleared.
                if(file.exists()) {
                    htmlBody.append("<a href=\"javascript:void(0)\" onclick=\"window.Abstruct_image_js.pushLink();\"><IMG src=\"" + Folder + data.mAbstractImage + "\" class=\"img_abstruct\"></a>");

                    html = html.replaceAll("<ABSTRACT_IMG>", htmlBody.toString());
                } else {
                    html = html.replaceAll("<ABSTRACT_IMG>", "");
                }
            }
            // PDFリンク.
            if (data.mAbstractURL.length() > 0) {
                // The PDF button calls Abstruct_url_js.pushLink_URL, which opens mFilePdf or
                // downloads it.
                htmlBody = new StringBuilder();
                htmlBody.append("<a href=\"javascript:void(0)\" onclick=\"window.Abstruct_url_js.pushLink_URL();\"><IMG src=\"img/pdfview_off_03.png\" class=\"img_abstruct\"></a>");

                // PDFパスを設定.
                mPdfFileName = "" + mPdfFileDir + data.mAbstractURL;

                // mFilePdf must be set before the page's PDF button can be used, because
                // pushLink_URL reads it for local names.
                mFilePdf = new File(mPdfFileName);

                html = html.replaceAll("<ABSTRACT_URL>", htmlBody.toString());


                // Each #AND# in the markup becomes &.
                html = html.replaceAll("#AND#", "&");
            }
        }else{
            // Without is_detail_pdf_cct, a remote URL contributes only its file name, taken from
            // UrlManger.getFileName, as the local name; a plain value is used as it is.
            if (data.mAbstractURL.length() > 0) {
                String fileName = null;

                if (data.mAbstractURL.startsWith("http")) {
                    try {
                        URL url = new URL(data.mAbstractURL);
                        // A malformed URL is logged and leaves fileName null, so no PDF button is
                        // added.
                        fileName = UrlManger.getFileName(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }else{
                    fileName = data.mAbstractURL;
                }

                // The button image is localized; the link runs the same pushLink_URL bridge as the
                // cct branch.
                if (fileName != null) {
                    String pdfFileName = mPdfFileDir + fileName;
                    mFilePdf = new File(pdfFileName);

                    String imgName;
                    if (LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP) {
                        imgName ="pdf_download.png";
                    }else{
                        imgName ="pdf_download_en.png";
                    }

                    html = html.replaceAll("<ABSTRACT_URL>", "<div style='width:100%;text-align:center;'><a href=\"javascript:void(0)\" onclick=\"window.Abstruct_url_js.pushLink_URL();\"><IMG src=\"img/" + imgName + "\" class=\"img_abstruct\"></a></div>");

                    html = html.replaceAll("#AND#", "&");
                }

            }
        }

        html = html.replaceAll("<a href=\"kyoikukoen2.png\"><img src=\"kyoikukoen2.png\" style=\"width:100%;\" align=\"center\"></a>", "<a href=\"javascript:void(0)\" onclick=\"window.Abstruct_kyoiku.pushLink_2();\"><img src=\"kyoikukoen2.png\" align=\"center\" width=\"100%\"></a>");
        // キーワード.
        html = html.replace("###KEYWORD_1###", String.format("<a href=\"javascript:void(0)\" onclick=\"window.keyword1_link_js.KeyWord_1();\">%s</a>",data.mAbstractKeyword1));
        // Each keyword becomes a link to the matching keywordN_link_js bridge, which opens a
        // keyword search. The keyword is passed as a format argument, so a percent sign inside it
        // is printed as it is.
        html = html.replace("###KEYWORD_2###", String.format("<a href=\"javascript:void(0)\" onclick=\"window.keyword2_link_js.KeyWord_2();\">%s</a>",data.mAbstractKeyword2));
        html = html.replace("###KEYWORD_3###", String.format("<a href=\"javascript:void(0)\" onclick=\"window.keyword3_link_js.KeyWord_3();\">%s</a>",data.mAbstractKeyword3));

        // English pages swap each mc_off image name for its _en variant.
        if (language == LanguageManager.LANGUAGE_US) {
            html = html.replaceAll("mc_off", "mc_off_en");
        }

        // 抄録
        String strAbst = data.mAbstract;

        // The body is inserted with replaceAll, where $ and backslash in the replacement act as
        // group reference and escape, so they are masked first and restored after insertion.
        // Example: cost $5 becomes cost ###DOLL###5 during insertion and cost $5 again afterwards.
        strAbst = strAbst.replaceAll("\\$", "###DOLL###");
        strAbst = strAbst.replaceAll("\\\\", "####YEN####");

        // With abstract_pass_flag set, the password check happens here, on each rendered page, for
        // the society of that page.
        boolean ispass = getResources().getBoolean(R.bool.abstract_pass_flag);
        if (ispass) {
            this.mSocietyIndex = data.nSocietyNo;
            // テーブル存在チェック.
            if (this.checkPassword()) {
                // ないときは抄録本文を表示
                if (strAbst.length() == 0 && data.mAbstractImage.length() == 0 && data.mAbstractURL.length() == 0) {
                    // Nothing to show means no text, no image and no URL; in that case the
                    // localized no-text message fills the placeholder.
                    if (language == LanguageManager.LANGUAGE_JP) {
                        html = html.replaceAll("<ABSTRACT>", getString(R.string.Detail_No_Text));
                    } else {
                        html = html.replaceAll("<ABSTRACT>", getString(R.string.Detail_No_Text_EN));
                    }
                } else {
                    html = html.replaceAll("<ABSTRACT>", strAbst);
                }
            } else {
                // Without a stored password the body placeholder stays unfilled and the dialog
                // opens, but the rest of the page is still loaded below.
                this.viewPasswordDialog();
            }


        } else {

            //抄録本文
            if (strAbst.length() == 0 && data.mAbstractImage.length() == 0 && data.mAbstractURL.length() == 0) {
                if (language == LanguageManager.LANGUAGE_JP) {
                    html = html.replaceAll("<ABSTRACT>", getString(R.string.Detail_No_Text));
                } else {
                    html = html.replaceAll("<ABSTRACT>", getString(R.string.Detail_No_Text_EN));
                }
            } else {
                html = html.replaceAll("<ABSTRACT>", strAbst);
            }
        }

        // In a replacement string, \\$ and \\\\ yield a literal $ and a backslash, so the markers
        // turn back into the original characters.
        html = html.replaceAll("###DOLL###", "\\$");
        html = html.replaceAll("####YEN####", "\\\\");

        // Only the cct style fills <ABSTRACT_URL> through setURLContents and lists related files
        // through setAssociatePDFContents.
        if(getResources().getBoolean(R.bool.is_detail_pdf_cct) == true) {
            // 抄録URL.
            html = this.setURLContents(data, html);

            // 関連PDF.
            html = this.setAssociatePDFContents(data, html);
        }

        // Template font sizes are fixed at 100% and 90%; the user's step is applied on top of them
        // by the ##SCRIPT## snippet.
        html = html.replaceAll("<fontsize>", String.format("%d%%", 100));
        html = html.replaceAll("<header_fontsize>", String.format("%d%%", 90));

        // Example: step 2 inserts a script that sets #contents to 130%; in the replacement, \\$
        // yields the literal $ the script needs. A step outside 0..2 leaves ##SCRIPT## in place.
        switch (mTextScale) {
            case 0: {   //小さいサイズ
                html = html.replaceAll("##SCRIPT##", "<script>\\$(\"#contents\").css(\"font-size\",\"90%\");</script>");
                break;
            }
            case 1: {   //通常サイズ
                html = html.replaceAll("##SCRIPT##", "<script>\\$(\"#contents\").css(\"font-size\",\"100%\");</script>");
                break;
            }
            case 2: {   //大きいサイズ
                html = html.replaceAll("##SCRIPT##", "<script>\\$(\"#contents\").css(\"font-size\",\"130%\");</script>");
                break;
            }
        }

        // With likes enabled, the layout gets both Get listeners and the abstract number; their
        // callbacks later push like and bookmark status and counts into this page.
        if (getResources().getBoolean(R.bool.LikeButton_flag)){
            webViewLayout.setPerser(mGetAbstractLikeLisner,mGetAbstractBookmarkRegLisner, this.mDetailDataArray.get(this.mPageIndex).mAbstractNo);
        }
        this.webView.clearCache(true);
        // The asset base URL makes relative paths such as img/ and css/ resolve inside the app's
        // webview assets folder.
        this.webView.loadDataWithBaseURL("file:///android_asset/webview/", html,  "text/html", "utf-8", null);
        // Reached only after a full render; the early returns above skip it.
        this.updateControlFlag = false;
    }

    /**
     * Enables prev and next according to position. It is valid only in the attending layout, where
     * both buttons exist.
     */
    public void updateControl() {
        this.mButtonPrev.setEnabled(canPrevPage());
        this.mButtonNext.setEnabled(canNextPage());
    }


    /**
     * Builds the options menu: always a map item, plus, for an abstract with a start date, a
     * bookmark submenu with register and cancel, labelled by language.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int language =  LanguageManager.getLanguage(getApplicationContext());
        // 表示ボタン.
        String mapButttonTitle = "";
        String actionButtonTitle = "";
        if (language == LanguageManager.LANGUAGE_JP) {
            mapButttonTitle = getString(R.string.TITLE_MAP);
            actionButtonTitle = getString(R.string.ACTIONTITLE_TITLE);
        }else{
            mapButttonTitle = getString(R.string.TITLE_MAP_EN);
            actionButtonTitle = getString(R.string.ACTIONTITLE_TITLE_EN);
        }
        //MAPボタン
        menu.add(Menu.NONE, MENU_ID_MAP, Menu.NONE, mapButttonTitle)
                .setIcon(R.drawable.detail_btn_place_on);

        //タイトルボタン
        if (this.mDetailDataArray.get(this.mPageIndex).mStartDate.length() > 0) {
            // The submenu depends on the abstract shown when the menu is built.
            SubMenu actionMenu = menu.addSubMenu(Menu.NONE, MENU_ID_BOOKMARK, Menu.NONE, actionButtonTitle).setIcon(R.drawable.detail_btn_bookmark_on);

            if (language == LanguageManager.LANGUAGE_JP) {
                actionMenu.add(Menu.NONE, MENU_ID_BOOKMARK_1, Menu.NONE, getString(R.string.ACTIONTITLE_ABSTRACT));
                actionMenu.add(Menu.NONE, MENU_ID_BOOKMARK_2, Menu.NONE, getString(R.string.BTN_CANCEL));
            }else{
                actionMenu.add(Menu.NONE, MENU_ID_BOOKMARK_1, Menu.NONE, getString(R.string.ACTIONTITLE_ABSTRACT_EN));
                actionMenu.add(Menu.NONE, MENU_ID_BOOKMARK_2, Menu.NONE, getString(R.string.BTN_CANCEL_EN));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Map opens the map for the current abstract, register goes through selectCalendar(0), cancel
     * only restores the toggle from favorite, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case MENU_ID_MAP:
                AbstractBasicData data = this.mDetailDataArray.get(this.mPageIndex);

                IntentMap.MapMove(this, this.getApplicationContext(), data);

                break;

            case MENU_ID_BOOKMARK_1: {//お気に入り
                this.selectCalendar(0);
                break;
            }
            case MENU_ID_BOOKMARK_2: {   //キャンセル

                this.tglBtnBookmark.setChecked(favorite);

                break;
            }
            default:
                // 上記以外の場合は、親へ通知.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * A non-empty CalendarID in PREFERENCES_FILE means a calendar is linked, so addSchedule adds
     * an event and then toggles the bookmark; without one, only the bookmark is toggled.
     */
    private void selectCalendar(int type) {
        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        String eventID = preferences.getString("CalendarID", "");

        if (eventID.length() > 0)
        {   // カレンダー.
            this.addSchedule(type);
        }
        else
        {   // お気に入り.
            this.changeFavorite();
        }
    }

    // カレンダーへの登録. 0=追加
    private void addSchedule(int type) {
        // Only type 0 does anything; any other type adds no event and does not toggle the bookmark
        // either.
        final AbstractBasicData data = this.mDetailDataArray.get(this.mPageIndex);
        if (data == null) {
            return;
        }

        boolean bookmarkFlg = (type == 0) ? true : false;

        if (bookmarkFlg == true) {  // ON（登録）

            // The sync result is ignored, so the bookmark toggles whether or not the event was
            // added.
            AddGoogleCalendar.AddCalendarListener listener = new AddGoogleCalendar.AddCalendarListener(){
                @Override
                public void onFinishSync(Boolean result) {
                }

            };

            GoogleCalendarData addGoogleCalendarData = new GoogleCalendarData();

            addGoogleCalendarData.id = data.mAbstractNo;

            // Abstract-level start and end times take precedence over the session dates, and the
            // title falls back to the session name.
            if (data.mAbstractStartTime.length() > 0) {
                addGoogleCalendarData.start = data.mAbstractStartTime;
            }else{
                addGoogleCalendarData.start = data.mStartDate;
            }

            if (data.mAbstractEndTime.length() > 0) {
                addGoogleCalendarData.end = data.mAbstractEndTime;
            }else{
                addGoogleCalendarData.end = data.mEndDate;
            }

            if(data.mAbstractTitle.length() >0){
                addGoogleCalendarData.title = data.mAbstractTitle;
            }else{
                addGoogleCalendarData.title = data.mSessionName;
            }

            // Line breaks are removed from both room names, which are then joined with a space.
            addGoogleCalendarData.location = data.mRoomName1.replaceAll("\\\n","")+" "+ data.mRoomName2.replaceAll("\\\n","");

            AddGoogleCalendar.addData(listener, this, addGoogleCalendarData, 0);

            this.changeFavorite();

        }

    }

    /**
     * Flips the current abstract's bookmark and writes it, with the current time, to the
     * language's database; with likes enabled it also posts the new state as 1 or 0. A removal
     * also asks for the calendar event stored for this bookmark to be deleted, and setResult(10)
     * at the end tells the starting activity that something changed.
     */
    private void changeFavorite() {
        int language = LanguageManager.getLanguage(this.getApplicationContext());

        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        String idStr = preferences.getString("CalendarID", "");

        final AbstractBasicData data = this.mDetailDataArray.get(this.mPageIndex);

        // The time saved with the bookmark is taken in the Tokyo zone and formatted by
        // StringConverter.
        Locale locale = Locale.JAPAN;
        TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
        Calendar calendar = Calendar.getInstance(tz, locale);

        calendar.setTimeZone(tz);
        String time = StringConverter.convertDetailStringFromCalendar( calendar );

        if (language == LanguageManager.LANGUAGE_JP) {
            // The flag is flipped before the write, so the database and the list object hold the
            // same new state.
            data.mIsBookmarked = !data.mIsBookmarked;
            ((SocietyApplication)this.getApplication()).getDatabaseManager().writeBookmarkAtNo(data.mAbstractNo, data.mIsBookmarked, "", time, 0);

            if(getResources().getBoolean(R.bool.LikeButton_flag)) {
                int bookmarkFlg = data.mIsBookmarked ? 1 : 0;

                PostBookmarkRegisteredParser.getData(mPostBookmarkRegisterdLisner, this, this.mDetailDataArray.get(this.mPageIndex).mAbstractNo, bookmarkFlg);
            }
        } else {
            data.mIsBookmarked = !data.mIsBookmarked;
            ((SocietyApplication)this.getApplication()).getDatabaseManagerEn().writeBookmarkAtNo(data.mAbstractNo, data.mIsBookmarked, "", time, 0);

            if(getResources().getBoolean(R.bool.LikeButton_flag)) {
                int bookmarkFlg = data.mIsBookmarked ? 1 : 0;

                PostBookmarkRegisteredParser.getData(mPostBookmarkRegisterdLisner, this, this.mDetailDataArray.get(this.mPageIndex).mAbstractNo, bookmarkFlg);
            }
        }

        // favorite follows the new state in both branches.
        if(data.mIsBookmarked){
            favorite = true;
        }else {
            if(idStr.length() >= 0) {
                DeleteGoogleCalendar.DeleteCalendarListener listener = new DeleteGoogleCalendar.DeleteCalendarListener(){
                    @Override
                    public void onFinishSync(Boolean result) {
                    }
                };

                String deleteSyncId;
                if (language == LanguageManager.LANGUAGE_JP) {
                    // The event id comes from the bookmark record for this abstract and the stored
                    // calendar id.
                    deleteSyncId =  ((SocietyApplication) this.getApplication()).getDatabaseManager().getSyncIDAtBookmarkNo(data.mAbstractNo,0,idStr) ;
                } else{
                    deleteSyncId =  ((SocietyApplication) this.getApplication()).getDatabaseManagerEn().getSyncIDAtBookmarkNo(data.mAbstractNo,0,idStr) ;
                }

                GoogleCalendarData deleteGoogleCalendarData = new GoogleCalendarData();
                deleteGoogleCalendarData.id = data.mAbstractNo;
                deleteGoogleCalendarData.bookmarkType = 0;
                deleteGoogleCalendarData.eventId = deleteSyncId;

                DeleteGoogleCalendar.delData(listener, this, deleteGoogleCalendarData);

            }
            favorite = false;
        }


        // With likes off, the native toggle is synced here. With likes on it is hidden, and the
        // post-bookmark callback updates the page icon instead.
        if(!getResources().getBoolean(R.bool.LikeButton_flag)) {

            tglBtnBookmark.setChecked(data.mIsBookmarked);
            this.favorite = data.mIsBookmarked;
        }

        // The starting activity receives 10 when this screen finishes; onActivityResult in this
        // class re-renders on the same code.
        setResult(10);
    }

    // お気に入り.
    public void BookmarkChange() {
        // Adding a bookmark is confirmed by a list dialog with register and cancel, where only
        // item 0 acts, through selectCalendar(0). Removing happens at once through changeFavorite,
        // without the calendar add step.
        if (!this.favorite) {
            String[] items;

            String btn1 = "";
            String btn2 = "";
            String title = "";
            if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                btn1 = getBaseContext().getString(R.string.ACTIONTITLE_ABSTRACT);
                btn2 = getBaseContext().getString(R.string.BTN_CANCEL);
                title = getBaseContext().getString(R.string.ACTIONTITLE_TITLE);
            } else {
                btn1 = getBaseContext().getString(R.string.ACTIONTITLE_ABSTRACT_EN);
                btn2 = getBaseContext().getString(R.string.BTN_CANCEL_EN);
                title = getBaseContext().getString(R.string.ACTIONTITLE_TITLE_EN);
            }

            items = new String[]{btn1, btn2};

            /*ダイアログボタンリスナ*/
            DialogInterface.OnClickListener Listener = new DialogInterface.OnClickListener() {

                // Item 1 (cancel) takes no action; the dialog closes by itself once a list item is
                // chosen.
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            selectCalendar(0);
                            break;

                    }
                }
            };
            /*ダイアログを生成*/
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setItems(items, Listener)
                    .create();

            /*ダイアログを表示*/
            dialog.show();

        } else {
            changeFavorite();

        }
    }


    //画像ボタン
    public void Intent_DtailImage( String imageName)  {
        // The image file name travels in the ROOM_NO extra.
        final Intent intent = new Intent(this,DetailAbstructImage.class);


        intent.putExtra("ROOM_NO", imageName);
        this.startActivityForResult(intent, 0);

    }

    //Pdfボタン
    public void intentPdf(File mFilePdf) {
        // PDF表示.
        try {
            // While onActivityResult re-renders, isMemoResult is true, so a direct-PDF abstract
            // does not reopen the viewer and close this screen again. Otherwise the viewer opens
            // by file name and this screen finishes.
            if (!isMemoResult) {
                PdfManager.showPdf(getApplicationContext(), this, mFilePdf.getName());
                finish();
            }

        } catch (Exception e) {
            // Any exception while opening the viewer shows the no-PDF notice instead.
            IntentMap.NoPDF(getApplicationContext(),DetailActivity.this);
        }
    }

    /**
     * Opens the abstract's PDF from a URL, downloading it first when no local copy exists. It
     * needs a connection and a parsable URL, and names the local file after the last path segment:
     * a path /files/a12.pdf gives mPdfFileDir + a12.pdf.
     */
    public void downloadPdf(AbstractBasicData data) {

        int language = LanguageManager.getLanguage(getBaseContext());

        String message = "";

        // ネットワーク未接続.
        if (isConnected(getApplicationContext()) == false) {
            // Checked first, so a tap while offline only shows a toast and starts no task.
            if (language == LanguageManager.LANGUAGE_JP){
                message = getString(R.string.NETWORK_ERR);
            }else{
                message = getString(R.string.NETWORK_ERR_EN);
            }
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }

        URL url;
        // An empty URL does nothing.
        if (data.mAbstractURL.length() >0) {

            // PDFファイル名取得.
            try {
                url = new URL(data.mAbstractURL);
            }
            catch (IOException e) {
                if (language == LanguageManager.LANGUAGE_JP){
                    message = getString(R.string.NETWORK_ERR_URL);
                }else{
                    message = getString(R.string.NETWORK_ERR_URL_EN);
                }
                Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                return;
            }

            // String.split drops trailing empty strings, so a path ending in / still yields its
            // last non-empty segment, such as files for /files/.
            String[] pathSet = url.getPath().split("/");
            String fileName = pathSet[pathSet.length - 1];

            mPdfFileName = mPdfFileDir + fileName;

            File folder = new File(mPdfFileDir);
            // Creates the download directory if it does not exist yet.
            folder.mkdirs();

            mFilePdf = new File(mPdfFileName);
            PDF_URL = data.mAbstractURL;

            // An existing file is opened at once; otherwise the listeners open it after completion
            // or show a toast on error.
            if (!mFilePdf.exists()){
                mDownloadTask = new DownloadTaskHttps(PDF_URL, mPdfFileName, this.getApplicationContext());

                mDownloadTask.setOnProgressChangedEventListener(mProgressListener);
                mDownloadTask.setOnErrorEventListener(mErrorListener);
                mDownloadTask.execute();
            } else if (mFilePdf.exists()) {
                this.intentPdf(mFilePdf);
            } else {
                if (mDownloadTask == null) {
                    this.downloadPdf(data);
                }
            }
        }
    }

    /**
     * Progress updates are ignored. On completion the file is opened on the UI thread if it
     * exists, and the task is cleared so a later tap can download again.
     */
    DownloadTaskHttps.OnProgressChangedEventListener mProgressListener = new DownloadTaskHttps.OnProgressChangedEventListener() {

        public void onProgressChanged(final double progress) {
            DetailActivity.this.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            // Nothing to do.
                        }
                    }
            );
        }

        public void onCompleted() {
            DetailActivity.this.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            if (mFilePdf.exists()) {
                                intentPdf(mFilePdf);
                            }
                        }
                    }
            );

            // Nulling the task allows pushLink_URL to start a new download.
            mDownloadTask.setOnErrorEventListener(null);
            mDownloadTask.setOnProgressChangedEventListener(null);
            mDownloadTask = null;
        }
    };

    public static boolean isSDFiles(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * ネットワーク接続確認
     */
    public static boolean isConnected(Context context) {
        // Only the active network counts; no active network means offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnected();
        }
        return false;

    }

    //---------------------------------------------------
    // ActionBar TabBar setting.
    //---------------------------------------------------
    @Override
    public void onStart()
    {
        // Records this screen's name in a static field of TopActivity.
        super.onStart();
        TopActivity.mActivetiyName="DetailAct";

        boolean detail_flag = getResources().getBoolean(R.bool.detail_flag);

        if(detail_flag) {
            // The tab bar exists only for the detail layout.
            mTabBarHelper = new TabBarHelper(this);
        }

        // Any exception from analytics is swallowed so it cannot stop the screen from starting.
        try {
            AnalyticsManager.sendView("Abstract Detail View", this);

        }catch (Exception ex) {

        }
    }

    /**
     * Saves the list so onCreate can restore it on recreation when neither INTENT_TMP_NO nor
     * global data supplies it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mDetailDataArray", this.mDetailDataArray);
    }


    /**
     * Looks up the expected password for society societyNo (1-based) in the first list-type-130
     * row of tblCommonList, falling back to defult. With many_society the row holds a comma list
     * and entry societyNo-1 is used: a,b,c with societyNo 2 gives b, and with societyNo 4 gives
     * defult. Without many_society the whole field is returned for every society.
     */
    private String getSocietyPassword(int societyNo, String defult) {
        String password = defult;

        if (LibraryManager.checkTable(this, "tblCommonList")) {
            ArrayList<CommonListData> results = LibraryManager.selectCommonListAtType(this, 130, true);
            if (results.size() > 0) {
                CommonListData data = results.get(0);
                String info;
                // An empty or missing field keeps the fallback.
                if ((data.mInformation == null)
                        || (data.mInformation.length() == 0)) {
                    info = password;
                }else {
                    boolean manysociety =  this.getResources().getBoolean(R.bool.many_society);
                    if (manysociety) {
                        if (societyNo != 0) {
                            String[] pass = data.mInformation.split(",");
                            if (societyNo <= pass.length) {
                                info = pass[societyNo - 1];
                            }else {
                                info = password;
                            }
                        }else {
                            info = password;
                        }

                    }else {
                        info = data.mInformation;
                    }

                }

                password = info;
            }else if (societyNo == 1){
                // onCreate asks once per society: the list opens on the first call only.
                Intent intent = new Intent(this, CommonListActivity.class);
                intent.putExtra("TITLE", "");
                intent.putExtra("LISTTYPE", 130);
                this.startActivityForResult(intent, 0);
            }

        }else{
            // If the table is missing, the localized no-database toast is shown and the fallback
            // password is kept.
            String message = "";

            int language = LanguageManager.getLanguage(this.getBaseContext());
            if (language == 0){
                message = getString(R.string.MESSAGE_SQL_NOFILE);
            }else{
                message = getString(R.string.MESSAGE_SQL_NOFILE_EN);
            }

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        // A password left unset ("") matches no entry, an empty one included.
        return (password.length() > 0) ? password : null;
    }

    /**
     * Shows the password dialog only if checkPassword still fails. Login checks the text with
     * passwordCheck, cancel or Back closes this screen, and Enter checks and dismisses. A call
     * after a successful login builds the dialog but discards it.
     */
    public void viewPasswordDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_pass, null);

        int language = this.mLanguage;
        // 各テキスト表示.

        String title = (language == 0) ? "パスワード入力" : "Password";
        String pass = (language == 0) ? "ログイン" : "Login";
        String cancel = (language == 0) ? "キャンセル" : "Cancel";

        final EditText editText = (EditText)v.findViewById(R.id.editText_ADD_TITLE);
        editText.setFocusableInTouchMode(true);

        // The hint comes from string resources; the title and buttons come from fixed literals.
        String placeholder = getString((language == 0) ? R.string.PLACEHOLDER_PASSWORD : R.string.PLACEHOLDER_PASSWORD_EN);
        editText.setHint(placeholder);

        // Only one password dialog exists at a time, so an earlier one is dismissed first.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Not cancelable, so touching outside has no effect and Back reaches only the key listener
        // below.
        this.dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(pass, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 登録ボタン.

                        String password = editText.getText().toString();

                        // The positive button closes this dialog after the click; a wrong entry
                        // opens a fresh one through passwordError.
                        passwordCheck(dialog, password);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // キャンセルボタン.
                        DetailActivity.this.finish();
                    }
                })
                // OSのバックキーを有効にする(ダイアログ．パスワード確認).
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // only the key's release acts, so one press checks once
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            // Consuming the Search key-down keeps it from starting a search. Back
                            // and Enter key-downs pass through and act on release.
                            return keyCode == KeyEvent.KEYCODE_SEARCH;
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                DetailActivity.this.finish();
                                break;
                            case KeyEvent.KEYCODE_SEARCH:
                                return true;
                            // Enter checks the text the same way the login button does; the
                            // explicit dismiss is needed because key presses do not close the
                            // dialog by themselves.
                            case KeyEvent.KEYCODE_ENTER:
                                String password = editText.getText().toString();
                                passwordCheck(dialog, password);
                                dialog.dismiss();

                                return true;
                        }

                        return false;
                    }
                })
                .create();

        // Opens the soft keyboard for the field once the dialog is shown.
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            });

        if (checkPassword()){
            this.dialog.dismiss();
        }else{
            this.dialog.show();
        }
    }

    /**
     * Compares the typed text with the expected passwords for mSocietyIndex and stores a login
     * key. With many_society, a match on password 2 or 3 stores LOGINMODE_2 or LOGINMODE_3;
     * without it, matches store LOGINMODE_1. Example: for society 3 with many_society on, typing
     * password_3 stores LOGINMODE_3 and renders, while anything else shows a toast and reopens the
     * dialog.
     */
    private void passwordCheck(final DialogInterface dialog, String password) {
        switch (mSocietyIndex) {
            case SOCIETY_COMMON:
                if (password.equals(this.password_1)){
                    //表示許可
                    this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                } else if (password.equals(this.password_2)){
                    //表示許可
                    boolean manysociety = this.getResources().getBoolean(R.bool.many_society);
                    if (manysociety) {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_2);
                    }else {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                    }
                } else if (password.equals(this.password_3)){
                    //表示許可
                    boolean manysociety = this.getResources().getBoolean(R.bool.many_society);
                    if (manysociety) {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_3);
                    }else {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                    }
                } else {
                    this.passwordError(dialog);
                }
                break;
            case SOCIETY_NO_1:
                if (password.equals(this.password_1)){
                    //表示許可
                    this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                } else {
                    this.passwordError(dialog);
                }
                break;
            case SOCIETY_NO_2:
                if (password.equals(this.password_2)){
                    //表示許可
                    boolean manysociety = this.getResources().getBoolean(R.bool.many_society);
                    if (manysociety) {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_2);
                    }else {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                    }
                } else {
                    this.passwordError(dialog);
                }
                break;

            case SOCIETY_NO_3:
                if (password.equals(this.password_3)) {
                    //表示許可
                    boolean manysociety = this.getResources().getBoolean(R.bool.many_society);
                    if (manysociety) {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_3);
                    }else {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                    }
                } else {
                this.passwordError(dialog);
            }

            break;
            case SOCIETY_NO_2_3:
                if (password.equals(this.password_2))
                {
                    //表示許可
                    boolean manysociety = this.getResources().getBoolean(R.bool.many_society);
                    if (manysociety) {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_2);
                    }else {
                        this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                    }
                } else if (password.equals(this.password_3)) {
                    this.saveLoginStatus(SAVE_KEY_LOGIN_MODE_1);
                } else {
                    this.passwordError(dialog);
                }

                break;
            // Other society numbers neither store nor report anything.
            default:
                break;
        }
    }

    private void checkInputPassword(final DialogInterface dialog, String input) {
        // テーブル.
        ArrayList<CommonListData> list = LibraryManager.selectCommonListAtType(this, 130, true);
        for (int i = 0; i < list.size(); ++i) {
            CommonListData comData = list.get(i);

            String password = comData.mInformation; // テーブルからのパスワード.

            // 入力したパスワードと一致
            if (input.equals(password)) {
                this.saveLoginStatus(input);

                return;
            }
        }

        // エラー.
        this.passwordError(dialog);
    }

    /**
     * Error path: shows a localized toast, dismisses the current dialog, then opens a new one, so
     * the user can retry until cancel or Back closes the screen.
     */
    private void passwordError(final  DialogInterface dialog) {
        int language = LanguageManager.getLanguage(this.getApplicationContext());
        String str = getString((language == 0) ? R.string.MSG_PASSWORD_ERROR : R.string.MSG_PASSWORD_ERROR_EN);

        Toast.makeText(this, str, Toast.LENGTH_LONG).show();

        dialog.dismiss();

        this.viewPasswordDialog();
    }

    /**
     * Stores the key for mSocietyIndex, closes the dialog, then renders through viewAbstractData
     * with updateControlFlag set, so the title is left untouched for that render. The first time,
     * as tracked by the FASTGUIDE_DETAIL preference, it also shows a guide image.
     */
    private void saveLoginStatus(String password) {
        SettingManager.setPassword(password, mSocietyIndex, this);

        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.updateControlFlag = true;

        this.viewAbstractData();

        SharedPreferences preferences = this.getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);

        // 初回のみ：ガイド画像の表示.
        boolean lodeGuide = preferences.getBoolean("FASTGUIDE_DETAIL", true);
        // FASTGUIDE_DETAIL defaults to true and is written false right after the guide is shown,
        // so the guide appears once until the preferences are cleared.
        if (lodeGuide) {
            Resources r = this.getResources();

            // ガイドイメージ設定.
            Bitmap image = null;
            if(LanguageManager.getLanguage(this.getBaseContext()) == 0){
                image = BitmapFactory.decodeResource(r, R.drawable.guide3);
            } else {
                image = BitmapFactory.decodeResource(r, R.drawable.guide3_en);
            }

            final ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(image);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // 画像のサイズをImageViewが保持するように設定.
            imageView.setAdjustViewBounds(true);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GuideDialog != null) {
                        GuideDialog.cancel();
                        GuideDialog.dismiss();
                        GuideDialog = null;
                    }
                }
            });

            // ダイアログ画像の表示.
            GuideDialog = new Dialog(this);
            // requestFeature must run before setContentView, or the framework throws.
            GuideDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            GuideDialog.setContentView(imageView);
            GuideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // 背景を透明に
            GuideDialog.setCancelable(true);
            GuideDialog.setCanceledOnTouchOutside(true);
            GuideDialog.show();

            // 表示処理を終了.
            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously, so the flag is saved before the method returns.
            editor.putBoolean("FASTGUIDE_DETAIL", false);
            editor.commit();
        }

    }

    // 拡張子を除いたファイル名.
    public String removeFileExtension(String fileName) {
        // Example: case.pdf gives case and a.b.pdf gives a.b; a name without a dot, or whose last
        // dot is at the start like .pdf, comes back unchanged.
        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex == -1){
            return fileName;
        }

        //ドットで始まるファイル
        if (lastDotIndex == 0){
            return fileName;
        }
        return fileName.substring(0, lastDotIndex);

    }

    // 関連PDF.
    String setAssociatePDFContents(AbstractBasicData data, String html) {
        // Builds the Case Slides list from the comma-separated mAbstractURL. Entries containing
        // abstract_ are skipped, and the others are kept only if their file exists in the PDF
        // directory (with an en_ prefix in English). Because the stop check runs after adding, at
        // most four files are listed.
        int language = LanguageManager.getLanguage(this);

        StringBuilder assetHomeWebs = new StringBuilder();
        List<String> urlList = new ArrayList<String >();
        List<String> pdfUrl = new ArrayList<String >();

        String pdfPath = FileManager.getPdfFilePath(mSocietyNo, this);

        if (data.mAbstractURL.length() > 0) {
            urlList = Arrays.asList(data.mAbstractURL.split(","));
            if (urlList.size() > 0) {
                for (int i = 0; urlList.size() > i; i++) {

                    if (!(urlList.get(i).indexOf("abstract_") == -1)) {
                        continue;
                    }

                    String fileName = urlList.get(i);
                    fileName = fileName.trim(); //前後の空白削除

                    if (language == LanguageManager.LANGUAGE_JP) {
                        fileName = pdfPath + fileName;
                    }else {
                        fileName = pdfPath + "en_" +fileName;
                    }

                    File file =  new File(fileName);

                    if(file.exists()) {
                        pdfUrl.add(urlList.get(i));
                    }

                    // Stops once four entries are collected.
                    if (pdfUrl.size() > 3) {
                        break;
                    }
                }
            }
        }

        // With no files, or no <ASSOCIATE_PDF> in the page, the markup is returned as it is.
        if (pdfUrl.size()  == 0) {
            return html;
        }

        if (html.indexOf("<ASSOCIATE_PDF>") == -1) {
            return html;
        }


        // タイトル.
        String tit = String.format("<div style=\"padding:1px 0px;\"><table class=\"tableTOP\"  border=0 cellspacing=0 cellpadding=0>");
        assetHomeWebs.append(tit);

        tit = String.format("<tr bgcolor=\"#AAAAAA\" align=left><td class=\"caption_left\"><img src=\"%s\" class=\"PersonIcon\" height=24></td><td><font color=#FFFFFF><b>%s</b></font></td><td></td></tr></table>", "img/detail_icon_program.png", "Case Slides");
        assetHomeWebs.append(tit);

        // PDFリンク.

        assetHomeWebs.append("<ul>");

        for (int i = 0; i < pdfUrl.size(); ++i) {

            // The label is the part before the first underscore when there is one, else the name
            // without its extension, so slides_01.pdf and slides.pdf both show slides. The href is
            // the pseudo-link PdfFileLink_(name).
            String name = removeFileExtension(pdfUrl.get(i));

            String linkName = String.format("PdfFileLink_(%s)", pdfUrl.get(i));

            List<String> nameSet = Arrays.asList(pdfUrl.get(i).split("_"));

            if (nameSet.size() > 1) {
                name = nameSet.get(0);
            }


            String asset = String.format("<li class=\"PersonList\"><a href=\"%s\"  style=\"text-decoration:none;\"><p style=\"width:%d%%\"><font color=#000000 style=\"font-size:<fontsize>\">%s</font></p></a></li>", linkName, 95, name);

            assetHomeWebs.append(asset);
        }

        assetHomeWebs.append("</ul></div>");

        html = html.replaceAll("<ASSOCIATE_PDF>", assetHomeWebs.toString());

        return html;
    }

    // 日付、会場.
    String setDateAndRoomContents2(AbstractBasicData data, String html) {

        // Fills <ABSTRACT_DATE_ROOM> with the start weekday and date, the time range and the room
        // names. Times are cut from fixed positions, with characters 11-15 read as HH:mm, so the
        // stored string must follow that layout.
        StringBuilder startDate = new StringBuilder();
        // An empty start time (its session has none either) shows no date or time.
        if (data.mAbstractStartTime != null && data.mAbstractStartTime.length() != 0)
        {
            String date = data.mAbstractStartTime.substring(0, 10);
            String time = data.mAbstractStartTime.substring(11, 12);
            // A leading zero in the hour is dropped: 09:30 shows as 9:30, while 14:05 stays 14:05.
            // The end time is handled the same way.
            if (time.equals("0"))
            {
                time = data.mAbstractStartTime.substring(12, 16);
            }
            else
            {
                time = data.mAbstractStartTime.substring(11, 16);
            }
            int language = LanguageManager.getLanguage(this);

            if (language == LanguageManager.LANGUAGE_JP) {
                String dateStr = StringConverter.convertStringWeekDate(this, data.mAbstractStartTime);
                startDate.append(dateStr + " " + time + "-");
            }else {
                String dateStr = StringConverter.convertStringWeekDateEn(this, data.mAbstractStartTime);
                startDate.append(dateStr + " " + time + "-");
            }


            // Without an end time, the range is left open and ends in a dash.
            if (data.mAbstractEndTime != null && data.mAbstractEndTime .length() != 0)
            {
                time = data.mAbstractEndTime.substring(11, 12);
                if (time.equals("0"))
                {
                    time = data.mAbstractEndTime.substring(12, 16);
                }
                else
                {
                    time = data.mAbstractEndTime.substring(11, 16);
                }

                startDate.append(time);
            }
        }


        String roomName = "";


        // The room line needs room 1; room 2 is appended after a space.
        if (data.mRoomName1 != null && data.mRoomName1.length() > 0) {
            roomName = String.format("%s %s", data.mRoomName1, data.mRoomName2);
        } else {
            roomName = "";
        }

        // 日付、会場名を設定.
        if (html.indexOf("<ABSTRACT_DATE_ROOM>") == -1) {
            // Both values are computed before this check, but without the placeholder the markup
            // is returned unchanged.
            return html;
        }

        StringBuilder list = new StringBuilder();
        // The link class appears only when the map flag is 0, matching the session block.
        String room = String.format("<ul><li class=\"%s\">", (data.mRoomInvalidMap == 0 ? "RoomList RoomListLink" : "RoomList"));
        list.append(room);
        // Pseudo-link RoomLink_(room)_#abstract#, left to the WebView's link handling.
        room = "<a  class=\"RoomDateInfoLink\" href=\"RoomLink_(" + data.mRoomNo + ")_#" + data.mAbstractNo +"#\" style=\"text-decoration:none;\">";
        list.append(room);
        room = "<div style=\"display:table;width:100%\">";
        list.append(room);
        room = "<div style=\"display:table-cell;width:5%;\">";
        list.append(room);
        room = "<img id=\"contentsIconImage\" src=\"img/detail_icon_date.png\" class=\"contentsIconImage\"/>";
        list.append(room);
        room = "</div>";
        list.append(room);
        room = "<div style=\"display:table-cell;width:95%;vertical-align:middle;\">";
        list.append(room);


        // 開催日.
        if (startDate.length() > 0) {
            room = String.format("<p class=\"mStartDate\" style=\"width:%d%%\"><font style=\"font-size:<fontsize>;color:#000000\">%s</font></p>", 95, startDate);
            list.append(room);
        }

        // 会場名.
        if (roomName.length() > 0) {
            room = String.format("<p class=\"mStartDate\" style=\"width:%d%%\"><font style=\"font-size:<fontsize>;color:#000000\">%s</font></p>", 95, roomName);
            list.append(room);
        }
        list.append("</div></div></a></li></ul>");
        room = list.toString();

        // The whole block is wrapped in a paragraph with the session name class and bold text.
        html = html.replace("<ABSTRACT_DATE_ROOM>",
                String.format("<p id=\"mSessionName\" class=\"mSessionName\"><font style=\"font-size:<fontsize>\"><b>%s</b></font></p>", room));

        return html;
    }

    // URL.
    String setURLContents(AbstractBasicData data, String html) {

        // Fills <ABSTRACT_URL> with a download button. A value containing http is used as it is;
        // otherwise the first comma-separated name whose file exists in the PDF directory (en_
        // prefix in English) is used. With no match the placeholder becomes empty.
        int language = LanguageManager.getLanguage(this);
        String fullURL = "";
        String fileURL = "";

        String pdfPath = FileManager.getPdfFilePath(mSocietyNo, this);

        if (data.mAbstractURL.length() > 0) {
            if (data.mAbstractURL.indexOf("http") != -1) {
                fullURL = data.mAbstractURL;
                fileURL = data.mAbstractURL;
            } else {
                List<String> urlList = Arrays.asList(data.mAbstractURL.split(","));

                if (urlList.size() > 0) {

                    for (int i = 0; urlList.size() > i; i++) {

                        String fileLink;
                        String fileName = urlList.get(i).trim();
                        if (language == LanguageManager.LANGUAGE_JP) {
                            fileLink = pdfPath + fileName;
                        }else {
                            fileLink = pdfPath + "en_" + fileName;
                        }

                        File file = new File(fileLink);
                        if(file.exists()) {
                            fileURL = urlList.get(i);
                            break;
                        }
                    }
                }

                    if (fileURL.length() > 0) {
                        fullURL = pdfPath + fileURL;

                        new File(fullURL).exists();
                }
            }
        }
        // In the cct path, updateView has already filled <ABSTRACT_URL> when a URL exists, so this
        // method changes the page only if that placeholder is still there.
        if (html.indexOf("<ABSTRACT_URL>") == -1) {
            return html;
        }

        // The href is SHOW_PDFLINK_ followed by PdfFileLink_(name), another pseudo-link for the
        // WebView's link handling.
        html = html.replaceAll("<ABSTRACT_URL>", (fullURL.length() > 0) ?
                String.format("<div align=\"center\" style=\"margin-top:20px;\"><a href=\"SHOW_PDFLINK_%s\"><img src=\"%s\" style=\"width:300px;\"></a></div>", String.format("PdfFileLink_(%s)", fileURL), "img/list_btn_download_off.png") : fullURL);

        return html;
    }

    // 座長、発表者.
    String createPersonTableTag(AbstractBasicData data, int section) {

        // Builds the person blocks for one section. The section's comma-separated titles pair by
        // position with the persons from selectPersonAtPersonNoList. Each title change starts a
        // header with its first person, and further persons with the same title go into a list
        // with the id open<section>.
        int language = LanguageManager.getLanguage(this);
        String tit = "";
        List<String> titles = new ArrayList<String>();
        ArrayList<PersonInfo> personArray = new ArrayList<PersonInfo>();
        boolean align = true;
        String text = "";
        String display = "block";
        String resPath = FileManager.getResourcesFilePath("",this);
        String img = "";
        boolean indentFlag = false;
        boolean expandButtonFlag = false;

        // Each case chooses the title field, person numbers, link prefix and icon. Authors start
        // collapsed (display none) with an expand button, and co-sponsors have no persons, only
        // their text.
        switch (section) {

            case kPersonType_Host:
                tit = data.mPostName;
                titles = Arrays.asList(tit.split(","));

                if (language == LanguageManager.LANGUAGE_JP){

                    personArray = (((SocietyApplication)getApplication()).getDatabaseManager()).selectPersonAtPersonNoList(data.mHostNo);
                }else{

                    personArray = (((SocietyApplication)getApplication()).getDatabaseManagerEn()).selectPersonAtPersonNoList(data.mHostNo);
                }
                text= "HostLink_(";
                img = "img/detail_icon_mc.png";//アイコン
                align = true;
                break;
            case kPersonType_Presenter:
                tit = data.mPresenterFlg;
                titles = Arrays.asList(tit.split(","));
                if (language == LanguageManager.LANGUAGE_JP){

                    personArray = (((SocietyApplication)getApplication()).getDatabaseManager()).selectPersonAtPersonNoList(data.mPresenterNo);
                }else{
                    personArray = (((SocietyApplication)getApplication()).getDatabaseManagerEn()).selectPersonAtPersonNoList(data.mPresenterNo);
                }
                text = "AuthorLink_(";
                img = "img/detail_icon_human.png";//アイコン
                align = true;
                break;
            case kPersonType_Author:
                tit = data.mAuthorFlg;
                titles = Arrays.asList(tit.split(","));
                if (language == LanguageManager.LANGUAGE_JP){

                    personArray = (((SocietyApplication) this.getApplication()).getDatabaseManager()).selectPersonAtPersonNoList(data.mAuthorNo);
                }else{
                    personArray = (((SocietyApplication) this.getApplication()).getDatabaseManagerEn()).selectPersonAtPersonNoList(data.mAuthorNo);
                }
                text = "AuthorLink_(";
                img = "img/detail_icon_human.png";//アイコン
                align =  true;
                display = "none";
                expandButtonFlag = true;
                break;
            case kPersonType_Commentator:
                tit = data.mCommentatorFlag;
                titles = Arrays.asList(tit.split(","));
                if (language == LanguageManager.LANGUAGE_JP){

                    personArray = (((SocietyApplication) this.getApplication()).getDatabaseManager()).selectPersonAtPersonNoList(data.mCommentatorNo);
                }else{
                    personArray = (((SocietyApplication) this.getApplication()).getDatabaseManagerEn()).selectPersonAtPersonNoList(data.mCommentatorNo);
                }
                text = "CommentatorLink_(";
                img = "img/detail_icon_mc.png";//アイコン
                align = true;
                break;
            case kPersonType_Cosponsorship:
                if (language == LanguageManager.LANGUAGE_JP){
                    tit = getString(R.string.CELL_COSPONSORSHIP);
                }else{
                    tit = getString(R.string.CELL_COSPONSORSHIP_EN);
                }
                text = "CommentatorLink_(";
                align = false;
                img = "img/detail_icon_kyousai.png";//アイコン
                indentFlag = data.mCosponsorship.length() > 0;
                expandButtonFlag = false;
        }

        StringBuilder list = new StringBuilder();

        // インデント.
        if (indentFlag) {
            String cosponsorship = "";

            // The text after the full-width colon is shown; with no colon, indexOf gives -1 and
            // the whole text is used.
            if (data.mCosponsorship.indexOf("：") != 1) {
                int position = data.mCosponsorship.indexOf("：");
                cosponsorship = data.mCosponsorship.substring(position+1);
            }

            list.append("<div style=\"padding:1px 0px;\"><table class=\"tableTOP\"  border=0 cellspacing=0 cellpadding=0>");

            String s = String.format("<tr bgcolor=\"#AAAAAA\" align=left><td class=\"caption_left\"><img src=\"%s\" class=\"PersonIcon\" height=24></td><td><font color=#FFFFFF><b>%s</b></font></td><td></td></tr></table>",img , tit);
            list.append(s);

            s = String.format( "<tr><td colspan=2 style=\"border-top: none; border-bottom: 1px solid #AAAAAA; border-left: none; border-right: none;\"><div class=\"indent\"><p><font color=#000000 style=\"font-size:<fontsize>\">%s</font></p><div></td></tr>", cosponsorship);
            list.append(s);
            list.append(String.format("</table>"));
        }


        // With no persons there is no person markup, so the section yields only its co-sponsor
        // text or nothing.
        if(personArray.size() > 0){

            int flagIndex = 0;
            int nextFlagIndex;
            String flag_name;


            // j1 advances inside the loop body. Example: titles Chair,Chair,Discussant with three
            // persons give a Chair header with person 0 and then person 1 in the open list. The
            // title change breaks out with j1=2, and the next pass makes a Discussant header for
            // person 2.
            for (int j1=0;j1<personArray.size();) {

                list.append("<div style=\"padding:1px 0px;\"><table class=\"tableTOP\"  border=0 cellspacing=0 cellpadding=0>");

                // flagIndex never passes the last title, so extra persons stay under the last
                // title.
                flag_name = titles.get(flagIndex);

                String s = String.format("<tr bgcolor=\"#AAAAAA\" align=left><td class=\"caption_left\"><img src=\"%s\" class=\"PersonIcon\" height=24></td><td><font color=#FFFFFF><b>%s</b></font></td><td></td></tr></table>", img, flag_name);
                list.append(s);

                if (align) {
                    PersonInfo person = personArray.get(j1);

                    // リンク設定.
                    String strLink = String.format("%s%s)_#%d#", text, person.mPersonNo,data.mAbstractNo );
                    String personImgSrc = String.format("person_%s.png", person.mPersonNo);
                    String personImg = resPath + personImgSrc;
                    // Presenters with a person_<no>.png file in the resources folder get a
                    // thumbnail whose #img anchor opens a full-size overlay; other persons get
                    // text only.
                    Boolean hasPersonImg = new File(personImg).exists();

                    if (section == kPersonType_Presenter && hasPersonImg == true) {

                        // 発表者.
                        s = String.format("<ul><li class=\"PersonList\"><div style=\"display:table;\"><div style=\"display:table-cell;width:%d%%;vertical-align:top;\"><a href=\"#img%s\" style=\"float:left;\"><img class=\"PersonThumbnail\" src=\"%s\"></a><div class=\"overlay\" id=\"img%s\"><a href=\"#cl\"><img src=\"%s\"></a></div></div><div style=\"display:table-cell;width:%d%%;position:relative;vertical-align:top;\"><a class=\"PersonInfoWithPersonImg\" href=\"%s\"></a><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<attending_fontsize>px\">%s</font></p><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<fontsize>\">%s</font></p></div></div></li></ul>",
                                15, person.mPersonNo, personImg, person.mPersonNo, personImg, 85, strLink, 95, "000000", person.mPersonAttending, 95, "000000", person.mPersonName);

                        list.append(s);

                    } else {
                        // 発表者以外.
                        s = String.format("<ul><li class=\"PersonList\"><a href=\"%s\"  style=\"text-decoration:none;\"><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<attending_fontsize>px\">%s</font></p><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<fontsize>\">%s</font></p></a></li></ul>",
                                strLink, 95, "000000", person.mPersonAttending, 95, "000000", person.mPersonName);
                        list.append(s);
                    }

                    // change is true when the next title equals this one or the titles have run
                    // out, which means the next person belongs under the same header.
                    nextFlagIndex = flagIndex+1;

                    boolean change;
                    if (titles.size() > nextFlagIndex)
                    {
                        change = flag_name.equals(titles.get(nextFlagIndex));
                        flagIndex = nextFlagIndex;
                    }
                    else
                    {
                        change = true;
                    }

                    j1 = j1+1;

                    // 同じ肩書きの人物が続く場合はまとめて表示
                    if (personArray.size() > j1 && change) {

                        // For authors this list starts hidden; the expand button added below calls
                        // expandFunc with the section and the language.
                        list.append(String.format("<ul id=\"%s\" style=\"display:%s\">", String.format("open%d", section), display));


                        for (; j1<personArray.size(); j1++){

                            PersonInfo person2 = personArray.get(j1);

                            // リンク設定.
                            strLink = String.format("%s%s)_#%d#", text, person2.mPersonNo, data.mAbstractNo);

                            // 変数化
                            personImgSrc = String.format("person_%s.png", person2.mPersonNo);
                            personImg = resPath + personImgSrc;
                            hasPersonImg = new File(personImg).exists();

                            if (section == kPersonType_Presenter && hasPersonImg == true) {

                                // 発表者.
                                s = String.format("<ul><li class=\"PersonList\"><div style=\"display:table;\"><div style=\"display:table-cell;width:%d%%;vertical-align:top;\"><a href=\"#img%s\" style=\"float:left;\"><img class=\"PersonThumbnail\" src=\"%s\"></a><div class=\"overlay\" id=\"img%s\"><a href=\"#cl\"><img src=\"%s\"></a></div></div><div style=\"display:table-cell;width:%d%%;position:relative;vertical-align:top;\"><a class=\"PersonInfoWithPersonImg\" href=\"%s\"></a><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<attending_fontsize>px\">%s</font></p><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<fontsize>\">%s</font></p></div></div></li></ul>",
                                        15, person2.mPersonNo, personImg, person2.mPersonNo, personImg, 85, strLink, 95, "000000", person2.mPersonAttending, 95, "000000", person2.mPersonName);

                                list.append(s);

                            } else {
                                // 発表者以外.
                                s = String.format("<li class=\"PersonList\"><a href=\"%s\"  style=\"text-decoration:none;\"><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<attending_fontsize>px\">%s</font></p><p style=\"width:%d%%\"><font color=#%s style=\"font-size:<fontsize>\">%s</font></p></a></li>",
                                        strLink, 95, "000000", person2.mPersonAttending, 95, "000000", person2.mPersonName);

                                list.append(s);
                            }

                            // On a title change, j1 is advanced by hand because break skips the
                            // loop's own increment, and flagIndex moves to the new title for the
                            // next header.
                            nextFlagIndex = flagIndex+1;
                            if (titles.size() > nextFlagIndex){
                                if (!flag_name.equals(titles.get(nextFlagIndex))) {
                                    j1 = j1+1;
                                    flagIndex = nextFlagIndex;
                                    break;
                                }
                                flagIndex = nextFlagIndex;
                            }

                        }

                        list.append(String.format("</ul>"));

                        //展開ボタン
                        if(expandButtonFlag && personArray.size()>1){
                            // The expand button appears only for authors with more than one
                            // person, and its image is localized.
                            String titleId = String.format("expandTitleID%d", section);
                            String imgId = String.format("expandImgID%d", section);

                            String imgSrc;
                            if ((language == LanguageManager.LANGUAGE_JP)) {
                                imgSrc = "img/detail_btn_subauthor_open.png";
                            }else{
                                imgSrc ="img/detail_btn_subauthor_open_en.png";
                            }

                            String expandButton = String.format("<table class=\"tableTOP\"  border=0 cellspacing=0 cellpadding=0><tr bgcolor=\"#FFFFFF\" align=left><td style=\"text-align:center;font-size:16px;padding:12px;color:#0000AA;\"><a id=\"%s\" class=\"expandCell\" onclick=\"expandFunc(%d, %d)\"><img id=\"%s\" class=\"ExpandIcon\" src=\"%s\"/></a></td></tr></table>",
                                    titleId, section, language, imgId, imgSrc);
                            list.append(expandButton);
                        }
                    }
                }

                // Closes the wrapper div opened at the start of each header group.
                list.append(String.format("</div>"));

            }

        }


        text = list.toString();

        return text;
    }

    //いいね＆お気に入り
    String setLikeContents(String html) {

        // Replaces <LIKE_BUTTON> with a two-column table. It holds bookmark and like buttons that
        // call the GetBookmarkRegisteredJS and PostLikeCountJS bridges, plus count cells that
        // start at 0 under the ids bookmarkRegisteredCount and likeCount. The server callbacks
        // later call the page's setBookmarkRegisteredCount and setLikeCount.
        String likeCountStr;
        String bookmarkCountStr;
        String unitStr;
        String likeImgSrc = "img/star_s_icon_off.png";
        String bookmarkImgSrc = "img/bookmark_s_icon_off.png";
        String likeButton = "<LIKE_BUTTON>";
        String templateKey = likeButton;

        int language = LanguageManager.getLanguage(this);
        if (language == LanguageManager.LANGUAGE_JP) {
            likeCountStr = getResources().getString(R.string.TITLE_LIKE_COUNT);
            bookmarkCountStr = getResources().getString(R.string.TITLE_BOOKMARK_COUNT);
            unitStr = String.format("<font color=#999999 style=\"font-size:<attending_fontsize>;\"><b>%s</b></font>", "人");
        } else {
            likeCountStr = getResources().getString(R.string.TITLE_LIKE_COUNT_EN);
            bookmarkCountStr = getResources().getString(R.string.TITLE_BOOKMARK_COUNT_EN);
            unitStr = String.format("<font color=#999999 style=\"font-size:<attending_fontsize>;\"><b>%s</b></font>", "users");
        }


        // Without the placeholder, the markup is returned as it is.
        if(html.indexOf(templateKey) == -1){
            return html;
        }else{
            StringBuilder list = new StringBuilder();

            String string;

            string = String.format("<table class=\"tableTOP\" border=0 cellspacing=0 cellpadding=0><tr align=left>");
            list.append(string);

            // %% in these format strings prints the single percent sign the CSS needs.
            string = String.format("<td style=\"width:50%%; text-align:center;\" bgcolor=\"#FFFFFF\"; >");
            list.append(string);

            string = String.format("<a id=\"bookmarkButton\" class=\"button\" href=\"javascript:void(0)\" onclick=\"window.GetBookmarkRegisteredJS.BookmarkRegisteredJSIntent();\" style=\"text-decoration:none;\">");
            list.append(string);

            string = String.format("<img id=\"bookmarkIcon\" src=\"%s\" class=\"arrow\" height=20>", bookmarkImgSrc);
            list.append(string);

            string = String.format("<font id=\"bookmarkTitle\" color=#999999 style=\"font-size:15px\"><b>%s</b></font></a></td>", bookmarkCountStr);
            list.append(string);

            string = String.format("<td style=\"width:50%%; text-align:center;\" bgcolor=\"#FFFFFF\">");
            list.append(string);

            string = String.format("<a id=\"likeButton\" class=\"button\" href=\"javascript:void(0)\" onclick=\"window.PostLikeCountJS.PostLikeCountJSIntent();\" style=\"text-decoration:none;\">");
            list.append(string);

            string = String.format("<img id=\"likeIcon\" src=\"%s\" class=\"arrow\" height=20>", likeImgSrc);
            list.append(string);

            string = String.format("<font id=\"likeTitle\" color=#999999 style=\"font-size:15px\"><b>%s</b></font></a></td></tr>", likeCountStr);
            list.append(string);

            string = String.format("<tr><td style=\"width:50%%; text-align:center;\" bgcolor=\"#FFFFFF\" >");
            list.append(string);

            string = String.format("<p class=\"balloon\"><font color=#999999 style=\"font-size:<fontsize>\"><b id=\"bookmarkRegisteredCount\">0</b></font>%s</p>", unitStr);
            list.append(string);

            string = String.format("</td><td style=\"width:50%%; text-align:center;\" bgcolor=\"#FFFFFF\" >");
            list.append(string);

            string = String.format("<p class=\"balloon\"><font color=#999999 style=\"font-size:<fontsize>\"><b id=\"likeCount\">0</b></font>%s</p></td></tr>", unitStr);
            list.append(string);

            string = String.format("</table>");
            list.append(string);

            // The built markup contains no $ or backslash, so replaceAll inserts it verbatim.
            html=html.replaceAll(likeButton, list.toString());

        }

        return html;
    }

    //MARK : - JavascroptInterface
    class Abstruct_Image {

        /**
         * The WebView calls JavascriptInterface methods on a background thread, so the work is
         * posted to the main looper before the list is read or an activity is started. The bridges
         * below follow the same pattern.
         */
        @android.webkit.JavascriptInterface
        public void pushLink() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    final AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    String imgLink;
                    if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                        imgLink = data.mAbstractImage;
                    } else {
                        // In English the image name gets the en_ prefix, as English PDF names do
                        // elsewhere in this class.
                        imgLink = "en_" + data.mAbstractImage;
                    }

                    Intent_DtailImage( imgLink);
                }
            });
        }
    }

    /**
     * Keyword link bridges, one per keyword field; each opens a keyword search for that field of
     * the abstract shown at tap time.
     */
    class KeyWordLink1 {

        @android.webkit.JavascriptInterface
        public void KeyWord_1() {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    final AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    Intent intent = new Intent(DetailActivity.this, SearchKeywordActivity.class);

                    intent.putExtra("INTENT_SEARCH_TEXT", data.mAbstractKeyword1);

                    DetailActivity.this.startActivityForResult(intent, 0);
                }
            });

        }
    }

    class KeyWordLink2 {

        @android.webkit.JavascriptInterface
        public void KeyWord_2() {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    final AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    Intent intent = new Intent(DetailActivity.this, SearchKeywordActivity.class);

                    intent.putExtra("INTENT_SEARCH_TEXT", data.mAbstractKeyword2);

                    DetailActivity.this.startActivityForResult(intent, 0);
                }
            });

        }
        }

    class KeyWordLink3 {

        @android.webkit.JavascriptInterface
        public void KeyWord_3() {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    final AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    Intent intent = new Intent(DetailActivity.this, SearchKeywordActivity.class);

                    intent.putExtra("INTENT_SEARCH_TEXT", data.mAbstractKeyword3);

                    DetailActivity.this.startActivityForResult(intent, 0);
                }
            });

        }
        }

    /**
     * Bridge for the PDF button. A URL containing http goes through downloadPdf, which opens a
     * local copy if there is one. A local name opens mFilePdf if it exists; otherwise it tries
     * downloadPdf, which shows an error toast because a bare name does not parse as a URL.
     */
    class Abstruct_URL {

        @android.webkit.JavascriptInterface
        public void pushLink_URL() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    if (data.mAbstractURL.indexOf("http") != -1) {
                        downloadPdf(data);
                    } else {
                        if (mFilePdf.exists()) {
                            intentPdf(mFilePdf);
                        } else {
                            if (mDownloadTask == null) {
                                downloadPdf(data);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Map bridge, with the same action as the map button.
     */
    class AbstructMap {

        @android.webkit.JavascriptInterface
        public void AbstructMapIntent() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    IntentMap.MapMove(DetailActivity.this, getApplicationContext(), data );
                }
            });
        }
    }

    /**
     * Bridge for a page bookmark button. mHandlerBookMark was created on the main thread in
     * onCreate, so BookmarkChange runs there.
     */
    class AbstructBookbarkChange {
        @android.webkit.JavascriptInterface
        public void AbstructBookbark() {
            mHandlerBookMark.post(new Runnable() {
                public void run() {
                    BookmarkChange();
                }
            });
        }
    }


    //メモ編集
    class MemoJs {
        /**
         * Memo bridge; it runs funcMemo on the main thread through mHandlerMemo.
         */
        @android.webkit.JavascriptInterface
        public void MemoIntent() {
            mHandlerMemo.post(new Runnable() {
                public void run() {

                    funcMemo();
                }
            });
        }
    }

    //パスワードダイアログ
    class PasswordDialog {
        /**
         * Lets the page reopen the password dialog.
         */
        @android.webkit.JavascriptInterface
        public void PassDialog() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    viewPasswordDialog();
                }
            });
        }
    }
    /**
     * Created in onCreate on the main thread; PostLikeCountJS posts to it.
     */
    Handler mHandlerGetLike;
    // いいね
    class PostLikeCountJS {
        /**
         * Flips the like flag of the abstract on screen, records it through LibraryManager and
         * posts 1 or 0 to the server; the toast and page state come from mPostAbstractLikeLisner.
         */
        @android.webkit.JavascriptInterface
        public void PostLikeCountJSIntent() {
            mHandlerGetLike.post(new Runnable() {
                public void run() {
                    AbstractBasicData data = mDetailDataArray.get(mPageIndex);
                    data.nIsLiked = !data.nIsLiked;
                    if(data.nIsLiked ) {
                        LibraryManager.LikeChange(DetailActivity.this, data.mAbstractNo, true,0);
                        PostAbstractLikeParser.getData(mPostAbstractLikeLisner,DetailActivity.this, mDetailDataArray.get(mPageIndex).mAbstractNo, 1);
                    }else {
                        LibraryManager.LikeChange(DetailActivity.this, data.mAbstractNo, false,0);
                        PostAbstractLikeParser.getData(mPostAbstractLikeLisner,DetailActivity.this, mDetailDataArray.get(mPageIndex).mAbstractNo, 0);
                    }
                }
            });
        }
    }

    // お気に入り
    class GetBookmarkRegisteredJS {
        /**
         * Bookmark button from setLikeContents; it follows the same BookmarkChange flow as the
         * native toggle.
         */
        @android.webkit.JavascriptInterface
        public void BookmarkRegisteredJSIntent() {
            mHandlerBookmark.post(new Runnable() {
                public void run() {
                    BookmarkChange();
                }
            });
        }
    }

    class SessionLink {
        public void SessionLinkIntent(){
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    AbstractBasicData data = mDetailDataArray.get(mPageIndex);

                    Intent intent = new Intent(DetailActivity.this, SearchSubListExpandAnimeActivity.class);

                    intent.putExtra("INTENT_SEARCH_TEXT", data.mSessionName);
                    intent.putExtra("INTENT_TITLE_TEXT", data.mSessionName);
                    intent.putExtra("INTENT_SEARCH_NO", data.mSessionNo );

                    intent.putExtra(INTENT_SEARCH_TYPE, DatabaseManager.SEARCH_SESSION);
                    intent.putExtra(DetailActivity.INTENT_START_PAGE_INDEX, mPageIndex);
                    intent.putExtra(DetailActivity.INTENT_GLOBAL_DATA, true);

                    SocietyApplication app = (SocietyApplication)getApplicationContext();
                    app.pushData(mDetailDataArray);
                    DetailActivity.this.startActivityForResult(intent, 0);

                }
            });
        }
    }
    /**
     * Sets the page's like icon from the local flag first, then the server's count only if the
     * reply is for the abstract still on screen, so a late reply after paging is ignored.
     */
    private final GetAbstractLikeParser.GetAbstractLikeParserLisner mGetAbstractLikeLisner = new GetAbstractLikeParser.GetAbstractLikeParserLisner() {
        @Override
        public void onFinishParse(AbstractLike result, int status) {
            AbstractBasicData data = mDetailDataArray.get(mPageIndex);
            if(data.nIsLiked) {
                webView.loadUrl(String.format("javascript:setLikeStatus(%d);", 1));
            }else {
                webView.loadUrl(String.format("javascript:setLikeStatus(%d);", 0));
            }

            // A null result still leaves the icon updated.
            if (result == null) {
                return;
            }else {
                if(data.mAbstractNo == result.mAbstractNo) {
                    webView.loadUrl(String.format("javascript:setLikeCount(%d);", result.mLikeCount));
                }
            }
        }
    };
    /**
     * Reply to a like post: it updates the icon, shows an added or removed toast based on the
     * local flag, then shows the count under the same abstract match rule.
     */
    private final PostAbstractLikeParser.PostAbstractLikeParserLisner mPostAbstractLikeLisner = new PostAbstractLikeParser.PostAbstractLikeParserLisner() {
        @Override
        public void onFinishParse(AbstractLike result, int status) {
            AbstractBasicData data = mDetailDataArray.get(mPageIndex);
            if(data.nIsLiked) {
                webView.loadUrl(String.format("javascript:setLikeStatus(%d);", 1));
                String message = "";
                int language = LanguageManager.getLanguage(getBaseContext());
                if (language == LanguageManager.LANGUAGE_JP){
                    message = getResources().getString(R.string.MSG_ADDED_LIKE);
                }else{
                    message = getResources().getString(R.string.MSG_ADDED_LIKE_EN);
                }

                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }else {
                webView.loadUrl(String.format("javascript:setLikeStatus(%d);", 0));
                String message = "";
                int language = LanguageManager.getLanguage(getBaseContext());
                if (language == LanguageManager.LANGUAGE_JP){
                    message = getResources().getString(R.string.MSG_REMOVE_LIKE);
                }else{
                    message = getResources().getString(R.string.MSG_REMOVE_LIKE_EN);
                }

                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            if (result == null) {
                return;
            }else {
                if(data.mAbstractNo == result.mAbstractNo) {
                    webView.loadUrl(String.format("javascript:setLikeCount(%d);", result.mLikeCount));
                }
            }
        }
    };

    /**
     * Sets the bookmark status from the local flag; the count travels in the mLikeCount field of
     * the same AbstractLike type.
     */
    private final GetBookmarkRegisteredParser.GetBookmarkRegisteredParserLisner mGetAbstractBookmarkRegLisner = new GetBookmarkRegisteredParser.GetBookmarkRegisteredParserLisner() {
        @Override
        public void onFinishParse(AbstractLike result, int status) {
            AbstractBasicData data = mDetailDataArray.get(mPageIndex);
            if(data.mIsBookmarked) {
                webView.loadUrl(String.format("javascript:setBookmarkStatus(%d);", 1));
            }else {
                webView.loadUrl(String.format("javascript:setBookmarkStatus(%d);", 0));
            }

            if (result == null) {
                return;
            }else {
                if(data.mAbstractNo == result.mAbstractNo) {
                    webView.loadUrl(String.format("javascript:setBookmarkRegisteredCount(%d);", result.mLikeCount));
                }
            }
        }
    };

    /**
     * Reply to a bookmark post: it fetches the WebView again from the layout, sets the icon and
     * toast from the local flag, and shows the registered count under the same abstract match
     * rule.
     */
    private final PostBookmarkRegisteredParser.PostBookmarkRegisteredParserLisner mPostBookmarkRegisterdLisner = new PostBookmarkRegisteredParser.PostBookmarkRegisteredParserLisner() {
        @Override
        public void onFinishParse(AbstractLike result, int status) {
            AbstractBasicData data = mDetailDataArray.get(mPageIndex);
            webView = webViewLayout.getWebView();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            if(data.mIsBookmarked) {
                webView.loadUrl(String.format("javascript:setBookmarkStatus(%d);", 1));
                String message = "";
                int language = LanguageManager.getLanguage(getBaseContext());
                if (language == LanguageManager.LANGUAGE_JP){
                    message = getResources().getString(R.string.MSG_ADDED_BOOKMARK_ABSTRACT);
                }else{
                    message = getResources().getString(R.string.MSG_ADDED_BOOKMARK_ABSTRACT_EN);
                }

                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }else {
                webView.loadUrl(String.format("javascript:setBookmarkStatus(%d);", 0));
                String message = "";
                int language = LanguageManager.getLanguage(getBaseContext());
                if (language == LanguageManager.LANGUAGE_JP){
                    message = getResources().getString(R.string.MSG_REMOVE_BOOKMARK_ABSTRACT);
                }else{
                    message = getResources().getString(R.string.MSG_REMOVE_BOOKMARK_ABSTRACT_EN);
                }

                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();

            }

            if (result == null) {
                return;
            }else {
                if(data.mAbstractNo == result.mAbstractNo) {
                    webView.loadUrl(String.format("javascript:setBookmarkRegisteredCount(%d);", result.mLikeCount));
                }
            }
        }
    };



    /**
     * True only while onActivityResult re-renders; intentPdf checks it.
     */
    private boolean isMemoResult = false;

    /**
     * 呼び出し先から結果コード10で戻ったときに画面を更新する
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any started screen that returns 10 triggers a re-render of the current page.
        // isMemoResult is set during the render so a direct-PDF abstract does not reopen the
        // viewer, and 10 is then passed on to this screen's caller.
        if (resultCode == 10) {
            this.isMemoResult = true;

            this.updateView(this.mPageIndex);
            this.isMemoResult = false;
            this.setResult(10);
        }

    }

    /**
     * Syncs the memo toggle, then opens the memo editor for the abstract on screen with its
     * number, ID, title and current memo. Type 0 matches the selectMemo lookups in this class, and
     * if the editor returns 10, onActivityResult re-renders the page.
     */
    public void funcMemo() {
        AbstractBasicData data = mDetailDataArray.get(mPageIndex);
        String memo;
        if (LanguageManager.getLanguage(getBaseContext()) == 0) {
            memo = ((SocietyApplication) getApplication()).getDatabaseManager().selectMemo(data.mAbstractNo, 0);
        } else {
            memo = ((SocietyApplication) getApplication()).getDatabaseManagerEn().selectMemo(data.mAbstractNo, 0);
        }
        tglBtnMemo.setChecked(memo.length() != 0);
        Intent intent = new Intent(this, MemoEditActivity.class);
        intent.putExtra("NO", data.mAbstractNo);
        intent.putExtra("SESSIONABSTRUCT", 0);
        intent.putExtra("ID", data.mAbstractID);
        intent.putExtra("Title", data.mAbstractTitle);
        intent.putExtra("Memo", memo);
        startActivityForResult(intent, 0);
    }


}

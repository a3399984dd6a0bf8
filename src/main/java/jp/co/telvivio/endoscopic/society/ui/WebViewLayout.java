/*
 * Hosts a JavaScript-enabled WebView under a centered spinner, and turns taps on the detail page's
 * links into app screens instead of page loads. LinkClient drives the display: onPageStarted
 * clears the error flag and shows the spinner, onReceivedError raises the flag, and onPageFinished
 * hides the spinner, shows or hides the error area and fires the one-shot like and bookmark
 * requests stored by setPerser. openLink matches the decoded URL against the link patterns. Every
 * link kind except PDF needs the detail list given to setIntentData. The layout's context must be
 * an Activity, since openLink casts it.
 */
package jp.co.telvivio.endoscopic.society.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.PersonInfo;
import jp.co.telvivio.endoscopic.society.js.JSAppBridge;
import jp.co.telvivio.endoscopic.society.logic.IntentMap;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.PdfManager;
import jp.co.telvivio.parser.GetAbstractLikeParser;
import jp.co.telvivio.parser.GetBookmarkRegisteredParser;
import jp.draderel.jses.DetailActivity;
import jp.draderel.jses.HostGreetingActivity;
import jp.draderel.jses.SearchListAuthorActivity;
import jp.draderel.jses.SearchSubListExpandAnimeActivity;
import jp.draderel.jses.SocietyApplication;

/**
 * WebViewと読込中表示をまとめたレイアウト.
 * 詳細画面のHTMLに書かれたリンク (セッション、会場、人物、PDF、座長のことば) を対応する画面で開く.
 */
public class WebViewLayout extends FrameLayout {

    /**
     * Group 3 is the index into the detail list handed to the session screen; groups 1 and 2 are
     * matched but not read. Matching uses find, so the pattern may sit anywhere in the URL.
     */
    private static final Pattern SESSION_LINK = Pattern.compile("SessionLink\\((.*),(\\d+),(\\d+)\\)");
    private static final Pattern HOST_GREETING_LINK = Pattern.compile("SHOW_HOSTGREETING\\((\\d+)\\)");
    /**
     * Group 2 is the abstract number looked up by findData; group 1 is not read.
     */
    private static final Pattern ROOM_LINK = Pattern.compile("RoomLink_\\((\\d+)\\)_#(\\d+)#");
    /**
     * Any of the three prefixes opens the author search. Group 1 is greedy up to the last ")_#"
     * and is the person key passed to the database.
     */
    private static final Pattern PERSON_LINK = Pattern.compile("(?:HostLink|AuthorLink|CommentatorLink)_\\((.*)\\)_#(\\d+)#");
    /**
     * The greedy group takes everything up to the last ')' as the file name, which openLink trims
     * before use.
     */
    private static final Pattern PDF_LINK = Pattern.compile("PdfFileLink_\\((.*)\\)");

    private final WebView mWebView;
    private final ProgressBar mProgress;
    private RelativeLayout mErrorArea = null;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so it reflects only the page being
     * loaded. It also lets an error area supplied after the failure still be shown.
     */
    private boolean mLoadError = false;

    private ArrayList<AbstractBasicData> mDataList = null;
    /**
     * Fallback index that findData uses when no entry has the linked abstract number.
     */
    private int mPageIndex = 0;

    private GetAbstractLikeParser.GetAbstractLikeParserLisner mLikeListener = null;
    private GetBookmarkRegisteredParser.GetBookmarkRegisteredParserLisner mBookmarkListener = null;
    /**
     * Abstract number sent with both count requests when a page finishes loading.
     */
    private int mAbstractNo = 0;

    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mWebView.setWebViewClient(new LinkClient());
        // ページのスクリプトがアプリの情報 (テーマ色、画像パス) を取る
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JSAppBridge(context.getApplicationContext()), JSAppBridge.JS_OBJECT_NAME);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** リンク先の画面に渡すデータ (詳細画面の一覧と表示中の位置) */
    public void setIntentData(ArrayList<AbstractBasicData> list, int pageIndex) {
        mDataList = list;
        mPageIndex = pageIndex;
    }

    /** ページの読込後に、いいね数とお気に入り登録数を取得する */
    public void setPerser(GetAbstractLikeParser.GetAbstractLikeParserLisner likeListener,
                          GetBookmarkRegisteredParser.GetBookmarkRegisteredParserLisner bookmarkListener, int abstractNo) {
        mLikeListener = likeListener;
        mBookmarkListener = bookmarkListener;
        mAbstractNo = abstractNo;
    }

    /** 読込中表示を消し、読込に失敗したときに表示する領域を設定する */
    public void hideProgress(RelativeLayout errorArea) {
        mProgress.setVisibility(View.GONE);
        mErrorArea = errorArea;
        if (mErrorArea != null) {
            // Applies an error that was already recorded before this area was supplied; a load
            // that finishes later sets the area again in onPageFinished.
            mErrorArea.setVisibility(mLoadError ? View.VISIBLE : View.GONE);
        }
    }

    private class LinkClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadError = false;
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgress.setVisibility(View.GONE);
            if (mErrorArea != null) {
                mErrorArea.setVisibility(mLoadError ? View.VISIBLE : View.GONE);
            }
            Context context = getContext();
            // Each request runs only once, because its listener is cleared after use. Reloads and
            // later page loads do not repeat it until setPerser is called again.
            if (mLikeListener != null) {
                GetAbstractLikeParser.getData(mLikeListener, context, mAbstractNo);
                mLikeListener = null;
            }
            if (mBookmarkListener != null) {
                GetBookmarkRegisteredParser.getData(mBookmarkListener, context, mAbstractNo);
                mBookmarkListener = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the flag and the error area change here; the spinner stays until
            // onPageFinished.
            mLoadError = true;
            if (mErrorArea != null) {
                mErrorArea.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Percent escapes are decoded first so that the parentheses and '#' in the link
            // patterns can match. Returning true keeps the WebView from loading the URL.
            return openLink(Uri.decode(url));
        }
    }

    /** 詳細画面のリンクなら対応する画面を開いて true を返す. それ以外はWebViewに任せる */
    private boolean openLink(String url) {
        // The cast requires the layout's context to be an Activity.
        Activity activity = (Activity) getContext();
        Matcher m;
        // PDF links are checked before the detail list, so they open even when setIntentData was
        // never called.
        if ((m = PDF_LINK.matcher(url)).find()) {
            String fileName = m.group(1).trim();
            if (LanguageManager.getLanguage(activity) != LanguageManager.LANGUAGE_JP) {
                // For any language other than Japanese the English file is used: a link naming
                // "a.pdf" opens "en_a.pdf".
                fileName = "en_" + fileName;
            }
            try {
                PdfManager.showPdf(activity.getApplicationContext(), activity, fileName);
            } catch (Exception e) {
                // Any exception from showPdf, not only a missing file, leads to IntentMap.NoPDF,
                // and the link is still consumed.
                IntentMap.NoPDF(activity.getApplicationContext(), activity);
            }
            return true;
        }
        if (mDataList == null) {
            // Without a detail list the other link kinds cannot be resolved, so the WebView
            // handles the URL itself.
            return false;
        }
        SocietyApplication app = (SocietyApplication) activity.getApplication();
        if ((m = SESSION_LINK.matcher(url)).find()) {
            int pageIndex = Integer.parseInt(m.group(3));
            // The index from the link, not mPageIndex, selects the entry whose session is
            // searched.
            AbstractBasicData data = mDataList.get(pageIndex);
            Intent intent = new Intent(activity, SearchSubListExpandAnimeActivity.class);
            intent.putExtra("INTENT_SEARCH_TEXT", data.mSessionName);
            intent.putExtra("INTENT_TITLE_TEXT", data.mSessionName);
            intent.putExtra("INTENT_SEARCH_NO", data.mSessionNo);
            intent.putExtra(DetailActivity.INTENT_SEARCH_TYPE, DatabaseManager.SEARCH_SESSION);
            intent.putExtra(DetailActivity.INTENT_START_PAGE_INDEX, pageIndex);
            intent.putExtra(DetailActivity.INTENT_GLOBAL_DATA, true);
            // The whole list is pushed to the application, alongside the INTENT_GLOBAL_DATA flag
            // and the start index, rather than being put into the intent.
            app.pushData(mDataList);
            activity.startActivityForResult(intent, 0);
            return true;
        }
        if ((m = HOST_GREETING_LINK.matcher(url)).find()) {
            AbstractBasicData data = mDataList.get(Integer.parseInt(m.group(1)));
            Intent intent = new Intent(activity, HostGreetingActivity.class);
            intent.putExtra(HostGreetingActivity.INTENT_GLOBAL_DATA, true);
            intent.putExtra(HostGreetingActivity.HOSTGREETING, data.mHostGreeting);
            intent.putExtra(HostGreetingActivity.HOSTGREETINGTITLE, data.mHostGreetingTitle);
            // Only the linked entry is pushed here, unlike the session link, which pushes the
            // whole list.
            app.pushData(data);
            activity.startActivityForResult(intent, 0);
            return true;
        }
        if ((m = ROOM_LINK.matcher(url)).find()) {
            // findData falls back to the current page's entry when no entry has this number.
            AbstractBasicData data = findData(Integer.parseInt(m.group(2)));
            // 地図のない会場はリンクにしていない
            if (data.mRoomInvalidMap == 0) {
                IntentMap.MapMove(activity, activity.getApplicationContext(), data);
            }
            // The link is consumed even when the room has no map, so the WebView never navigates
            // to it.
            return true;
        }
        if ((m = PERSON_LINK.matcher(url)).find()) {
            ArrayList<PersonInfo> persons;
            if (LanguageManager.getLanguage(activity) == LanguageManager.LANGUAGE_JP) {
                // The person key is looked up in the database for the current language.
                persons = app.getDatabaseManager().selectPersonAtPersonNoList(m.group(1));
            } else {
                persons = app.getDatabaseManagerEn().selectPersonAtPersonNoList(m.group(1));
            }
            // An unknown key still consumes the link but opens nothing. When several persons
            // match, only the first one's name starts the author search.
            if (persons.size() > 0) {
                Intent intent = new Intent(activity, SearchListAuthorActivity.class);
                intent.putExtra(SearchListAuthorActivity.AUTHORNAME, persons.get(0).mPersonName);
                activity.startActivityForResult(intent, 0);
            }
            return true;
        }
        // Links that match no known kind are left for the WebView to load.
        return false;
    }

    /**
     * Linear search by abstract number; the first matching entry wins.
     */
    private AbstractBasicData findData(int abstractNo) {
        for (AbstractBasicData data : mDataList) {
            if (data.mAbstractNo == abstractNo) {
                return data;
            }
        }
        // With no match, the entry at mPageIndex is returned: for example, linking to abstract 999
        // on page 3 resolves to the page-3 entry.
        return mDataList.get(mPageIndex);
    }
}

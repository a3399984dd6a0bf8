/*
 * Shows a searchable list of exhibitors read from a local database, filtered by typed words and a
 * category and sorted by one of two orders. onCreate wires the views and calls updateData, which
 * asks ExhibitorUpdateParser for changes since the stored update date. When changes arrive, a
 * DownloadTaskArray fetches them, and its completion listener saves flags and calls requireUpdate
 * so getDatabase queries the database again. The fields categoryType, order, isSectionView and
 * mListExhibitor are shared by the query code, the button handlers and the item-click handler. A
 * tapped item opens DetailExhibitorActivity with the whole flattened list handed over through the
 * application's pushData.
 */
package jp.draderel.jses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.android.net.util.DownloadImageTaskArray;
import jp.co.telvivio.android.net.util.DownloadTaskArray;
import jp.co.telvivio.android.util.AnalyticsManager;
import jp.co.telvivio.android.util.BitmapCache;
import jp.co.telvivio.endoscopic.society.adapter.ExhibitorSectionAdapter;
import jp.co.telvivio.endoscopic.society.adapter.ExhibitorSelectListAdapter;
import jp.co.telvivio.endoscopic.society.base.MapSection;
import jp.co.telvivio.endoscopic.society.base.SearchExhibitorBaseActivity;
import jp.co.telvivio.endoscopic.society.base.SearchHashMapActivityInterface;
import jp.co.telvivio.endoscopic.society.base.SectionMapInterface;
import jp.co.telvivio.endoscopic.society.database.ExhibitorInfo;
import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.endoscopic.society.ui.TopImageView;
import jp.co.telvivio.parser.ExhibitorParser;
import jp.co.telvivio.parser.ExhibitorUpdateParser;
import jp.co.telvivio.parser.SQLParser;

/**
 * The type arguments make every query result a map from an Integer key to a list of ExhibitorInfo,
 * which the interfaces built below produce and consume.
 */
public class SearchExhibitorActivity extends SearchExhibitorBaseActivity
        <Integer, ExhibitorInfo> {

    /**
     * Intent extra holding the starting category; onCreate reads it and uses 0 when it is absent.
     */
    public static final String INTENT_SEARCH_CATEGORY = "INTENT_SEARCH_CATEGORY";

    /**
     * Value of the "retType" result extra that marks a category choice; only then does
     * onActivityResult change categoryType.
     */
    static int kReturnTypeCategory = 0;
    static int kReturnTypeDetail = 1;

    /**
     * Always empty; it is sent as the INTENT_SEARCH_TYPE extra to the detail screen.
     */
    private final String serchText = "";
    /**
     * Passed as the third argument to selectExhibitorData, but only on the item-click fallback
     * query.
     */
    private final boolean bookmark = false;

    /**
     * Set in onFinishParse when there are updates to fetch, and set back to null by either
     * download listener once the task completes or fails.
     */
    DownloadTaskArray mTaskDownload = null;
    DownloadImageTaskArray mTaskImageDownload = null;
    /**
     * Latest query result; getDatabase replaces it on each query and the item-click handler
     * rebuilds it from getListData.
     */
    LinkedHashMap<Integer, ArrayList<ExhibitorInfo>> mListExhibitor = new
            LinkedHashMap<Integer, ArrayList<ExhibitorInfo>>();

    /**
     * Rebuilt on every onStart.
     */
    private TabBarHelper mTabBarHelper = null;

    /**
     * Category filter passed to every query: 0 unless the intent or a category result sets another
     * value.
     */
    private int categoryType = 0;

    /**
     * Sort argument for selectExhibitorData: the name button sets 1 and the update button sets 2.
     */
    private int order = 1;

    @Override
    protected SearchHashMapActivityInterface<Integer,
            ExhibitorInfo> createSearchListActivityInterface() {
        return new SearchHashMapActivityInterface<Integer, ExhibitorInfo>() {

            @Override
            public ListAdapter createListAdapter(HashMap<Integer,
                    ArrayList<ExhibitorInfo>> hash) {
                return null;
            }

            @Override
            public ListView getListView() {
                return (ListView) findViewById(R.id.search_listView);
            }

            @Override
            public EditText getEditText() {
                return (EditText) findViewById(R.id.editTextSearch);
            }

            @Override
            public int getLayoutID() {
                // Language 0 uses the plain layout and any other value uses its _en variant; the
                // hint and database choices below follow the same rule.
                if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                    return R.layout.exbihitors_search_list;
                } else {
                    return R.layout.exbihitors_search_list_en;
                }

            }

            @Override
            public ListAdapter createListAdapter(ArrayList<ExhibitorInfo> strings) {
                // The adapter gets the map object held in mListExhibitor when it is built; a later
                // query assigns a new map to the field rather than changing that one.
                return new ExhibitorSelectListAdapter(SearchExhibitorActivity.this,
                        R.layout.exhibitor_list_item,
                        strings.toArray(new ExhibitorInfo[0]), mListExhibitor);
            }

            @Override
            public String getSearchHint() {

                if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                    return getString(R.string.PLACEHOLDER_EXHIBITOR);
                } else {
                    return getString(R.string.PLACEHOLDER_EXHIBITOR_EN);
                }
            }

            @Override
            public HashMap<Integer, ArrayList<ExhibitorInfo>> getDatabase() {
                // The title text is set on every query, so a language change shows on the next
                // refresh.
                if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                    ((TextView) findViewById(R.id.title_text)).setText("出展企業");
                } else {
                    ((TextView) findViewById(R.id.title_text)).setText("Exhibitor");
                }
                EditText t = getListActivityInterface().getEditText();
                String startText = t.getText().toString();
                // A lone ideographic space (U+3000) becomes a plain space, which splits into no
                // terms. Ideographic spaces inside longer text are not treated as separators.
                if (startText.equals("\u3000") || startText.equals("\u3000")) {
                    startText = " ";
                }
                // Splitting keeps empty pieces between repeated spaces, so the loop drops them:
                // "abc  def" gives ["abc", "", "def"] and then the terms ["abc", "def"].
                String[] pieces = startText.split(" ");
                ArrayList<String> strArray = new ArrayList<String>();
                for (int i = 0; i < pieces.length; i++) {
                    if (pieces[i].length() > 0) {
                        strArray.add(pieces[i]);
                    }
                }
                // Until the exhibitor SQL files are downloaded, a fresh empty map is stored and
                // returned, so the list shows nothing and the database is never queried.
                if (!FileManager.isExhibitorSqlFilesDownload(mSocietyNo,
                        SearchExhibitorActivity.this, getApplicationContext())) {
                    mListExhibitor = new
                            LinkedHashMap<Integer, ArrayList<ExhibitorInfo>>();
                    return mListExhibitor;
                }

                // Language 0 queries the default database manager and any other value queries the
                // English one, with the same category, terms and order.
                if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                    mListExhibitor = ((SocietyApplication) getApplication()).getDatabaseManager()
                            .selectExhibitorData
                                    (categoryType, strArray, false, order);
                } else {
                    mListExhibitor = ((SocietyApplication) getApplication()).getDatabaseManagerEn()
                            .selectExhibitorData
                                    (categoryType, strArray, false, order);
                }
                return mListExhibitor;
            }
        };
    }

    @Override
    protected SectionMapInterface<ArrayList<ExhibitorInfo>> createSectionListInterface() {
        return new MapSection<ArrayList<ExhibitorInfo>>() {

            @Override
            public int getSectionIndex(ArrayList<ExhibitorInfo> strings) {
                // Every list gets section index 0.
                return 0;
            }

            @Override
            public ListAdapter getSectionName(ArrayList<ExhibitorInfo> strings) {
                // isSectionView is read when this adapter is built, so it takes the value the name
                // or update button set before calling requireUpdate.
                return new ExhibitorSectionAdapter(SearchExhibitorActivity.this,
                        R.layout.exhibitor_section_item,
                        strings.toArray(new ExhibitorInfo[0]), isSectionView);
            }
        };
    }

    /**
     * True shows section headers with the name order; the update order turns them off.
     */
    private boolean isSectionView = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the category button uses. Any other result, including the
        // detail screen's code 0, is ignored here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Only a category result changes the filter; another retType keeps the current
            // category.
            if (bundle.getInt("retType") == kReturnTypeCategory) {
                categoryType = bundle.getInt("categoryNo");
            }
            // The list shows the new query's result, an empty one too.
            requireUpdate(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this screen's name in a static field of TopActivity.
        TopActivity.mActivetiyName = "ExhibitorSearch";
        mTabBarHelper = new TabBarHelper(this);
        AnalyticsManager.sendView("Name Search View", this);
    }

    /**
     * Releases the parser's data, then requests the exhibitor updates published after the stored
     * date for the selected society. The listener is rebuilt first because getData receives the
     * current mDownloadListner field.
     */
    public void updateData() {
        //既存DBCloseなど
        ExhibitorParser.releaseData();
        if (mDownloadListner != null) {
            mDownloadListner = null;
        }

        //新情報取得 for ネットワーク
        final String date = SettingManager.getExhibitorUpdateDates(mSocietyNo, this);
        createExhibitorParserListener();
        ExhibitorUpdateParser.getData(mDownloadListner, getApplicationContext(), date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The flag is committed synchronously before super.onCreate runs.
        SharedPreferences settings = getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ACTIVITY_END", false);
        editor.commit();

        super.onCreate(savedInstanceState);

        // Must be set before updateData, which reads it to look up the last update date.
        mSocietyNo = SettingManager.getSelectSocietyNo(this);

        // Taps reach listenerListClicked through the item-click listener.
        getListActivityInterface().getListView().setClickable(false);
        getListActivityInterface().getListView().setOnItemClickListener(listenerListClicked);
        updateData();

        // Read from the intent once; later category results overwrite it.
        categoryType = getIntent().getIntExtra(INTENT_SEARCH_CATEGORY, 0);
        // With TYPE_NULL the field takes focus without opening a keyboard; the click handler below
        // switches it to text input.
        getListActivityInterface().getEditText().setInputType(InputType.TYPE_NULL);

        EditText et = (EditText) findViewById(R.id.editTextSearch);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus flag is ignored, so the keyboard is hidden both when the field gains
                // focus and when it loses it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        et.setOnClickListener(new View.OnClickListener() {
            private View mView;

            @Override
            public void onClick(View view) {
                // The click listener only notes the view; the task reads it on the UI thread after
                // the delay, by which time the tap has noted it. Each tap creates a Timer thread,
                // which the task ends once it has run.
                final Timer timer = new Timer();
                // Enable text input and show the keyboard shortly after the click
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // The view's input type is changed on the UI thread, not the Timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Guards the case where the task runs before the click has stored
                                // the view.
                                if (mView != null) {
                                    EditText et = (EditText) mView;
                                    // From here on the field accepts normal text input.
                                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // toggleSoftInput flips the keyboard's visibility rather than
                                    // forcing it open.
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            }
                        });
                    }
                }, 200);
                mView = view;
            }
        });

        TopImageView bn = (TopImageView) findViewById(R.id.btnName);
        bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name button selects order 1 with section headers and queries again.
                order = 1;
                isSectionView = true;
                setIsIndexView(isSectionView);
                requireUpdate(true);

            }
        });

        TopImageView bu = (TopImageView) findViewById(R.id.btnUpdate);
        bu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update button selects order 2 without section headers and queries again.
                order = 2;
                isSectionView = false;
                setIsIndexView(isSectionView);
                requireUpdate(true);
            }
        });

        TopImageView bc = (TopImageView) findViewById(R.id.btnCategory);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(SearchExhibitorActivity.this,
                        SearchExhibitorCategoryActivity.class);
                // Request code 1 routes the category screen's result into onActivityResult.
                startActivityForResult(_intent, 1);
            }
        });

        ImageButton ib = (ImageButton) findViewById(R.id.imageButtonRefresh);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached bitmaps are dropped before the update check starts again.
                BitmapCache.clearCache();
                updateData();
            }
        });
    }

    /**
     * Current update-parser callback; createExhibitorParserListener builds a new one for each
     * updateData call.
     */
    private ExhibitorUpdateParser.NewUpdateParserListenerExhibitor mDownloadListner = null;

    private void createExhibitorParserListener() {
        mDownloadListner = null;
        mDownloadListner = new ExhibitorUpdateParser.NewUpdateParserListenerExhibitor() {

            @Override
            public void onFinishParse(ArrayList<SQLUpdateData> aData, int errorState) {

                // Three outcomes: with no error and some data, the files are downloaded; with no
                // error and null data, the list is only redrawn; on an error, only the parser data
                // is released.
                if (errorState == 0) {
                    if (aData != null) {
                        // Downloads go to the society download directory, the same directory the
                        // error listener deletes from.
                        String path = FileManager.getSocietyDownloadDirName(SearchExhibitorActivity.this);
                        mTaskDownload = null;
                        mTaskDownload = new
                                DownloadTaskArray(aData, path,
                                getApplicationContext(), mSocietyNo);
                        mTaskDownload.setOnProgressChangedEventListener(mProgressListener);
                        mTaskDownload.setOnErrorEventListener(mErrorListener);
                        mTaskDownload.execute();
                        // The parser data is released right after the download task is started;
                        // the task keeps its own reference to aData.
                        ExhibitorParser.releaseData();
                    } else {
                        ExhibitorParser.releaseData();
                        ListView lv = (ListView) findViewById(R.id.search_listView);
                        // With nothing new to fetch, the existing rows are redrawn without a new
                        // query.
                        lv.invalidateViews();
                    }
                } else {
                    ExhibitorParser.releaseData();
                }
            }
        };
    }

    /**
     * Builds the same search terms as getDatabase and returns all matching exhibitors as one list.
     * Unlike getDatabase, a lone ideographic space becomes an empty string and the download check
     * is skipped.
     */
    private ArrayList<ExhibitorInfo> updateExhibitorList() {
        EditText t = (EditText) findViewById(R.id.editTextSearch);
        String startText = t.getText().toString();
        if (startText.equals("\u3000") || startText.equals("\u3000")) {
            startText = "";
        }
        String[] pieces = startText.split(" ");
        ArrayList<String> strArray = new ArrayList<String>();
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i].length() > 0) {
                strArray.add(pieces[i]);
            }
        }
        //出展企業
        LinkedHashMap<Integer, ArrayList<ExhibitorInfo>> ll = new LinkedHashMap<Integer, ArrayList<ExhibitorInfo>>();
        if (LanguageManager.getLanguage(getBaseContext()) == 0) {
            ll = ((SocietyApplication) getApplication()).getDatabaseManager()
                    .selectExhibitorData(categoryType, strArray, false, order);
        } else {
            ll = ((SocietyApplication) getApplication()).getDatabaseManagerEn()
                    .selectExhibitorData(categoryType, strArray, false, order);
        }


        ArrayList<ExhibitorInfo> exhibitors = new ArrayList<>();
        // Flattens the map in iteration order: {1: [a, b], 2: [c]} gives [a, b, c].
        for (Map.Entry<Integer, ArrayList<ExhibitorInfo>> entry : ll.entrySet()) {

            for (int i = 0; entry.getValue().size() > i; i++) {
                exhibitors.add(entry.getValue().get(i));
            }
        }
        return exhibitors;
    }

    /**
     * Opens the detail screen at the tapped exhibitor, passing the full flattened list so the
     * detail screen can page through it.
     */
    private final AdapterView.OnItemClickListener listenerListClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final Intent myIntent =
                    new Intent(view.getContext(), DetailExhibitorActivity.class);
            // The item comes from the adapter currently attached to the list.
            ExhibitorInfo info = (ExhibitorInfo) parent.getAdapter().getItem(position);

            // The fallback search string is always empty, so strArray ends up empty and the
            // fallback query has no word filter.
            String startText = "";
            String[] pieces = startText.split(" ");
            ArrayList<String> strArray = new ArrayList<String>();
            for (int i = 0; i < pieces.length; i++) {
                if (pieces[i].length() > 0) {
                    strArray.add(pieces[i]);
                }
            }

            // Only when no result has been stored yet does this run a query with the current
            // category and order.
            if (mListExhibitor == null) {
                if (LanguageManager.getLanguage(getBaseContext()) == 0) {
                    mListExhibitor = ((SocietyApplication) getApplication()).getDatabaseManager()
                            .selectExhibitorData
                                    (categoryType, strArray, bookmark, order);
                } else {
                    mListExhibitor = ((SocietyApplication) getApplication()).getDatabaseManagerEn()
                            .selectExhibitorData
                                    (categoryType, strArray, bookmark, order);
                }
            }
            ArrayList<ExhibitorInfo> exhibitors = new ArrayList<>();
            ((SocietyApplication) getApplication()).pushData(getListData());
            mListExhibitor = (LinkedHashMap<Integer, ArrayList<ExhibitorInfo>>)
                    ((SocietyApplication) getApplication()).popData();

            for (Map.Entry<Integer, ArrayList<ExhibitorInfo>> entry : mListExhibitor.entrySet()) {
                ArrayList<ExhibitorInfo> one = entry.getValue();
                for (int i = 0; one.size() > i; i++) {
                    exhibitors.add(one.get(i));
                }
            }
            // indexOf uses equals, so it gives -1 when the tapped item is not in the flattened
            // list. Example: tapping c in [a, b, c] gives 2.
            int idx = exhibitors.indexOf(info);
            myIntent.putExtra("INTENT_SEARCH_TYPE", serchText);
            myIntent.putExtra("INTENT_START_PAGE_INDEX", idx);
            myIntent.putExtra("INTENT_GLOBAL_DATA", true);
            ((SocietyApplication) getApplication()).pushData(exhibitors);
            // Request code 0 does not match the check in onActivityResult, so returning from the
            // detail screen does not trigger a new query.
            startActivityForResult(myIntent, 0);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Selected society number, set in onCreate and used for the download check, the update date,
     * the download task and the completion flag.
     */
    private int mSocietyNo = 0;
    /**
     * Attached to each new download task in onFinishParse.
     */
    DownloadTaskArray.OnErrorEventListener mErrorListener =
            new DownloadTaskArray.OnErrorEventListener() {
                @Override
                public void onError(int errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // Both listeners are cleared and the task dropped so no later event reaches
                    // this activity; the exhibitor SQL file (not the conference one) is then
                    // deleted so a partly written file is not read.
                    mTaskDownload.setOnErrorEventListener(null);
                    mTaskDownload.setOnProgressChangedEventListener(null);
                    mTaskDownload = null;
                    //errorのときdeleteファイル呼んでおけ
                    new File(FileManager.getSocietyDownloadDirName(SearchExhibitorActivity.this) + FileManager.getExhibitorSqlFileName(
                            SettingManager.getSelectSocietyNo(SearchExhibitorActivity.this), SearchExhibitorActivity.this)).delete();
                }
            };
    /**
     * Attached to each new download task in onFinishParse; onCompleted does the follow-up work
     * once a download finishes.
     */
    DownloadTaskArray.OnProgressChangedEventListener mProgressListener =
            new DownloadTaskArray.OnProgressChangedEventListener() {

                @Override
                public void onProgressChanged(double mValue) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }

                @Override
                public void onCompleted() {
                    // The follow-up runs on the UI thread because it ends with requireUpdate,
                    // which rebuilds the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LanguageManager.getLanguage(getApplicationContext());
                            mTaskDownload.setOnErrorEventListener(null);//設定破棄
                            mTaskDownload.setOnProgressChangedEventListener(null);//設定破棄
                            mTaskDownload = null;
                            // Releases the SQL parser's data once the downloaded files are in
                            // place.
                            SQLParser.releaseData();//破棄処理呼び出す
                            SharedPreferences settings = getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Stores NEED_UPDATE as false in the same preferences file that
                            // onCreate writes.
                            editor.putBoolean("NEED_UPDATE", false);
                            editor.commit();
                            SettingManager.setInfomationFast(mSocietyNo, true, SearchExhibitorActivity.this);
                            // Queries again through getDatabase so the list shows the newly
                            // downloaded data.
                            requireUpdate(true);
                        }
                    });
                }
            };

}

/*
 * Shows one person's part in the conference schedule, named by the AUTHORNAME extra, as a single
 * list with blocks for the roles queried under codes 0 (host), 1 (presenter), 3 (commentator) and
 * 2 (author). onCreate picks the Japanese or English layout and database by language, builds the
 * list through setList_Person, then loads the person's bookmark row to set the bookmark and memo
 * toggles. setList_Person groups each role's abstracts by name with formatPersonScheduleDatas and
 * flattens them into typed SearchAuthorData rows that AuthorListAdapter draws, passing role rows
 * to SessionListView. Shared fields carry the font step to every row and the photo and CV paths to
 * the header and CV button.
 */
package jp.draderel.jses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.android.customui.ListSessionTextView;
import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.android.util.AnalyticsManager;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerEn;
import jp.co.telvivio.endoscopic.society.database.PersonBookmarkInfo;
import jp.co.telvivio.endoscopic.society.database.PersonInfo;
import jp.co.telvivio.endoscopic.society.database.SearchAuthorData;
import jp.co.telvivio.endoscopic.society.logic.FontSizeManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;
import jp.co.telvivio.endoscopic.society.ui.AuthorListSessionBackgroundView;

/**
 * Fields below are filled in onCreate and during list building, then read later by listeners and
 * the adapter, so they hold values for this one person only.
 */
public class SearchListAuthorActivity extends Activity{

    /**
     * Intent extra key for the person name. The value is used as query key, bookmark and memo id
     * and header text; it must not be null, because the Japanese path in onCreate calls replaceAll
     * on it.
     */
    public static final String AUTHORNAME = "AUTHORNAME";
    /**
     * Row kinds stored in SearchAuthorData.mSerachType. Values 0 to 3 are also the role codes
     * passed to selectAbstractAtPersonSchedule and formatPersonScheduleDatas, so host, presenter,
     * author and commentator keep the same number in both places; only these four kinds respond to
     * taps.
     */
    public static final int type_host = 0;
    public static final int type_presenter = 1;
    public static final int type_author = 2;
    public static final int type_commentator = 3;
    public static final int type_name = 4;
    public static final int type_authorName = 5;
    public static final int type_date = 6;
    public static final int type_abstract = 7;
    /**
     * Person name from the AUTHORNAME extra; also shown as the header text and sent to the memo
     * editor as its ID.
     */
    String mSearchText;
    /**
     * The name with every single quote removed; only the Japanese bookmark lookup in onCreate uses
     * it, while changefavorite and onActivityResult use mSearchText.
     */
    String mSearchText2;
    /**
     * First bookmark row for the person, or null when none was found; changefavorite creates one
     * on the first tap and flips its bookmarked flag in memory alongside each database write.
     */
    PersonBookmarkInfo BookmarkInfo;
    /**
     * Result of the latest selectPersonBookmark query; only its first element is used.
     */
    List<PersonBookmarkInfo> BookmarkInfoList = new ArrayList<PersonBookmarkInfo>();
    /**
     * Photo file name built for the latest matched person in formatPersonScheduleDatas.
     */
    String mainPersonImgName;
    /**
     * Absolute photo path, set only after the file was found to exist; while it is null the header
     * row shows no picture.
     */
    String personImagePath;
    Button btnMemo;

    /**
     * Language read once in onCreate; it picks the layout, the database for the list queries and
     * the file-name prefix. changefavorite and onActivityResult ask LanguageManager again instead
     * of using this field.
     */
    int lang;

    /**
     * Replaced by a new helper on every onStart.
     */
    private TabBarHelper mTabBarHelper = null;
    /**
     * Font size step from FontSizeManager, changed by the two font buttons and saved back on each
     * change; getAuthorFontSize maps 0, 1 and 2 to multipliers and any other value to 1.
     */
    private int mTextScale = 0;
    ToggleButton btnBookmark;
    /**
     * CV file name for the latest matched person, built next to mainPersonImgName.
     */
    String mainPersonImgCv;
    /**
     * Absolute CV path, set only when that file exists; the CV button and the header's CV icon
     * both test it for null.
     */
    String personCvPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language is read before setContentView because it chooses between the two layouts, and
        // every later view lookup depends on which one was set.
        lang  = LanguageManager.getLanguage(getBaseContext());
        if(lang == LanguageManager.LANGUAGE_JP){
            setContentView(R.layout.author_list);
        }else{
            setContentView(R.layout.author_list_en);
        }

        // Writes ACTIVITY_END as false into PREFERENCES_FILE each time this screen is created;
        // commit stores it synchronously before the rest of setup runs.
        SharedPreferences sp = this.getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ACTIVITY_END", false);
        editor.commit();

        // Loaded before setList_Person because that method sets the font buttons' enabled state
        // from it and the first rows are drawn at this scale.
        mTextScale = FontSizeManager.getFontSize(this);

        Intent intent = getIntent();
        mSearchText = intent.getStringExtra(AUTHORNAME);

        // Must run after setContentView, because it looks up search_listView and the font buttons.
        // It also fills personImagePath, personCvPath and mainPersonImgCv as a side effect of
        // formatPersonScheduleDatas, and the CV button and name header rely on those.
        setList_Person(mSearchText);

        if(lang == LanguageManager.LANGUAGE_JP){
            // In Japanese mode single quotes are stripped before the bookmark lookup; the English
            // lookup gets the name unchanged.
            mSearchText2 = mSearchText.replaceAll("'", "");
            BookmarkInfoList = ((SocietyApplication)getApplication()).getDatabaseManager().selectPersonBookmark(mSearchText2,false);
            // An empty result leaves BookmarkInfo null, so viewBtn leaves both toggles as the
            // layout set them.
            if (BookmarkInfoList.size() > 0) {
                BookmarkInfo = BookmarkInfoList.get(0);
            }
        }else{
            BookmarkInfoList = ((SocietyApplication)getApplication()).getDatabaseManagerEn().selectPersonBookmark(mSearchText,false);
            if (BookmarkInfoList.size() > 0) {
                BookmarkInfo = BookmarkInfoList.get(0);
            }
        }
        // Sets the toggles before the checked-change listener below is attached, so restoring the
        // stored state does not call changefavorite and write a bookmark.
        viewBtn();

        ToggleButton tglBtn = (ToggleButton)findViewById(R.id.tglBtnBookmark);
        // Every change of the checked state, on or off, goes through changefavorite, which flips
        // the stored flag itself rather than reading isChecked.
        tglBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changefavorite(mSearchText);
            }

        });

        ToggleButton tglBtnMemo = (ToggleButton)findViewById(R.id.tglBtnMemo);
        // A ToggleButton toggles itself before onClick runs, so the first line puts the state back
        // to whether a memo is stored, and the memo editor's result updates it later.
        tglBtnMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToggleButton)SearchListAuthorActivity.this.findViewById(R.id.tglBtnMemo)).setChecked((BookmarkInfo != null && BookmarkInfo.mMemo.length() > 0));
                // Opens the memo editor with the person name as ID and SESSIONABSTRUCT 3; request
                // code 0 is shared with every other screen started here, so onActivityResult tells
                // the memo return apart only by result code 10.
                Intent intent = new Intent(SearchListAuthorActivity.this, MemoEditActivity.class);
                intent.putExtra("NO",0);
                intent.putExtra("SESSIONABSTRUCT",3);
                intent.putExtra("ID",mSearchText);
                intent.putExtra("Title","");
                intent.putExtra("Memo",(BookmarkInfo != null? BookmarkInfo.mMemo : ""));
                SearchListAuthorActivity.this.startActivityForResult(intent, 0);
            }
        });

        // CV
        Button CVButton = (Button)findViewById(R.id.iconPerson4);
        // The button is looked up by id and may be absent from a layout, so the listener is
        // attached only when it exists.
        if (CVButton != null) {
            CVButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // personCvPath is set only when formatPersonScheduleDatas found a matching
                        // person with an existing CV file; without one the button does nothing.
                        // If the path points to a missing file, FileInputStream throws
                        // FileNotFoundException, which the catch does handle.
                        if (personCvPath == null) return;
                        File fileCv2 = new File (personCvPath);
                        FileInputStream fis_cv = new FileInputStream(fileCv2);
                        // Reads the CV as UTF-8 text line by line; readLine drops each line
                        // terminator and the loop appends a single newline, so CRLF and LF files
                        // read alike and non-empty text ends with a newline.
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis_cv, StandardCharsets.UTF_8));
                        String linestr;
                        String str = "";
                        while(true) {
                            linestr = br.readLine();
                            if (linestr==null) break;
                            str += linestr+"\n";
                        }

                        if(fileCv2.exists()) {
                            // The dialog uses MyAlertDialogStyle and has only a close button; an
                            // AlertDialog button with an empty handler still dismisses the dialog.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchListAuthorActivity.this,R.style.MyAlertDialogStyle);
                            alertDialog.setMessage(str);

                            alertDialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                            alertDialog.create().show();
                        }
                        br.close();
                    } catch (IOException e) {
                        // Read errors are only printed; the user sees no dialog.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /* お気に入りのON/OFF */
    public void changefavorite(String title) {
        // The bookmark timestamp is taken in the Asia/Tokyo zone with a Japanese locale, whatever
        // the device settings, and formatted by StringConverter for updatePersonBookmark.
        Locale locale = Locale.JAPAN;
        TimeZone timeZoneTokyo = TimeZone.getTimeZone("Asia/Tokyo");
        Calendar calendar = Calendar.getInstance( timeZoneTokyo, locale);
        calendar.setTimeZone(timeZoneTokyo);
        String strCalendar = StringConverter.convertDetailStringFromCalendar(calendar);

        // Without a stored row the person starts unbookmarked here, so a second tap removes it again.
        if (BookmarkInfo == null) BookmarkInfo = new PersonBookmarkInfo();
        // Language 0 writes to getDatabaseManager and any other value to getDatabaseManagerEn. In
        // both branches bookmarkBool ends as the new state: a flag of 1 becomes 0 and writes
        // false, anything else becomes 1 and writes true after the first-add toast check.
        if(LanguageManager.getLanguage(getApplicationContext()) == 0) {
            DatabaseManager database = ((SocietyApplication)getApplication()).getDatabaseManager();
            boolean bookmarkBool = true;
            if(BookmarkInfo != null){
                if (BookmarkInfo.bookmarked == 1) {
                    BookmarkInfo.bookmarked = 0;
                    bookmarkBool = false;
                } else {
                    BookmarkInfo.bookmarked = 1;
                }
            }
            if(bookmarkBool){
                // The argument is compared with LanguageManager.LANGUAGE_JP in
                // showMessagePersonBookmark to pick the message text.
                showMessagePersonBookmark(0);
            }
            // The row is updated by person name, not through the BookmarkInfo object; the
            // in-memory flag is kept in step so the next tap reverses it.
            database.updatePersonBookmark(title, bookmarkBool, strCalendar);
        }else {
            DatabaseManagerEn database = ((SocietyApplication)getApplication()).getDatabaseManagerEn();
            boolean bookmarkBool = false;
            if(BookmarkInfo != null){
                if (BookmarkInfo.bookmarked == 1) {
                    BookmarkInfo.bookmarked = 0;
                } else {
                    BookmarkInfo.bookmarked = 1;
                    bookmarkBool = true;
                }
            }else{
                bookmarkBool = true;
            }
            if(bookmarkBool){
                showMessagePersonBookmark(1);
            }
            database.updatePersonBookmark(title, bookmarkBool, strCalendar);
        }
    }

    /* お気に入り追加のポップアップ */
    public void showMessagePersonBookmark(int lang) {
        // The setting is false until a first person bookmark is added; the toast is shown then and
        // the setting is set to true, so later additions stay silent.
        boolean isPersonBookmarkFast = SettingManager.getPersonBookmarkFast(SearchListAuthorActivity.this);
        if (!isPersonBookmarkFast) {
            Toast.makeText(SearchListAuthorActivity.this,
                    getString((lang == LanguageManager.LANGUAGE_JP ? R.string.MSG_ADDED_BOOKMARK_PERSON : R.string.MSG_ADDED_BOOKMARK_PERSON_EN)),
                    Toast.LENGTH_SHORT).show();
            SettingManager.setPersonBookmarkFast(SearchListAuthorActivity.this, true);
        }
    }
    /* お気に入りメモボタン表示 */
    public void viewBtn(){
        // With no bookmark row both toggles keep their current state. The memo toggle is on when
        // the stored memo is non-empty; mMemo must not be null here.
        if(BookmarkInfo != null){
            ((ToggleButton)findViewById(R.id.tglBtnBookmark)).setChecked((BookmarkInfo.bookmarked == 1));
            ((ToggleButton)findViewById(R.id.tglBtnMemo)).setChecked((BookmarkInfo.mMemo.length() > 0));
        }
    }

    //リスト表示倍率計算
    public float getAuthorFontSize(){
        // Multiplier applied to each row's text size in pixels; for example step 2 gives 1.25, so
        // a 20 px dimension is drawn at 25 px. getView calls it for every row, so a new step shows
        // after notifyDataSetChanged.
        float _size = 1;
        switch (mTextScale) {
            case 0:
                _size = 1;
                break;
            case 1:
                _size = (float)1.15;
                break;
            case 2:
                _size = (float)1.25;
                break;
        }
        return _size;

    }

    /**
     * Builds the rows in a fixed order: one type_name header, then the host, presenter,
     * commentator and author blocks. In a block each name key from formatPersonScheduleDatas gives
     * a type_authorName row, a type_date row whenever the day changes, then the role rows. It then
     * attaches the adapter, tap handler and font buttons, so the content view must already be set.
     */
    public void setList_Person(String personName){

    	List<SearchAuthorData> listData = new ArrayList<SearchAuthorData>();

    	// 座長
        ArrayList<AbstractBasicData> abstractData_mod_host;
        ArrayList<PersonInfo> personData_host;
        // The header row carries no abstract; getView's type_name case draws it from mSearchText,
        // personImagePath and personCvPath, which this method sets while grouping before the
        // adapter is attached.
        SearchAuthorData sectionHost = new SearchAuthorData();
        sectionHost.mAbstractData = null;
        sectionHost.mSerachType = SearchListAuthorActivity.type_name;
        listData.add(sectionHost);

        personData_host = new ArrayList<PersonInfo>();
        abstractData_mod_host = new ArrayList<AbstractBasicData>();

        // Each role block repeats the same two queries: person rows whose name matches, then their
        // abstracts for the role code, here 0 for hosts.
        if(lang == LanguageManager.LANGUAGE_JP) {
            DatabaseManager db = ((SocietyApplication)getApplication()).getDatabaseManager();
            personData_host = db.selectPersonAtPersonName(personName);
            abstractData_mod_host = db.selectAbstractAtPersonSchedule(personData_host, 0);
        }else{
            DatabaseManagerEn db = ((SocietyApplication)getApplication()).getDatabaseManagerEn();
            personData_host = db.selectPersonAtPersonName(personName);
            abstractData_mod_host = db.selectAbstractAtPersonSchedule(personData_host, 0);
        }
        // A role with no abstracts adds no rows at all, not even a name row.
        if (abstractData_mod_host.size() > 0) {
            // LinkedHashMap keeps keys in the order each name first appeared in the query result,
            // so name blocks follow that order.
            LinkedHashMap<String, ArrayList<AbstractBasicData>> mapHost = formatPersonScheduleDatas(abstractData_mod_host, personData_host, 0);
            Iterator<String> iteratorHost = mapHost.keySet().iterator();
            while (iteratorHost.hasNext()) {
                String key = iteratorHost.next();
                ArrayList<AbstractBasicData> abstractDataHost = mapHost.get(key);

                // 名前
                SearchAuthorData personItemHost = new SearchAuthorData();
                personItemHost.mSerachType = SearchListAuthorActivity.type_authorName;
                personItemHost.mAuthorName = key;
                // The name row keeps the first abstract of its group, though getView shows only
                // mAuthorName for it.
                personItemHost.mAbstractData = abstractDataHost.get(0);
                listData.add(personItemHost );

                // strDate1 and prevSessionNo restart for each name, so every name block opens with
                // a day header.
                String strDate1 = "";
                int prevSessionNo = 0;

                for(int k = 0; abstractDataHost.size() > k ; k++) {

                    // Host rows are dated by the session start mStartDate when it is non-empty,
                    // else by the abstract start.
                    String strDate = (abstractDataHost.get(k).mStartDate.length() > 0) ?
                            abstractDataHost.get(k).mStartDate : abstractDataHost.get(k).mAbstractStartTime;
                    // Only the first ten characters, the yyyy-MM-dd part, are compared, so two
                    // times on the same day share one header; both strings must be at least ten
                    // characters long or substring throws.
                    if (strDate1.equals("") || !strDate1.substring(0, 10).equals(strDate.substring(0, 10))) {

                        SearchAuthorData sectionDate = new SearchAuthorData();
                        sectionDate.mSerachType = SearchListAuthorActivity.type_date;
                        sectionDate.mAbstractData = abstractDataHost.get(k);
                        strDate1 = abstractDataHost.get(k).mStartDate;
                        listData.add(sectionDate);
                    }
                    SearchAuthorData hostItem = new SearchAuthorData();
                    hostItem.mSerachType = SearchListAuthorActivity.type_host;
                    hostItem.mAbstractData = abstractDataHost.get(k);

                    // Consecutive abstracts from the same session give only one host row. prevSessionNo
                    // starts at 0, so a session numbered 0 is never listed. Only adjacent
                    // duplicates are merged, so the query order decides the grouping.
                    if (prevSessionNo != abstractDataHost.get(k).mSessionNo) {
                        listData.add(hostItem);
                        prevSessionNo = abstractDataHost.get(k).mSessionNo;
                    }
                }
            }
        }

        // 発表者
        ArrayList<AbstractBasicData> abstractData_mod_presenter;
        ArrayList<PersonInfo> personData_presenter;
        personData_presenter = new ArrayList<PersonInfo>();
        abstractData_mod_presenter = new ArrayList<AbstractBasicData>();
        if(lang == LanguageManager.LANGUAGE_JP) {
            DatabaseManager db = ((SocietyApplication)getApplication()).getDatabaseManager();
            personData_presenter = db.selectPersonAtPersonName(personName);
            abstractData_mod_presenter = db.selectAbstractAtPersonSchedule(personData_presenter, 1);
        }else{
            DatabaseManagerEn db = ((SocietyApplication)getApplication()).getDatabaseManagerEn();
            personData_presenter = db.selectPersonAtPersonName(personName);
            abstractData_mod_presenter = db.selectAbstractAtPersonSchedule(personData_presenter, 1);
        }
        if (abstractData_mod_presenter.size() > 0) {
            LinkedHashMap<String, ArrayList<AbstractBasicData>> mapPresenter = formatPersonScheduleDatas(abstractData_mod_presenter, personData_presenter, 1);
            Iterator<String> iteratorPresenter = mapPresenter.keySet().iterator();
            while (iteratorPresenter.hasNext()) {
                String key = iteratorPresenter.next();
                ArrayList<AbstractBasicData> abstractDataPresenter = mapPresenter.get(key);

                // 名前
                SearchAuthorData personItemPresenter = new SearchAuthorData();
                personItemPresenter.mSerachType = SearchListAuthorActivity.type_authorName;
                personItemPresenter.mAuthorName = key;
                personItemPresenter.mAbstractData = abstractDataPresenter.get(0);
                listData.add(personItemPresenter );

                String strDate1 = "";

                for(int k = 0; abstractDataPresenter.size() > k ; k++) {
                    // Presenter rows are grouped by day from mAbstractStartTime only, with the
                    // same ten-character comparison as the host block.
                    if (strDate1.equals("") || !strDate1.substring(0, 10).equals(abstractDataPresenter.get(k).mAbstractStartTime.substring(0, 10))) {
                        SearchAuthorData sectionDate = new SearchAuthorData();
                        sectionDate.mSerachType = SearchListAuthorActivity.type_date;
                        sectionDate.mAbstractData = abstractDataPresenter.get(k);
                        strDate1 = abstractDataPresenter.get(k).mAbstractStartTime;
                        listData.add(sectionDate);
                    }
                    SearchAuthorData presenterItem = new SearchAuthorData();
                    // Unlike host rows, every presenter abstract gets its own row, with no merging
                    // by session.
                    presenterItem.mSerachType = SearchListAuthorActivity.type_presenter;
                    presenterItem.mAbstractData = abstractDataPresenter.get(k);
                    listData.add(presenterItem);
                }
            }
        }
        // 討論者
        ArrayList<AbstractBasicData> abstractData_mod_commentator;
        ArrayList<PersonInfo> personData_commentator;
        personData_commentator = new ArrayList<PersonInfo>();
        abstractData_mod_commentator = new ArrayList<AbstractBasicData>();
        if(lang == LanguageManager.LANGUAGE_JP) {
            DatabaseManager db = ((SocietyApplication)getApplication()).getDatabaseManager();
            personData_commentator = db.selectPersonAtPersonName(personName);
            // Role code 3 is queried here, before the author block with code 2, so the list order
            // differs from the numbering.
            abstractData_mod_commentator = db.selectAbstractAtPersonSchedule(personData_commentator, 3);
        }else{
            DatabaseManagerEn db = ((SocietyApplication)getApplication()).getDatabaseManagerEn();
            personData_commentator = db.selectPersonAtPersonName(personName);
            abstractData_mod_commentator = db.selectAbstractAtPersonSchedule(personData_commentator, 3);
        }
        if(abstractData_mod_commentator.size()>0){
            LinkedHashMap<String, ArrayList<AbstractBasicData>> mapCommentator = formatPersonScheduleDatas(abstractData_mod_commentator, personData_commentator,3);
            Iterator<String> iteratorCommentator = mapCommentator.keySet().iterator();
            while (iteratorCommentator.hasNext()) {
                String key = iteratorCommentator.next();
                ArrayList<AbstractBasicData> abstractDataComentator = mapCommentator.get(key);

                // 名前
                SearchAuthorData personItemCommentator = new SearchAuthorData();
                personItemCommentator.mSerachType = SearchListAuthorActivity.type_authorName;
                personItemCommentator.mAuthorName = key;
                personItemCommentator.mAbstractData = abstractDataComentator.get(0);
                listData.add(personItemCommentator );

                String strDate1 = "";

                for(int k = 0; abstractDataComentator.size() > k ; k++) {
                    if (strDate1.equals("") || !strDate1.substring(0, 10).equals(abstractDataComentator.get(k).mAbstractStartTime.substring(0, 10))) {
                        SearchAuthorData sectionDate = new SearchAuthorData();
                        sectionDate.mSerachType = SearchListAuthorActivity.type_date;
                        sectionDate.mAbstractData = abstractDataComentator.get(k);
                        strDate1 = abstractDataComentator.get(k).mAbstractStartTime;
                        listData.add(sectionDate);
                    }
                    SearchAuthorData commentatorItem = new SearchAuthorData();
                    commentatorItem.mSerachType = SearchListAuthorActivity.type_commentator;
                    commentatorItem.mAbstractData = abstractDataComentator.get(k);
                    listData.add(commentatorItem);
                }
            }
        }
        // 演者
        ArrayList<AbstractBasicData> abstractData_mod_author;
        ArrayList<PersonInfo> personData_author;
        personData_author = new ArrayList<PersonInfo>();
        abstractData_mod_author = new ArrayList<AbstractBasicData>();
        if(lang == LanguageManager.LANGUAGE_JP) {
            DatabaseManager db = ((SocietyApplication)getApplication()).getDatabaseManager();
            personData_author = db.selectPersonAtPersonName(personName);
            abstractData_mod_author = db.selectAbstractAtPersonSchedule(personData_author, 2);
        }else{
            DatabaseManagerEn db = ((SocietyApplication)getApplication()).getDatabaseManagerEn();
            personData_author = db.selectPersonAtPersonName(personName);
            abstractData_mod_author = db.selectAbstractAtPersonSchedule(personData_author, 2);
        }
        if (abstractData_mod_author.size() > 0) {
            LinkedHashMap<String, ArrayList<AbstractBasicData>> mapAuthor = formatPersonScheduleDatas(abstractData_mod_author, personData_author, 2);
            Iterator<String> iteratorAuthor = mapAuthor.keySet().iterator();
            while (iteratorAuthor.hasNext()) {
                String key = iteratorAuthor.next();
                ArrayList<AbstractBasicData> abstractDataAuthor = mapAuthor.get(key);

                // 名前
                SearchAuthorData personItemAuthor = new SearchAuthorData();
                personItemAuthor.mSerachType = SearchListAuthorActivity.type_authorName;
                personItemAuthor.mAuthorName = key;
                personItemAuthor.mAbstractData = abstractDataAuthor.get(0);
                listData.add(personItemAuthor );

                String strDate1 = "";

                for (int k = 0; abstractDataAuthor.size() > k; k++) {
                    if (strDate1.equals("") || !strDate1.substring(0, 10).equals(abstractDataAuthor.get(k).mAbstractStartTime.substring(0, 10))) {
                        SearchAuthorData sectionDate = new SearchAuthorData();
                        sectionDate.mSerachType = SearchListAuthorActivity.type_date;
                        sectionDate.mAbstractData = abstractDataAuthor.get(k);
                        strDate1 = abstractDataAuthor.get(k).mAbstractStartTime;
                        listData.add(sectionDate);
                    }
                    SearchAuthorData authorItem = new SearchAuthorData();
                    // Author rows group by day as in the presenter block, and each abstract
                    // becomes one clickable row.
                    authorItem.mSerachType = SearchListAuthorActivity.type_author;
                    authorItem.mAbstractData = abstractDataAuthor.get(k);
                    listData.add(authorItem);
                }
            }
        }


    	// The adapter keeps listData itself; the font buttons only call notifyDataSetChanged,
    	// which redraws rows at the new mTextScale without rebuilding the list.
    	final AuthorListAdapter adapter = new AuthorListAdapter(getApplicationContext(), listData);

    	ListView searchResultView = (ListView) findViewById(R.id.search_listView);

    	searchResultView.setAdapter(adapter);
    	registerForContextMenu(searchResultView);

		searchResultView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				ListView listView = (ListView) parent;
				SearchAuthorData item = (SearchAuthorData) listView.getItemAtPosition(pos);

				// Only role rows open another screen; header, name and day rows ignore taps.
				if((item.mSerachType == type_host) ||
						(item.mSerachType == type_author) ||
						(item.mSerachType == type_presenter) ||
						(item.mSerachType == type_commentator)
						){
					IntentList(item,pos);
				}
			}});		

		getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
		
		Button plusBtn = (Button)findViewById(R.id.btnFontBig);
		// Button states start from the saved step: at FONT_SIZE_LARGE the plus button starts
		// disabled, at FONT_SIZE_SMALL the minus button does.
		if (mTextScale == FontSizeManager.FONT_SIZE_LARGE) {
			plusBtn.setEnabled(false);
		}
		plusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap raises the step by one up to FONT_SIZE_LARGE, redraws, disables this
				// button on reaching the top, re-enables minus once above the bottom and saves the
				// step through FontSizeManager.
				if (mTextScale < FontSizeManager.FONT_SIZE_LARGE) {
					mTextScale++;
					adapter.notifyDataSetChanged();
					if (mTextScale == FontSizeManager.FONT_SIZE_LARGE) {
						Button plusBtn = (Button)v;
						plusBtn.setEnabled(false);
					}
					if (mTextScale > FontSizeManager.FONT_SIZE_SMALL) {
						Button minusBtn = (Button)findViewById(R.id.btnFontSmall);
						minusBtn.setEnabled(true);
					}
					FontSizeManager.saveFontSize(SearchListAuthorActivity.this, mTextScale);
				}
			}
		});
		
		Button minusBtn = (Button)findViewById(R.id.btnFontSmall);
		if (mTextScale == FontSizeManager.FONT_SIZE_SMALL) {
			minusBtn.setEnabled(false);
		}
		minusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the plus handler: lowers the step down to FONT_SIZE_SMALL, disables
				// this button at the bottom and re-enables plus while still above it.
				if (mTextScale > FontSizeManager.FONT_SIZE_SMALL) {
					mTextScale--;
					adapter.notifyDataSetChanged();
					if (mTextScale == FontSizeManager.FONT_SIZE_SMALL) {
						Button minusBtn = (Button)v;
						minusBtn.setEnabled(false);
					}
					if (mTextScale > FontSizeManager.FONT_SIZE_SMALL) {
						Button plusBtn = (Button)findViewById(R.id.btnFontBig);
						plusBtn.setEnabled(true);
					}
					FontSizeManager.saveFontSize(SearchListAuthorActivity.this, mTextScale);
				}				
			}
		});
		
		
		if (mTextScale == FontSizeManager.FONT_SIZE_SMALL) {
			minusBtn.setEnabled(false);
		}


    }

    /**
     * Groups one role's abstracts by the name under which the searched person appears in each. For
     * every abstract it splits the role's comma-separated number list and name list from fields
     * chosen by type, finds the first number equal to the mPersonNo of any given person row, and
     * files the abstract under the name at that index, keeping input order inside each group.
     */
    public LinkedHashMap<String, ArrayList<AbstractBasicData>> formatPersonScheduleDatas(ArrayList<AbstractBasicData> abstractData_mod, ArrayList<PersonInfo> personInfo, int type) {
        LinkedHashMap<String, ArrayList<AbstractBasicData>> map = new LinkedHashMap<String, ArrayList<AbstractBasicData>>();
        String [] strPerson;
        String [] setPerson = null;
        String setNo;
        boolean getImgData = false;
        for (AbstractBasicData abstData: abstractData_mod) {

            // type must be 0 to 3; any other value leaves setPerson null and the loop below throws
            // NullPointerException.
            switch (type) {
                case 0:
                    strPerson = abstData.mPostName.split(",");
                    setPerson = abstData.mHostNo.split(",");
                    break;
                case 1:
                    strPerson = abstData.mPresenterFlg.split(",");
                    setPerson = abstData.mPresenterNo.split(",");
                    break;
                case 2:
                    strPerson = abstData.mAuthorFlg.split(",");
                    setPerson = abstData.mAuthorNo.split(",");
                    break;
                case 3:
                    strPerson = abstData.mCommentatorFlag.split(",");
                    setPerson = abstData.mCommentatorNo.split(",");
                    break;
                default:
                    strPerson = null;
                    setPerson = null;
                    break;
            }
            int no = 0;
            getImgData = false;
            // Example: mAuthorNo "12,34,56", mAuthorFlg "A,B,C" and a person row with mPersonNo
            // "34" give i = 1 and key "B". Entries are compared exactly, so a space after a comma
            // prevents a match.
            for(int i=0;i<setPerson.length;i++) {
                setNo = setPerson[i] ;
                for (PersonInfo info : personInfo) {
                    if(info.mPersonNo.equals(setNo)) {

                        // Side effect: these fields are overwritten for every match, so the photo
                        // and CV shown belong to the last matched person in the last processed
                        // abstract. The paths are set only when the file exists and are never
                        // cleared. Downloaded files are named <society>_[en_]<name>.
                        mainPersonImgName = String.format("%d_%sperson_%s.png", SettingManager.getSelectSocietyNo(this), lang == LanguageManager.LANGUAGE_JP ? "" : "en_", info.mPersonNo);
                        mainPersonImgCv = String.format("%d_%sperson_%s_detail.txt", SettingManager.getSelectSocietyNo(this), lang == LanguageManager.LANGUAGE_JP ? "" : "en_", info.mPersonNo);
                        ImageView personImageView = (ImageView)findViewById(R.id.iconPerson);

                        // ファイル存在チェック
                        File file2 = new File("/data/data/"+
                                "jp.draderel.jses"+ "/databases/"+mainPersonImgName);
                        // Photo and CV files are looked up by absolute path in the databases
                        // directory of the package jp.draderel.jses.
                        if(file2.exists()) {
                            personImagePath = "/data/data/"+
                                    "jp.draderel.jses"+ "/databases/"+mainPersonImgName;
                        }
                        // CV File
                        File fileCv2 = new File("/data/data/"+
                                "jp.draderel.jses" + "/databases/"+mainPersonImgCv);
                        if(fileCv2.exists()) {
                            personCvPath = "/data/data/"+
                                    "jp.draderel.jses"  + "/databases/"+mainPersonImgCv;
                        }
                        // The first match ends both loops, so later numbers in the same list are
                        // not checked.
                        no = i;
                        getImgData = true;
                        break;
                    }
                }
                if(getImgData == true) break;
            }
            // With no match no stays 0 and the first name becomes the key. When the name list is
            // shorter than the number list the last name is used; for example a match at index 2
            // with names "A,B" gives key "B".
            if(strPerson.length <= no) no = strPerson.length-1;
            String key = strPerson[no];
            // A missing or empty list starts a new group; putting an existing key again does not
            // move it in the LinkedHashMap order.
            ArrayList<AbstractBasicData> datas = map.get(key);
            if (datas == null || datas.size() == 0) {
                datas = new ArrayList<AbstractBasicData>();
                datas.add(abstData);
                map.put(key, datas);
            } else {
                datas.add(abstData);
                map.put(key, datas);
            }
        }
        return map;
    }

    /**
     * Fills one role row. isSession true is used for host rows and shows session name, sub-session
     * name and session times; false is used for presenter, commentator and author rows and shows
     * abstract ID, title and abstract times plus a coloured area with the session name. data must
     * be non-null, since the colour step reads it first.
     */
    public void SessionListView(View view, final AbstractBasicData data, final boolean isSession) {
        TextView sessionTextView = (TextView) view.findViewById(R.id.attending_list_textView_session);
        TextView panneler = (TextView) view.findViewById(R.id.attending_list_textView_title);
        TextView timetable = (TextView) view.findViewById(R.id.attending_list_textView_dateTime);
        final AuthorListSessionBackgroundView textArea = (AuthorListSessionBackgroundView) view.findViewById(R.id.session_text_area);
        ImageView stripe = (ImageView) view.findViewById(R.id.ivSessionIcon);
        Resources res = getResources();
        // Dimensions are in pixels and each is multiplied by getAuthorFontSize, so all three texts
        // scale together with the font step.
        float MAX_TIME_SIZE = res.getDimension(R.dimen.doctor_list_date_size);
        final float MAX_PANNEL_SIZE = res.getDimension(R.dimen.doctor_list_item_size);
        final float MAX_STIME_SIZE = res.getDimension(R.dimen.doctor_list_item_size);

        MAX_TIME_SIZE = MAX_TIME_SIZE * getAuthorFontSize();
        sessionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_TIME_SIZE);
        panneler.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_PANNEL_SIZE * getAuthorFontSize());
        timetable.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_STIME_SIZE * getAuthorFontSize());

        // A mCategoryColor longer than three characters is parsed as a colour string such as
        // "#RRGGBB"; shorter values are read as an index 0 to 7 into the SessionColor resources,
        // other numbers falling back to SessionColor_0. A short non-numeric value throws
        // NumberFormatException, a bad colour string IllegalArgumentException.
        if(stripe != null && data.mCategoryColor.length()>0) {
            if(data.mCategoryColor.length()>3) {
                stripe.setBackgroundColor(Color.parseColor(data.mCategoryColor));
            } else {
                switch(Integer.valueOf(data.mCategoryColor)) {
                    case 0:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_0)));                break;
                    case 1:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_1)));                break;
                    case 2:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_2)));                break;
                    case 3:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_3)));                break;
                    case 4:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_4)));                break;
                    case 5:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_5)));                break;
                    case 6:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_6)));                break;
                    case 7:                stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_7)));                break;
                    default:               stripe.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_0)));               break;
                }
            }
        }
        // Host rows show the session name, other rows the abstract ID; an empty value hides the
        // line so a recycled row shows no stale text.
        if(isSession){
            if (sessionTextView != null) {
                if(data != null && data.mSessionName.length() != 0){
                    sessionTextView.setVisibility(View.VISIBLE);
                    sessionTextView.setText(data.mSessionName);
                }else{
                    sessionTextView.setVisibility(View.GONE);
                }
            }
        }else{
            if (sessionTextView != null) {
                if(data != null && data.mAbstractID.length() != 0){
                    sessionTextView.setVisibility(View.VISIBLE);
                    sessionTextView.setText(data.mAbstractID);
                }else{
                    sessionTextView.setVisibility(View.GONE);
                }
            }
        }
        if(isSession){
            if (panneler != null) {
                // A recycled row's title is shown again when this item has one.
                panneler.setVisibility(View.VISIBLE);
                if(data.mSubSessionName.length() > 0){
                    panneler.setText(data.mSubSessionName);
                }else{
                    panneler.setVisibility(View.GONE);
                }
            }
        }else{
            if (panneler != null) {
                panneler.setVisibility(View.VISIBLE);
                if(data.mAbstractTitle.length() > 0){
                    panneler.setText(data.mAbstractTitle);
                }else{
                    panneler.setVisibility(View.GONE);
                }
            }
        }

        if (timetable != null) {
            // The time line is shown only when mStartDate is non-empty. Session (host) rows show
            // the session's times, the others their abstract's, expected in "yyyy-MM-dd HH:mm" form,
            // with the hour at positions 11 and 12. A leading zero on the hour is dropped, so "09:30"
            // becomes "9:30". The result looks like "9:30-10:15 RoomA RoomB".
            String startTime = isSession ? data.mStartDate : data.mAbstractStartTime;
            String endTime = isSession ? data.mEndDate : data.mAbstractEndTime;
            if (data.mStartDate != null && data.mStartDate.length() != 0) {

                StringBuilder stime = new StringBuilder();
                // Start and end strings need at least sixteen characters: the hour digits sit at
                // positions 11 and 12 and the minutes end at 15.
                String shotH = startTime.substring(11, 12);
                String strTime;

                // 先頭の0を除いた時刻
                if(shotH.equals("0")){
                    strTime = startTime.substring(12,16);
                }else{
                    strTime = startTime.substring(11,16);
                }

                if (LanguageManager.getLanguage(getApplicationContext()) == 0) {
                    stime.append(strTime + "-");
                } else {
                    StringConverter.convertCalenderTitle_En(getApplicationContext(), data.mAbstractStartTime);
                    stime.append(strTime + "-");
                }

                // Without an end time the text ends with the dash, as in "9:30- RoomA".
                if(endTime != null && endTime.length() != 0){
                    shotH = endTime.substring(11, 12);
                    if(shotH.equals("0")){
                        stime.append(endTime.substring(12,16));
                    }else{
                        stime.append(endTime.substring(11,16));
                    }
                }
                // Null room names are skipped, but an empty one still adds a space.
                if(data.mRoomName1!=null) {
                    stime.append(String.format(" %s", data.mRoomName1));
                }
                if(data.mRoomName2!=null) {
                    stime.append(String.format(" %s", data.mRoomName2));
                }
                String str = stime.toString();

                timetable.setVisibility(View.VISIBLE);
                timetable.setText(str);
            } else {
                timetable.setVisibility(View.GONE);
            }
            // Only presenter, commentator and author rows paint the text area and pass the session
            // name to ListSessionTextView, and only when a category colour is set.
            if(isSession !=true){
                if(data.mCategoryColor.length()>0) {
                    if(data.mCategoryColor.length()>3) {
                        textArea.setBackgroundColor(Color.parseColor(data.mCategoryColor));
                    } else {
                        switch(Integer.valueOf(data.mCategoryColor)) {
                            case 0:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_0)));                break;
                            case 1:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_1)));                break;
                            case 2:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_2)));                break;
                            case 3:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_3)));                break;
                            case 4:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_4)));                break;
                            case 5:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_5)));                break;
                            case 6:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_6)));                break;
                            case 7:                textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_7)));                break;
                            default:               textArea.setBackgroundColor(Color.parseColor(getString(R.color.SessionColor_0)));               break;
                        }
                    }
                    ListSessionTextView mSessionTextView = (ListSessionTextView) textArea.findViewById(R.id.session_text_view);
                    mSessionTextView.setString(data.mSessionName);
                    // setWillNotDraw(false) makes Android call the view's onDraw, and invalidate
                    // requests a redraw with the new string.
                    mSessionTextView.setWillNotDraw(false);
                    mSessionTextView.invalidate();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every screen here is started with request code 0, so result code 10 alone marks the memo
        // editor's return; the bookmark row is then reloaded and the memo toggle follows whether a
        // memo is stored.
        if( resultCode == 10 ){
            boolean isMemo = false;
            ToggleButton btn = ((ToggleButton)findViewById(R.id.tglBtnMemo)) ;
            int findLang = LanguageManager.getLanguage(getApplicationContext());
            // Language 0 queries getDatabaseManager and any other value getDatabaseManagerEn; both
            // use mSearchText as it is.
            if(findLang == 0){
                BookmarkInfoList = ((SocietyApplication)getApplication()).getDatabaseManager().selectPersonBookmark(mSearchText,false);
            }else{
                BookmarkInfoList = ((SocietyApplication)getApplication()).getDatabaseManagerEn().selectPersonBookmark(mSearchText,false);
            }
            // With no stored row the toggle keeps its state and BookmarkInfo stays as it was.
            if (BookmarkInfoList.size() > 0) {
                BookmarkInfo = BookmarkInfoList.get(0);
                isMemo = (BookmarkInfo.mMemo.length() > 0);
                btn.setChecked(isMemo);
            }
        }
    }

    /**
     * Opens the screen for a tapped role row. Both intents are built, but only the one matching
     * the row kind is started, and other kinds start nothing.
     */
    public void IntentList(SearchAuthorData data, final int pos){
    	
    	final SearchAuthorData item = data;

    	Intent sublist = new Intent(SearchListAuthorActivity.this, SearchSubListExpandAnimeActivity.class);	
    	Intent detailact = new Intent(SearchListAuthorActivity.this, DetailActivity.class);
    	
    	switch(item.mSerachType){
		case type_host:
			// Host rows open the session list searched by session name and number, with the name
			// also as title.
			sublist.putExtra("INTENT_TITLE_TEXT", item.mAbstractData.mSessionName);
			sublist.putExtra("INTENT_SEARCH_TEXT", item.mAbstractData.mSessionName);
			sublist.putExtra("INTENT_SEARCH_NO", item.mAbstractData.mSessionNo);
			sublist.putExtra("INTENT_SEARCH_TYPE", DatabaseManager.SEARCH_SESSION);
			startActivityForResult(sublist, 0);					
			break;
			
		case type_author:
		case type_presenter:
		case type_commentator:
			detailact.putExtra("INTENT_SEARCH_TYPE", 4);
			detailact.putExtra("INTENT_START_PAGE_INDEX", 0);
			detailact.putExtra("INTENT_GLOBAL_DATA", true);

			// Author, presenter and commentator rows hand their single abstract to DetailActivity
			// through SocietyApplication.pushData rather than the intent; the push happens before
			// the start call.
			List<AbstractBasicData> listAbstractBasic_Buf02 = new ArrayList<AbstractBasicData>();
			listAbstractBasic_Buf02.add(item.mAbstractData);
			((SocietyApplication)getApplication()).pushData(listAbstractBasic_Buf02);

			startActivityForResult(detailact,0);
			
			break;
		}
    	
    	
    }

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, also when coming back from another screen: records this screen's
		// name in TopActivity.mActivetiyName, makes a new TabBarHelper and sends an analytics view
		// named Batch Search View.
		TopActivity.mActivetiyName = "SearchAuthorList";
		mTabBarHelper = new TabBarHelper(this);
		AnalyticsManager.sendView("Batch Search View", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adapter over the flat row list; as an inner class it reads the activity's fields and methods
	 * directly, so it works only inside this activity.
	 */
	public class AuthorListAdapter extends BaseAdapter{

		Context mContext;
        List<SearchAuthorData> mArray;
		
		public AuthorListAdapter(final Context context, final List<SearchAuthorData> array) {
			mContext = context;
            mArray = array;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchAuthorData item = (SearchAuthorData)getItem(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			
			// Each view is tagged with the row kind it was inflated for, and a recycled view of
			// another kind is replaced, because getViewTypeCount is not overridden and ListView
			// may offer any row's view. An unknown kind with no view to reuse throws at setTag.
			if(convertView == null || ((Integer)convertView.getTag()).intValue() != item.mSerachType) {
				switch (item.mSerachType) {
				case type_host:
					convertView = inflater.inflate(R.layout.author_list_item_icon, null);
					break;
				case type_author:
					convertView = inflater.inflate(R.layout.author_list_item_detail, null);
					break;
				case type_commentator:
					convertView = inflater.inflate(R.layout.author_list_item_detail, null);
					break;
				case type_presenter:
					convertView = inflater.inflate(R.layout.author_list_item_detail, null);
					break;
				case type_name:
					convertView = inflater.inflate(R.layout.doctor_list_item, null);
					break;
				case type_authorName:
					convertView = inflater.inflate(R.layout.doctor_section_item, null);
					break;
				case type_date:
					convertView = inflater.inflate(R.layout.doctor_date_item, null);
					break;
				case type_abstract:
					convertView = inflater.inflate(R.layout.doctor_section_item, null);
					break;

				default:
					break;
				}
				convertView.setTag(item.mSerachType);
			}
			Resources res = getResources();
            AbstractBasicData abstdata;

            // Both sizes come from the same dimension and are scaled per row by getAuthorFontSize.
            final float MAX_ITEM_SIZE = res.getDimension(R.dimen.doctor_list_item_size);
            final float MAX_NAME_SIZE = res.getDimension(R.dimen.doctor_list_item_size);
	    	
			switch (item.mSerachType)
			{
            case type_host:
                abstdata = item.mAbstractData;
                SessionListView(convertView, abstdata,  true);
                break;

            case type_author:
                abstdata = item.mAbstractData;
                SessionListView(convertView, abstdata,  false);
                break;

            case type_commentator:
                abstdata = item.mAbstractData;
                SessionListView(convertView, abstdata,  false);
                break;

            case type_presenter:
                abstdata = item.mAbstractData;
                SessionListView(convertView, abstdata, false);
                break;

            case type_name:

                TextView pname = (TextView) convertView.findViewById(R.id.doctor_list_textView);

                // icon
                ImageView iconPerson = (ImageView) convertView.findViewById(R.id.iconPerson);
                ImageView iconPerson2 = (ImageView) convertView.findViewById(R.id.iconPerson2);

                if (pname != null) {
                    pname.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_ITEM_SIZE * getAuthorFontSize());
                }
                // The header shows the searched name, not the names found while grouping.
                pname.setText(mSearchText);

                // decodeFile returns null when personImagePath is null or unreadable, which clears the
                // icon.
                iconPerson.setImageBitmap(BitmapFactory.decodeFile(personImagePath));

                // The CV icon is set only when a CV path is known; otherwise the layout's own
                // image stays.
                if(personCvPath != null){
                    iconPerson2.setImageResource(R.drawable.cv_off);
                }

                break;

            case type_authorName:
                TextView textExhibitorSection = (TextView) convertView.findViewById(R.id.textExhibitorSection);
                if (textExhibitorSection != null) {
                    textExhibitorSection.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_NAME_SIZE * getAuthorFontSize());
                }
                textExhibitorSection.setText(item.mAuthorName);
                break;

            case type_date:
                TextView textDoctorDate = (TextView) convertView.findViewById(R.id.textDoctorDate);
                if (textDoctorDate != null) {
                    String calendarDetailStartTime;
                    String strDate;
                    abstdata = item.mAbstractData;
                    // Day headers use mStartDate when non-empty, else mAbstractStartTime, matching
                    // the host block; the string is parsed to a Calendar, reformatted, then turned
                    // into a title for the current language.
                    calendarDetailStartTime = StringConverter.convertDetailStringFromCalendarSchedule(StringConverter.convertCalendarFromString((abstdata.mStartDate.length() > 0) ? abstdata.mStartDate : abstdata.mAbstractStartTime));
                    if (LanguageManager.getLanguage(SearchListAuthorActivity.this.getBaseContext()) == 0) {
                        strDate = StringConverter.convertCalenderTitle(getBaseContext(), calendarDetailStartTime);
                    } else {
                        strDate = StringConverter.convertCalenderTitle_En(getBaseContext(), calendarDetailStartTime);
                    }
                    textDoctorDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_NAME_SIZE * getAuthorFontSize());
                    textDoctorDate.setText(strDate);
                }
                break;

            case type_abstract:

				break;
			}
            return convertView;
        }

        @Override
        public int getCount() {
            return mArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mArray.get(position);
        }

        /**
         * Returns the application context given by setList_Person; getView itself uses the
         * activity for inflating and for resources.
         */
        public Context getContext() {
            return mContext;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions; hasStableIds returning true relies on setList_Person not
            // changing listData after the adapter takes it.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}

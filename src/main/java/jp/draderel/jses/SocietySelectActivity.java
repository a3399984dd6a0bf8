/*
 * Lets the user pick a society from the list stored in the base database and then opens the next
 * screen for that choice. onCreate builds the list only when the base SQL files are present and no
 * society is selected; otherwise it returns early or opens TopActivity. onResume, with no society
 * selected, asks SQLParser for updates since the stored date, and a non-empty answer opens the
 * download screen, whose success rebuilds the list. A selection arrives as an EventBus event, is
 * stored, the application databases are reopened and the next screen opens; when it returns, the
 * selection and language are reset and the list rebuilt.
 */
package jp.draderel.jses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.endoscopic.society.adapter.SocietyListAdapter;
import jp.co.telvivio.endoscopic.society.data.SocietyListItem;
import jp.co.telvivio.endoscopic.society.database.CommonListData;
import jp.co.telvivio.endoscopic.society.database.SQLUpdateData;
import jp.co.telvivio.endoscopic.society.event.EventOnSelectSociety;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.NetworkManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;
import jp.co.telvivio.parser.SQLParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//--------------------------------------------------------------------------//
// クラス }{ SocietySelectActivity
// 目的 }{ 学会選択に関するクラス
public class SocietySelectActivity extends DOLActivity {
    public final static int REQUEST_CODE_TOP_DOWNLOAD         = 3300; ///< トップダウンロード画面
    public final static int REQUEST_CODE_SOCIETY_TOP          = 3301; ///< トップ画面

    private ArrayList<SocietyListItem> mListSociety;
    private SocietyListAdapter mSocietyListAdapter;
    private RecyclerView recyclerViewSociety;

    /**
     * Read once in onCreate; 0 selects the Japanese messages, any other value the English ones.
     */
    private int mLang = 0;

    //更新チェック用
    private final SQLParser.NewUserIDParserListenerSQL updateCheckListenerSQL = new SQLParser.NewUserIDParserListenerSQL() {
        public void onFinishParse(ArrayList<SQLUpdateData> queryList, int isError) {
            checkUpdateFiles(queryList, isError);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLang = LanguageManager.getLanguage(getBaseContext());

        if ( mLang == 0 ) {
            setContentView(R.layout.society_select);
        } else {
            setContentView(R.layout.society_select);
        }

        // ご案内ソサエティリスト
        recyclerViewSociety = findViewById(R.id.recyclerViewSociety);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewSociety.setLayoutManager(layoutManager);

        // Commonのダウンロードが完了しているか？
        boolean result = FileManager.isBaseSqlFilesDownload(this);
        // Without the base files no list can be built here; the update check in onResume can still
        // open the download screen, and a successful download builds the list.
        if (result == false) {
            return;
        }

        // ソサエティが選択されている時はトップ画面を表示
        if (SettingManager.getSelectSocietyNo(SocietySelectActivity.this) != SettingManager.BASE_SOCIETY_NO) {
                Intent intent = new Intent(SocietySelectActivity.this, TopActivity.class);
                this.startActivityForResult(intent, REQUEST_CODE_SOCIETY_TOP);
                // the list comes from the base database, which is open again once Top returns
                return;
        }

        // ソサエティリストが存在する場合選択リストを生成
        createSocietyList();
    }

    // ソサエティ登録プログレス画面展開
    private void intentDownloadProgress() {
        // Checked before leaving, so an offline device gets a toast instead of the download
        // screen.
        if (NetworkManager.isNetworkConnected(SocietySelectActivity.this) == false) {
            showNetworkError();
            return;
        }

        // Topプログレス画面起動
        Intent intent = new Intent(SocietySelectActivity.this, TopDownloadActivity.class);
        // ダウンロード対象のソサエティID
        intent.putExtra("DOWNLOAD_TARGET_SOCIETY_ID", SettingManager.BASE_SOCIETY_NO);

        this.startActivityForResult(intent, REQUEST_CODE_TOP_DOWNLOAD);
    }

    // エラーの表示
    private void showNetworkError() {
        String msg = null;
        if ( mLang == 0 ) {
            msg = getString(R.string.NETWORK_ERR);

        } else {
            msg = getString(R.string.NETWORK_ERR_EN);

        }

        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showErrorNoSocietyList() {
        String msg = null;

        if ( mLang == 0 ) {
            msg = getString(R.string.ERROR_NO_SOSICTY_LIST);
        } else {
            msg = getString(R.string.ERROR_NO_SOSICTY_LIST_EN);
        }

        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void createSocietyList() {
        // テーブル存在チェック
        if (!LibraryManager.checkTable(this, "tblCommonList")) {
            showErrorNoSocietyList();
            return;
        }

        // データ取得
        ArrayList<CommonListData> clist = LibraryManager.selectCommonListAtType(this, 100, true);
        if (clist.size() == 0) {
            showErrorNoSocietyList();
            return;
        }

        // A new list and adapter replace any earlier ones on each call, so rebuilding after a
        // download or a return from Top does not duplicate rows.
        this.mListSociety = new ArrayList<SocietyListItem>();
        this.mSocietyListAdapter = new SocietyListAdapter(this.mListSociety);
        recyclerViewSociety.setAdapter(this.mSocietyListAdapter);

        SocietyListItem listItem = new SocietyListItem();      //各行のListItemをセット
        int colCount = 0;
        // Packs items three to a row: with 7 items, rows hold items 1-3 and 4-6, and at i = 6
        // colCount is 1 on the last item, so a third row holding only item 7 is added. With 6
        // items colCount is back to 0 at the end and no partial row is added.
        for (int i=0; i<clist.size(); i++) {
            switch (colCount) {
                case 0:
                    listItem.societyListItem1 = clist.get(i);
                    break;
                case 1:
                    listItem.societyListItem2 = clist.get(i);
                    break;
                case 2:
                    listItem.societyListItem3 = clist.get(i);
                    break;
            }

            colCount++;

            if (colCount == 3) {
                this.mListSociety.add(listItem);

                // listItem再作成
                listItem = new SocietyListItem();
                // 3個読んだので0にすり替え
                colCount = 0;
            }

            // Itemが3の倍数でない場合は残りを追加
            if ((i == clist.size()-1) && (colCount == 1 || colCount == 2)) {
                this.mListSociety.add(listItem);
            }
        }

        // Listが空の場合は空の行を追加する
        for (int i=this.mListSociety.size(); i < 1; i++) {
            listItem = new SocietyListItem();
            this.mListSociety.add(listItem);
        }

        //notifyDataSetChangedでリスト全体が更新される
        this.mSocietyListAdapter.notifyDataSetChanged();
    }

    private void checkUpdateFiles(ArrayList<SQLUpdateData> queryList, int isError) {
        // エラー判定
        if (isError != 0) {
            return;
        }

        if (queryList == null || queryList.size() == 0) {
            return;
        }

        // 更新がある場合はダウンロード画面を起動する
        intentDownloadProgress();
        return;
    }


    private void onActivityResultTopDownload(int resultCode) {
        switch (resultCode) {
            case RESULT_OK:
                createSocietyList();
                break;
            // A failed download closes this screen; other result codes, such as cancel, change
            // nothing.
            case TopDownloadActivity.RESULT_DOWNLOAD_ERROR:
                finish();
                break;
            default:
                break;
        }
    }

    private void onActivityResultSocietyTop(int resultCode) {
        // Runs for every result code: the stored selection is cleared and the language set back to
        // 0 before initDatabase and the list rebuild. onResume, which Android calls after
        // onActivityResult, then runs its check against this reset selection.
        SettingManager.setSocietyNos("", this);
        LanguageManager.setLanguageString(this, "0");

        // SQLiteのデータベース初期化
        ((SocietyApplication)getApplicationContext()).initDatabase();

        createSocietyList();
    }

    /**
     * Delivered on the main thread, and only while this screen is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventOnSelectSociety(EventOnSelectSociety event) {
        // The selection is stored before initDatabase because initDatabase reads it to decide
        // which managers to open.
        SettingManager.setSocietyNos(event.strSocietyNo, this);

        // SQLiteのデータベース初期化
        ((SocietyApplication)getApplicationContext()).initDatabase();

        Intent intent = null;

        // 言語選択の判定
        if (getResources().getBoolean(R.bool.language_flag)) {
            intent = new Intent(this, LanguageSelectActivity.class);
        } else {
            intent = new Intent(this, TopActivity.class);
        }
        this.startActivityForResult(intent, REQUEST_CODE_SOCIETY_TOP);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ソサエティが選択されている場合は以下処理は動作させない
        if (SettingManager.getSelectSocietyNo(SocietySelectActivity.this) != SettingManager.BASE_SOCIETY_NO) {
            return;
        }

        if (NetworkManager.isNetworkConnected(SocietySelectActivity.this) == false) {
            showNetworkError();
            return;
        }

        // 更新日時を取得
        String date = SettingManager.getUpdateDates(SettingManager.BASE_SOCIETY_NO, this);

        // The check answers asynchronously through updateCheckListenerSQL and is repeated on every
        // resume.
        SQLParser.getData(updateCheckListenerSQL, getApplicationContext(), date);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so selection events reach this screen only while it is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_TOP_DOWNLOAD:
                onActivityResultTopDownload(resultCode);
                break;
            case REQUEST_CODE_SOCIETY_TOP:
                onActivityResultSocietyTop(resultCode);
                break;
            default:
                break;
        }
    }

}

/*
 * What a search list screen must supply to SearchExhibitorBaseActivity: its layout and views, the
 * search hint, the query, and row adapters either for the whole result or for a single group.
 */
package jp.co.telvivio.endoscopic.society.base;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 検索一覧画面が基底クラスに渡す部品とデータ.
 */
public interface SearchHashMapActivityInterface<K, V> {
    /** 一覧全体のアダプタ. null を返すとグループごとにアダプタを作る */
    ListAdapter createListAdapter(HashMap<K, ArrayList<V>> hash);

    ListView getListView();

    EditText getEditText();

    int getLayoutID();

    /** 一つのグループの行のアダプタ */
    ListAdapter createListAdapter(ArrayList<V> list);

    String getSearchHint();

    /** 検索欄の語で検索した結果 (グループ順) */
    HashMap<K, ArrayList<V>> getDatabase();
}

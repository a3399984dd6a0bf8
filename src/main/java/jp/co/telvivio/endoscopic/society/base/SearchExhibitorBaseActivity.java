/*
 * Base for a screen with a search field above a grouped list. A subclass supplies two interfaces:
 * one gives the layout, views, hint, query and row adapters, and the other gives a header adapter
 * for each group. Every text change, and the first post-create, reloads the data through
 * getDatabase and rebuilds the list adapter. When no adapter covers the whole map, the list is a
 * concatenation of a header part and a row part for each group, in the map's iteration order.
 */
package jp.co.telvivio.endoscopic.society.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 検索欄と一覧の画面の基底クラス.
 * 検索欄が変わるたびに getDatabase で検索し、グループごとに見出しと行を並べた一覧を表示する.
 */
public abstract class SearchExhibitorBaseActivity<K, V> extends Activity {

    private SearchHashMapActivityInterface<K, V> mListInterface;
    private SectionMapInterface<ArrayList<V>> mSectionInterface;
    /**
     * Last search result: empty at first, replaced on each reload, and reused by
     * requireUpdate(false).
     */
    private HashMap<K, ArrayList<V>> mListData = new HashMap<K, ArrayList<V>>();
    /**
     * Whether a header part is placed before each group; true unless setIsIndexView changes it.
     */
    private boolean mIsIndexView = true;

    protected abstract SearchHashMapActivityInterface<K, V> createSearchListActivityInterface();

    protected abstract SectionMapInterface<ArrayList<V>> createSectionListInterface();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both interfaces are created before the layout is set, so creating them must not look up
        // views; getEditText is called only after setContentView.
        mListInterface = createSearchListActivityInterface();
        mSectionInterface = createSectionListInterface();
        setContentView(mListInterface.getLayoutID());

        EditText editText = mListInterface.getEditText();
        editText.setHint(mListInterface.getSearchHint());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, down to a single typed character, runs the full query again and
                // replaces the adapter.
                requireUpdate(true);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 子クラスの onCreate で検索条件が揃ってから最初の一覧を表示する
        requireUpdate(true);
    }

    public SearchHashMapActivityInterface<K, V> getListActivityInterface() {
        return mListInterface;
    }

    public HashMap<K, ArrayList<V>> getListData() {
        return mListData;
    }

    /** グループの見出しと一覧の早送り用の索引を表示するか */
    public void setIsIndexView(boolean isIndexView) {
        mIsIndexView = isIndexView;
        // The header flag is read only when the adapter is next built, so call requireUpdate
        // afterwards for the list to gain or lose its headers.
        mListInterface.getListView().setFastScrollEnabled(isIndexView);
    }

    /** true なら検索し直して一覧を作り直す. false なら今のデータで表示し直す */
    public void requireUpdate(boolean isReload) {
        if (isReload) {
            mListData = mListInterface.getDatabase();
        }
        ListAdapter adapter = mListInterface.createListAdapter(mListData);
        // A null from the whole-map overload chooses the grouped build. For example, two groups
        // with headers on give four parts: header A, rows A, header B, rows B.
        if (adapter == null) {
            ArrayList<ListAdapter> parts = new ArrayList<ListAdapter>();
            // A HashMap has no defined order, so the groups keep the database order only when
            // getDatabase returns an ordered map such as LinkedHashMap.
            for (Map.Entry<K, ArrayList<V>> entry : mListData.entrySet()) {
                if (mIsIndexView) {
                    parts.add(mSectionInterface.getSectionName(entry.getValue()));
                }
                parts.add(mListInterface.createListAdapter(entry.getValue()));
            }
            adapter = new SectionListAdapter(parts);
        }
        mListInterface.getListView().setAdapter(adapter);
    }

    /** 見出しと行のアダプタを順につないだアダプタ (同じクラスのアダプタの行は同じ種類の行) */
    private static class SectionListAdapter extends BaseAdapter {
        private final ArrayList<ListAdapter> mParts;
        /**
         * Distinct part classes in first-seen order; a part's view type is its class's index here,
         * so headers and rows never receive each other's recycled views. Each part class must
         * therefore build only one kind of row.
         */
        private final ArrayList<Class<?>> mTypes = new ArrayList<Class<?>>();

        SectionListAdapter(ArrayList<ListAdapter> parts) {
            mParts = parts;
            for (ListAdapter part : parts) {
                if (!mTypes.contains(part.getClass())) {
                    mTypes.add(part.getClass());
                }
            }
        }

        @Override
        public int getCount() {
            // Summed again on every call, so the total follows any change in a part's count.
            int count = 0;
            for (ListAdapter part : mParts) {
                count += part.getCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Subtracts each part's count until the position falls inside a part. For counts 1, 3,
            // 1, 2, position 5 becomes 4, then 1, then 0, which is item 0 of the fourth part.
            for (ListAdapter part : mParts) {
                if (position < part.getCount()) {
                    return part.getItem(position);
                }
                position -= part.getCount();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow items across a rebuild.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires at least one view type, which matters when there are no groups and
            // no parts.
            return Math.max(1, mTypes.size());
        }

        @Override
        public int getItemViewType(int position) {
            for (ListAdapter part : mParts) {
                if (position < part.getCount()) {
                    return mTypes.indexOf(part.getClass());
                }
                position -= part.getCount();
            }
            // Past the end, the list is told not to recycle the view.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            for (ListAdapter part : mParts) {
                if (position < part.getCount()) {
                    // convertView comes from a row of the same view type, so it was built by a
                    // part of the same class.
                    return part.getView(position, convertView, parent);
                }
                position -= part.getCount();
            }
            return null;
        }
    }
}

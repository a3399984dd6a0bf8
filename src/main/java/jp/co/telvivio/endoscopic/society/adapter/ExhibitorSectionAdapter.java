/*
 * Header-row adapter for one exhibitor group. It holds the whole group but reports a single row,
 * or none when headers are off or the group is empty. That row shows the section name of the
 * group's first exhibitor and is disabled, so the list does not treat it as tappable.
 */
package jp.co.telvivio.endoscopic.society.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.telvivio.android.customui.InflateListAdapter;
import jp.co.telvivio.endoscopic.society.database.ExhibitorInfo;
import jp.draderel.jses.R;

/**
 * 出展企業一覧のグループの見出し行 (一行). 見出しを出さない並び順では行がない.
 */
public class ExhibitorSectionAdapter extends InflateListAdapter<ExhibitorInfo> {
    private final boolean mIsSectionView;

    public ExhibitorSectionAdapter(Context context, int resource, ExhibitorInfo[] objects, boolean isSectionView) {
        super(context, resource, objects);
        mIsSectionView = isSectionView;
    }

    @Override
    public int getCount() {
        // For example, a group of 7 exhibitors gives 1 row with headers on, and 0 with headers
        // off.
        return (mIsSectionView && super.getCount() > 0) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.exhibitor_section_title)).setText(getItem(0).mSectionName);
        return view;
    }
}

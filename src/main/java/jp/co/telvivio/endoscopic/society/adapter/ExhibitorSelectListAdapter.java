/*
 * Row adapter for a list of exhibitors: each row shows the exhibitor's name and booth number in
 * the row inflated by InflateListAdapter. Positions map directly to the array given to the
 * constructor, so one adapter serves one group or a flat list.
 */
package jp.co.telvivio.endoscopic.society.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.telvivio.android.customui.InflateListAdapter;
import jp.co.telvivio.endoscopic.society.database.ExhibitorInfo;
import jp.draderel.jses.R;

/**
 * 出展企業一覧の行 (企業名と小間番号).
 */
public class ExhibitorSelectListAdapter extends InflateListAdapter<ExhibitorInfo> {

    public ExhibitorSelectListAdapter(Context context, int resource, ExhibitorInfo[] objects,
                                      LinkedHashMap<Integer, ArrayList<ExhibitorInfo>> map) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Both text views are set on every call, because a recycled row comes back still showing
        // another exhibitor.
        ExhibitorInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.exhibitor_name)).setText(info.mExhibitorName);
        ((TextView) view.findViewById(R.id.exhibitor_booth)).setText(info.mBoothNo);
        return view;
    }
}

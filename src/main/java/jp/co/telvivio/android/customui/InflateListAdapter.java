/*
 * Array adapter whose getView only supplies the row view: a recycled row comes back unchanged,
 * otherwise the stored layout is inflated without attaching it. Subclasses call super.getView,
 * then fill every field of the row.
 */
package jp.co.telvivio.android.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * 行レイアウトを展開するだけのリストアダプタ.
 * 行の中身は子クラスの getView で設定する.
 */
public class InflateListAdapter<T> extends ArrayAdapter<T> {
    private final int mResource;

    public InflateListAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(getContext()).inflate(mResource, parent, false);
    }
}

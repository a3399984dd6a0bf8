/*
 * Supplies, for each group of rows, the adapter of the header placed before it.
 */
package jp.co.telvivio.endoscopic.society.base;

import android.widget.ListAdapter;

/**
 * 一覧のグループの見出し.
 */
public interface SectionMapInterface<T> {
    int getSectionIndex(T group);

    /** グループの見出し行のアダプタ */
    ListAdapter getSectionName(T group);
}

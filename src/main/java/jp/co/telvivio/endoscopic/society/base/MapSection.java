package jp.co.telvivio.endoscopic.society.base;

/**
 * グループ (HashMap の値) ごとに見出しを付ける SectionMapInterface.
 */
public abstract class MapSection<T> implements SectionMapInterface<T> {
}

/*
 * Keeps one database manager per society number for each of two language slots, 0 and 1, plus a
 * last-in first-out object stack shared across the process. onCreate makes the maps and calls
 * initDatabase, which reads the selected society numbers and opens a manager for each one not yet
 * cached. The getters look up the manager for the currently selected society, so they return
 * non-null only for a society that initDatabase has opened.
 */
package jp.draderel.jses;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.telvivio.android.debug.DebugLog;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerEn;
import jp.co.telvivio.endoscopic.society.logic.FileManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

//--------------------------------------------------------------------------//
// クラス }{ SocietyApplication
// 目的 }{ ソサエティ毎にアプリケーションを管理するクラス.
public class SocietyApplication extends Application {
    /**
     * Keyed by society number and filled only by initDatabase, from entry 0 of the selection list.
     */
    private HashMap<Integer, DatabaseManager> mMapDatabase = null;
    private LinkedList<Object> mStackObjectList;
    private HashMap<Integer, DatabaseManagerEn> mMapDatabaseEn = null;

    @Override
    public void onCreate() {
        super.onCreate();

        this.mStackObjectList = new LinkedList<Object>();

        mMapDatabase 	= new HashMap<Integer, DatabaseManager>();
        mMapDatabaseEn 	= new HashMap<Integer, DatabaseManagerEn>();

        this.initDatabase();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Replaces the maps rather than clearing them, so every cached manager is dropped and both
        // getters return null until initDatabase runs again.
        this.mMapDatabase = new HashMap<Integer, DatabaseManager>();
        this.mMapDatabaseEn = new HashMap<Integer, DatabaseManagerEn>();
    }

    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.v("Low Memory!");
    }

    public DatabaseManager getDatabaseManager() {
        // 現在選択されている学会のIDを取得
        int no = SettingManager.getSelectSocietyNoAtLanguageId(0, getApplicationContext());

        // Zero means no society is chosen for this language, so the base society is used instead.
        if (no == 0) {
            no = SettingManager.BASE_SOCIETY_NO;
        }

        DatabaseManager resultDatabasemanager = mMapDatabase.get(no);

        // Sets a static name shared by all DatabaseManager instances on every call, so the user
        // data file follows the latest lookup; society 5 gives JamsUserData_5.sql.
        DatabaseManager.dUserInfoDataBaseName = String.format("JamsUserData_%d.sql", no);

        return resultDatabasemanager;
    }

    public DatabaseManagerEn getDatabaseManagerEn() {
        int no = 0;

        no = SettingManager.getSelectSocietyNoAtLanguageId(1, getApplicationContext());

        if (no == 0) {
            no = SettingManager.BASE_SOCIETY_NO;
        }

        DatabaseManagerEn resultDatabasemanager = mMapDatabaseEn.get(no);

        // Same pattern with an _en infix: society 5 gives JamsUserData_en_5.sql.
        DatabaseManagerEn.dUserInfoDataBaseName = String.format("JamsUserData_en_%d.sql", no);

        return resultDatabasemanager;
    }

    public void pushData(Object obj) {
        this.mStackObjectList.add(obj);
    }

    /**
     * Returns the most recently pushed object, or null when the stack is empty; a pushed null
     * looks the same as an empty stack.
     */
    public Object popData() {
        if (this.mStackObjectList.size() > 0) {
            return this.mStackObjectList.removeLast();
        } else {
            return null;
        }
    }

    // データベース初期化
    public void initDatabase() {
        if ( mMapDatabase == null) {
            mMapDatabase = new HashMap<Integer, DatabaseManager>();
        }

        if ( mMapDatabaseEn == null) {
            mMapDatabaseEn = new HashMap<Integer, DatabaseManagerEn>();
        }

        // 現在選択されている学会のIDを取得
        ArrayList<Integer> volList = SettingManager.getSelectSocietyNoList(getApplicationContext());

        // The list must hold at least one entry, since ArrayList.get(0) throws on an empty list;
        // an existing manager is kept, so repeat calls only open societies not yet cached.
        if(!mMapDatabase.containsKey(volList.get(0))) {
            String filename = FileManager.getSocietySqlFileNameAtLanguage(volList.get(0), 0);
            DatabaseManager databasemanager = new DatabaseManager(getApplicationContext(), filename, volList.get(0));
            databasemanager.createUserInfoDataBaseIfNeeds();
            mMapDatabase.put(volList.get(0), databasemanager);
        }

        // Entry 1, when present, is the language 1 society and goes into the English map.
        if(volList.size() > 1) {
            if(!mMapDatabaseEn.containsKey(volList.get(1))) {
                String filename = FileManager.getSocietySqlFileNameAtLanguage(volList.get(1), 1);
                DatabaseManagerEn databasemanageren = new DatabaseManagerEn(getApplicationContext(), filename, volList.get(1));
                databasemanageren.createUserInfoDataBaseIfNeeds();
                mMapDatabaseEn.put(volList.get(1), databasemanageren);
            }
        }
    }

}

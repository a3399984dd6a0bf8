/*
 * Static helpers that build and check paths for downloaded society files in the app's databases
 * directory, plus readers for text in private files and assets. Conference and exhibitor database
 * names follow fixed patterns keyed by society number. When the current language is not Japanese,
 * "_en" is added to the name. Each path helper goes through getSocietyDownloadDirName, which
 * creates the directory as a side effect. Resource files are resolved against the society selected
 * in SettingManager.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.draderel.jses.R;

public class FileManager {

    /**
     * ファイルの文字列を取得
     * @param context アプリケーションコンテキスト
     * @param fileName ファイル名
     * @return ファイルの文字列
     */
    public static String getHTMLStr(Context context, String fileName) {

        // Checked in the app's private files directory, where openFileInput below reads.
        if (!context.getFileStreamPath(fileName).exists())
            return "";

        // try-with-resources closes the stream. The buffer is sized by available() and filled with
        // one read, and the bytes are decoded with the platform default charset.
        try (InputStream in = context.openFileInput(fileName)) {
            byte[] readBytes = new byte[in.available()];
            in.read(readBytes);
            return new String(readBytes);
        } catch (IOException e1) {
        }
        // An IOException yields the same empty string as a missing file, so callers cannot tell
        // the two apart.
        return "";
    }

    /**
     * assetsフォルダよりファイルの文字列を取得
     * @param context アプリケーションコンテキスト
     * @param fileName ファイル名
     * @return ファイルの文字列
     */
    public static String getHTMLStrAtAsset(Context context, String fileName) {

        AssetManager assetManager = context.getResources().getAssets();
        StringBuilder sb = new StringBuilder();

        BufferedReader reader = null;
        try {
            // A missing asset throws here, and the method returns an empty string.
            InputStream in = assetManager.open(fileName);

            reader = new BufferedReader(new InputStreamReader(in));
            String str;
            while ((str = reader.readLine()) != null) {
                // Each line gets "\n", so a non-empty result always ends with a newline and "\r\n"
                // endings become "\n". A failure partway through returns the lines read so far.
                sb.append(str + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                // reader is null when open failed, so only a reader that was actually built is
                // closed.
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    // 拡張子取得
    public static String getSuffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Uses the last dot: "report.pdf" gives "pdf", "a.tar.gz" gives "gz", and "name." gives an
        // empty string. A name with no dot comes back whole.
        int point = fileName.lastIndexOf(".");
        if (point != -1) {
            return fileName.substring(point + 1);
        }
        return fileName;
    }

    /**
     * SQLファイルがダウンロード済みか
     *
     * @param societyNo     学会番号
     * @param languageConte 言語
     * @param contextDir    ダウンロードフォルダ
     * @return ture:ダウンロード済み/false:未ダウンロード
     */
    public static boolean isSqlFilesDownload(int societyNo,
                                             Context languageConte,
                                             Context contextDir) {

        String dirName = getSocietyDownloadDirName(contextDir);
        // For society 12 this checks "ConferenceDB_12." in Japanese and "ConferenceDB_12_en."
        // otherwise, in the databases directory. The name matches the one getSocietySqlFileName
        // builds.
        String foramt = (LanguageManager.getLanguage(languageConte) == LanguageManager.LANGUAGE_JP) ? "ConferenceDB_%d." : "ConferenceDB_%d_en.";
        String dbName = String.format(foramt, societyNo);
        String fileName = dirName + dbName;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * SQLファイルがダウンロード済みか
     *
     * @param contextDir    ダウンロードフォルダ
     * @return ture:ダウンロード済み/false:未ダウンロード
     */
    public static boolean isBaseSqlFilesDownload(Context contextDir) {
        String dirName = getSocietyDownloadDirName(contextDir);
        // Uses the Japanese-form name for the base society whatever the current language.
        String dbName = String.format("ConferenceDB_%d.", SettingManager.BASE_SOCIETY_NO);
        String fileName = dirName + dbName;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * SQLファイルサイズのチェック
     *
     * @param societyNo     学会番号
     * @param languageConte 言語
     * @param contextDir    ダウンロードフォルダ
     * @return ture:ダウンロード済みのサイズ以上/false:ダウンロード済みのサイズ未満
     */
    public static boolean checkSqlFileSize(int societyNo,
                                             Context languageConte,
                                             Context contextDir) {

        String dirName = getSocietyDownloadDirName(contextDir);
        String foramt = (LanguageManager.getLanguage(languageConte) == LanguageManager.LANGUAGE_JP) ? "ConferenceDB_%d." : "ConferenceDB_%d_en.";
        String dbName = String.format(foramt, societyNo);
        String fileName = dirName + dbName;

        File file = new File(fileName);

        // The expected size comes from SettingManager. File.length() is 0 for a missing file, so a
        // missing file passes only when the expected size is 0 or less.
        long fileSize = SettingManager.getSqlFileSize(societyNo, languageConte);

        if(file.length() >= fileSize) {
            return true;
        } else {
            return false;
        }
     }

    /**
     * SQLファイルの削除
     *
     * @param societyNo     学会番号
     * @param languageConte 言語
     * @param contextDir    ダウンロードフォルダ
     */
    public static void deleteSqlFile(int societyNo,
                                             Context languageConte,
                                             Context contextDir) {

        String dirName = getSocietyDownloadDirName(contextDir);
        String foramt = (LanguageManager.getLanguage(languageConte) == LanguageManager.LANGUAGE_JP) ? "ConferenceDB_%d." : "ConferenceDB_%d_en.";
        String dbName = String.format(foramt, societyNo);
        String fileName = dirName + dbName;

        File file = new File(fileName);
        // The boolean result is ignored, so a missing or undeletable file raises no error.
        file.delete();
    }

    /**
     * 出展SQLファイルがダウンロード済みか
     *
     * @param societyNo     学会番号
     * @param languageConte 言語
     * @param contextDir    ダウンロードフォルダ
     * @return ture:ダウンロード済み/false:未ダウンロード
     */
    public static boolean isExhibitorSqlFilesDownload(int societyNo, Context languageConte, Context contextDir) {
        String dirName = getSocietyDownloadDirName(contextDir);
        // Exhibitor names carry a ".sql" extension, unlike the conference database names, as in
        // "ExhibitorDB_12_en.sql".
        String foramt = (LanguageManager.getLanguage(languageConte) == LanguageManager.LANGUAGE_JP) ? "ExhibitorDB_%d.sql" : "ExhibitorDB_%d_en.sql";
        String dbName = String.format(foramt, societyNo);
        String fileName = dirName + dbName;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 学会共通の定義ファイル保存ディレクトリ名を取得
     *
     * @param context コンテキスト
     */
    public static String getSocietyDownloadDirName(Context context) {
        // Built from the package name with a trailing slash, so callers can append file names
        // directly.
        String dirName = String.format("/data/data/%s/databases/", context.getPackageName());

        File file = new File(dirName);
        // The result of mkdirs is ignored. If creation fails, the path is still returned and later
        // exists checks report false.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirName;
    }

    /**
     * 学会の定義ファイル名を取得
     *
     * @param societyNo 学会No
     * @param context コンテキスト
     * @return 学会の定義ファイル名
     */
    public static String getSocietySqlFileName(int societyNo, Context context) {
        // Must stay in step with the formats in isSqlFilesDownload, checkSqlFileSize and
        // deleteSqlFile, which build the same name inline.
        String foramt = (LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP) ? "ConferenceDB_%d." : "ConferenceDB_%d_en.";
        return String.format(foramt, societyNo);
    }

    /**
     * 学会の定義ファイル名を取得
     *
     * @param societyNo 学会No
     * @param language 言語
     * @return 学会の定義ファイル名
     */
    public static String getSocietySqlFileNameAtLanguage(int societyNo, int language) {
        // Takes the language as an argument instead of reading the current one, so a caller can
        // build the name for either language.
        String foramt = (language == LanguageManager.LANGUAGE_JP) ? "ConferenceDB_%d." : "ConferenceDB_%d_en.";
        return String.format(foramt, societyNo);
    }



    /**
     * 出展/広告SQLファイル名を取得
     *
     * @param societyNo 学会No
     * @param context コンテキスト
     * @return 学会の定義ファイル名
     */
    public static String getExhibitorSqlFileName(int societyNo, Context context) {
        String foramt = (LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP) ? "ExhibitorDB_%d.sql" : "ExhibitorDB_%d_en.sql";
        return String.format(foramt, societyNo);
    }

    /**
     * 出展/広告SQLファイル名を取得
     *
     * @param societyNo 学会No
     * @param language 言語
     * @return 学会の定義ファイル名
     */
    public static String getExhibitorSqlFileNameAtLanguage(int societyNo, int language) {
        String foramt = (language == LanguageManager.LANGUAGE_JP) ? "ExhibitorDB_%d.sql" : "ExhibitorDB_%d_en.sql";
        return String.format(foramt, societyNo);
    }

    /**
     * 資料ファイルが存在するか
     *
     * @param fileName ファイル名
     * @return true:存在する/false:存在しない
     */
    public static boolean isFileExists(String fileName, Context context) {
        // Looks in the databases directory under the selected society's prefixed name, not under
        // fileName as given.
        String path = getResourcesFilePath(fileName, context);
        File file = new File(path);
        return file.exists();
    }

    public static String getPdfFilePath(int societyNo, Context context) {
        // The society number fills %d. Society 12 gives the app's external Downloads directory,
        // then "/." plus the app name, then "/12/".
        return String.format(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/." + context.getString(R.string.app_name) + "/%d/", societyNo);
    }

    /**
     * 資料ファイルを取得
     *
     * @param fileName ファイル名
     * @param context  画面コンテキスト
     * @return 資料ファイル
     */
    public static File getFile(String fileName, Context context) {
        // Returns a File even when nothing exists at the path; call isFileExists first when that
        // matters.
        String path = getResourcesFilePath(fileName, context);
        return new File(path);
    }

    public static String getResourcesFilePath(String fileName, Context context) {
        String dirName = getSocietyDownloadDirName(context);
        int societyNo = SettingManager.getSelectSocietyNo(context);
        // A society number of 0 falls back to 195.
        if (societyNo == 0) {
            societyNo = 195;
        }

        String resourceName = "";
        if (LanguageManager.getLanguage(context) == LanguageManager.LANGUAGE_JP) {
            // Society 12 and "a.pdf" give "12_a.pdf" in Japanese and "12_en_a.pdf" otherwise.
            resourceName = String.format("%d_", societyNo) + fileName;
        } else {
            resourceName = String.format("%d_en_", societyNo) + fileName;
        }

        return dirName + resourceName;
    }
}

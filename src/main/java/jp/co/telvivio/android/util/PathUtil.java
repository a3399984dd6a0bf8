package jp.co.telvivio.android.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * PATH関連のユーティリティメソッド群を定義します
 */
public class PathUtil {

    /**
     * 拡張子セパレートのキャラ
     */
    private static final char STR_EXTENSION = '.';

    /**
     * URLのセパレート
     */
    private static final char SEPARATE_DIRECTORY = '/';

    /**
     * File URLスキーム名
     */
    private static final String FILE_URL = "file://";

    /**
     * PATHから拡張子のみを取得します
     * @param strPath  対象のPATH
     * @return 拡張子を返します
     */
    public static String getSuffix(String strPath) {
        if (strPath == null) {
            return null;
        }

        // Takes the text after the last dot anywhere in the path. So "a/b.txt" gives "txt", a dot
        // in a directory name such as "x.d/file" gives "d/file", and a path with no dot comes back
        // unchanged.
        int nPos = strPath.lastIndexOf(STR_EXTENSION);
        if (nPos != -1) {
            strPath = strPath.substring(nPos + 1);
        }
        return strPath;
    }

    /**
     * PATHがディレクトリ指定かどうかを判定します
     * @param strPath  対象のPATH
     * @return ディレクトリの場合はtrue ディレクトリ以外の場合はfalse を返します
     */
    public static boolean isDirectory(String strPath) {
        if (strPath == null) {
            return false;
        }

        boolean bIsDir = false;
        try {
            File file = new File(removeFileURL(strPath));
            bIsDir = file.isDirectory();
        } catch (IllegalArgumentException ilex) {
            ilex.printStackTrace();
        }
        return bIsDir;
    }

    /**
     * File URLを除いたパスをFileで整形して返します。元のパスがFile URLで始まる場合は結果にFile URLを付与します
     * @param strPath ファイルパス
     * @return 整形したパスを返します
     */
    public static String removeFileSpec(String strPath) {
        String path = strPath;
        try {
            File file = new File(removeFileURL(strPath));
            path = file.getPath();
            if (0 == strPath.indexOf(FILE_URL)) {
                path = addFileURL(path);
            }
        }
        catch (IllegalArgumentException ilex) {
            ilex.printStackTrace();
        }
        return path;
    }

    /**
     * ファイルパスから拡張子をとりさります。先頭が'.'の場合は処理しません
     * @param strPath
     * @return 拡張子を除去したパス 先頭が'.'の場合はそのまま返します
     */
    public static String removeSuffix(String strPath) {
        // strPath must not be null, because its length is read first.
        int nLen = strPath.length();
        int nStartPos = 0;
        int nDot = 0;
        int nLastSep = 0;

        if (strPath.length() == 0) {
            return "";
        }
        if (strPath.charAt(0) == '.') {
            /*
             * Do nothing
             */
        } else {
            nLastSep = strPath.lastIndexOf(SEPARATE_DIRECTORY);
            if (strPath.length() > 1) {
                // A single trailing slash is skipped by shortening nLen. The name before it is
                // examined, and the slash is dropped from the result.
                if (strPath.length() - 1 == nLastSep) {
                    --nLen;
                }
            }

            nStartPos = strPath.lastIndexOf(SEPARATE_DIRECTORY, nLen - 1);
            if (nStartPos == -1) {
                nStartPos = 0;
            }

            // Trace "/dir/name.txt/": nLen is 13, nStartPos is 4 and nDot is 9, giving
            // "/dir/name". For "/a.b/c", the dot at 2 lies before the last separator at 4, so the
            // path is kept whole.
            nDot = strPath.lastIndexOf(STR_EXTENSION, nLen);
            if (nDot == -1 || nDot < nStartPos) {
                strPath = strPath.substring(0, nLen);
            } else {
                strPath = strPath.substring(0, nDot);
            }
        }
        return strPath;
    }

    /**
     * PATHの一番最後からファイル/ディレクトリ名を抽出します
     * @param strPath  対象のPATH
     * @return 抽出したファイル名を返します
     */
    public static String findFileName(String strPath) {
        try {
            File file = new File(fileURL(strPath));
            // The trailing-slash branch runs only for an existing directory. For example, "/a/b/"
            // gives nLast 2 and the result "b", while "b/" has no earlier slash and is returned
            // unchanged. Every other path goes to File.getName.
            if (file.isDirectory() && strPath.length() > 0 && strPath.lastIndexOf(SEPARATE_DIRECTORY) == strPath.length() - 1) {
                if (strPath.charAt(strPath.length() - 1) == SEPARATE_DIRECTORY) {
                    int nLast = strPath.lastIndexOf(SEPARATE_DIRECTORY, strPath.length() - 2);
                    if (nLast != -1) {
                        strPath = strPath.substring(nLast + 1, strPath.length() - 1);
                    }
                }
            } else {
                strPath = file.getName();
            }

        } catch (IllegalArgumentException ilex) {
            ilex.printStackTrace();
        }
        return strPath;
    }

    /**
     * 実際のPATHが存在しているかを確認します
     * @param strPath  実際のPATHを指定します
     * @return 実際に存在する場合はtrue それ以外はfalse を返します
     */
    public static boolean isFileExsits(String strPath) {
        if (strPath == null) {
            return false;
        }

        // ファイルの存在確認
        boolean isFileExists = false;
        try {
            File dstFile = new File(removeFileURL(strPath));
            isFileExists = dstFile.exists();
        } catch (IllegalArgumentException ilex) {
            ilex.printStackTrace();
        }
        return isFileExists;
    }

    /**
     *  適切なFile URLを付与します
     *  入力`/path/file.txt`の場合出力は`file:///path/file.txt`になります
     *  入力`path/file.txt`のようにスラッシュで始まっていない場合も出力は`file:///path/file.txt`になります
     */
    public static String addFileURL(String strPath) {
        // strPath must be non-empty, because charAt(0) is read when the prefix is absent.
        if (0 != strPath.indexOf(FILE_URL)) {
            if (strPath.charAt(0) == '/') {
                strPath = FILE_URL + strPath;
            } else {
                strPath = FILE_URL + "/" + strPath;
            }
        }
        return strPath;
    }

    /**
     * File URLを付与した文字列を受け取り、除去した文字列を返します
     * @param pPath  File URLを付与した文字列
     * @return File URLを除去した文字列を返します
     */
    public static String removeFileURL(String pPath) {
        if (0 == pPath.indexOf(FILE_URL)) {
            pPath = pPath.substring(FILE_URL.length());
        }
        return pPath;
    }

    /**
     * File URLが付与されていない場合、File URLを付与して返します
     * @param pPath  対象の文字列
     * @return 結果を返します
     */
    public static String fileURL(String pPath) {
        return addFileURL(pPath);
    }

    /**
     * URLエンコードされた文字列をデコードします
     * @param textURL  URLエンコードされた文字列
     * @return デコードされた文字列
     * @throws UnsupportedEncodingException
     */
    public static String decodeURL(String textURL) throws UnsupportedEncodingException {
        int length = textURL.length();
        byte[] byteURL = new byte[length];
        int i = 0;
        int j = 0;

        // Each "%XY" becomes the byte with hex value XY, and every other char contributes its low
        // 8 bits, so "a%20b" decodes to "a b". A '+' is kept as is, not turned into a space. Every
        // '%' needs two characters after it, or substring or parseInt throws. The output never has
        // more bytes than the input has chars, which is why the buffer has the input's length.
        while (i < length) {
            char c = textURL.charAt(i);

            if (c == '%') {
                i++;
                byteURL[j++] = (byte) Integer.parseInt(textURL.substring(i, i + 2), 16);
                i++;
            } else {
                byteURL[j++] = (byte) textURL.charAt(i);
            }
            i++;
        }

        return new String(byteURL, 0, j, StandardCharsets.UTF_8);
    }

    /**
     * URLエンコードが必要な文字列に対してエンコードします
     * @param textURL  変換が必要な文字列
     * @return エンコードされた結果
     * @throws UnsupportedEncodingException
     */
    public static String encodeURL(String textURL) throws UnsupportedEncodingException {
        byte[] byteURL = textURL.getBytes(StandardCharsets.UTF_8);

        int length = byteURL.length;
        // Three chars per byte covers the case where every byte is escaped.
        char[] charURL = new char[length * 3];
        int i = 0;
        int j = 0;

        while (i < length) {
            // ASCII letters, digits and the listed punctuation pass through unchanged. A negative
            // byte never matches indexOf, so every non-ASCII byte is escaped, and a space becomes
            // "%20".
            if ((byteURL[i] >= 'a' && byteURL[i] <= 'z')
                    || (byteURL[i] >= 'A' && byteURL[i] <= 'Z')
                    || (byteURL[i] >= '0' && byteURL[i] <= '9')
                    || "=,+;.'-@&/$_()!~*:".indexOf(byteURL[i]) >= 0) {
                charURL[j++] = (char) byteURL[i];
            } else {
                charURL[j++] = '%';
                // Bytes above 0x7F are negative in Java. Applying >>> 4 to the sign-extended int
                // and then & 0xf still yields the high nibble, so 0xE3 is written as lowercase
                // "%e3".
                charURL[j++] = Integer.toHexString((byteURL[i] >>> 4) & 0xf)
                        .charAt(0);
                charURL[j++] = Integer.toHexString(byteURL[i] & 0xf).charAt(0);
            }
            i++;
        }

        return new String(charURL, 0, j);
    }


}

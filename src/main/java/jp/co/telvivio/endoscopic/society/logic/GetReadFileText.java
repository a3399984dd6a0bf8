/*
 * Reads a text file from the app's databases directory into a single string, removing a leading
 * byte order mark.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetReadFileText {

    public static String getFileText(String fName,Context context) {
        // Same directory as FileManager.getSocietyDownloadDirName, but this code does not create
        // it.
        String dirName = "/data/data/" + context.getPackageName() + "/databases/";
        File file = new File(dirName + fName);
        if (!file.exists()) {
            return "";
        }

        String excludeBOMStr = "";
        int cnt = 0;
        try {
            FileInputStream fstream = new FileInputStream(dirName + fName);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

            String line;
            // Lines are joined with no separator, so "a\nb" becomes "ab", and bytes are decoded
            // with the platform default charset. An IOException returns whatever was read so far.
            while (br.ready()) {
                line = br.readLine();
                if (line != null) {
                    // Only the first line can carry the mark.
                    if (cnt == 0) {
                        excludeBOMStr += excludeBOMString(line);
                    } else {
                        excludeBOMStr += line ;
                    }
                }
                cnt ++;
            }
            br.close();

        } catch (IOException e) {

        }
        return excludeBOMStr;
    }

    private static String excludeBOMString(String str) {
        StringBuilder sb;

        if(str == null)
            return "";

        if(!str.isEmpty() && Integer.toHexString(str.charAt(0)).equals("feff")) {
            sb = new StringBuilder();
            for(int i = 1; i < str.length(); i++) {
                sb.append(str.charAt(i));
            }
            str = sb.toString();
        }

        return str;
    }

    public static boolean isFileExists(String fName,Context context ) {
        // Goes through FileManager.getResourcesFilePath, which adds the society and language
        // prefix, so it checks a different name than the one getFileText opens.
        return FileManager.isFileExists(fName,context);
    }
}

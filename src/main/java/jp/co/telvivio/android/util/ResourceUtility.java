/*
 * Reads app metadata and downloaded text resources: the version name from the package manager, and
 * the non-empty lines of a UTF-8 file whose path comes from FileManager.
 */
package jp.co.telvivio.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.telvivio.endoscopic.society.logic.FileManager;

/**
 * リソースの読み込み
 */
public class ResourceUtility {
	/**
	 * アプリのバージョン名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty version name instead of an exception.
			return "";
		}
	}

	/**
	 * ダウンロードしたリソースファイルの行 (無いときは空)
	 */
	public static ArrayList<String> fileRead(String name, Context context) {
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(FileManager.getResourcesFilePath(name, context)), "UTF-8"))) {
			String line;
			while ((line = br.readLine()) != null) {
				// A UTF-8 byte order mark decodes to U+FEFF and would otherwise stay on the first
				// line, so it is stripped while no line is stored yet. Blank lines are dropped, so
				// list indexes do not match file line numbers.
				if (lines.isEmpty() && line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				if (line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
		}
		// Any read error, including a missing file, ends the read and keeps the lines gathered so
		// far, which may be none.
		return lines;
	}
}

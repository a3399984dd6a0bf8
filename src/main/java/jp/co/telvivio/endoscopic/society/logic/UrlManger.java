/*
 * Gets a URL's file name from the last segment of its path.
 */
package jp.co.telvivio.endoscopic.society.logic;

import java.net.URL;

/**
 * URL の扱い
 */
public class UrlManger {
	/**
	 * URL のファイル名 (パスの最後の要素、無いときは null)
	 */
	public static String getFileName(URL url) {
		String[] paths = url.getPath().split("/");
		// split drops trailing empty strings, so /a/b/ gives b. A path of / or an empty path gives
		// null.
		return paths.length > 0 && paths[paths.length - 1].length() > 0 ? paths[paths.length - 1] : null;
	}
}

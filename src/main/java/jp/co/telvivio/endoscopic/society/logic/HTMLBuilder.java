/*
 * Assembles a complete HTML page string from body text. The setters only record options (extra CSS
 * rules, highlight color, search word, newline conversion, body class); all of them are applied
 * when build is called. build highlights the search word, optionally turns newlines into <br/>,
 * then puts a style block holding the added rules and a span.highlight rule into HTML_HEADER's %s,
 * followed by the body.
 */
package jp.co.telvivio.endoscopic.society.logic;

import java.util.ArrayList;

public class HTMLBuilder {
	public static final String HTML_HEADER = "<html><head>" +
						 "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, target-densitydpi=medium-dpi\" />" +
						 "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
						 "<meta http-equiv=\"Content-Style-Type\" content=\"text/css\">" +
						 "</head>" +
						 "<body style=\"margin-left:7px;margin-right:7px;\">%s";

	public static final String HTML_FOOTER = "</body></html>";

	public static final String TAG_BREAK = "<br/>";
	public static final String TAG_BOLD = "<strong>%s</strong>";

	public static final String TAG_BACKGROUND_COLOR = "<span class=\"highlight\">%s</span>";

	/**
	 * Inserted verbatim as the background-color of the span.highlight rule.
	 */
	private String mHighlightColor = "#ffff00";
	private final ArrayList<String> mStyleSheetList;

	/**
	 * 検索ワード
	 */
	private String mSearchString;

	/**
	 * 改行を<br/>に置換するか
	 */
	private boolean mReplaceBreak;

	/**
	 * bodyタグに指定するclass名
	 */
	private String mBodyClassName;

	public HTMLBuilder() {
		mStyleSheetList = new ArrayList<String>();
		mSearchString = "";
		mBodyClassName = "";
	}

	public void addStyle(String style) {
		mStyleSheetList.add(style);
	}

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String searchString) {
		mSearchString = searchString;
	}

	public void setHighlightColor(String color) {
		mHighlightColor = color;
	}

	public boolean isReplaceBreak() {
		return mReplaceBreak;
	}

	public void setReplaceBreak(boolean replaceBreak) {
		mReplaceBreak = replaceBreak;
	}

	public String getBodyClassName() {
		return mBodyClassName;
	}

	public void setBodyClassName(String className) {
		mBodyClassName = className;
	}

	public String build(String body) {

		StringBuilder bodyBuilder = null;

		// An empty search word is skipped because replacing "" would insert the span between every
		// character. Matching is literal and case-sensitive and wraps every occurrence, so "ab" in
		// "xaby" gives x<span class="highlight">ab</span>y.
		if(mSearchString.length() > 0)
		{
			body = body.replace(mSearchString, String.format(TAG_BACKGROUND_COLOR, mSearchString));
			bodyBuilder = new StringBuilder(body);
		}
		else
		{
			bodyBuilder = new StringBuilder(body);
		}

		// Runs after highlighting, so the search word is matched against the original newlines
		// rather than against <br/>.
		if(mReplaceBreak)
		{
			bodyBuilder = new StringBuilder(bodyBuilder.toString().replace("\n", TAG_BREAK));
		}

		StringBuilder styleBuilder = new StringBuilder();
		styleBuilder.append("<style type=\"text/css\"><!--");

		// Rules are appended as given, in insertion order, with no separator, so a rule without
		// its own closing delimiter runs into the next one.
		for (String item : mStyleSheetList) {
			styleBuilder.append(item);
		}

		styleBuilder.append(String.format("\nspan.highlight{background-color:%s}\n", getHighlightColor()));

		styleBuilder.append("--></style>");

		StringBuilder html =  new StringBuilder();
		html.append(String.format(HTML_HEADER, styleBuilder.toString()));

		if(mBodyClassName.length() > 0)
		{
			html.append(String.format("<body class=\"%s\">", mBodyClassName));
		}
		else
		{
			html.append("<body>");
		}

		html.append(bodyBuilder);
		html.append("</body>");
		html.append(HTML_FOOTER);

		return html.toString();
	}

	public String getHighlightColor() {
		return mHighlightColor;
	}
}

package jp.co.telvivio.endoscopic.society.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.telvivio.android.customui.InflateListAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.draderel.jses.R;

/**
 * Rows of the session and abstract lists (layout author_list_item_icon): a session shows its name, sub-name,
 * date, time and room; an abstract its number, title, time and room; both in the session's category colour.
 */
public class AbstractRowAdapter extends InflateListAdapter<AbstractBasicData> {
	private final boolean mIsSession;

	public AbstractRowAdapter(Context context, ArrayList<AbstractBasicData> rows, boolean isSession) {
		// The rows are copied into an array, so later changes to the list do not show.
		super(context, R.layout.author_list_item_icon, rows.toArray(new AbstractBasicData[0]));
		mIsSession = isSession;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		AbstractBasicData data = getItem(position);
		// For abstracts, readAbstract falls back to the session's times, so time() gets a full
		// date either way.
		String start = mIsSession ? data.mStartDate : data.mAbstractStartTime;
		String end = mIsSession ? data.mEndDate : data.mAbstractEndTime;
		// Only sessions show the date: "yyyy/MM/dd HH:mm" gives "MM/dd " from characters 5 to 9.
		String date = (mIsSession && start.length() >= 10) ? start.substring(5, 10) + " " : "";
		setText(view, R.id.attending_list_textView_session, mIsSession ? data.mSessionName : data.mAbstractID);
		setText(view, R.id.attending_list_textView_title, mIsSession ? data.mSubSessionName : data.mAbstractTitle);
		// trim drops the spaces left by empty room names at the end; an empty time still leaves
		// "-".
		setText(view, R.id.attending_list_textView_dateTime,
				(date + time(start) + "-" + time(end) + " " + data.mRoomName1 + " " + data.mRoomName2).trim());
		// Only "#" values are parsed; others leave the icon as it was. The query gives "#FFFFFF"
		// to a session without a category.
		if (data.mCategoryColor.startsWith("#")) {
			view.findViewById(R.id.ivSessionIcon).setBackgroundColor(Color.parseColor(data.mCategoryColor));
		}
		return view;
	}

	private static void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		// Empty fields are GONE so the row closes up.
		view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/** "H:mm" of a "yyyy/MM/dd HH:mm" date, "" when there is none. */
	private static String time(String date) {
		if (date.length() < 16) {
			return "";
		}
		// Drops a leading zero: "09:30" gives "9:30", and "14:05" stays.
		return date.charAt(11) == '0' ? date.substring(12, 16) : date.substring(11, 16);
	}
}

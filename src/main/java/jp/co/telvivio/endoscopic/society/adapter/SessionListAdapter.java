/*
 * Binds session rows of a list to their views and turns taps on the bookmark toggle into bookmark
 * and calendar changes. getView fills title, subtitle, room, time range, map, bookmark, memo and
 * category colour from each row's AbstractBasicData, hides empty fields, and forwards map,
 * bookmark and memo taps to the OnCustomListener given to setOnCustomListener. Bookmarking an
 * unbookmarked session first shows a menu, then runs selectCalendar, addSchedule and
 * changeSessionFavorite in that order, or only changeSessionFavorite when no calendar exists;
 * unbookmarking goes straight to changeSessionFavorite. changeSessionFavorite flips the item's
 * mIsSessionBookmarked flag, which the toggle, the next tap and the database write all read, and
 * picks the Japanese or English database by the current language.
 */
package jp.co.telvivio.endoscopic.society.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.android.customui.InflateListAdapter;
import jp.co.telvivio.android.util.CalendarAdapter;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerEn;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;
import jp.draderel.jses.R;
import jp.draderel.jses.SocietyApplication;

public class SessionListAdapter extends InflateListAdapter<AbstractBasicData> {
	/**
	 * Receives map, bookmark and memo taps; the click handlers call it without a null check, so it
	 * must be set before any row is tapped.
	 */
	OnCustomListener mListener;

	public interface OnCustomListener {
		public abstract void onClickMap(AbstractBasicData item);
		public abstract void onClickBookmark(final AbstractBasicData item);
		public abstract void onClickMemo(final AbstractBasicData item);
	}

	public SessionListAdapter(Context context, int textViewResourceId, AbstractBasicData[] objects) {
		super(context, textViewResourceId, objects);
	}

	public void setOnCustomListener(OnCustomListener l){
		mListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled in place and only a missing one is inflated by super.getView,
		// so every branch below sets visibility both ways to clear what the previous item left
		// behind.
		View view = convertView;
		// The row's own data item drives every field, the tag and the listeners bound below.
		final AbstractBasicData data = getItem(position);
		if (view == null) {
			view = super.getView(position, convertView, parent);
		}
		TextView view_session_title = (TextView) view.findViewById(R.id.session_sublist_title);
		TextView view_session_subtitle = (TextView) view.findViewById(R.id.session_sublist_subtitle);
		TextView view_session_Room = (TextView) view.findViewById(R.id.session_sublite_room);
		TextView view_session_Date = (TextView) view.findViewById(R.id.session_sublist_date);
		Button view_session_Map = (Button) view.findViewById(R.id.session_sublist_map);
		ToggleButton view_session_Bookmark = (ToggleButton) view.findViewById(R.id.session_sublist_bookmark);
		Button memoButton  = (Button) view.findViewById(R.id.session_sublist_memo);
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		if (view_session_title != null) {
			if (data.mSessionName != null && data.mSessionName.length() != 0) {
				view_session_title.setVisibility(View.VISIBLE);
				view_session_title.setText(data.mSessionName);
			} else {
				view_session_title.setVisibility(View.GONE);
			}
		}
		if (view_session_subtitle != null) {
			if (data.mSubSessionName != null && data.mSubSessionName.length() != 0) {
				view_session_subtitle.setVisibility(View.VISIBLE);
				view_session_subtitle.setText(data.mSubSessionName);
			} else {
				view_session_subtitle.setVisibility(View.GONE);
			}
		}
		// The first room name gates the whole field, and a second name is joined with a space:
		// "Hall A" and "3F" give "Hall A 3F", while a second name alone shows nothing.
		if (view_session_Room != null) {
			if (data.mRoomName1 != null && data.mRoomName1.length() != 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(data.mRoomName1);
				if(data.mRoomName2 != null && data.mRoomName2.length() != 0){
					sb.append(" " + data.mRoomName2);
				}
				String text = sb.toString();
				view_session_Room.setVisibility(View.VISIBLE);
				view_session_Room.setText(text);
			} else {
				view_session_Room.setVisibility(View.GONE);
			}
		}
		if (view_session_Date != null) {
			// mStartDate and mEndDate must be at least 16 characters, with the date in characters
			// 0 to 9 and the time in 11 to 15, or substring throws. A leading hour zero is
			// dropped: "2015-04-23 09:30" gives hour "0" and time "9:30", while "2015-04-23 13:30"
			// gives "13:30".
			if (data.mStartDate != null && data.mStartDate.length() != 0) {
				StringBuilder sb = new StringBuilder();
				String date = data.mStartDate.substring(0, 10);
				String hour = data.mStartDate.substring(11, 12);
				String year = data.mStartDate.substring(0, 4);
				String time ;
				if(hour.equals("0")) {
					time = data.mStartDate.substring(12, 16);
				}else{
					time = data.mStartDate.substring(11, 16);
				}
				// Japanese rows show the converted date, the time and a dash; other languages put
				// ", " and the four-character year after the converted title, so the row reads
				// "<title>, 2015 9:30-".
				if(LanguageManager.getLanguage(getContext()) == LanguageManager.LANGUAGE_JP){
					date = StringConverter.convertClenderString(this.getContext(), data.mStartDate);
					sb.append(date + " " + time + "-");
				}else{
					date = StringConverter.convertCalenderTitle_En(this.getContext(), data.mStartDate);
					sb.append(date + ", " + year + " " + time + "-");
				}
				// Without an end date the text stays open with its trailing dash; an end of
				// "2015-04-23 10:45" completes it as "9:30-10:45".
				if(data.mEndDate != null && data.mEndDate.length() != 0){
					String endhour = data.mEndDate.substring(11, 12);
					String endtime ;
					if(endhour.equals("0")){
						endtime = data.mEndDate.substring(12, 16);
					}else{
						endtime = data.mEndDate.substring(11, 16);
					}
					sb.append(endtime);
				}
				String text = sb.toString();
				view_session_Date.setVisibility(View.VISIBLE);
				view_session_Date.setText(text);
			} else {
				view_session_Date.setVisibility(View.GONE);
			}
		}
		if (view_session_Map != null) {
			// A value of 1 hides the button but keeps its space; only a visible button gets this
			// row's item as its tag, which the click handler reads back.
			if (data.mRoomInvalidMap == 1) {
				view_session_Map.setVisibility(View.INVISIBLE);
			} else {
				view_session_Map.setVisibility(View.VISIBLE);
				view_session_Map.setTag(data);
			}
			if (view_session_Map != null) {
				view_session_Map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {			
						AbstractBasicData item = (AbstractBasicData) view_session_Map.getTag();
						mListener.onClickMap(item);;
					}
				});
			}
			// Bookmark and memo binding sit inside the map-button check, so they are bound only in
			// layouts that also contain the map button.
			if (view_session_Bookmark != null) {
				view_session_Bookmark.setTag(data);
				LanguageManager.getLanguage(getContext());
				// The toggle mirrors the stored flag on every bind, overriding whatever checked
				// state a recycled view still holds.
				view_session_Bookmark.setChecked(data.mIsSessionBookmarked);
				if (view_session_Bookmark != null) {
					view_session_Bookmark.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {			
							AbstractBasicData data = (AbstractBasicData) view_session_Bookmark.getTag();
							// The flag is read after the listener returns: false leads to the
							// confirmation menu, true unbookmarks at once.
							mListener.onClickBookmark(data);
							if (!data.mIsSessionBookmarked) {
								boolean isJapanese = (LanguageManager.getLanguage(getContext()) == LanguageManager.LANGUAGE_JP);
								String bookmarkItem;
								String cancel;
								String title;
								if (isJapanese) {
									bookmarkItem = getContext().getString(R.string.ACTIONTITLE_SESSION);
									cancel = getContext().getString(R.string.BTN_CANCEL);
									title = getContext().getString(R.string.ACTIONTITLE_TITLE);
								} else {
									bookmarkItem = getContext().getString(R.string.ACTIONTITLE_SESSION_EN);
									cancel = getContext().getString(R.string.BTN_CANCEL_EN);
									title = getContext().getString(R.string.ACTIONTITLE_TITLE_EN);
								}
								final String[] items = {bookmarkItem, cancel};
								final AlertDialog.Builder bookmarkMenu = new AlertDialog.Builder(getContext());
								bookmarkMenu.setTitle(title);
								bookmarkMenu.setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Only index 0, the bookmark entry, acts; choosing cancel
										// at index 1 or dismissing the menu leaves the session
										// unbookmarked.
										switch (which) {
										case 0:
											selectCalendar(data, view_session_Bookmark);
											break;
										}
									}
								});
								bookmarkMenu.create().show();
								// A ToggleButton flips its own state when tapped, so it is reset
								// to the still unchanged flag while the menu is open; the bookmark
								// path sets it again later.
								view_session_Bookmark.setChecked(data.mIsSessionBookmarked);
							} else {
								changeSessionFavorite(data, view_session_Bookmark);
							}
						}
					});
				}
				if (memoButton != null) {
					memoButton.setTag(data);
					// A memo is looked up in the shared preferences file under "SessionSave" plus
					// the session number, e.g. "SessionSave12"; any non-empty saved text switches
					// the button to the second background.
					String filename = String.format("SessionSave%s", data.mSessionNo);
					SharedPreferences sharedpref = getContext().getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);  
					String readtext = sharedpref.getString(filename, "");
					if (readtext.length() == 0) {
						memoButton.setBackgroundResource(R.drawable.list_btn_memo);
					}
					else {
						memoButton.setBackgroundResource(R.drawable.list_btn_memo_presentation);
					}
					memoButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mListener.onClickMemo(data);
						}
					});
				}
			}
		}
		if (relativeLayout != null)
			relativeLayout.setBackgroundColor(Color.parseColor(data.mCategoryColor));
		return view;
	}

	/**
	 * Chooses which device calendar receives the event before bookmarking. The adapter's context
	 * must be an Activity because of the cast passed to getMyCalendars.
	 */
	private void selectCalendar(AbstractBasicData data, ToggleButton btn_Bookmark){
		final AbstractBasicData item = data;
		final ToggleButton btnFavorite = btn_Bookmark;
		int language = LanguageManager.getLanguage(getContext().getApplicationContext());

		final CalendarAdapter calAdapter = new CalendarAdapter(getContext().getApplicationContext());
		CalendarAdapter.GoogleCalendarInfo[] calendars = calAdapter.getMyCalendars((Activity)getContext());
		//カレンダー登録
		if(calendars.length == 1)
		{
			// With exactly one calendar it is used without asking, even if its name is null.
			calAdapter.setCalenderId(calendars[0].id);
			addSchedule(item,calAdapter,btnFavorite);
		}
		//0個の場合
		else if(calendars.length == 0){
			// With no calendar a toast says so and the session is bookmarked without an event.
			String title;
			if(language == LanguageManager.LANGUAGE_JP){
				title = getContext().getString(R.string.ACTIONTITLE_NO_CALENDER);
			}else{
				title = getContext().getString(R.string.ACTIONTITLE_NO_CALENDER_EN);
			}
			Toast.makeText(getContext().getApplicationContext(), title, Toast.LENGTH_SHORT).show();

			//お気に入り登録のみ
			changeSessionFavorite(data, btn_Bookmark);
		}
		//2個以上の場合
		else{
			// With several calendars only named ones are offered, and tempItemArray and
			// tempIdArray stay parallel so a dialog index maps back to an id. For calendars [id 3
			// "Work", id 7 null, id 9 "Home"] the menu lists Work and Home, and choosing index 1
			// selects id 9.
			ArrayList<String> tempItemArray = new ArrayList<String>();
			ArrayList<Integer> tempIdArray = new ArrayList<Integer>();
			int id = 0;
			for(int i = 0;i < calendars.length;i++){
				if(calendars[i].name != null)
				{
					tempItemArray.add(calendars[i].name);
					tempIdArray.add(calendars[i].id);
					// id ends as the last named calendar's id, which is the only one when exactly
					// one calendar has a name.
					id = calendars[i].id;
				}
			}
			//選択肢が２つ以上の場合
			if(tempItemArray.size() > 1){
				String[] items = new String[tempItemArray.size()];
				for(int i = 0;i < tempItemArray.size();i++)
				{
					items[i] = tempItemArray.get(i);
				}
				String title;
				if(language == LanguageManager.LANGUAGE_JP){
					title = getContext().getString(R.string.ACTIONTITLE_SELECT_CALENDER);
				}else{
					title = getContext().getString(R.string.ACTIONTITLE_SELECT_CALENDER_EN);
				}
				new AlertDialog.Builder(getContext())
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int calendar_id = tempIdArray.get(which);
						calAdapter.setCalenderId(calendar_id);
						addSchedule(item,calAdapter,btnFavorite);
					}
				})
				.create().show();
			}
			//選択肢が１つの場合
			else if(tempItemArray.size() == 1){
				calAdapter.setCalenderId(id);
				addSchedule(item,calAdapter,btnFavorite);
			}
			else{
				// When none of several calendars has a name, only the toast is shown and the
				// session stays unbookmarked.
				String title;
				if(language == LanguageManager.LANGUAGE_JP){
					title = getContext().getString(R.string.ACTIONTITLE_NO_CALENDER);
				}else{
					title = getContext().getString(R.string.ACTIONTITLE_NO_CALENDER_EN);
				}
				Toast.makeText(getContext().getApplicationContext(), title, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Adds the session as a calendar event, then bookmarks it. A null item returns early, so
	 * nothing is bookmarked.
	 */
	private void addSchedule(AbstractBasicData data, CalendarAdapter calAdapter, ToggleButton btn_Bookmark){
		//カレンダー登録
		if (data == null)
			return;
		// Date(String) throws IllegalArgumentException on text it cannot parse (or a missing
		// date); the session is then bookmarked without a calendar event.
		try {
			Date startDate =  new Date(data.mStartDate);
			Date endDate =  new Date(data.mEndDate);
			// The location joins both room names with a space; the fifth argument here is 0, where
			// the unbookmark branch of changeSessionFavorite passes 1.
			calAdapter.putEventWith10minNotification(data.mSessionName, data.mRoomName1 + " " + data.mRoomName2, startDate, endDate, 0, data.mSessionNo, 1);
		} catch (IllegalArgumentException e) {
		}

		//お気に入り登録
		changeSessionFavorite(data, btn_Bookmark);

	}
	/**
	 * Flips the item's bookmark flag, stores it with the current Tokyo time in the database for
	 * the current language, and sets the toggle to match. On unbookmark it also hands the
	 * session's time range to a CalendarAdapter with calendar id 0.
	 */
	private void changeSessionFavorite(AbstractBasicData data, ToggleButton btn_Bookmark) {
		boolean isJapanese = (LanguageManager.getLanguage(getContext()) == LanguageManager.LANGUAGE_JP);
        Date startDate = null;
		Date endDate = null;
		if (isJapanese) {
			final DatabaseManager database = ((SocietyApplication) getContext().getApplicationContext()).getDatabaseManager();
			Locale defLocale = Locale.JAPAN;
			TimeZone zone = TimeZone.getTimeZone("Asia/Tokyo");
			Calendar calendar = Calendar.getInstance(zone, defLocale);
			calendar.setTimeZone(zone);
			String dateTime = StringConverter.convertDetailStringFromCalendar(calendar);
			// The in-memory flag flips before the write, and the new value is the one stored.
			data.mIsSessionBookmarked = !data.mIsSessionBookmarked;
			database.writeBookmarkAtNo(data.mSessionNo, data.mIsSessionBookmarked, "ABC", dateTime, 1);
		} else {
			final DatabaseManagerEn database = ((SocietyApplication) getContext().getApplicationContext()).getDatabaseManagerEn();
			Locale defLocale = Locale.JAPAN;
			TimeZone zone = TimeZone.getTimeZone("Asia/Tokyo");
			Calendar calendar = Calendar.getInstance(zone, defLocale);
			calendar.setTimeZone(zone);
			String dateTime = StringConverter.convertDetailStringFromCalendar(calendar);
			data.mIsSessionBookmarked = !data.mIsSessionBookmarked;
			database.writeBookmarkAtNo(data.mSessionNo, data.mIsSessionBookmarked, "ABC", dateTime, 1);
			
		}
		// Dates are parsed on every call but used only in the unbookmark branch below.
		try {
			startDate = new Date(data.mStartDate);
			endDate = new Date(data.mEndDate);
		} catch (IllegalArgumentException e) {
			// unparsable session dates: fall back to the abstract times below
		}
		// The abstract times replace both session dates when either one failed to parse; if those
		// fail too, the dates stay null.
		if(startDate == null || endDate == null){
			try {
				startDate = new Date(data.mAbstractStartTime);
				endDate = new Date(data.mAbstractEndTime);
			} catch (IllegalArgumentException e) {
			}
		}
		if (data.mIsSessionBookmarked) {
			btn_Bookmark.setChecked(true);
		} else {
			CalendarAdapter calAdapter = new CalendarAdapter(getContext().getApplicationContext());
			calAdapter.setCalenderId(0);
			calAdapter.putEventWith10minNotification(data.mSessionName, data.mRoomName1 + " " + data.mRoomName2, startDate, endDate, 1, data.mSessionNo, 1);
			btn_Bookmark.setChecked(false);
		}
	}
}

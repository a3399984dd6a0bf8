package jp.draderel.jses;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.telvivio.endoscopic.society.database.AppSettingInfo;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;
import jp.co.telvivio.endoscopic.society.logic.StringConverter;

/** A day's list (layout my_schedule): the previous and next day beside its title move through the conference's days. */
public abstract class DayListActivity extends Activity {
	private final ArrayList<String> mDays = new ArrayList<String>();
	private int mDayIndex;

	/** The conference's days from tblAppSetting's start date and day count; shows the handed day ("yyyy/MM/dd", or the start date and time). */
	protected void showDays(DatabaseManager db, String date) {
		// The first app-setting row is required. An empty table makes get(0) throw.
		AppSettingInfo setting = db.selectAppSettingInfoData().get(0);
		Calendar calendar = StringConverter.convertCalendarFromString(setting.mConferenceStartDate);
		// One entry per conference day: a day count of 3 gives the start day and the two after it.
		// A count of 0 leaves mDays empty, and the later mDays.get fails.
		for (int i = 0; i < setting.conferenceDayCount; i++) {
			mDays.add(StringConverter.convertDetailStringFromCalendarSchedule(calendar));
			calendar.add(Calendar.DATE, 1);
		}
		findViewById(R.id.prev_day_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDay(mDayIndex - 1);
			}
		});
		findViewById(R.id.next_day_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDay(mDayIndex + 1);
			}
		});
		// The handed value is normalised to the same day form, so a start date with a time still
		// matches a listed day.
		String day = StringConverter.convertDetailStringFromCalendarSchedule(StringConverter.convertCalendarFromString(date));
		// A day outside the conference (indexOf gives -1) falls back to the first day.
		showDay(Math.max(0, mDays.indexOf(day)));
	}

	private void showDay(int index) {
		mDayIndex = index;
		// The buttons are disabled at either end, so taps keep the index inside mDays.
		findViewById(R.id.prev_day_button).setEnabled(index > 0);
		findViewById(R.id.next_day_button).setEnabled(index < mDays.size() - 1);
		String day = mDays.get(index);
		((TextView) findViewById(R.id.title_text)).setText(LanguageManager.getLanguage(this) == LanguageManager.LANGUAGE_JP
				? StringConverter.convertCalenderTitle(this, day) : StringConverter.convertCalenderTitle_En(this, day));
		listDay(day);
	}

	/** Lists the day "yyyy/MM/dd". */
	protected abstract void listDay(String day);
}

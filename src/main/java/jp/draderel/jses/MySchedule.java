package jp.draderel.jses;

/** マイスケジュール (R.bool.myscadule_flag): その日のブックマーク. 日付は "Date" で受け取る */
public class MySchedule extends MyScheduleBookmark {
	@Override
	protected String getDateKey() {
		// Only the extra's name differs. The day is read from "Date" instead of "CALENDERDATE".
		return "Date";
	}
}

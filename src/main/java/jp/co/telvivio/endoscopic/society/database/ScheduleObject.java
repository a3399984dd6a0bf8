/*
 * Public-field holder with no behaviour: ids for the instance, its event and its calendar, four
 * GregorianCalendar times that start null, two all-day flags and a sync id.
 */
package jp.co.telvivio.endoscopic.society.database;

import java.util.GregorianCalendar;

/** An event instance read from the device calendar. */
public class ScheduleObject {
	public long id;
	public long eventId;
	public long calendarId;
	public String title = "";
	public GregorianCalendar dtStart;
	public GregorianCalendar dtEnd;
	public GregorianCalendar begin;
	public GregorianCalendar end;
	public boolean allDay;
	public boolean dispAllDay;
	public String syncId = "";
}

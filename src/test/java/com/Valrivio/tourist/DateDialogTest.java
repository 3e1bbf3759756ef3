/*
 * Robolectric tests of the two date pickers: StationActivity's calendar dialog, opened from the
 * start and finish fields, and AddplansActivity's wheel dialog on its finish field. Helpers open a
 * dialog by clicking its field and running the main looper, step the calendar's months, and set
 * wheel values directly. The tests check which text each confirm or cancel writes, that a tapped
 * calendar cell maps to the expected day, and that each dialog's buttons close only that dialog.
 */
package com.Valrivio.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateDialogTest {

	/**
	 * Idling the main looper lets a dialog shown from the click appear before the latest dialog is
	 * read.
	 */
	private Dialog open(Activity activity, int field) {
		activity.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Returns the month header after the click, so month navigation can be checked step by step.
	 */
	private String click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		return ((TextView) dialog.findViewById(R.id.calendarCenter)).getText().toString();
	}

	/**
	 * For example March 2015 gives "2015年3月", the text expected in the header.
	 */
	private static String header(Calendar month) {
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	@Test
	public void stationCalendarWritesTappedDay() throws Exception {
		// The preset times are what a confirm with no tap should keep.
		Intent intent = new Intent().putExtra("tempStartTime", "2015-03-01").putExtra("tempFinishTime", "2015-03-05");
		StationActivity activity = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
		TextView start = (TextView) activity.findViewById(R.id.my_stime);

		Dialog dialog = open(activity, R.id.my_stime);
		// Confirming without a tap keeps the preset start date.
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("2015-03-01", start.getText().toString());

		dialog = open(activity, R.id.my_stime);
		Calendar month = Calendar.getInstance();
		// The dialog opens on the current month, not on the start date's month.
		assertEquals(header(month), ((TextView) dialog.findViewById(R.id.calendarCenter)).getText().toString());
		month.add(Calendar.MONTH, -1);
		assertEquals(header(month), click(dialog, R.id.calendarLeft));
		// Left once and right twice leave the calendar one month after today; the middle step's
		// header is not checked.
		click(dialog, R.id.calendarRight);
		month.add(Calendar.MONTH, 2);
		assertEquals(header(month), click(dialog, R.id.calendarRight));
		// the 4th column of the 3rd day row (below the week row), weeks starting on Sunday
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Moves from the 1st to the date in grid index 17, that is day 18 minus the weekday
		// offset: if the 1st is a Wednesday (offset 3), this is the 15th.
		month.add(Calendar.DAY_OF_MONTH, 17 - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		View calendar = dialog.findViewById(R.id.calendar);
		// 3.5/7 of the width is column 3; 3.5/7 of the height gives row 3 minus the weekday row,
		// so day row 2, and index 2*7+3 = 17.
		float x = calendar.getWidth() * 3.5f / 7, y = calendar.getHeight() * 3.5f / 7;
		// Down and up at the same point, so the up lands on the cell where the press began.
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()), start.getText().toString());

		// the day tapped for the start is not written into the finish
		dialog = open(activity, R.id.my_ftime);
		// Confirming the finish dialog without a tap must keep its preset.
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("2015-03-05", ((TextView) activity.findViewById(R.id.my_ftime)).getText().toString());

		// two dialogs from a double tap: each one's buttons close itself
		open(activity, R.id.my_stime);
		Dialog second = open(activity, R.id.my_stime);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The second-to-last shown dialog is the one opened first.
		Dialog first = shown.get(shown.size() - 2);
		first.findViewById(R.id.btn_datetime_cancel).performClick();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}

	/** opens the finish-date wheels and turns them to next year, February, the 9th */
	private Dialog turnWheels(Activity activity) {
		Dialog dialog = open(activity, R.id.station_ftime);
		NumberPicker year = (NumberPicker) dialog.findViewById(R.id.wheel_year);
		year.setValue(year.getValue() + 1);
		((NumberPicker) dialog.findViewById(R.id.wheel_month)).setValue(1);
		((NumberPicker) dialog.findViewById(R.id.wheel_day)).setValue(8);
		return dialog;
	}

	@Test
	public void addplansWheelsWriteFinishDate() {
		AddplansActivity activity = Robolectric.setupActivity(AddplansActivity.class);
		TextView finish = (TextView) activity.findViewById(R.id.station_ftime);
		// Cancel must leave the field empty.
		turnWheels(activity).findViewById(R.id.btn_wheel_cancel).performClick();
		assertEquals("", finish.getText().toString());
		Dialog dialog = turnWheels(activity);
		dialog.findViewById(R.id.btn_wheel_sure).performClick();
		assertFalse(dialog.isShowing());
		// Next year, February 9th, in the yyyy-MM-dd form the wheel dialog writes.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-02-09", finish.getText().toString());
	}
}

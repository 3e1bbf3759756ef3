/*
 * Builds a date-picker dialog around a CalendarView and writes the chosen day into a given
 * TextView as yyyy-MM-dd. The arrow buttons ask the calendar for the previous or next year-month
 * string and relabel the header from it. Tapping a day only records it in the static selectDate.
 * The confirm button copies that day to the TextView before closing, and the cancel button just
 * closes. Each getDateDialog call resets selectDate, so the shared field always refers to the
 * dialog built most recently.
 */
package com.Valrivio.tourist;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditDateActivity {

	/**
	 * The day tapped in the latest dialog; each new dialog starts with none.
	 */
	private static Date selectDate;

	/**
	 * 获取日期设置对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param textView
	 *            需要显示所选日期的TextView，格式为yyyy-MM-dd
	 * @return 设置日期Dialog
	 */
	public static Dialog getDateDialog(Context context, final TextView textView) {
		// Each dialog's buttons close that dialog, not a later one.
		final Dialog dialog = new Dialog(context);
		selectDate = null;
		dialog.setTitle("设置日期");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_editdate, null);
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		final CalendarView calendar = (CalendarView) view
				.findViewById(R.id.calendar);
		calendar.setSelectMore(false); // 是否选择多个日期
		ImageButton calendarLeft = (ImageButton) view
				.findViewById(R.id.calendarLeft);
		final TextView calendarCenter = (TextView) view
				.findViewById(R.id.calendarCenter);
		ImageButton calendarRight = (ImageButton) view
				.findViewById(R.id.calendarRight);
		try {
			// The calendar opens on the current month.
			Date date = format.parse(format.format(new Date()));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The year-month string is split on "-", so ya[0] is the year and ya[1] the month for the
		// header text.
		String[] ya = calendar.getYearAndmonth().split(
				"-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The string returned by clickLeftMonth relabels the header in the same year-month
				// format as at startup.
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] ya = leftYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String rightYearAndmonth = calendar.clickRightMonth();
				String[] ya = rightYearAndmonth.split(
						"-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
					// Single selection was set above, so downDate, the tapped day, is the date
					// kept; the start and end dates are not used.
					if (!calendar.isSelectMore()) {
						selectDate = downDate;
						return;
					}
			}
		});

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no day was picked in this dialog, the TextView keeps its text and the dialog
				// just closes.
				if (selectDate != null) {
					textView.setText(format.format(selectDate));
				}
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without touching the TextView, so its earlier text stays.
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}
}

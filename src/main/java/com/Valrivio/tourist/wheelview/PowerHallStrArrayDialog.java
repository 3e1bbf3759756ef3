/*
 * Builds a dialog with year, month and day wheels that opens on today and, on confirm, writes the
 * chosen date into a TextView as yyyy-MM-dd. Each wheel stores an index into a string array; the
 * text is rebuilt from those arrays. A shared listener on the year and month wheels narrows or
 * widens the day wheel to the chosen month's length. Cancel and confirm both dismiss the dialog;
 * only confirm writes.
 */
package com.Valrivio.tourist.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Valrivio.tourist.R;

import java.util.Calendar;

/**
 * 年、月、日三个字符串滚轮选择日期的对话框，确定后把日期以yyyy-MM-dd写入TextView
 */
public class PowerHallStrArrayDialog {

	/**
	 * 获取滚轮日期对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param textView
	 *            需要显示所选日期的TextView，格式为yyyy-MM-dd
	 * @return 设置日期Dialog
	 */
	public static Dialog getDateDialog(Context context, final TextView textView) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("设置日期");
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_date, null);

		// 年份为今年前后各10年，初始选中今天
		Calendar today = Calendar.getInstance();
		// 21 years with the current year at index 10: index 0 is ten years back and index 20 ten
		// years ahead.
		final String[] years = new String[21];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(today.get(Calendar.YEAR) - 10 + i);
		}
		final String[] months = numbers(12);
		final String[] days = numbers(31);
		final NumberPicker yearWheel = wheel(view, R.id.wheel_year, years, 10);
		// Calendar.MONTH is 0-based, matching the month index, and months[i] shows i+1, so index 1
		// is "02".
		final NumberPicker monthWheel = wheel(view, R.id.wheel_month, months, today.get(Calendar.MONTH));
		// Day index is day of month minus 1; the wheel starts with all 31 days whatever the
		// current month, until a year or month change narrows it.
		final NumberPicker dayWheel = wheel(view, R.id.wheel_day, days, today.get(Calendar.DAY_OF_MONTH) - 1);

		// 日的个数随所选年月变化
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar month = Calendar.getInstance();
				// Clears all fields so nothing of the current time carries into the length
				// calculation.
				month.clear();
				// The month index goes straight into set, which also takes months 0-based.
				month.set(Integer.parseInt(years[yearWheel.getValue()]), monthWheel.getValue(), 1);
				// For example February of a non-leap year has 28 days, so the last index is 27;
				// NumberPicker lowers a value above the new maximum to it.
				dayWheel.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			}
		};
		// The day wheel needs no listener, since its value does not change the month's length.
		yearWheel.setOnValueChangedListener(fitDays);
		monthWheel.setOnValueChangedListener(fitDays);

		Button btn_sure = (Button) view.findViewById(R.id.btn_wheel_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_wheel_cancel);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example indices 10, 1 and 8 in the year 2025 write "2025-02-09".
				textView.setText(years[yearWheel.getValue()] + "-" + months[monthWheel.getValue()] + "-"
						+ days[dayWheel.getValue()]);
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * "01"到count的两位数字
	 */
	private static String[] numbers(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// Zero-padded to two digits, so numbers(12) gives "01" to "12".
			values[i] = String.format("%02d", i + 1);
		}
		return values;
	}

	/**
	 * The wheel shows values by index, from 0 to length-1; value must be a valid index into
	 * values.
	 */
	private static NumberPicker wheel(View view, int id, String[] values, int value) {
		NumberPicker wheel = (NumberPicker) view.findViewById(id);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		wheel.setValue(value);
		return wheel;
	}
}

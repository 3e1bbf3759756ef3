/*
 * Draws one month as a grid of a weekday row over six rows of seven day cells and turns taps into
 * a selection that it highlights and reports to a listener. The month is kept as its first day at
 * midnight, and dayAt and dateAt map a cell index to a day from that day's weekday, so drawing and
 * touch handling share one mapping. A tap counts only when the finger goes down and up on the same
 * cell of the shown month. In single mode a tap selects one day; in multi mode taps alternate
 * between setting the start and closing the range.
 */
package com.Valrivio.tourist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 按月显示的日历：首行为星期（周日开头），其下每行七天，选中的日期画底色。点击某天即选中该天，
 * 多选时第一次点击为起始日期，下一次点击为结束日期。
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Always the 1st at midnight, so dates from dateAt compare exactly with selected dates, and
	 * the 1st's weekday sets the grid offset.
	 */
	private Calendar month = Calendar.getInstance();// 所显示月份的1号
	private boolean selectMore;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private Date downDate;// 最近点击的日期
	/**
	 * -1 when the press began outside the day rows, which no up event can match.
	 */
	private int downIndex = -1;// 按下时所在的格子
	private OnItemClickListener onItemClickListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 显示date所在的月份
	 */
	public void setCalendarData(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/**
	 * @return 所显示的月份，格式为"年-月"
	 */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 第index个日期格（从0起按行数）是本月几号，可能超出本月
	 */
	private int dayAt(int index) {
		// Shifts by the weekday of the 1st counted from Sunday: if the 1st is a Wednesday the
		// offset is 3, so index 0 gives -2 and index 3 gives 1.
		return index - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
	}

	/**
	 * 第index个日期格的日期，不属于本月时为null
	 */
	private Date dateAt(int index) {
		int day = dayAt(index);
		// Cells before the 1st or after the month's last day (28 to 31 days) get no date, so they
		// are neither drawn nor tappable.
		if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		// Works on a copy so the shown month stays on its 1st.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The height asks for the width, so the view is square unless the height spec forces
		// another size.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		// Seven rows of equal height: one for weekday names and six for days, the most any month
		// needs.
		float cellHeight = getHeight() / 7f;
		paint.setTextSize(cellHeight / 2.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.GRAY);
			canvas.drawText(WEEK[i], (i + 0.5f) * cellWidth, cellHeight * 0.65f, paint);
		}
		for (int index = 0; index < 42; index++) {
			Date date = dateAt(index);
			if (date == null) {
				continue;
			}
			float left = (index % 7) * cellWidth;
			float top = (index / 7 + 1) * cellHeight;
			// With only a start chosen the range is that single day.
			Date end = selectedEndDate == null ? selectedStartDate : selectedEndDate;
			// Inclusive on both ends, so start and end cells are both filled.
			boolean selected = selectedStartDate != null && !date.before(selectedStartDate)
					&& !date.after(end);
			if (selected) {
				paint.setColor(Color.rgb(0x33, 0x99, 0xff));
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
			}
			paint.setColor(selected ? Color.WHITE : Color.BLACK);
			canvas.drawText(String.valueOf(dayAt(index)), left + cellWidth / 2, top + cellHeight * 0.65f,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One row is taken off for the weekday row, so a tap there gives row -1 and index -1.
		int row = (int) (event.getY() * 7 / getHeight()) - 1;
		int col = (int) (event.getX() * 7 / getWidth());
		int index = row >= 0 && row < 6 && col >= 0 && col < 7 ? row * 7 + col : -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downIndex = index;
			break;
		case MotionEvent.ACTION_UP:
			// A null date here also covers an up outside the grid or on an empty cell, which
			// leaves the selection as it was.
			Date date = index >= 0 && index == downIndex ? dateAt(index) : null;
			if (date == null) {
				break;
			}
			downDate = date;
			if (!selectMore) {
				selectedStartDate = date;
				selectedEndDate = date;
			} else if (selectedStartDate == null || selectedEndDate != null) {
				selectedStartDate = date;
				selectedEndDate = null;
			} else if (date.before(selectedStartDate)) {
				selectedEndDate = selectedStartDate;
				selectedStartDate = date;
			} else {
				selectedEndDate = date;
			}
			invalidate();
			if (onItemClickListener != null) {
				onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
			}
			break;
		default:
			break;
		}
		// Returning true for every event, including ACTION_DOWN, keeps the gesture's later events,
		// and so its ACTION_UP, coming to this view.
		return true;
	}
}

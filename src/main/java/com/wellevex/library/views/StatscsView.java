/*
 * Draws a seven-column bar chart of the last seven days and lets a tap pick a column. Each onDraw
 * call first rebuilds the x-axis labels from today's date via init(), paints a coloured chart area
 * and a grey label strip, and writes the labels. Once updateThisData has supplied values, it also
 * draws one bar per value, with a bubble over the selected one. onTouchEvent uses the same column
 * geometry to map a tap's x position to a column, stores it in selected, broadcasts the day number
 * and redraws, so the highlight follows the tap.
 */
package com.wellevex.library.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellevex.library.R;

import java.util.Calendar;

/**
 * 自定义柱状图表
 * 
 */
public class StatscsView extends View {

	/**
	 * Zero-based index of the highlighted column; the default 6 highlights the rightmost column,
	 * labelled yesterday, until a tap changes it.
	 */
	private int selected = 6; // 选中图形

	private Paint axisLinePaint; // 坐标线画笔
	private Paint hLinePaint; // 水平线画笔
	private Paint titlePaint; // 标题画笔
	private Paint recPaint; // 矩形画笔
	private Paint timePaint; // 时间条画笔
	/**
	 * Bar values indexed like the columns; while this is null or empty, onDraw draws only the axis
	 * labels.
	 */
	private int[] thisYear;
	/**
	 * Seven labels, oldest day first. They are kept across draws, so in the early-January branch
	 * of init() the slots it does not write keep their earlier text.
	 */
	private String[] xTitles = { "", "", "", "", "", "", "" };

	public StatscsView(Context context) {
		super(context);
		this.init(context, null);
	}

	public StatscsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	/**
	 * Rebuilds xTitles for the seven days before today, with yesterday in the last slot; onDraw
	 * calls it on every draw, so the labels follow the current date.
	 */
	public void init() {
		System.out.println("开始初始化");
		/** 设置横坐标的日期 **/
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int now = mCalendar.get(Calendar.DAY_OF_YEAR);
		String title = "";

		if (now > 7) {
			// Example: on day 100 of the year, i runs from 93 to 99 into slots 0 to 6, and day 99
			// becomes 昨天.
			for (int i = now - 7, index = 0; i < now; i++, index++) {
				mCalendar.set(Calendar.DAY_OF_YEAR, i);
				if (mCalendar.get(Calendar.DAY_OF_WEEK) == 0) {
					title = "周一";
				} else if (i == now - 1) {
					title = "昨天";
				} else {
					mCalendar.set(Calendar.DAY_OF_YEAR, i);
					int mm = mCalendar.get(Calendar.MONTH) + 1;
					int dd = mCalendar.get(Calendar.DAY_OF_MONTH);
					title = mm + "/" + dd;
				}
				xTitles[index] = title;
			}
		} else {
			// With seven or fewer days elapsed, only days 1 to now-1 exist this year and they fill
			// the rightmost slots; for example, now=3 puts 1/1 in slot 5 and 昨天 in slot 6.
			for (int i = 1, end = 7; i < now; i++) {
				mCalendar.set(Calendar.DAY_OF_YEAR, i);
				if (mCalendar.get(Calendar.DAY_OF_WEEK) == 0) {
					title = "周一";
				} else if (i == now - 1) {
					title = "昨天";
				} else {
					title = "1/" + i;
				}
				xTitles[end - now + i] = title;
			}
		}
	}

	private void init(Context context, AttributeSet attrs) {
		axisLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		recPaint = new Paint();
		timePaint = new Paint();

		axisLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.rgb(28, 191, 164));
		titlePaint.setTextSize(30);
	}

	/**
	 * Stores the caller's array reference and requests a redraw; postInvalidate allows this call
	 * from a thread other than the UI thread.
	 */
	public void updateThisData(int[] thisData) {
		thisYear = thisData;
		postInvalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = new Rect();
		super.onDraw(canvas);
		init();
		int width = this.getWidth();
		int height = this.getHeight();
		/** 画背景 **/
		recPaint.setColor(Color.rgb(28, 191, 164));
		rect.left = 0;
		rect.right = width;
		rect.top = 0;
		// The bottom 135 pixels are reserved for the label strip, so the chart area ends at
		// height-135, which onDraw later uses as the bars' baseline marginBottom.
		rect.bottom = height - 135;
		canvas.drawRect(rect, recPaint);
		recPaint.setColor(Color.rgb(242, 244, 247));
		rect.left = 0;
		rect.right = width;
		rect.top = height - 135;
		rect.bottom = height;
		canvas.drawRect(rect, recPaint);
		/**************************************/
		/* 计算基本数据 */
		int marginBottom = height - 135, marginToBorder = width, columns, columLen;
		// Eight equal slices for seven columns put the column centres at columLen*(i+1); for
		// example, width 800 gives centres from 100 to 700, with one slice of margin at each side.
		columns = xTitles.length + 1;
		columLen = marginToBorder / columns;
		/* 画X轴刻度 */
		titlePaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < columns - 1; i++) {
			canvas.drawText(xTitles[i], columLen * (i + 1), marginBottom + 75,
					titlePaint);
		}
		/****************************************/
		if (thisYear == null || thisYear.length <= 0)
			return;
		/* 画今年柱子 */
		int thisCount = thisYear.length;
		// Pixels per unit, chosen so that a value of 20 reaches 20 pixels below the top. Example:
		// height 535 gives marginBottom 400 and 19 pixels per unit, so a value of 10 tops out at y
		// 210.
		float heighthour = (marginBottom - 20) / 20.0F;
		for (int i = 0; i < thisCount; i++) {
			int value = thisYear[i];
			// The selected bar gets a lighter fill and a 90 by 70 pixel bubble placed 20 pixels
			// above its top, showing the value followed by h.
			if (i == selected) {
				Bitmap bubble = BitmapFactory.decodeResource(getResources(),
						R.drawable.timebubble);
				RectF timebubble = new RectF();
				timebubble.left = columLen * (i + 1) - 45;
				timebubble.right = columLen * (i + 1) + 45;
				timebubble.top = (int) (marginBottom - value * heighthour) - 90;
				timebubble.bottom = (int) (marginBottom - value * heighthour) - 20;
				canvas.drawBitmap(bubble, null, timebubble, recPaint);
				canvas.drawText(value + "h", columLen * (i + 1),
						timebubble.top + 40, titlePaint);
				timePaint.setColor(Color.rgb(167, 230, 220));
			} else {
				timePaint.setColor(Color.rgb(97, 210, 191));
			}
			// Bars are 70 pixels wide and centred on the same x as their label.
			rect.left = columLen * (i + 1) - 35;
			rect.right = columLen * (i + 1) + 35;
			rect.top = (int) (marginBottom - value * heighthour);
			rect.bottom = marginBottom;
			canvas.drawRect(rect, timePaint);
		}
	}

	/**
	 * Maps a tap to one of seven columns, highlights it, and broadcasts action com.wellevex.library.
	 * A tap outside every column still broadcasts, without a day extra, and redraws.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int width = this.getWidth();
		// Repeats onDraw's geometry so the tap ranges line up with the drawn columns.
		int marginToBorder = width, columns, columLen;
		columns = xTitles.length + 1;
		columLen = marginToBorder / columns;
		// 获取当前点击横坐标
		float x;
		x = event.getX();
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each hit range runs from 20 pixels left to 50 pixels right of a column centre; for
			// example, columLen 100 and x 130 select column 0 and send day 1. The day extra is
			// always one more than selected.
			if (columLen - 20 < x && x < columLen + 50) {
				selected = 0;
				bundle.putInt("day", 1);
			} else if (columLen * 2 - 20 < x && x < columLen * 2 + 50) {
				bundle.putInt("day", 2);
				selected = 1;
			} else if (columLen * 3 - 20 < x && x < columLen * 3 + 50) {
				selected = 2;
				bundle.putInt("day", 3);
			} else if (columLen * 4 - 20 < x && x < columLen * 4 + 50) {
				bundle.putInt("day", 4);
				selected = 3;
			} else if (columLen * 5 - 20 < x && x < columLen * 5 + 50) {
				bundle.putInt("day", 5);
				selected = 4;
			} else if (columLen * 6 - 20 < x && x < columLen * 6 + 50) {
				bundle.putInt("day", 6);
				selected = 5;
			} else if (columLen * 7 - 20 < x && x < columLen * 7 + 50) {
				bundle.putInt("day", 7);
				selected = 6;
			}
			intent.putExtras(bundle);
			intent.setAction("com.wellevex.library");
			this.getContext().sendBroadcast(intent);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view, though
		// only ACTION_DOWN acts.
		return true;
	}
}

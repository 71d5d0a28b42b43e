/*
 * Draws a line chart with gridlines. setAllDatas copies the three lists and requests a redraw, and
 * onDraw derives the plot box from the text size. It then draws the y texts as evenly spaced
 * horizontal gridlines and the x texts under evenly spaced columns. Last it draws the values as
 * dots joined by lines, scaled so that the last y text is the top of the plot. An empty list
 * simply draws nothing for its part.
 */
package com.veldania.souyue.trade.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart of DataStatisticsActivity: the values as a line, one point over each x text, against
 * the y texts, which rise evenly from the bottom to the last one, the top of the scale.
 */
public class DataView extends View {

	public enum StepType {
		day, week, month, year
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> xTexts = new ArrayList<String>();
	private List<String> yTexts = new ArrayList<String>();
	private List<Integer> values = new ArrayList<Integer>();

	public DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text size and stroke are given in dp and scaled by density. onDraw takes every margin
		// and dot size from this text size.
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setAllDatas(List<String> x, List<String> y, List<Integer> values) {
		// The lists are copied, so later changes to the caller's lists reach the chart only
		// through another setAllDatas call.
		xTexts = new ArrayList<String>(x);
		yTexts = new ArrayList<String>(y);
		this.values = new ArrayList<Integer>(values);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = paint.getTextSize();
		float left = size * 4, right = getWidth() - size * 2, top = size, bottom = getHeight() - size * 2;
		// Column spacing is the longer of xTexts and values, minus one, so the first column sits
		// at left and the last at right. The Math.max(1, …) keeps zero or one entry from dividing
		// by zero. Example: 7 labels over 300 px give dx = 50.
		float dx = (right - left) / Math.max(1, Math.max(xTexts.size(), values.size()) - 1);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < yTexts.size(); i++) {
			// Index 0 lands on bottom and the last index on top. With 5 texts the lines sit at 0,
			// ¼, ½, ¾ and all of the height.
			float y = bottom - (bottom - top) * i / Math.max(1, yTexts.size() - 1);
			// Shifting the baseline down by a third of the text size roughly centres the label on
			// its gridline.
			canvas.drawText(yTexts.get(i), left - size / 2, y + size / 3, paint);
			canvas.drawLine(left, y, right, y, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xTexts.size(); i++) {
			canvas.drawText(xTexts.get(i), left + dx * i, getHeight() - size / 2, paint);
		}
		// The scale's top is the last y text read as a number, so it must parse as a float or
		// NumberFormatException is thrown. It is at least 1 to avoid dividing by zero. Example:
		// top "10000" puts a value of 5000 halfway up; values above it draw above top.
		float max = yTexts.isEmpty() ? 1 : Math.max(1, Float.parseFloat(yTexts.get(yTexts.size() - 1)));
		paint.setColor(Color.rgb(247, 169, 91));
		for (int i = 0; i < values.size(); i++) {
			float x = left + dx * i, y = bottom - (bottom - top) * values.get(i) / max;
			if (i > 0) {
				// The previous point is recomputed with the same formula, so each segment joins
				// consecutive dots.
				canvas.drawLine(left + dx * (i - 1), bottom - (bottom - top) * values.get(i - 1) / max, x, y, paint);
			}
			canvas.drawCircle(x, y, size / 4, paint);
		}
	}
}

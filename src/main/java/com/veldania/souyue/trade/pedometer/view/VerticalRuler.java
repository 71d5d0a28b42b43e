/*
 * Provides a height picker whose value is the view's own vertical scroll offset, one gap of 10 dp
 * per unit above min. onDraw paints ticks from min to max starting at the middle of the view, so
 * scrolling moves the scale under a fixed middle line. Dragging scrolls by the finger's movement,
 * and release snaps to the nearest whole value. Every scroll goes through scrollTo, which clamps
 * it to the range. onScrollChanged passes each change to the listener.
 */
package com.veldania.souyue.trade.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.DeviceUtil;

/**
 * A vertical scale that is dragged like a ScrollView; the value under the middle line is the current one.
 * It opens at the stored height (170 when none is stored), or at the value given to setRange.
 */
public class VerticalRuler extends View {
	/**
	 * Base name of the preference key. PedUtils.getPerenceWithUserName turns it into the stored
	 * height's key.
	 */
	public static final String TRADE_PED_HEIGHT = "trade_ped_height";

	public interface ScrollListener {
		void onVerticalScroll(int x, int y, int oldx, int oldy);
	}

	private final int gap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int min, max;
	private float lastY;
	private ScrollListener listener;

	public VerticalRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pixels per unit of the scale; both the scroll offset and the tick positions are
		// multiples of it.
		gap = DeviceUtil.dip2px(context, 10);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(gap * 1.6f);
		// Range 50 to 250. The default 170 opens at scroll (170 − 50) × gap = 120 gaps.
		setRange(50, 250, TradeSharedPreferences.getInstance().getInt(
				PedUtils.getPerenceWithUserName(TRADE_PED_HEIGHT), 170));
	}

	public void setRange(int min, int max, int num) {
		this.min = min;
		this.max = max;
		// min and max must be set before scrolling, because scrollTo clamps with them. A num
		// outside the range ends at the nearer end.
		scrollTo(0, (num - min) * gap);
	}

	/** Reports the opening value at once, then each scroll. */
	public void setOnScrollListener(ScrollListener listener) {
		this.listener = listener;
		// The listener is called at once with the current offset as both new and old, so a null
		// listener throws here.
		listener.onVerticalScroll(0, getScrollY(), 0, getScrollY());
	}

	public int getCurrentNum() {
		// Rounds to the nearest unit. Example: scroll 125 px with a gap of 20 gives 6.25, which is
		// 6, so min + 6.
		return min + Math.round(getScrollY() / (float) gap);
	}

	@Override
	public void scrollTo(int x, int y) {
		// x is ignored. y is clamped to 0..(max − min) × gap, and View.scrollBy also ends here, so
		// drags stay in range.
		super.scrollTo(0, Math.max(0, Math.min(y, (max - min) * gap)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onVerticalScroll(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// lastY minus the new y is positive when the finger moves up, which raises the scroll
			// and so the value.
			scrollBy(0, (int) (lastY - event.getY()));
			break;
		case MotionEvent.ACTION_UP:
			// On release the view snaps to the exact offset of the value getCurrentNum rounds to.
			scrollTo(0, (getCurrentNum() - min) * gap);
			break;
		}
		// lastY is updated on every event, including ACTION_DOWN, so the first move measures from
		// the touch-down point.
		lastY = event.getY();
		// Returning true claims the whole gesture, so the MOVE and UP events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int middle = getHeight() / 2;
		for (int v = min; v <= max; v++) {
			// Ticks are placed in content coordinates. With scrollY = (v − min) × gap, value v
			// appears at the view's middle.
			int y = middle + (v - min) * gap;
			// Every tenth value gets a tick twice as long and a label.
			canvas.drawLine(0, y, v % 10 == 0 ? gap * 4 : gap * 2, y, paint);
			if (v % 10 == 0) {
				canvas.drawText(v + "", gap * 5, y + gap / 2, paint);
			}
		}
		// Adding scrollY keeps this line at the visible centre while the content scrolls under it.
		canvas.drawLine(0, getScrollY() + middle, getWidth(), getScrollY() + middle, paint);
	}
}

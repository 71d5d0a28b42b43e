/*
 * A FrameLayout whose children all sit at bottom centre. The start image toggles the menu, and
 * each item added is hidden until expansion. setExpanded then moves every item by translation onto
 * a half circle of radius 80 dp above the button. Tapping an item runs the caller's listener, then
 * folds the menu.
 */
package com.veldania.xck.trade.pedometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldania.xck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A start button that unfolds its items on an arc above it; tapping an item calls its listener and folds
 * the menu again.
 */
public class ArcMenu extends FrameLayout {
	private static final float RADIUS_DP = 80;
	private List<View> items = new ArrayList<View>();
	private boolean expanded;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		ImageView start = new ImageView(context);
		start.setImageResource(R.drawable.trade_ped_start);
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		addView(start, newParams());
	}

	public void addItem(View item, final OnClickListener listener) {
		// Items start hidden, so the menu opens folded whatever the item's own visibility was.
		item.setVisibility(GONE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before folding; a null listener throws here.
				listener.onClick(v);
				setExpanded(false);
			}
		});
		items.add(item);
		addView(item, newParams());
	}

	private void setExpanded(boolean expand) {
		expanded = expand;
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		for (int i = 0; i < items.size(); i++) {
			// spread over the upper half circle, first item on the left
			double angle = Math.PI * (i + 1) / (items.size() + 1);
			View item = items.get(i);
			// Each item is spaced by π divided by the item count plus one. With 3 items the angles
			// are 45°, 90° and 135°. At 45° the x offset is −0.71 × radius, to the left; at 90°
			// the item is straight up. Negative y is up.
			item.setTranslationX((float) (-radius * Math.cos(angle)));
			item.setTranslationY((float) (-radius * Math.sin(angle)));
			// Offsets are set even when folding, but hidden items don't show them.
			item.setVisibility(expand ? VISIBLE : GONE);
		}
	}

	private static LayoutParams newParams() {
		// Every child shares this anchor, so the item translations are measured from the start
		// button.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}
}

package com.veldania.souyue.trade.ui.helper;

import android.view.View;
import android.widget.TextView;

import com.veldania.xck.R;

/**
 * Drives the loading view of layout trade_loading: a spinner while loading, a tip when a load finds
 * nothing; a tap on the tip asks the listener to load again.
 */
public class LoadingHelp {
	private final View root;
	private final View progress;
	private final TextView tip;
	private final LoadingClickListener listener;

	public LoadingHelp(View root, LoadingClickListener listener) {
		this.root = root;
		this.listener = listener;
		progress = root.findViewById(R.id.load_progress);
		tip = (TextView) root.findViewById(R.id.load_tip);
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingHelp.this.listener.onLoadFromError(LoadingHelp.this);
			}
		});
	}

	/**
	 * transparent: the loading view lets the screen show through, as trade_loading always does.
	 */
	public LoadingHelp(View root, LoadingClickListener listener, boolean transparent) {
		this(root, listener);
	}

	public void onLoading() {
		root.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		tip.setVisibility(View.GONE);
	}

	public void dismiss() {
		root.setVisibility(View.GONE);
	}

	public void showOtherTipNoProgress(int stringId) {
		root.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		tip.setVisibility(View.VISIBLE);
		tip.setText(stringId);
	}

	public interface LoadingClickListener {
		void onLoadFromError(LoadingHelp loadingHelp);
	}
}

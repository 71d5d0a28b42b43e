/*
 * Shows the same trade_ped_dialog layout in a PopupWindow rather than a Dialog. The four-argument
 * constructor builds the view, sizes, styles and focuses the popup, and wires the save, delete and
 * cancel buttons to onClick. showPopDialog then displays the popup, and any button tap passes
 * through the listener and closes it.
 */
package com.veldania.souyue.trade.pedometer.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldania.xck.R;

/**
 * description: 保存/删除/取消弹出框<br>
 */
public class PopDialog implements android.view.View.OnClickListener {
    private Context context;

    private PopDialogListener listener;

    /**
     * Built by the four-argument constructor, which the one-argument one calls with wrapped sizes.
     */
    PopupWindow popupWindow;

    private View view;

    private ImageView saveBt, deleteBt,cancelBt;

    private TextView txt;

	public PopDialog(Context context) {
        this(context, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public PopDialog(Context context, PopDialogListener popDialogListener, int width, int height) {
        this.context = context;
        this.listener = popDialogListener;
        // Built with no parent, so the width and height passed to the PopupWindow decide its size
        // rather than the layout root's own params.
        view = LayoutInflater.from(context).inflate(R.layout.trade_ped_dialog, null);
        popupWindow = new PopupWindow(view, width, height);
        // Focusable, so the popup takes input focus and the back key can close it.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.pedPopAnimation);
        saveBt = (ImageView)view.findViewById(R.id.ped_save);
        deleteBt = (ImageView)view.findViewById(R.id.ped_delete);
        cancelBt = (ImageView)view.findViewById(R.id.ped_cancel);
        saveBt.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
    }

    /**
     * Forwards the clicked view (save, delete or cancel, by id) to the listener, if any, then closes
     * the popup.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        popupWindow.dismiss();
    }

    public void showPopDialog() {
        // Gravity.CENTER with a y offset of 100 places the popup 100 pixels below the vertical
        // center.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 100);
    }

    public interface PopDialogListener {
        public void onClick(View v);
    }

}

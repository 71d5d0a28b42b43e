/*
 * Shows the trade_ped_dialog layout as a title-less dialog with a transparent background and three
 * image buttons: save, delete and cancel. A listener can be passed to the constructor. onCreate
 * runs when the dialog is first shown; it sets up the layout and routes all three buttons to this
 * class's onClick. showBottonDialog sets the animation, background, gravity and outside-touch
 * cancelling on the window, then calls show.
 */
package com.veldania.souyue.trade.pedometer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.xck.R;

/**
 * description: 保存/删除/取消弹框 <br>
 */
public class BottomDialog extends Dialog implements android.view.View.OnClickListener {
	
    private Context context;

    private BottomDialogListener listener;


    private ImageView saveBt, deleteBt,cancelBt;

    private TextView txt;

    /**
     * With no listener, a tap on any button only closes the dialog.
     */
    public BottomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BottomDialog(Context context, BottomDialogListener bottomDialogListener) {
        super(context);
        this.context = context;
        this.listener = bottomDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_ped_dialog);
        saveBt = (ImageView)findViewById(R.id.ped_save);
        deleteBt = (ImageView)findViewById(R.id.ped_delete);
        cancelBt = (ImageView)findViewById(R.id.ped_cancel);
        saveBt.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
    }

    /**
     * All three buttons go to the listener, if any, which tells them apart by view id, and the
     * dialog closes after each tap.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }

    public void showBottonDialog(){
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.pedPopAnimation);
        WindowManager.LayoutParams wl = window.getAttributes();
        // x and y are pixel offsets, and MATCH_PARENT is -1, so each one shifts the window by -1
        // pixel from the centered position.
        wl.x = WindowManager.LayoutParams.MATCH_PARENT;
        wl.y = WindowManager.LayoutParams.MATCH_PARENT;
        // Transparent, so only the layout's own drawing shows around the buttons.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER);
       onWindowAttributesChanged(wl);
       // A touch outside the window cancels and closes the dialog without calling the listener.
       setCanceledOnTouchOutside(true);
       show();
    }

    public interface BottomDialogListener{
        public void onClick(View v);
    }
}

package com.veldania.souyue.trade.ui.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a view of type V that is pulled down at its start to refresh. While pulled, a header at the
 * view's start grows with the drag (half its length); let go once the header has its full height, it
 * stays open and the listener's onPullDownToRefresh runs, until onRefreshComplete closes it.
 */
public abstract class PullToRefreshBase<V extends View> extends FrameLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // The subclass puts this wrapper at the start of its view; the text inside it takes the height.
    protected final FrameLayout headerLayout;
    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private final V refreshableView;
    private OnRefreshListener2<V> listener;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        headerLayout = new FrameLayout(context);
        headerLayout.addView(header, LayoutParams.MATCH_PARENT, 0);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Makes the pulled view, with headerLayout at its start.
     */
    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the view shows its start, where a pull down begins.
     */
    protected abstract boolean isReadyForPullStart();

    public final V getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<V> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > touchSlop && isReadyForPullStart()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setHeaderHeight((int) Math.max(0, (event.getY() - downY) / 2));
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (header.getLayoutParams().height >= headerHeight && listener != null) {
                refreshing = true;
                setHeaderHeight(headerHeight);
                header.setText("正在刷新…");
                listener.onPullDownToRefresh(this);
            } else {
                setHeaderHeight(0);
            }
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        header.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
        header.getLayoutParams().height = height;
        header.requestLayout();
    }
}

package com.brilanex.mqq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A pull-down page: a header showing pull_image_id over listView, the page. Pulling the page down
 * from its top past the header's height and letting go tells the listener (the page gets
 * cdo_refresh); finishRefreshing hides the header again.
 */
public class RefreshableView extends LinearLayout {
	public static int pull_image_id = 0;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	public View listView = null;
	final ImageView header;
	final int headerHeight;
	PullToRefreshListener mListener;
	boolean refreshing = false;
	float yDown;
	final int touchSlop;

	public RefreshableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new ImageView(context);
		header.setImageResource(pull_image_id);
		header.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, lp);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child != header) {
			listView = child;
		}
	}

	/** id: the page's view id, kept for the caller's bookkeeping */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			yDown = ev.getRawY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return !refreshing && listView != null && listView.getScrollY() == 0 && ev.getRawY() - yDown > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getRawY() - yDown;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderTop((int) Math.min(Math.max(dy, 0), headerHeight * 2) - headerHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dy > headerHeight && mListener != null) {
				refreshing = true;
				setHeaderTop(0);
				mListener.onRefresh();
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		}
		return true;
	}

	/** called from the page's bridge thread */
	public void finishRefreshing() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				setHeaderTop(-headerHeight);
			}
		});
	}
}

package com.brilanex.mqq;

import android.content.Context;
import android.widget.VideoView;

/** a video part: the VideoView fills the part it is given */
public class CodingoneVideoView extends VideoView {
	public CodingoneVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}

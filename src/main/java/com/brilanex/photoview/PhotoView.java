package com.brilanex.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** the gallery's picture view: the served PhotoView under the app's own name */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

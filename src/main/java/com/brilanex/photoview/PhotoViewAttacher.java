package com.brilanex.photoview;

import android.widget.ImageView;

/** the served PhotoViewAttacher (and its OnPhotoTapListener) under the app's own name */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}

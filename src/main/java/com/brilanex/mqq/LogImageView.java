/*
 * An image view that the user can drag across its parent by touch, and that acts on a tap. A tap
 * made without dragging either relaunches its hosting activity in a fresh task or opens a web
 * page. The first layout records the starting position in left/top and nowleft/nowtop. The nested
 * listener moves the view relative to that origin and copies nowleft/nowtop back into left/top
 * when the gesture ends, so each drag starts where the last one stopped.
 */
package com.brilanex.mqq;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class LogImageView extends ImageView{

	public int height = 0;
	public int width =0;
	public int left =0;
	public int top = 0;
	public int nowleft =0;
	public int nowtop = 0;
	/**
	 * Only the first layout pass records the origin, so later passes, including those caused by
	 * layout() during a drag, keep it.
	 */
	public boolean isfirst = true;
	public boolean cantap = true;
	public CodingoneActivity cdo = null;
	
	public LogImageView(CodingoneActivity cdo) {
		super(cdo);
		this.cdo = cdo;
		MatrixTouchListener mListener = new MatrixTouchListener();
		this.setOnTouchListener(mListener);
		this.setBackgroundColor(Color.TRANSPARENT);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public class MatrixTouchListener implements OnTouchListener {

		private static final int MODE_DRAG = 1;

		/**
		 * Zero means idle, and moves are ignored in that state.
		 */
		private int mMode = 0;
		private PointF startPoint = new PointF();
		
		

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogImageView vv = (LogImageView) v;
			switch (event.getActionMasked()) {

			case MotionEvent.ACTION_DOWN:
				mMode = MODE_DRAG;
				vv.cantap = true;
				// Raw screen coordinates keep the offset stable while the view itself moves under
				// the finger.
				startPoint.set(event.getRawX(), event.getRawY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			// ACTION_UP falls through to ACTION_CANCEL, so both end the drag and store the new
			// position; only a release runs the tap handling below.
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_CANCEL:
				mMode = 0;
				vv.left = vv.nowleft;
				vv.top = vv.nowtop;
				// a release without dragging counts as a tap; a cancelled gesture does not
				if(vv.cantap && event.getActionMasked() == MotionEvent.ACTION_UP)
				if(CodingoneActivity.isview)
				{
					
					String path = CodingoneMain.getFilePath("CDO_UI")+"";
					// Static state is reset before relaunching, and the flags clear the current
					// task so the activity is created anew.
					CodingoneActivity.base_href = path+"/";
					CodingoneActivity.base_html = null;
					CodingoneActivity.changejson = null;
					CodingoneActivity.isview = false;
					Intent intent=new Intent(vv.cdo, vv.cdo.getClass());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					vv.cdo.startActivity(intent);
				}
				else
				{
					CodingoneActionHelper.toas("酷丁APP提供技术支持",1);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://www.codingone.com/");
					intent .setData(content_url);
					vv.cdo.startActivity(intent);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_DRAG) {
					setDragMatrix(vv,event);
				}
				break;
			}
			// Consuming every event keeps the whole gesture delivered to this listener.
			return true;
		}

		public void setDragMatrix(LogImageView vv,MotionEvent event) {
			final float x = event.getRawX();
			final float y = event.getRawY();

			float dx = x - startPoint.x;
			float dy = y - startPoint.y;
			// A 10-pixel threshold decides whether the gesture is a drag. With dx=6 and dy=8 the
			// distance is exactly 10, so nothing moves and it stays a tap; with dx=9 and dy=8 it
			// is about 12.04, so the view moves.
			if (Math.sqrt(dx * dx + dy * dy) > 10) {
				// The offset is added to the stored origin rather than to the current position,
				// because startPoint stays fixed from the press.
				vv.nowleft = vv.left+(int)dx;
				vv.nowtop = vv.top+(int)dy;
				vv.layout(vv.nowleft, vv.nowtop, vv.nowleft + vv.width, nowtop + vv.height);
				vv.cantap = false;
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(isfirst)
		{
			isfirst = false;
			this.left = left;
			this.nowleft = left;
			this.top = top;
			this.nowtop = top;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	
}

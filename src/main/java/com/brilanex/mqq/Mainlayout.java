/*
 * Turns horizontal edge swipes into sliding side menus for the hosting activity. Each touch is
 * first fed to a GestureDetector, whose callbacks on this object move the activity's left or right
 * menu and its root view; the event then still reaches child views through the superclass. onDown
 * marks whether the press began near the left or right edge. onScroll drags the menu and root with
 * the finger, onFling opens a menu outright or closes an open one, and the ACTION_UP branch snaps
 * a half-dragged menu open or shut. Open state is shared with the activity through its currmenu
 * and smenutype fields.
 */
package com.brilanex.mqq;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Acts as its own gesture listener, so the detector built in the constructor calls back into this
 * instance.
 */
public class Mainlayout extends RelativeLayout implements GestureDetector.OnGestureListener
{
	/**
	 * Hosting activity. The constructor casts the context to it, so building this layout with any
	 * other Context throws ClassCastException. All menu views, sizes and open state are read and
	 * written through it.
	 */
	CodingoneActivity catx 	= null;
	
	/**
	 * Where the current press began: 1 within 30 px of the left edge, 2 within 30 px of the right
	 * edge, 0 elsewhere. It is reset to 0 after each fling and each ACTION_UP.
	 */
	int onsidedwon=0;
	/**
	 * Raw X of the latest press, or -1 before any press.
	 */
	float begindown=-1;
	public GestureDetector detector;	
	
	public Mainlayout(Context context) 
	{
		super(context);
		catx=(CodingoneActivity) context;
		detector = new GestureDetector(catx, this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The detector must run before the ACTION_UP check below. GestureDetector reports a fling
		// while handling the up event, and onFling resets onsidedwon to 0, so a flung edge swipe
		// skips the snap logic here.
		detector.onTouchEvent(ev);
		
		if(ev.getAction()==MotionEvent.ACTION_UP)
		{
			// Raw X is screen-relative, which matches the DISPLAY_WIDTH comparisons and the edge
			// test in onDown.
			int sjxzb=(int)ev.getRawX();
			
			if(onsidedwon==1 && catx.currleftmenu!=null && catx.currmenu==null)
			{
				// Re-pins menu and root to the release point so the snap animation starts where
				// the finger left them. The left menu's right edge and the root's left edge both
				// sit at the finger.
				catx.currleftmenu.layout(sjxzb-catx.currleftmenulen, catx.DISPALY_MAINTOP, sjxzb, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
				catx.root.layout(sjxzb, catx.DISPALY_MAINTOP, sjxzb+catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
				
				// If less than half the menu is revealed, it closes. With currleftmenulen 200, a
				// release at 80 gives 160 < 200, so both views slide left by 80 back to x 0. A
				// release at 120 gives 240, so the menu opens, sliding right by 80 to x 200.
				if(sjxzb*2<catx.currleftmenulen)
				{
			        TranslateAnimation tran_currv = new TranslateAnimation(0, -sjxzb, 0, 0);
			        tran_currv.setDuration(99);
			        tran_currv.setAnimationListener(new Animation.AnimationListener()
			        {
			            public void onAnimationStart(Animation animation) 
			            {
			            }
	            	
			            public void onAnimationRepeat(Animation animation)
			            {
			            }
	            	
			            public void onAnimationEnd(Animation animation)
			            {
			            	// A TranslateAnimation moves only the drawing and not the layout
			            	// bounds, so the final positions are applied here once it ends.
			            	catx.currleftmenu.setVisibility(View.INVISIBLE);
			            	catx.root.layout(0, catx.DISPALY_MAINTOP,catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			           }
			       });	
			        catx.currleftmenu.startAnimation(tran_currv);
			        // One animation object drives both views, so they move in step.
			        catx.root.startAnimation(tran_currv);
				}
				else
				{
			        TranslateAnimation tran_currv = new TranslateAnimation(0, catx.currleftmenulen-sjxzb, 0, 0);
			        tran_currv.setDuration(99);
			        tran_currv.setAnimationListener(new Animation.AnimationListener()
			        {
			            public void onAnimationStart(Animation animation) 
			            {
			            }
	            	
			            public void onAnimationRepeat(Animation animation)
			            {
			            }
	            	
			            public void onAnimationEnd(Animation animation)
			            {
			            	catx.currleftmenu.setVisibility(View.VISIBLE);
			            	catx.currleftmenu.layout(0, catx.DISPALY_MAINTOP, catx.currleftmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			            	catx.root.layout(catx.currleftmenulen, catx.DISPALY_MAINTOP, catx.DISPLAY_WIDTH+catx.currleftmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			           }
			       });	
			        catx.currleftmenu.startAnimation(tran_currv);
			        catx.root.startAnimation(tran_currv);
			        // The menu is recorded as open at once rather than at animation end, so a
			        // fling arriving during the animation already sees it open.
			        catx.currmenu=catx.currleftmenu;
			        catx.smenutype=1;
				}
			}
			else if(onsidedwon==2 && catx.currrightmenu!=null && catx.currmenu==null)
			{
				// Mirror of the left case: the right menu's left edge and the root's right edge
				// sit at the finger.
				catx.currrightmenu.layout(sjxzb, catx.DISPALY_MAINTOP, sjxzb+catx.currrightmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
				catx.root.layout(sjxzb-catx.DISPLAY_WIDTH, catx.DISPALY_MAINTOP, sjxzb, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
				
				if(sjxzb+catx.currrightmenulen/2>catx.DISPLAY_WIDTH)//less than half of the menu shown: close it
				{
			        // With DISPLAY_WIDTH 480 and currrightmenulen 200, a release at 400 gives 500
			        // > 480, so both views slide right by 80 and the menu leaves the screen.
			        TranslateAnimation tran_currv = new TranslateAnimation(0, catx.DISPLAY_WIDTH-sjxzb, 0, 0);
			        tran_currv.setDuration(99);
			        tran_currv.setAnimationListener(new Animation.AnimationListener()
			        {
			            public void onAnimationStart(Animation animation) 
			            {
			            }
	            	
			            public void onAnimationRepeat(Animation animation)
			            {
			            }
	            	
			            public void onAnimationEnd(Animation animation)
			            {
			            	catx.currrightmenu.setVisibility(View.INVISIBLE);
			            	catx.root.layout(0, catx.DISPALY_MAINTOP,catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			           }
			       });	
			        catx.currrightmenu.startAnimation(tran_currv);
			        catx.root.startAnimation(tran_currv);
				}
				else
				{
			        // With the same sizes, a release at 300 gives 400, which does not exceed 480.
			        // Both views shift by 480-300-200 = -20, leaving the menu at 280 to 480 and
			        // the root shifted left by 200.
			        TranslateAnimation tran_currv = new TranslateAnimation(0, catx.DISPLAY_WIDTH-sjxzb-catx.currrightmenulen, 0, 0);
			        tran_currv.setDuration(99);
			        tran_currv.setAnimationListener(new Animation.AnimationListener()
			        {
			            public void onAnimationStart(Animation animation) 
			            {
			            }

			            public void onAnimationRepeat(Animation animation)
			            {
			            }

			            public void onAnimationEnd(Animation animation)
			            {
			            	catx.currrightmenu.setVisibility(View.VISIBLE);
			            	catx.currrightmenu.layout(catx.DISPLAY_WIDTH-catx.currrightmenulen, catx.DISPALY_MAINTOP, catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			            	catx.root.layout(-catx.currrightmenulen, catx.DISPALY_MAINTOP, catx.DISPLAY_WIDTH-catx.currrightmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			           }
			       });	
			        catx.currrightmenu.startAnimation(tran_currv);
			        catx.root.startAnimation(tran_currv);	
			        catx.currmenu=catx.currrightmenu;
			        catx.smenutype=2;
				}
			}
			
			// Cleared on every up, so the next gesture needs a fresh onDown to mark an edge again.
			onsidedwon=0;
		}
		
   	    // The detector's result is ignored, and the event always goes on to the normal dispatch.
   	    return super.dispatchTouchEvent(ev);
	 }
	
	@Override
	public boolean onDown(MotionEvent ev) 
	{
		begindown=ev.getRawX();
		// Presses outside both 30 px edge zones set 0, which lets onFling treat them as attempts
		// to close an open menu.
		if(begindown<30)
		{
		onsidedwon=1;
		}
		else if(begindown>(catx.DISPLAY_WIDTH-30))
		{
		onsidedwon=2;
		Log.e("SSSSS", "----"+ev.getRawX());
		}
		else
		{
		onsidedwon=0;	
		}
        // The value only feeds the detector's return, which dispatchTouchEvent ignores.
        return false;
	}

	
	@Override
	public boolean onFling(MotionEvent startev, MotionEvent ev, float velocityX,float velocityY) 
	{
		// Only the end point of the fling is used and the velocities are not consulted, so a fling
		// from an edge always opens that menu fully.
		int sjxzb=(int)ev.getRawX();
		
		if(onsidedwon==1 && catx.currleftmenu!=null && catx.currmenu==null)
		{
			catx.currleftmenu.layout(sjxzb-catx.currleftmenulen, catx.DISPALY_MAINTOP, sjxzb, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			catx.root.layout(sjxzb, catx.DISPALY_MAINTOP, sjxzb+catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);

	        // The remaining distance is currleftmenulen minus the finger's X, so the menu's right
	        // edge lands on currleftmenulen.
	        TranslateAnimation tran_currv = new TranslateAnimation(0, catx.currleftmenulen-sjxzb, 0, 0);
	        tran_currv.setDuration(99);
	        tran_currv.setAnimationListener(new Animation.AnimationListener()
	        {
	            public void onAnimationStart(Animation animation) 
	            {
	            }
        	
	            public void onAnimationRepeat(Animation animation)
	            {
	            }
        	
	            public void onAnimationEnd(Animation animation)
	            {
	            	catx.currleftmenu.setVisibility(View.VISIBLE);
	            	catx.currleftmenu.layout(0, catx.DISPALY_MAINTOP, catx.currleftmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
	            	catx.root.layout(catx.currleftmenulen, catx.DISPALY_MAINTOP, catx.DISPLAY_WIDTH+catx.currleftmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
	           }
	       });	
	        catx.currleftmenu.startAnimation(tran_currv);
	        catx.root.startAnimation(tran_currv);	
	        catx.currmenu=catx.currleftmenu;
	        catx.smenutype=1;
		}
		else if(onsidedwon==2 && catx.currrightmenu!=null && catx.currmenu==null)
		{
			catx.currrightmenu.layout(sjxzb, catx.DISPALY_MAINTOP, sjxzb+catx.currrightmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			catx.root.layout(sjxzb-catx.DISPLAY_WIDTH, catx.DISPALY_MAINTOP, sjxzb, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			
	        // The shift DISPLAY_WIDTH - x - currrightmenulen carries the menu's right edge to the
	        // screen edge.
	        TranslateAnimation tran_currv = new TranslateAnimation(0, catx.DISPLAY_WIDTH-sjxzb-catx.currrightmenulen, 0, 0);
	        tran_currv.setDuration(99);
	        tran_currv.setAnimationListener(new Animation.AnimationListener()
	        {
	            public void onAnimationStart(Animation animation) 
	            {
	            }
 
	            public void onAnimationRepeat(Animation animation) 
                {
	            }
	            	
	            public void onAnimationEnd(Animation animation)
	            {
	            	catx.currrightmenu.setVisibility(View.VISIBLE);
	            	catx.currrightmenu.layout(catx.DISPLAY_WIDTH-catx.currrightmenulen, catx.DISPALY_MAINTOP, catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
	            	catx.root.layout(-catx.currrightmenulen, catx.DISPALY_MAINTOP, catx.DISPLAY_WIDTH-catx.currrightmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
	           }
	       });	
	        catx.currrightmenu.startAnimation(tran_currv);
	        catx.root.startAnimation(tran_currv);	
	        catx.currmenu=catx.currrightmenu;
	        catx.smenutype=2;
		}
		else if(onsidedwon==0 && catx.currrightmenu!=null && catx.currmenu!=null && catx.smenutype==2)
		{
	        // A fling that began away from the edges closes an open right menu only if it moves
	        // rightward, i.e. the X change is positive. A leftward fling leaves the menu open.
	        float lr=sjxzb-startev.getRawX();

	        if(lr>0)
	        {
		        // From the open position, with the root at -currrightmenulen, a shift of
		        // currrightmenulen returns the root to 0 and pushes the menu off the right edge.
		        TranslateAnimation tran_currv = new TranslateAnimation(0, catx.currrightmenulen, 0, 0);
		        tran_currv.setDuration(99);
		        tran_currv.setAnimationListener(new Animation.AnimationListener()
		        {
		            public void onAnimationStart(Animation animation) 
		            {
		            }
	            	
		            public void onAnimationRepeat(Animation animation)
		            {
		            }
	            	
		            public void onAnimationEnd(Animation animation)
		            {
		            	catx.currrightmenu.setVisibility(View.INVISIBLE);
		            	catx.root.layout(0, catx.DISPALY_MAINTOP,catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
		           }
		       });	
		        catx.currrightmenu.startAnimation(tran_currv);
		        catx.root.startAnimation(tran_currv);
		        // currmenu is cleared at once while smenutype keeps its last value, so the null
		        // check on currmenu is what marks a menu as open.
		        catx.currmenu=null;
	        }
		}
		else if(onsidedwon==0 && catx.currleftmenu!=null && catx.currmenu!=null && catx.smenutype==1)
		{
	        float lr=sjxzb-startev.getRawX();

	        // The left menu closes only on a leftward fling, where the X change is negative.
	        if(lr<0)
	        {
	        	
		        TranslateAnimation tran_currv = new TranslateAnimation(0, -catx.currleftmenulen, 0, 0);
		        tran_currv.setDuration(99);
		        tran_currv.setAnimationListener(new Animation.AnimationListener()
		        {
		            public void onAnimationStart(Animation animation) 
		            {
		            }
	            	
		            public void onAnimationRepeat(Animation animation)
		            {
		            }
	            	
		            public void onAnimationEnd(Animation animation)
		            {
			            catx.currleftmenu.setVisibility(View.INVISIBLE);
			            catx.root.layout(0, catx.DISPALY_MAINTOP,catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
		           }
		       });	
		        catx.currleftmenu.startAnimation(tran_currv);
		        catx.root.startAnimation(tran_currv);
		        catx.currmenu=null;
	        }
		}
		
		// Clearing this here keeps the ACTION_UP branch in dispatchTouchEvent from snapping the
		// same gesture again.
		onsidedwon=0;
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent ev)
	{
	    // Long presses are handed on to the activity.
	    if(catx != null)
	        catx.triggerLongPress();
	}
	
	@Override
	public boolean onScroll(MotionEvent startev,MotionEvent ev, float distanceX,float distanceY) 
	{
		int sjxzb=(int)ev.getRawX();
		
		// The left menu follows the finger only while it is not yet fully out, i.e. while x <
		// currleftmenulen, which for a 200 px menu means up to 199. Beyond that the last layout
		// stays.
		if(onsidedwon==1 && catx.currleftmenu!=null && catx.currmenu==null && sjxzb-catx.currleftmenulen<0)
		{
        	// Visibility is set on every step because an earlier close animation left the menu
        	// INVISIBLE.
        	catx.currleftmenu.setVisibility(View.VISIBLE);	
			catx.currleftmenu.layout(sjxzb-catx.currleftmenulen, catx.DISPALY_MAINTOP, sjxzb, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			catx.root.layout(sjxzb, catx.DISPALY_MAINTOP, sjxzb+catx.DISPLAY_WIDTH, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
	}
		else if(onsidedwon==2 && catx.currrightmenu!=null && catx.currmenu==null && sjxzb+catx.currrightmenulen>catx.DISPLAY_WIDTH)
		{
        	catx.currrightmenu.setVisibility(View.VISIBLE);	
			catx.currrightmenu.layout(sjxzb, catx.DISPALY_MAINTOP, sjxzb+catx.currrightmenulen, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
			catx.root.layout(sjxzb-catx.DISPLAY_WIDTH, catx.DISPALY_MAINTOP, sjxzb, catx.DISPLAY_HEIGHT+catx.DISPALY_MAINTOP);
		}
		
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0) 
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}
}

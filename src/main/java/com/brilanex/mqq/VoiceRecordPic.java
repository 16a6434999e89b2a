/*
 * Shows a voice-recording overlay centred on the activity's root layout: a fixed background image
 * with a level indicator on top. The indicator's frame is swapped as volume readings arrive. init
 * builds and adds both views. setFB, and stop, which removes them, post their work to the UI
 * thread. setFB relies on init having already created htimgview.
 */
package com.brilanex.mqq;

import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class VoiceRecordPic {
	
	public ImageView htimgview = null;
	public ImageView imageView = null;
	private  CodingoneActivity contex =null;
	/**
	 * Keeps the activity, which supplies the assets, the display size and scale, and the mainroot
	 * layout that the views join.
	 */
	public VoiceRecordPic(CodingoneActivity c){
		contex = c;
	}
	/**
	 * Views are added directly here rather than posted, so this must run on the UI thread. An
	 * asset error is printed, and any view not yet created is left out.
	 */
	public void init(){
		try {
			RelativeLayout.LayoutParams lparams ;
			
			imageView = new ImageView(contex);
			InputStream in = contex.getAssets().open("MSGSEND/voice/record_bg.png");
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		
			 // The margins centre the scaled square. With width 1080 and scale 2, the side is 396
			 // and the left margin is (1080-396)/2 = 342.
			 lparams  = new RelativeLayout.LayoutParams((int)(198f*CodingoneActivity.DISPLAY_SCALE),(int)(198f*CodingoneActivity.DISPLAY_SCALE));
			
			 lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			 lparams.topMargin=(int) ((contex.DISPLAY_HEIGHT-(198f*CodingoneActivity.DISPLAY_SCALE))/2); 
			 lparams.leftMargin=(int) ((contex.DISPLAY_WIDTH-(198f*CodingoneActivity.DISPLAY_SCALE))/2);
			 
			 imageView.setLayoutParams(lparams);
	
			contex.mainroot.addView(imageView);
			
			 htimgview = new ImageView(contex);
			in = contex.getAssets().open("MSGSEND/voice/record_animate_1.png");
			htimgview.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		
			 // The indicator is centred with the same formula, so it sits in the middle of the
			 // background.
			 lparams  = new RelativeLayout.LayoutParams((int)(75f*CodingoneActivity.DISPLAY_SCALE),(int)(111f*CodingoneActivity.DISPLAY_SCALE));
			
			 lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			 lparams.topMargin=(int) ((contex.DISPLAY_HEIGHT-(111f*CodingoneActivity.DISPLAY_SCALE))/2); 
			 lparams.leftMargin=(int) ((contex.DISPLAY_WIDTH-(75f*CodingoneActivity.DISPLAY_SCALE))/2);
			 
			 htimgview.setLayoutParams(lparams);
	
			contex.mainroot.addView(htimgview);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stop(){
		contex.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The null checks let stop run even when init never created a view.
				if(imageView!=null) contex.mainroot.removeView(imageView);
				if(htimgview!=null) contex.mainroot.removeView(htimgview);
			}
		});
		
	}
	public void setFB(final int fb){
		contex.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// map the volume level to one of the animation frames
				int dbtb = 1;
				
				// Levels up to 400 keep frame 1, and 750 and above uses frame 14. In between,
				// each 25 units steps one frame, so a level of 500 gives (500-400)/25+1 = frame 5.
				if(fb>=750){
					dbtb=14;
				}else if(fb>400){
					dbtb=(fb-400)/25+1;
				}
				// Each reading opens and decodes its frame asset afresh.
				try {
					InputStream in = contex.getAssets().open("MSGSEND/voice/record_animate_"+dbtb+".png");
					htimgview.setImageBitmap(BitmapFactory.decodeStream(in));
					in.close();
					
					htimgview.invalidate();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
}

/* Stand-in for the album picker: lists the device's pictures (MediaStore), lets up to
 * PublicWay.num be chosen (a chosen one is dimmed), in PublicWay's colours; "完成" puts them in
 * Bimp.tempSelectBitmap and answers RESULT_OK with picnum. */
package com.king.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
	final ArrayList<String> chosen = new ArrayList<String>();
	public Button done;
	public GridLayout grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#" + PublicWay.colorback));
		done = new Button(this);
		done.setTextColor(Color.parseColor("#" + PublicWay.colortext));
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				for (String p : chosen) {
					Bimp.tempSelectBitmap.add(new ImageItem(p));
				}
				setResult(RESULT_OK, new Intent().putExtra("picnum", chosen.size()));
				finish();
			}
		});
		root.addView(done);
		grid = new GridLayout(this);
		grid.setColumnCount(3);
		ScrollView sv = new ScrollView(this);
		sv.addView(grid);
		root.addView(sv);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		while (c != null && c.moveToNext()) {
			final String path = c.getString(0);
			final ImageView iv = new ImageView(this);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 8;
			iv.setImageBitmap(BitmapFactory.decodeFile(path, o));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chosen.remove(path)) {
						iv.setAlpha(1f);
					} else if (chosen.size() < PublicWay.num) {
						chosen.add(path);
						iv.setAlpha(0.4f);
					}
				}
			});
			grid.addView(iv, new GridLayout.LayoutParams());
		}
		if (c != null) {
			c.close();
		}
		setContentView(root);
	}
}

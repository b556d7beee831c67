/*
 * Extends the platform Gallery into a slide show that advances on its own. start builds one
 * Drawable per bundled picture, preferring a local file named after the last segment of the
 * matching server path. It then creates one dot per slide, installs the adapter and the selection
 * and click listeners, marks dot 0 and starts the timer. The next runnable, startTimer and
 * stopTimer share the running flag; next reposts itself only while running is true and there is
 * more than one slide. The decoded bitmaps and drawables stay reachable through the two getters at
 * the end.
 */
package com.team.child.adv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.team.child.util.Utils;

import java.io.File;

/**
 * The home page carousel. Each slide shows the local copy of its server image when one has been
 * downloaded, else the bundled picture; a timer moves to the next slide and the dot of the
 * current slide is marked.
 */
@SuppressWarnings("deprecation")
public class MyAdGallery extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private Drawable[] drawables;
	private Bitmap[] bitmaps;
	private ImageView[] dots;
	private int focusedDot;
	private int normalDot;
	/**
	 * Delay in milliseconds between slides; start replaces this default.
	 */
	private int switchTime = 3000;
	/**
	 * Keeps startTimer from posting next twice, and lets stopTimer end the chain of reposts.
	 */
	private boolean running;
	private MyOnItemClickListener itemClickListener;
	/**
	 * Bound to the thread that creates the view, which is where next then runs.
	 */
	private final Handler handler = new Handler();

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (running && drawables != null && drawables.length > 1) {
				// Wraps around: with 3 slides, position 2 moves to (2+1)%3 = 0.
				setSelection((getSelectedItemPosition() + 1) % drawables.length, true);
				markDot(getSelectedItemPosition());
				handler.postDelayed(this, switchTime);
			}
		}
	};

	public MyAdGallery(Context context) {
		super(context);
	}

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param mris the slides' server paths; "" means none
	 * @param imageIds the bundled pictures, one a slide
	 * @param switchTime milliseconds a slide stays
	 * @param ovalLayout where the dots go
	 */
	public void start(Context context, String[] mris, int[] imageIds, int switchTime, LinearLayout ovalLayout,
			int focusedDot, int normalDot) {
		this.switchTime = switchTime;
		this.focusedDot = focusedDot;
		this.normalDot = normalDot;
		// The slide count comes from imageIds, so extra mris entries are ignored, and a slide with
		// no matching entry is treated as having no server path.
		int n = imageIds.length;
		drawables = new Drawable[n];
		bitmaps = new Bitmap[n];
		for (int i = 0; i < n; i++) {
			String path = i < mris.length ? mris[i] : "";
			if (path != null && path.length() > 0) {
				// Only the name after the last "/" is used; e.g. "ad/img/a.jpg" looks for a.jpg. A
				// path without "/" is used whole, because lastIndexOf returns -1 and the substring
				// starts at 0.
				File f = new File(Utils.getsaveImgPath() + path.substring(path.lastIndexOf("/") + 1));
				if (f.exists()) {
					// decodeFile returns null for a file it cannot decode, and the slide then
					// falls back to its bundled picture.
					bitmaps[i] = BitmapFactory.decodeFile(f.getAbsolutePath());
				}
			}
			drawables[i] = bitmaps[i] != null ? new BitmapDrawable(getResources(), bitmaps[i])
					: getResources().getDrawable(imageIds[i]);
		}
		// dots always has n entries, but they stay null when ovalLayout is null, and markDot skips
		// null entries.
		dots = new ImageView[n];
		if (ovalLayout != null) {
			// Clearing first keeps a repeated start from adding a second row of dots.
			ovalLayout.removeAllViews();
			for (int i = 0; i < n; i++) {
				dots[i] = new ImageView(context);
				dots[i].setPadding(6, 0, 6, 0);
				ovalLayout.addView(dots[i]);
			}
		}
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return drawables.length;
			}

			@Override
			public Object getItem(int position) {
				return drawables[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setImageDrawable(drawables[position]);
				return iv;
			}
		});
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				markDot(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
		markDot(0);
		// If a chain is already running from an earlier start, startTimer returns at once, and the
		// existing chain uses the new switchTime on its next repost.
		startTimer();
	}

	private void markDot(int index) {
		if (dots == null) {
			return;
		}
		for (int i = 0; i < dots.length; i++) {
			if (dots[i] != null) {
				dots[i].setImageResource(i == index ? focusedDot : normalDot);
			}
		}
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void startTimer() {
		// Does nothing before start has built drawables, or while a chain is already posted.
		if (drawables == null || running) {
			return;
		}
		running = true;
		handler.postDelayed(next, switchTime);
	}

	/**
	 * removeCallbacks drops a pending post, and clearing running stops next from reposting if it
	 * is already executing.
	 */
	public void stopTimer() {
		running = false;
		handler.removeCallbacks(next);
	}

	/**
	 * Return the arrays themselves, not copies; an entry of bitmaps is null where that slide uses
	 * its bundled picture.
	 */
	public Drawable[] getreleasedrae() {
		return drawables;
	}

	public Bitmap[] getreleasebmp() {
		return bitmaps;
	}
}

/*
 * A Gallery that moves one item per fling by sending D-pad key presses instead of scrolling
 * freely. When ENABLE_AUTOSCROLL is true, each constructor posts a delayed message to mHandler.
 * The handler then advances the selection one item and posts itself again, wrapping to item 0
 * after MAX_GALLERY_ITEM_COUNT.
 */
package com.ralrorix.framework.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomerGallery extends Gallery {

	/**
	 * Delay in milliseconds between auto-advance steps: 10 * 1000 gives 10 seconds.
	 */
	private int AUTO_SCROLL_DURATION = 10 * 1000;
	private boolean ENABLE_AUTOSCROLL = false;
	
	public CustomerGallery(Context context) {
		super(context);
		if (ENABLE_AUTOSCROLL) {
			// mHandler is a field initializer, so it is already set when a constructor body runs.
			mHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DURATION);
		}
		
	}
	
	public CustomerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (ENABLE_AUTOSCROLL) {
			mHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DURATION);
		}
	}
	
	public CustomerGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (ENABLE_AUTOSCROLL) {
			mHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DURATION);
		}
	}
	
	/**
	 * Returning true skips Gallery's own fling momentum, so each fling moves exactly one item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
	
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
	
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		return true;
	}
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger ended right of where it started, which sends DPAD_LEFT and selects
		// the previous item.
		return e2.getX() > e1.getX();
	}
	
	int position = 0;
	private int MAX_GALLERY_ITEM_COUNT = 3;
	
	public void setMaxItemCount(int maxCount) {
		MAX_GALLERY_ITEM_COUNT = maxCount;
	}
	
	private void autoScrollGallery() {
		if (!ENABLE_AUTOSCROLL) {
			return;
		}
		position = getSelectedItemPosition();
		position++;
		
		// With a maximum of 3 and item 2 selected, position becomes 3, so the selection wraps to 0
		// with animation.
		if (MAX_GALLERY_ITEM_COUNT == position) {
			position = 0;
			setSelection(position, true);
		} else {
			int kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			onKeyDown(kEvent, null);
		}
	}
	
	/**
	 * Presses right position times from the current selection. A position above
	 * MAX_GALLERY_ITEM_COUNT is ignored, and zero or less moves nothing.
	 */
	public void autoScrollToPosition(int position) {
		if (position > MAX_GALLERY_ITEM_COUNT) {
			return;
		}
		
		int i = 0;
		while (i < position) {
			int kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			onKeyDown(kEvent, null);
			i++;
		}
	}
	
	/**
	 * Each message re-posts itself, so once started the cycle repeats every AUTO_SCROLL_DURATION.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			autoScrollGallery();
			mHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DURATION);
		}
	};
	
}

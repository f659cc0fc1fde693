/*
 * Drives a PagedView of three text pages with synthetic left swipes and scrollToPage calls. Each
 * listener callback goes into mEvents as "start", "stop" or "previous>new", and the whole sequence
 * is compared at the end. The pager is measured and laid out at 320x480 before any touch.
 */
package com.ralrorix.framework.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorix.quechao.testing.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PagedViewTest extends AppTestBase {

    /**
     * Listener callbacks in arrival order; a page change from 0 to 1 is stored as "0>1".
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Test
    public void swipesPageThroughTheAdapterAndEachChangeIsReported() {
        PagedView pager = new PagedView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        pager.setAdapter(new PagedAdapter() {
            public int getCount() {
                return 3;
            }

            public Object getItem(int position) {
                return "page " + position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when one is passed, so a recycled row only gets new text.
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                view.setText((String) getItem(position));
                return view;
            }
        });
        pager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                mEvents.add(previousPage + ">" + newPage);
            }

            public void onStartTracking(PagedView pagedView) {
                mEvents.add("start");
            }

            public void onStopTracking(PagedView pagedView) {
                mEvents.add("stop");
            }
        });
        // Fixes the pager at 320 pixels wide, so each page is 320 pixels and a 280-pixel swipe
        // covers most of one page.
        pager.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 480);

        swipeLeft(pager);
        swipeLeft(pager);
        // The third swipe starts on the last page, page 2: it still reports start and stop but no
        // page change.
        swipeLeft(pager);
        pager.scrollToPage(0);
        // A negative page adds no event. The final scroll offset is still 0, the first page's
        // position.
        pager.scrollToPage(-1);

        assertEquals(Arrays.asList("start", "stop", "0>1", "start", "stop", "1>2", "start", "stop", "2>0"), mEvents);
        assertEquals(0, pager.getScrollX());
    }

    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        // The finger moves left from x=300 to x=20, 280 pixels in five steps, at a fixed y of 200.
        float[] xs = {300, 240, 180, 120, 60, 20};
        for (int i = 0; i < xs.length; i++) {
            // First point is ACTION_DOWN, last is ACTION_UP, the four between are ACTION_MOVE.
            // Event times step 10 ms from the down time, so each swipe lasts 50 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, xs[i], 200, 0);
            view.dispatchTouchEvent(event);
            // MotionEvent.obtain takes events from a pool, so each one is recycled once
            // dispatched.
            event.recycle();
        }
    }
}

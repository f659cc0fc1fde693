package com.ralrorix.quechao.testing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Steps on the home screen shared by its tests and the launcher run: a fling and the texts shown.
 */
public final class HomeSteps {

    private HomeSteps() {
    }

    /** A quick horizontal drag over the view, from x fromX to x toX. */
    public static void fling(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, fromX + (toX - fromX) * i / 4, 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The texts of the shown text views under view, in drawing order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

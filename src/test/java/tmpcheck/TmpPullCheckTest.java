package tmpcheck;

import static org.junit.Assert.*;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.quechao.testing.AppTestBase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TmpPullCheckTest extends AppTestBase {
    int refreshes;
    @Test
    public void pull() {
        PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setOnRefreshListener(() -> refreshes++);
        list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        assertEquals(3, list.getCount());
        assertEquals("a", list.getItemAtPosition(1));
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 120, 200, 200};
        for (int i = 0; i < ys.length; i++) {
            int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, a, 100, ys[i], 0);
            list.dispatchTouchEvent(e);
        }
        assertEquals(1, refreshes);
        list.onRefreshComplete();
    }
}

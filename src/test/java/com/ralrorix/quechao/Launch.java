package com.ralrorix.quechao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.module.core.model.SignUpResponse;
import com.ralrorix.module.core.activity.SignInJobsTest;
import com.ralrorix.module.core.model.SignUpTask;
import com.ralrorix.quechao.testing.AppTestBase;
import com.ralrorix.quechao.testing.HomeSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host part (run by stubs/run, not by the tests): starts the app from its
 * launcher intent on the stand-ins as a phone would, with an account made through the app's
 * sign-up, prints what the home screen shows and saves screenshots of both grid pages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// ManagedDialogs: dialogs shown with arguments (the new-version dialog) are made as Android makes them
@Config(qualifiers = "w320dp-h480dp-mdpi", shadows = SignInJobsTest.ManagedDialogs.class)
public class Launch extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignUpResponse account = new SignUpResponse(run(new SignUpTask()).getResponseJsonObject());
        AppPreference.getInstance(app).storeSignUpInfo(account.getAccountId(), account.getUserId(),
                account.getUserPassword());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app.getPackageName(), resolved.activityInfo.name);
        Class<? extends Activity> screen = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        System.out.println("launching " + resolved.activityInfo.name + " as user " + account.getUserId());
        final Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        final TextView notify = activity.findViewById(R.id.main_layout_notify_btn);
        final ViewGroup banner = activity.findViewById(R.id.main_layout_paged_view);
        waitFor(() -> notify.getText().length() > 0 && banner.getChildCount() > 0
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // the host's GPS gives a fix, and meanwhile the rest of the start-up answers
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        JSONObject user = server.store.users.get(account.getUserId());
        System.out.println("location on the stand-in: " + user.opt("lat") + ", " + user.opt("lng"));

        // Robolectric's removeDialog leaves a please-wait dialog showing: only other dialogs are shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            List<String> texts = new ArrayList<String>();
            HomeSteps.texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + texts);
        }
        show(activity, "home-page1.png");
        HomeSteps.fling(activity.findViewById(R.id.main_layout_first_gridview), 280, 40);
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "home-page2.png");
    }

    /** Prints the texts on screen and saves the window as a PNG under the build directory. */
    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        HomeSteps.texts(decor, texts);
        System.out.println("screen: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("build.dir", "target"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}

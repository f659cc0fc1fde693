/*
 * Checks that an AsyncImageView loads a picture from the stub server in the background. A second
 * view given the same URL then shows the very same Bitmap at once, and setting a null URL clears
 * the view's drawable.
 */
package com.ralrorix.framework.greendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralrorix.quechao.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageViewTest extends AppTestBase {

    /** A 180-pixel square of 0x3366cc that the Sina stand-in serves. */
    private static final String PICTURE = "http://localhost:" + StubServer.WEIBO_PORT + "/180/avatar.png";

    @Test
    public void showsTheServedPictureAndASecondViewTakesItFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AsyncImageView first = new AsyncImageView(context);
        first.setUrl(PICTURE);
        // Right after setUrl the drawable is still null, so the first view does not load the
        // picture synchronously; the next line polls until it appears.
        assertNull(first.getDrawable());
        waitFor(() -> first.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(180, shown.getWidth());
        assertEquals(0xff3366cc, shown.getPixel(90, 90));

        AsyncImageView second = new AsyncImageView(context);
        second.setUrl(PICTURE);
        // assertSame, not assertEquals: the second view already holds the first view's Bitmap
        // object when setUrl returns, with no wait.
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());

        second.setUrl(null);
        assertNull(second.getDrawable());
    }
}

package com.talnebex.skazka_n_8_1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GameView view;
    private Bitmap frame;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(530000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private void surface(boolean created) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(view.getHolder());
            else callback.surfaceDestroyed(view.getHolder());
        }
    }

    private void draw(int frames) {
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < frames; i++) view.onDraw(canvas);
    }

    private void touch(int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // A press after the 300 ms guard, then the flip it starts drawn to its end.
    private void tap(float x, float y) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(301));
        touch(MotionEvent.ACTION_DOWN, x, y);
        draw(8);
    }

    private void swipe(float fromY, float toY) {
        tap(view.getWidth() / 2f, fromY);
        touch(MotionEvent.ACTION_MOVE, view.getWidth() / 2f, toY);
        draw(8);
    }

    private int color(int drawable) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    private int position() {
        return view.myMediaPlayer.getCurrentPosition();
    }

    private float side() {
        return view.getWidth() / 7f;
    }

    @Test
    public void launchOpensTheCoverFullScreenWithNarration() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        surface(true);
        assertEquals(16, view.myBmpList.size());
        assertTrue(view.myMediaPlayer.isPlaying());
        draw(1);
        assertEquals(color(R.drawable.sk1), frame.getPixel(view.getWidth() - 2, view.getHeight() - 2));
        assertEquals(color(R.drawable.sk1), frame.getPixel(2, 2));
    }
}

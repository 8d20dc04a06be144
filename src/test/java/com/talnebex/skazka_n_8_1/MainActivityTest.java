/*
 * Drives MainActivity under Robolectric with native graphics. The surface's appearing and going
 * away is imitated by calling the holder callbacks, and frames are drawn by calling onDraw on the
 * test thread into an off-screen bitmap. Touches go straight to the view, and what was drawn is
 * checked by comparing single frame pixels with each drawable's top-left pixel. Narration is read
 * from the view's MediaPlayer, ad shows are counted from the stub's log lines, and pages are read
 * from the activity's preferences. Tests set view fields such as myPage and myLastClick directly
 * to jump to a page or to get past the press guard.
 */
package com.talnebex.skazka_n_8_1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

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
        // Every media source reports a 530000 ms length and prepares with no delay, so seeks to
        // the page offsets below land inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(530000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The bitmap is sized to the laid-out view, so pixel coordinates in the asserts match view
        // coordinates.
        frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private void surface(boolean created) {
        // Calls each registered callback on the fake holder, which is what the asserts show
        // starting or stopping narration and the drawing thread.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(view.getHolder());
            else callback.surfaceDestroyed(view.getHolder());
        }
    }

    private void draw(int frames) {
        Canvas canvas = new Canvas(frame);
        // Drawing here, rather than through GameManager, makes the number of frames exact and
        // independent of timing.
        for (int i = 0; i < frames; i++) view.onDraw(canvas);
    }

    private void touch(int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // A press once the 300 ms guard (on the real clock) has passed.
    private void press(float x, float y) {
        // Subtracting again on every press keeps each press outside the guard without sleeping.
        view.myLastClick -= 301;
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    // A press, then the flip it starts drawn to its end.
    private void tap(float x, float y) {
        press(x, y);
        // A flip finishes on its seventh frame, as flipTakesFlipcountFramesAndResumesPlayback
        // shows, so eight frames always complete it.
        draw(8);
    }

    private void swipe(float fromY, float toY) {
        tap(view.getWidth() / 2f, fromY);
        // Per the asserts, moving up a sixth of the height turns forward and moving down a sixth
        // turns back, while a twentieth does nothing.
        touch(MotionEvent.ACTION_MOVE, view.getWidth() / 2f, toY);
        draw(8);
    }

    private int color(int drawable) {
        // This one pixel serves as a fingerprint of which image was drawn at a spot in the frame.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    private int position() {
        // Idling runs any pending player callbacks before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        return view.myMediaPlayer.getCurrentPosition();
    }

    private float side() {
        // A seventh of the width is the cell size used for the play/pause button, which sits in
        // the first column of the second row.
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
        // The cover fills the frame from corner to corner, with no button drawn over either
        // corner.
        assertEquals(color(R.drawable.sk1), frame.getPixel(view.getWidth() - 2, view.getHeight() - 2));
        assertEquals(color(R.drawable.sk1), frame.getPixel(2, 2));
    }

    // The surface is created and a tap on the cover has opened page 1.
    private void openBook() {
        surface(true);
        tap(1, 1);
    }

    private void assertPage(int page, int drawable) {
        assertEquals(page, view.myPage);
        // State 0 means no flip is in progress, and the top-middle pixel shows which page image is
        // up.
        assertEquals(0, view.myPushBtnState);
        assertEquals(color(drawable), frame.getPixel(view.getWidth() / 2, 2));
    }

    @Test
    public void coverTapStartsPageOne() {
        surface(true);
        press(view.getWidth() / 2f, view.getHeight() / 2f);
        // The page and flip state change on the press itself, before any frame is drawn. 28600,
        // 58700 and 83800 are the narration positions these tests expect for pages 1, 2 and 3.
        assertEquals(1, view.myPage);
        assertEquals(1, view.myPushBtnState);
        assertEquals(28600, position());
    }

    @Test
    public void nextPageByButtonAndSwipeButNotPastTheLast() {
        openBook();
        tap(view.getWidth() - 2, view.getHeight() - 2);
        assertPage(2, R.drawable.sk3);
        assertEquals(58700, position());
        swipe(view.getHeight() / 2f, view.getHeight() / 3f);
        assertPage(3, R.drawable.sk4);
        swipe(view.getHeight() / 2f, view.getHeight() * 0.45f);
        assertPage(3, R.drawable.sk4);
        // Setting myPage jumps close to the end. On the last page the bottom-right corner shows
        // the page image, not a next button, and neither a tap nor a swipe goes past it.
        view.myPage = 14;
        tap(view.getWidth() - 2, view.getHeight() - 2);
        assertPage(15, R.drawable.sk16);
        assertEquals(color(R.drawable.sk16), frame.getPixel(view.getWidth() - 2, view.getHeight() - 2));
        tap(view.getWidth() - 2, view.getHeight() - 2);
        swipe(view.getHeight() / 2f, view.getHeight() / 3f);
        assertPage(15, R.drawable.sk16);
    }

    @Test
    public void previousPageByButtonAndSwipeButNeverToTheCover() {
        openBook();
        view.myPage = 3;
        // The top-right corner steps back a page. From page 1, neither it nor a downward swipe
        // returns to the cover.
        tap(view.getWidth() - 2, 2);
        assertPage(2, R.drawable.sk3);
        assertEquals(58700, position());
        swipe(view.getHeight() / 3f, view.getHeight() / 2f);
        assertPage(1, R.drawable.sk2);
        tap(view.getWidth() - 2, 2);
        swipe(view.getHeight() / 3f, view.getHeight() / 2f);
        assertPage(1, R.drawable.sk2);
    }

    @Test
    public void reloadReturnsToTheCoverWithABackwardFlip() {
        openBook();
        // The top-left corner starts a backward flip (state 2) and rewinds narration to 0. The
        // flip then lands on the cover.
        press(2, 2);
        assertEquals(2, view.myPushBtnState);
        assertEquals(0, position());
        draw(8);
        assertPage(0, R.drawable.sk1);
    }

    @Test
    public void playPauseTogglesNarrationAndItsImage() {
        openBook();
        float y = side() * 1.5f;
        assertEquals(color(R.drawable.btn_pause), frame.getPixel(2, (int) side() + 2));
        tap(side() / 2, y);
        assertFalse(view.myMediaPlayer.isPlaying());
        assertEquals(color(R.drawable.btn_play), frame.getPixel(2, (int) side() + 2));
        tap(side() / 2, y);
        assertTrue(view.myMediaPlayer.isPlaying());
        assertEquals(color(R.drawable.btn_pause), frame.getPixel(2, (int) side() + 2));
    }

    @Test
    public void narrationPassingThePageEndTurnsThePage() {
        openBook();
        // ShadowMediaPlayer derives the playback position from the shadowed clock. Stopping 100 ms
        // before page 2's offset keeps page 1, and stepping 100 ms past it turns the page on the
        // next frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(58700 - position() - 100));
        draw(1);
        assertEquals(1, view.myPage);
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        draw(1);
        assertEquals(2, view.myPage);
        assertEquals(1, view.myPushBtnState);
    }

    @Test
    public void flipTakesFlipcountFramesAndResumesPlayback() {
        openBook();
        // With narration paused, the flip is half drawn after six frames: the old page is on top
        // and the new one at the bottom. The seventh frame ends it, and playback resumes even
        // though it was paused.
        tap(side() / 2, side() * 1.5f);
        press(view.getWidth() - 2, view.getHeight() - 2);
        draw(6);
        assertEquals(color(R.drawable.sk2), frame.getPixel(view.getWidth() / 2, 2));
        assertEquals(color(R.drawable.sk3), frame.getPixel(view.getWidth() / 2, view.getHeight() - 2));
        assertFalse(view.myMediaPlayer.isPlaying());
        draw(1);
        assertPage(2, R.drawable.sk3);
        assertTrue(view.myMediaPlayer.isPlaying());
    }

    private void restart() {
        // A full lifecycle round trip with no surface callbacks, so only the activity hooks run.
        controller.pause().stop().restart().start().resume();
    }

    private int adShows() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    private static List<Thread> drawingThreads() {
        // Every live GameManager in the JVM counts here, including threads left over from earlier
        // tests.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof GameManager).collect(Collectors.toList());
    }

    @Test
    public void pauseSavesThePageAndStartRestoresIt() {
        openBook();
        view.myPage = 3;
        controller.pause();
        assertFalse(view.myMediaPlayer.isPlaying());
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(3, settings.getInt("IsPageNumber", -1));
        assertFalse(settings.getBoolean("IS_SHOW_AD_FIRST_TIME", true));
        surface(false);
        // Zeroing the page shows that the value restored on start comes from the preferences.
        view.myPage = 0;
        controller.stop().restart().start().resume();
        assertEquals(3, view.myPage);
        surface(true);
        assertEquals(83800, position());
        draw(1);
        assertEquals(color(R.drawable.sk4), frame.getPixel(view.getWidth() / 2, 2));
        // Pausing on the last page stores 0, so the next start opens the cover.
        view.myPage = 15;
        controller.pause();
        assertEquals(0, settings.getInt("IsPageNumber", -1));
    }

    @Test
    public void adsShowOnceFirstAndOnEachArrivalAtTheLastPage() {
        // No ad shows at launch. The first opening of the book shows one, and each further arrival
        // at the last page shows one too. The stub unloads on every show, and a restart comes
        // before each later arrival the test expects to log.
        surface(true);
        draw(1);
        assertEquals(0, adShows());
        tap(1, 1);
        assertEquals(1, adShows());
        view.myPage = 14;
        restart();
        draw(1);
        assertEquals(1, adShows());
        tap(view.getWidth() - 2, view.getHeight() - 2);
        assertEquals(2, adShows());
        tap(view.getWidth() - 2, 2);
        restart();
        tap(view.getWidth() - 2, view.getHeight() - 2);
        assertEquals(3, adShows());
    }

    @Test
    public void optionsMenuInflates() {
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, view).getMenu()));
    }

    @Test
    public void surfaceDestroyedStopsNarrationAndDrawingThread() {
        List<Thread> others = drawingThreads();
        surface(true);
        List<Thread> drawing = drawingThreads();
        // Removing threads that existed before creation isolates the one this surface started.
        // That it is dead right after the callback means destruction waits for it to end.
        drawing.removeAll(others);
        assertEquals(1, drawing.size());
        surface(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(view.myMediaPlayer).getState());
        assertFalse(drawing.get(0).isAlive());
    }

    @Test
    public void repeatedPressesAndMissedTapsChangeNothing() {
        openBook();
        tap(side() / 2, side() * 1.5f);
        // An unbackdated press falls inside the guard, so the button does not toggle back. A tap
        // in the middle of a page then changes nothing.
        touch(MotionEvent.ACTION_DOWN, side() / 2, side() * 1.5f);
        assertFalse(view.myMediaPlayer.isPlaying());
        tap(view.getWidth() / 2f, view.getHeight() / 2f);
        assertFalse(view.myMediaPlayer.isPlaying());
        assertPage(1, R.drawable.sk2);
        Button button = new Button(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 5, 5);
        // A 10-pixel button at (5, 5) is hit only when 5 < x < 15 and 5 < y < 15. Both edges are
        // excluded, and a hidden button is never hit.
        assertTrue(button.isClicked(6, 14));
        assertFalse(button.isClicked(5, 6));
        assertFalse(button.isClicked(6, 15));
        button.setVisible(false);
        assertFalse(button.isClicked(6, 6));
    }
}

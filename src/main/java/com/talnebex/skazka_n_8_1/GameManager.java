/*
 * Runs a loop on its own thread that locks the view's surface canvas, has the view draw into it,
 * posts it, and then sleeps out the rest of a 50 ms tick. setRunning(false) ends the loop after
 * its current pass.
 */
package com.talnebex.skazka_n_8_1;

import android.graphics.Canvas;

// Drawing thread: draws the view's frames at a steady rate while it runs.
public class GameManager extends Thread {
    private static final long FPS = 20;
    private GameView view;
    private volatile boolean running = false;

    public GameManager(GameView view) {
        this.view = view;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        long ticksPS = 1000 / FPS;
        while (running) {
            long startTime = System.currentTimeMillis();
            Canvas c = view.getHolder().lockCanvas();
            // The canvas can be null while no surface exists, and then the frame is skipped.
            if (c != null) {
                try {
                    view.onDraw(c);
                } finally {
                    view.getHolder().unlockCanvasAndPost(c);
                }
            }
            long sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
            try {
                // A frame that overran its tick still sleeps 10 ms, so the loop never spins
                // without pausing.
                sleep(sleepTime > 0 ? sleepTime : 10);
            } catch (InterruptedException e) {}
        }
    }
}

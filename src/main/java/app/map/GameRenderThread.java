/*
 * Runs a render loop on its own thread. Each pass first drains the queued Runnables under a lock.
 * It then draws one frame through the subclass if rendering is running, a surface is set and fewer
 * than ten canvas failures have happened in a row. Last, it sleeps out the rest of getFrameDelay,
 * or 200 ms if nothing was drawn. The surfaceCreated and surfaceChanged callbacks and every
 * request method only queue tasks, so the surface fields change on the loop's own thread at the
 * start of a pass. The loop returns once the thread is interrupted or stopRequested is set.
 */
package app.map;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import app.log.Logger;
import time.DurationFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class GameRenderThread extends Thread implements SurfaceHolder.Callback {
    private final Lock lock = new ReentrantLock();
    /**
     * Cleared by stopRendering or by an interrupted sleep; while false the loop keeps going but
     * idles at 200 ms per pass without drawing.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    private SurfaceHolder surfaceHolder;
    /**
     * Once true, run() returns at its next check without running the tasks still queued.
     */
    private boolean stopRequested = false;
    /**
     * Counts null canvases in a row; at 10 the loop stops drawing until applySurface resets it to
     * zero.
     */
    private int errorCount = 0;
    private List<Runnable> pendingTasks = null;

    private void applySurfaceChange(SurfaceHolder holder, int width, int height) {
        if (this.isRecreatable()) {
            this.stopRequested = false;
        }

        this.surfaceHolder = holder;
        this.onSurfaceSized(width, height);
    }

    /**
     * Detaches the list before running it, so a task that calls postTask queues into a fresh list
     * for the next pass (the reentrant lock lets this thread lock again); callers must check that
     * pendingTasks is non-null first.
     */
    private void runPendingTasks() {
        this.lock.lock();

        try {
            List<Runnable> tasks = this.pendingTasks;
            this.pendingTasks = null;
            for (Runnable task : tasks) {
                task.run();
            }
        } finally {
            this.lock.unlock();
        }

    }

    private void clearSurface() {
        this.surfaceHolder = null;
        this.stopRequested = true;
    }

    private void applySurface(SurfaceHolder holder) {
        if (this.isRecreatable()) {
            this.stopRequested = false;
        }

        this.surfaceHolder = holder;
        this.errorCount = 0;
    }

    /**
     * A null canvas counts toward errorCount and skips the frame, while a successful lock resets
     * the count before drawing; posting happens only if the surface is still valid, and an
     * IllegalStateException there is logged so the loop goes on.
     */
    private void drawFrame() {
        if (this.canDraw() && this.surfaceHolder != null) {
            Canvas canvas = this.surfaceHolder.lockCanvas(null);
            if (canvas == null) {
                ++this.errorCount;
                Logger.forTag("RenderThread").log("canvas is null!");
                return;
            }

            this.errorCount = 0;
            this.drawContent(canvas);

            try {
                if (this.surfaceHolder.getSurface().isValid()) {
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (IllegalStateException e) {
                Logger.forTag("RenderThread").logError(e, this.getName() + " Class.java - unlockCanvasAndPost");
            }
        }

    }

    public void requestSurfaceClear() {
        this.postTask(GameRenderThread.this::clearSurface);
    }

    protected void postTask(Runnable task) {
        this.lock.lock();

        try {
            if (this.pendingTasks == null) {
                this.pendingTasks = new ArrayList<>();
            }

            this.pendingTasks.add(task);
        } finally {
            this.lock.unlock();
        }

    }

    @Override
    public void run() {
        while(true) {
            if (!this.isInterrupted() && !this.stopRequested) {
                long millis = DurationFormatter.currentTimeMillis();
                if (this.pendingTasks != null) {
                    this.runPendingTasks();
                }

                long delay = 200L;
                if (this.running.get() && this.surfaceHolder != null && this.errorCount < 10) {
                    this.drawFrame();
                    delay = this.getFrameDelay();
                }

                // Subtracts the time this pass already took: with a 50 ms frame delay and 30 ms
                // spent it sleeps 20 ms, and at 60 ms spent the delay is negative and the next
                // pass starts at once.
                delay += millis - DurationFormatter.currentTimeMillis();
                if (delay > 0L) {
                    try {
                        Thread.sleep(delay);
                        continue;
                    } catch (InterruptedException e) {
                        this.running.set(false);
                        Logger.forTag("RenderThread").log("Canvas interrupted");
                        continue;
                    }
                }

                continue;
            }

            Logger.forTag("RenderThread").log("Canvas exiting and cleaning up");
            return;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        this.postTask(new Runnable() {
            public void run() {
                GameRenderThread.this.applySurfaceChange(holder, width, height);
            }
        });
    }

    protected abstract void onSurfaceSized(int width, int height);

    protected abstract void drawContent(Canvas canvas);

    protected abstract boolean canDraw();

    protected abstract void cleanup();

    public void stopRendering() {
        this.running.set(false);
    }

    public void requestResume() {
        this.postTask(GameRenderThread.this::resumeRunning);
    }

    private void resumeRunning() {
        this.running.set(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // For recreatable subclasses this ends the loop at its next check; otherwise the loop
        // keeps going and runs the queued cleanup on its next pass.
        if (this.isRecreatable()) {
            this.stopRequested = true;
        }

        this.requestDestroy();
    }

    protected boolean isRecreatable() {
        return false;
    }

    public void requestDestroy() {
        this.postTask(this::cleanup);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        this.postTask(new Runnable() {
            public void run() {
                GameRenderThread.this.applySurface(holder);
            }
        });
    }

    protected long getFrameDelay() {
        return 50L;
    }
}

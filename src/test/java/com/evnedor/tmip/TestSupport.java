package com.evnedor.tmip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Lets the main looper and the app's background threads run until a condition holds. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 15 s");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the main looper's tasks one at a time, the clock following them, while pending holds:
	 * pending tells that the task which starts a fetch thread has not run yet, and no task runs
	 * after it.
	 */
	public static void runWhile(BooleanSupplier pending) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (pending.getAsBoolean() && !main.getNextScheduledTaskTime().isZero()) {
			main.runOneTask();
		}
	}

	/** Whether the handler holds a posted task (a Runnable, not a message). */
	public static boolean posted(Handler handler) {
		return queued(handler, m -> m.getCallback() != null) > 0;
	}

	/** How many of the handler's queued messages are what. */
	public static int queued(Handler handler, int what) {
		return queued(handler, m -> m.what == what);
	}

	private static int queued(Handler handler, Predicate<Message> which) {
		int n = 0;
		MessageQueue queue = handler.getLooper().getQueue();
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				if (m.getTarget() == handler && which.test(m)) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Waits, without running the main looper, until the handler holds one of the messages: the
	 * screens' fetch threads change a list's data off the main thread and only then send it, so no
	 * layout may run meanwhile. Gives up after 15 s.
	 */
	public static void answered(Handler handler, int... whats) {
		answered(() -> false, handler, whats);
	}

	/**
	 * The same, or until done shows the change over: setup() runs the main looper, so the answer
	 * may be handled already.
	 */
	public static void answered(BooleanSupplier done, Handler handler, int... whats) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			for (int what : whats) {
				if (handler.hasMessages(what)) {
					return;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Holds a finger on the list's row at index past the long-press time and lifts it; answers the
	 * screen that this started, or null.
	 */
	public static Intent longPress(ListView list, int index) {
		View row = list.getChildAt(index);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + 2 * ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}

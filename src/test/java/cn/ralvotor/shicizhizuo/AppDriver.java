/*
 * Robolectric helpers for the job tests. They build activities through their full lifecycle,
 * follow the intent one screen sent to start the next, run the main looper until posted work is
 * handled, and read the latest dialog, toast or view text. Tests chain them: start the main
 * screen, click, idle, then read what appeared.
 */
package cn.ralvotor.shicizhizuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the job tests: start the app's screens as the user does and read what they show. */
final class AppDriver {
	private AppDriver() {
	}

	static MainActivity startMain() {
		// setup() runs create, start, postCreate, resume and visible, so the returned screen is
		// ready for input.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the screen that the activity asked for, with the intent it sent. */
	static <T extends Activity> T startNext(Activity from, Class<T> screen) {
		// Takes the intent off the queue, so a second call returns the next started activity, or
		// null when none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
		}
		// The activity is built with the caller's intent, so it sees the extras that were sent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() {
		// Runs every task that is due now on the main looper. Tasks that other threads post later
		// need idleUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background threads post their results to it. */
	static void idleUntil(BooleanSupplier done) {
		// Gives up after 60 seconds of wall time. Between checks it sleeps 20 ms, leaving worker
		// threads time to post.
		long end = System.currentTimeMillis() + 60000;
		idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	static AlertDialog dialog() {
		// Null when no dialog has been shown, in which case the helpers below throw.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	static String dialogTitle() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	static void clickDialogButton(int which) {
		// The idle afterwards lets work posted by the click handler run before the caller checks
		// results.
		dialog().getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first view below v that shows exactly this text. */
	static View viewWithText(View v, String text) {
		// Depth-first in child order, so when two views show the same text the earlier one in the
		// tree is returned.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. Meta state is 0, meaning no modifier keys.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Recycled only after dispatch, since the event goes back to the pool.
		e.recycle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

/*
 * Starts the server on port 80, runs the Screen test through JUnitCore, then stops the server,
 * prints each failure's stack trace and exits. Screen finds the manifest's launcher activity and
 * drives it to the resumed state. It then lets the main looper run for one second and walks the
 * window's view tree to print its texts.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the module under Robolectric, our Android host, with the stand-in server of stubs/,
 * opens the manifest's launcher activity and prints the texts on its screen.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		StubServer server = StubServer.start(80);
		// run blocks until the test ends, so the server is up for the whole test.
		Result result = new JUnitCore().run(Screen.class);
		server.stop();
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// The exit status is 0 only when every test passed, and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {

		@Test
		public void show() throws Exception {
			// getLaunchIntentForPackage gives null when the manifest declares no launcher
			// activity; the next line would then throw and fail the test.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start, postCreate, resume and visible.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// This runs the main-looper tasks due within one second of Robolectric's clock, so
			// work the activity posts with short delays appears in the printed texts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("Screen " + launcher.getSimpleName() + ":");
			print(activity.getWindow().getDecorView());
		}

		/**
		 * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree. A
		 * TextView with text is printed and not descended into (buttons are TextViews too), and an
		 * empty one prints nothing.
		 */
		private static void print(View view) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}

package jp.draderel.jses;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.telvivio.stub.StubServer;

/**
 * The app's start on its host (Robolectric), run by the README's start command; not a test. It starts the
 * stand-in server and the launcher, then does what Android does and no more: runs the main looper, starts each
 * screen the app asks for, ends the screens that finish and hands their results back, until the app waits for the
 * user. It prints each screen's class and visible texts and saves a screenshot under target/appstart/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	/** quiet this long (ms) = the app waits for the user */
	private static final long QUIET = 3000;
	private static final long LIMIT = 120000;

	/** A screen of the back stack: who started it for which request, and the results waiting for it. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen starter;
		int requestCode;
		final ArrayList<Object[]> results = new ArrayList<>();
	}

	/** the back stack, bottom first */
	private final ArrayList<Screen> mStack = new ArrayList<>();
	private final File mShots = new File("target/appstart");
	private int mShotNo = 0;
	private int mToasts = 0;

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// the notification permission the launcher asks for, as granted when the app is installed
			shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
			mShots.mkdirs();
			launch(new Intent(Intent.ACTION_MAIN).setClassName(app, IsoukaiSplashActivity.class.getName()), -1);

			long begin = System.currentTimeMillis();
			long quietSince = begin;
			while (System.currentTimeMillis() - quietSince < QUIET && System.currentTimeMillis() - begin < LIMIT) {
				shadowOf(Looper.getMainLooper()).idle();
				if (step()) {
					quietSince = System.currentTimeMillis();
				} else {
					Thread.sleep(50);
				}
			}
			System.out.println(mStack.isEmpty() ? "== the app has closed" : "== the app waits for the user:");
			if (!mStack.isEmpty()) {
				report(top().get(), "waiting");
			}
		} finally {
			StubServer.stop();
		}
	}

	/** One round of the host's work; true if anything happened. */
	private boolean step() {
		boolean changed = printToasts();
		ShadowActivity.IntentForResult next = mStack.isEmpty() ? null : shadowOf(top().get()).getNextStartedActivityForResult();
		if (next != null) {
			launch(next.intent, next.requestCode);
			return true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).controller.get().isFinishing()) {
				finish(i);
				return true;
			}
		}
		return changed;
	}

	/** Starts the screen the top screen asked for. */
	private void launch(Intent intent, int requestCode) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("-- the app asked for " + intent + " (outside the app; not started)");
			return;
		}
		Screen below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (below != null) {
			if (!below.controller.get().isFinishing()) {
				report(below.controller.get(), "covered");
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) {
				below.controller.userLeaving();
			}
			below.controller.pause().windowFocusChanged(false);
		}
		Screen screen = new Screen();
		screen.starter = below;
		screen.requestCode = requestCode;
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("-> " + cls.getSimpleName() + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
			screen.controller = Robolectric.buildActivity(cls, intent);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		mStack.add(screen);
		screen.controller.setup().windowFocusChanged(true);
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
	}

	/**
	 * Ends the screen at i. Its result waits for the screen that asked for it (if that is still open) until that
	 * one comes back; when the top ends, the screen below comes back.
	 */
	private void finish(int i) {
		Screen screen = mStack.remove(i);
		Activity activity = screen.controller.get();
		ShadowActivity shadow = shadowOf(activity);
		report(activity, "finishing, result " + shadow.getResultCode());
		if (screen.requestCode >= 0 && mStack.contains(screen.starter)) {
			screen.starter.results.add(new Object[] { screen.requestCode, shadow.getResultCode(), shadow.getResultIntent() });
		}
		if (i == mStack.size()) {
			screen.controller.pause();
			if (!mStack.isEmpty()) {
				Screen caller = mStack.get(mStack.size() - 1);
				caller.controller.restart();
				for (Object[] result : caller.results) {
					shadowOf(caller.controller.get()).callOnActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
				}
				caller.results.clear();
				caller.controller.resume().windowFocusChanged(true);
			}
		}
		screen.controller.stop().destroy();
	}

	private ActivityController<? extends Activity> top() {
		return mStack.get(mStack.size() - 1).controller;
	}

	private void report(Activity activity, String state) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				texts.append("\n   [dialog]");
				collectTexts(dialog.getWindow().getDecorView(), texts);
			}
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + state + ")" + texts);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(mShots, String.format("%02d_%s.png", ++mShotNo, activity.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				System.out.println("   screenshot " + file);
			} catch (java.io.IOException e) {
				System.out.println("   screenshot failed: " + e);
			}
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private boolean printToasts() {
		if (ShadowToast.shownToastCount() == mToasts) {
			return false;
		}
		mToasts = ShadowToast.shownToastCount();
		System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		return true;
	}
}

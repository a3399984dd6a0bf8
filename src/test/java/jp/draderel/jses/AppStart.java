package jp.draderel.jses;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telvivio.stub.StubServer;

/**
 * The app's start on its host (Robolectric), run by the README's start command; not a test. It starts the
 * stand-in server and the launcher, then does what Android does and no more: runs the main looper, starts each
 * screen the app asks for, ends the screens that finish and hands their results back, until the app waits for the
 * user. It prints each screen's class and visible texts and saves a screenshot under target/appstart/.
 * What the user does comes from -Dappstart.user (default "allow"): steps split by ';', each done when the app waits
 * for the user: tap TEXT-OR-ID-NAME (or a link of the shown page by its text), type ID-NAME TEXT, back, allow / deny
 * (the system's permission dialog; two denials are for good), account NAME (the system's account chooser picks that
 * account; back cancels it), offline, online, wait SECONDS, relaunch (the system had ended the app; the user starts it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppStart.HostWebView.class)
public class AppStart {
	/** quiet this long (ms) = the app waits for the user */
	private static final long QUIET = 3000;
	/**
	 * At most 2 minutes (ms) without a user step; each user step starts the limit again.
	 */
	private static final long LIMIT = 120000;
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).setClassName("jp.draderel.jses", IsoukaiSplashActivity.class.getName());
	/** a tag's attributes: quoted values may hold '<' and '>' */
	private static final String ATTRIBUTES = "((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>";
	/**
	 * Group 1 holds the attributes and group 2 the inner HTML; (?is) ignores case and lets '.'
	 * cross lines.
	 */
	private static final Pattern LINK = Pattern.compile("(?is)<a\\b" + ATTRIBUTES + "(.*?)</a>");
	/**
	 * Only calls with no arguments are matched.
	 */
	private static final Pattern CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(\\)");
	/**
	 * Only double-quoted href values are read.
	 */
	private static final Pattern HREF = Pattern.compile("\\bhref=\"([^\"]*)\"");
	/**
	 * Group 1 is the src of an img tag, double-quoted only.
	 */
	private static final Pattern IMAGE = Pattern.compile("(?i)<img\\b[^>]*\\bsrc=\"([^\"]*)\"");

	/** The host's web view keeps each load for the host, which has no web engine to run it. */
	@Implements(WebView.class)
	public static class HostWebView extends ShadowWebView {
		/**
		 * step() empties this queue and hands each page to the web view's client.
		 */
		final LinkedList<String> mLoads = new LinkedList<>();

		@Override
		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			super.loadUrl(url, headers);
			mLoads.add(url);
		}

		@Override
		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			// The history URL is what onPageFinished receives for data loads; without one,
			// "about:blank" is used.
			mLoads.add(historyUrl == null ? "about:blank" : historyUrl);
		}
	}

	/** A screen of the back stack: who started it for which request, and the results waiting for it. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen starter;
		int requestCode;
		/**
		 * Each entry is { requestCode, resultCode, result Intent }, delivered when this screen
		 * comes back.
		 */
		final ArrayList<Object[]> results = new ArrayList<>();
	}

	/** the back stack, bottom first */
	private final ArrayList<Screen> mStack = new ArrayList<>();
	private final File mShots = new File("target/appstart");
	private int mShotNo = 0;
	private int mToasts = 0;
	/** the user's steps still to do */
	private final LinkedList<String> mSteps = new LinkedList<>();
	/** the permission request the system's dialog shows, and the denials so far */
	private ShadowActivity.PermissionsRequest mAsked, mAnswered;
	private int mDenials = 0;
	/** the system's account chooser the app asked for, and its request */
	private Intent mChooser;
	private int mChooserRequest;
	private NetworkInfo mNetwork;
	/** the app's clock follows the real one */
	private long mClock = System.currentTimeMillis();

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			// Steps are trimmed and empty ones dropped, so a trailing ';' or ";;" does no harm.
			for (String step : System.getProperty("appstart.user", "allow").split(";")) {
				if (!step.trim().isEmpty()) {
					mSteps.add(step.trim());
				}
			}
			mShots.mkdirs();
			launch(LAUNCHER, -1);

			long begin = System.currentTimeMillis();
			long quietSince = begin;
			while (System.currentTimeMillis() - begin < LIMIT) {
				boolean quiet = System.currentTimeMillis() - quietSince >= QUIET;
				// The user acts only once the app has been quiet and a screen is open. Afterwards
				// both clocks restart, giving the app a fresh QUIET and LIMIT.
				if (quiet && !mSteps.isEmpty() && !mStack.isEmpty()) {
					user(mSteps.poll());
					begin = quietSince = System.currentTimeMillis();
					continue;
				}
				pass();
				if (step()) {
					quietSince = System.currentTimeMillis();
				} else if (quiet) {
					// Quiet with no step left to do, or no screen open, ends the run.
					break;
				} else {
					Thread.sleep(50);
				}
			}
			System.out.println(mStack.isEmpty() ? "== the app has closed" : "== the app waits for the user:");
			if (!mStack.isEmpty()) {
				report(top().get(), "waiting");
			}
		} finally {
			// The stub server stops even when the run fails.
			StubServer.stop();
		}
	}

	/** Runs the main looper up to now. */
	private void pass() {
		long now = System.currentTimeMillis();
		// The looper advances by the real time passed, so delayed messages fire when they would on
		// a device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mClock));
		mClock = now;
	}

	/** One round of the host's work; true if anything happened. */
	private boolean step() {
		// Each round does at most one of the screen steps below, so indexes into mStack stay
		// valid.
		boolean changed = printToasts();
		ShadowActivity.PermissionsRequest asked = mStack.isEmpty() ? null : shadowOf(top().get()).getLastRequestedPermission();
		// getLastRequestedPermission keeps returning the last request, so an answered one is not
		// shown again; only one dialog is open at a time.
		if (asked != null && asked != mAnswered && mAsked == null) {
			mAsked = asked;
			System.out.println("   [permission dialog] " + Arrays.toString(mAsked.requestedPermissions));
			// After two denials the system asks no more, so the request is denied at once, without
			// a user step.
			if (mDenials >= 2) {
				answer(false);
			}
			return true;
		}
		// Popping the started intent consumes it; one screen is started per round.
		ShadowActivity.IntentForResult next = mStack.isEmpty() ? null : shadowOf(top().get()).getNextStartedActivityForResult();
		if (next != null) {
			launch(next.intent, next.requestCode);
			return true;
		}
		// a web view's page that has loaded goes to its client; a script the app gives the page is printed
		for (Screen screen : mStack) {
			for (WebView view : webViews(screen.controller.get().getWindow().getDecorView(), new ArrayList<>())) {
				HostWebView web = (HostWebView) shadowOf(view);
				// The update clause sets changed only after a load was taken. Script URLs are
				// printed, never passed to the client.
				for (String url; (url = web.mLoads.poll()) != null; changed = true) {
					if (url.startsWith("javascript:")) {
						System.out.println("   [web] " + url);
					} else if (web.getWebViewClient() != null) {
						web.getWebViewClient().onPageFinished(view, url);
					}
				}
			}
		}
		// From the top down, only one finishing screen is ended per round.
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
		// Permission requests are answered through step(), not started as screens.
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			return;
		}
		// The chooser is remembered until the user's "account" or "back" step answers it.
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals("android.accounts.ChooseTypeAndAccountActivity")) {
			mChooser = intent;
			mChooserRequest = requestCode;
			System.out.println("   [account chooser] " + Arrays.toString(intent.getStringArrayExtra("allowableAccountTypes")));
			return;
		}
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// For chooser intents, the wrapped intent's action and data are printed instead.
			System.out.println("-- the app asked for " + (inner != null ? inner.getAction() + " " + inner.getDataString() : intent) + " (outside the app; not started)");
			return;
		}
		// Screens cleared by CLEAR_TOP have already ended; the one below them stays stopped, so it
		// is not paused again.
		boolean cleared = clearTop(intent);
		Screen below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (below != null && !cleared) {
			if (!below.controller.get().isFinishing()) {
				report(below.controller.get(), "covered");
			}
			// onUserLeaveHint is skipped for FLAG_ACTIVITY_NO_USER_ACTION, as Android does.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) {
				below.controller.userLeaving();
			}
			// The old screen pauses and loses focus before the new one is created; it stops only
			// after the new one is resumed, in Android's order.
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
		focus(screen.controller.setup());
		// A screen that is already finishing is not stopped here; finish() destroys it later.
		if (below != null && !cleared && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
	}

	/**
	 * Ends the screen at i. Its result waits for the screen that asked for it (if that is still open) until that
	 * one comes back; when the top ends, the screen below comes back.
	 */
	private void finish(int i) {
		Screen screen = end(i, "finishing");
		// After the removal, i == size means the ended screen was the top one.
		if (i == mStack.size()) {
			screen.controller.pause();
			if (!mStack.isEmpty()) {
				Screen caller = mStack.get(mStack.size() - 1);
				caller.controller.restart();
				// Waiting results are delivered after restart and before resume, as Android does.
				for (Object[] result : caller.results) {
					shadowOf(caller.controller.get()).callOnActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
				}
				caller.results.clear();
				focus(caller.controller.resume());
			}
		}
		// A screen ended below the top was already stopped; it is only destroyed.
		screen.controller.stop().destroy();
	}

	/** Takes the screen at i off the stack; its result waits for the screen that asked for it. */
	private Screen end(int i, String state) {
		Screen screen = mStack.remove(i);
		ShadowActivity shadow = shadowOf(screen.controller.get());
		report(screen.controller.get(), state + ", result " + shadow.getResultCode());
		// A result is kept only for a request (code >= 0) whose starter is still open.
		if (screen.requestCode >= 0 && mStack.contains(screen.starter)) {
			screen.starter.results.add(new Object[] { screen.requestCode, shadow.getResultCode(), shadow.getResultIntent() });
		}
		return screen;
	}

	/** FLAG_ACTIVITY_CLEAR_TOP: the open screen of that class and those above it end; the one below stays covered. */
	private boolean clearTop(Intent intent) {
		int j = mStack.size() - 1;
		// j is the topmost open screen of the intent's class, or -1 if there is none.
		while (j >= 0 && !mStack.get(j).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
			j--;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || j < 0) {
			return false;
		}
		// That screen and all above it end, top first; only the top was still resumed and needs
		// pausing. launch() then starts a fresh instance in its place.
		for (int i = mStack.size() - 1; i >= j; i--) {
			mStack.get(i).controller.get().finish();
			Screen screen = end(i, "cleared");
			if (i == mStack.size()) {
				screen.controller.pause().windowFocusChanged(false).stop();
			}
			screen.controller.destroy();
		}
		return true;
	}

	/** The window takes focus unless the screen already asked for another or ends. */
	private void focus(ActivityController<? extends Activity> controller) {
		// peek does not consume the intent, so step() still starts it.
		if (shadowOf(controller.get()).peekNextStartedActivityForResult() == null && !controller.get().isFinishing()) {
			controller.windowFocusChanged(true);
		}
	}

	/** One step of the user's. */
	private void user(String step) throws Exception {
		Activity activity = top().get();
		report(activity, "waiting");
		System.out.println("<< the user: " + step);
		// At most three words, so the text of "type" keeps its spaces.
		String[] words = step.split("\\s+", 3);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (words[0].equals("allow") || words[0].equals("deny")) {
			answer(words[0].equals("allow"));
		} else if (words[0].equals("account")) {
			// the account picked is one of the device's
			Account account = new Account(words[1], mChooser.getStringArrayExtra("allowableAccountTypes")[0]);
			shadowOf(AccountManager.get(activity)).addAccount(account);
			choose(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
		} else if (words[0].equals("back") && mChooser != null) {
			choose(Activity.RESULT_CANCELED, null);
		} else if (words[0].equals("offline")) {
			// The network is kept so "online" can restore it; the stub server also stops, so
			// requests fail.
			mNetwork = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			StubServer.stop();
		} else if (words[0].equals("online")) {
			shadowOf(cm).setActiveNetworkInfo(mNetwork);
			try {
				StubServer.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} else if (words[0].equals("relaunch")) {
			// Only the top screen is still resumed; the others are destroyed without delivering
			// results. Permission and chooser state are kept.
			top().pause().stop();
			for (Screen screen : mStack) {
				screen.controller.destroy();
			}
			mStack.clear();
			launch(LAUNCHER, -1);
		} else if (words[0].equals("wait")) {
			// The host keeps working for that many seconds, whether or not anything happens.
			for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(words[1]); System.currentTimeMillis() < end; pass()) {
				step();
				Thread.sleep(50);
			}
		} else if (words[0].equals("back")) {
			Dialog dialog = shownDialog();
			// Back is sent as a down and then an up key event, to the dialog on top or else to the
			// screen.
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog != null) {
					dialog.dispatchKeyEvent(key);
				} else {
					activity.dispatchKeyEvent(key);
				}
			}
		} else {
			String what = words[0].equals("type") ? words[1] : step.substring(words[0].length()).trim();
			View view = find(what);
			// The link fallback applies only to "tap"; "type" needs a view.
			if (view == null && words[0].equals("tap") && tapLink(what)) {
				// a link of the shown page: the web view did what it says
			} else if (view == null) {
				System.out.println("   (nothing to " + words[0] + " there)");
			} else if (words[0].equals("type")) {
				((EditText) view).setText(words[2]);
			} else {
				// the user scrolls to it and touches its middle; the window hands the touch on (a web view takes it
				// itself: the host has no web engine to take it for the view)
				view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
				pass();
				int[] at = new int[2];
				View target = view instanceof WebView ? view : view.getRootView();
				view.getLocationInWindow(at);
				// Web views take the touch in their own coordinates; other views take it through
				// the root view in window coordinates.
				float x = (target == view ? 0 : at[0]) + view.getWidth() / 2f;
				float y = (target == view ? 0 : at[1]) + view.getHeight() / 2f;
				long now = SystemClock.uptimeMillis();
				target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				// The 100 ms between down and up is well under the long-press timeout, so it
				// counts as a tap.
				target.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		pass();
	}

	/** The system answers the permission request as the user chose; after two denials it asks no more. */
	private void answer(boolean allow) {
		Activity activity = top().get();
		String[] permissions = mAsked.requestedPermissions;
		int[] results = new int[permissions.length];
		// All permissions of one request get the same answer.
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(activity.getApplication()).grantPermissions(permissions);
		} else {
			mDenials++;
			for (String permission : permissions) {
				// After the second denial, the rationale is turned off, as the system does once
				// the user refuses for good.
				shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, mDenials < 2);
			}
		}
		// The request is marked answered before the callback, so a new request made inside it
		// counts as new.
		mAnswered = mAsked;
		mAsked = null;
		activity.onRequestPermissionsResult(mAnswered.requestCode, permissions, results);
	}

	/** The account chooser hands its answer to the screen that asked for it. */
	private void choose(int resultCode, Intent data) {
		mChooser = null;
		// The answer goes to the top screen, taken to be the one that opened the chooser.
		shadowOf(top().get()).callOnActivityResult(mChooserRequest, resultCode, data);
	}

	/** The dialogs the open screens show, the last shown last (a screen that ends takes its dialogs with it). */
	private ArrayList<Dialog> shownDialogs() {
		ArrayList<Dialog> shown = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			// Theme wrappers are unwrapped until the activity that owns the dialog is found.
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			for (Screen screen : mStack) {
				// Only dialogs still showing, of screens still open, are counted.
				if (dialog.isShowing() && screen.controller.get() == context) {
					shown.add(dialog);
				}
			}
		}
		return shown;
	}

	private Dialog shownDialog() {
		ArrayList<Dialog> shown = shownDialogs();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	/** Where the user's touch goes: the dialog on top, else the screen. */
	private View root() {
		Dialog dialog = shownDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
	}

	/** The view the user means: in the dialog on top, else in the screen; by its text, else by its id's name. */
	private View find(String what) {
		View root = root();
		View view = findText(root, what);
		if (view == null) {
			Activity activity = top().get();
			int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
			view = id == 0 ? null : root.findViewById(id);
			// Platform ids are tried last, for views such as a dialog's buttons.
			if (view == null && (id = activity.getResources().getIdentifier(what, "id", "android")) != 0) {
				view = root.findViewById(id);
			}
		}
		return view;
	}

	/**
	 * A link of a shown page whose text has that line; the web view does what it says: window.NAME.METHOD() calls
	 * the app's object NAME, an address goes to the page's client.
	 */
	private boolean tapLink(String text) throws ReflectiveOperationException {
		for (WebView view : webViews(root(), new ArrayList<>())) {
			ShadowWebView web = shadowOf(view);
			ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
			// Only pages given by loadDataWithBaseURL in shown web views are searched.
			for (Matcher link = LINK.matcher(page == null || !view.isShown() ? "" : page.data); link.find(); ) {
				// A link matches when one of its visible lines equals the text exactly.
				if (Arrays.asList(visibleText(link.group(2)).split("\n")).contains(text)) {
					for (Matcher call = CALL.matcher(link.group(1)); call.find(); ) {
						Object bridge = web.getJavascriptInterface(call.group(1));
						bridge.getClass().getMethod(call.group(2)).invoke(bridge);
					}
					Matcher href = HREF.matcher(link.group(1));
					if (href.find() && !href.group(1).startsWith("javascript:") && web.getWebViewClient() != null) {
						// A relative href is joined to the base URL by plain concatenation; scheme
						// URLs are passed as they are.
						web.getWebViewClient().shouldOverrideUrlLoading(view, href.group(1).matches("[a-zA-Z][\\w+.-]*:.*") ? href.group(1) : page.baseUrl + href.group(1));
					}
					// The first matching link counts as tapped, even if it called nothing.
					return true;
				}
			}
		}
		return false;
	}

	private static ArrayList<WebView> webViews(View view, ArrayList<WebView> found) {
		if (view instanceof WebView) {
			found.add((WebView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			webViews(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	/** HTML's visible text, a line per block (head, scripts and tags taken out); a page or link with no text shows its first image's path. */
	private static String visibleText(String html) {
		Matcher image = IMAGE.matcher(html);
		// Each link becomes its own line, so a link with only an image shows that image's path.
		String text = LINK.matcher(html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "").replaceAll("\\s+", " "))
				.replaceAll(link -> Matcher.quoteReplacement("<p>" + visibleText(link.group(2)) + "</p>"))
				.replaceAll("(?i)</?(p|div|li|ul|tr|td|table|br|h\\d)\\b" + ATTRIBUTES, "\n").replaceAll("<" + ATTRIBUTES, "").replaceAll(" *\n\\s*", "\n").trim();
		// The fallback image is the first one of the whole HTML, so a text-free page also shows a
		// path.
		return text.isEmpty() && image.find() ? image.group(1) : text;
	}

	private static View findText(View view, String text) {
		// A hidden view and its children are never matched.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private ActivityController<? extends Activity> top() {
		return mStack.get(mStack.size() - 1).controller;
	}

	private void report(Activity activity, String state) {
		// Idling first lets pending layout and drawing finish before texts and pixels are read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		for (Dialog dialog : shownDialogs()) {
			texts.append("\n   [dialog]");
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + state + ")" + texts);
		// Only a screen that has been laid out is drawn.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Shots are numbered in order; %02d keeps names sorting up to 99.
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
		if (view instanceof WebView) {
			// the host draws no web page: the page's address, or the visible text of the HTML it was given
			ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			texts.append("\n   [web] ").append(data == null ? shadowOf((WebView) view).getLastLoadedUrl() : visibleText(data.data).replace("\n", "\n   "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private boolean printToasts() {
		// Comparing counts only; after several toasts, only the latest is printed.
		if (ShadowToast.shownToastCount() == mToasts) {
			return false;
		}
		mToasts = ShadowToast.shownToastCount();
		System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		return true;
	}
}

/*
 * Drives the whole app under Robolectric as the system and a user would, and asserts nothing.
 * start() brings up the loopback server, sets a preference and starts services, then opens the
 * launcher activity and accepts the EULA. It then alternates AppRunner.step with reading the
 * status view until that view matches the connected string or the time runs out. Every view and
 * string is looked up by resource name at run time, so the helpers depend on the app's resource
 * names, not on its generated R class.
 */
package launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.bratenor.wefi1.AppRunner;

import stubs.LoopbackServer;
import stubs.WifiDevice;

/**
 * The start of the program under Robolectric; not part of the test suite (run it with the
 * README's start command). Robolectric creates the Application from the manifest; this class plays
 * the rest of the system and the user: it starts the stand-ins (the Wi-Fi device, the loopback
 * server), opens the manifest's launcher activity, brings up the services the app asks for,
 * presses Accept on the EULA, lets the main looper and the engine's threads run until the screen
 * says connected, then prints what the main screen shows and saves it as target/screen.png.
 * Like a user (or UI Automator) it knows the app only by its manifest and resource names.
 */
@RunWith(StartApp.Runner.class)
@Config(shadows = WifiDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Wall-clock limit on waiting for the connected status; once it passes, the screen is printed
	 * as it stands.
	 */
	private static final long RUN_MS = 60000;
	/** Time left to the screen and the server conversation once the engine is connected. */
	private static final long SETTLE_MS = 5000;
	private static final long STEP_MS = 100;
	private static final String SCREENSHOT = "target/screen.png";

	/**
	 * Robolectric's runner, with Hessian loaded once, outside the sandbox: Hessian checks the
	 * serializers it lists against its own interfaces through the class loader's parents, so a
	 * second copy of it inside the sandbox fails those checks.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Starts from Robolectric's own configuration for this method and adds only the
			// exclusion, so classes under com.caucho. come from the parent loader instead of being
			// instrumented inside the sandbox.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("com.caucho.").build();
		}
	}

	@Test
	public void start() throws Exception {
		LoopbackServer server = LoopbackServer.start(80);
		WifiDevice.onAssociation(server::setConnectedSsid);
		ShadowAlarmManager.setAutoSchedule(true);	// the system delivers the app's alarms when due
		try {
			// the hidden setting "show server status", as a user would turn it on
			Context app = RuntimeEnvironment.getApplication();
			// The preference key is itself a string resource looked up by name, so this writes
			// under the key the app reads; commit writes synchronously, so the value is in place
			// before the services and the activity start below.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(
					app.getResources().getIdentifier("show_server_status", "string", app.getPackageName())), true).commit();
			AppRunner.startRequestedServices();
			Activity activity = openLauncher();
			// One step lets the activity's startup work, and any dialog it posts, run before the
			// shown dialogs are searched.
			AppRunner.step(STEP_MS);
			pressAccept();
			TextView status = view(activity, "TextViewStatus");
			String connected = activity.getString(resource(activity, "connectedTo", "string"));
			long end = System.currentTimeMillis() + RUN_MS;
			// contentEquals compares with whatever CharSequence the TextView holds, which need not
			// be a String; the loop ends on the first match or at the deadline, and nothing after
			// it checks which of the two happened.
			while (System.currentTimeMillis() < end && !connected.contentEquals(status.getText()))
				AppRunner.step(STEP_MS);
			// Runs whether or not the connected text came, so the screen is always read after the
			// same settling time.
			AppRunner.step(SETTLE_MS);
			printScreen(activity);
			screenshot(activity);
		} finally {
			server.stop();
		}
	}

	/** What the home screen does: start the activity the manifest names as the launcher. */
	private static Activity openLauncher() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the manifest's MAIN/LAUNCHER activity as Robolectric parsed it; if there is
		// none, intent is null and the next line throws NullPointerException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives create, start, postCreate, resume and visible, so the views exist and are
		// laid out for the lookups and the screenshot.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** The user reads the EULA and presses its Accept button. */
	private void pressAccept() throws Exception {
		// The shown-dialog list keeps dialogs shown earlier, so isShowing skips ones already
		// dismissed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				// Matched by the button's visible text, not by a resource; a dialog whose positive
				// button reads otherwise stays open, and the method falls through to the message
				// below.
				if (button != null && "Accept".contentEquals(button.getText())) {
					System.out.println("EULA shown: pressing Accept");
					button.performClick();
					AppRunner.step(STEP_MS);
					return;
				}
			}
		}
		System.out.println("No EULA shown");
	}

	private static void printScreen(Activity activity) {
		System.out.println("Main screen:");
		System.out.println("  status:  " + text(activity, "TextViewStatus"));
		System.out.println("  spot:    " + text(activity, "TextViewAP"));
		System.out.println("  " + text(activity, "TextViewScanRes") + " verified " + text(activity, "TextViewVer")
				+ ", open " + text(activity, "TextViewGray") + ", captive " + text(activity, "TextViewCap")
				+ ", locked " + text(activity, "TextViewLock"));
		System.out.println("  server:  " + text(activity, "ServerStatus"));
	}

	private static int resource(Activity activity, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private static TextView view(Activity activity, String id) {
		return activity.findViewById(resource(activity, id, "id"));
	}

	private static String text(Activity activity, String id) {
		TextView view = view(activity, id);
		// Quotes the text so an empty value still shows in the printout; isShown is false when the
		// view or an ancestor is not VISIBLE or not attached, e.g. an empty hidden view prints as
		// "" (not shown).
		return "\"" + view.getText() + "\"" + (view.isShown() ? "" : " (not shown)");
	}

	private static void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; a width or height of 0 makes createBitmap throw
		// IllegalArgumentException. The drawing holds real pixels because the class runs in NATIVE
		// graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(SCREENSHOT);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

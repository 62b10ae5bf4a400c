/*
 * The host launcher of stubs/start (not a test: its name does not end in Test, so `mvn test`
 * leaves it out; stubs/start runs it with -Dtest=Host). It starts the backend stand-in, launches
 * one activity of the app in Robolectric with the String extras given, lets its background work
 * finish, then writes the screen as a tree (view class, id name, text, visibility) to
 * screen.txt and a picture of it to screen.png in the folder -Dhost.out.
 * Settings: -Dhost.activity (default the launcher), -Dhost.extras (a file of key=value lines),
 * -Dhost.wait (seconds to let background work run, default 5), -Dhost.out (default target).
 */
package com.evnedor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import com.evnedor.tmip.MainView.LocalActivityManagerSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Host {

	@Test
	public void start() throws Exception {
		Backend.start();
		LocalActivityManagerSupport.enable();
		String name = System.getProperty("host.activity", "");
		if (name.isEmpty()) {
			name = "com.evnedor.tmip.MainView.MainActivity";
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		String extras = System.getProperty("host.extras", "");
		if (!extras.isEmpty()) {
			for (String line : Files.readAllLines(new File(extras).toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					intent.putExtra(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.wait", 5);
		while (System.currentTimeMillis() < end) {
			// the app's clock goes on with the real one, so its delayed work runs too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();

		File out = new File(System.getProperty("host.out", "target"));
		out.mkdirs();
		View decor = activity.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder();
		tree.append("== ").append(name).append(activity.isFinishing() ? " (finishing)" : "").append('\n');
		print(decor, "", tree);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		// Other windows (dialogs) over the activity, centred as a dialog window is.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String root : windows.getViewRootNames()) {
			View view = windows.getRootView(root);
			if (view == decor || view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
				continue;
			}
			tree.append("== window over it\n");
			print(view, "", tree);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(0x99000000);
			}
			canvas.save();
			canvas.translate((shot.getWidth() - view.getWidth()) / 2f, (shot.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
			canvas.restore();
		}
		System.out.print(tree);
		Files.write(new File(out, "screen.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
		try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/** One line a view; a hidden or off-screen view is marked and its children left out. */
	private static void print(View view, String indent, StringBuilder tree) {
		String cls = view.getClass().getName();
		if (cls.startsWith("android.") || cls.startsWith("com.android.")) {
			cls = view.getClass().getSimpleName();
		}
		tree.append(indent).append(cls);
		if (view.getId() != View.NO_ID) {
			try {
				tree.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				tree.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				tree.append(" \"").append(text.getText().toString().replace("\n", "\\n")).append('"');
			} else if (text.getHint() != null) {
				tree.append(" hint=\"").append(text.getHint()).append('"');
			}
		}
		if (view instanceof Checkable && ((Checkable) view).isChecked()) {
			tree.append(" [checked]");
		}
		boolean descend = true;
		if (view.getVisibility() != View.VISIBLE) {
			tree.append(view.getVisibility() == View.GONE ? " [GONE]" : " [INVISIBLE]");
			descend = false;
		} else if (!view.getGlobalVisibleRect(new Rect())) {
			tree.append(" [off screen]");
			descend = false;
		}
		tree.append('\n');
		if (descend && view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", tree);
			}
		}
	}
}

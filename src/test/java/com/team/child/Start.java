/*
 * Walks the launch path a user takes: SplashActivity, then MainActivity built from the splash's
 * next intent, then FirstPageTabActivity built from MainActivity's next intent. Each screen is
 * laid out at 480 by 800, drawn into a bitmap saved as target/start-<name>.png, and its texts are
 * printed. Native graphics mode makes the drawing produce real pixels.
 */
package com.team.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program (README: mvn test -Dtest=Start): the backend stand-in and the launcher
 * activity, as a user opens the app. It prints what each screen shows and writes a picture of it
 * to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null).get();
		show("SplashActivity", splash);
		File dir = new File(com.team.child.util.Utils.getsaveImgPath());
		// Waits until the splash has saved both splash.jpg and slide3.jpg into the image folder
		// before moving on.
		waitFor("the slides", () -> new File(dir, "splash.jpg").exists() && new File(dir, "slide3.jpg").exists());

		Intent next = next(splash);
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		show("MainActivity", main);
		// Three simulated seconds pass so that MainActivity starts the screen that is read next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Activity home = Robolectric.buildActivity(FirstPageTabActivity.class, next(main)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show("FirstPageTabActivity", home);
	}

	private void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480 by 800 measure specs fix the view size, so every picture has the same
		// dimensions as the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] " + name + " shows: " + texts(root));
		System.out.println("[start] picture: " + png.getPath());
	}
}

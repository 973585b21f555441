/*
 * Launches the app under Robolectric with native graphics and follows each started activity until
 * a channel page, or an activity outside the app's package, comes up. It then prints that screen's
 * visible text and writes a PNG screenshot. The PHONE and TABLET qualifier strings are also used
 * by the other tests' @Config. The start.qualifiers property overrides the screen, and screen.png
 * sets the output path.
 */
package com.raltaza.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command's run (not a test: its name has no "Test"): the launcher, the start-up chain up to the
 *  first channel page, then that screen's visible text and a PNG screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = ShowScreen.PHONE)
public class ShowScreen {
	/**
	 * xhdpi is twice mdpi, so 360×640 dp is 720×1280 pixels.
	 */
	static final String PHONE = "w360dp-h640dp-xhdpi";
	static final String TABLET = "sw800dp-w800dp-h1280dp-mdpi";

	@Test
	public void show() throws Exception {
		String q = System.getProperty("start.qualifiers");
		// The qualifiers must be set before launch, so the first activity is built with them.
		if (q != null) RuntimeEnvironment.setQualifiers(q);
		Activity a = Drive.launch();
		Activity next;
		while ((next = Drive.follow(30000)) != null) {
			a = next;
			if (a instanceof ChannelBase || !a.getClass().getPackage().getName().equals("com.raltaza.news")) break;
		}
		// The result is not checked, so the screenshot is taken even if no list appears within 30
		// s.
		Drive.untilListShown(a, 30000);
		Drive.pump(500);
		View root = a.getWindow().getDecorView();
		System.out.println("=== " + a.getClass().getSimpleName() + " ===");
		System.out.print(Drive.visibleText(root));
		// The bitmap has the decor view's size, so the whole window is captured.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		System.out.println("=== screenshot: " + out + " ===");
	}
}

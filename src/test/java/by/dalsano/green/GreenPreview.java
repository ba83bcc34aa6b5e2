/*
 * Runs the wallpaper through the steps a host takes, under Robolectric, and saves what it draws as
 * PNG files. preview resolves the wallpaper service and its settings activity from the manifest,
 * then starts the engine in the order onCreate, onSurfaceChanged, visible. After each step (first
 * show, next page, finger up, a skin picked in settings) it calls screen. screen reads the w and h
 * that preview parsed, so it only works once preview has set them. The engine is not restarted for
 * the skin, so the last image shows a running engine picking up the new choice.
 */
package by.dalsano.green;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the host's part (a wallpaper picker and a home screen) with Robolectric as Android.
 * Run with mvn -B test -Dtest=GreenPreview [-Dsize=480x800] [-Drow=3]; writes target/preview/*.png.
 * A Surface under Robolectric gives no pixels, so a Bitmap of the surface size is the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GreenPreview {

	/**
	 * Surface size, set once at the start of preview and used by every screen call for its Bitmap.
	 */
	private int w, h;

	@Test
	public void preview() throws Exception {
		// The size must have both parts, width then height; "480x800" splits into 480 and 800.
		String[] size = System.getProperty("size", "480x800").split("x");
		w = Integer.parseInt(size[0]);
		h = Integer.parseInt(size[1]);
		// Row number of the settings row tapped later; it is turned into the resource name "row3"
		// and so on.
		int row = Integer.getInteger("row", 3);

		// the picker finds the wallpaper
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// get(0) takes the first service that answers the wallpaper intent and throws if there is
		// none. GET_META_DATA is needed so WallpaperInfo can read the label, description and
		// settings activity from the service's meta-data.
		WallpaperInfo info = new WallpaperInfo(app, pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		System.out.println("wallpaper: " + info.loadLabel(pm) + "; " + info.loadDescription(pm)
				+ "; settings: " + info.getSettingsActivity());

		// binds it, creates its engine, hands it a surface and shows it
		WallpaperService service = Robolectric.setupService(
				Class.forName(info.getServiceName()).asSubclass(WallpaperService.class));
		// Cast to the concrete engine because screen calls its drawing methods directly.
		GreenWallpaper.WallEngine engine = (GreenWallpaper.WallEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, w, h);
		engine.onVisibilityChanged(true);
		// Lets one second of main-looper time pass, so the frames the engine schedules while
		// visible actually run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		screen(engine, "1-first", 1);

		// the next home page, half way across the background
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -(2 * Math.min(w, h) - w) / 2, 0);
		screen(engine, "2-next-page", 1);

		// A finger-up at the centre; ten frames follow so that the changed sway has time to show.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 2, h / 2, 0));
		screen(engine, "3-touched", 10);

		// the settings activity that the wallpaper names, and a tap on the row
		Activity settings = Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
		// The row view is found by name; a row number with no matching id gives no view and the
		// click fails.
		settings.findViewById(settings.getResources().getIdentifier("row" + row, "id",
				settings.getPackageName())).performClick();
		System.out.println("tapped row" + row + "; settings finishing: " + settings.isFinishing());
		// Same engine as before, so this image shows whether a running engine follows the skin
		// just stored.
		screen(engine, "4-skin-" + row, 1);
		// Hidden before destroyed, as a host does, so no frame stays scheduled.
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	/** Draws frames as drawWallpaperFrame does, on a Bitmap of the surface size, and writes the last. */
	private void screen(GreenWallpaper.WallEngine engine, String name, int frames) throws Exception {
		// A new Bitmap each call, so nothing from an earlier image is left in this one.
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screen);
		// Each frame draws the background, then the tree; drawTreeFrame also advances the sway, so
		// more frames show more movement.
		for (int i = 0; i < frames; i++) {
			engine.drawBackground(c);
			engine.drawTreeFrame(c);
		}
		File file = new File("target/preview/" + name + ".png");
		// Creates target/preview if needed; the quality 100 has no effect on PNG, which is
		// lossless.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}

/*
 * Unit tests for the wallpaper under Robolectric. engine builds an engine the way a host starts
 * one, and frame draws one frame onto a 1000 x 1000 bitmap. Pixel checks compare against the
 * placeholder colours, and 0 (transparent) marks where nothing was drawn. The private sway fields
 * rotDegree and rotStep are read and set by reflection. nextFrameIn reads the main looper's next
 * scheduled task to show whether frames keep being posted.
 */
package by.dalsano.green;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GreenWallpaperTest {

	// colours of the placeholder background and of trees 0 (maple) and 2 (poplar)
	static final int SKY = 0xFF87CEEB, MAPLE = 0xFF228B22, POPLAR = 0xFF9ACD32;

	/** An engine as the host starts it: service, engine, onCreate, a surface of w x h. */
	static GreenWallpaper.WallEngine engine(int w, int h) {
		// setupService creates the service; the cast gives access to the engine's own methods.
		GreenWallpaper.WallEngine e = (GreenWallpaper.WallEngine) Robolectric
				.setupService(GreenWallpaper.class).onCreateEngine();
		e.onCreate(e.getSurfaceHolder());
		e.onSurfaceChanged(e.getSurfaceHolder(), PixelFormat.RGBA_8888, w, h);
		return e;
	}

	/** One frame as drawWallpaperFrame draws it, on a canvas larger than the surface so the bitmaps' edges show. */
	static Bitmap frame(GreenWallpaper.WallEngine e) {
		// 1000 is wider and taller than the 960 x 800 background, so pixels beyond its edges stay
		// 0.
		Bitmap b = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		e.drawBackground(c);
		e.drawTreeFrame(c);
		return b;
	}

	static Field field(String name) throws Exception {
		// getDeclaredField only sees fields declared on WallEngine itself; setAccessible lets the
		// tests read private ones.
		Field f = GreenWallpaper.WallEngine.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static float angle(GreenWallpaper.WallEngine e) throws Exception {
		return field("rotDegree").getFloat(e);
	}

	/** Milliseconds to the next pending frame, -1 when none is pending. */
	static long nextFrameIn() {
		// A zero Duration means nothing is scheduled. Otherwise the scheduled uptime minus the
		// current uptime gives the delay, for example 20.
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void wallpaperPickerFindsItWithItsSettingsAndDescription() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		List<ResolveInfo> found = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service must answer, which is what GreenPreview's get(0) relies on.
		assertEquals(1, found.size());
		// Hosts only bind wallpaper services guarded by BIND_WALLPAPER.
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		WallpaperInfo info = new WallpaperInfo(app, found.get(0));
		assertEquals(GreenWallpaper.class.getName(), info.getServiceName());
		assertEquals(GreenSettings.class.getName(), info.getSettingsActivity());
		assertEquals(app.getString(R.string.desc), info.loadDescription(pm));
	}

	@Test
	public void drawsBackgroundThenTreeEvery20msWhileVisible() {
		GreenWallpaper.WallEngine e = engine(480, 800);
		Bitmap f = frame(e);
		// background 960 x 800 from the top left, the tree over it by its pivot at (960, 600)
		assertEquals(SKY, f.getPixel(950, 790));
		// Just right of x 960 and just below y 800 nothing is drawn.
		assertEquals(0, f.getPixel(970, 10));
		assertEquals(0, f.getPixel(10, 810));
		assertEquals(MAPLE, f.getPixel(940, 580));
		e.onVisibilityChanged(true);
		// Becoming visible posts the next frame 20 ms ahead. After those 20 ms another frame is
		// posted, so each frame reposts the next.
		assertEquals(20, nextFrameIn());
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(20, nextFrameIn());
	}

	@Test
	public void framesStopWhenHiddenSurfaceGoneOrEngineDestroyed() {
		GreenWallpaper.WallEngine e = engine(480, 800);
		e.onVisibilityChanged(true);
		e.onVisibilityChanged(false);
		// Hiding must remove the pending frame.
		assertEquals(-1, nextFrameIn());
		e.onVisibilityChanged(true);
		e.onSurfaceDestroyed(e.getSurfaceHolder());
		// Even an offset change after the surface is gone must not post a frame.
		e.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
		assertEquals(-1, nextFrameIn());
		e.onVisibilityChanged(true);
		e.onDestroy();
		assertEquals(-1, nextFrameIn());
	}

	@Test
	public void zeroSizeSurfaceDrawsNothingAndThrowsNothing() {
		// Passes if five frames' worth of looper time on an empty surface throws nothing.
		GreenWallpaper.WallEngine e = engine(0, 0);
		e.onVisibilityChanged(true);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void swayStaysWithin5To10DegreesBouncesAndPicksNewRuns() throws Exception {
		GreenWallpaper.WallEngine e = engine(480, 800);
		// A 1 x 1 canvas is enough because only the angle matters: one tree frame moves it from -5
		// to -4.95.
		e.drawTreeFrame(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(-4.95f, angle(e), 1e-4);
		// 9.98 + 0.05 would be 10.03, so the angle must clamp to 10 and then step back down to
		// 9.95.
		field("rotDegree").setFloat(e, 9.98f);
		e.calcTreeMovement();
		assertEquals(10, angle(e), 0);
		e.calcTreeMovement();
		assertEquals(9.95f, angle(e), 1e-4);
		for (int i = 0; i < 100; i++) {
			e.calcTreeMovement();
		}
		// After 100 more steps the step must differ from 0.05, meaning a new run has been picked.
		assertNotEquals(0.05f, field("rotStep").getFloat(e), 0);
		Field rotDegree = field("rotDegree");
		// Twenty thousand steps must all stay within -5 to 10.
		for (int i = 0; i < 20000; i++) {
			e.calcTreeMovement();
			float a = rotDegree.getFloat(e);
			assertTrue(a >= -5 && a <= 10);
		}
	}

	@Test
	public void onlyFingerUpReversesTheSwayWhichBouncesAtMinus5() throws Exception {
		GreenWallpaper.WallEngine e = engine(480, 800);
		// 21 steps of 0.05 from -5 give -3.95, which is checked after DOWN and MOVE to show that
		// neither reversed the sway.
		for (int i = 0; i < 20; i++) {
			e.calcTreeMovement();
		}
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0));
		e.calcTreeMovement();
		assertEquals(-3.95f, angle(e), 1e-4);
		// UP reverses the sway, so the next step goes below -3.95.
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		e.calcTreeMovement();
		assertTrue(angle(e) < -3.95f);
		// -4.995 minus a step would pass -5, so the angle must clamp there and then rise.
		field("rotDegree").setFloat(e, -4.995f);
		e.calcTreeMovement();
		assertEquals(-5, angle(e), 0);
		e.calcTreeMovement();
		assertTrue(angle(e) > -5);
	}

	@Test
	public void pageOffsetMovesBackgroundAndTreeBy60Percent() {
		GreenWallpaper.WallEngine e = engine(480, 800);
		Bitmap before = frame(e);
		// A page offset of -240 pixels; the checks straddle the background's right edge and the
		// tree's left edge.
		e.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		Bitmap after = frame(e);
		// background's right edge from 960 to 720, tree's left edge from 240 to about 100
		assertEquals(SKY, before.getPixel(950, 10));
		assertEquals(SKY, after.getPixel(710, 10));
		assertEquals(0, after.getPixel(730, 10));
		assertEquals(SKY, before.getPixel(120, 580));
		assertEquals(SKY, after.getPixel(80, 580));
		// Where the tree has moved off, the sky shows; where it has moved in, the maple shows.
		assertEquals(MAPLE, after.getPixel(120, 580));
	}

	@Test
	public void landscapeDrawsTheSameBitmapsWithBackgroundUpByHalfHeight() {
		Bitmap f = frame(engine(800, 480));
		// background 960 x 800 from y -240, tree 800 x 480 from x 160 with its pivot at (160 + 800, 360)
		assertEquals(SKY, f.getPixel(950, 550));
		assertEquals(0, f.getPixel(10, 570));
		assertEquals(0, f.getPixel(970, 10));
		// Left of the pivot the maple shows; just right of x 960 nothing is drawn.
		assertEquals(MAPLE, f.getPixel(940, 360));
		assertEquals(0, f.getPixel(970, 360));
	}

	@Test
	public void runningEngineFollowsTheSkinAndNewEngineStartsWithIt() {
		GreenWallpaper.WallEngine e = engine(480, 800);
		// Row 3 stores skin 2, which is the poplar; the engine e, started before the click, must
		// draw it.
		Robolectric.buildActivity(GreenSettings.class).setup().get().findViewById(R.id.row3).performClick();
		assertEquals(POPLAR, frame(e).getPixel(940, 580));
		// A new engine must read the stored skin when it starts.
		assertEquals(POPLAR, frame(engine(480, 800)).getPixel(940, 580));
	}
}

/*
 * Runs a live wallpaper that draws a scaled background image and a tree image that sways by
 * rotating back and forth, redrawing itself about fifty times a second while visible. The service
 * hands out a new WallEngine for each request. Each engine sizes its bitmaps when the surface
 * changes, then drawWallpaperFrame paints background and tree and reposts itself through the
 * shared handler. Home-screen scrolling moves the background by the pixel offset and the tree by
 * 60% of it. Taps alter the sway, and a change of the stored skin index swaps the tree image. The
 * bitmaps and decode options are fields of the service, shared by its engines.
 */
package by.dalsano.green;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GreenWallpaper extends WallpaperService {

	/**
	 * Store name and key shared with GreenSettings, which writes a skin index of 0 to 4.
	 */
	public final static String GREEN_PREFS = "GREEN_PREFS";
	public final static String GREEN_SKIN_INDEX = "SKIN_INDEX";

	/**
	 * One handler for all engines; created without a looper, it runs the redraw loop on the thread
	 * that created the service.
	 */
	private final Handler mHandler = new Handler();

	private BitmapFactory.Options options = new BitmapFactory.Options();
	private Bitmap bitmapBackground, bitmapTree;

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public Engine onCreateEngine() {
		return new WallEngine();
	}

	class WallEngine extends Engine implements
			OnSharedPreferenceChangeListener {

		SharedPreferences pref_settings;

		private final Paint mPaint = new Paint();
		private final Paint glarePaint = new Paint();
		private boolean mVisible;

		private float mTouchX = -1;
		private float mTouchY = -1;

		/**
		 * Horizontal pixel offset from the home screen, reset to 0 in initEngine.
		 */
		private int offsetX;

		private int width;
		private int height;

		private int halfHeight;
		private int quarterHeight;

		private int treeOffsetX = 0;
		private int treePivotX = 0;

		// tree movement
		private final int maxTreeAngle = 10;
		/**
		 * The angle is clamped to the range -5 to 10 degrees and starts at -5.
		 */
		private final int minTreeAngle = -5;
		private float rotDegree = minTreeAngle;
		private float rotDirection = 1;
		private float rotMinStep = 0.005f;
		/**
		 * Degrees added per frame in the current sway phase; rotMinStep is the floor of the random
		 * steps chosen later.
		 */
		private float rotStep = 0.05f;

		/**
		 * Frames spent in the current phase; once it passes rotStepsCount, calcTreeMovement picks
		 * a new random phase.
		 */
		private int rotCurrentStep = 0;
		private int rotStepsCount = 100;

		/**
		 * Applied to the canvas, this turns on anti-aliasing and bitmap filtering for all drawing,
		 * including the background drawn with a null paint.
		 */
		private DrawFilter drawFilter = null;
		private boolean isAntialiasEnabled = true;

		/**
		 * False until a surface with both sides above zero has been measured; frames are skipped
		 * while false, since the bitmaps and sizes are not yet set.
		 */
		private boolean isInitialized = false;
		private boolean isLandscapeMode = false;

		WallEngine() {
			mPaint.setAntiAlias(true);

			glarePaint.setAntiAlias(true);
			glarePaint.setFilterBitmap(true);

			drawFilter = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// settings change listener
			pref_settings = GreenWallpaper.this.getSharedPreferences(
					GreenWallpaper.GREEN_PREFS, Context.MODE_PRIVATE);
			pref_settings.registerOnSharedPreferenceChangeListener(this);
			// enable touch
			setTouchEventsEnabled(true);
		}

		public void onDestroy() {
			super.onDestroy();
			// remove listener
			pref_settings.unregisterOnSharedPreferenceChangeListener(this);
			// Removing the pending redraw ends the loop for this engine.
			mHandler.removeCallbacks(mDrawWall);
		}

		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawWallpaperFrame();
			} else {
				// A hidden engine stops posting frames; becoming visible restarts the loop with an
				// immediate draw.
				mHandler.removeCallbacks(mDrawWall);
			}
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
			this.width = width;
			this.height = height;

			// landscape mode when the surface is wider than it is high
			isLandscapeMode = width > height;

			// Bitmaps are rebuilt on every size change, so a rotation reloads them for the new
			// orientation.
			if (width > 0 && height > 0) {
				initEngine(width, height);
				isInitialized = true;
			} else {
				isInitialized = false;
			}

			Log.d("# Green Live", "isInitialized = " + isInitialized);

			drawWallpaperFrame();
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawWall);
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Only the pixel offset is used: it moves the background by the full amount and the
			// tree by 60% of it.
			this.offsetX = xPixelOffset;
			drawWallpaperFrame();
		}

		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting a finger starts a short gust: 5 to 14 frames at a step between 0.01 and
				// 0.51 degrees in the reversed direction, after which calcTreeMovement returns to
				// slower random phases.
				rotStepsCount = (int) (Math.random() * 10) + 5;
				rotStep = rotMinStep * 2 + (float) (Math.random() * 0.5f);

				rotDirection = -rotDirection;
				rotCurrentStep = 0;
			}
			super.onTouchEvent(event);
		}

		private final Runnable mDrawWall = new Runnable() {
			public void run() {
				drawWallpaperFrame();
			}
		};

		void drawWallpaperFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				// If lockCanvas returns null nothing is drawn or posted, but the next frame is
				// still scheduled.
				c = holder.lockCanvas();
				if (c != null && isInitialized) {
					if (isAntialiasEnabled) {
						c.setDrawFilter(drawFilter);
					}

					drawBackground(c);
					drawTreeFrame(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Several callbacks call this method directly, so any pending frame is removed first
			// to keep at most one queued; 1000 / 50 gives a 20 ms delay, about 50 frames per
			// second.
			mHandler.removeCallbacks(mDrawWall);
			if (mVisible) {
				mHandler.postDelayed(mDrawWall, 1000 / 50);
			}
		}

		void drawBackground(Canvas c) {
			c.save();

			if (isLandscapeMode) {
				// In landscape the background is twice the height wide and the width high, so it
				// is shifted up by half the surface height; on 800x480 the 960x800 image is drawn
				// at y = -240.
				c.translate(offsetX, -halfHeight);
			} else {
				c.translate(offsetX, 0);
			}

			c.drawBitmap(bitmapBackground, 0, 0, null);

			c.restore();
		}

		void drawTreeFrame(Canvas c) {
			c.save();

			// With a 480x800 surface the canvas is moved by (160, 200) and the tree rotates about
			// (800, 400) in that moved space.
			c.translate(treeOffsetX, quarterHeight);

			c.rotate(rotDegree, treePivotX, halfHeight);

			// Drawing at 0.6 of the offset makes the tree scroll slower than the background.
			c.drawBitmap(bitmapTree, offsetX * 0.6f, 0, mPaint);

			c.restore();

			calcTreeMovement();
		}

		void calcTreeMovement() {
			// When a phase ends a new one is chosen at random: a step of 0.005 to 0.205 degrees,
			// either direction, lasting 15 to 114 frames.
			if (rotCurrentStep > rotStepsCount) {
				rotStep = rotMinStep + (float) (Math.random() * 0.2f);
				rotDirection = Math.random() > 0.5 ? 1 : -1;
				rotStepsCount = (int) (Math.random() * 100) + 15;

				rotCurrentStep = 0;
			}

			// Hitting a bound clamps the angle and reverses direction; from 9.98 with step 0.05
			// and direction 1, the angle becomes 10 and the direction -1.
			rotDegree += rotDirection * rotStep;
			if (rotDegree > maxTreeAngle) {
				rotDegree = maxTreeAngle;
				rotDirection = -rotDirection;
			}
			if (rotDegree < minTreeAngle) {
				rotDegree = minTreeAngle;
				rotDirection = -rotDirection;
			}

			rotCurrentStep++;
		}

		void initEngine(int width, int height) {

			int treeSkinIndex = pref_settings.getInt(
					GreenWallpaper.GREEN_SKIN_INDEX, 0);

			offsetX = 0;

			this.width = width;
			this.height = height;

			halfHeight = height / 2;
			quarterHeight = height / 4;

			options.inDither = true;
			// With inScaled false, images decode at their stored pixel size without density
			// scaling, and createScaledBitmap then sets the final size.
			options.inScaled = false;

			prepareBitmaps(width, height, treeSkinIndex);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref,
				String key) {
			// Any change in the store reloads the tree; tree_large plus the index reaches
			// tree_large1 to tree_large4 because their ids follow tree_large one by one. The tree
			// is scaled to the last measured size as prepareBitmaps does, while treeOffsetX and
			// the background stay as they were.
			int treeSkinIndex = pref.getInt(GreenWallpaper.GREEN_SKIN_INDEX, 0);

			bitmapTree = BitmapFactory.decodeResource(getResources(),
					R.drawable.tree_large + treeSkinIndex, options);

			if (isLandscapeMode) {
				bitmapTree = Bitmap.createScaledBitmap(bitmapTree, width,
						height, true);
			} else {
				bitmapTree = Bitmap.createScaledBitmap(bitmapTree, height,
						width, true);
			}
		}

		/**
		 * The background is twice the short side wide and the long side high, and the tree is long
		 * side by short side. A 480x800 surface gives a 960x800 background, an 800x480 tree,
		 * treeOffsetX 160 and treePivotX 800. An 800x480 surface gives the same values.
		 */
		private void prepareBitmaps(int width, int height,
				int treeSkinIndex) {
			int wallpaperWidth;
			int wallpaperHeight;
			if (isLandscapeMode) {
				wallpaperWidth = height * 2;
			} else {
				wallpaperWidth = width * 2;
			}

			wallpaperHeight = height;
			if (isLandscapeMode) {
				// flip width & height because of rotation
				wallpaperHeight = width;
			}

			bitmapBackground = BitmapFactory.decodeResource(getResources(),
					R.drawable.backgr_large, options);
			bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground,
					wallpaperWidth, wallpaperHeight, true);

			bitmapTree = BitmapFactory.decodeResource(getResources(),
					R.drawable.tree_large + treeSkinIndex, options);

			if (isLandscapeMode) {
				// Both orientations give the same offset and pivot, since wallpaperWidth is twice
				// the short side and the long side is subtracted.
				treeOffsetX = wallpaperWidth - width;
				treePivotX = width;

				bitmapTree = Bitmap.createScaledBitmap(bitmapTree, width,
						height, true);
			} else {
				treeOffsetX = wallpaperWidth - height;
				treePivotX = height;

				bitmapTree = Bitmap.createScaledBitmap(bitmapTree, height,
						width, true);
			}
		}
	}
}

/*
 * Shows a list of five rows and, when one is tapped, saves its zero-based position as the skin
 * index in the private GREEN_PREFS store and closes. Each listener writes through the editor
 * created in onCreate. Committing the value is what lets a running wallpaper engine, registered on
 * the same store, reload its tree image.
 */
package by.dalsano.green;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class GreenSettings extends Activity {

	/**
	 * The five row listeners differ only in the value they store: row1 writes 0 through row5
	 * writing 4, and the wallpaper adds that value to the tree_large drawable id.
	 */
	private View.OnClickListener rowClickListener1 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 0);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowClickListener2 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 1);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowClickListener3 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 2);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowClickListener4 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 3);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowClickListener5 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 4);
			editor.commit();
			GreenSettings.this.finish();
		}
	};

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/** Called when the activity is first created. */
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.prefs);

		prefs = this.getSharedPreferences(GreenWallpaper.GREEN_PREFS,
				Context.MODE_PRIVATE);
		// One editor is kept for the activity's life; commit writes the value at once, before
		// finish closes the screen.
		editor = prefs.edit();

		findViewById(R.id.row1).setOnClickListener(rowClickListener1);
		findViewById(R.id.row2).setOnClickListener(rowClickListener2);
		findViewById(R.id.row3).setOnClickListener(rowClickListener3);
		findViewById(R.id.row4).setOnClickListener(rowClickListener4);
		findViewById(R.id.row5).setOnClickListener(rowClickListener5);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}

package by.dalsano.green;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

/**
 * Skin picker screen: tapping row N stores skin index N-1 under GREEN_SKIN_INDEX and closes the
 * screen.
 */
public class GreenSettings extends Activity {

	private View.OnClickListener rowOneClickListener1 = new View.OnClickListener() {
		public void onClick(View v) {
			// commit writes synchronously, so the wallpaper's preference listener reloads the tree
			// before this screen finishes.
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 0);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowOneClickListener2 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 1);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowOneClickListener3 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 2);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowOneClickListener4 = new View.OnClickListener() {
		public void onClick(View v) {
			editor.putInt(GreenWallpaper.GREEN_SKIN_INDEX, 3);
			editor.commit();
			GreenSettings.this.finish();
		}
	};
	private View.OnClickListener rowOneClickListener5 = new View.OnClickListener() {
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
		// One editor is shared by all five listeners. They are attached only below, so it always
		// exists when a row is tapped.
		editor = prefs.edit();

		TableRow rowOne;

		// Row order must follow the tree drawable order: row1 maps to index 0, through row5 to
		// index 4.
		rowOne = (TableRow) findViewById(R.id.row1);
		rowOne.setOnClickListener(rowOneClickListener1);
		rowOne = (TableRow) findViewById(R.id.row2);
		rowOne.setOnClickListener(rowOneClickListener2);
		rowOne = (TableRow) findViewById(R.id.row3);
		rowOne.setOnClickListener(rowOneClickListener3);
		rowOne = (TableRow) findViewById(R.id.row4);
		rowOne.setOnClickListener(rowOneClickListener4);
		rowOne = (TableRow) findViewById(R.id.row5);
		rowOne.setOnClickListener(rowOneClickListener5);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}

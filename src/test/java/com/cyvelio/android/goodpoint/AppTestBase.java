/*
 * Base class for Robolectric screen tests. Before each test it mounts external storage, gives
 * every media source a length, and marks sharing as done in the datos preferences. Tests then
 * drive the app as a user would: they launch the welcome activity, tap views, and turn the Intent
 * each screen records as its next started activity into a freshly built activity. Other helpers
 * reach the app's SQLite file and picture folder directly. They seed rows and photos before a
 * screen opens and read back what it wrote afterwards.
 */
package com.cyvelio.android.goodpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** The device as the app finds it: storage mounted, media known, and the launcher's way in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void mountStorageAndMedia() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 1000 ms duration and no preparation delay, so media players
		// can prepare without real audio files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		context = RuntimeEnvironment.getApplication();
		// Shared already, so the share invitation (4th start or one in five) stays out of the way.
		context.getSharedPreferences("datos", 0).edit().putString("compartida", "1").commit();
	}

	protected GoodPointActivity launch() {
		// setup() runs create, start, post-create, resume and visible, so views are laid out and
		// clickable when the activity is returned.
		return Robolectric.buildActivity(GoodPointActivity.class).setup().get();
	}

	/** Starts the activity that the given one asked for, with the Intent it sent. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		return started(from, expected).get();
	}

	/** The same, keeping the controller that takes the activity through the rest of its life. */
	protected <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
		// The Intent is taken off the queue, so each started activity can be followed once. If
		// nothing was started, the next line throws instead of failing the assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Taps a button of one screen and opens the screen that it asks for. */
	protected <T extends Activity> T tap(Activity from, int button, Class<T> expected) {
		// performClick runs the listener synchronously, so the Intent is already queued when
		// follow reads it.
		from.findViewById(button).performClick();
		return follow(from, expected);
	}

	/** The welcome screen's settings, then their sound settings entry. */
	protected PrefsActivity soundSettings(GoodPointActivity welcome) {
		// The sound entry is position 3 of the settings list. A null view is enough, because
		// performItemClick only calls the item listener.
		Settings settings = tap(welcome, R.id.settings_btn, Settings.class);
		((android.widget.ListView) settings.findViewById(R.id.lista_opciones1)).performItemClick(null, 3, 3);
		return follow(settings, PrefsActivity.class);
	}

	protected AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected String title() {
		return shadowOf(latestAlert()).getTitle().toString();
	}

	protected void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Running the main looper finishes whatever the click posted, such as dismissal or a
		// follow-up dialog, before the test looks at results.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected void pressPositive(AlertDialog dialog) {
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Callers create this folder before writing into it, as photo does with mkdirs.
	 */
	protected File pictures() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "/pictures");
	}

	protected SQLiteDatabase db() {
		// Each caller must close the database it gets back, as storeChild and first do.
		return new UsuariosSQLiteHelper(context, "DBUsuarios", null, 2).getWritableDatabase();
	}

	/** Stores a child with four tasks, as the task form does for a new name. */
	protected void storeChild(String name) {
		SQLiteDatabase db = db();
		// These rows leave year, week and cell unset. ChartTest treats this null-year row as the
		// task's own row, the one that holds its medals and cups.
		for (int t = 1; t <= 4; t++) {
			ContentValues row = new ContentValues();
			row.put("name", name);
			row.put("task_text", "task " + t);
			row.put("task_id", t);
			db.insert("Usuarios", null, row);
		}
		db.close();
	}

	/** Writes a PNG photo of the given size, as the task form saves them. */
	protected File photo(String name, int width, int height) throws java.io.IOException {
		// mkdirs does nothing when the folder exists. Quality 100 has no effect, because PNG is
		// lossless.
		pictures().mkdirs();
		File file = new File(pictures(), name);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The first column of the first row that the query finds. */
	protected String first(String sql, String... args) {
		SQLiteDatabase db = db();
		// The args bind to the ? placeholders in order.
		android.database.Cursor c = db.rawQuery(sql, args);
		// This assumes at least one row. With an empty result, getString throws.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return value;
	}

	protected int count(String where, String... args) {
		// The where text is joined into the SQL, so callers pass fixed column tests and put values
		// in args. For example, count("name='Ana'") after storeChild("Ana") gives 4.
		return Integer.parseInt(first("SELECT count(*) FROM Usuarios WHERE " + where, args));
	}
}

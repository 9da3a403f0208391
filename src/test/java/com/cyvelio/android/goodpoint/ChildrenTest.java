/*
 * Covers how children are added and removed: name entry, the four-task form with photos from
 * camera or gallery, the selector that opens a chart, and deleting by name. A new name reaches the
 * form with ESNUEVO set to SI. A stored name warns first and sends NO. Saving writes one row per
 * task and the child's photo as the name plus pic.png in the picture folder. A later save rewrites
 * only the changed tasks. Gallery stands in for a media provider, so a picked image resolves to a
 * file path the form can decode.
 */
package com.cyvelio.android.goodpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ChildrenTest extends AppTestBase {

	/** The device's gallery: the picked image's file path behind a content URI. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set before each pick. A null path makes the image unreadable.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row with only the DATA column, whatever the query asks for.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private PetiNombre nameEntry() {
		GoodPointActivity welcome = launch();
		welcome.findViewById(R.id.new_button).performClick();
		return follow(welcome, PetiNombre.class);
	}

	/** Opens the task form from the launcher: New, the name, Continue (and the warning for a stored name). */
	private Registro form(String name, String isNew) {
		PetiNombre entry = nameEntry();
		((EditText) entry.findViewById(R.id.editText1)).setText(name);
		entry.findViewById(R.id.continue_button).performClick();
		// A stored name raises a warning, and confirming it continues to the form.
		if (isNew.equals("NO")) {
			pressPositive(latestAlert());
		}
		return follow(entry, Registro.class);
	}

	private void save(Registro form) {
		form.findViewById(R.id.save_button).performClick();
		// Saving asks about more tasks, and confirming shows the wait toast. The looper is then
		// run 100 ms ahead before anything is checked.
		assertEquals(form.getString(R.string.tit_advertencia_mas_tareas), title());
		pressPositive(latestAlert());
		assertEquals(form.getString(R.string.esperar), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String taskText(String name, int task) {
		return first("SELECT task_text FROM Usuarios WHERE name=? AND task_id=?", name, String.valueOf(task));
	}

	@Test
	public void playOpensNameEntryWhenEmptyAndSelectorOtherwise() {
		GoodPointActivity welcome = launch();
		tap(welcome, R.id.play_button, PetiNombre.class);
		storeChild("Ana");
		tap(welcome, R.id.play_button, SelectorNombre.class);
	}

	@Test
	public void nameEntryListsStoredNamesAndOpensTheForm() throws Exception {
		PetiNombre empty = nameEntry();
		// With no stored names the list is hidden.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.lista_nombres1).getVisibility());

		storeChild("Zoe");
		storeChild("Ana");
		photo("Anapic.png", 10, 7);
		PetiNombre entry = nameEntry();
		ListView list = entry.findViewById(R.id.lista_nombres1);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Names come back sorted, so Ana comes first though stored later. Zoe has no photo file
		// yet still gets a non-null bitmap.
		assertEquals(2, list.getAdapter().getCount());
		Child ana = (Child) list.getAdapter().getItem(0);
		assertEquals("Ana", ana.getNombre());
		assertEquals(10, ana.getFoto().getWidth());
		assertEquals("Zoe", ((Child) list.getAdapter().getItem(1)).getNombre());
		assertTrue(((Child) list.getAdapter().getItem(1)).getFoto() != null);

		EditText name = entry.findViewById(R.id.editText1);
		name.setText("Leo");
		entry.findViewById(R.id.continue_button).performClick();
		Intent form = shadowOf(entry).getNextStartedActivity();
		assertEquals(Registro.class.getName(), form.getComponent().getClassName());
		// The extras use package-qualified keys.
		assertEquals("Leo", form.getStringExtra("com.cyvelio.android.goodpoint.NOMBRE"));
		assertEquals("SI", form.getStringExtra("com.cyvelio.android.goodpoint.ESNUEVO"));

		name.setText("Ana");
		entry.findViewById(R.id.continue_button).performClick();
		assertEquals(entry.getString(R.string.tit_advertencia_1), title());
		press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		// Declining the warning starts nothing.
		assertNull(shadowOf(entry).getNextStartedActivity());

		// A tapped list name warns the same way, and confirming opens the form with NO.
		list.performItemClick(null, 1, 1);
		pressPositive(latestAlert());
		form = shadowOf(entry).getNextStartedActivity();
		assertEquals("Zoe", form.getStringExtra("com.cyvelio.android.goodpoint.NOMBRE"));
		assertEquals("NO", form.getStringExtra("com.cyvelio.android.goodpoint.ESNUEVO"));
	}

	@Test
	public void taskFormStoresFourTasksAndThenOnlyTheChangedOnes() {
		Registro form = form("Leo", "SI");
		assertEquals("Leo", text(form, R.id.fondo1_nombre));
		int[] fields = {R.id.tarea1_text, R.id.tarea2_text, R.id.tarea3_text, R.id.tarea4_text};
		for (int t = 0; t < 4; t++) {
			((EditText) form.findViewById(fields[t])).setText("task " + (t + 1));
		}
		save(form);
		// One row is stored per task.
		assertEquals(4, count("name='Leo'"));
		for (int t = 1; t <= 4; t++) {
			assertEquals("task " + t, taskText("Leo", t));
		}
		assertTrue(form.isFinishing());
		assertEquals(form.getString(R.string.datos_guardados), ShadowToast.getTextOfLatestToast());

		// A day already marked for task 1 stays while only task 2's text changes.
		android.database.sqlite.SQLiteDatabase db = db();
		db.execSQL("INSERT INTO Usuarios (name, task_text, task_id, year, week, cell, value) VALUES (?,?,?,?,?,?,?)",
				new Object[] {"Leo", "task 1", 1, 2026, 51, 11, 1});
		db.close();
		// Reopening with an existing name fills the fields from the stored rows.
		Registro again = form("Leo", "NO");
		for (int t = 0; t < 4; t++) {
			assertEquals("task " + (t + 1), text(again, fields[t]));
		}
		((EditText) again.findViewById(R.id.tarea2_text)).setText("read a book");
		save(again);
		assertEquals("read a book", taskText("Leo", 2));
		// Task 1 keeps its task row and its day row, 2 in all. Task 2's single row takes the new
		// text instead of gaining a copy.
		assertEquals(2, count("name='Leo' AND task_id=1"));
		assertEquals(1, count("name='Leo' AND task_id=2"));
	}

	@Test
	public void cameraPhotoIsCroppedSavedAndShownAgain() {
		Registro form = form("Leo", "SI");
		// The photo dialog's positive button starts the camera.
		form.findViewById(R.id.kid_foto).performClick();
		assertEquals(form.getString(R.string.anadirfoto_tit), title());
		pressPositive(latestAlert());
		IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap taken = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		Uri photoUri = Uri.parse("content://camera/photos/1");
		// The camera result carries a thumbnail in the data extra and a content URI as its data.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", taken).setData(photoUri));
		assertEquals(taken, shown(form, R.id.kid_foto));

		// The form then offers a crop and sends the same URI to the CROP action.
		assertEquals(form.getString(R.string.recortarfoto_tit), title());
		pressPositive(latestAlert());
		IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photoUri, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(cropped, shown(form, R.id.kid_foto));

		for (int id : new int[] {R.id.tarea1_text, R.id.tarea2_text, R.id.tarea3_text, R.id.tarea4_text}) {
			((EditText) form.findViewById(id)).setText("t");
		}
		save(form);
		// The cropped image is saved as Leopic.png and is shown 3 px wide when the form opens
		// again.
		assertTrue(new File(pictures(), "Leopic.png").exists());
		assertEquals(3, shown(form("Leo", "NO"), R.id.kid_foto).getWidth());
	}

	@Test
	public void galleryPhotoIsDecodedSmallerWhenLargeAndCropOffered() throws Exception {
		File big = new File(context.getCacheDir(), "big.png");
		Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// Random opaque pixels resist PNG compression, so the file passes 100 KB. The fixed seed
		// keeps it the same on every run.
		Random random = new Random(1);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
			}
		}
		FileOutputStream out = new FileOutputStream(big);
		noise.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(big.length() > 100 * 1024);
		// Gallery is registered under the authority used by the picked URI.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Registro form = form("Leo", "SI");
		Uri picked = Uri.parse("content://gallery/images/1");
		// The first pick returns a null path and the second the large file. Neutral chooses the
		// gallery.
		for (String path : new String[] {null, big.getAbsolutePath()}) {
			Gallery.path = path;
			form.findViewById(R.id.tarea1_foto).performClick();
			press(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
			IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		}
		// A picture with no file path was not read, and the form said so before the next pick.
		assertTrue(ShadowToast.showedToast(form.getString(R.string.foto_no_leida)));
		// The 400 px image is shown 100 px wide, a quarter of its width.
		assertEquals(100, shown(form, R.id.tarea1_foto).getWidth());

		// With no crop tool on the device, the form says so and keeps the picture.
		shadowOf(form.getApplication()).checkActivities(true);
		// The positive button accepts the pending crop offer.
		pressPositive(latestAlert());
		assertEquals(form.getString(R.string.nohaycrop), ShadowToast.getTextOfLatestToast());
		assertEquals(100, shown(form, R.id.tarea1_foto).getWidth());

		// The camera request for task 2 also finds no activity.
		form.findViewById(R.id.tarea2_foto).performClick();
		pressPositive(latestAlert());
		assertEquals(form.getString(R.string.nohaycamara), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectorOpensTheChartOfTheTappedName() {
		storeChild("Zoe");
		storeChild("Ana");
		GoodPointActivity welcome = launch();
		SelectorNombre selector = tap(welcome, R.id.play_button, SelectorNombre.class);
		ListView list = selector.findViewById(R.id.lista_nombres1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ana", ((Child) list.getAdapter().getItem(0)).getNombre());
		// Position 1 is Zoe. The selector starts the chart with NOMBRE and then finishes.
		list.performItemClick(null, 1, 1);
		Intent chart = shadowOf(selector).getNextStartedActivity();
		assertEquals(GoodPointFinalActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("Zoe", chart.getStringExtra("NOMBRE"));
		assertTrue(selector.isFinishing());
	}

	@Test
	public void deleteByNameRemovesRowsAndPhotosAndClosesTheOpener() throws Exception {
		storeChild("Ana");
		storeChild("Zoe");
		// These are the child's photo and one per task, and all should be removed. Zoe's photo
		// must survive.
		String[] files = {"Anapic.png", "Ana_task1pic.png", "Ana_task2pic.png", "Ana_task3pic.png", "Ana_task4pic.png"};
		for (String f : files) {
			photo(f, 2, 2);
		}
		File zoe = photo("Zoepic.png", 2, 2);

		GoodPointActivity welcome = launch();
		Settings settings = tap(welcome, R.id.settings_btn, Settings.class);
		((ListView) settings.findViewById(R.id.lista_opciones1)).performItemClick(null, 1, 1);
		// Settings position 1 starts the eraser for a result.
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		BorradorNombre eraser = Robolectric.buildActivity(BorradorNombre.class, request.intent).setup().get();
		ListView list = eraser.findViewById(R.id.lista_nombres1);
		assertEquals(2, list.getAdapter().getCount());

		// Declining keeps Ana's rows, and only a confirmed tap deletes her rows and files.
		list.performItemClick(null, 0, 0);
		assertEquals(eraser.getString(R.string.tit_advertencia_2), title());
		press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, count("name='Ana'"));

		list.performItemClick(null, 0, 0);
		pressPositive(latestAlert());
		assertEquals(0, count("name='Ana'"));
		assertEquals(4, count("name='Zoe'"));
		for (String f : files) {
			assertFalse(f, new File(pictures(), f).exists());
		}
		assertTrue(zoe.exists());
		assertEquals(eraser.getString(R.string.datos_borrados), ShadowToast.getTextOfLatestToast());
		assertTrue(eraser.isFinishing());
		// The eraser ends with RESULT_CANCELED, and Settings finishes when it receives that
		// result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(eraser).getResultIntent());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void deleteByNameWithNoNamesSaysSoAndCloses() {
		GoodPointActivity welcome = launch();
		// Welcome menu item 1 opens the eraser directly.
		shadowOf(welcome).clickMenuItem(1);
		BorradorNombre eraser = follow(welcome, BorradorNombre.class);
		// With no names stored, the eraser shows a toast and finishes at once.
		assertEquals(eraser.getString(R.string.no_hay_datos), ShadowToast.getTextOfLatestToast());
		assertTrue(eraser.isFinishing());
	}
}

/*
 * Drives the backup and restore screens reached from Settings, and checks what lands on external
 * storage and back in the database. A backup is expected to be a folder named by the user inside
 * the package's _Backup directory. It holds a copy of the picture folder, the DBUsuarios database
 * and a semicolon-separated CSV of Usuarios. Restore lists those folders, asks before acting, and
 * replaces the live rows and photos with the chosen backup, upgrading a version-1 database on the
 * way in. The tests also cover an empty name, an existing name, an uncopyable picture, removed
 * storage and having no backups.
 */
package com.cyvelio.android.goodpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupTest extends AppTestBase {

	private File backups() {
		// This folder sits beside the package's data folder, not inside it, and carries the
		// _Backup suffix.
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "_Backup");
	}

	/** Launcher, Settings, its fifth entry, then the dialog's Backup or Restore button. */
	private <T extends Activity> T open(Class<T> screen, int button) {
		// Settings position 4 raises a dialog whose positive button leads to Backup and neutral
		// button to Restore. press idles the looper, so the Intent is queued before follow reads
		// it.
		GoodPointActivity welcome = launch();
		Settings settings = tap(welcome, R.id.settings_btn, Settings.class);
		((ListView) settings.findViewById(R.id.lista_opciones1)).performItemClick(null, 4, 4);
		press(latestAlert(), button);
		return follow(settings, screen);
	}

	private Backup backupScreen() {
		return open(Backup.class, DialogInterface.BUTTON_POSITIVE);
	}

	private Restore restoreScreen() {
		return open(Restore.class, DialogInterface.BUTTON_NEUTRAL);
	}

	private void backupAs(String name) {
		Backup backup = backupScreen();
		((EditText) backup.findViewById(R.id.editText1)).setText(name);
		backup.findViewById(R.id.continue_button).performClick();
		// The screen finishing after the click is how a successful backup shows.
		assertTrue(backup.isFinishing());
	}

	private void restore(int position) {
		Restore restore = restoreScreen();
		((ListView) restore.findViewById(R.id.lista_nombres1)).performItemClick(null, position, position);
		// Picking a backup warns first, and only the positive button restores, after which the
		// screen shows a toast and closes.
		assertEquals(restore.getString(R.string.tit_advertencia_restore), title());
		pressPositive(latestAlert());
		assertEquals(restore.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
		assertTrue(restore.isFinishing());
	}

	@Test
	public void backupCopiesPhotosDatabaseAndCsv() throws Exception {
		storeChild("Ana");
		File photo = photo("Anapic.png", 3, 3);
		new File(backups(), "Old").mkdirs();

		Backup backup = backupScreen();
		EditText name = backup.findViewById(R.id.editText1);
		// The field is prefilled with Backup_ and today's date as zero-padded year_month_day.
		assertEquals("Backup_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()), name.getText().toString());
		ListView list = backup.findViewById(R.id.lista_nombres1);
		// The list shows existing backup folders, and Old is the only one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Old", list.getAdapter().getItem(0));

		backup.findViewById(R.id.continue_button).performClick();
		// The new folder is named exactly as the field read.
		File made = new File(backups(), name.getText().toString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				Files.readAllBytes(new File(made, "pictures/Anapic.png").toPath()));
		// The copy is opened read-only so checking it cannot change it.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(made, "DBUsuarios").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = copy.rawQuery("SELECT count(*) FROM Usuarios WHERE name='Ana'", null);
		c.moveToFirst();
		assertEquals(4, c.getInt(0));
		c.close();
		copy.close();
		// The expected CSV is a header plus one line per row, with fields split by ; and lines
		// ending in CRLF. The columns storeChild leaves unset appear as 0.
		StringBuilder csv = new StringBuilder("name;task_id;task_text;year;week;cell;value;medals;cups;aux1\r\n");
		for (int t = 1; t <= 4; t++) {
			csv.append("Ana;").append(t).append(";task ").append(t).append(";0;0;0;0;0;0;0\r\n");
		}
		assertEquals(csv.toString(), new String(Files.readAllBytes(new File(made, "DBUsuarios.csv").toPath()),
				StandardCharsets.UTF_8));
		assertEquals(backup.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());
		assertTrue(backup.isFinishing());
	}

	@Test
	public void backupAsksForANameAndBeforeOverwriting() {
		storeChild("Ana");
		Backup empty = backupScreen();
		((EditText) empty.findViewById(R.id.editText1)).setText("");
		empty.findViewById(R.id.continue_button).performClick();
		assertEquals(empty.getString(R.string.tit_advertencia_backup_vacio), title());
		// With an empty name nothing is written. The _Backup folder is expected to exist anyway,
		// because list() returns null for a missing directory.
		assertEquals(0, backups().list().length);

		new File(backups(), "Old").mkdirs();
		Backup typed = backupScreen();
		((EditText) typed.findViewById(R.id.editText1)).setText("Old");
		typed.findViewById(R.id.continue_button).performClick();
		assertEquals(typed.getString(R.string.tit_advertencia_ya_existe), title());
		press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		// Declining the overwrite warning leaves no database in Old. The list tap that follows
		// takes the same overwrite path as typing the name.
		assertFalse(new File(backups(), "Old/DBUsuarios").exists());
		((ListView) typed.findViewById(R.id.lista_nombres1)).performItemClick(null, 0, 0);
		assertEquals(typed.getString(R.string.tit_advertencia_ya_existe), title());
		pressPositive(latestAlert());
		assertTrue(new File(backups(), "Old/DBUsuarios").exists());
		assertTrue(typed.isFinishing());
	}

	@Test
	public void aPictureThatCannotBeCopiedFailsTheBackupAloud() {
		storeChild("Ana");
		// A directory stands where a picture file would be, and the test expects copying it to
		// fail.
		new File(pictures(), "Ana_old").mkdirs();
		new File(backups(), "Old").mkdirs();
		// Both the new-name path and the overwrite path must show the error toast and keep the
		// screen open.
		for (String name : new String[] {"New", "Old"}) {
			Backup backup = backupScreen();
			((EditText) backup.findViewById(R.id.editText1)).setText(name);
			backup.findViewById(R.id.continue_button).performClick();
			if (name.equals("Old")) {
				pressPositive(latestAlert());
			}
			assertEquals(backup.getString(R.string.backup_error), ShadowToast.getTextOfLatestToast());
			assertFalse(backup.isFinishing());
		}
	}

	@Test
	public void backupAndRestoreOpenWithStorageRemoved() {
		// This is set after the base @Before mounted storage, so only this test sees storage
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without storage the backup screen still opens, with its list hidden.
		assertEquals(android.view.View.INVISIBLE, backupScreen().findViewById(R.id.lista_nombres1).getVisibility());
		Restore restore = restoreScreen();
		assertEquals(restore.getString(R.string.tit_advertencia_no_hay_restores), title());
	}

	private void tapInfo(Activity screen) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		// The info button is found by its label text, not by an id.
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.info),
				android.view.View.FIND_VIEWS_WITH_TEXT);
		// This assumes the first view carrying that text is the button.
		found.get(0).performClick();
	}

	@Test
	public void infoButtonsExplainBackupAndRestore() throws Exception {
		Backup backup = backupScreen();
		tapInfo(backup);
		assertEquals(backup.getString(R.string.tit_advertencia_backup_info), title());
		new File(backups(), "Old").mkdirs();
		Restore restore = restoreScreen();
		tapInfo(restore);
		assertEquals(restore.getString(R.string.tit_advertencia_restore_info), title());
	}

	@Test
	public void restoreWithNoBackupsSaysSoAndCloses() {
		Restore restore = restoreScreen();
		assertEquals(restore.getString(R.string.tit_advertencia_no_hay_restores), title());
		pressPositive(latestAlert());
		assertTrue(restore.isFinishing());
	}

	@Test
	public void restorePutsBackTheChildrenAndPhotosOfTheBackup() throws Exception {
		storeChild("Ana");
		photo("Anapic.png", 3, 3);
		backupAs("Mine");

		GoodPointActivity welcome = launch();
		// Menu item 2 is confirmed before Zoe is stored, so the live data now differs from the
		// backup Mine.
		shadowOf(welcome).clickMenuItem(2);
		pressPositive(latestAlert());
		storeChild("Zoe");
		File zoe = photo("Zoepic.png", 2, 2);

		Restore restore = restoreScreen();
		((ListView) restore.findViewById(R.id.lista_nombres1)).performItemClick(null, 0, 0);
		// Declining the restore warning keeps Zoe's four rows.
		press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, count("name='Zoe'"));
		restore(0);
		// Restore replaces the picture folder rather than merging, so Zoe's photo is gone and
		// Ana's is back.
		assertFalse(zoe.exists());
		assertTrue(new File(pictures(), "Anapic.png").exists());
		assertEquals(0, count("name='Zoe'"));

		welcome = launch();
		welcome.findViewById(R.id.play_button).performClick();
		ListView names = follow(welcome, SelectorNombre.class).findViewById(R.id.lista_nombres1);
		// The selector then lists only the restored child.
		assertEquals(1, names.getAdapter().getCount());
		assertEquals("Ana", ((Child) names.getAdapter().getItem(0)).getNombre());
	}

	@Test
	public void restoringAVersionOneDatabaseAddsTheRewardColumns() {
		File old = new File(backups(), "Old");
		old.mkdirs();
		// The database is built by hand at version 1, without the medals, cups and aux1 columns.
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(new File(old, "DBUsuarios"), null);
		v1.execSQL("CREATE TABLE Usuarios (name TEXT, task_text TEXT, task_id INT, year INT, week INT, cell INT, value INT)");
		v1.execSQL("INSERT INTO Usuarios (name, task_text, task_id) VALUES ('Ana', 'read', 1)");
		v1.setVersion(1);
		v1.close();

		// Position 0 is the only backup, Old.
		restore(0);
		SQLiteDatabase db = db();
		// Reopening through the helper is expected to bring the copy up to version 2 and give the
		// old row 0 in the three new columns, not null.
		assertEquals(2, db.getVersion());
		Cursor c = db.rawQuery("SELECT medals, cups, aux1 FROM Usuarios WHERE name='Ana'", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		assertEquals(0, c.getInt(1));
		assertEquals(0, c.getInt(2));
		assertFalse(c.isNull(0));
		c.close();
		db.close();
	}
}

/*
 * Tests the weekly chart for one child, Ana, opened through Play and the name selector. The tests
 * seed Usuarios directly. Day rows carry year, week, cell and value, where cell is task*10 plus
 * the weekday, from 1 for Monday to 7 for Sunday. Value 1, 2 or 3 paints the cell green, yellow or
 * red. Each task's row with a null year holds its medal and cup counts. Tests then tap cells,
 * arrows and dialogs and compare the drawable resources painted, the rows stored, the sounds
 * played and the popups shown. They cover the medal for a fully green week, a cup for every third
 * medal, and the week-based year at the turn of the year.
 */
package com.cyvelio.android.goodpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class ChartTest extends AppTestBase {

	/**
	 * Both fields are set by openChart. The controller lets a test pause, stop and destroy the
	 * chart later.
	 */
	private GoodPointFinalActivity chart;
	private ActivityController<GoodPointFinalActivity> screen;

	@Before
	public void storeAna() {
		// Ana's four null-year task rows exist before every test, so tests only add day rows or
		// set rewards.
		storeChild("Ana");
	}

	/** Launcher, Play, then Ana in the name selector. */
	private GoodPointFinalActivity openChart() {
		GoodPointActivity welcome = launch();
		SelectorNombre selector = tap(welcome, R.id.play_button, SelectorNombre.class);
		((ListView) selector.findViewById(R.id.lista_nombres1)).performItemClick(null, 0, 0);
		// started keeps the controller, so a test can take the chart through the rest of its
		// lifecycle.
		screen = started(selector, GoodPointFinalActivity.class);
		chart = screen.get();
		return chart;
	}

	private void day(String year, String week, int cell, int value) {
		SQLiteDatabase db = db();
		// The task id and text are derived from the cell by integer division. For example, cell 25
		// gives task 25 / 10 = 2 and the text "task 2".
		db.execSQL("INSERT INTO Usuarios (name, task_text, task_id, year, week, cell, value) VALUES (?,?,?,?,?,?,?)",
				new Object[] {"Ana", "task " + cell / 10, cell / 10, year, week, cell, value});
		db.close();
	}

	/** Monday to Saturday of this week green for the task. */
	private void sixGreenDays(int task) {
		String[] now = week(0);
		for (int d = 1; d <= 6; d++) {
			// For task 3 this fills cells 31 to 36.
			day(now[0], now[1], task * 10 + d, 1);
		}
	}

	/** The task's row, the one with no year, holds its medals and cups. */
	private void reward(int task, int medals, int cups) {
		SQLiteDatabase db = db();
		// Only the row with a null year changes, and day rows keep their own values.
		db.execSQL("UPDATE Usuarios SET medals=?, cups=? WHERE name='Ana' AND task_id=? AND year IS NULL",
				new Object[] {medals, cups, task});
		db.close();
	}

	/** The task's six green days and its earlier rewards, then the chart marks its seventh day green. */
	private void seventhGreenDay(int task, int medals, int cups) {
		sixGreenDays(task);
		reward(task, medals, cups);
		openChart();
		// Cell task*10+7 is Sunday, the day that completes the green week.
		evaluate(task * 10 + 7, R.id.dialogButtonOK);
	}

	private int[] medalsAndCups(int task) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT medals, cups FROM Usuarios WHERE name='Ana' AND task_id=? AND year IS NULL",
				new String[] {String.valueOf(task)});
		// The test fails if the task ever has more or fewer than one null-year row.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		int[] result = {c.getInt(0), c.getInt(1)};
		c.close();
		db.close();
		return result;
	}

	/** The Monday-to-Sunday week the chart shows now, as week year and week number of its Monday. */
	private String[] week(int weeksFromNow) {
		// The calendar is set to Monday of the current week, then moved by whole weeks.
		Calendar monday = Calendar.getInstance();
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		monday.add(Calendar.DAY_OF_YEAR, 7 * weeksFromNow);
		// YYYY is the week-based year and can differ from the calendar year yyyy of the third
		// element at a year's end. The formatters use the default locale's week rules, not this
		// calendar's Monday setting.
		return new String[] {new SimpleDateFormat("YYYY").format(monday.getTime()), new SimpleDateFormat("w").format(monday.getTime()),
				new SimpleDateFormat("dd/MM/yyyy").format(monday.getTime())};
	}

	/** A view that the screen's code finds by a name built from numbers or colours. */
	private <V extends View> V byName(Activity screen, String id) {
		// Resolves names such as btn13 or verde_graf_1 at run time. getIdentifier gives 0 when no
		// id has that name.
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	/** Taps a chart button and opens the screen that it asks for, with its request. */
	private <T extends Activity> T openFromChart(int button, Class<T> screen) {
		// These screens are started for a result, so the request is read from the for-result
		// queue, and its NOMBRE extra must name the child.
		chart.findViewById(button).performClick();
		Intent request = shadowOf(chart).getNextStartedActivityForResult().intent;
		assertEquals("Ana", request.getStringExtra("NOMBRE"));
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	private void nextWeek() {
		// The arrows are found by their tags, dcha and izda, inside Deslizador.
		chart.findViewById(R.id.Deslizador).findViewWithTag("dcha").performClick();
	}

	private View cell(int cell) {
		return byName(chart, "btn" + cell);
	}

	private int look(View view) {
		// Compares the resource the background drawable came from, such as R.drawable.verde_mini
		// for a green day.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private void evaluate(int cell, int button) {
		cell(cell).performClick();
		// In the evaluation dialog, the dialogButtonOK, dialogButtonReg and dialogButtonKO buttons
		// store value 1, 2 and 3.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private int valueOf(String[] week, int cell) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT value FROM Usuarios WHERE name='Ana' AND year=? AND week=? AND cell=?",
				new String[] {week[0], week[1], String.valueOf(cell)});
		// A missing row counts as 0, like a cleared or never-marked day. More than one row fails,
		// because marking a day again must update it in place.
		int value = c.moveToFirst() ? c.getInt(0) : 0;
		assertTrue(c.getCount() <= 1);
		c.close();
		db.close();
		return value;
	}

	private String header() {
		return ((TextView) chart.findViewById(R.id.DeslizadorT)).getText().toString();
	}

	@Test
	public void chartShowsTheWeekAndPaintsItsCells() throws Exception {
		String[] now = week(0);
		day(now[0], now[1], 11, 1);
		day(now[0], now[1], 22, 2);
		day(now[0], now[1], 33, 3);
		String[] next = week(1);
		day(next[0], next[1], 44, 1);
		photo("Ana_task1pic.png", 5, 5);
		openChart();

		assertEquals("Ana", ((TextView) chart.findViewById(R.id.fondo1_nombre)).getText().toString());
		assertEquals("task 3", ((TextView) chart.findViewById(R.id.tarea3_text)).getText().toString());
		// The header is this week's Monday as dd/MM/yyyy, five spaces, the week label and number,
		// five spaces, then a second date.
		assertTrue(header().matches(now[2] + " {5}" + chart.getString(R.string.semana) + " " + now[1]
				+ " {5}\\d\\d/\\d\\d/\\d{4}"));
		// Values 1, 2 and 3 give verde_mini, amarillo_mini and rojo_mini. Cell 44 belongs to next
		// week, so it keeps the platform's default button background.
		assertEquals(R.drawable.verde_mini, look(cell(11)));
		assertEquals(R.drawable.amarillo_mini, look(cell(22)));
		assertEquals(R.drawable.rojo_mini, look(cell(33)));
		assertEquals(android.R.drawable.btn_default, look(cell(44)));
		// Task 1 shows Ana_task1pic.png at its stored 5 px width.
		assertEquals(5, ((BitmapDrawable) ((ImageView) chart.findViewById(R.id.tarea1_foto)).getDrawable()).getBitmap().getWidth());
		// A task with no photo gives its text the row.
		assertEquals(0f, ((LinearLayout.LayoutParams) chart.findViewById(R.id.tarea2_foto).getLayoutParams()).weight, 0);
		// The text takes weight 4 when the photo's weight drops to 0.
		assertEquals(4f, ((LinearLayout.LayoutParams) chart.findViewById(R.id.tarea2_text).getLayoutParams()).weight, 0);
	}

	@Test
	public void evaluatingADayPaintsStoresAndSoundsIt() {
		openChart();
		String[] now = week(0);
		// Each press repaints, rewrites the same row and plays its own sound: bien for OK, regular
		// for Reg and mal for KO.
		evaluate(13, R.id.dialogButtonOK);
		assertEquals(R.drawable.verde_mini, look(cell(13)));
		assertEquals(1, valueOf(now, 13));
		assertTrue(shadowOf(chart.sp).wasResourcePlayed(R.raw.bien));
		evaluate(13, R.id.dialogButtonReg);
		assertEquals(R.drawable.amarillo_mini, look(cell(13)));
		assertEquals(2, valueOf(now, 13));
		assertTrue(shadowOf(chart.sp).wasResourcePlayed(R.raw.regular));
		evaluate(13, R.id.dialogButtonKO);
		assertEquals(R.drawable.rojo_mini, look(cell(13)));
		assertEquals(3, valueOf(now, 13));
		assertTrue(shadowOf(chart.sp).wasResourcePlayed(R.raw.mal));
		// The day row copies its task's text, here task 1 for cell 13.
		assertEquals("task 1", first("SELECT task_text FROM Usuarios WHERE week=? AND cell=13", now[1]));
	}

	@Test
	public void effectsUntickedPlayNoSound() {
		((android.preference.CheckBoxPreference) soundSettings(launch()).findPreference("checkBoxEffects")).setChecked(false);
		// The effects box was unticked through the real sound settings screen before the chart
		// opened.
		openChart();
		evaluate(11, R.id.dialogButtonOK);
		assertEquals(R.drawable.verde_mini, look(cell(11)));
		assertFalse(shadowOf(chart.sp).wasResourcePlayed(R.raw.bien));
	}

	@Test
	public void longPressClearsADayAfterAsking() {
		String[] now = week(0);
		day(now[0], now[1], 25, 1);
		openChart();
		cell(25).performLongClick();
		// A long press asks first. Declining keeps both the stored value and the paint.
		assertEquals(chart.getString(R.string.tit_advertencia_3), title());
		press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, valueOf(now, 25));
		assertEquals(R.drawable.verde_mini, look(cell(25)));
		cell(25).performLongClick();
		pressPositive(latestAlert());
		// Confirming deletes the day, which reads back as 0 and shows the default background.
		assertEquals(0, valueOf(now, 25));
		assertEquals(android.R.drawable.btn_default, look(cell(25)));
	}

	@Test
	public void arrowsAndFlingsChangeTheWeek() {
		String[] now = week(0);
		String[] next = week(1);
		day(now[0], now[1], 11, 1);
		day(next[0], next[1], 12, 3);
		openChart();
		View deslizador = chart.findViewById(R.id.Deslizador);

		deslizador.findViewWithTag("dcha").performClick();
		// The next arrow moves the header to next week's Monday and repaints: cell 11 goes blank
		// and next week's cell 12 turns red.
		assertTrue(header().startsWith(next[2] + "     " + chart.getString(R.string.semana) + " " + next[1] + " "));
		assertEquals(android.R.drawable.btn_default, look(cell(11)));
		assertEquals(R.drawable.rojo_mini, look(cell(12)));

		deslizador.findViewWithTag("izda").performClick();
		assertTrue(header().startsWith(now[2]));
		assertEquals(R.drawable.verde_mini, look(cell(11)));

		long t = SystemClock.uptimeMillis();
		// A fling from x=300 to x=50 with velocity -2000 moves left and advances one week, like
		// the right arrow. Two flings the other way then step back two weeks, to last week.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0);
		chart.onFling(down, up, -2000, 0);
		assertTrue(header().startsWith(next[2]));
		chart.onFling(up, down, 2000, 0);
		chart.onFling(up, down, 2000, 0);
		assertTrue(header().startsWith(week(-1)[2]));
		// Last week has no rows, so cell 11 is blank.
		assertEquals(android.R.drawable.btn_default, look(cell(11)));
	}

	@Test
	public void seventhGreenDayEarnsAMedal() {
		sixGreenDays(3);
		openChart();
		// After six green days, a green Sunday (cell 37) opens the medal popup with the task and
		// name, plays tada and stores medals=1.
		evaluate(37, R.id.dialogButtonOK);
		Dialog medal = ShadowDialog.getLatestDialog();
		assertNotNull(medal.findViewById(R.id.popupmedal));
		assertEquals("task 3", ((TextView) medal.findViewById(R.id.tarea_text)).getText().toString());
		assertEquals("Ana", ((TextView) medal.findViewById(R.id.nombre)).getText().toString());
		assertTrue(shadowOf(chart.sp).wasResourcePlayed(R.raw.tada));
		assertEquals(1, medalsAndCups(3)[0]);
		assertEquals(0, medalsAndCups(3)[1]);
		// Running the looper 2500 ms shows no cup with only one medal, since the latest dialog is
		// still the medal.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(medal, ShadowDialog.getLatestDialog());
		// A green day marked green again earns the week no second medal.
		evaluate(37, R.id.dialogButtonOK);
		assertEquals(1, medalsAndCups(3)[0]);
		// The latest dialog has no popupmedal view, so no second popup opened.
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.popupmedal));
	}

	@Test
	public void aWeekWithADayNotGreenEarnsNothing() {
		String[] now = week(0);
		for (int d = 1; d <= 5; d++) {
			day(now[0], now[1], 40 + d, 1);
		}
		// A yellow Saturday breaks the run, so a green Sunday earns nothing.
		day(now[0], now[1], 46, 2);
		openChart();
		evaluate(47, R.id.dialogButtonOK);
		assertEquals(0, count("name='Ana' AND medals > 0"));
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.popupmedal));
	}

	@Test
	public void everyThirdMedalBringsACupOnce() {
		sixGreenDays(2);
		String[] next = week(1);
		for (int d = 1; d <= 6; d++) {
			day(next[0], next[1], 20 + d, 1);
		}
		// Both weeks have six green days and the task already holds 2 medals, so this Sunday
		// brings the third medal.
		reward(2, 2, 0);
		openChart();
		evaluate(27, R.id.dialogButtonOK);
		Dialog medal = ShadowDialog.getLatestDialog();
		// Three medals give 3 / 3 = 1 cup, one more than the 0 stored.
		assertEquals(3, medalsAndCups(2)[0]);
		assertEquals(1, medalsAndCups(2)[1]);
		// After the 2500 ms delay, the cup popup appears without a tap.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Dialog cup = ShadowDialog.getLatestDialog();
		assertNotNull(cup.findViewById(R.id.popupcup));
		int shown = ShadowDialog.getShownDialogs().size();
		// Tapping the medal popup after the cup has appeared opens no second cup.
		medal.findViewById(R.id.popupmedal).performClick();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// The fourth medal, next week's, raises no cup: 4 / 3 is still one.
		nextWeek();
		evaluate(27, R.id.dialogButtonOK);
		medal = ShadowDialog.getLatestDialog();
		assertEquals(4, medalsAndCups(2)[0]);
		assertEquals(1, medalsAndCups(2)[1]);
		medal.findViewById(R.id.popupmedal).performClick();
		// Neither the tap nor the delay brings a cup for the fourth medal.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(medal, ShadowDialog.getLatestDialog());
	}

	@Test
	public void leavingTheChartBeforeTheCupShowsNone() {
		// Two stored medals plus this one make three, so a cup is due after the delay.
		seventhGreenDay(4, 2, 0);
		int shown = ShadowDialog.getShownDialogs().size();
		// The chart finishes and is destroyed before the 2500 ms pass, so the delayed cup must
		// never show.
		chart.finish();
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void lastDaysOfDecemberAreWeekOneOfTheNextYear() {
		// The seeded row sits in week 1 of the earlier week-year, and the December week shown must
		// not pick it up.
		day("2025", "1", 11, 1);
		openChart();
		// Setting chart.calendar one week before the target and tapping next lands on the last
		// Monday of December.
		chart.calendar.set(2025, Calendar.DECEMBER, 22);
		nextWeek();
		assertTrue(header().startsWith("29/12/2025     " + chart.getString(R.string.semana) + " 1 "));
		assertEquals(android.R.drawable.btn_default, look(cell(11)));
		evaluate(12, R.id.dialogButtonOK);
		// The new day is stored under the week-based year, which is one more than the calendar
		// year of its Monday.
		assertEquals(1, count("year=2026 AND week=1 AND cell=12"));
	}

	@Test
	public void tappingTheMedalPopupShowsTheCupAtOnce() {
		// With 5 medals and 1 cup stored, the sixth medal gives 6 / 3 = 2 cups.
		seventhGreenDay(1, 5, 1);
		Dialog medal = ShadowDialog.getLatestDialog();
		// Tapping closes the medal popup and shows the cup at once. The unchanged dialog count
		// after the delay shows the timed cup is then skipped.
		medal.findViewById(R.id.popupmedal).performClick();
		assertFalse(medal.isShowing());
		Dialog cup = ShadowDialog.getLatestDialog();
		assertNotNull(cup.findViewById(R.id.popupcup));
		assertEquals(2, medalsAndCups(1)[1]);
		int shown = ShadowDialog.getShownDialogs().size();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void photoPopupShowsThePhotoLargeAndClosesOnTap() throws Exception {
		photo("Anapic.png", 9, 4);
		openChart();
		chart.findViewById(R.id.kid_foto).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		ImageView large = popup.findViewById(R.id.foto_child);
		// The child's 9x4 photo appears at full size in the popup.
		assertEquals(9, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
		large.performClick();
		assertFalse(popup.isShowing());

		// Task 4 has no photo file, yet its popup still holds a bitmap.
		chart.findViewById(R.id.tarea4_foto).performClick();
		assertNotNull(((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.foto_child))
				.getDrawable()).getBitmap());
	}

	private TextView bar(Activity stats, String colour, int task) {
		return byName(stats, colour + "_graf_" + task);
	}

	@Test
	public void statsShowEachTasksShareOfColours() {
		String[] now = week(0);
		// A row three weeks back checks that the stats cover more than the current week.
		String[] before = week(-3);
		day(now[0], now[1], 11, 1);
		day(now[0], now[1], 12, 1);
		day(before[0], before[1], 11, 1);
		day(before[0], before[1], 13, 2);
		day(now[0], now[1], 31, 3);
		reward(1, 1, 0);
		openChart();
		StatsFinal stats = openFromChart(R.id.Stats, StatsFinal.class);

		// Task 1 has four marked days, three green and one yellow, so green is 3/4 = 75.0% and
		// yellow 1/4 = 25.0%. The green bar's weight is the same 0.75, and the reward row is not
		// counted.
		assertEquals("75.0%", bar(stats, "verde", 1).getText().toString());
		assertEquals(0.75f, ((LinearLayout.LayoutParams) bar(stats, "verde", 1).getLayoutParams()).weight, 1e-6);
		assertEquals("25.0%", bar(stats, "amarillo", 1).getText().toString());
		assertEquals("0.0%", bar(stats, "rojo", 1).getText().toString());
		assertEquals("100.0%", bar(stats, "rojo", 3).getText().toString());
		for (String colour : new String[] {"verde", "amarillo", "rojo"}) {
			// Task 2 has no days, so its bars show no text and the gris_stat background.
			assertEquals("", bar(stats, colour, 2).getText().toString());
			assertEquals(R.drawable.gris_stat, shadowOf(bar(stats, colour, 2).getBackground()).getCreatedFromResId());
		}
		assertEquals("task 4", ((TextView) stats.findViewById(R.id.tarea4_text)).getText().toString());
	}

	private int icon(Activity rewards, String id) {
		ImageView view = byName(rewards, id);
		// 0 stands for an empty slot, an ImageView with no drawable.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rewardsShowMedalAndCupIcons() {
		// Task 1 gets 12 medals and 4 cups, and task 2 gets 2 medals.
		reward(1, 12, 4);
		reward(2, 2, 0);
		openChart();
		RewardsFinal rewards = openFromChart(R.id.Rewards, RewardsFinal.class);
		// Ids join the kind, the task, a fixed digit (2 for medals, 1 for cups) and a slot. Twelve
		// medals fill all nine medal slots checked, and four cups fill the three cup slots
		// checked.
		for (int n = 1; n <= 9; n++) {
			assertEquals(R.drawable.medal, icon(rewards, "medal_12" + n));
		}
		for (int n = 1; n <= 3; n++) {
			assertEquals(R.drawable.cup, icon(rewards, "cup_11" + n));
			assertEquals(0, icon(rewards, "cup_21" + n));
		}
		assertEquals(R.drawable.medal, icon(rewards, "medal_222"));
		assertEquals(0, icon(rewards, "medal_223"));
		assertEquals(0, icon(rewards, "medal_321"));
		assertEquals("task 2", ((TextView) rewards.findViewById(R.id.tarea2_text)).getText().toString());
	}
}

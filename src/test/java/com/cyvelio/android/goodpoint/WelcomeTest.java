/*
 * Robolectric tests for the welcome screen, GoodPointActivity, and the screens it opens from its
 * buttons, settings list, options menu and dialogs. They check the views, the started intents,
 * toasts and the values kept in the "datos" preferences. Some tests write "datos" before launching
 * to steer start-up, through the start counter "veces" and the shared flag "compartida".
 * Launching, tapping, seeding a child named Ana with a photo, counting rows and answering dialogs
 * go through helpers inherited from AppTestBase.
 */
package com.cyvelio.android.goodpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class WelcomeTest extends AppTestBase {

	/**
	 * Opens the same "datos" file the app uses, in private mode (0), so a test can seed values
	 * before a launch and read them back after clicks.
	 */
	private SharedPreferences datos() {
		return context.getSharedPreferences("datos", 0);
	}

	/**
	 * Robolectric's drawable shadow keeps the resource id the drawable was created from, so the
	 * icon is identified by id and no bitmaps are compared.
	 */
	private int iconOf(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.volumen_btn)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsTheWelcomeScreenAndPlaysTheIntro() {
		GoodPointActivity activity = launch();
		int[] buttons = {R.id.play_button, R.id.new_button, R.id.volumen_btn, R.id.settings_btn,
				R.id.share_btn, R.id.no_ads_btn, R.id.cyvelio_btn};
		for (int id : buttons) {
			assertNotNull(activity.findViewById(id));
		}
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertTrue(activity.intro.isPlaying());
		assertTrue(activity.intro.isLooping());
		// The icon shows what a tap would do: while the intro plays, the button shows the muted
		// picture.
		assertEquals(R.drawable.audio_volume_muted, iconOf(activity));
		// The default here is false, so a true result means the launch itself stored the effects
		// setting.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("checkBoxEffects", false));
	}

	@Test
	public void muteButtonPausesAndRestartsTheMusic() {
		GoodPointActivity activity = launch();
		ImageView mute = activity.findViewById(R.id.volumen_btn);
		mute.performClick();
		assertFalse(activity.intro.isPlaying());
		assertEquals(R.drawable.audio_volume_high, iconOf(activity));
		// Muting is also written to "datos", so the choice outlasts this activity.
		assertEquals("off", datos().getString("volumen", null));
		mute.performClick();
		assertTrue(activity.intro.isPlaying());
		assertEquals(R.drawable.audio_volume_muted, iconOf(activity));
		assertEquals("on", datos().getString("volumen", null));
	}

	@Test
	public void fourthStartInvitesToShareUnlessSharedAlready() {
		// Three earlier starts and no share yet, so this launch becomes the fourth.
		datos().edit().putString("veces", "3").putString("compartida", "0").commit();
		GoodPointActivity activity = launch();
		assertEquals("4", datos().getString("veces", null));
		// The invite is not started during launch; it waits on the main looper.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		// After 1.5 s of idle time the delayed step has run, and the next started screen should be
		// Compartir.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		follow(activity, Compartir.class);

		// Same count, but already shared: after the same wait nothing is started.
		datos().edit().putString("veces", "3").putString("compartida", "1").commit();
		activity = launch();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void shareSendsTheRecommendationWithTheAppLink() {
		GoodPointActivity activity = launch();
		Compartir share = tap(activity, R.id.share_btn, Compartir.class);
		String text = share.getString(R.string.recomendacion);
		assertEquals(text, ((android.widget.TextView) share.findViewById(R.id.editText1)).getText().toString());
		share.findViewById(R.id.share_button).performClick();

		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(share.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The expected text is the recommendation, a blank line, then the store address with the
		// package name appended, joined by the platform line separator.
		String nl = System.getProperty("line.separator");
		assertEquals(text + nl + nl + share.getString(R.string.app_url) + share.getPackageName(),
				send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing sets the flag that suppresses the fourth-start invite tested above.
		assertEquals("1", datos().getString("compartida", null));
	}

	@Test
	public void storeButtonsOpenTheStoreOrItsWebPage() {
		GoodPointActivity activity = launch();
		activity.findViewById(R.id.cyvelio_btn).performClick();
		assertEquals(Uri.parse("market://search?q=pub:" + activity.getString(R.string.id_publisher)),
				shadowOf(activity).getNextStartedActivity().getData());

		// No store app answers market:// here, only a browser answers the web address.
		Uri web = Uri.parse(activity.getString(R.string.app_url) + activity.getString(R.string.id_app_de_pago));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.no_ads_btn).performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void settingsListOpensEachEntry() {
		GoodPointActivity activity = launch();
		Settings settings = tap(activity, R.id.settings_btn, Settings.class);
		ListView list = settings.findViewById(R.id.lista_opciones1);
		int[] entries = {R.string.anadir_modificar, R.string.borrar_por_nombre, R.string.borrar_todo,
				R.string.ajustes_sonido, R.string.backup_restore};
		assertEquals(entries.length, list.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(settings.getString(entries[i]), list.getAdapter().getItem(i));
		}
		// Positions follow the entries array: 0 adds or edits, 1 deletes by name (started for a
		// result with request code 1), 3 opens sound settings, 4 opens backup or restore.
		list.performItemClick(null, 0, 0);
		assertEquals(PetiNombre.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(1, shadowOf(settings).getNextStartedActivityForResult().requestCode);
		list.performItemClick(null, 3, 3);
		assertEquals(PrefsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 4, 4);
		// The backup dialog's positive button leads to Backup, and its neutral button to Restore.
		pressPositive(latestAlert());
		assertEquals(Backup.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 4, 4);
		press(latestAlert(), android.content.DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Restore.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// A child is seeded first, so the empty count after confirming proves that "delete all"
		// removed something.
		storeChild("Ana");
		list.performItemClick(null, 2, 2);
		pressPositive(latestAlert());
		assertEquals(0, count("1"));
		assertEquals(settings.getString(R.string.datos_borrados), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundSettingsDecideTheNextLaunchesMusic() {
		// Built through a controller so the test can later drive this instance through pause, stop
		// and destroy itself.
		ActivityController<GoodPointActivity> welcome = Robolectric.buildActivity(GoodPointActivity.class).setup();
		PrefsActivity prefs = soundSettings(welcome.get());
		CheckBoxPreference music = (CheckBoxPreference) prefs.findPreference("checkBoxMusic");
		assertTrue(music.isChecked());
		assertNotNull(prefs.findPreference("checkBoxEffects"));
		music.setChecked(false);

		// "volumen" changes only once the welcome screen is torn down, so the music preference
		// takes effect at exit, and the next launch stays silent.
		welcome.pause().stop().destroy();
		assertEquals("off", datos().getString("volumen", null));
		GoodPointActivity again = launch();
		assertFalse(again.intro.isPlaying());
		assertEquals(R.drawable.audio_volume_high, iconOf(again));

		music.setChecked(true);
		// A full lifecycle with the box checked again writes "on" back.
		Robolectric.buildActivity(GoodPointActivity.class).setup().pause().stop().destroy();
		assertEquals("on", datos().getString("volumen", null));
	}

	@Test
	public void welcomeMenuDeletesByNameDeletesAllAndExits() throws Exception {
		GoodPointActivity activity = launch();
		storeChild("Ana");
		File photo = photo("Anapic.png", 1, 1);

		// Menu ids on the welcome screen: 1 opens BorradorNombre, 2 asks before deleting
		// everything, 3 exits.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(BorradorNombre.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(2);
		// The negative answer keeps both the rows and the photo.
		press(latestAlert(), android.content.DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, count("1"));
		assertTrue(photo.exists());
		shadowOf(activity).clickMenuItem(2);
		pressPositive(latestAlert());
		assertEquals(0, count("1"));
		assertFalse(photo.exists());
		// The pictures folder itself stays; only its contents are removed.
		assertTrue(pictures().exists());

		shadowOf(activity).clickMenuItem(3);
		assertTrue(activity.isFinishing());
		GoodPointActivity other = launch();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	@Test
	public void everyOtherScreensMenuDeletesAll() throws Exception {
		// The name is given under both the plain and the package-prefixed key, with ESNUEVO "NO",
		// in one intent shared by every screen in the list.
		Intent withName = new Intent().putExtra("NOMBRE", "Ana")
				.putExtra("com.cyvelio.android.goodpoint.NOMBRE", "Ana")
				.putExtra("com.cyvelio.android.goodpoint.ESNUEVO", "NO");
		Class<?>[] screens = {PetiNombre.class, Registro.class, SelectorNombre.class, GoodPointFinalActivity.class,
				Settings.class, Compartir.class, Backup.class, Restore.class};
		for (Class<?> screen : screens) {
			// The child and photo are seeded again on each pass, because the previous pass deleted
			// them.
			storeChild("Ana");
			File photo = photo("Anapic.png", 1, 1);
			Activity activity = (Activity) Robolectric.buildActivity((Class<Activity>) screen,
					new Intent(withName).setClass(context, screen)).setup().get();
			shadowOf(activity).clickMenuItem(1);
			// Unlike the welcome screen, these screens start BorradorNombre for a result; the
			// screen name labels a failing assertion.
			assertEquals(screen.getName(), BorradorNombre.class.getName(),
					shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
			shadowOf(activity).clickMenuItem(2);
			pressPositive(latestAlert());
			// Lets work posted to the main looper finish before the rows and the photo are
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen.getName(), 0, count("1"));
			assertFalse(screen.getName(), photo.exists());
		}
	}
}

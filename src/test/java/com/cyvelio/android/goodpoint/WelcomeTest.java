package com.cyvelio.android.goodpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class WelcomeTest extends AppTestBase {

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
		assertEquals(R.drawable.audio_volume_muted,
				shadowOf(((ImageView) activity.findViewById(R.id.volumen_btn)).getDrawable()).getCreatedFromResId());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("checkBoxMusic"));
	}
}

/*
 * Checks that MainActivity shows its track list failure toast and finishes during onCreate when it
 * cannot read the track list asset. MissingAssetRunner loads the resource apk named after this
 * class.
 */
package zenrero.dogtyokyo_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(MissingAssetRunner.class)
public class NoTrackListTest {

	@Test
	public void missingTrackListToastsAndFinishes() {
		// finish() in onCreate skips onStart on a device, so the activity is only created.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals("トラックリストファイルの読込に失敗しました", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}

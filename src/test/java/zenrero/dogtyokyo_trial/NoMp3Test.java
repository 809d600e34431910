/*
 * Checks that MainActivity shows the mp3 load failure toast and finishes when it cannot load its
 * mp3 asset. MissingAssetRunner gives it the resource apk named after this class.
 */
package zenrero.dogtyokyo_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(MissingAssetRunner.class)
public class NoMp3Test {

	@Test
	public void missingMp3ToastsAndFinishes() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("mp3ファイルの読込に失敗しました", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}

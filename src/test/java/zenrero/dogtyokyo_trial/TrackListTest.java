/*
 * Checks how TrackList pads the track number and formats times, on a TrackList built with the test
 * application context.
 */
package zenrero.dogtyokyo_trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

	private final TrackList trackList = new TrackList(RuntimeEnvironment.getApplication());

	@Test
	public void currentNumberIsPaddedOnlyOnRequest() {
		trackList.setCurrentNum(7);
		assertEquals("07", trackList.getCurrentNumString(true));
		assertEquals("7", trackList.getCurrentNumString(false));
	}

	@Test
	public void timesAreMinutesAndSecondsWithMinutesNotCapped() throws Exception {
		// 3725 seconds is 62 minutes 5 seconds; minutes go past 59 and never roll into hours.
		assertEquals("62:05", trackList.transPlayTime(3725));

		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(185400, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("track");
		player.prepare();
		player.seekTo(125000);
		shadowOf(Looper.getMainLooper()).idle();
		// Track time comes from the 185400 ms length, 185 seconds or 03:05; playing time comes
		// from the 125000 ms position, 125 seconds or 02:05.
		assertEquals("03:05", trackList.getTrackTime(player));
		assertEquals("02:05", trackList.getPlayingTime(player));
	}
}

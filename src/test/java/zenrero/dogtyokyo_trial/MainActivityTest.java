/*
 * Drives MainActivity through Robolectric and checks what the player does: loading, play and
 * pause, next and previous, seeking by drag, end of track, back handling and the lifecycle. Each
 * test starts from a freshly set up activity whose MediaPlayer reports a 185400 ms length, so the
 * seek bar counts whole seconds up to 185. Time passes only when a test idles the main looper, and
 * that is what moves the seek bar's refresh forward. The player is read from the activity's
 * private field so its state can be checked directly.
 */
package zenrero.dogtyokyo_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player's jobs, run through MainActivity as Robolectric launches it with the shipped assets. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected titles of the three tracks in list order; next wraps from the third back to the
	 * first.
	 */
	private static final String TRACK1 = "ラの音 440Hz", TRACK2 = "ド♯の音 554Hz", TRACK3 = "ミの音 659Hz";

	/**
	 * Kept so the lifecycle test can pause, stop, restart and destroy the same instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// The host's part: the device's player knows each track's length, here 185400 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(185400, 0));
		// setup() runs create, start and resume, so every test begins with a visible activity and
		// a loaded first track.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Moves the main looper's clock on by s seconds and runs every posted task that falls due;
	 * with 0 it runs only what is already pending.
	 */
	private void seconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.trackTitletextView)).getText().toString();
	}

	private SeekBar seekBar() {
		return (SeekBar) activity.findViewById(R.id.seekBar1);
	}

	/**
	 * Gives the resource id the play button's current drawable was made from, which tells the play
	 * icon from the stop icon.
	 */
	private int playImage() {
		ImageButton play = (ImageButton) activity.findViewById(R.id.imgbtn_play);
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the activity's private mp field by reflection; this throws if the field is renamed or
	 * removed.
	 */
	private MediaPlayer player() throws Exception {
		Field mp = MainActivity.class.getDeclaredField("mp");
		mp.setAccessible(true);
		return (MediaPlayer) mp.get(activity);
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void launchLoadsTrackOneStopped() throws Exception {
		assertEquals(TRACK1, title());
		// 185400 ms in whole seconds gives a maximum of 185.
		assertEquals(185, seekBar().getMax());
		assertEquals(0, seekBar().getProgress());
		assertFalse(player().isPlaying());
		assertEquals(0, player().getCurrentPosition());
		assertEquals(R.drawable.btn_play, playImage());
	}

	@Test
	public void playPausePlayFollowsPositionOnlyWhilePlaying() throws Exception {
		tap(R.id.imgbtn_play);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.btn_stop, playImage());
		seconds(3);
		assertEquals(3, seekBar().getProgress());

		tap(R.id.imgbtn_play);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.btn_play, playImage());
		// While paused, time passes but progress stays at 3.
		seconds(3);
		assertEquals(3, seekBar().getProgress());

		tap(R.id.imgbtn_play);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.btn_stop, playImage());
		// Playback resumes from 3 seconds, so 2 more seconds give 5.
		seconds(2);
		assertEquals(5, seekBar().getProgress());
	}

	@Test
	public void nextMovesOnWrapsAndKeepsPlaying() throws Exception {
		tap(R.id.imgbtn_next);
		assertEquals(TRACK2, title());
		// Next while stopped changes the track without starting it.
		assertFalse(player().isPlaying());
		tap(R.id.imgbtn_next);
		assertEquals(TRACK3, title());
		tap(R.id.imgbtn_next);
		assertEquals(TRACK1, title());

		tap(R.id.imgbtn_play);
		seconds(3);
		tap(R.id.imgbtn_next);
		assertEquals(TRACK2, title());
		// Skipping while playing puts progress back to zero on the new track and keeps it playing.
		assertEquals(0, seekBar().getProgress());
		assertTrue(player().isPlaying());
	}

	@Test
	public void prevRewindsPastTheStart() throws Exception {
		tap(R.id.imgbtn_next);
		tap(R.id.imgbtn_play);
		seconds(3);
		// Prev three seconds into a track rewinds that same track and does not load the previous
		// one.
		tap(R.id.imgbtn_prev);
		seconds(0);
		assertEquals(TRACK2, title());
		assertEquals(0, seekBar().getProgress());
		// The bound is under one second, not zero, because the player keeps running after the
		// rewind.
		assertTrue(player().getCurrentPosition() < 1000);

		seconds(2);
		tap(R.id.imgbtn_play);
		// Paused at 2 seconds, prev rewinds to exactly 0 and stays on track two.
		tap(R.id.imgbtn_prev);
		seconds(0);
		assertEquals(TRACK2, title());
		assertEquals(0, player().getCurrentPosition());
	}

	@Test
	public void prevAtTrackStartLoadsPreviousButNotBeforeTrackOne() throws Exception {
		// On track one at its start, prev has no earlier track and stays put.
		tap(R.id.imgbtn_prev);
		assertEquals(TRACK1, title());

		tap(R.id.imgbtn_next);
		tap(R.id.imgbtn_prev);
		assertEquals(TRACK1, title());
		assertFalse(player().isPlaying());

		tap(R.id.imgbtn_next);
		tap(R.id.imgbtn_play);
		// Prev at the start of track two while playing loads track one and keeps playing.
		tap(R.id.imgbtn_prev);
		assertEquals(TRACK1, title());
		assertTrue(player().isPlaying());
	}

	@Test
	public void seekBarDragHoldsRefreshAndSeeksOnRelease() throws Exception {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
		tap(R.id.imgbtn_play);
		// While the thumb is held, the refresh leaves progress alone, so it is still 0 after 3
		// seconds of playback.
		listener.onStartTrackingTouch(seekBar());
		seconds(3);
		assertEquals(0, seekBar().getProgress());

		seekBar().setProgress(42);
		listener.onStopTrackingTouch(seekBar());
		seconds(0);
		// Release seeks to the progress in milliseconds: 42 seconds becomes 42000.
		assertEquals(42000, player().getCurrentPosition());
		seconds(2);
		// Refresh carries on from the new position: 42 plus 2 seconds gives 44.
		assertEquals(44, seekBar().getProgress());
	}

	@Test
	public void endOfTrackStartsTheNextButTheLastStays() throws Exception {
		tap(R.id.imgbtn_play);
		// 186 seconds runs past the 185.4 second length, so completion starts track two.
		seconds(186);
		assertEquals(TRACK2, title());
		assertTrue(player().isPlaying());

		tap(R.id.imgbtn_next);
		seconds(186);
		// On the last track, completion leaves it stopped with the play icon instead of wrapping
		// to track one.
		assertEquals(TRACK3, title());
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.btn_play, playImage());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoButtonOpensInfoActivity() {
		tap(R.id.imgbtn_info);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());

		// Builds InfoActivity from the captured intent; the first child of its content view should
		// show the info_text string.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
		ViewGroup content = (ViewGroup) info.findViewById(android.R.id.content);
		TextView text = (TextView) content.getChildAt(0);
		assertEquals(info.getString(R.string.info_text), text.getText().toString());
	}

	@Test
	public void backClosesWhenNotPlaying() {
		pressBack();
		assertTrue(activity.isFinishing());
	}

	/** Presses back while playing and taps the dialog's button with the given label. */
	private void answerBackDialog(int which, String label) {
		tap(R.id.imgbtn_play);
		pressBack();
		// Back while playing does not finish at once; it opens a dialog instead.
		assertFalse(activity.isFinishing());
		TextView button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
		assertEquals(label, button.getText().toString());
		button.performClick();
		// Idling lets the click's handling run before the caller checks the outcome.
		seconds(0);
	}

	@Test
	public void backWhilePlayingAsksAndEndClosesTheApp() {
		answerBackDialog(DialogInterface.BUTTON_POSITIVE, "終了する");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhilePlayingCanKeepTheSoundInTheBackground() throws Exception {
		answerBackDialog(DialogInterface.BUTTON_NEGATIVE, "再生を続ける");
		// Choosing to keep the sound moves the task to the back instead of finishing, and the
		// player goes on.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		assertTrue(player().isPlaying());
	}

	@Test
	public void leavingStopsTheRefreshAndComingBackResumesIt() throws Exception {
		tap(R.id.imgbtn_play);
		seconds(0);
		tap(R.id.imgbtn_play);
		tap(R.id.imgbtn_play);
		// After pause and stop, 3 seconds pass with the seek bar still, while the player keeps
		// running.
		controller.pause().stop();
		seconds(3);
		assertEquals(0, seekBar().getProgress());
		assertTrue(player().isPlaying());

		controller.restart().resume();
		seconds(1);
		// After resume, refresh reads the player's real position: the 3 seconds away plus 1 gives
		// 4.
		assertEquals(4, seekBar().getProgress());

		MediaPlayer mp = player();
		controller.pause().stop().destroy();
		// Destroying the activity leaves its player in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}
}

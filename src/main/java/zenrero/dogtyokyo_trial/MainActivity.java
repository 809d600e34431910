/*
 * Plays numbered mp3 assets in list order, with play/pause, previous and next buttons and a seek
 * bar measured in seconds. The current track number and play state live in a shared TrackList:
 * buttons, lifecycle callbacks and the completion callback update it, then init() rebuilds the
 * MediaPlayer for that track. init() starts the new track only when the state is PLAY. The
 * activity itself is the Runnable posted to handler, refreshing the seek bar once a second. Paths
 * that pause, seek or change tracks remove that callback before acting. init() first runs from
 * onStart while the state is still INIT, so the first track loads without playing.
 */
package zenrero.dogtyokyo_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class MainActivity extends Activity 
implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,Runnable, MediaPlayer.OnCompletionListener
{


	/**
	 * Holds the current track number and play state, read and written by the buttons and lifecycle
	 * callbacks.
	 */
	private TrackList trackList;
	/**
	 * Null before the first init() and after onDestroy; replaced with a fresh player on each track
	 * change.
	 */
	private MediaPlayer mp;
	/**
	 * Runs this activity's run() on the main thread; tapPlayBtn swaps in a new Handler when
	 * playback starts or resumes.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//リスナーの登録
		findViewById(R.id.imgbtn_info).setOnClickListener(this);
		findViewById(R.id.imgbtn_play).setOnClickListener(this);
		findViewById(R.id.imgbtn_next).setOnClickListener(this);
		findViewById(R.id.imgbtn_prev).setOnClickListener(this);
		((SeekBar)findViewById(R.id.seekBar1)).setOnSeekBarChangeListener(this);
		
		//トラックリストクラスの設定
		trackList=new TrackList(this);
		// finish() only schedules closing, so the Handler below is still created even when the
		// track list failed to load.
		if(trackList.getErrFlg()){
			//トラックリストの読み込みに失敗されたら、プログラムを終了
			this.finish();
		}
		//起動時にはhandlerは必ず設定
		handler = new Handler();

	}



	/* アクティビティの再開時、または
	 * トラックを移動、再表示した時の処理
	 */
	private void init() {

		AssetFileDescriptor afd;
		try {
			// The old player is stopped and released rather than reused, so each track starts from
			// a new idle player.
			if(mp == null){
				mp = new MediaPlayer();
			}
			else{
				mp.stop();
				mp.reset();
				mp.release();
				mp = new MediaPlayer();
			}

			// Asset names use the unpadded track number, so track 3 loads "3.mp3", not "03.mp3".
			afd = getAssets().openFd(trackList.getCurrentNumString(false)+".mp3");
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();    		

			// prepare() blocks until the file is ready, so getDuration() below returns a usable
			// value.
			mp.prepare();

			mp.setOnCompletionListener(this);

			// A track change during playback starts the new track at once; from STOP or BREAK it
			// waits for the play button.
			if(trackList.getStatus() == trackList.STATUS_PLAY){
				Log.d("dogtyokyo_trial", "再生中なのですぐに再生開始");
				mp.start();
				//再生のハンドラを作動させる
				handler.post(this);
			}
		} catch (IOException e) {
			// On failure the title and seek bar setup below are skipped and the activity closes.
			String text = "mp3ファイルの読込に失敗しました";
			Toast.makeText(this, text,Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		//プレイヤーの表示するトラック名を設定
		((TextView)findViewById(R.id.trackTitletextView)).setText(trackList.getCurrentTrackName());

		//シークバーの設定
		SeekBar sb = (SeekBar)findViewById(R.id.seekBar1);
		// The seek bar counts whole seconds: a 185400 ms track gives a max of 185.
		sb.setMax(mp.getDuration() / 1000);
		sb.setProgress(0);

	}

	//クリックリスナー共通処理
	@Override
	public void onClick(View v) {

		// Dispatches the four image buttons registered in onCreate; any other view is ignored.
		switch (v.getId()) {
		case R.id.imgbtn_info:
			tapInfoBtn();
			break;
		case R.id.imgbtn_play:
			tapPlayBtn();
			break;
		case R.id.imgbtn_next:
			tapNextBtn();
			break;
		case R.id.imgbtn_prev:
			tapPrevBtn();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens InfoActivity on top; the player keeps playing, though onPause stops the seek bar
	 * refresh.
	 */
	private void tapInfoBtn() {
		//InfoActivityを呼び出す
		Intent it = new Intent(getApplication(),InfoActivity.class);
		startActivity(it);

	}

	private void tapPlayBtn() {

		if(mp == null){
			//なんらかの理由でプレイヤーが準備できていなかったら何もしない
			Log.d("dogtyokyo_trial", "mp is null");
			return ;
		}

		// Play state cycles STOP to PLAY, PLAY to BREAK, and BREAK to PLAY; INIT matches no branch
		// and does nothing.
		Log.d("dogtyokyo_trial", "now status "+trackList.getStatus());

		//現在の状態で分岐する
		if(trackList.getStatus() == trackList.STATUS_STOP){
			//止まっていたら、再生する
			trackList.setStatus(trackList.STATUS_PLAY);

			Log.d("dogtyokyo_trial", "mp play start");
			mp.start();

			//再生のハンドラを作動させる
			handler = new Handler();
			handler.post(this);

			//再生/一時停止ボタンの画像を変更する
			((ImageButton)findViewById(R.id.imgbtn_play)).setImageResource(R.drawable.btn_stop);


		}
		else if(trackList.getStatus() == trackList.STATUS_PLAY){
			//現在再生中だったら、一時停止させる
			trackList.setStatus(trackList.STATUS_BREAK);	

			Log.d("dogtyokyo_trial", "mp break");
			mp.pause();
			// Stop the refresh here: resuming makes a new handler, and onPause stops only that one.
			handler.removeCallbacks(this);

			//再生/一時停止ボタンの画像を変更する
			((ImageButton)findViewById(R.id.imgbtn_play)).setImageResource(R.drawable.btn_play);


		}
		else if(trackList.getStatus() == trackList.STATUS_BREAK){
			//現在一時停止中だったなら、再生を進める
			trackList.setStatus(trackList.STATUS_PLAY);	

			mp.start();
			//再生のハンドラを作動させる
			handler = new Handler();
			handler.post(this);

			//再生/一時停止ボタンの画像を変更する
			((ImageButton)findViewById(R.id.imgbtn_play)).setImageResource(R.drawable.btn_stop);

		}
	}

	private void tapPrevBtn() {

		if(mp == null){
			//なんらかの理由でプレイヤーが準備できていなかったら何もしない
			return ;
		}

		Log.d("dogtyokyo_trial", "now status "+trackList.getStatus());
		// Rewinds instead of changing track when playing more than 1000 ms in, or when stopped or
		// paused anywhere past 0 ms; e.g. playing at 800 ms on track 3 moves to track 2, while
		// paused at 800 ms rewinds to 0.
		if((trackList.getStatus() == trackList.STATUS_PLAY && mp.getCurrentPosition() > 1000) ||
				(trackList.getStatus() != trackList.STATUS_PLAY && mp.getCurrentPosition() != 0)){
			//再生中で1秒以上進んでたら、再生時間を頭に巻き戻します
			((SeekBar)findViewById(R.id.seekBar1)).setProgress(0);
			mp.seekTo(0);

			return;
		}

		// Track 1 has no previous track and, unlike next, does not wrap to the last one.
		if(trackList.getCurrentNum() == 1){
			//先頭のトラックが再生中なら何もしない
			Log.d("dogtyokyo_trial", "先頭トラックなので何もしない");
			return;
		}
		else{
			//前のトラックを表示、再生する
			trackList.setCurrentNum(trackList.getCurrentNum()-1);
			
			//更新処理用ハンドラを止めてから初期化する
			handler.removeCallbacks(this);
			init();

		}

	}

	private void tapNextBtn() {

		Log.d("dogtyokyo_trial","tapNextBtn");


		// From the last track, next wraps to track 1; e.g. with 5 tracks, 5 goes to 1.
		if(trackList.getCurrentNum() == trackList.getMaxNum()){
			Log.d("dogtyokyo_trial", "終端トラックなのでトラック1を設定する");
			trackList.setCurrentNum(1);
		}
		else{
			//次のトラックを表示、再生する
			trackList.setCurrentNum(trackList.getCurrentNum()+1);
		}
		//更新処理用ハンドラを止める
		handler.removeCallbacks(this);
		// Also reached from onCompletion, so the end of a non-final track goes through this same
		// advance and reload.
		init();
	}

	/*
	 * シークバーのイベントリスナ
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only logs; the player is moved once the drag ends, in onStopTrackingTouch.
		Log.d("dogtyokyo_trial", "seekbar changed:"+progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stopping the refresh keeps run() from moving the thumb while the user drags it.
		Log.d("dogtyokyo_trial", "seekbar touch");
		//ハンドラを削除する
		handler.removeCallbacks(this);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d("dogtyokyo_trial", "seekbar stop");
		// The refresh restarts only while playing, matching the state the drag interrupted.
		if(trackList.getStatus() == trackList.STATUS_PLAY){
			//ハンドラも再登録
			handler.post(this);
		}

		//シークバーの位置に再生位置を移動する
		if(mp != null){
			// Progress is in seconds, so progress 42 seeks to 42000 ms.
			mp.seekTo(seekBar.getProgress()*1000);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// INIT holds only from the TrackList constructor until here, so init() sees INIT and loads
		// track 1 without playing; the state becomes STOP only afterwards.
		if(trackList.getStatus() == trackList.STATUS_INIT){
			//とりあえず、再生停止からの始まりと考える
			init();

			trackList.setStatus(trackList.STATUS_STOP);
		}
		else if(trackList.getStatus() == trackList.STATUS_PLAY){
			//再生再開なら、ハンドラを再開させる
			handler.post(this);
		}

	}

	@Override
	protected void onPause() {
		Log.d("dogtyokyo_trial", "onPause");
		super.onPause();
		//再生ハンドラを止める
		if(handler != null){
			// The refresh would otherwise keep running behind a hidden screen; onStart posts it
			// again if still playing.
			handler.removeCallbacks(this);
		}
	}

	@Override
	protected void onStop() {
		Log.d("dogtyokyo_trial", "onStop");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Log.d("dogtyokyo_trial", "onDestroy");
		super.onDestroy();
		if(mp != null){
			Log.d("dogtyokyo_trial", "mp release");
			// stop() is called only while playing; then release() frees the player, and nulling mp
			// makes tapPlayBtn and tapPrevBtn return early.
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}

	/**
	 * Refresh loop: sets the seek bar to the elapsed whole seconds and reposts itself one second
	 * later on the same handler, until removeCallbacks breaks the chain.
	 */
	@Override
	public void run() {
		//シークバーを更新する
		((SeekBar)findViewById(R.id.seekBar1)).setProgress(mp.getCurrentPosition() / 1000);

		//更新処理用ハンドラの設定しなおし
		handler.postDelayed(this,1 * 1000L);
	}


	// アラートダイアログのボタンがタップされた時の処理
	class BackKeyDialogClick implements DialogInterface.OnClickListener{
		/**
		 * Positive closes the activity; negative sends the task to the background and leaves the
		 * player playing.
		 */
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				moveTaskToBack(true);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
		// バックキーのコード
			
            Log.d("dogtyokyo_trial","ontap KEYCODE_BACK");
            // When stopped or paused there is nothing to keep playing, so back closes the activity
            // at once.
            if(trackList.getStatus() != trackList.STATUS_PLAY){
				// 再生中でなければそのまま終了
				finish();
				return true;
            }
            Log.d("dogtyokyo_trial","ダイアログ表示");

        	//OKとキャンセルの選択
        	// 2) AlertDialog.Builderのインスタンス取得
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 			// 3) タイトル設定
        	alertDialog.setTitle("選択してください");
 			// 4) メッセージ設定
        	alertDialog.setMessage("音声が再生中です、バックグラウンドで再生し続けますか？");
 			// 5) 肯定ボタンの設定
        	alertDialog.setPositiveButton("終了する", new BackKeyDialogClick());
 			// 6) 否定ボタンの設定
        	alertDialog.setNegativeButton("再生を続ける", new BackKeyDialogClick());
 			// 7) AlertDialogをスクリーンに表示
        	alertDialog.show();
        	
        	// Consuming the key keeps the default back action from closing the activity while the
        	// dialog is open.
        	return true;
       }
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by the player at the end of a track; the parameter shadows the field mp, and the code
	 * below uses the TrackList state rather than either player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("dogtyokyo_trial", "mp onCompletion");
		//トラック遷移して最後尾なら止める
		if(trackList.getCurrentNum() == trackList.getMaxNum()){
			// The last track has ended: back to stop, with the refresh and the button to match.
			trackList.setStatus(trackList.STATUS_STOP);
			handler.removeCallbacks(this);
			((ImageButton)findViewById(R.id.imgbtn_play)).setImageResource(R.drawable.btn_play);
			return;
		}
		
		//再生が終わったら、普通に次のトラックに遷移する
		tapNextBtn();
	}
}

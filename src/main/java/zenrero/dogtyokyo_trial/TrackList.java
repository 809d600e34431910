/*
 * Loads track titles, one per line, from the tracklist.txt asset. It also keeps the play state and
 * the 1-based current track number that MainActivity drives. Loading happens once in the
 * constructor; a failure shows a toast and sets the error flag instead of throwing. It also
 * formats seconds as mm:ss for a player's duration or position.
 */
package zenrero.dogtyokyo_trial;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TrackList {

	//0:再生停止
	//1:通常の起動（再生中）
	//2:中断（中断した状態）
	//3:初期状態（最初の通常起動）
	public static final int STATUS_STOP=0;//再生停止
	public static final int STATUS_PLAY=1;//再生中
	public static final int STATUS_BREAK=2;//中断
	public static final int STATUS_INIT=3;//初期状態

	/**
	 * Set only by the constructor when loading fails; the caller must check it before using the
	 * list.
	 */
	private boolean err_flg;

	private Context context;
	private int status;
	
	/**
	 * Titles in file order; index 0 is track 1, and blank lines count as tracks too.
	 */
	private ArrayList<String> trackList;
	/**
	 * Equals the line count after a successful load; stays 0 if loading failed.
	 */
	private int max_track_num;
	/**
	 * 1-based; setCurrentNum does no range check, so callers must keep it between 1 and
	 * getMaxNum().
	 */
	private int currentNum;

	public TrackList(Context context) {
		super();

		this.context = context;
		//音源クラスのコンストラクタ
		Log.d("dogtyokyo_trial","TrackList コンストラクタ");
		//エラーフラグの設定
		this.err_flg=false;
		//初期化
		if(this.initTracklistData() == false){
			//読み込みエラーの場合は、エラーフラグを立てる
			this.err_flg=true;
		}
		//ステータスは初期状態(再生していない）
		status=STATUS_INIT;
		
		//現在のトラック番号は1とする
		currentNum=1;
		
	}
	public boolean getErrFlg() {
		return err_flg;
	}

	public int getMaxNum() {
		return max_track_num;
	}
	
	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * With zeroPad, track 3 gives "03"; without it, "3", the form MainActivity uses for asset
	 * names.
	 */
	public String getCurrentNumString(boolean zeroPad) {
		if(zeroPad){
			return String.format("%1$02d",this.currentNum);
		}
		else{
			return String.valueOf(this.currentNum);
		}
	}

	/**
	 * currentNum is 1-based, so track 1 reads index 0.
	 */
	public String getCurrentTrackName() {
		if(trackList == null){
			return "";
		}
		else{
			return trackList.get(currentNum-1);
		}
	}
	
	/**
	 * Splits whole seconds into two-digit minutes and seconds: 185 gives "03:05"; minutes past 99
	 * print wider.
	 */
	public String transPlayTime(int seconds){
		String time = "";
		int minute = seconds/60;
		int second = seconds%60;
		time= String.format("%1$02d",minute)+":"+String.format("%1$02d",second);
		
		return time;
	}

	/**
	 * Milliseconds are truncated to whole seconds before formatting, so 185900 ms shows "03:05".
	 */
	public String getTrackTime(MediaPlayer player) {
		return transPlayTime(player.getDuration() / 1000);

	}
	
	public String getPlayingTime(MediaPlayer player) {
		return transPlayTime(player.getCurrentPosition() / 1000);

	}


	/*
	 * ファイル読込が失敗したらfalseをかえす
	 */
	private boolean initTracklistData() {
		// The list is created before reading, so after a failure it exists but may be empty or
		// partial.
		this.trackList = new ArrayList<String>();

		//assetsのtracklist.txtから歌名一覧を読み込む
		try {
			AssetManager assets = context.getResources().getAssets();
			InputStream is = assets.open("tracklist.txt");

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				this.trackList.add(line);
			}
			reader.close();
			
		} catch (Exception e) {
			String text = "トラックリストファイルの読込に失敗しました";
			Toast.makeText(this.context, text,Toast.LENGTH_LONG).show();
			return false;
		}
		
		//最大トラックの設定
		this.max_track_num=this.trackList.size();

		return true;
		
	}

}

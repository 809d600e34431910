/*
 * Shows the activity_info layout as a screen, opened from MainActivity's info button.
 */
package zenrero.dogtyokyo_trial;

import android.app.Activity;
import android.os.Bundle;

public class InfoActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
	
	}

}

/*
 * Shows the drunk_test layout and keeps the pub number passed in its starting intent.
 */
package com.alnerio.beercrawler.progress;

import android.app.Activity;
import android.os.Bundle;

import com.alnerio.beercrawler.R;

public class DrunkTestActivity extends Activity {

	int pubNumber = 0;
	
	public int getPubNumber(){
		return pubNumber;
	}
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 1 when the intent carries no "PUB_NUMBER" extra.
        pubNumber = getIntent().getIntExtra("PUB_NUMBER", 1);
        
        setContentView(R.layout.drunk_test);
    }

}

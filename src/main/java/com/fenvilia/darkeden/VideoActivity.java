/*
 * Full-screen player for a raw video resource named in the launch intent; it plays without
 * controls. Either natural completion or the skip button reports to native code through
 * ArcaneJniManager.completeVideoJava and then finishes. bComplete records that the report was
 * sent, so onDestroy does not send it again. The back key is ignored.
 */
package com.fenvilia.darkeden;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.fenvilia.darkeden.manager.ArcaneJniManager;
import com.fenvilia.darkedentwn.R;

public class VideoActivity extends Activity {
	VideoView videoPlayer;
	
	VideoActivity instance;
	String videoPath;
	boolean bComplete = false;
	
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    	
		setContentView(R.layout.activity_video);

    	instance = this;
    	videoPath = getIntent().getStringExtra("path");
        // Called on the main thread, so the runnable runs at once, after setContentView has
        // inflated the views it looks up.
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				videoPlayer = findViewById(R.id.videoPlayer);
				
				videoPlayer.setMediaController(null);
				
		    	// videoPath is a resource name inside the fixed com.fenvilia.darkedentwn package.
		    	videoPlayer.setVideoPath("android.resource://com.fenvilia.darkedentwn/raw/"+videoPath);
		    	videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						instance.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				                ArcaneJniManager.completeVideoJava();
				            }
						});
				    	bComplete = true;
				    	finish();
					}
				});
		    	videoPlayer.start();
		    	
		    	ImageButton button = findViewById(R.id.button2);
		    	button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Pausing first stops playback immediately on skip, before the activity
						// finishes.
						videoPlayer.pause();
						instance.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				                ArcaneJniManager.completeVideoJava();
				            }
						});
				    	bComplete = true;
				    	finish();
					}
				});
			}
		});
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent only when the activity finishes without the completion or skip handler having sent
		// it; a recreation, as on rotation, sends nothing.
		if (isFinishing() && !bComplete) {
			ArcaneJniManager.completeVideoJava();
		}
	}
	
	/**
	 * Left empty so the back key does nothing; only completion or the skip button end playback.
	 */
	@Override
	public void onBackPressed() {
		
	}
}

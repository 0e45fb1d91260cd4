/*
 * Records a voice memo for one call, plays it back and saves it against that call. The call id
 * from the intent names an .amr file on external storage. The record button starts or stops a
 * MediaRecorder, deciding by its own label text. Play creates a fresh MediaPlayer on each press.
 * Save inserts a memo row pointing at the file, flags the call-log row as having a memo and closes
 * the screen. The recorder and the player are each held in one field and released on stop, on
 * completion or on destroy.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.common.CallDataUris;
import com.prisavik.android.app.quickcontact.common.CallLogColumns;

public class TestActivity1 extends Activity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener {
	
	private Button recordButton;
	
	private Button saveButton;
	
	private Button playButton;
	
	private long callId;
	
	private String filePath;
	
	private MediaRecorder recorder;
	
	private MediaPlayer player;
	
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears the field only if it still points at this player, since a later press may already
		// have replaced it.
		mp.release();
		if (player == mp)
			player = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recording still running when the screen closes (or saves) is ended and its file
		// written; a player still held is let go.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent intent = getIntent();
		
		// The launching intent must carry extras. A missing callId reads as 0, which gives the
		// file 0.amr.
		callId = intent.getExtras().getLong("callId");
		filePath = "/mnt/sdcard/" + callId + ".amr";
		
		recordButton = (Button)findViewById(R.id.record);
		
		saveButton = (Button)findViewById(R.id.save);
		
		recordButton.setOnClickListener(this);
		
		saveButton.setOnClickListener(this);
		
		playButton = (Button)findViewById(R.id.play);
		playButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v == recordButton) {
			String text = recordButton.getText().toString();
			// The button label is the recording state: "开始" while idle, "暂停" while recording.
			if(text.equals("开始")) {
				try{
					// If a recorder already exists, this press only changes the label.
					if(recorder == null) {
						recorder = new MediaRecorder();
			        
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						recorder.setOutputFile(filePath);
                   
						try {
							recorder.prepare();
						} catch (Exception e) {
							// The half-built recorder is let go and not started; the catch below
							// reports the failure.
							recorder.release();
							recorder = null;
							// Rethrowing skips start() and the label change, leaving the button
							// idle.
							throw e;
						}
						recorder.start();
					}
					
					
					recordButton.setText("暂停");
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			} else if(text.equals("暂停")) {
				// Stopping finalizes the file; the recorder is then released and dropped, so the
				// next start builds a new one.
				recordButton.setText("开始");
				if(recorder != null) {
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				saveButton.setClickable(true);
			}
		} 
		
		if(v == saveButton) {
			ContentValues values = new ContentValues();
			
			// The memo row links this call id to the recorded file path.
			values.put(CallDataUris.CALL_ID, callId);
			values.put(CallDataUris.MEMO, filePath);
			values.put(CallDataUris.COLUMN_MEMO_TYPE, 3);
			
			getContentResolver().insert(CallDataUris.CONTENT_URI, values);
			
			values.clear();
			
			values.put(CallLogColumns.COLUMN_HAS_MENO, 1);
			// callId is a long, so the where clause is a plain numeric match on the call-log id.
			getContentResolver().update(CallLogColumns.CONTENT_URI, values, CallLogColumns.COLUMN_ID + "=" + callId, null);
			
			this.finish();
		}
		
		if( v == playButton) {
			try {
				// The player of an earlier press is let go before the next one starts.
				if (player != null)
					player.release();
				// A player is built, given the file and prepared on every press, so it always
				// plays the file as last written.
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setDataSource(filePath);
				
				player.prepare();
				player.start();
			} catch (Exception e) {
				// Any failure, such as no recording at the path yet, shows the failure toast.
				ViewInflater.showToast(this, R.string.operate_failed);
			}
		}
		
	}
}

/*
 * Android service that cuts a time range out of an audio file on a worker thread using LameCoder.
 * onStart reads the start time, end time, source path and save path from the intent extras. It
 * stops itself if the extras are missing or the range is empty; otherwise it starts
 * TransfromRunnable. The runnable creates the encoder, calls Mp3ToWavBasedOnTime, sets m_percent
 * to 100, releases the encoder and stops the service. m_percent is public and static, so progress
 * can be read without binding, since onBind returns null.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.torrono.imusic.kalaok.util.LameCoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AutoCrbtTransformService extends Service
{
	private String m_crbtSourceFile;
	private String m_crbtSaveFile;
	
	public int m_startTime;
	public int m_endTime;
	
	/**
	 * Progress percentage shared across the class: onStart resets it to 0, encodeWavToMp3 updates
	 * it after each chunk, and the runnable sets it to 100 when the conversion returns.
	 */
	public static int m_percent = 0;
	
	public static final String KEY_CRBT_START_TIME = "crbt_start_time";
	public static final String KEY_CRBT_END_TIME = "crbt_end_time";
	public static final String KEY_CRBT_SOURCE_FILE = "crbt_source_file";
	public static final String KEY_CRBT_SAVE_FILE = "crbt_save_file";
	
	LameCoder m_encoder;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		
		// Android may pass a null intent when it restarts a service; with no intent or no extras
		// there is nothing to process, so the service stops.
		if( intent == null )
		{
			this.stopSelf();
			return;
		}
		
		Bundle bundle = intent.getExtras();
		

		if( bundle == null )
		{
			this.stopSelf();
			return;
		}
		
		m_startTime = bundle.getInt(KEY_CRBT_START_TIME);
		m_endTime = bundle.getInt(KEY_CRBT_END_TIME);
		
		// A range such as start 5000 with end 5000 is empty and is rejected, as is any end earlier
		// than the start.
		if( m_endTime <= m_startTime )
		{
			this.stopSelf();
			return;
		}
		
		m_crbtSourceFile = bundle.getString(KEY_CRBT_SOURCE_FILE);
		m_crbtSaveFile = bundle.getString(KEY_CRBT_SAVE_FILE);
		
		// Resetting before the thread starts stops a reader from seeing 100 left over from an
		// earlier run.
		m_percent = 0;
		Thread processThread = new Thread(new TransfromRunnable());
		processThread.start();
	}
	
	/**
	 * Encodes a 22050 Hz mono WAV file into MP3 at tagFilename through m_encoder, which must
	 * already exist, then stops the service. Progress is measured against available() taken when
	 * the file opens. Example: a 44-byte header plus 65,536 data bytes gives srcFileLen 65,580,
	 * and after the first 32,768-byte chunk m_percent is 100*32,812/65,580 = 50.
	 */
	protected void encodeWavToMp3(String tagFilename, String srcFilename)
	{
		m_encoder.init(22050, 1, tagFilename);
		
		byte[] buffer = new byte[1024*32];
		
		FileInputStream instream;
		
		long srcFileLen = 0;
		long procfileLen = 0;
		int mp3LameEncode;
		int len = 0;
		int i = 0;
		
		try
		{
			instream = new FileInputStream(srcFilename);
			srcFileLen = instream.available();
			// skip the 44-byte WAV header
			instream.read(buffer, 0, 44);
			// Counting the header as processed lets the last chunk bring procfileLen up to
			// srcFileLen, so the percentage ends at 100.
			procfileLen = 44;
			while( ( len = instream.read(buffer, 0, buffer.length) ) > 0  )
			{
				mp3LameEncode = m_encoder.encode(buffer, len);
				System.out.println(String.format("faccEncoder %d, result %d", ++i, mp3LameEncode));
				procfileLen += len;
				m_percent = (int)(((100*procfileLen)/srcFileLen));
			}
			
			instream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		this.stopSelf();
	}

	
	
	class TransfromRunnable implements Runnable
	{

		@Override
		public void run()
		{
			m_encoder = new LameCoder();
			
			m_encoder.Mp3ToWavBasedOnTime(m_crbtSourceFile, m_crbtSaveFile, m_startTime, m_endTime);
			// Progress jumps straight to 100 once the conversion call returns, and the encoder is
			// released before the service stops itself.
			m_percent = 100;
			m_encoder.release();
			AutoCrbtTransformService.this.stopSelf();
			
		}
		
	}
	
	
}

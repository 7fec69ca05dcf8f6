/*
 * A started service that turns a finished recording into an mp3 on a background thread and reports
 * progress through the static percent field. onStart reads the recording settings from the intent
 * extras, registers a receiver for an action named after this class, and starts the worker. The
 * worker polls WaveRecord until recording ends, runs ReverbWavFile on the recorded WAV, and, when
 * the wired headset flag is set, merges it with the converted accompaniment. It then encodes the
 * result into m_worksSaveFile and calls stopSelf. A broadcast with the class-name action calls
 * stopService, and onDestroy unregisters the receiver.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.LameCoder;
import com.torrono.imusic.kalaok.util.WaveRecord;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AutoTransformService extends Service
{
	/**
	 * Static so callers can read progress without binding, since onBind returns null. It is 0 at
	 * start, 0 to 99 while encoding, 100 on success and -1 on failure.
	 */
	public static int percent = 0;
	private LameCoder encoder;
	private int mFrequency = 22050;
	private int mChannel = 1;
	private String m_single_filename = "";
	
	private String m_worksSaveFile = "";
	private boolean m_isWiredHeadsetOn = false;
	private int m_recordDuration;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The default onStartCommand calls onStart, which is where the work actually begins.
		percent = 0;
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		percent = 0;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(AutoTransformService.class.getName());
		if(m_TransformBroadcast == null)
		
		m_TransformBroadcast = new TransformBroadcast();
		registerReceiver(m_TransformBroadcast, filter);
		
		Bundle bundle = null;
		if(intent != null)
		{
			bundle = intent.getExtras();
		}
		if(bundle != null)
		{
			// getInt returns 0 when the key is absent, so a missing frequency also falls back to
			// 22050.
			mFrequency = bundle.getInt("works_record_frequency");
			if(mFrequency <= 0)
			{
				mFrequency = 22050;
			}
			m_isWiredHeadsetOn = bundle.getBoolean("works_is_wired_headseton");
			m_single_filename = bundle.getString("works_record_accompany");
			m_recordDuration = bundle.getInt("works_record_duration");
			m_worksSaveFile = bundle.getString("key_works_save_file");
		}
		
		// Waiting and encoding run on a new thread so the service's main thread is not blocked.
		new Thread(new transfromRunnable()).start();
	}
	
	class transfromRunnable implements Runnable
	{
		@Override
		public void run()
		{
			encoder = new LameCoder();
			String wavfile = HomeConstant.getRecordTmpfilename();
			String meragefile = HomeConstant.getMergeTempfilename();
			String reverbfile = HomeConstant.getReverbTempfilename();
			// Only null is rejected. When the intent has no extras, the field keeps its empty
			// initial string and the worker carries on.
			if(m_worksSaveFile == null)
			{
				percent = -1;
				stopSelf();
			}
			else
			{
				try
				{
					WaveRecord waveRecord = WaveRecord.getInstance();
					boolean is_finish = waveRecord.getIsFinish();
					boolean is_error = waveRecord.getIsError();
					// Polls every 300 ms with no time limit until WaveRecord reports finished or
					// error.
					while(!is_finish && !is_error)
					{
						Thread.sleep(300);
						is_finish = waveRecord.getIsFinish();
						is_error = waveRecord.getIsError();
					}
					if(is_error)
					{
						percent = -1;
						stopSelf();
						return;
					}
					
				}
				catch(Exception e)
				{
					percent = -1;
					e.printStackTrace();
					stopSelf();
					return;
				}
				
				if(m_isWiredHeadsetOn)
				{
					encoder.ReverbWavFile(wavfile, reverbfile, 50, 2.3f, 0.2f, 0.1f, 8, -12, -15);
				}
				
				if(m_isWiredHeadsetOn)
				{
					String singleFile = HomeConstant.getAccompanyfilename();
					// If there is no accompaniment filename, nothing is merged, but meragefile is
					// still encoded as it stands. If it does not exist, the resulting
					// FileNotFoundException sets percent to -1.
					if(singleFile != null && !"".equals(singleFile))
					{
						// Converts the accompaniment from offset 0 to m_recordDuration + 1000,
						// then merges it with the reverb output into meragefile.
						encoder.Mp3ToWavBasedOnTime(m_single_filename, singleFile, 0, m_recordDuration+1000);
						encoder.baseMergeWav(16, reverbfile, singleFile, meragefile);
					}
					encodeWavToMp3(m_worksSaveFile, meragefile);
				}
				else
				{
					encoder.ReverbWavFile(wavfile, reverbfile, 50, 2.3f, 0.2f, 0.1f, 8, -12, -15);
					encodeWavToMp3(m_worksSaveFile, reverbfile);
				}
				// Keeps a -1 that encodeWavToMp3 set on a read failure, so 100 means the encode
				// completed.
				if(percent != -1)
				{
					percent = 100;
				}
				stopSelf();
				return;
			}
		}
	}
	
	private void encodeWavToMp3(String tagFilename, String srcFilename)
	{
		// The encoder is set up with the sample rate, the mono channel count and the output path
		// before any encode call.
		encoder.init(mFrequency, mChannel, tagFilename);
		
		final int byteLength = 1024 * 32;
		byte[] buffer = new byte[byteLength];
		try
		{
			FileInputStream instream = new FileInputStream(srcFilename);
			// available() on a fresh file stream gives its full length, which is the denominator
			// for progress.
			long filelength = instream.available();
			// skip the 44-byte WAV header
			instream.read(buffer, 0, 44);
			int temp;
			temp = 0;
			long readlength = 44;
			long cur_readlength = 0;
			do
			{
				cur_readlength = instream.read(buffer, 0, buffer.length);
				if(cur_readlength > 0)
				{
					encoder.encode(buffer, (int)cur_readlength);
					readlength += cur_readlength;
					// For example, with a 1,000,044-byte file, the first 32768-byte read brings
					// readlength to 32812, so percent is 3. It is capped at 99, so only the worker
					// sets 100.
					temp = (int)(readlength *100/ filelength);
					if (temp >= 100)
					{
						percent = 99;
					}
					else
					{
						percent = temp;
					}
				}
				else
				{
					instream.close();
					break;
				}
			}
			while (true);
		}
		catch (FileNotFoundException e)
		{
			percent = -1;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			percent = -1;
			e.printStackTrace();
		}
		// The encoder is released after both a complete encode and a failure.
		encoder.release();
	}

	public static void setPercent(int percent)
	{
		AutoTransformService.percent = percent;
	}

	public void stopService()
	{
		percent = 0;
		stopSelf();
	}
	
	/**
	 * 服务停止时会调用
	 */
	@Override
	public void onDestroy()
	{
		// Unregisters the receiver that onStart registered.
		unregisterReceiver(m_TransformBroadcast);
		super.onDestroy();
	}

	/**
	 * 接收转码停止广播。
	 */

	private class TransformBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null)
			{
				String action = intent.getAction();

				// Matches the action string added to the filter in onStart.
				if(AutoTransformService.class.getName().equals(action))
				{
					stopService();
				}
			}
		}
	}

	private TransformBroadcast m_TransformBroadcast;
}

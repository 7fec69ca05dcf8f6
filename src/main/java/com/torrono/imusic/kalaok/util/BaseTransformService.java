/*
 * Encodes the temporary recording file named by HomeConstant into an MP3 at the path given in the
 * "key_works_save_file" extra, working on a background thread. Each onStart registers a
 * TransformBroadcast receiver and starts a worker; the worker writes encoding progress into the
 * static percent. Progress is capped at 99 while encoding and set to 100 only after the coder is
 * released. A successful run does not stop the service: a broadcast whose action equals this
 * class's name does that, and it resets percent to 0.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BaseTransformService extends Service
{
	/**音频编码广播**/
	private TransformBroadcast receiver;
	
	/**音频编码百分百**/
	public static int percent = 0;
	
	/**
	 * Created by the worker thread before encodeWavToMp3 uses it.
	 */
	LameCoder coder = null;
	
	private String saveFile;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent it, int StartId)
	{
		super.onStart(it, StartId);
		// The action is the fully qualified class name, so senders must broadcast exactly that
		// string to stop the service.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseTransformService.class.getName());
		if (receiver == null)
		{
			receiver = new TransformBroadcast();
		}
		this.registerReceiver(receiver, filter);
		// Without extras, saveFile keeps its earlier value, which is null on a first start, and
		// the worker then stops the service.
		if (it != null)
		{
			Bundle bundle = it.getExtras();
			if (bundle != null)
			{
				saveFile = bundle.getString("key_works_save_file");
			}
		}
		Thread thread = new Thread(new transfromRunnable());
		thread.start();
		
	}
	
	protected void encodeWavToMp3(String mp3filename, String recordfilename)
    {
        // Uses 22050 and 1 where AutoCrbtTransformService passes 44100 and 2 to init.
        coder.init(22050, 1, mp3filename);
        byte buffer[] = new byte[32*1024];
        
        try
        {
            FileInputStream fis = new FileInputStream(recordfilename);
            long wavDataSize = fis.available();
            int index =0;
            // skip the 44-byte WAV header
            fis.read(buffer, 0, 44);
            long filelen = 44;
            while(true)
            {
                index++;
                int result = fis.read(buffer, 0, buffer.length);
                if(result <= 0)
                {
                    fis.close();
                    break;
                }
                int encoded = coder.encode(buffer, result);
                System.out.println(String.format("faccEncoder %d, result %d", index, encoded));
                filelen += result;
                int m_percent = (int)((100L * filelen) / wavDataSize);
                // The cap keeps 100 for the finished state: the last chunk computes 100 but stores
                // 99.
                if (m_percent >= 100)
                {
                	percent = 99;
                }
                else
                {
                	percent = m_percent;
                }
            }
        }catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
        // Reached after either exception is caught as well, so the coder is released in both
        // cases.
        coder.release();
    }
	
	/**
	 * Lets other code reset or override progress directly.
	 */
	public static void setPercent(int per)
	{
		percent = per;
	}
	
	/**
	 * 广播
	 */
	protected class TransformBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if (BaseTransformService.class.getName().equals(action))
				{
					stopService();
				}
				
			}
		}
	}
	
	/**
	 * 结束服务
	 */
	protected void stopService()
	{
		// Clears progress so that pollers do not see a stale value after the stop.
		percent = 0;
		this.stopSelf();
	}
	

	@Override
	public void onDestroy()
	{
		// Pairs with the registration made in onStart.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class transfromRunnable implements Runnable
	{
		@Override
		public void run()
		{
			coder = new LameCoder();
			String recordTmpfilename =  HomeConstant.getRecordTmpfilename();
			// With no save path, the service stops without encoding and percent keeps its value.
			if (saveFile == null)
			{
				stopSelf();
			}
			else
			{
				encodeWavToMp3(saveFile, recordTmpfilename);
				// Set only after encodeWavToMp3 has returned, which includes coder.release().
				percent = 100;
			}
		}
	}
}

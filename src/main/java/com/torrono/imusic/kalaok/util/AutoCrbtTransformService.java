/*
 * Extracts a time range from an audio file on a background thread, with start, end, source and
 * save path passed as intent extras. onStart checks the extras, resets the static progress and
 * starts a TransfromRunnable. That thread hands the range to LameCoder, sets progress to 100,
 * releases the coder and stops the service. Progress is a static field so that other code can poll
 * it without binding.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AutoCrbtTransformService extends Service
{
    /**
     * Extra keys the starting intent must carry; the two time values are read with getInt and the
     * paths with getString.
     */
    public final static String KEY_CRBT_SOURCE_FILE = "crbt_source_file";
    public final static String KEY_CRBT_SAVE_FILE = "crbt_save_file";
    public final static String KEY_CRBT_START_TIME = "crbt_start_time";
    public final static String KEY_CRBT_END_TIME = "crbt_end_time";

    private String sourceFile;
    private String saveFile;
    public int m_startTime;
    public int m_endTime;
    /**
     * Static progress from 0 to 100. It is reset to 0 at each valid start and set to 100 when the
     * transform returns.
     */
    public static int m_percent = 0;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startid)
	{
		super.onStart(intent, startid);
        // A missing intent or missing extras stops the service without doing any work.
        if (intent == null)
        {
            stopSelf();
            return;
        }
        Bundle data = intent.getExtras();
        if (data == null)
        {
            stopSelf();
            return;
        }
        m_startTime = data.getInt(KEY_CRBT_START_TIME);
        m_endTime = data.getInt(KEY_CRBT_END_TIME);
        // getInt yields 0 for an absent key, so a request with neither time set (0 <= 0) is
        // rejected, as is a reversed range such as start 5000 and end 3000.
        if (m_endTime <= m_startTime)
        {
            stopSelf();
            return;
        }
        sourceFile = data.getString(KEY_CRBT_SOURCE_FILE);
        saveFile = data.getString(KEY_CRBT_SAVE_FILE);
        m_percent = 0;
        // The transform runs on its own thread because onStart is called on the main thread.
        Thread thread = new Thread(new TransfromRunnable());
        thread.start();
    }
    
    /**
     * Created by the worker thread; encodeFile relies on it already being set.
     */
    LameCoder coder;
    
    /**
     * Initializes the coder for the MP3 path, then feeds the rest of the recording to it in 32 KB
     * chunks until read returns 0 or less.
     */
    private void encodeFile(String mp3filename, String recordfilename)
    {
        coder.init(44100, 2, mp3filename);
        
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
                // Progress is the number of bytes consumed, including the header, divided by
                // available() at open. With 327,724 bytes (44 plus ten chunks of 32,768), the
                // first chunk gives 100*32,812/327,724 = 10, and the last chunk gives 100.
                m_percent = (int)((100L * filelen) / wavDataSize);
            }
        }catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
        this.stopSelf();
    }
    
    private class TransfromRunnable implements Runnable
    {
        @Override
        public void run()
        {
            coder = new LameCoder();
            coder.Mp3ToWavBasedOnTime(sourceFile, saveFile, m_startTime, m_endTime);
            // Progress reaches 100 before the coder is released and the service stops.
            m_percent = 100;
            coder.release();
            stopSelf();
        }
    }
}

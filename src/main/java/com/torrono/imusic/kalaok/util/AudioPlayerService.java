/*
 * Runs one MusicPlayer inside an Android service so that bound clients can control playback. A
 * client binds, receives a PlayBinder, calls getService() to reach this service, and then calls
 * play, pause, seekToPlay, continuePlay, replay or stop. The musicPlayer and currentSource fields
 * are shared state: currentSource is remembered so that continuePlay and replay can restart the
 * last URL. Each start request through onStartCommand discards the player and builds a fresh one.
 * Every control method returns quietly when no player exists.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

public class AudioPlayerService extends Service
{
	/**
	 * Set lazily by getInstance to this service, so the binder always hands clients this same
	 * object.
	 */
	private AudioPlayerService instance;
	/**
	 * Caches the first binder that onBind returns, so later binds get the same PlayBinder object
	 * that getBinder would create.
	 */
	private PlayBinder boundBinder = null;
	private PlayBinder binder;
	private MusicPlayer musicPlayer;
	private String currentSource;

	public void onCreate()
	{
		super.onCreate();
		createPlayer();
	}
    
    public void onDestroy()
    {
    	super.onDestroy();
    	releasePlayer();
    }
    
    public void onStart(Intent intent, int StartId)
    {
    	super.onStart(intent, StartId);
    }
    
    /**
     * A start request stops playback and replaces the player. Any handler given to
     * setPlayerHandler stays on the old player and must be set again, but currentSource is kept.
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        stop();
        releasePlayer();
        createPlayer();
        return START_STICKY;
    }
	
	public class PlayBinder extends Binder
	{
		public AudioPlayerService getService()
		{
			return getInstance();
		}
	}
	
	private AudioPlayerService getInstance()
	{
		if(instance == null)
		{
			instance = this;
		}
		return instance;
	}
	
	private PlayBinder getBinder()
	{
		if(binder == null)
		{
			binder = new PlayBinder();
		}
		return binder;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		if(boundBinder == null)
		{
			if(binder == null)
			{
				binder = new PlayBinder();
			}
			boundBinder = binder;
		}
		return boundBinder;
	}
	
	public void createPlayer()
	{
		musicPlayer = new MusicPlayer();
	}
	
	/**
	 * Does nothing when no player exists, so this must be called after createPlayer or
	 * onStartCommand to take effect.
	 */
	public void setPlayerHandler(Handler handler)
	{
		if(musicPlayer == null)
		{
			return;
		}
		musicPlayer.setHandler(handler);
	}
	
	/**
	 * The player is stopped only if it is playing, then released and set to null, so the null
	 * checks in the other methods make them return early.
	 */
	public void releasePlayer()
	{
		if(musicPlayer != null)
		{
			if(musicPlayer.isPlaying())
			{
				musicPlayer.stop();
			}
			musicPlayer.release();
			musicPlayer = null;
		}

	}
	
	public boolean isPerpared()
	{
		return musicPlayer != null && musicPlayer.isPrepared();
	}
	
	/**
	 * A null URL is ignored. A released player is recreated first, and the URL is stored after
	 * play() so that continuePlay and replay can restart it.
	 */
	public void play(String url)
	{
		if(url == null)
		{
			return;
		}
		if(musicPlayer == null)
		{
			createPlayer();
		}
		musicPlayer.play(url);
		currentSource = url;
	}
	
	public void pause()
	{
		if(musicPlayer == null || !musicPlayer.isPlaying())
		{
			return;
		}
		musicPlayer.pause();
	}
	
	/**
	 * Zero and negative positions are ignored, so rewinding to the start goes through replay
	 * instead.
	 */
	public void seekToPlay(int value)
	{
		if(musicPlayer == null || value <= 0)
		{
			return;
		}
		musicPlayer.seekTo(value);
		musicPlayer.continuePlay();
	}
	
	/**
	 * Resumes from the paused position only when the status is STATUS_PAUSE; any other status
	 * replays currentSource from the beginning.
	 */
	public void continuePlay()
	{
		if(musicPlayer == null)
		{
			return;
		}
		if(musicPlayer.getStatus() == MusicPlayer.STATUS_PAUSE)
		{
			musicPlayer.continuePlay();
		}
		else
		{
			musicPlayer.play(currentSource);
		}
	}
	
	public void stop()
	{
		if(musicPlayer == null || !musicPlayer.isPlaying())
		{
			return;
		}
		musicPlayer.stop();
	}
	
	/**
	 * While playing, this rewinds to 0 and starts again; otherwise it replays currentSource, or
	 * does nothing if no URL has been played yet.
	 */
	public void replay()
	{
		if(musicPlayer == null)
		{
			return;
		}
		if(musicPlayer.isPlaying())
		{
			musicPlayer.seekTo(0);
			musicPlayer.start();
		}
		else
		{
			if(currentSource != null)
			{
				musicPlayer.play(currentSource);
			}
		}
	}
	
	public void setIsNeedStop(boolean bIsNeedStop)
	{
		if(musicPlayer != null)
		{
			musicPlayer.setIsNeedStop(bIsNeedStop);
		}
	}
	
	public boolean getIsNeedStop()
	{
		return musicPlayer == null ? false : musicPlayer.getIsNeedStop();
	}
	
	public void startPlayOnNeedStop()
	{
		if(null != musicPlayer)
			musicPlayer.start();
	}
	
	public int getPosition()
	{
		return musicPlayer == null ? 0 : musicPlayer.getCurrentTime();
	}
	
	public int getDuration()
	{
		return musicPlayer == null ? 0 : musicPlayer.getDuration();
	}
	
	/**
	 * Returns 255 when no player exists.
	 */
	public int getCurrentStatus()
	{
		return musicPlayer == null ? 255 : musicPlayer.getStatus();
	}
}

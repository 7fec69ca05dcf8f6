/*
 * Wraps one Android MediaPlayer that is created in the constructor, and turns its callbacks into
 * status messages posted to an optional Handler; each message's what is one of the STATUS_ or
 * SOURCE_ codes. play and positionPlay reset the player and start asynchronous preparation.
 * onPrepared then starts playback, seeking first when positionPlay asked for it, unless stop or
 * play(url, true) set isNeedStop. The prepared and status fields are shared by every method and
 * gate the query methods, so they return false or 0 outside a prepared playing or paused state.
 * Call setHandler and setHolder before play to receive messages and show video.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

public class MusicPlayer implements OnBufferingUpdateListener, // 缓存监听
        OnCompletionListener, // 播放完毕监听
        OnErrorListener, // 播放异常监听
        OnInfoListener, // 播放信息监听
        OnPreparedListener, // 预加载完毕监听
        OnSeekCompleteListener, // 寻找位置完成监听
        OnVideoSizeChangedListener // 视频大小改变监听
{
    /**
     * These codes are also the what values of the messages sent by sendStatusMessage, so a Handler
     * switches on the same numbers that getStatus returns.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_UNKNOW = 255;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_COMPLETION = 5;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_STOP = 3;
    public static final int SOURCE_PREPARED = 4;
    /**
     * Sent as arg2 of the STATUS_COMPLETION message so a receiver can tell it apart from other
     * messages.
     */
    public static final int OnCompletioned = 24;

    /**
     * Used by switchChanel; any value other than left or right is treated as stereo.
     */
    public static final int CHANEL_LEFT = 1;
    public static final int CHANEL_RIGHT = 2;
    public static final int CHANEL_STEREO = 3;

    protected String mUri;
    protected SurfaceHolder mHolder;

    /**
     * Set true only in onPrepared, and cleared by play, positionPlay, stop, release and
     * onCompletion; isPlaying, seekTo, getDuration and getCurrentTime all depend on it.
     */
    private boolean prepared;
    private MediaPlayer mediaPlayer;
    private int status;
    /**
     * seekOnPrepare and seekPosition are set by positionPlay and used once by onPrepared, which
     * clears the flag.
     */
    private boolean seekOnPrepare;
    private int seekPosition;
    private Handler messageHandler;
    private int chanel;
    /**
     * When true at onPrepared, the source is left prepared at SOURCE_PREPARED and not started.
     */
    private boolean isNeedStop;

    public MusicPlayer() {
        prepared = false;
        status = STATUS_UNKNOW;
        seekOnPrepare = false;
        seekPosition = 0;
        chanel = CHANEL_STEREO;
        isNeedStop = false;
        mediaPlayer = new MediaPlayer();

        isNeedStop = false;

        // Registers this object for every MediaPlayer event; the public setOn...Listener methods
        // below replace these registrations one event at a time.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        status = STATUS_UNKNOW;
    }

    public void setIsNeedStop(boolean st) {
        isNeedStop = st;
    }

    public boolean getIsNeedStop() {
        return isNeedStop;
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * A null holder detaches the display; a non-null one is applied now and again at the start of
     * each play and positionPlay call.
     */
    public void setHolder(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            if (holder != null) {
                mHolder = holder;
            } else {
                mHolder = null;
            }

            mediaPlayer.setDisplay(mHolder);
        }
    }

    /**
     * Rejects null, blank or literal "null" URLs with false and leaves the player untouched.
     * Otherwise true only means preparation has begun; playback starts later in onPrepared.
     */
    public boolean play(String url) {
        if (url == null || "".equals(url.trim()) || "null".equalsIgnoreCase(url)) return false;

        // isPlaying is false while unprepared, so stop is skipped then; reset returns the player
        // to idle so setDataSource is accepted whatever state it was in.
        if (isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        status = STATUS_UNKNOW;

        seekOnPrepare = false;
        prepared = false;
        // Clearing isNeedStop keeps a stop() issued before this call from holding the new source.
        isNeedStop = false;

        try {
            if (mHolder != null) {
                mediaPlayer.setDisplay(mHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mUri = url;
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_ERROR;
            sendStatusMessage(STATUS_ERROR, 0, 0, null);
            return false;
        }
        return true;
    }

    /**
     * Same steps as play(url), except isStop presets isNeedStop: true leaves the source prepared
     * but silent until start or continuePlay is called.
     */
    public boolean play(String url, boolean isStop) {
        if (url == null || "".equals(url.trim()) || "null".equalsIgnoreCase(url)) return false;

        if (isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        status = STATUS_UNKNOW;

        seekOnPrepare = false;
        prepared = false;
        isNeedStop = isStop;

        try {
            if (mHolder != null) {
                mediaPlayer.setDisplay(mHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mUri = url;
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_ERROR;
            sendStatusMessage(STATUS_ERROR, 0, 0, null);
            return false;
        }
        return true;
    }

    /**
     * Only null is rejected here, and status keeps its old value until onPrepared.
     * positionPlay(url, 30000) prepares and then seeks to 30 s before starting; 0 or a negative
     * time starts from the beginning, because onPrepared seeks only when seekPosition > 0.
     */
    public void positionPlay(String url, int milliSec) {
        if (url == null) return;

        seekPosition = milliSec;
        seekOnPrepare = true;
        prepared = false;
        isNeedStop = false;

        try {
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            if (mHolder != null) {
                mediaPlayer.setDisplay(mHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mUri = url;
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_ERROR;
            sendStatusMessage(STATUS_ERROR, 0, 0, null);
        }
    }

    /**
     * Returns the position as a fraction of the duration, e.g. 45000 of 180000 gives 0.25, or -1
     * when nothing was playing.
     */
    public float pause() {
        float percent = -1f;
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
            // The double cast avoids integer division, which would give 0 for any position before
            // the end.
            percent = (float)((double)mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
            status = STATUS_PAUSE;
            sendStatusMessage(STATUS_PAUSE, 0, 0, null);
        }
        return percent;
    }

    /**
     * Clears a pending seek even when called before preparation completes. In that case onPrepared
     * still runs but holds the source instead of starting it.
     */
    public void stop() {
        seekOnPrepare = false;
        if (mediaPlayer == null || !prepared) {
            isNeedStop = true;
            return;
        }
        // After this, prepared is false, so isPlaying, getDuration and getCurrentTime report false
        // or 0 until the next preparation completes.
        prepared = false;
        // The native stop runs only from playing or paused; from other states, such as a source
        // held at SOURCE_PREPARED, STATUS_STOP is still reported.
        if (this.status == STATUS_PLAYING || this.status == STATUS_PAUSE) {
            mediaPlayer.stop();
        }
        status = STATUS_STOP;
        sendStatusMessage(STATUS_STOP, 0, 0, null);
    }

    /**
     * Goes through play, so the last URL is prepared again and starts from the beginning, not from
     * a paused position.
     */
    public void restart() {
        if (mediaPlayer != null && mUri != null) {
            play(mUri);
        }
    }

    /**
     * Calls start without checking prepared, then reports STATUS_PLAYING.
     */
    public void continuePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            status = STATUS_PLAYING;
            sendStatusMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /** The older screens' name of continuePlay. */
    public void continueCustom() {
        continuePlay();
    }

    /**
     * Seeks and starts only when 0 <= milliSec < duration; with duration 200000, milliSec 200000
     * does neither, yet STATUS_PLAYING is still reported.
     */
    public void continuePositionPlay(int milliSec) {
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            if (milliSec >= 0 && milliSec < duration) {
                mediaPlayer.seekTo(milliSec);
                mediaPlayer.start();
            }
            status = STATUS_PLAYING;
            sendStatusMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /**
     * Percent runs 0 to 100 and is multiplied before dividing so integer division keeps precision:
     * 25 of 240000 ms gives 60000.
     */
    public void continuePercentPlay(int percent) {
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int milliSec = duration * percent / 100;
            mediaPlayer.seekTo(milliSec);
            mediaPlayer.start();
            status = STATUS_PLAYING;
            sendStatusMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /**
     * Accepts fractional percentages, e.g. 12.5 of 240000 ms gives 30000 after truncation to int.
     */
    public void continuePercentPlay(float percent) {
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int milliSec = (int)(duration * percent / 100);
            mediaPlayer.seekTo(milliSec);
            mediaPlayer.start();
            status = STATUS_PLAYING;
            sendStatusMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /**
     * Ignored until onPrepared has set prepared.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null && isPrepared()) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * After release, prepared is false, so isPlaying returns before touching the released player,
     * and getDuration and getCurrentTime return 0.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            status = STATUS_UNKNOW;
        }
        prepared = false;
    }

    /**
     * Acts only while playing; otherwise neither the gains nor the stored channel change. The
     * chosen side gets the current music-stream volume from AudioManager and the other side 0;
     * stereo gives both sides that volume.
     */
    public void switchChanel(Context context, int chanel) {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (chanel) {
            case CHANEL_LEFT:
                this.chanel = CHANEL_LEFT;
                mediaPlayer.setVolume(volume, 0);
                break;
            case CHANEL_RIGHT:
                this.chanel = CHANEL_RIGHT;
                mediaPlayer.setVolume(0, volume);
                break;
            default:
                this.chanel = CHANEL_STEREO;
                mediaPlayer.setVolume(volume, volume);
        }
    }

    public int getChanel() {
        return chanel;
    }

    /**
     * MediaPlayer keeps one listener per event, so these setters replace this class's own handler;
     * with a custom prepared listener, for example, onPrepared here no longer sets prepared or
     * starts playback.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(OnInfoListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(listener);
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(listener);
        }
    }

    /**
     * The guards return before MediaPlayer.isPlaying is asked when the source is unprepared,
     * failed or reset.
     */
    public boolean isPlaying() {
        if (!prepared || mediaPlayer == null || status == STATUS_ERROR || status == STATUS_UNKNOW) return false;

        return mediaPlayer.isPlaying();
    }

    public int getStatus() {
        return status;
    }

    /**
     * 0 unless prepared and playing or paused; a duration above 3600000 ms (one hour) is also
     * reported as 0.
     */
    public int getDuration() {
        int duration = 0;
        if (mediaPlayer != null && prepared && (status == STATUS_PLAYING || status == STATUS_PAUSE)) {
            duration = mediaPlayer.getDuration();
            if (duration > 3600000) duration = 0;
        }
        return duration;
    }

    /**
     * Same gating as getDuration, so the position is 0 once stop, release or onCompletion has
     * cleared prepared.
     */
    public int getCurrentTime() {
        int duration = 0;
        if (mediaPlayer != null && prepared && (status == STATUS_PLAYING || status == STATUS_PAUSE)) {
            duration = mediaPlayer.getCurrentPosition();
        }
        return duration;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Like continuePlay: starts without checking prepared and reports STATUS_PLAYING.
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            status = STATUS_PLAYING;
            sendStatusMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    /**
     * SOURCE_PREPARED is always sent first, and STATUS_PLAYING follows only when playback is
     * started here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        status = SOURCE_PREPARED;
        sendStatusMessage(SOURCE_PREPARED, 0, 0, null);
        if (!isNeedStop) {
            if (seekOnPrepare) {
                seekOnPrepare = false;
                if (seekPosition > 0) {
                    mp.seekTo(seekPosition);
                }
            }

            mp.start();
            status = STATUS_PLAYING;
            sendStatusMessage(STATUS_PLAYING, 0, 0, null);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    } // 寻找位置完成监听

    /**
     * The status field is left unchanged. Returning false means the error is not handled, so per
     * the MediaPlayer contract onCompletion is called next.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendStatusMessage(STATUS_ERROR, 0, 0, null);
        return false;
    } // 播放异常监听

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    } // 视频大小改变

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    } // 缓存监听

    /**
     * Returning false marks every info event as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * True when a positive duration has under 1000 ms left, e.g. 180000 and 179200.
     */
    private boolean isNearCompletion() {
        int currentTime = getCurrentTime();
        int duration = getDuration();
        if (duration > 0 && duration - currentTime < 1000) return true;
        return false;
    }

    /**
     * Reports STATUS_COMPLETION with arg1 = position in ms and arg2 = OnCompletioned. obj is
     * "completed" only when under one second remained, e.g. duration 180000 and position 179500.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Position and duration must be read before prepared is cleared below, because both
        // getters return 0 once prepared is false.
        int currentTime = getCurrentTime();
        int duration = getDuration();
        boolean nearComplete = false;
        if (duration > 0 && duration - currentTime < 1000) {
            nearComplete = true;
        }

        int currentTime1 = getCurrentTime();
        prepared = false;
        status = STATUS_UNKNOW;
        sendStatusMessage(STATUS_COMPLETION, currentTime1, OnCompletioned, nearComplete ? "completed" : null);
    }

    /**
     * A null handler turns status messages off; messages run on the handler's own thread.
     */
    public void setHandler(Handler handler) {
        messageHandler = handler;
    }

    /**
     * Message.obtain takes a message from the shared pool instead of allocating one.
     */
    private void sendStatusMessage(int status, int arg1, int arg2, Object obj) {
        if (messageHandler == null) return;
        Message message = Message.obtain();
        message.what = status;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        messageHandler.sendMessage(message);
    }
}

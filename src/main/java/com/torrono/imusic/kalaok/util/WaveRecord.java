/*
 * Records mono 16-bit PCM from the microphone through one shared AudioRecord and saves it as a WAV
 * file. Callers move it through its states in order: getInstance (INITIALIZING), setOutputFile,
 * prepare (READY), start (RECORDING) and stop (STOPPED); reset returns it to INITIALIZING for
 * another take. start launches a writer thread that streams raw buffers to a temporary file and
 * reports a volume score per buffer. After stop cancels that thread, it wraps the file in a
 * 44-byte WAV header at the output path and sets the finished flag, which callers poll along with
 * the error flag.
 */
package com.torrono.imusic.kalaok.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveRecord {

	/**
	 * Receives the getCurScore result after every buffer written while recording, and is called on
	 * the writer thread.
	 */
	static public interface OnNotification {
		public void onVolume(int volume);
	}

	static public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	// 录制通道设置
	private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int mChannel = 1;

	// 录制编码设置
	private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	private static WaveRecord m_instance = null;

	private int sampleRate = 22050;

	private boolean paused = false;
	private boolean finished = false;
	private boolean error = false;
	private boolean copyEnabled = true;
	private int scoreCount = 0;
	
	private State state;
	private AudioRecord audioRecord;
	private int bufferSize;
	/**
	 * Holds the latest microphone read; the writer thread fills it and getCurScore reads it.
	 */
	private byte buffer[];
	private String outputFile;
	private CWriteRunnable writeRunnable;
	private OnNotification notification;
	
	private byte  positiveThreshold,   negativeThreshold;
	private double positiveScale,   negativeScale;
	private boolean  unusedFlag;

	private WaveRecord() throws Exception {
		sampleRate = 22050;

		// 获取最小碓冲区大小
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING);
		// getMinBufferSize returns a negative error code when the parameters are not supported,
		// which is the signal to retry at 44100 Hz.
		if (bufferSize < 0) {
			sampleRate = 44100;
			bufferSize = AudioRecord.getMinBufferSize(sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING);
		}

		// 初始化 Audio Recorder
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
				sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSize);

		// Throwing here leaves m_instance null in getInstance, so the next call tries again.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new Exception("AudioRecord initialization failed");
		}
		outputFile = null;
		
		state = State.INITIALIZING;
	}
	
	public static WaveRecord getInstance() throws Exception {
		if (null == m_instance) {
			m_instance = new WaveRecord();
		}
		
		return m_instance;
	}

	public void onMarkerReached(AudioRecord recorder) {
	}

	public int getFrequency() {
		return sampleRate;
	}
	
	public boolean getIsFinish() {
		return finished;
	}
	
	public boolean getIsError() {
		return error;
	}
	
	public void setOutputFile(String argPath) {
		// The path is honoured only before prepare and ignored once the recorder is READY or
		// later. The directory part, cut at the last occurrence of the searched character, is
		// created so the WAV can be written there.
		if (getState() == State.INITIALIZING) {
			outputFile = argPath;
			
			String path = outputFile;
			int lastFraction =path.lastIndexOf(0x2f);
			if (lastFraction >= 0) {
				String dir = path.substring(0, lastFraction);
				File file = new File(dir);
				file.mkdirs();
			}
		}
	}

	public State getState() {
		return state;
	}
	
	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}

	public void prepare() {
		// start requires READY, and only an INITIALIZING recorder can reach it.
		if (State.INITIALIZING == state) {
			state = State.READY;
		}
	}
	
	/** 
	* 写入 44 字节的 WAV 文件头 
	*  
	* @throws IOException 
	*             写文件错误 
	*/ 
	private static void WriteWaveFileHeader( 
	                    FileOutputStream fos, 
	                    long totalAudioLen, 
	                    long totalDataLen, 
	                    long longSampleRate, 
	                    int channels, 
	                    long byteRate) throws IOException { 

	    // Fields are little-endian, which is why each value is split low byte first. For 22050 Hz
	    // mono this writes sample rate 22050, byte rate 44100 and block align 2.
	    byte[] header = new byte[44]; 

	    // RIFF/WAVE header 
	    header[0] = 'R'; 
	    header[1] = 'I'; 
	    header[2] = 'F'; 
	    header[3] = 'F'; 

	    header[4] = (byte)(totalDataLen & 0xff); 
	    header[5] = (byte)((totalDataLen >> 8) & 0xff); 
	    header[6] = (byte)((totalDataLen >> 16) & 0xff); 
	    header[7] = (byte)((totalDataLen >> 24) & 0xff); 

	    // WAVE chunk 
	    header[8] = 'W';   // format = 'WAVE' 
	    header[9] = 'A';
	    header[10] = 'V'; 
	    header[11] = 'E'; 

	    // 'fmt ' sub-chunk 
	    header[12] = 'f';   // 'fmt ' 
	    header[13] = 'm'; 
	    header[14] = 't'; 
	    header[15] = ' '; 
	  
	    header[16] = 16;  // 4 bytes: size of 'fmt ' chunk 
	    header[17] = 0; 
	    header[18] = 0; 
	    header[19] = 0; 
	  
	    header[20] = 1;   // format = 1 
	    header[21] = 0; 
	    header[22] = (byte) channels; 
	    header[23] = 0; 
	    header[24] = (byte)(longSampleRate & 0xff); 
	    header[25] = (byte)((longSampleRate >> 8) & 0xff); 
	    header[26] = (byte)((longSampleRate >> 16) & 0xff); 
	    header[27] = (byte)((longSampleRate >> 24) & 0xff); 
	    header[28] = (byte)(byteRate & 0xff); 
	    header[29] = (byte)((byteRate >> 8) & 0xff); 
	    header[30] = (byte)((byteRate >> 16) & 0xff); 
	    header[31] = (byte)((byteRate >> 24) & 0xff); 
	    header[32] = (byte)(channels * 16 / 8);  // block align 
	    header[33] = 0; 
	    header[34] = 16;  // bits per sample 
	    header[35] = 0; 
	    header[36] = 'd'; 
	    header[37] = 'a'; 
	    header[38] = 't'; 
	    header[39] = 'a'; 
	    header[40] = (byte)(totalAudioLen & 0xff); 
	    header[41] = (byte)((totalAudioLen >> 8) & 0xff); 
	    header[42] = (byte)((totalAudioLen >> 16) & 0xff); 
	    header[43] = (byte)((totalAudioLen >> 24) & 0xff); 

	    fos.write(header, 0, 44); 
	}     
	
	@SuppressWarnings("resource")  
	private void writeWaveFile(String srcPath, String dstPath) {
		  long totalAudioLen = 0; 
		    long totalDataLen = totalAudioLen + 36; 
		    long longSampleRate = sampleRate; 
		    long channels = 1; 
		    // byteRate = bits × rate × channels / 8, for example 16 × 22050 × 1 / 8 = 44100 bytes
		    // per second.
		    long byteRate = 16 * sampleRate * channels / 8; 

		    byte[] data = new byte[bufferSize]; 
		    FileInputStream in = null;
		    FileOutputStream out = null;
			try {
				in = new FileInputStream(srcPath);
				out = new FileOutputStream(dstPath);
			    totalAudioLen = in.getChannel().size(); 
			    // The RIFF size counts everything after its own 8 bytes, that is the 36 remaining
			    // header bytes plus the audio, so 100000 audio bytes give 100036.
			    totalDataLen = totalAudioLen + 36; 
				
			    WriteWaveFileHeader(out, totalAudioLen, totalDataLen, 
			                longSampleRate, (int)channels, byteRate); 
			    // Clearing copyEnabled, through setCancleCopyFle or reset, ends the copy before
			    // the end of the raw file.
			    while(copyEnabled && (in.read(data) != -1)) { 
			        out.write(data); 
			    } 
			    
			    in.close();
			    out.close();
			} catch (FileNotFoundException e){
				// Failures only set the error flag for getIsError; the writer thread still marks
				// the recording finished.
				error = true;
				e.printStackTrace();
			} catch (IOException e) {
				error = true;
				e.printStackTrace();
			}
	} 
	
	public void start() {
		if (State.READY == getState()) {
			// Any earlier writer thread is cancelled and the flags from the last take are cleared
			// before recording starts again.
			if (writeRunnable != null) {
				writeRunnable.cancel();
				writeRunnable = null;
			}
			paused = false;
			error = false;
			finished = false;
			copyEnabled = true;
			
			audioRecord.startRecording();
			
			state = State.RECORDING;
			writeRunnable = new CWriteRunnable();
			new Thread(writeRunnable).start();
		} 
	}
	
	public void stop() {
		// Cancelling only asks the writer loop to exit. The WAV is written afterwards on that
		// thread, so callers wait for getIsFinish before using the file.
		if (writeRunnable != null) {
			writeRunnable.cancel();
			writeRunnable = null;
		}
		
		// The guard keeps a second stop, or the stop called from release, from stopping the
		// AudioRecord again.
		if (state != State.STOPPED) {
			audioRecord.stop();
		}
		
		state = State.STOPPED;
	}
	
	public void release() {
		if (writeRunnable != null) {
			writeRunnable.cancel();
			writeRunnable = null;
		}
		
		stop();
		
		buffer = null;
		
		if (audioRecord != null) {
			audioRecord.release();
		}
	}
	
	/** Releases the recorder for good: the next getInstance() makes a new one. */
	public void destory() {
		release();
		m_instance = null;
	}

	/** Told the volume of each buffer read while recording. */
	public void setOnNotification(OnNotification notification) {
		this.notification = notification;
	}

	public void setCancleCopyFle() {
		copyEnabled = false;
	}

	// 复位录音设备
	public void reset() throws Exception {
		// Clearing copyEnabled first stops any pending WAV conversion before the recorder is
		// released and rebuilt at the current sample rate.
		copyEnabled = false;
		error = false;
		release();
		paused = false;

		bufferSize = AudioRecord.getMinBufferSize(sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING);

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AUDIO_CHANNEL,
				AUDIO_ENCODING, bufferSize);

		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new Exception("AudioRecord initialization failed");
		}
		
		outputFile = null;
		state = State.INITIALIZING;
	}
	
	// 获取当前音量和得分
	public int getCurScore() {
		int curScore = 0;
		
		if (buffer != null) {
			int length = buffer.length;
			scoreCount = 0;
			
			// Checks one byte of every 4, starting at index 1, and counts those at 15 or above or
			// below -15; the score is half that count. A 4096-byte buffer is checked at 1024
			// positions, so 300 loud bytes give 150, and scores there range from 0 to 512.
			for (int i=1; i<length; i+=4) { 
				if (buffer[i] >= 15 || buffer[i] < -15) {
					scoreCount ++;
				}
        	}
			curScore = scoreCount/2;
		}
		scoreCount = 0;
		
		return curScore;
	}
	
	private void computeLevels(byte sample[])
	{
		if( sample != null && sample.length > 0 ) {
			long positiveTotal = 0;
			long negativeTotal = 0;
			
			int   nCounter = 0;
			
			int total = sample.length;
			int   j, Temp;

			// 只统计前 100 个采样
			for ( j = 0; j < total; ++j )
			{
				Temp = sample[j];
				if ( nCounter < 100) {
					if ( Temp >= 0 ) {
						positiveTotal += Temp;
					} else {
						negativeTotal += Temp;
					}
					
					nCounter++;
				}
			}
			
			positiveThreshold = (byte)(positiveTotal / total);
			negativeThreshold = (byte)(negativeTotal / total);
			
			positiveScale = 1.0 - ((double)positiveThreshold / 127.0);
			negativeScale = 1.0 - ((double)negativeThreshold / -128.0);
		}
	}
	
	private void applyGain(byte sample[])
	{
		if ( sample != null ) {
			int   total = sample.length;
			int   j, tempInt;

			for ( j = 0; j < total; ++j )
			{
				tempInt = sample[j];
				if ( tempInt > 0 ) {
					if ( tempInt >= positiveThreshold ) {
						sample[j] = (byte)((double)tempInt*positiveScale);
					}
				} else if ( tempInt < 0 ) {
					if ( tempInt <= negativeThreshold ) {
						sample[j] = (byte)((double)tempInt*negativeScale);
					}
				}
			}
		}
	}

	/**
	 * Writes raw PCM to tmp_raw.raw in the record directory, deleting any leftover file first, and
	 * converts it to the output WAV once cancelled.
	 */
	class CWriteRunnable implements Runnable {
		private boolean running = false;
		public void cancel() {
			running = false;
		}

		public void run() {
			if (audioRecord != null) {
				running = true;
				FileOutputStream os = null;
				try {
					File f = new File(HomeConstant.getRecordDir()+"/tmp_raw.raw");
					if (f.exists())
						f.delete();
					
					os = new FileOutputStream(f);
				} catch (Exception e) {
					error = true;
					running = false;
					e.printStackTrace();
				}

				if (os != null) {
					int read = 0;

					buffer = new byte[bufferSize];
					while (running) {
						read = audioRecord.read(buffer, 0, buffer.length);//返回读出的数据

						// Reads keep draining the recorder while paused. Only non-negative reads
						// taken while running and unpaused are written and scored, so paused audio
						// is left out of the file.
						if ((false == paused) && (0 <= read) && (null != buffer) && (running)) {
							try {
								// 将录音数据写入文件
								os.write(buffer);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (notification != null) {
								notification.onVolume(getCurScore());
							}
						}
					}
					try {
						os.close();
					} catch (IOException e) {
						error = true;
						e.printStackTrace();
					}
					// The conversion runs only after the raw stream is closed, so the file size is
					// final when the header is built.
					writeWaveFile(
							HomeConstant.getRecordDir()+"/tmp_raw.raw",
							outputFile);
				} else {
					// Without an open raw file nothing is recorded, but finished is still set so
					// callers polling it do not wait forever.
					error = true;
				}
				finished = true;
			}
		}
	}
}

/*
 * Java bindings to native audio and GIF routines, whose libraries load when the class is first
 * used. A failed load is only printed, and later native calls then raise UnsatisfiedLinkError. The
 * static methods wrap an MP3 encoder that lameInit configures, and the instance methods cover file
 * conversion, mixing, reverb and GIF writing. Encode drives the GIF path: gifInit, then
 * gifAddFrame for each frame, then gifClose.
 */
package com.torrono.imusic.kalaok.util;

import android.graphics.Bitmap;

public class LameCoder {
	static {
		// Libraries load in the listed order, and the first failure skips all later ones in this
		// block.
		try {
			System.loadLibrary("Lamecoder");
			System.loadLibrary("mp3lame");
			System.loadLibrary("demo2");
			System.loadLibrary("reverb");
			System.loadLibrary("speex");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	public static native int lencode(short[] sleft, short[] sright, int samples, byte[] mp3buf);
	public static native int lflush(byte[] mp3buf);
	public static native void linit(int in_samplerate, int channel, int out_samplerate, int quality,int mode);
	public static native void lclose();

	public native void init(int STDIN, int BITRATE, String outFilePath);
	/*转换wav到mp3*/
	public native String wavToMp3(String inFilePath, String mp3FilePath);
	/*mp3转换到wav*/
	public native int Mp3ToWav(String inFilePath, String wavFilePath);
	//部分转换，需要开始时间与持续时间参数
	public native int  Mp3ToWavBasedOnTime(String inFilePath, String wavFilePath, int _startSec, int _duration);
	//抚平噪音
	public native int DecodeNoize(int PWFMFileOffset, String Pcminfilename, String Pcmoutfilename) ;
    /*合并两个wav为一个*/
	public native int mergeWav(String fileName1, String fileName2, String destfileName, int CalldataPos, int MTVVoiceGain);
	//按左右声道比例，合并声音文件
	public native int baseMergeWav(int mode,String fileName1, String fileName2, String destfileName);
	/*清理任务退出*/
	public native void release();
    /*每一帧编码后调用*/
	public native int encode(byte[] buffer, int length);
	
    /*给Wav文件添加混响算法*/
	public native int ReverbWavFile(String fileName1, String destfileName, float in_room, float in_damp, float in_wet, float in_dry, float in_width, float in_predelay, float in_reverbtime);
	
	/*生成gif图片*/
	public native int gifInit(String outGif, int gifWidth, int gifHeight, int gifColors, int gifFps, int gifLength);
	public native int gifAddFrame(int[] argb_pix);
	public native void gifClose();
	
	/**
	 * java 编码接口
	 * @param in_samplerate（根据wave文件可知）
 	 * @param channel（1：单声道 ,2：双声道）
 	 * @param out_samplerate （输出的音频文件的采样率）
 	 * @param quality（2是比较好的合成，高能效。更高的值代表更低的采样品质） 0~9
 	 */
	public static void lameInit(int in_samplerate, int channel, int out_samplerate, int quality){
		// Always passes the same final mode argument, so callers of this wrapper cannot choose it.
		linit(in_samplerate, channel, out_samplerate, quality, 7);	
	}

	/**
	 * 编码GIF动画
	 * @param output :输出文件绝对路径
	 * @param frames : 对应图片帧序列 Bitmap[]
	 * @param delay : 帧间隔时间
	 */
	public void Encode(String output, Bitmap[] frames, int delay) {
		// An empty array throws the same NullPointerException as a null array.
		if(frames == null || frames.length == 0){
			throw new NullPointerException("Bitmaps should have content!!!");
		}
		
		int max_width = frames[0].getWidth();
		int max_height = frames[0].getHeight();
		
		// The canvas takes the largest width and the largest height, possibly from different
		// frames; any null frame returns before anything is written.
		for(Bitmap b : frames){
			if(b == null){
				return;
			}
			
			if(b.getWidth() > max_width){
				max_width = b.getWidth();
			}
			
			if(b.getHeight() > max_height){
				max_height = b.getHeight();
			}
		}
		
		// delay goes into gifInit's last parameter, named gifLength, with 256 colors and 100 as
		// the frame-rate argument.
		int ret = this.gifInit(output, max_width, max_height, 256, 100, delay);
		// A non-zero result returns without calling gifClose.
		if(ret != 0){
			return;
		}
		int l = frames.length;
		for(int i = 0; i < l; i++){
			// A fresh canvas-sized buffer with row stride max_width: a 100x80 frame on a 120x80
			// canvas sits at the top-left, and the last 20 ints of each row stay 0.
			int[] pix = new int[max_width * max_height];
			frames[i].getPixels(pix, 0, max_width, 0, 0, frames[i].getWidth(), frames[i].getHeight());
			this.gifAddFrame(pix);
		}
		
		this.gifClose();
	}
}

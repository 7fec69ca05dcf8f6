/*
 * The native side of util/LameCoder: MP3 encoding over LAME, MP3 decoding over mpg123, a small
 * Freeverb-style reverb and a mixer of 16-bit PCM WAV files. Only the natives the app calls are
 * here; built by Maven into target/native/libLamecoder.so.
 */
#include <jni.h>
#include <lame/lame.h>
#include <mpg123.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CODER(name) Java_com_torrono_imusic_kalaok_util_LameCoder_##name

/* ---------------------------------------------------------------- WAV files */

typedef struct {
	int rate, channels;
	long frames;
	short *pcm; /* interleaved */
} Wav;

static void put32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static void put16(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; }
static unsigned get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24; }
static unsigned get16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* The 44-byte header of a 16-bit PCM WAV file holding dataBytes of samples. */
static void wavHeader(unsigned char *h, int rate, int channels, unsigned dataBytes) {
	memcpy(h, "RIFF", 4); put32(h + 4, 36 + dataBytes); memcpy(h + 8, "WAVEfmt ", 8);
	put32(h + 16, 16); put16(h + 20, 1); put16(h + 22, channels); put32(h + 24, rate);
	put32(h + 28, rate * channels * 2); put16(h + 32, channels * 2); put16(h + 34, 16);
	memcpy(h + 36, "data", 4); put32(h + 40, dataBytes);
}

static int readWav(const char *path, Wav *w) {
	FILE *f = fopen(path, "rb");
	unsigned char h[12], c[8], fmt[16];
	int hasFmt = 0;
	memset(w, 0, sizeof *w);
	if (!f) return -1;
	if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) { fclose(f); return -1; }
	while (fread(c, 1, 8, f) == 8) {
		unsigned size = get32(c + 4);
		if (!memcmp(c, "fmt ", 4) && size >= 16) {
			if (fread(fmt, 1, 16, f) != 16) break;
			fseek(f, size - 16 + (size & 1), SEEK_CUR);
			w->channels = get16(fmt + 2); w->rate = get32(fmt + 4); hasFmt = get16(fmt + 14) == 16;
		} else if (!memcmp(c, "data", 4) && hasFmt && w->channels > 0) {
			long pos = ftell(f), end;
			fseek(f, 0, SEEK_END); end = ftell(f); fseek(f, pos, SEEK_SET);
			if (size > (unsigned long) (end - pos)) size = end - pos; /* a header written before its data was known */
			w->frames = size / (2 * w->channels);
			w->pcm = malloc(w->frames * w->channels * 2 + 2);
			w->frames = fread(w->pcm, 2 * w->channels, w->frames, f);
			fclose(f);
			return 0;
		} else {
			fseek(f, size + (size & 1), SEEK_CUR);
		}
	}
	fclose(f);
	return -1;
}

static int writeWav(const char *path, int rate, int channels, const short *pcm, long frames) {
	unsigned char h[44];
	FILE *f = fopen(path, "wb");
	if (!f) return -1;
	wavHeader(h, rate, channels, frames * channels * 2);
	fwrite(h, 1, 44, f);
	fwrite(pcm, 2 * channels, frames, f);
	fclose(f);
	return 0;
}

static short clip(float v) { return v > 32767 ? 32767 : v < -32768 ? -32768 : (short) v; }

/* ---------------------------------------------------------------- MP3 encoding */

static lame_global_flags *encoder;
static FILE *mp3Out;
static int encoderChannels;
static unsigned char mp3Buffer[1 << 17];

JNIEXPORT void JNICALL CODER(init)(JNIEnv *env, jobject self, jint sampleRate, jint channels, jstring outPath) {
	const char *path = (*env)->GetStringUTFChars(env, outPath, 0);
	encoder = lame_init();
	encoderChannels = channels < 2 ? 1 : 2;
	lame_set_in_samplerate(encoder, sampleRate);
	lame_set_out_samplerate(encoder, sampleRate);
	lame_set_num_channels(encoder, encoderChannels);
	lame_set_mode(encoder, encoderChannels == 1 ? MONO : JOINT_STEREO);
	lame_set_quality(encoder, 5);
	lame_init_params(encoder);
	mp3Out = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, outPath, path);
}

/* Encodes len bytes of 16-bit little-endian PCM; returns the MP3 bytes written. */
JNIEXPORT jint JNICALL CODER(encode)(JNIEnv *env, jobject self, jbyteArray buffer, jint length) {
	short pcm[8192 * 2];
	int written = 0, total = length / (2 * encoderChannels), frame;
	if (!encoder || !mp3Out) return -1;
	for (frame = 0; frame < total; frame += 8192) {
		int n = total - frame > 8192 ? 8192 : total - frame, out;
		(*env)->GetByteArrayRegion(env, buffer, frame * 2 * encoderChannels, n * 2 * encoderChannels, (jbyte *) pcm);
		out = encoderChannels == 1
				? lame_encode_buffer(encoder, pcm, pcm, n, mp3Buffer, sizeof mp3Buffer)
				: lame_encode_buffer_interleaved(encoder, pcm, n, mp3Buffer, sizeof mp3Buffer);
		if (out < 0) return out;
		fwrite(mp3Buffer, 1, out, mp3Out);
		written += out;
	}
	return written;
}

JNIEXPORT void JNICALL CODER(release)(JNIEnv *env, jobject self) {
	if (encoder) {
		int out = lame_encode_flush(encoder, mp3Buffer, sizeof mp3Buffer);
		if (mp3Out && out > 0) fwrite(mp3Buffer, 1, out, mp3Out);
		lame_close(encoder);
		encoder = 0;
	}
	if (mp3Out) fclose(mp3Out);
	mp3Out = 0;
}

/* ---------------------------------------------------------------- MP3 decoding */

/* Decodes the part of the MP3 from startMs to endMs (to its end when shorter) into a WAV file. */
JNIEXPORT jint JNICALL CODER(Mp3ToWavBasedOnTime)(JNIEnv *env, jobject self, jstring inPath, jstring outPath, jint startMs, jint endMs) {
	const char *in = (*env)->GetStringUTFChars(env, inPath, 0), *out = (*env)->GetStringUTFChars(env, outPath, 0);
	int ret = -1, err, channels, encoding;
	long rate;
	mpg123_handle *mh;
	mpg123_init();
	mh = mpg123_new(NULL, &err);
	if (mh && mpg123_open(mh, in) == MPG123_OK && mpg123_getformat(mh, &rate, &channels, &encoding) == MPG123_OK) {
		long first = (long) ((long long) startMs * rate / 1000), last = (long) ((long long) endMs * rate / 1000), frames = 0;
		size_t done;
		unsigned char h[44], buf[16384];
		FILE *f = fopen(out, "wb");
		mpg123_format_none(mh);
		mpg123_format(mh, rate, channels, MPG123_ENC_SIGNED_16);
		if (f && mpg123_seek(mh, first > 0 ? first : 0, SEEK_SET) >= 0) {
			fwrite(h, 1, 44, f);
			while (frames < last - first && (err = mpg123_read(mh, buf, sizeof buf, &done)) != MPG123_ERR && done > 0) {
				long n = done / (2 * channels);
				if (n > last - first - frames) n = last - first - frames;
				fwrite(buf, 2 * channels, n, f);
				frames += n;
				if (err == MPG123_DONE) break;
			}
			wavHeader(h, rate, channels, frames * 2 * channels);
			fseek(f, 0, SEEK_SET);
			fwrite(h, 1, 44, f);
			ret = 0;
		}
		if (f) fclose(f);
	}
	if (mh) mpg123_delete(mh);
	(*env)->ReleaseStringUTFChars(env, inPath, in);
	(*env)->ReleaseStringUTFChars(env, outPath, out);
	return ret;
}

/* ---------------------------------------------------------------- reverb */

typedef struct { float *buf; int size, pos; float store; } Comb;
typedef struct { float *buf; int size, pos; } Allpass;

static const int combTuning[8] = { 1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617 };
static const int allpassTuning[4] = { 556, 441, 341, 225 };

/*
 * Freeverb (8 parallel damped combs, 4 series allpasses a channel) over the voice. The app passes
 * room and damp on a 0-100 and a 0-10 scale and the reverb's wet level; width spreads the right
 * channel's filters (in samples), predelay (ms) delays the reverb when positive. The voice itself
 * passes at its level, the reverb added at wet, the dry level lowering it only when it is above
 * 1 - wet. reverbtime (ms) is unused: the room size sets the decay.
 */
JNIEXPORT jint JNICALL CODER(ReverbWavFile)(JNIEnv *env, jobject self, jstring inPath, jstring outPath, jfloat room, jfloat damp,
		jfloat wet, jfloat dry, jfloat width, jfloat predelay, jfloat reverbtime) {
	const char *in = (*env)->GetStringUTFChars(env, inPath, 0), *out = (*env)->GetStringUTFChars(env, outPath, 0);
	Wav w;
	int ret = -1;
	if (readWav(in, &w) == 0) {
		float feedback = 0.7f + 0.28f * fminf(fmaxf(room > 1 ? room / 100 : room, 0), 1);
		float damping = 0.4f * fminf(fmaxf(damp > 1 ? damp / 10 : damp, 0), 1);
		float scale = w.rate / 44100.0f, dryLevel = fminf(1, fmaxf(dry, 1 - wet));
		int c, i, k, spread = width > 0 ? (int) width : 0, delay = predelay > 0 ? (int) (predelay * w.rate / 1000) : 0;
		float *voice = malloc(sizeof(float) * (w.frames + 1));
		for (c = 0; c < w.channels; c++) {
			Comb comb[8];
			Allpass ap[4];
			for (k = 0; k < 8; k++) {
				comb[k].size = (int) ((combTuning[k] + c * spread) * scale) + 1;
				comb[k].buf = calloc(comb[k].size, sizeof(float));
				comb[k].pos = 0; comb[k].store = 0;
			}
			for (k = 0; k < 4; k++) {
				ap[k].size = (int) ((allpassTuning[k] + c * spread) * scale) + 1;
				ap[k].buf = calloc(ap[k].size, sizeof(float));
				ap[k].pos = 0;
			}
			for (i = 0; i < w.frames; i++) voice[i] = w.pcm[i * w.channels + c];
			for (i = 0; i < w.frames; i++) {
				float x = (i >= delay ? voice[i - delay] : 0) * 0.015f, y = 0;
				for (k = 0; k < 8; k++) {
					float o = comb[k].buf[comb[k].pos];
					comb[k].store = o * (1 - damping) + comb[k].store * damping;
					comb[k].buf[comb[k].pos] = x + comb[k].store * feedback;
					if (++comb[k].pos >= comb[k].size) comb[k].pos = 0;
					y += o;
				}
				for (k = 0; k < 4; k++) {
					float b = ap[k].buf[ap[k].pos];
					ap[k].buf[ap[k].pos] = y + b * 0.5f;
					y = b - y;
					if (++ap[k].pos >= ap[k].size) ap[k].pos = 0;
				}
				w.pcm[i * w.channels + c] = clip(voice[i] * dryLevel + y * wet * 3);
			}
			for (k = 0; k < 8; k++) free(comb[k].buf);
			for (k = 0; k < 4; k++) free(ap[k].buf);
		}
		free(voice);
		ret = writeWav(out, w.rate, w.channels, w.pcm, w.frames);
		free(w.pcm);
	}
	(void) reverbtime;
	(*env)->ReleaseStringUTFChars(env, inPath, in);
	(*env)->ReleaseStringUTFChars(env, outPath, out);
	return ret;
}

/* ---------------------------------------------------------------- mixing */

/*
 * Mixes the accompaniment (second file) under the voice (first file): the result has the voice's
 * rate, channels and length, the accompaniment averaged over its channels and resampled to it.
 * mode is the sample size the app mixes at; only 16-bit PCM is known.
 */
JNIEXPORT jint JNICALL CODER(baseMergeWav)(JNIEnv *env, jobject self, jint mode, jstring path1, jstring path2, jstring destPath) {
	const char *p1 = (*env)->GetStringUTFChars(env, path1, 0), *p2 = (*env)->GetStringUTFChars(env, path2, 0),
			*dest = (*env)->GetStringUTFChars(env, destPath, 0);
	Wav voice, music;
	int ret = -1;
	if (mode == 16 && readWav(p1, &voice) == 0) {
		if (readWav(p2, &music) == 0) {
			long i;
			int c;
			for (i = 0; i < voice.frames; i++) {
				double t = (double) i * music.rate / voice.rate;
				long j = (long) t;
				float a = 0;
				if (j + 1 < music.frames) {
					for (c = 0; c < music.channels; c++) {
						float s0 = music.pcm[j * music.channels + c], s1 = music.pcm[(j + 1) * music.channels + c];
						a += s0 + (s1 - s0) * (float) (t - j);
					}
					a /= music.channels;
				}
				for (c = 0; c < voice.channels; c++) {
					voice.pcm[i * voice.channels + c] = clip(voice.pcm[i * voice.channels + c] + a);
				}
			}
			free(music.pcm);
		}
		ret = writeWav(dest, voice.rate, voice.channels, voice.pcm, voice.frames);
		free(voice.pcm);
	}
	(*env)->ReleaseStringUTFChars(env, path1, p1);
	(*env)->ReleaseStringUTFChars(env, path2, p2);
	(*env)->ReleaseStringUTFChars(env, destPath, dest);
	return ret;
}

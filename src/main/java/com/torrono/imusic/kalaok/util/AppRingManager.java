package com.torrono.imusic.kalaok.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets an audio file as the phone's ringtone: the file goes into the media store as a ringtone
 * and becomes the default one; the result is shown as a toast.
 */
public class AppRingManager {

	public void setMyRingtone(Context context, String path) {
		boolean isSet = false;
		File file = path == null ? null : new File(path);
		if (file != null && file.isFile()) {
			try {
				Uri uri = insertRingtone(context.getContentResolver(), file);
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
					isSet = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, isSet ? "设置振铃成功" : "设置振铃失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds the file to the media store as a ringtone: from Android 10 on a copy in Ringtones/,
	 * before that the file itself, replacing an earlier entry of it.
	 */
	private Uri insertRingtone(ContentResolver resolver, File file) throws Exception {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				InputStream in = new FileInputStream(file);
				OutputStream out = null;
				try {
					out = resolver.openOutputStream(uri);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (Exception e) {
					resolver.delete(uri, null, null);
					throw e;
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
			}
			return uri;
		}
		String filePath = file.getAbsolutePath();
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
		resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { filePath });
		values.put(MediaStore.MediaColumns.DATA, filePath);
		return resolver.insert(contentUri, values);
	}
}

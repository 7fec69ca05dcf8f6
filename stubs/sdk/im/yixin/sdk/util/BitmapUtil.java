// Small working replacement for the messenger SDK's bitmap helper: encodes a bitmap as PNG bytes.
package im.yixin.sdk.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * Bitmap helper of the messenger SDK.
 */
public class BitmapUtil {

	/**
	 * The bitmap as PNG bytes; the bitmap is recycled afterwards when needRecycle is true.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

// Stand-in for the zbar library's QRUtils: decodes a QR code from an image file, with zxing.
package cn.bertsir.zbar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class QRUtils
{
	private static final QRUtils instance = new QRUtils();

	public static QRUtils getInstance()
	{
		return instance;
	}

	/**
	 * @return the text of the code in the image at path
	 * @throws Exception when the file is no image or holds no readable code
	 */
	public String decodeQRcode(String path) throws Exception
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			throw new IllegalArgumentException("not an image: " + path);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
	}
}

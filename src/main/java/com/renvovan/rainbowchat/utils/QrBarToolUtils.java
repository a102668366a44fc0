/*
 * Reads QR codes and barcodes from an in-memory Bitmap with the ZXing library. decodeFromPhoto
 * first tries a single-result MultiFormatReader limited to a fixed list of formats. It tries a
 * hybrid binarizer first, then a global-histogram one. If both fail, it falls back to
 * decodeMultiFromPhoto and takes the first of any results. Each step catches and prints its
 * exceptions, so a failed decode yields null, never an exception.
 */
package com.renvovan.rainbowchat.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class QrBarToolUtils {


    // 从图片中分析二维码/条形码（可解析多个）
    public static Result[] decodeMultiFromPhoto(Bitmap bitmap) {
        // Stays null when both binarizer attempts throw, and that null is returned to the caller.
        Result[] rawResult = null;

        // 解析二维码／条形码，把扫描到的内容存在rawResult中
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        // Allows every BarcodeFormat, though the QRCodeMultiReader used below decodes only QR
        // codes.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // One ARGB int per pixel. A 640x480 bitmap needs 307,200 ints, so very large images cost a
        // lot of memory here.
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        RGBLuminanceSource source = new RGBLuminanceSource(bitmapWidth, bitmapHeight, pixels);
        QRCodeMultiReader reader = new QRCodeMultiReader();//可以解析多个二维码

        try {
            // HybridBinarizer comes first. When it throws (for example, nothing found), the same
            // luminance source is retried with GlobalHistogramBinarizer.
            BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = reader.decodeMultiple(bb,hints);
        } catch (Exception e) {
            e.printStackTrace();
            try{
                BinaryBitmap bb = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                rawResult = reader.decodeMultiple(bb,hints);
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }
        return rawResult;
    }

    // 从图片中分析二维码/条形码
    public static Result decodeFromPhoto(Bitmap bitmap) {
        Result rawResult = null;

        // A null bitmap skips all decoding and returns null.
        if (bitmap != null) {
            MultiFormatReader multiFormatReader = new MultiFormatReader();

            // 解码的参数
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
            // 可以解析的编码类型
            Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
                PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
                PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
                PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
                PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
                // Capacity is the 4 product formats plus the 4 added below, 8 in total.
                Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
                ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
                ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
                ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
                ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
                ONE_D_FORMATS.add(BarcodeFormat.ITF);
                Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
                QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
                Vector<BarcodeFormat> DATAMATRIX_FORMATS = new Vector<BarcodeFormat>(1);
                DATAMATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);

                // 这里设置可扫描的类型，我这里选择了都支持
                decodeFormats = new Vector<BarcodeFormat>();
                decodeFormats.addAll(ONE_D_FORMATS);
                decodeFormats.addAll(QR_CODE_FORMATS);
                decodeFormats.addAll(DATAMATRIX_FORMATS);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            // decodeWithState reuses the hints set here, so both attempts below keep the same
            // format list and flags.
            multiFormatReader.setHints(hints);

            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
                rawResult = multiFormatReader.decodeWithState(binaryBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                try{
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(new BitmapLuminanceSource(bitmap)));
                    // Second attempt with the global-histogram binarizer, used only when the
                    // hybrid attempt threw.
                    rawResult = multiFormatReader.decodeWithState(binaryBitmap);
                }catch(Exception ee){
                    ee.printStackTrace();
                }
            }

            // Last resort: the multi-QR decoder. Only its first result is kept, and null is
            // returned when it finds none.
            if(rawResult==null){
                Result[] rawResultArr = decodeMultiFromPhoto(bitmap);
                if(rawResultArr!=null&&rawResultArr.length>0){
                    rawResult = rawResultArr[0];
                }
            }
        }
        return rawResult;
    }
}

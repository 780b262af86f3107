// Stand-in for HMS Scan Kit's scanner screen (com.huawei.hms.hmsscankit.ScanKitActivity), not
// served by any registry. There is no camera here: the "camera" sees the picture set with
// setScene. The screen reads the codes of the asked types in it with zxing and closes with
// RESULT_OK and the HmsScan, or with RESULT_CANCELED when it holds none (or there is no picture),
// as when the user backs out of a scan.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanKitActivity extends Activity {
    static final String EXTRA_SCAN_TYPES = "scanTypes";
    private static Bitmap scene;

    /** What is in front of the camera, or null for nothing. */
    public static void setScene(Bitmap picture) {
        scene = picture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = scene == null ? null : decode(scene, getIntent().getIntExtra(EXTRA_SCAN_TYPES, 0));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(text)));
        }
        finish();
    }

    /** The text of the first code of the given HmsScan types (0: any type) in the picture, or null. */
    private static String decode(Bitmap picture, int scanTypes) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (scanTypes != 0) {
            List<BarcodeFormat> formats = new ArrayList<>();
            if ((scanTypes & HmsScan.QRCODE_SCAN_TYPE) != 0) formats.add(BarcodeFormat.QR_CODE);
            if ((scanTypes & HmsScan.DATAMATRIX_SCAN_TYPE) != 0) formats.add(BarcodeFormat.DATA_MATRIX);
            if ((scanTypes & HmsScan.EAN13_SCAN_TYPE) != 0) formats.add(BarcodeFormat.EAN_13);
            if ((scanTypes & HmsScan.CODE128_SCAN_TYPE) != 0) formats.add(BarcodeFormat.CODE_128);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

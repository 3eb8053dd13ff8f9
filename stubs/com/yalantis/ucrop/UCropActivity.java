// Stand-in for the uCrop library's crop screen. It reads the source image, cuts the largest
// centred region of the asked aspect ratio, scales it down to the maximum size and writes it to
// the destination, then returns RESULT_OK (UCrop.getOutput gives the destination), or
// UCrop.RESULT_ERROR (UCrop.getError gives the cause). Back while it works returns RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /**
     * The screen shows only a spinner and crops at once with no user input. uCrop's screen lets
     * the user move, zoom and rotate the image and confirm the crop before a result is returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText("Cropping…");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        setContentView(layout);

        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Intent result = new Intent();
            int resultCode;
            try {
                Uri destination = crop(extras);
                // Only the destination goes into the result. uCrop also returns the crop's aspect
                // ratio, size and offset as extras; callers reading those get nothing here.
                result.putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
                resultCode = RESULT_OK;
            } catch (Exception | OutOfMemoryError e) {
                result.putExtra(UCrop.EXTRA_ERROR, e);
                resultCode = UCrop.RESULT_ERROR;
            }
            int code = resultCode;
            mainHandler.post(() -> {
                if (!isFinishing()) {
                    setResult(code, result);
                    finish();
                }
            });
        }).start();
    }

    private Uri crop(Bundle extras) throws IOException {
        Uri source = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri destination = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        if (source == null || destination == null) {
            throw new IllegalArgumentException("Both the source and the destination Uri are needed");
        }
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int maxWidth = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                extras.getString(UCrop.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name()));
        int quality = extras.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90);

        // Size and turn of the upright image, read without decoding it.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read an image from " + source);
        }
        int degrees = rotation(source);
        boolean turned = degrees == 90 || degrees == 270;
        int width = turned ? bounds.outHeight : bounds.outWidth;
        int height = turned ? bounds.outWidth : bounds.outHeight;

        // Decode at the smallest power-of-two reduction that still leaves the crop at least as
        // large as the result.
        float ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : (float) width / height;
        float cropWidth = Math.min(width, height * ratio);
        float cropHeight = cropWidth / ratio;
        float scale = scaleToFit(cropWidth, cropHeight, maxWidth, maxHeight);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (cropWidth / (decode.inSampleSize * 2) >= cropWidth * scale
                && cropHeight / (decode.inSampleSize * 2) >= cropHeight * scale) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("Cannot read an image from " + source);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // The largest centred region of the ratio, then scaled down to the maximum size.
        int regionWidth = Math.max(1, Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * ratio)));
        int regionHeight = Math.max(1, Math.min(bitmap.getHeight(), Math.round(regionWidth / ratio)));
        int left = (bitmap.getWidth() - regionWidth) / 2;
        int top = (bitmap.getHeight() - regionHeight) / 2;
        float regionScale = scaleToFit(regionWidth, regionHeight, maxWidth, maxHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(regionScale, regionScale);
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, regionWidth, regionHeight, matrix, true);

        try (OutputStream out = create(destination)) {
            if (!cropped.compress(format, quality, out)) {
                throw new IOException("Cannot write the cropped image to " + destination);
            }
        }
        return destination;
    }

    /** The factor (at most 1) that brings width x height within maxWidth x maxHeight; 0 means no limit. */
    private static float scaleToFit(float width, float height, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / height);
        }
        return scale;
    }

    /** Clockwise degrees that stand a camera photo upright, from its EXIF orientation. */
    private int rotation(Uri source) {
        try (InputStream in = open(source)) {
            int orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored EXIF orientations (flip, transpose, transverse) fall to 0 here and are left
            // as they are, while uCrop also mirrors the image for them.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private InputStream open(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    private OutputStream create(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return out;
    }
}

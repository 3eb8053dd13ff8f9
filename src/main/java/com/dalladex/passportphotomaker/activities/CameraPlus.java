/*
 * Runs one capture for a caller that waits for a result. onCreate checks the CAMERA permission and
 * asks for it if needed, then openCamera starts the camera app, pointing it at a file through a
 * FileProvider when it can. onActivityResult decodes that file, or falls back to the thumbnail in
 * the result. save then writes the picture as a PNG into the app's private folder, and that
 * folder's path is returned. capturePath links openCamera to onActivityResult and is kept in the
 * saved state, so a recreated activity still finds the file.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the device's camera app. It asks for the CAMERA permission if needed, saves
 * the picture as temp_img_camera.png in the app's private PassportPhotoMaker folder and returns
 * that folder's path as "image_uri" with RESULT_OK. Cancelling, a refused permission or a missing
 * camera app give RESULT_CANCELED.
 */
public class CameraPlus extends Activity {

    /**
     * The two request codes only tell apart the permission and capture callbacks. The key names
     * capturePath in the saved state.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 100;
    private static final int CAPTURE_REQUEST = 101;
    private static final String STATE_CAPTURE_PATH = "capture_path";

    // Full-size capture written by the camera app, or null when only a thumbnail is asked for.
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera app was open: its result is still on the way.
            capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
            // Returning here keeps the recreated activity from asking for permission again or
            // opening a second camera.
            return;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, capturePath would be null after recreation and only the thumbnail could be
        // used.
        outState.putString(STATE_CAPTURE_PATH, capturePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "Camera permission is needed to take a photo", Toast.LENGTH_SHORT).show();
            cancel();
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle the intent, startActivityForResult would throw, so the activity
        // ends here instead.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        capturePath = null;
        try {
            // The camera app writes the full-size picture through the FileProvider.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // A null dir, as when external storage is unavailable, or a folder that cannot be made
            // skips EXTRA_OUTPUT. The camera app then returns only a thumbnail in the result.
            if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
                File file = new File(dir, "camera_capture.jpg");
                // Deleting the old capture keeps a stale picture from being decoded if the camera
                // app reports success without writing anything.
                if (file.exists()) {
                    file.delete();
                }
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover this folder. Otherwise getUriForFile throws, and the catch below drops to
                // the thumbnail.
                Uri uri = FileProvider.getUriForFile(this,
                        "com.dalladex.passportphotomaker.fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Set only once the URI is in the intent, so a non-null path here means the camera
                // app was asked to write to that file.
                capturePath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            // No usable provider path: fall back to the thumbnail in the result.
            System.out.println("CameraPlus: full-size capture unavailable: " + e);
            intent.removeExtra(MediaStore.EXTRA_OUTPUT);
            capturePath = null;
        }
        startActivityForResult(intent, CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK) {
            cancel();
            return;
        }
        Bitmap bitmap = null;
        // The full-size file is preferred. The "data" thumbnail is only a fallback for when the
        // file is missing or unreadable.
        if (capturePath != null) {
            bitmap = decodeCapture(capturePath);
        }
        if (bitmap == null && data != null && data.getExtras() != null) {
            Object thumbnail = data.getExtras().get("data");
            if (thumbnail instanceof Bitmap) {
                bitmap = (Bitmap) thumbnail;
            }
        }
        if (bitmap == null) {
            Toast.makeText(this, "Could not read the photo", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        // The result carries the folder, not the file, so the reader must add temp_img_camera.png
        // itself.
        String folder = save(bitmap);
        if (folder == null) {
            Toast.makeText(this, "Could not save the photo", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        Intent result = new Intent();
        result.putExtra("image_uri", folder);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reads the camera's file, at most about 2048 px on its longer side, turned upright.
     */
    private Bitmap decodeCapture(String path) {
        File file = new File(path);
        // A missing or zero-length file, as when the camera app wrote nothing, gives null and so
        // leads to the thumbnail.
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the size. For an unreadable file the bounds stay non-positive, so
        // the loop below keeps sample at 1 and the full decode returns null.
        decode(path, bounds);
        int sample = 1;
        // The sample doubles only while halving once more still leaves 2048 px or more. Sources of
        // 2048 px or more therefore end with a longer side between 2048 and 4095 px. For example,
        // 8000 px: 8000/2 = 4000 gives sample 2, then 8000/4 = 2000 stops, so it decodes at 4000
        // px; a 3000 px source stays at sample 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 2048) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations leave degrees at
            // 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            System.out.println("CameraPlus: no orientation: " + e);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // For 90 or 270 degrees the new bitmap has its width and height swapped, and filtering
            // smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** BitmapFactory.decodeFile through a stream of our own (the same result, also under Robolectric). */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException e) {
            // An I/O failure gives null, the same as a failed decode, so callers handle both
            // alike.
            return null;
        }
    }

    /**
     * Writes temp_img_camera.png and returns the folder that holds it, or null on failure.
     */
    private String save(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        // The fixed name means each capture overwrites the last one.
        File file = new File(directory, "temp_img_camera.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect. A false return means nothing
            // usable was written.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
        } catch (Exception e) {
            System.out.println("CameraPlus: save failed: " + e);
            return null;
        } finally {
            // A failure while closing is ignored, and the folder is still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return directory.getAbsolutePath();
    }
}

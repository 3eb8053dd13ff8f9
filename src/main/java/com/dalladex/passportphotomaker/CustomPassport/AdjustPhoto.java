/*
 * Lets the user crop a photo, loaded from a folder the caller names, to a fixed aspect ratio taken
 * from the launching intent, then saves the crop and passes it to FilterAdjust. onCreate decodes
 * the image, shows it in the crop view and starts face detection in the background. When detection
 * succeeds, handleDetectedFaces scales the requested size and adjustCropToHeadTopLeft centres a
 * crop rectangle on the first face. The pixels1 and pixels2 fields are shared by these steps and
 * scaled in place, so the done handler rereads the original values from the intent.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.canhub.cropper.CropImageView;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AdjustPhoto extends AppCompatActivity {

    CropImageView cropImageView;
    ImageButton doneButton, backButton, rotateLeftButton, rotateRightButton, flipLeftButton, flipRightButton;
    /**
     * Requested crop width and height from the "Pixels1"/"Pixels2" extras, 0 when absent; each
     * successful face detection multiplies them in place.
     */
    float pixels1, pixels2;
    /**
     * Decoded source image; onDestroy recycles and clears it, after which handleDetectedFaces does
     * nothing.
     */
    Bitmap photoBitmap;
    int rotation=0;
    Handler handler;
    ProgressDialog progressDialog;

    {
        // The no-argument Handler binds to the looper of the thread constructing the activity, so
        // the delayed done task runs on that thread.
        handler = new Handler();
    }

    /**
     * Centres a sizeX by sizeY rectangle, in bitmap pixels, on the centre of headRect and locks
     * the ratio to sizeX:sizeY. Example: head (300,400)-(500,640), size 420x540, image 800x1000:
     * half-head 100,120, half-crop 210,270, giving left 190, top 250, right 610, bottom 790. With
     * an image only 550 wide, right is cut to 550 and left moves back to 130 to keep the 420
     * width.
     */
    private void adjustCropToHeadTopLeft(Rect headRect, float sizeX, float sizeY) {
        int imageWidth = photoBitmap.getWidth();
        int imageHeight = photoBitmap.getHeight();
        float scaleX = cropImageView.getWidth() / (float) imageWidth;
        float scaleY = cropImageView.getHeight() / (float) imageHeight;
        float scaleFactor = Math.min(scaleX, scaleY);

        int left = headRect.left;
        int top = headRect.top;
        System.out.println("##### 1 left "+left+" top "+top);


        int pixelsSizeX1 = (int) sizeX;
        int pixelsSizeX2 = (int) sizeY;

        int XA, YA, centerX, centerY, cropBy2X, cropBy2Y;

        XA = headRect.right-headRect.left;
        YA = headRect.bottom-headRect.top;
        System.out.println("##### XA "+XA+" YA "+YA);

        centerX = (XA/2);
        centerY = (YA/2);
        System.out.println("##### CenterX "+centerX+" CenterY "+centerY);

        cropBy2X = (pixelsSizeX1/2);
        cropBy2Y = (pixelsSizeX2/2);

        System.out.println("##### cropBy2X "+cropBy2X+" cropBy2Y "+cropBy2Y);
        left = left+(centerX) - (cropBy2X);
        top = top+(centerY) - (cropBy2Y);
        System.out.println("##### 2 left "+left+" top "+top);

        // Right and bottom are capped at the image edge; the checks below shift left and top back
        // so the width and height still match the requested size.
        int right = Math.min(left + pixelsSizeX1, imageWidth);
        int bottom = Math.min(top + pixelsSizeX2, imageHeight);
        System.out.println("##### right "+right+" bottom "+bottom);
        if (right - left < pixelsSizeX1) {
            left = right - pixelsSizeX1;
        }
        if (bottom - top < pixelsSizeX2) {
            top = bottom - pixelsSizeX2;
        }

        System.out.println("##### 3 left "+left+" top "+top);



        Rect rect = new Rect(left,top,right,bottom);
        cropImageView.setCropRect(rect);

        // Locking the ratio here keeps later user drags at sizeX:sizeY.
        cropImageView.setFixedAspectRatio(true);


        cropImageView.setAspectRatio(pixelsSizeX1, pixelsSizeX2);
        cropImageView.requestLayout();

    }



    /**
     * Deletes the app's cache directory and its contents through deleteDir. Any exception is
     * swallowed, so callers get no sign of failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, removing each child before its parent; the first failure returns false
     * and leaves the remaining entries. Returns false for null or for a path that is neither file
     * nor directory, such as one that does not exist. An empty directory is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Runs ML Kit face detection with rotation 0; results arrive through the listeners after
     * onCreate has returned, and the detector is closed on completion after either success or
     * failure.
     */
    private void detectFaceAndAdjustCrop(Bitmap bitmap) {
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(1)
                .setClassificationMode(1)
                .build();
        FaceDetector detector = FaceDetection.getClient(options);

        detector.process(image)
                .addOnSuccessListener(this::handleDetectedFaces)
                .addOnFailureListener(e -> Toast.makeText(this, "Face detection failed", Toast.LENGTH_SHORT).show())
                .addOnCompleteListener(task -> detector.close());
    }

    /**
     * Does nothing if onDestroy has already released the bitmap.
     */
    private void handleDetectedFaces(List<Face> faces) {
        if (photoBitmap == null) {
            return;
        }
        if (!faces.isEmpty()) {
            Face face = faces.get(0); // Only the first detected face is used
            Rect faceBounds = face.getBoundingBox();

            // Scales the requested size in three bands, with a larger factor for smaller requests;
            // exactly 480 takes this first band. Example: 400x500 becomes 1400x1750, 600x600
            // becomes 1200x1200, 800x1000 becomes 1200x1500.
            if(pixels1 <= 480){
                pixels1 = pixels1*3.5f;
                pixels2 = pixels2*3.5f;
            }
            else if (pixels1 >= 480
                    && pixels1 < 720) {
                pixels1 = pixels1 * 2f;
                pixels2 = pixels2 * 2f;
            }
            else {
                pixels1 = pixels1 * 1.5f;
                pixels2 = pixels2 * 1.5f;
            }


            adjustCropToHeadTopLeft(faceBounds,pixels1,pixels2);
        } else {
            Toast.makeText(this, "No face detected", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adjust_photo);

        pixels1 = getIntent().getFloatExtra("Pixels1",0f);
        pixels2 = getIntent().getFloatExtra("Pixels2",0f);

        System.out.println("####### Pixels1 AdjustPhoto " + pixels1 + " Pixels2 " + pixels2);

        progressDialog = new ProgressDialog(AdjustPhoto.this);

        String inputPath = getIntent().getStringExtra("imagePath");

        System.out.println("############# imagePath "+inputPath);

        // Expects temp_img.png inside inputPath; if it cannot be opened, the screen closes before
        // any view is bound.
        try {

            //Load the image which we want to crop
            File f=new File(inputPath, "temp_img.png");
            try (FileInputStream fis = new FileInputStream(f)) {
                photoBitmap = BitmapFactory.decodeStream(fis);
            }

        } catch (Exception e) {
            super.onBackPressed();
            return;
        }

        cropImageView = (CropImageView)findViewById(R.id.PhotoCropImageView);
        cropImageView.setImageBitmap(photoBitmap);
        cropImageView.setAspectRatio((int) pixels1, (int) pixels2);
        cropImageView.setFixedAspectRatio(true);
        // The view is sized to the bitmap's pixel dimensions.
        cropImageView.getLayoutParams().width = photoBitmap.getWidth();
        cropImageView.getLayoutParams().height = photoBitmap.getHeight();
        cropImageView.requestLayout();
        cropImageView.rotateImage(0);
        // Started only after the bitmap and ratio are set, because the callback reads photoBitmap
        // and replaces the crop rectangle.
        detectFaceAndAdjustCrop(photoBitmap);

        backButton = (ImageButton)findViewById(R.id.back_crop);
        doneButton = (ImageButton)findViewById(R.id.done_crop);
        rotateLeftButton = (ImageButton)findViewById(R.id.rotate_left);
        rotateRightButton = (ImageButton)findViewById(R.id.rotate_right);
        flipLeftButton = (ImageButton)findViewById(R.id.flip_left);
        flipRightButton = (ImageButton)findViewById(R.id.flip_right);

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rotate = rotation - 90;

                if(rotation == 360){
                    rotation = 0;
                }

                cropImageView.rotateImage(rotate);
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rotate=rotation+90;

                if(rotation == 360){
                    rotation = 0;
                }

                cropImageView.rotateImage(rotate);
            }
        });

        flipLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.flipImageVertically();

            }
        });

        flipRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cropImageView.flipImageHorizontally();

            }
        });

        findViewById(R.id.done_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Image processing");
                progressDialog.show();

                // The crop, save and navigation run 250 ms later, after this click handler
                // returns, so the progress dialog appears first. The dialog is dismissed whether
                // or not a URI came back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap new_image = cropImageView.getCroppedImage();

                        Uri uri = saveToInternalStorage(new_image);

                        if(uri != null) {

                            Intent intent = new Intent(AdjustPhoto.this, FilterAdjust.class);

                            // Forwards the intent's original extras rather than the fields, which
                            // handleDetectedFaces may have scaled.
                            intent.putExtra("imagePath", uri.toString()).putExtra("Pixels1",getIntent().getFloatExtra("Pixels1",0f)).putExtra("Pixels2",getIntent().getFloatExtra("Pixels2",0f));

                            startActivity(intent);

                        }

                        progressDialog.dismiss();
                    }
                },250);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showConfirmDialog();

            }
        });

        // Routes the system back action through the same confirmation as the back button.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                showConfirmDialog();

            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

    }

    /**
     * Writes the bitmap as PNG to temp_img_new.png in the app-private "PassportPhotoMaker"
     * directory, replacing any earlier file. PNG is lossless, so the quality value of 100 has no
     * effect. Returns a URI of the directory's absolute path, not of the file.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img_new.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri uri = Uri.parse(directory.getAbsolutePath());


        return uri;
    }

    /**
     * Yes dismisses the dialog and finishes the activity; No only dismisses it.
     */
    private void showConfirmDialog() {

        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you want to go back?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        finish();

                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }


    /**
     * Only asks the runtime to run finalizers and collect garbage; neither call guarantees that
     * memory is freed.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling releases the pixel memory now, and clearing the field makes a late detection
        // callback return early.
        if (photoBitmap != null) {
            photoBitmap.recycle();

            photoBitmap = null;
        }

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // Clears the whole app cache each time this screen is destroyed.
        deleteCache(this);
        this.freeMemory();

    }


}

/*
 * Loads a cropped PNG from a directory passed in the fragment arguments, scales it to fit the
 * screen width and the screen height minus 140 dp, and shows it in an ImageView. The view and its
 * parent RelativeLayout are sized to the scaled bitmap's exact pixel dimensions. updateImage
 * re-reads the same file later and depends on the view references and screen measurements set in
 * onCreateView.
 */
package com.dalladex.passportphotomaker.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dalladex.passportphotomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EraseFragment extends Fragment {


    public EraseFragment() {
        // Required empty public constructor
    }
    View rootView;

    ImageView imageView;
    RelativeLayout relativeLayout;

    String imagePath;
    Bitmap image;

    int screenWidth, availableHeight;
    float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_erase, container, false);
        relativeLayout= rootView.findViewById(R.id.rel);
        imageView = rootView.findViewById(R.id.imageView);


        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

         density = getResources().getDisplayMetrics().density;
        // Leaves 140 dp for other UI; with a height of 1920 px and a density of 2.0 this gives
        // 1920 - 280 = 1640 px.
        availableHeight = (int) ((screenHeight) - (140 * density));

        // The argument holds a directory; the file read is always temp_img_crop.png inside it.
        imagePath = getArguments().getString("image_Uri_Erase");

        try {
            File f=new File(imagePath, "temp_img_crop.png");

            try (FileInputStream in = new FileInputStream(f)) {
                image = BitmapFactory.decodeStream(in);
            }
            image=resizeImageToNewSize(image,screenWidth,availableHeight);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the view is returned with no bitmap and the default layout sizes.
            return rootView;
        }


        System.out.println("##################### img_width "+image.getWidth()+"############### img_height "+image.getHeight());
        // The container and the image view take the bitmap's exact size, so no further scaling
        // happens in layout.
        relativeLayout.getLayoutParams().width = image.getWidth();
        relativeLayout.getLayoutParams().height = image.getHeight();

        imageView.getLayoutParams().width = image.getWidth();
        imageView.getLayoutParams().height = image.getHeight();
        imageView.setImageBitmap(image);


        return rootView;
    }

    /**
     * Scales by the smaller of the two ratios so the aspect ratio is kept and both sides fit; a
     * 1000x2000 image into 1080x1640 gives ratios of 1.08 and 0.82, so it becomes 820x1640. Float
     * sizes are truncated to int. An image already at exactly the target size is copied at that
     * size.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 0;
        float widthScale = 0;
        float heightScale = 0;

        float scaledWidth = newWidth;
        float scaledHeight = newHeight;
        if (height != newHeight || width != newWidth) {
            widthScale = (newWidth / (float) width);
            heightScale = (newHeight / (float) height);

            if (widthScale < heightScale) {
                scale = widthScale;
            } else {
                scale = heightScale;
            }

            scaledHeight = (height * scale);
            scaledWidth = (width * scale);
        }
        return Bitmap.createScaledBitmap(bitmap,(int) scaledWidth, (int) scaledHeight, true);
    }

  /**
   * Must only be called after onCreateView has set screenWidth, availableHeight and the views;
   * otherwise the target size is 0 or the views are null.
   */
  public void updateImage(String imagePath)
    {
        File f=new File(imagePath, "temp_img_crop.png");
        try {
            try (FileInputStream in = new FileInputStream(f)) {
                image = BitmapFactory.decodeStream(in);
            }
            image=resizeImageToNewSize(image,screenWidth,availableHeight);
            relativeLayout.getLayoutParams().width = image.getWidth();
            relativeLayout.getLayoutParams().height = image.getHeight();
            imageView.getLayoutParams().width = image.getWidth();
            imageView.getLayoutParams().height = image.getHeight();
            // Forces a new layout pass because changing the layout params alone does not trigger
            // one.
            imageView.requestLayout();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after a read failure, in which case it re-sets the previous bitmap.
        imageView.setImageBitmap(image);
    }
}

/*
 * Shows a cut-out photo read from an app-private directory, fits it to the measured layout, and
 * lets the user save the image area to the gallery and then open ShareImage with the saved URI.
 * Every onResume opens a Play Billing connection that queries subscription purchases and writes a
 * boolean into shared preferences. onRestart reads that boolean and, when it is true, stores a
 * snapshot of the image area internally and reopens CutBgSuitCopy once with the same pixel extras.
 * The filter, adjust and change buttons only close the screen. Back, whether from the button or
 * the system, asks for confirmation first.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.activities.ShareImage;
import com.dalladex.passportphotomaker.activities.SubscriptionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Random;

public class CustomPassportOutPut extends AppCompatActivity {
    Bitmap displayBitmap, originalBitmap,copyBitmap;
    RelativeLayout saveOutputLayout,rootLayout;
    RelativeLayout imageLayout;
ImageView outputImageView;
    TextView bgChangerText;
    TextView filterText;
    TextView adjustText;
    TextView changeText;
    ImageButton subscribeButton;
    ImageButton saveButton;
    ImageButton backButton;
private BillingClient billingClient;
    /**
     * Preference file and key that hold the subscription flag; establishConnection writes them and
     * onRestart reads them.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    /**
     * Taken from the "Pixels1"/"Pixels2" extras, 0 when absent, and passed on unchanged to
     * CutBgSuitCopy in onRestart.
     */
    Float pixels1,pixels2;
    /**
     * Result of saveBitmap: a content URI on Q and later, a file URI below Q, or null after any
     * failure. The save handler reads it right after the call.
     */
    Uri savedUri;
    Float density;
    /**
     * Created while the activity is built on the main thread, so the posted save work also runs on
     * the main thread.
     */
    Handler handler  = new Handler();
    ProgressDialog progressDialog;
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private boolean getSubscribeValueFromPref() {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SUBSCRIBE_KEY, false);
    }
    private void saveSubscribeValueToPref(boolean value) {
        // commit writes to disk synchronously, so a later getSubscribeValueFromPref in onRestart
        // sees the value.
        getPreferenceEditObject().putBoolean(SUBSCRIBE_KEY, value).commit();
    }

    /**
     * Overwrites one fixed file, temp_img_new.png, on every call. It returns the directory's path
     * rather than the file's, which matches how onCreate reads its "imagePath" extra by appending
     * that file name.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the private directory when it does not exist yet, so no mkdirs is needed
        // here.
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
// Create imageDir
        File mypath=new File(directory,"temp_img_new.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
// Use the compress method on the BitmapImage object to write image to the OutputStream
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
        // An exception during compress is only printed, so the directory URI comes back whether or
        // not the file was written.
        return Uri.parse(directory.getAbsolutePath());
    }

    private void showConfirmDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you want to go back?")
                .setPositiveButton("Yes", (dialog, whichButton) ->
                {
                    dialog.dismiss();
                    // Calls finish directly. The back callback registered in onCreate is not
                    // involved, so the dialog does not open again.
                    super.finish();
                })
                .setNegativeButton("No", (dialog, whichButton) -> dialog.dismiss()).show();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_custom_passport_out_put);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
         density = displayMetrics.density;

        // 0 is the default when the extra is missing; the values are not checked and are only
        // forwarded.
        pixels1 = getIntent().getFloatExtra("Pixels1",0);
        pixels2 = getIntent().getFloatExtra("Pixels2",0);
        System.out.println("####### Pixels1 CustomPassportOutPut"+ pixels1+" Pixels2 "+pixels2);
        progressDialog = new ProgressDialog(this);
        String RemovedbgcPath = getIntent().getStringExtra("imagePath");
        System.out.println("############# imagePath CPOP "+RemovedbgcPath);
        try {
            // The extra is a directory, and the image inside it always has the fixed name used by
            // saveToInternalStorage.
            File imgFile = new File(RemovedbgcPath, "temp_img_new.png");
            try (FileInputStream fis = new FileInputStream(imgFile)) {
                originalBitmap = BitmapFactory.decodeStream(fis);
            }
            // A file that does not decode counts as a read failure.
            if (originalBitmap == null)
                throw new IOException("Cannot decode " + imgFile);

        }
       catch (Exception e)
       {
           // Any read or decode failure leaves the screen before any view is looked up. The return
           // stops the rest of onCreate, which would otherwise dereference a null bitmap.
           super.onBackPressed();
           return;
       }
        // First fit to the full display. For example, 1000x500 into 1080x1920 gives scale
        // min(1.08, 3.84) = 1.08, so 1080x540.
        originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
        copyBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        displayBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        saveOutputLayout = findViewById(R.id.save_output);
        bgChangerText = findViewById(R.id.bg_changer);
        filterText = findViewById(R.id.change_filter);
        adjustText = findViewById(R.id.change_adjust);
        changeText = findViewById(R.id.change_button);
        subscribeButton = findViewById(R.id.subscribe_button);
        saveButton = findViewById(R.id.save);
        backButton = findViewById(R.id.back_passport);
        rootLayout = findViewById(R.id.rootLayoutOutput);
        imageLayout = findViewById(R.id.imageLayout);
        outputImageView = findViewById(R.id.output_imageview);
        System.out.println("######### width B1 CPOP "+displayBitmap.getWidth()+" height b1 "+  displayBitmap.getHeight());
        outputImageView.setImageBitmap(originalBitmap);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs only on the first layout pass and not on every
                // later one.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenHeight = rootLayout.getHeight();
                System.out.println("######### width Ob "+rootLayout.getWidth()+" height Ob "+  rootLayout.getHeight());
                // Refits to the root's real size, which is the display minus any system areas.
                // Only displayBitmap's width and height are used after this.
                displayBitmap = resizeImageToNewSize(originalBitmap,rootLayout.getWidth(),rootLayout.getHeight());
                // Sizing the container to the fitted image makes getScreenShot capture just the
                // photo, with no empty margins.
                imageLayout.getLayoutParams().width = displayBitmap.getWidth();
                imageLayout.getLayoutParams().height = displayBitmap.getHeight();
                imageLayout.requestLayout();
                outputImageView.setImageBitmap(originalBitmap);

            }
        });

        // The filter, adjust and change buttons all do the same thing: they close this screen.
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoFilters();
            }
        });
        adjustText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoFilters();
            }
        });
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoFilters();
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubscription();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Image saving");
                progressDialog.show();
                // The heavy work runs 250 ms later on the main thread, which gives the progress
                // dialog a chance to draw first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        Bitmap screenShot = getScreenShot();
                        // The screenshot is fitted inside a box twice the MainUiScreen custom
                        // size. Aspect is kept, so only one side reaches the box edge.
                        Bitmap bitmap = resizeImageToNewSize(screenShot,(int)MainUiScreen.custom_width_pixel*2,(int)MainUiScreen.custom_height_pixel*2);
                        saveBitmap(bitmap);
                        // savedUri stays null if the save failed. In that case the
                        // share screen is not opened and only the dialog is dismissed.
                        if(savedUri != null)
                        {
                            startActivity(new Intent(CustomPassportOutPut.this, ShareImage.class).putExtra("imageToShare-uri",savedUri.toString()));

                        }
                        progressDialog.dismiss();
                    }
                }, 250);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });




        // Replaces the default back action with the same confirmation used by the back button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                showConfirmDialog();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);



    }




    public void GotoFilters()
    {
        finish();
    }

    /**
     * Builds a new client on every call, and onResume calls this on every resume. A service
     * disconnect calls this method again, which builds and connects yet another client.
     */
    void establishConnection() {

        billingClient = BillingClient.newBuilder(CustomPassportOutPut.this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                    int responseCode = billingResult.getResponseCode();

                }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                CustomPassportOutPut.this.establishConnection();
            }


            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // Queries only subscription products, and only after setup reports OK. Any
                    // other setup result leaves the stored flag as it was.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (billingResult1, list) -> {
                                // A non-OK query result also leaves the flag untouched. An OK
                                // result with an empty list clears it in the else branch.
                                if(billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK){System.out.println("############# response splash ok  "+list.size());
                                    if(list.size()>0)
                                    {
                                        // Each purchase overwrites the flag, so the last PURCHASED
                                        // entry in the list decides it. Purchases in any other
                                        // state, such as pending, change nothing.
                                        for(Purchase p : list)
                                        {
                                            if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isAcknowledged())
                                            {
                                                System.out.println("############# purchased but not acknowledged");
                                                saveSubscribeValueToPref(false);
                                            }
                                            else if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && p.isAcknowledged())
                                            {

                                                saveSubscribeValueToPref(true);
                                                System.out.println("############# response splash purchased");
                                            }
                                            else
                                            {
                                                System.out.println("############# response splash ");
                                            }
                                        }

                                    }
                                    else
                                    {
                                        saveSubscribeValueToPref(false);
                                    }

                                }
                            });
                }

            }
        });

    }

    public Bitmap getScreenShot() {
        // Captures the size-adjusted container from onGlobalLayout, not the whole screen.
        View view = this.imageLayout;
        view.setDrawingCacheEnabled(true);
        // The drawing cache only supplies the width and height. The image itself comes from
        // drawing the view again onto a fresh ARGB_8888 bitmap below.
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view as it is right now, so this must run after layout, or the view may have
        // no size yet.
        view.draw(canvas);
        return bitmap;
    }

    public void loadSubscription()
    {
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("activity", "CustomPassportOutPut");
        intent.putExtra("activityTo", "FilterAdjust");
        // REORDER_TO_FRONT brings an existing SubscriptionActivity in this task to the front
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Display size in pixels, set in onCreate and used for the first fit of the loaded image.
     */
    int screenWidth,screenHeight;
    /**
     * Counts restarts that happen while subscribed. With the post-increment, the first such
     * restart sees 0 and relaunches, and every later one sees 1 or more and finishes.
     */
    int restartCount = 0;
    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag comes from the latest billing query in establishConnection. Nothing happens
        // here when it is false or has never been written.
        if(getSubscribeValueFromPref())
        {
            System.out.println("@@@@@@@@@@@@@@@ true");
            MainUiScreen.mIntersterialAd_showing = true;
            // The snapshot is written before the count check, so even a restart that ends in
            // finish overwrites temp_img_new.png.
            Uri savedImageUri = saveToInternalStorage(getScreenShot());
            if(restartCount++<1)
            {
                if(savedImageUri != null)
                {
                    // Sends the internal directory path plus the original pixel extras, the same
                    // way this activity received them.
                    startActivity(new Intent(this,CutBgSuitCopy.class).putExtra("imagePath",savedImageUri.toString()).putExtra("Pixels1",pixels1).putExtra("Pixels2",pixels2));
                }

            }
            else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        establishConnection();
    }

    /**
     * Scales uniformly by the smaller of the two ratios, so the result fits inside finalWidth x
     * finalHeight and touches at least one side. For example, 400x600 into 800x800: ratios 2.0 and
     * 1.33, min 1.33, giving 533x800 after int truncation.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int finalWidth, int finalHeight) {
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float finalWidthValue = finalWidth;
            float finalHeightValue = finalHeight;
            // When the size already matches, the ratios are skipped and createScaledBitmap gets
            // the same dimensions.
            if (bitmapHeight != finalHeight || bitmapWidth != finalWidth) {
                float aspectW = finalWidthValue / bitmapWidth;
                float aspectH = finalHeightValue / bitmapHeight;
                float aspectMax = Math.min(aspectW, aspectH);
                finalWidthValue = aspectMax * bitmapWidth;
                finalHeightValue = aspectMax * bitmapHeight;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) finalWidthValue, (int) finalHeightValue, true);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Saves a PNG as PassportPhotoMaker_<0..999>.png, so names can repeat between saves. On
     * Android Q and later it goes through MediaStore into Pictures/PassportPhotoMaker and savedUri
     * is a content URI. Below Q it is written to external storage and savedUri is a file URI.
     * Exceptions are swallowed and leave savedUri null.
     */
    public void saveBitmap(Bitmap bitmap) {
        Random rnd = new Random();
        int num = rnd.nextInt(1000);
        // Cleared first so that every early return or caught failure below leaves null, which the
        // save handler treats as "do not share".
        savedUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + num + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");

              // insert can return null; requireNonNull then throws NullPointerException, and the
              // outer catch sets savedUri back to null.
              savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    // If the resolver hands back a stream that is not a FileOutputStream, the cast
                    // throws ClassCastException, and the outer catch turns that into a null
                    // savedUri.
                    FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(savedUri));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    Objects.requireNonNull(outputStream).close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    savedUri = null;
                }

            } else {
                // Only checked on the pre-Q path; returning here leaves savedUri null.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }

                File directory = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File file = new File(directory, String.format("%s_%d.png", "PassportPhotoMaker", num));
                // A file with the same random name is kept, and the new image gets a time
                // suffix instead.
                if (file.exists())
                    file = new File(directory, file.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                // Reached when the time-suffixed name also exists. That file is deleted and
                // created again empty before the write below.
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                } catch (Exception ignored) {
                    // savedUri is assigned only after a successful write, so a failed write
                    // returns with it still null.
                    return;
                }
                ContentValues contentValues = new ContentValues(3);
                contentValues.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // Set before the MediaStore insert. If the insert throws, the outer catch resets
                // it to null even though the file was written.
                savedUri = Uri.fromFile(file.getAbsoluteFile());
                getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }

        } catch (Exception ignored) {
            savedUri = null;
        }
    }


}

/*
 * Lets the user pick a photo type, a country or custom dimensions, and a camera or gallery image,
 * then crops that image to the chosen aspect ratio and hands it to StepCountActivity. Every choice
 * writes the shared fields widthPx and heightPx, which hold the target size in pixels at 96 dpi.
 * Those two fields later set the uCrop aspect ratio and the width and height extras. The flags
 * countrySelected, photoTypeSelected and customSizeSet gate the steps, and selectPhoto shows the
 * camera and gallery choice only when both the type and the country flags are set. Results come
 * back through onActivityResult, keyed by request code, or through onCropFinish when uCrop runs as
 * a fragment. A banner ad loads only for users who are not subscribed and have given consent.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.Details;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements UCropFragmentCallback so a fragment-hosted crop can report through onCropFinish and
 * loadingProgress. Cropping started from this activity comes back through onActivityResult
 * instead.
 */
public class SelectCountry extends AppCompatActivity implements UCropFragmentCallback {

    /**
     * Request codes for the camera screen and the gallery chooser. onActivityResult tells results
     * apart by these codes and by UCrop.REQUEST_CROP, so the values must stay distinct from that
     * library code and from each other.
     */
    private final static int IMAGE_CAMERA_REQUEST = 10;
    private final static int IMAGE_GALLERY_REQUEST = 20;
    /**
     * Sent with requestPermissions and matched again in onRequestPermissionsResult. Any other code
     * reaching that callback is ignored.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Name of the private SharedPreferences file and the boolean key read by
     * getSubscribeValueFromPref. When the key is missing it counts as not subscribed.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    ImageButton cameraButton, galleryButton;

    RadioButton customSizeRadio,passportRadio,visaRadio,stampRadio,panCardRadio;
    EditText editTextWidth, editTextHeight;
    Spinner unitSpinner;

    Button cancelButton,okButton;
    ImageButton phototypeSpinButton, countrySpinButton, photoSpinButton;
    RelativeLayout recyclerRoot, customDimenLayout, photoSelectLayout, typeLayout,phototypeLayout,photoLayout;
    TextView customSizeText, passportText, visaText, stampText, panCardText, selectCountryText,photoTypeText,
            selectPhotoText,checkText;
    LinearLayout spinLayout;
    Animation heartPulseAnimation;
    RecyclerView countryRecycler,photoTypeRecycler;
    /**
     * Adapter position of the last country row tapped. It is used straight away to index the state
     * array.
     */
    int selectedPosition;
    MyAdapter countryAdapter;
    CustomAdapter_Stickers photoTypeAdapter;
    /**
     * Last Details row built. In onCreate it seeds the list with one entry, and selectType
     * overwrites it in its loop.
     */
    Details currentDetails;
    /**
     * widthPx and heightPx are the crop target in pixels, with defaults 30 and 40. dpi is pixels
     * per inch, and pixelsPerCm and pixelsPerMm are that 96 dpi divided by 2.54 and 25.4. For
     * example, 35 mm becomes 35 * 3.7795277 ≈ 132.28 px.
     */
    float widthPx = 30, heightPx = 40, dpi = 96, pixelsPerCm = 37.795277f, pixelsPerMm = 3.7795277f;
    /**
     * Gating flags read by selectPhoto and by the photo-type toggles. Each radio handler, the
     * country pick, the OK button and cancel set or clear them.
     */
    boolean countrySelected = false;
    boolean customSizeSet = false;
    boolean photoTypeSelected = false;
    /**
     * One of passport, visa, stamp_size, pancard or custom_size. The radio handlers set it. The
     * country-row handlers and onBackPressed check it for custom_size to decide whether to open
     * the dimension dialog or the country list.
     */
    String photoType = "passport", unit,unitLabel;
    /**
     * Source image for cropping: the gallery URI, the camera file URI, or the saved internal
     * directory after a crop. It is also the file deleted when uCrop reports an error.
     */
    Uri imageUri = null;
    /**
     * Last numbers parsed from the width and height fields. They are cleared to 0 when a limit
     * check fails, and the OK button reads them rather than the text.
     */
    float widthValue;
    float heightValue;
    AutoCompleteTextView searchCountry;
    /**
     * Values passed to StepCountActivity as country_name, country_width and country_height.
     * countryHeight carries the unit suffix and countryWidth does not, as in "35" and "45 mm".
     */
    String countryName,countryHeight, countryWidth;

    //    extras for cropping
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Screen size in pixels, used both as uCrop's max result size and as the bound for resizing
     * passportFrontBitmap.
     */
    int screenWidthPixels,screenHeightPixels;
    RelativeLayout rootLayout;
    /**
     * Static, so it outlives this instance and is shared by every instance. onDestroy recycles it
     * and sets it to null.
     */
    static Bitmap cropSampleBitmap;
    Bitmap passportFrontBitmap;
    Bitmap resultBitmap;
    /**
     * Country names shown in the list and the autocomplete. Their exact spelling must match the
     * case labels in countryList, because a name with no matching case keeps the previous size and
     * photo-type list.
     */
    private String[] state = {"Afghanistan", "Albania", "Angola",
            "Argentina", "Australia", "Austria", "Bahamas", "Bahrain",
            "Bangladesh", "Belarus", "Belgium",
            "Bhutan", "Bolivia", "Brazil", "Bulgaria",
            "Burundi", "Cambodia", "Cameroon",
            "Canada", "Chile", "China", "Colombia",
            "Congo", "Croatia", "Cuba", "Cyprus", "Denmark",
            "Egypt", "Ethiopia", "European Union", "Finland", "France", "Gambia", "Georgia",
            "Germany", "Ghana", "Greece", "Guatemala", "Guinea", "Guyana", "Hong Kong",
            "Hungary", "Iceland", "India", "Indonesia", "Iran", "Iraq",
            "Ireland", "Israel", "Italy", "Jamaica", "Japan", "Jordan",
            "Kazakhstan", "Kenya", "Kuwait", "Laos",
            "Lebanon", "Liberia", "Libya", "Malaysia", "Maldives", "Mauritius", "Mexico", "Moldova",
            "Monaco",
            "Mongolia", "Morocco", "Myanmar", "Namibia", "Nepal", "Netherlands",
            "New Zealand", "Nicaragua", "Niger",
            "Nigeria", "North Korea", "Norway",
            "Oman", "Pakistan", "Panama", "Papua New Guinea", "Paraguay",
            "Peru", "Philippines", "Poland", "Portugal", "Qatar",
            "Romania", "Russia", "Rwanda", "Saudi Arabia", "Singapore",
            "Slovakia",
            "Somalia", "South Africa", "South Korea", "South Sudan",
            "Spain", "Sri Lanka", "Sudan", "Swaziland",
            "Sweden", "Switzerland", "Syria", "Taiwan",
            "Tajikistan", "Tanzania", "Thailand", "Trinidad and Tobago", "Turkey", "Uganda",
            "Ukraine", "United Arab Emirates", "United Kingdom",
            "United States", "Uruguay", "Uzbekistan", "Vatican City",
            "Venezuela", "Vietnam", "Yemen", "Zambia",
            "Zimbabwe"
    };
    private String[] state1 = {"Afghanistan", "Albania", "Angola",
            "Argentina", "Australia", "Austria", "Bahamas", "Bahrain",
            "Bangladesh", "Belarus", "Belgium",
            "Bolivia", "Brazil", "Bulgaria",
            "Burundi", "Cambodia", "Cameroon",
            "Canada", "Chile", "China", "Colombia",
            "Congo", "Croatia", "Cuba", "Cyprus", "Denmark",
            "Egypt", "Ethiopia", "European Union", "Finland", "France", "Gambia", "Georgia",
            "Germany", "Ghana", "Greece", "Guatemala", "Guinea", "Hong Kong",
            "Hungary", "Iceland", "India", "Indonesia", "Iraq",
            "Ireland", "Israel", "Italy",  "Japan", "Jordan",
            "Kazakhstan", "Kenya", "Kuwait", "Laos",
            "Lebanon", "Libya", "Malaysia",  "Mexico", "Moldova",
            "Morocco", "Namibia", "Nepal", "Netherlands",
            "New Zealand", "Nicaragua", "Niger",
            "Nigeria", "North Korea", "Norway",
            "Oman", "Pakistan", "Panama", "Paraguay",
            "Peru", "Philippines", "Poland", "Portugal", "Qatar",
            "Romania", "Russia", "Rwanda", "Saudi Arabia", "Singapore",
            "Slovakia",
            "Somalia\u00A0", "South Africa", "South Korea", "South Sudan",
            "Spain", "Sri Lanka", "Sudan", "Swaziland",
            "Sweden", "Switzerland", "Syria", "Taiwan",
            "Tanzania", "Thailand", "Trinidad and Tobago", "Turkey", "Uganda",
            "Ukraine", "United Arab Emirates", "United Kingdom",
            "United States", "Uruguay", "Uzbekistan", "Vatican City",
            "Venezuela", "Vietnam", "Yemen", "Zambia",
            "Zimbabwe"
    };

    /**
     * Raw list of Details rows backing MyAdapter. Entries are cast back to Details in
     * onBindViewHolder.
     */
    ArrayList countryDetails = new ArrayList<>();
    /**
     * Spinner entries. Their order sets unitIndex, and each string must match a case in
     * checkConditionsForWidth, checkConditionsForHeight and the spin listener.
     */
    String[] units = {"mm", "cm", "inch", "pixel"};
    String selectedCountry = null;
    /**
     * Photo-type labels for the current country, loaded from a string-array resource.
     * CustomAdapter_Stickers counts and binds rows straight from this field.
     */
    public List<String> country_photoTypes;
    /**
     * Selected name with all whitespace removed, for example "NewZealand" from "New Zealand".
     */
    String countryKey;
    Context context = this;
    int unitIndex = 0;
    Snackbar permissionSnackbar;
    Uri croppedUri = null;
    /**
     * Last value given to loadingProgress by the crop fragment.
     */
    private boolean mShowLoader;
    AdView adView;

    FrameLayout adContainer;

    // check the current stage of crop
    String cropStage = "first";
    Uri photoUri = null;

    /**
     * Applies shared uCrop options: no grid and PNG output. Bitmap.compress ignores the quality
     * value for PNG, so the 90 has no effect on the file. In the shown code only startCrop passes
     * through here; the gallery and camera paths build their UCrop without these options.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setShowCropGrid(false);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(90);
        return uCrop.withOptions(options);
    }

    // runtime permission checking for Version>=Marshallow.
    private boolean checkCamerapermission() {
        int cameraPermissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            return false;
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, because only CAMERA is requested under this code.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // On a grant, a snackbar left from an earlier denial is dismissed. On a denial, an
            // indefinite snackbar stays until the user grants the permission or another snackbar
            // replaces it.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionSnackbar != null) {
                    permissionSnackbar.dismiss();
                }
            } else {
                permissionSnackbar =
                        Snackbar.make(findViewById(android.R.id.content), "App Requires Camera Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)

                                .setAction("ENABLE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The settings screen opens only while this process is in
                                        // the foreground, as reported by
                                        // isApplicationSentToBackground.
                                        if (!isApplicationSentToBackground(SelectCountry.this)) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            // Points the app-details settings page at this
                                            // package. NEW_TASK, NO_HISTORY and
                                            // EXCLUDE_FROM_RECENTS keep that page out of this
                                            // task's back stack and out of the recents list.
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    }
                                }).setActionTextColor(Color.RED);

                ((TextView) permissionSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);

                permissionSnackbar.show();


            }
        }

    }

    /**
     * Limits what the width and height fields accept, checked against the field's text before the
     * change. For (5, 1) the pattern is up to four digits, then optionally a dot with no digits
     * after it, or the empty string, or a lone dot. So "1234" and "12." pass, while "12345" or
     * "12.5" make every later insertion rejected.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern pattern;

        public DecimalDigitsInputFilter(int digitsBeforeDecimalPoint, int digitsAfterDecimalPoint) {
            // The counts are reduced by one before being placed in the quantifiers. The possessive
            // "+" after {0,N} stops the digit run from backtracking.
            pattern = Pattern.compile(
                    "[0-9]{0," + (digitsBeforeDecimalPoint - 1) + "}+((\\.[0-9]{0," + (digitsAfterDecimalPoint - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Tests dest, the current text, not the text after the edit. Returning "" drops the
            // typed characters, and returning null accepts them unchanged. A deletion has an empty
            // source, so replacing it with "" still lets the deletion happen.
            Matcher matcher = pattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;

        }


    }

    /**
     * Returns null when the URI cannot be opened or the data does not decode as an image, so
     * callers must be ready for null. Every exception is printed and swallowed.
     */
    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            InputStream image_stream;
            try {
                image_stream = mContext.getContentResolver().openInputStream(sendUri);
                getBitmap = BitmapFactory.decodeStream(image_stream);
                if (image_stream != null) {
                    image_stream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }

    /**
     * Deletes the app cache directory recursively. Any exception is swallowed, so a partial
     * deletion goes unreported.
     */
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first: each child is removed before its parent. It stops and returns false at
     * the first child that fails, leaving the rest. A null or missing path returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Runs only after every child was removed, because File.delete fails on a non-empty
            // directory.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Builds an anchored adaptive banner size from the container's width in dp. With the container
     * not laid out (width 0) on a 1080 px screen at density 2.625, the width becomes 1080 / 2.625
     * ≈ 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels divided by density gives dp, which the ad size API expects. The cast truncates
        // the fraction.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Only asks the runtime to run finalizers and collect. Nothing is guaranteed to be freed by
     * the time it returns.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns true only when this app's process is not in the foreground. Any exception reports
     * false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // Fills processInfo with this process's own state. Any importance other than
            // IMPORTANCE_FOREGROUND counts as backgrounded.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Rounds a sample ratio down to a power of two, with a floor of 1. A ratio of 5.7 floors to 5,
     * whose highest one bit is 4. A ratio of 0.8 floors to 0, so 1 is returned.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    /**
     * True as soon as any network reported by the connectivity service is in the CONNECTED state.
     * False when the service or the list is null, or when none is connected.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }

        }
        return false;
    }

    /**
     * Uses the application context so the same prefs file is read whatever activity asks.
     * MODE_PRIVATE keeps it readable by this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Called by the uCrop fragment. It stores the flag and rebuilds the options menu so the
     * toolbar can reflect it.
     */
    @Override
    public void loadingProgress(boolean showLoader) {
        // Loading progress changed, make sure to reflect it on the toolbar

        mShowLoader = showLoader;
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("################# Pixels1 " + widthPx + "  ### Pixels2 " + heightPx);

        // The static flag on MainUiScreen is set to true on every result, before any branch runs,
        // whatever the outcome.
        MainUiScreen.mIntersterialAd_showing = true;

        // Successful results branch on the request code. The special pair 150/120 is checked next.
        // Every other result, including cancel and uCrop's RESULT_ERROR, falls into the last else,
        // so an error first hits the cropStage reset there and then the error block below.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_GALLERY_REQUEST) {
                // The gallery chooser returns the picked content URI in the result intent's data.
                // The inner checks read the same URI again into photoUri.
                imageUri = data.getData();
                System.out.println("######## result1 gallery " + imageUri);
                System.out.println("############## uri image " + imageUri);

                try {
                    if (imageUri != null) {
                        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;
                        destinationFileName += ".png";

                        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
                            photoUri = data.getData();
                            System.out.println("####### photoURI GG -- " + photoUri);
                            if (photoUri != null) {
                                // Crop output always goes to SampleCropImage.png in the cache
                                // directory, overwriting any earlier crop.
                                UCrop uCrop1 = UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
                                UCrop withMaxResultSize;
                                // The aspect ratio comes from the current widthPx:heightPx, so the
                                // size must be chosen before a photo is picked. For the stamp size
                                // that is 75.59:94.49. The max result size keeps the output within
                                // the screen's pixel size.
                                uCrop1 = uCrop1.withAspectRatio(widthPx, heightPx);
                                withMaxResultSize = uCrop1.withMaxResultSize(screenWidthPixels,screenHeightPixels);
                                // UCrop.REQUEST_CROP is matched below to receive the cropped result.
                                withMaxResultSize.start(this,UCrop.REQUEST_CROP);
                            } else {
                                Toast.makeText(getApplicationContext(), "Incompatible image", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();

                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Reads uCrop's output URI, decodes it, and rewrites it as temp_img.png in private
                // storage. The URI kept in imageUri names the directory, not the file.
                Uri resultUri = UCrop.getOutput(data);
                imageUri = saveToInternalStorage(decodeUriToBitmap(this,resultUri));
                System.out.println("####### photoURI resultUri -- " + resultUri);
                // Truncating to int loses the fraction: 35 mm, which is 132.28 px, is sent as 132.
                // Width and height go as int extras here, while handleCropResult sends them as
                // strings.
                int mwidth= (int) widthPx;
                int mheight = (int) heightPx;
                Intent intent = new Intent(SelectCountry.this, StepCountActivity.class);
                intent.putExtra("cat","passport");
                intent.putExtra("width",mwidth);
                intent.putExtra("editText_height",mheight);
                intent.putExtra("image_uri",imageUri.toString());
                startActivity(intent);
            } else if (requestCode == IMAGE_CAMERA_REQUEST) {
                // The camera screen returns a directory path in the image_uri extra. The file read
                // is always temp_img_camera.png inside it.
                String imagePath = data.getStringExtra("image_uri");
                System.out.println("############# imagePath camera " + imagePath);
                String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

                try {
                    // Uri.fromFile never returns null, so the null check below is always passed. A
                    // null imagePath makes the File constructor throw, which the catch turns into
                    // the toast.
                    imageUri = Uri.fromFile(new File(imagePath,"temp_img_camera.png"));
                    System.out.println("############# imagePath file camera "+ imageUri);

                    if (imageUri != null) {
                        destinationFileName += ".png";

                        UCrop uCrop = UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

                        // Same aspect ratio, max size and request code as the gallery path, so
                        // both sources end in the same REQUEST_CROP branch.
                        uCrop.withAspectRatio(widthPx, heightPx).withMaxResultSize(screenWidthPixels,screenHeightPixels).start(this,UCrop.REQUEST_CROP);


                    }
                } catch (Exception e) {
                    System.out.println("############# uCrop PAth  "+ imageUri);
                    Toast.makeText(SelectCountry.this, "Incompatible image", Toast.LENGTH_SHORT).show();

                }
            }
        }
        else if (resultCode == 150 && requestCode == 120) {

            cropStage = "second";
            startCrop(croppedUri);

        }
        else {
            System.out.println("@@@@@@@@@@@@@ result cancelled");
            // Backing out of the second pass restarts the first pass from imageUri, so the user
            // returns to the earlier crop rather than leaving the flow.
            if(cropStage.equalsIgnoreCase("second")) {
                cropStage = "first";
                startCrop(imageUri);
            }
        }
        // On a uCrop error, the reason is shown, then the source file is deleted on a background
        // thread. A media scan of its path then updates the media index for the removed file.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
            try {
                // imageUri may be a content URI from the gallery. In that case getPath is not a
                // filesystem path, and exists() is simply false.
                if (imageUri != null) {
                    System.out.println("@@@@@@@@@@@@@ Uriimage not null");
                    final File file = new File(imageUri.getPath());
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            String path = imageUri.getPath();
                            if (file.exists()) {
                                file.delete();
                            }
                            MediaScannerConnection.scanFile(SelectCountry.this, new String[]{path}, null, null);
                            return null;
                        }
                    }.execute();
                }
            } catch (Exception e) {
                System.out.println("@@@@@@@@@@@@@ error "+e.getMessage());
            }

        }
    }

    /**
     * Re-crops a given image using the rounded int sizes and advancedConfig. For 35x45 mm the
     * ratio becomes 132:170. start without a code uses the library's REQUEST_CROP, so the result
     * returns to the same branch in onActivityResult.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;
        destinationFileName += ".png";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        int mwidth= (int) widthPx;
        int mheight = (int) heightPx;

        System.out.println("################# width " + mwidth + "  ### height " + mheight);

        uCrop = advancedConfig(uCrop.withAspectRatio(mwidth,mheight));
        uCrop.start(SelectCountry.this);

    }
    /**
     * Reached from onCropFinish when the uCrop fragment succeeds. It stores the crop URI for a
     * possible second pass and forwards the size, the image and the country details as string
     * extras.
     */
    private void handleCropResult(@NonNull Intent result) {
        croppedUri = UCrop.getOutput(result);
            Intent intent = new Intent(SelectCountry.this, StepCountActivity.class);
            int mwidth= (int) widthPx;
            int mheight = (int) heightPx;
            intent.putExtra("cat","passport");
            intent.putExtra("width",String.valueOf(mwidth));
            intent.putExtra("editText_height",String.valueOf(mheight));
            intent.putExtra("image_uri",croppedUri.toString());
            intent.putExtra("country_name",countryName);
            intent.putExtra("country_width",countryWidth);
            intent.putExtra("country_height",countryHeight);
            startActivity(intent);

    }
    private void handleCropError(@NonNull Intent result) {
        // uCrop may report an error result without a Throwable, in which case nothing is logged or
        // shown.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("TAG", "handleCropError: ", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes whichever overlay is open: the country list, the dimension dialog, the
        // photo source chooser or the photo-type list. The activity finishes only when none is
        // visible.
        if (recyclerRoot.getVisibility() == View.VISIBLE || customDimenLayout.getVisibility() == View.VISIBLE ||
                photoSelectLayout.getVisibility() == View.VISIBLE || spinLayout.getVisibility() == View.VISIBLE) {
            recyclerRoot.setVisibility(View.INVISIBLE);
            customDimenLayout.setVisibility(View.INVISIBLE);
            photoSelectLayout.setVisibility(View.INVISIBLE);
            spinLayout.setVisibility(View.INVISIBLE);
            // Closing the overlays in custom-size mode also drops the entered size, so selectPhoto
            // asks for dimensions again.
            if (photoType != null && photoType.equals("custom_size")) {
                selectCountryText.setText("Enter Dimensions");
                countrySelected = false;
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_country);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

//        show ads
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            if (AdmobConsent.sharedPreferences_consent != null) {
                boolean consent = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (consent) {
                    MainUiScreen.mIntersterialAd_showing = false;
                    // The empty completion listener means loadBannerAd runs without waiting for
                    // initialization to finish.
                    MobileAds.initialize(SelectCountry.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                    loadBannerAd();
                }
            } else {
                new AdmobConsent(SelectCountry.this);
            }
        }

        System.out.println(state.length);


        rootLayout = (RelativeLayout) findViewById(R.id.rel_root);
        // Applies the app font to every TextView under the root before the widgets are looked up.
        // Views added later, such as recycler rows, are not covered.
        overrideFonts(context, rootLayout);
        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);
        customSizeRadio = findViewById(R.id.radio_customSize);
        stampRadio = findViewById(R.id.radio_stamp);
        panCardRadio = findViewById(R.id.radio_pancard);
        passportRadio = findViewById(R.id.radio_passport);
        visaRadio = findViewById(R.id.radio_visa);
        checkText = findViewById(R.id.check_text);
        typeLayout = findViewById(R.id.rel1);
        phototypeLayout = findViewById(R.id.rel2);
        photoLayout = findViewById(R.id.rel3);
        photoTypeRecycler = findViewById(R.id.photoType_recycler_view);

        // One Animation instance is shared by both buttons, so they pulse in step.
        heartPulseAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
        cameraButton.startAnimation(heartPulseAnimation);
        galleryButton.startAnimation(heartPulseAnimation);

//        setting up recycler view
        countryRecycler = findViewById(R.id.recyclerview);
        recyclerRoot = findViewById(R.id.recycler_root);
        customSizeText = findViewById(R.id.text_customSize);
        passportText = findViewById(R.id.text_passport);
        visaText = findViewById(R.id.text_visa);
        stampText = findViewById(R.id.text_stamp);
        panCardText = findViewById(R.id.text_pancard);
        spinLayout = findViewById(R.id.linear_spin);
        photoSelectLayout = findViewById(R.id.rel_CG);
        selectCountryText = findViewById(R.id.select_country);
        selectPhotoText = findViewById(R.id.select_photo);
        customDimenLayout = findViewById(R.id.rel_customDimen);
        editTextWidth = findViewById(R.id.editText_width);
        editTextHeight = findViewById(R.id.editText_height);
        unitSpinner = findViewById(R.id.spinner);
        cancelButton = findViewById(R.id.cancel);
        okButton = findViewById(R.id.ok);

        phototypeSpinButton = findViewById(R.id.spin_Phototype);
        countrySpinButton = findViewById(R.id.spin_country);
        photoSpinButton = findViewById(R.id.spin_photo);
        // Get a reference to the AutoCompleteTextView in the layout
        searchCountry = findViewById(R.id.choose);
        photoTypeText = findViewById(R.id.photo_types_text);

        cropSampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_sample);

        //these lines is used to get the screen with width for aspect ratio crop size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidthPixels = metrics.widthPixels;
        screenHeightPixels = metrics.heightPixels;
        passportFrontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.passport_front);
        try{
            //to resize the image bitmap to reduce memory issue
            passportFrontBitmap = resizeImageToNewSize(passportFrontBitmap, screenWidthPixels, screenHeightPixels);
        }catch (Exception e){

        }

        //These lines are used to set the adapter to recyclerview
        countryAdapter = new MyAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        countryRecycler.setLayoutManager(mLayoutManager);
        countryRecycler.setItemAnimator(new DefaultItemAnimator());
        countryRecycler.setAdapter(countryAdapter);

        // Starts the photo-type list with India's types, so CustomAdapter_Stickers has a non-null
        // list before any country is chosen.
        country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.India));
        photoTypeAdapter = new CustomAdapter_Stickers(SelectCountry.this);
        photoTypeRecycler.setAdapter(photoTypeAdapter);

// Create the adapter and set it to the AutoCompleteTextView
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, state);
        searchCountry.setAdapter(adapter);

        searchCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Hides the keyboard before handling the pick so it does not cover the list.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                // Reads from the adapter's filtered list, so the position refers to the suggestion
                // shown, not to an index in state.
                selectedCountry = (String) parent.getItemAtPosition(position);
                countryKey = selectedCountry.replaceAll("\\s","");
                recyclerRoot.setVisibility(View.INVISIBLE);
                countrySelected = true;
                // countryList sets the size and types for the name. It needs selectedCountry set
                // first, because it switches on it.
                countryList();
                System.out.println("@@@@@@@@@@@@@@@ entered");
            }
        });


        // Registered before setAdapter so the spinner's first selection sets unit to "mm" through
        // the same listener.
        unitSpinner.setOnItemSelectedListener(spin);
        //Creating the ArrayAdapter instance having the unit list
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, units);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        unitSpinner.setAdapter(aa);

        countrySpinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In custom-size mode this row opens the dimension dialog instead of the country
                // list. Otherwise it lists every country and clears any earlier photo-type choice.
                if (photoType.equals("custom_size")) { customDimenLayout.setVisibility(View.VISIBLE); return; }
                selectType();
                spinLayout.setVisibility(View.INVISIBLE);
                photoTypeText.setText("Select Photo Type");
                photoTypeSelected = false;
            }
        });
        typeLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (photoType.equals("custom_size")) { customDimenLayout.setVisibility(View.VISIBLE); return; }
                                                    selectType();
                                                    spinLayout.setVisibility(View.INVISIBLE);
                                                    photoTypeText.setText("Select Photo Type");
                                                    photoTypeSelected = false;
                                                }
                                            }
        );
        // Each type handler unchecks the other four radios itself. Visa and passport also clear
        // countrySelected, so a country must be picked again for the new type.
        visaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSizeRadio.setChecked(false);
                passportRadio.setChecked(false);
                stampRadio.setChecked(false);
                panCardRadio.setChecked(false);
                photoTypeSelected = true;
                photoType = "visa";
                photoTypeText.setText("VISA");
                selectCountryText.setText("Select Country");
                countrySelected = false;
                spinLayout.setVisibility(View.INVISIBLE);
                countrySpinButton.setVisibility(View.VISIBLE);

            }
        });
        passportRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSizeRadio.setChecked(false);
                visaRadio.setChecked(false);
                stampRadio.setChecked(false);
                panCardRadio.setChecked(false);
                photoTypeSelected = true;
                photoType = "passport";
                photoTypeText.setText("Passport");
                selectCountryText.setText("Select Country");
                countrySelected = false;
                spinLayout.setVisibility(View.INVISIBLE);
                countrySpinButton.setVisibility(View.VISIBLE);
            }
        });
        // The stamp size is fixed to India at 20x25 mm, so no country pick is needed: 20 *
        // 3.7795277 ≈ 75.59 px by 25 * 3.7795277 ≈ 94.49 px. The country button is hidden with
        // GONE and countrySelected is set directly.
        stampRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passportRadio.setChecked(false);
                visaRadio.setChecked(false);
                customSizeRadio.setChecked(false);
                panCardRadio.setChecked(false);
                photoTypeSelected = true;
                photoTypeText.setText("Stamp Size (INDIA)");
                selectCountryText.setText("INDIA");
                photoType = "stamp_size";
                spinLayout.setVisibility(View.INVISIBLE);
                countrySpinButton.setVisibility(View.GONE);
                widthPx = 20 * pixelsPerMm;
                heightPx = 25 * pixelsPerMm;
                countryWidth = "20";
                countryHeight = "25 mm";
                countryName = "India";
                countrySelected = true;

            }
        });
        // The pan card size is fixed to India at 25x35 mm, that is ≈ 94.49 by ≈ 132.28 px, with
        // the same direct selection as the stamp size.
        panCardRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passportRadio.setChecked(false);
                visaRadio.setChecked(false);
                customSizeRadio.setChecked(false);
                stampRadio.setChecked(false);
                photoTypeSelected = true;
                photoTypeText.setText("Pan Card (INDIA)");
                selectCountryText.setText("INDIA");
                photoType = "pancard";
                spinLayout.setVisibility(View.INVISIBLE);
                countrySpinButton.setVisibility(View.GONE);
                widthPx = 25 * pixelsPerMm;
                heightPx = 35 * pixelsPerMm;
                countryWidth = "25";
                countryHeight = "35 mm";
                countryName = "India";
                countrySelected = true;
            }
        });
        // Custom size needs dimensions from the OK button before countrySelected becomes true
        // again. Until then, selectPhoto asks for dimensions.
        customSizeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passportRadio.setChecked(false);
                visaRadio.setChecked(false);
                stampRadio.setChecked(false);
                panCardRadio.setChecked(false);
                photoTypeSelected = true;
                photoTypeText.setText("Custom Size");
                selectCountryText.setText("Enter Dimensions");
                countrySelected = false;
                photoType = "custom_size";
                spinLayout.setVisibility(View.INVISIBLE);
                countrySpinButton.setVisibility(View.VISIBLE);

            }
        });
        photoSpinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
        // Toggles the photo-type list, but only after a country is set. notifyDataSetChanged
        // rebinds rows from the current country_photoTypes.
        phototypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!countrySelected){
                    Toast.makeText(context, "Please select Country", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (spinLayout.getVisibility() == View.VISIBLE) {

                        spinLayout.setVisibility(View.INVISIBLE);

                    } else {
                        spinLayout.setVisibility(View.VISIBLE);
                        photoTypeAdapter.notifyDataSetChanged();

                    }
                }
            }
        });


        phototypeSpinButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if(!countrySelected){
                                                        Toast.makeText(context, "Please select Country", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        if (spinLayout.getVisibility() == View.VISIBLE) {

                                                            spinLayout.setVisibility(View.INVISIBLE);

                                                        } else {
                                                            spinLayout.setVisibility(View.VISIBLE);
                                                            photoTypeAdapter.notifyDataSetChanged();

                                                        }
                                                    }
                                                }
                                            }
        );

        cancelButton.setOnClickListener(new View.OnClickListener()

                                        {
                                            @Override
                                            public void onClick(View v) {
                                                // Cancelling discards the dialog's values. The
                                                // setText("") calls do fire the text watchers, which
                                                // stop at their empty-text check.
                                                customDimenLayout.setVisibility(View.INVISIBLE);
                                                customSizeSet = false;
                                                editTextWidth.setText("");
                                                editTextHeight.setText("");
                                                countrySelected = false;
                                                selectCountryText.setText("Enter Dimensions");
                                                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                                                if (inputMethodManager != null) {
                                                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                                                }
                                            }
                                        }

        );

        okButton.setOnClickListener(new View.OnClickListener()

                                    {
                                        @Override
                                        public void onClick(View v) {
                                            // Accepts only when both fields hold text and the last
                                            // parsed values are at least 1. Values over the unit's
                                            // limit were already reset to 0 by the check methods,
                                            // so they fail here too.
                                            if (!editTextHeight.getText().toString().equals("") && !editTextWidth.getText().toString().equals("")
                                                    && widthValue>=1 && heightValue>=1) {
                                                countrySelected = true;
                                                customSizeSet = true;
                                                customDimenLayout.setVisibility(View.INVISIBLE);
                                                // The fields are cleared after acceptance, but the
                                                // size is read from widthValue and heightValue,
                                                // which clearing leaves unchanged. Entering 35 and
                                                // 45 in mm shows "35.0 * 45.0 mm".
                                                editTextWidth.setText("");
                                                editTextHeight.setText("");
                                                countryName = "Custom Size";
                                                countryWidth = String.valueOf(widthValue);
                                                countryHeight = String.valueOf(heightValue) + " "+unitLabel;
                                                selectCountryText.setText(countryWidth + " * " + countryHeight);
                                            } else {
                                                customSizeSet = false;
                                                // An empty field takes priority over a value below 1
                                                // when choosing the toast.
                                                if (editTextHeight.getText().toString().equals("") || editTextWidth.getText().toString().equals("")) {
                                                    Toast.makeText(SelectCountry.this, "Please enter all details", Toast.LENGTH_SHORT).show();
                                                }
                                                else if(widthValue<1 || heightValue<1){
                                                    Toast.makeText(SelectCountry.this, "Please enter dimension greater than or equal to 1", Toast.LENGTH_SHORT).show();
                                                    editTextWidth.setText("");
                                                    editTextHeight.setText("");
                                                }
                                            }
                                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                                            if (inputMethodManager != null) {
                                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                                            }
                                        }
                                    }

        );


        // Seeds the country list with one row until selectType fills it with every name from
        // state.
        currentDetails = new Details("Australia");
        countryDetails.add(currentDetails);
        countryAdapter.notifyDataSetChanged();

        unitSpinner.setOnItemSelectedListener(spin);

        // The hint is cleared on touch and restored when focus leaves. Returning false lets the
        // normal touch handling, such as cursor placement, go on.
        editTextWidth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                editTextWidth.setHint("");
                return false;
            }
        });
        editTextWidth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {

                if (!focused) {
                    editTextWidth.setHint("Width");
                }
            }
        });
        // Uses the DecimalDigitsInputFilter described above with (5, 1): at most four digits and,
        // at most, a trailing dot.
        editTextWidth.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 1)});
        editTextWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Called on every edit, including the setText("") calls below. The empty check
                // ends those re-entrant calls.
                if (!editTextWidth.getText().toString().equals("")) {

                    // A leading dot would parse as a fraction below 1, so it is rejected before
                    // parsing.
                    if (editTextWidth.getText().toString().startsWith(".")) {
                        Toast.makeText(SelectCountry.this, "Please enter width greater than or equal to 1", Toast.LENGTH_SHORT).show();
                        editTextWidth.setText("");
                        return;
                    }
                    // "12." parses to 12.0. A value of 1 or more goes on to the unit's upper-limit
                    // check, which also sets widthPx.
                    widthValue = Float.parseFloat(editTextWidth.getText().toString());
                    if(widthValue<1){
                        Toast.makeText(SelectCountry.this, "Please enter width greater than or equal to 1", Toast.LENGTH_SHORT).show();
                        editTextWidth.setText("");
                    }
                    else {
                        checkConditionsForWidth();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The height field uses the same hint handling, filter and checks as the width field, with
        // its own limits.
        editTextHeight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextHeight.setHint("");
                return false;
            }
        });
        editTextHeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    editTextHeight.setHint("Height");

                }
            }
        });
        editTextHeight.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 1)});
        editTextHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (!editTextHeight.getText().toString().equals("")) {

                    if (editTextHeight.getText().toString().startsWith(".")) {
                        Toast.makeText(SelectCountry.this, "Please enter height greater than or equal to 1", Toast.LENGTH_SHORT).show();
                        editTextHeight.setText("");
                        return;
                    }
                    heightValue = Float.parseFloat(editTextHeight.getText().toString());
                    if(heightValue<1){
                        Toast.makeText(SelectCountry.this, "Please enter height greater than or equal to 1", Toast.LENGTH_SHORT).show();
                        editTextHeight.setText("");
                    }
                    else {
                        checkConditionsForHeight();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Checks the height against the current unit's upper limit, sets unitLabel, and on success
     * turns the value into heightPx at 96 dpi. For 45 mm that is 45 * 3.7795277 ≈ 170.08 px, and
     * for 1.5 inch it is 144 px. Going over the limit clears the field and sets heightValue to 0,
     * which the OK button treats as invalid.
     */
    public void checkConditionsForHeight()
    {
        switch (unit) {
            case "mm":
                unitLabel="mm";
                if (heightValue > 100) {
                    Toast.makeText(SelectCountry.this, "Height can't be greater than 100", Toast.LENGTH_SHORT).show();
                    editTextHeight.setText("");
                    heightValue = 0;
                } else {
                    heightPx = heightValue* pixelsPerMm;
                }
                break;
            case "cm":
                unitLabel="cm";
                if (heightValue > 10) {
                    Toast.makeText(SelectCountry.this, "Height can't be greater than 10", Toast.LENGTH_SHORT).show();
                    editTextHeight.setText("");
                    heightValue = 0;
                } else {
                    heightPx = heightValue* pixelsPerCm;
                }
                break;
            case "inch":
                unitLabel="inch";
                if (heightValue > 4) {
                    Toast.makeText(SelectCountry.this, "Height can't be greater than 4", Toast.LENGTH_SHORT).show();
                    editTextHeight.setText("");
                    heightValue = 0;
                } else {
                    heightPx = heightValue* dpi;
                }
                break;
            case "pixel":
                unitLabel="px";
                if (heightValue > 230) {
                    Toast.makeText(SelectCountry.this, "Height can't be greater than 230", Toast.LENGTH_SHORT).show();
                    editTextHeight.setText("");
                    heightValue = 0;
                } else {
                    // Pixel input is used as-is, with no conversion.
                    heightPx = heightValue;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same rules as the height check, with the width limits 60 mm, 6 cm, 2 inch and 230 px. For 3
     * cm the result is 3 * 37.795277 ≈ 113.39 px.
     */
    public void checkConditionsForWidth()
    {switch (unit) {
        case "mm":
            unitLabel="mm";
            if (widthValue > 60) {
                Toast.makeText(SelectCountry.this, "Width can't be greater than 60", Toast.LENGTH_SHORT).show();
                editTextWidth.setText("");
                widthValue= 0;
            } else {
                widthPx = widthValue* pixelsPerMm;
            }
            break;
        case "cm":
            unitLabel="cm";
            if (widthValue > 6) {
                Toast.makeText(SelectCountry.this, "Width can't be greater than 6", Toast.LENGTH_SHORT).show();
                editTextWidth.setText("");
                widthValue = 0;
            } else {
                widthPx = widthValue* pixelsPerCm;
            }
            break;
        case "inch":
            unitLabel="inch";
            if (widthValue > 2) {
                Toast.makeText(SelectCountry.this, "Width can't be greater than 2", Toast.LENGTH_SHORT).show();
                editTextWidth.setText("");
                widthValue = 0;
            }  else {
                widthPx = widthValue* dpi;
            }
            break;
        case "pixel":
            unitLabel="px";
            if (widthValue > 230) {
                Toast.makeText(SelectCountry.this, "Width can't be greater than 230", Toast.LENGTH_SHORT).show();
                editTextWidth.setText("");
                widthValue = 0;
            }  else {
                widthPx = widthValue;
            }
            break;
        default:
            break;
    }
    }

    /**
     * Shared by both registrations of the unit spinner. Picking a unit updates the limit text,
     * then re-checks both values already entered against the new limits. A width of 50 accepted in
     * mm is cleared to 0 after switching to cm, because 50 > 6.
     */
    public AdapterView.OnItemSelectedListener spin = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            //Getting the selected item from the Spinner and storing it in a string variable
            //So that we can use it in the subsequent codes
            unit = units[pos];
            unitIndex = pos;
            switch (unit) {
                case "mm":
                    checkText.setText("Width shouldn't be greater than 60 and \n Height shouldn't be greater than 100");
                    break;
                case "cm":
                    checkText.setText("Width shouldn't be greater than 6 and \n Height shouldn't be greater than 10");
                    break;
                case "inch":
                    checkText.setText("Width shouldn't be greater than 2 and \n Height shouldn't be greater than 4");
                    break;
                case "pixel":
                    checkText.setText("Width shouldn't be greater than 230 and \n Height shouldn't be greater than 230");
                    break;
                default:
                    break;
            }
            // Re-running the checks also re-derives widthPx and heightPx in the new unit. A width
            // of 3 read as cm gives ≈ 113.39 px, but read as inch it gives 288 px.
            checkConditionsForWidth();
            checkConditionsForHeight();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public void openCamera(View view) {

        // The camera screen's result comes back under IMAGE_CAMERA_REQUEST with a directory path
        // in its image_uri extra.
        Intent i = new Intent(this, CameraPlus.class);
        startActivityForResult(i, IMAGE_CAMERA_REQUEST);
    }

    public void openGallery(View view) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        File picDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String picDirectoryPath = picDirectory.getPath();
        Uri data = Uri.parse(picDirectoryPath);
        photoPickerIntent.setDataAndType(data, "image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), IMAGE_GALLERY_REQUEST);

    }

    public void selectPhoto() {
        // Non-short-circuit & still gives the same result on booleans. The checks run in order:
        // both set, both missing, type missing, then country missing, where the wording depends on
        // custom-size mode.
        if (photoTypeSelected & countrySelected) {
            photoSelectLayout.setVisibility(View.VISIBLE);
        } else if (!photoTypeSelected & !countrySelected) {
            Toast.makeText(this, "Please select type and country", Toast.LENGTH_SHORT).show();
        } else if (!photoTypeSelected) {
            Toast.makeText(this, "Please select type", Toast.LENGTH_SHORT).show();
        } else if (!countrySelected) {
            if (photoType.equals("custom_size")) {
                Toast.makeText(this, "Please enter dimensions", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Please select country", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Rebuilds the whole country list from state in array order, clears the search box and shows
     * the list. MyAdapter's click handler indexes state by adapter position, so this list must
     * keep state's order.
     */
    public void selectType() {
        countryDetails.clear();
        for (int i = 0; i < state.length; i++) {
            currentDetails = new Details(state[i]);
            countryDetails.add(currentDetails);
        }
        countryAdapter.notifyDataSetChanged();
        searchCountry.setText("");
        recyclerRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a country name to its photo-type string array and default size. Each case converts the
     * stated size to pixels: 2 inch gives 192 px, and 3.5 cm gives ≈ 132.28 px. There is no
     * default, so a name with no case keeps the previous types and size.
     */
    public void countryList() {
        countrySelected = true;
        switch (selectedCountry) {
            case "Australia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Australia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Bahamas":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Bahamas));
                widthPx = 5 * pixelsPerCm;
                heightPx = 4 * pixelsPerCm;
                countryWidth = "5";
                countryHeight = "4 cm";
                break;
            case "Bahrain":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Bahrain));
                widthPx = 1.5f * dpi;
                heightPx = 2.5f * dpi;
                countryWidth = "1.5";
                countryHeight = "2.5 inch";
                break;
            case "Albania":

                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Albania));
                widthPx = 40 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "50 mm";
                break;
            case "Argentina":
                // Square sizes such as 1.5x1.5 inch (144 by 144 px) give a 1:1 crop.
                widthPx = 1.5f * dpi;
                heightPx = 1.5f * dpi;
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Argentina));
                countryWidth = "1.5";
                countryHeight = "1.5 inch";
                break;
            case "Austria":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Austria));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Belarus":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Belarus));
                widthPx = 40 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "50 mm";
                break;
            case "Belgium":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Belgium));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "China":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.China));
                widthPx = 33 * pixelsPerMm;
                heightPx = 48 * pixelsPerMm;
                countryWidth = "33";
                countryHeight = "48 mm";
                break;
            case "Colombia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Colombia));
                widthPx = 1.5f * dpi;
                heightPx = 2.5f * dpi;
                countryWidth = "1.5";
                countryHeight = "2.5 inch";
                break;
            case "Croatia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Croatia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Denmark":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Denmark));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Egypt":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Egypt));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Finland":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Finland));
                widthPx = 36 * pixelsPerMm;
                heightPx = 47 * pixelsPerMm;
                countryWidth = "36";
                countryHeight = "47 mm";
                break;
            case "France":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.France));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Germany":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Germany));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Hong Kong":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.HongKong));
                widthPx = 40 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "50 mm";
                break;
            case "Hungary":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Hungary));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Iceland":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Iceland));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "India":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.India));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Ireland":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Ireland));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Israel":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Israel));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Italy":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Italy));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Japan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Japan));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Jordan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Jordan));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Kuwait":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Kuwait));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Mexico":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Mexico));
                widthPx = 3.5f * pixelsPerCm;
                heightPx = 4.5f * pixelsPerCm;
                countryWidth = "3.5";
                countryHeight = "4.5 cm";
                break;
            case "Monaco":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Monaco));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Netherlands":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Netherlands));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Norway":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Norway));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Panama":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Panama));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Poland":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Poland));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Portugal":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Portugal));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "South Africa":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.SouthAfrica));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "South Korea":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.SouthKorea));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Spain":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Spain));
                widthPx = 30 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "30";
                countryHeight = "40 mm";
                break;
            case "Sweden":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Sweden));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Switzerland":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Switzerland));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Taiwan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Taiwan));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Turkey":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Turkey));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "United Arab Emirates":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.UnitedArabEmirates));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "United Kingdom":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.UnitedKingdom));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "United States":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.UnitedStates));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Romania":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Romania));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Cameroon":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Cameroon));
                widthPx = 51 * pixelsPerMm;
                heightPx = 51 * pixelsPerMm;
                countryWidth = "51";
                countryHeight = "51 mm";
                break;
            case "Morocco":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Morocco));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Ethiopia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Ethiopia));
                widthPx = 30 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "30";
                countryHeight = "40 mm";
                break;
            case "Ghana":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Ghana));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Guatemala":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Guatemala));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Bolivia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Bolivia));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Cuba":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Cuba));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Iraq":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Iraq));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Brazil":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Brazil));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Canada":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Canada));
                widthPx = 50 * pixelsPerMm;
                heightPx = 70 * pixelsPerMm;
                countryWidth = "50";
                countryHeight = "70 mm";
                break;
            case "Nigeria":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Nigeria));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Pakistan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Pakistan));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Saudi Arabia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.SaudiArabia));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Qatar":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Qatar));
                widthPx = 38 * pixelsPerMm;
                heightPx = 48 * pixelsPerMm;
                countryWidth = "38";
                countryHeight = "48 mm";
                break;
            case "Uzbekistan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Uzbekistan));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Zambia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Zambia));
                widthPx = 1.5F * dpi;
                heightPx = 2 * dpi;
                countryWidth = "1.5";
                countryHeight = "2 inch";
                break;
            case "Cambodia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Cambodia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Singapore":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Singapore));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Uganda":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Uganda));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Ukraine":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Ukraine));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Vatican City":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.VaticanCity));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Venezuela":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Venezuela));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Vietnam":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Vietnam));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Yemen":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Yemen));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Zimbabwe":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Zimbabwe));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Peru":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Peru));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "South Sudan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.SouthSudan));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Chile":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Chile));
                widthPx = 45 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "45";
                countryHeight = "45 mm";
                break;
            case "Congo":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Congo));
                widthPx = 51 * pixelsPerMm;
                heightPx = 51 * pixelsPerMm;
                countryWidth = "51";
                countryHeight = "51 mm";
                break;
            case "Papua New Guinea":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.PapuaNewGuinea));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Sri Lanka":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.SriLanka));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Slovakia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Slovakia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "40 mm";
                break;
            case "Sudan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Sudan));
                widthPx = 40 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "50 mm";
                break;
            case "New Zealand":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.NewZealand));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Russia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Russia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Rwanda":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Rwanda));
                widthPx = 40 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "40 mm";
                break;
            case "Nepal":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Nepal));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Namibia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Namibia));
                widthPx = 37 * pixelsPerMm;
                heightPx = 52 * pixelsPerMm;
                countryWidth = "37";
                countryHeight = "52 mm";
                break;
            case "Myanmar":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Myanmar));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Mongolia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Mongolia));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Mauritius":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Mauritius));
                widthPx = 35 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "40 mm";
                break;
            case "Maldives":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Maldives));
                widthPx = 35 * pixelsPerMm;
                heightPx = 55 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "55 mm";
                break;
            case "Malaysia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Malaysia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "50 mm";
                break;
            case "Libya":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Libya));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Lebanon":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Lebanon));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Laos":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Laos));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Kenya":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Kenya));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Kazakhstan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Kazakhstan));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Jamaica":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Jamaica));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Iran":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Iran));
                widthPx = 30 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "30";
                countryHeight = "40 mm";
                break;
            case "Indonesia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Indonesia));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Guyana":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Guyana));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Guinea":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Guinea));
                // The width is larger than the height here, so the crop box is wider than it is
                // tall: 45 by 35 mm is ≈ 170.08 by ≈ 132.28 px.
                widthPx = 45 * pixelsPerMm;
                heightPx = 35 * pixelsPerMm;
                countryWidth = "45";
                countryHeight = "35 mm";
                break;
            case "Greece":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Greece));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Gambia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Gambia));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Georgia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Georgia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Bhutan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Bhutan));
                widthPx = 45 * pixelsPerMm;
                heightPx = 35 * pixelsPerMm;
                countryWidth = "45";
                countryHeight = "35 mm";
                break;
            case "Liberia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Liberia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Nicaragua":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Nicaragua));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Niger":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Niger));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "North Korea":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.NorthKorea));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Oman":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Oman));
                widthPx = 40 * pixelsPerMm;
                heightPx = 60 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "60 mm";
                break;
            case "Somalia":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Somalia));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Syria":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Syria));
                widthPx = 40 * pixelsPerMm;
                heightPx = 40 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "40 mm";
                break;
            case "Tanzania":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Tanzania));
                widthPx = 40 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "45 mm";
                break;
            case "Thailand":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Thailand));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Trinidad and Tobago":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.TrinidadAndTobago));
                widthPx = 31 * pixelsPerMm;
                heightPx = 41 * pixelsPerMm;
                countryWidth = "31";
                countryHeight = "41 mm";
                break;
            case "Uruguay":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Uruguay));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Swaziland":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Swaziland));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "European Union":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.EuropeUnion));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Moldova":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Moldova));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Bulgaria":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Bulgaria));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Tajikistan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Tajikistan));
                widthPx = 45 * pixelsPerMm;
                heightPx = 35 * pixelsPerMm;
                countryWidth = "45";
                countryHeight = "35 mm";
                break;
            case "Afghanistan":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Afghanistan));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                System.out.println("############ ");
                break;
            case "Bangladesh":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Bangladesh));
                widthPx = 40 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "50 mm";
                break;
            case "Philippines":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Philippines));
                widthPx = 45 * pixelsPerMm;
                heightPx = 35 * pixelsPerMm;
                countryWidth = "45";
                countryHeight = "35 mm";
                break;
            case "Paraguay":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Paraguay));
                widthPx = 50 * pixelsPerMm;
                heightPx = 70 * pixelsPerMm;
                countryWidth = "50";
                countryHeight = "70 mm";
                break;
            case "Burundi":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Burundi));
                widthPx = 2 * dpi;
                heightPx = 2 * dpi;
                countryWidth = "2";
                countryHeight = "2 inch";
                break;
            case "Angola":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Angola));
                widthPx = 35 * pixelsPerMm;
                heightPx = 45 * pixelsPerMm;
                countryWidth = "35";
                countryHeight = "45 mm";
                break;
            case "Cyprus":
                country_photoTypes = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.Cyprus));
                widthPx = 40 * pixelsPerMm;
                heightPx = 50 * pixelsPerMm;
                countryWidth = "40";
                countryHeight = "50 mm";
                break;
        }
        // After the switch, the name is stored and shown, the list is hidden, and the photo-type
        // rows are rebound from the new country_photoTypes.
        countryName = selectedCountry;
        recyclerRoot.setVisibility(View.INVISIBLE);
        selectCountryText.setText(countryName);
        photoTypeAdapter.notifyDataSetChanged();


    }

    /**
     * Scales the bitmap to fit inside newWidth by newHeight, keeping its aspect ratio, by using
     * the smaller of the two scale factors. A 2000x1000 bitmap in a 1080x1920 box gives scales
     * 0.54 and 1.92, so it becomes 1080x540. Equal sizes are passed through unchanged.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (bitmapHeight != newHeight || bitmapWidth != newWidth) {
            // calculate the scale
            float scaleWidth = newWidth / (float) bitmapWidth;
            float scaleHeight = newHeight / (float) bitmapHeight;
            float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

            newWidth = (int) (scale * bitmapWidth);
            newHeight = (int) (scale * bitmapHeight);
        }
        return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
    }
    /**
     * Clears the app-private PassportPhotoMaker directory, then writes the bitmap there as a
     * lossless PNG named temp_img.png. getDir creates that folder with the platform's app_ prefix.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // the app's private PassportPhotoMaker directory
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        System.out.println("#### dir "+directory);
        // Removes only top-level files. A subdirectory that is not empty is left in place, because
        // File.delete fails on it.
        if (directory.isDirectory()) {
            String[] children = directory.list();
            System.out.println("#### children "+children);
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }
        // Create imageDir
        File imageDir = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath=new File(imageDir,"temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG,100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The returned URI holds the directory path, not the file path. A reader has to append
        // temp_img.png itself.
        return Uri.parse(imageDir.getAbsolutePath());
    }

    /**
     * Saves a PNG named Temp_100.png under Pictures/PassportPhotoMaker. The name is fixed because
     * count is a constant. It returns a MediaStore content URI on Android 10 and later, and a file
     * URI before. Any exception is swallowed, so the result can be null or point at a file that
     * was not written.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        Uri localUri = null;
        final int count = 100;
        try {
            // From Android 10, MediaStore places the file through RELATIVE_PATH. Older versions
            // write under external storage directly and register the path through the DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Temp_" + count + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "PassportPhotoMaker");

                localUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(localUri));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    Objects.requireNonNull(fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Assume block needs to be inside a Try/Catch block.
                    OutputStream fOutputStream;
                    File path = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker/");
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File file = new File(path, String.format("%s_%d.png", "Temp", count));
                    // An existing file is deleted and recreated empty, so the stream below starts
                    // from a blank file.
                    if (file.exists()) {
                        if (file.delete()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        fOutputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                        fOutputStream.close();
                    } catch (Exception e) {
                    }

                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "Temp");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                    localUri = Uri.fromFile(file.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception je) {
        }
        return localUri;
    }

    @Override
    protected void onDestroy() {

        // Recycles each bitmap and sets it to null. After recycle a bitmap cannot be drawn, so
        // nothing may use these fields after onDestroy. This includes the static cropSampleBitmap,
        // which is shared across instances.
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (cropSampleBitmap != null) {
            cropSampleBitmap.recycle();
            cropSampleBitmap = null;
        }
        if (passportFrontBitmap != null) {
            passportFrontBitmap.recycle();
            passportFrontBitmap = null;
        }
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        // Emptying the cache also removes SampleCropImage.png, the uCrop output file.
        deleteCache(this);
        freeMemory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is raised again each time the screen resumes.
        MainUiScreen.mIntersterialAd_showing = true;
        FrameLayout adPlaceholder = findViewById(R.id.fl_adplaceholder);
        // subscribed users see no ads
        if (getSubscribeValueFromPref()) {
            adContainer = findViewById(R.id.ad_view_container);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            if (adPlaceholder != null) {
                adPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Result path for a fragment-hosted crop. Only RESULT_OK and RESULT_ERROR are handled; other
     * codes do nothing.
     */
    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        switch (result.mResultCode) {
            case RESULT_OK:
                handleCropResult(result.mResultData);
                break;
            case UCrop.RESULT_ERROR:
                handleCropError(result.mResultData);
                break;
        }
    }

    /**
     * Lists the current country's photo-type labels. Tapping a row parses the size from the
     * label's trailing parentheses. A hypothetical "(35x45 mm)" gives width "35" between the last
     * '(' and the last 'x', height "45" between that 'x' and the last space, and unit "mm" between
     * that space and the last ')'.
     */
    public class CustomAdapter_Stickers extends RecyclerView.Adapter<CustomAdapter_Stickers.MyViewHolder> {

        Context context;

        public CustomAdapter_Stickers(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Reads the live field, so replacing country_photoTypes followed by
            // notifyDataSetChanged is enough to change the rows.
            return country_photoTypes.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.photoTypeLabel.setText(""+country_photoTypes.get(position));
            holder.photoTypeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getAdapterPosition at click time rather than the bound position, so the
                    // label read matches the row's current place.
                    photoTypeText.setText(""+country_photoTypes.get(holder.getAdapterPosition()));
                    spinLayout.setVisibility(View.INVISIBLE);
                    String txt = country_photoTypes.get(holder.getAdapterPosition());
                    System.out.println("####### dimensions " + txt.substring(txt.lastIndexOf('('),txt.lastIndexOf(')')+1));
                    System.out.println("####### pixel 1 " + txt.substring(txt.lastIndexOf('(')+1,txt.lastIndexOf('x')).trim());
                    System.out.println("####### pixel 2 " + txt.substring(txt.lastIndexOf('x')+1,txt.lastIndexOf(' ')).trim());
                    System.out.println("####### mul " + txt.substring(txt.lastIndexOf(' '),txt.lastIndexOf(')')).trim());
                    // The numbers are parsed as floats, then converted by unit. For the example
                    // above that is 35 * 3.7795277 ≈ 132.28 by ≈ 170.08 px. A unit other than cm,
                    // mm or inch leaves the numbers as raw pixels. A label without those
                    // separators makes substring or parseFloat throw.
                    widthPx = Float.parseFloat(txt.substring(txt.lastIndexOf('(')+1,txt.lastIndexOf('x')).trim());
                    heightPx = Float.parseFloat(txt.substring(txt.lastIndexOf('x')+1,txt.lastIndexOf(' ')).trim());
                    String unity = txt.substring(txt.lastIndexOf(' '),txt.lastIndexOf(')')).trim();
                    switch (unity) {
                        case "cm":
                            widthPx = widthPx * pixelsPerCm;
                            heightPx = heightPx * pixelsPerCm;
                            break;
                        case "mm":
                            widthPx = widthPx * pixelsPerMm;
                            heightPx = heightPx * pixelsPerMm;
                            break;
                        case "inch":
                            widthPx = widthPx * dpi;
                            heightPx = heightPx * dpi;
                            break;
                        default:
                            break;
                    }
                    photoTypeSelected = true;

                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so no row view is ever
            // reused for another position.
            return position;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView photoTypeLabel;
            public MyViewHolder(View view) {
                super(view);

                photoTypeLabel = view.findViewById(R.id.photoType);

            }
        }

    }

    /**
     * Shows the country names from countryDetails. A tap hides the keyboard, looks up the name by
     * adapter position in state, and runs the same selection path as the autocomplete.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView countery_name;

            public MyViewHolder(View view) {
                super(view);
                countery_name = view.findViewById(R.id.category_list);
                // The text size is in scaled pixels, set once per holder when it is created.
                countery_name.setTextSize(16);


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                        }
                        selectedPosition = getAdapterPosition();
                        // Indexes the state array, not countryDetails. That gives the tapped name
                        // only while the list holds all of state in order, as selectType builds
                        // it.
                        selectedCountry = getStates(SelectCountry.this)[selectedPosition];
                        countryKey = selectedCountry.replaceAll("\\s","");
                        recyclerRoot.setVisibility(View.INVISIBLE);
                        System.out.println("######### name "+selectedCountry.replaceAll("\\s",""));
                        countrySelected = true;
                        countryList();
                    }
                });
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_category_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each entry is cast to Details, so countryDetails must hold only Details objects.
            Details details = (Details) countryDetails.get(position);
            holder.countery_name.setText(details.getCategory_names());
        }

        @Override
        public int getItemCount() {
            return countryDetails.size();
        }
    }

    /**
     * Static accessor used by the nested adapter to read the outer activity's private name array.
     */
    static String[] getStates(SelectCountry outerActivity) {
        return outerActivity.state;
    }

    /**
     * Walks the view tree depth first and sets the font asset on each TextView it reaches,
     * including buttons. A new Typeface is created from the asset for every view. Any failure,
     * such as a missing asset, is swallowed, and those views keep the default font.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Regular.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the banner at run time and places it in ad_view_container, clearing any earlier ad
     * first, so calling again does not stack banners. The container must exist in the layout, or
     * removeAllViews throws.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));

        adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Measured right after addView, usually before layout, so getAdSize falls back to the full
        // screen width.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        Bundle extras = new Bundle();
        // The "collapsible" network extra with value "bottom" asks the ads SDK for a collapsible
        // banner anchored to the bottom edge.
        extras.putString("collapsible","bottom");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


}

package com.dalladex.passportphotomaker.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * State lives in fields because the adapter's click listeners, the delete dialog and onResume run
 * at different times and hand values to each other through them.
 */
public class SavedWorkActivity extends AppCompatActivity {
	RelativeLayout relLayout,emptyLayout,lottieAdLayout;
	GridView gridView;
	/**
	 * selectedPosition is the grid index of the last viewed or shared image, and onResume reads it
	 * to find the path to remove after an API 33+ view or share.
	 */
	int screenWidth,screenHeight,selectedPosition;
	DisplayMetrics displayMetrics;
	/**
	 * Raw lists of decoded Bitmaps and of absolute path Strings; ImageAdapter and the click
	 * handlers read both at the same position and cast the elements back.
	 */
	ArrayList bitmaps = new ArrayList();
	ArrayList imagePaths = new ArrayList();
	/**
	 * Last chosen file name without its folder, set by the view and share handlers.
	 */
	String selectedFileName;
	Uri selectedUri = null;
	int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Lower-cased extension of the chosen file; saveBitmap switches on it to pick the name, MIME
	 * type and compression format, so it must be set before saveBitmap runs.
	 */
	String selectedExtension;
	/**
	 * Content URI of the copy saveBitmap made on API 33 and above; a non-null value tells onResume
	 * that a view or share has just returned, and onResume sets it back to null.
	 */
	Uri shareImageUri = null;
    FrameLayout adContainer;
    AdView adView;

    /**
     * Preferences file and boolean key holding the subscription flag; a missing key reads as not
     * subscribed.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
		setContentView(R.layout.activity_saved_work);
        getWindow().addFlags(1024);

        // Subscribed users get no ads: the shared flag is set as if an interstitial were showing,
        // and the banner container's layout height is set to zero so it takes no space.
        if (getSubscribeValueFromPref()){
            //user is subscribed
            MainUiScreen.mIntersterialAd_showing=true;
            adContainer = findViewById(R.id.ad_view_container);
            ViewGroup.LayoutParams params = adContainer.getLayoutParams();
            params.height = 0;
        }
        else {
            // Ads are set up only when the consent preferences exist and hold consent true; if the
            // preferences object is null, an AdmobConsent is created instead and no banner or
            // interstitial is started here.
            if (AdmobConsent.sharedPreferences_consent != null) {

                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    MainUiScreen.mIntersterialAd_showing = false;

                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });


                    loadBannerAd();
                    lottieAdLayout = findViewById(R.id.rel_lottie_ad);

                    // The loading overlay and the interstitial are only started while this app's
                    // process is in the foreground.
                    if (!isApplicationSentToBackground(SavedWorkActivity.this)) {
                        try {
                        lottieAdLayout.setVisibility(View.VISIBLE);
                        if (MyApplicationClass.interstitialAd_admob != null) {

                            // After a two-second wait the foreground check runs again, because the
                            // user may have left during the delay; the overlay is hidden whether
                            // or not the ad is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isApplicationSentToBackground(SavedWorkActivity.this)) {
                                        MyApplicationClass.interstitialAd_admob.show(SavedWorkActivity.this);
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                    lottieAdLayout.setVisibility(View.INVISIBLE);

                                }
                            }, 2000);


                            // The callback keeps MainUiScreen.mIntersterialAd_showing in step with
                            // the ad: true while shown or clicked, false once dismissed; a failure
                            // to show only hides the overlay.
                            MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    lottieAdLayout.setVisibility(View.INVISIBLE);

                                    MainUiScreen.mIntersterialAd_showing = false;
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    lottieAdLayout.setVisibility(View.INVISIBLE);
                                    Log.d("TAG", "The ad failed to show.");

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d("TAG", "The ad was shown.");
                                    MainUiScreen.mIntersterialAd_showing = true;
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    MainUiScreen.mIntersterialAd_showing = true;
                                }
                            });
                        } else {
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }
                        }
                        catch (Exception e){
                            lottieAdLayout.setVisibility(View.INVISIBLE);

                        }
                    }

                }
            } else {
                new AdmobConsent(SavedWorkActivity.this);
            }
        }


		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		relLayout = (RelativeLayout) findViewById(R.id.rel);
		emptyLayout=(RelativeLayout) findViewById(R.id.rel1);
		gridView = (GridView) findViewById(R.id.gridView1);
		// Screen width in pixels is kept for the adapter, which sizes each tile from it.
		displayMetrics = getResources().getDisplayMetrics();
		screenWidth = this.displayMetrics.widthPixels;
		screenHeight = this.displayMetrics.heightPixels;

		set();
	}

    /**
     * Adds a fresh AdView to the container and defers the request with post(), so it runs after
     * layout, when getAdSize() can read the container's real width.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Request a collapsible anchored adaptive banner.
                        Bundle extras = new Bundle();
                        // The collapsible extra asks for a banner that collapses toward the bottom
                        // edge.
                        extras.putString("collapsible", "bottom");
                        AdRequest adRequest =
                                new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .build();

                        AdSize adSize = getAdSize();
                        // Set the adaptive ad size on the ad view.
                        adView.setAdSize(adSize);

                        // Start loading the ad in the background.
                        adView.loadAd(adRequest);
                        // The listener's callbacks only log whether the banner came back
                        // collapsible.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                System.out.println("#### Banner Ad Failed " + (adView.isCollapsible() ? " YES " : "not !!!! "));
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Log.i(
                                        "ContentValues",
                                        String.format(
                                                "The last loaded banner is %scollapsible.",
                                                (adView.isCollapsible() ? " YES " : "not !!!! ")));
                                System.out.println("#### Banner Ad " + (adView.isCollapsible() ? " YES " : "not !!!! "));

                            }
                        });
                    }
                });
    }

    /**
     * Turns the container width from pixels into density-independent pixels for an anchored
     * adaptive banner. The variable widthPixels holds the screen density, so a 1080-pixel
     * container at density 2.75 gives 1080 / 2.75 = 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.density;

        int adWidth = (int) (adContainer.getWidth());

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidth == 0) {
            adWidth = outMetrics.widthPixels;
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidth / widthPixels));
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Reads the subscription status from preferences.
     */
    private boolean getSubscribeValueFromPref(){
        SharedPreferences pref = getPreferenceObject();
        boolean isSubscribed = pref.getBoolean(SUBSCRIBE_KEY, false);
        return isSubscribed;
    }


    /**
     * Removes an image through MediaStore: it looks up the _ID of the row whose DATA column equals
     * the file's absolute path and deletes that content URI. If no row matches, nothing happens;
     * any exception, including a null cursor, shows a toast telling the user to delete the file by
     * hand.
     */
    private void DeleteImage(File file) {

		String[] projection = {MediaStore.Images.Media._ID};
		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = {file.getAbsolutePath()};
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = SavedWorkActivity.this.getContentResolver();
		try (Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null)) {
			if (c.moveToFirst()) {
				long id = c.getLong(
						c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Uri deleteUri = ContentUris.withAppendedId(queryUri, id);
				contentResolver.delete(deleteUri, null, null);
				c.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Unable to delete this photo. Please delete in file manager.", Toast.LENGTH_LONG).show();

		}
	}


	/**
	 * Decodes one Bitmap per path through its MediaStore content URI and appends it to bitmaps in
	 * path order. A path without a matching row, or whose stream cannot be opened, adds nothing.
	 */
	private void DisplayToImageView(ArrayList<String> imagePaths) {

		for(int i=0;i<imagePaths.size();i++) {
			File imgFile = new File(imagePaths.get(i));

			String[] projection = {MediaStore.Images.Media._ID};
			String selection = MediaStore.Images.Media.DATA + " = ?";
			String[] selectionArgs = {imgFile.getAbsolutePath()};

			Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Cursor c = this.getContentResolver().query(queryUri, projection, selection, selectionArgs, null);
			if (c.moveToFirst()) {
				Uri imageUri = null;
				long imageId = c.getLong(
						c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				 imageUri =
						ContentUris.withAppendedId(queryUri, imageId);

				InputStream imagestream = null;
				try {
					imagestream = SavedWorkActivity.this.getContentResolver().openInputStream(
							imageUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				Bitmap photo;

				if (imagestream != null) {
					photo = BitmapFactory.decodeStream(imagestream);
					bitmaps.add(photo);
					try {
						imagestream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The cursor is closed on every pass, whether or not a row matched.
			c.close();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Teardown clears the children of the root layout, empties the cache directory, then
        // requests finalization and a garbage collection.
        RelativeLayout rel_name_delete_dialog_box = (RelativeLayout) findViewById(R.id.rel_main);
        rel_name_delete_dialog_box.removeAllViewsInLayout();
		deleteCache(this);
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

        // The shared ad flag is re-derived from the subscription preference on every resume, true
        // when subscribed and false otherwise, and onResume always ends by rebuilding the grid
        // with set().
        if (getSubscribeValueFromPref()){
            //user subscribed
            MainUiScreen.mIntersterialAd_showing=true;

        }
        else {
            MainUiScreen.mIntersterialAd_showing=false;
        }

		// A non-null shareImageUri means an API 33+ view or share just came back; the MediaStore
		// row for the file at selectedPosition is then deleted and shareImageUri cleared so this
		// runs once. If that file no longer exists, shareImageUri stays set.
		if(shareImageUri!=null){
			System.out.println("############ shareImageUri not null");
			if (Build.VERSION.SDK_INT >= 33) {
				File file = new File((String) imagePaths.get(selectedPosition));
				if (file.exists()) {
					DeleteImage(file);
					shareImageUri=null;
				}
			}
		}

		set();

	}

	/**
	 * Returns true only when this app's process is not in the foreground. Any exception counts as
	 * foreground.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		try {
			ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(processInfo);
			// getMyMemoryState fills in the importance of this app's own process, so only
			// IMPORTANCE_FOREGROUND counts as in front and every other importance counts as
			// background.
			if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	@SuppressLint("Range")
	public void set() {
		// Each call starts from empty lists and no adapter, so repeated calls never duplicate
		// items.
		bitmaps.clear();
		imagePaths.clear();
		gridView.setAdapter(null);
		// On API 29 and above every image row's DATA path is scanned and kept only if it contains
		// the fixed Pictures/PassportPhotoMaker/PassportPhotoMaker_ prefix and the file still
		// exists; saveBitmap writes its copies under that folder and name prefix, so they appear
		// here too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			Uri imageUri;
			String absolutePathOfImage = null;
			String[] projection = {MediaStore.Images.Media.DATA};
			imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);

			while (cursor.moveToNext()) {
                absolutePathOfImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                System.out.println("#### absolutePathOfImage all " + absolutePathOfImage);
                if (absolutePathOfImage.trim().contains("/storage/emulated/0/Pictures/PassportPhotoMaker/PassportPhotoMaker_")) {
                    File file = new File(absolutePathOfImage);
                    if(file.exists()){
                        imagePaths.add(absolutePathOfImage);
                    }
                    System.out.println("#### absolutePathOfImage true " + absolutePathOfImage);
                }

			}
			cursor.close();

			// Bitmaps are decoded only after the cursor is closed, with one media query per kept
			// path.
			DisplayToImageView(imagePaths);
			if (bitmaps.size() > 0) {
				ImageAdapter imageAdapter = new ImageAdapter(this);
				this.gridView.setAdapter(imageAdapter);
				// The grid scrolls to its last item, the end of the order returned by the query.
				this.gridView.smoothScrollToPosition(this.bitmaps.size() - 1);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			//below 29

			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/PassportPhotoMaker");
			// Below API 29 the app folder is listed directly; names containing Temp are skipped,
			// and a path is added only together with a non-null decoded bitmap, so the two lists
			// stay aligned by index.
			int limit = 0;
			Bitmap bitmap = null;
			if (f.listFiles() != null) {//checking a file is available or not?
				limit = f.listFiles().length;
				System.out.println("@@@@@@@@@ path " + limit);

				for (int i = 0; i < limit; i++) { // For Fetch image from folder and set in array
					if (!(f.listFiles()[i].getAbsolutePath().contains("Temp")) && f.listFiles()[i].getAbsolutePath().contains("PassportPhotoMaker_")) {//skip temporary file from list
						bitmap = BitmapFactory.decodeFile(f.listFiles()[i].getAbsolutePath());
						System.out.println("########## path " + f.listFiles()[i].getAbsolutePath());
						if (bitmap != null) {
							this.bitmaps.add(bitmap);
							this.imagePaths.add(f.listFiles()[i].getAbsolutePath());
						}
					}
				}
				if (this.bitmaps.size() > 0) {
					ImageAdapter imageAdapter = new ImageAdapter(this);
					this.gridView.setAdapter(imageAdapter);
					this.gridView.smoothScrollToPosition(this.bitmaps.size() - 1);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A missing or unreadable folder, where listFiles returns null, shows the empty
				// layout.
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}




	/**
	 * Adapter over the activity's parallel lists; its count is the number of decoded bitmaps and
	 * each item's id is its position.
	 */
	public class ImageAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		private Context con;

		public ImageAdapter(Context c) {
			this.con = c;
		}

		public int getCount() {
			return SavedWorkActivity.this.bitmaps.size();
		}

		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		public long getItemId(int position) {
			return (long) position;
		}

		/**
		 * Inflates a tile only when no recycled view is given, then looks up the child views again
		 * on every call. Tile width is a third of the screen width and height is 30 pixels more,
		 * for example 360 by 390 on a 1080-pixel-wide screen.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View vi;
			if (convertView == null) {
				this.inflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = this.inflater.inflate(R.layout.savedworklist, null);
			} else {
				vi = convertView;
			}
			Holder holder = new Holder();
			holder.saveLayout= vi.findViewById(R.id.rel_save);
			holder.imageView = vi.findViewById(R.id.imageView1);
			holder.shareButton = vi.findViewById(R.id.share);
			holder.deleteButton = vi.findViewById(R.id.delete);
			holder.saveLayout.getLayoutParams().width = SavedWorkActivity.this.screenWidth / 3;
			holder.saveLayout.getLayoutParams().height = (SavedWorkActivity.this.screenWidth / 3) + 30;
			holder.imageView.setImageBitmap((Bitmap) SavedWorkActivity.this.bitmaps.get(position));

            String path = (String)SavedWorkActivity.this.imagePaths.get(position);
            String name = path.substring(path.lastIndexOf("/") + 1);

            // position is captured by each listener, so a click acts on the item the tile was
            // bound to at that time.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (sdkVersion<33){

                        SavedWorkActivity.this.selectedPosition = position;

                        selectedFileName = (String) imagePaths.get(SavedWorkActivity.this.selectedPosition);
                        selectedFileName = selectedFileName.substring(selectedFileName.lastIndexOf("/") + 1);
						String path2 = (String)imagePaths.get(position);
						Uri imgUri = Uri.parse(path2);
						selectedUri = Uri.parse("file://"+imgUri);
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(selectedUri, "image/*");
							startActivity(intent);
						} catch (Exception e) {
						}

					}
					else {
						// On API 33 and above the bitmap is written as a new MediaStore image in
						// the chosen format and that content URI is opened instead; keeping it in
						// shareImageUri makes onResume run its cleanup when the viewer returns.
						System.out.println("@@@@@@@@@@@ t");
						SavedWorkActivity.this.selectedPosition = position;

						selectedFileName = (String) imagePaths.get(SavedWorkActivity.this.selectedPosition);
						System.out.println("############ name " + selectedFileName);

						// The extension is taken before the path is cut to a name; for
						// .../PassportPhotoMaker_12.JPEG it gives jpeg.
						selectedExtension = selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1).toLowerCase();
						selectedFileName = selectedFileName.substring(selectedFileName.lastIndexOf("/") + 1);



						Uri uri = saveBitmap((Bitmap) SavedWorkActivity.this.bitmaps.get(position));
						shareImageUri =uri;
						// A null URI means saveBitmap failed; a toast replaces the viewer and
						// shareImageUri stays null, so onResume does nothing.
						if (uri == null) {
							Toast.makeText(SavedWorkActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(shareImageUri, "image/*");
							startActivity(intent);
						} catch (Exception e) {
						}

					}


				}
			});
			
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (sdkVersion<33){

						SavedWorkActivity.this.selectedPosition = position;

						selectedFileName = (String) imagePaths.get(SavedWorkActivity.this.selectedPosition);
						selectedFileName = selectedFileName.substring(selectedFileName.lastIndexOf("/") + 1);
						String path2 = (String)imagePaths.get(position);
						Uri imgUri = Uri.parse(path2);
						selectedUri = Uri.parse("file://"+imgUri);

						// The chooser sends the file as image/png; setFlags replaces any earlier
						// flags with the read grant and addFlags then adds the write grant.
						Intent intent = new Intent(Intent.ACTION_SEND);
						Uri uri = selectedUri;
						intent.setType("image/png");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.putExtra(Intent.EXTRA_TEXT, "Passport Photo Maker");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Created by Passport Photo Maker App");
						intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivity(Intent.createChooser(intent, "Passport Photo Maker"));
					}
					else {
						System.out.println("@@@@@@@@@@@ t");
						SavedWorkActivity.this.selectedPosition = position;

						selectedFileName = (String) imagePaths.get(SavedWorkActivity.this.selectedPosition);
						System.out.println("############ name " + selectedFileName);

						selectedExtension = selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1).toLowerCase();
						selectedFileName = selectedFileName.substring(selectedFileName.lastIndexOf("/") + 1);



						Uri uri = saveBitmap((Bitmap) SavedWorkActivity.this.bitmaps.get(position));
						shareImageUri =uri;
						if (uri == null) {
							Toast.makeText(SavedWorkActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
							return;
						}
						ShareImage();
					}
				}
			});
			
			// Delete stores the raw path as selectedUri, which delete() uses below API 29, then
			// asks for confirmation; the dialog reads the path again from imagePaths by index.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					selectedUri = Uri.parse((String)SavedWorkActivity.this.imagePaths.get(position));
					SavedWorkActivity.this.showDeletedialogbox(position);
				}
			});
			return vi;
		}
		/**
		 * Plain holder for one tile's views; it is rebuilt on every getView call and not stored on
		 * the view.
		 */
		public class Holder
		{
			RelativeLayout saveLayout;
			ImageView imageView;
			ImageButton shareButton;
			ImageButton deleteButton;
		}
	}

	/**
	 * Shares whatever shareImageUri holds at call time, so it must be set first; the declared type
	 * is image/png for every format.
	 */
	public void ShareImage() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = shareImageUri;
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, "Passport Photo Maker");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Created by Passport Photo Maker App");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "Passport Photo Maker"));
	}
	
	/**
	 * Deletion below API 29: the file is removed on a background thread and then scanned so the
	 * media store can update its entry, and onPostExecute rebuilds the grid on the main thread
	 * once that is done. selectedUri must already hold the path, as the delete button sets it.
	 */
	public void delete() {
		final File file = new File(selectedUri.getPath());
		new AsyncTask<Void, Void, Void>() {
			public Void doInBackground(Void... unused) {
				String path_ = SavedWorkActivity.this.selectedUri.getPath();
				if (file.exists()) {
					file.delete();
					MediaScannerConnection.scanFile(SavedWorkActivity.this.getApplicationContext(), new String[]{path_}, null, null);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				SavedWorkActivity.this.set();
			}
		}.execute(new Void[0]);
	}
	
	public void deleteCache(Context context) {
		try {
			deleteDir(context.getCacheDir());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Deletes a directory tree depth first and stops at the first child that cannot be deleted,
	 * returning false; a plain file is deleted directly, and null or a path that is neither file
	 * nor directory returns false. If list() returns null the loop throws, and deleteCache
	 * swallows the exception.
	 */
	public boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteDir(new File(dir, children[i]))) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir == null || !dir.isFile()) {
			return false;
		} else {
			return dir.delete();
		}
	}
	
	/**
	 * Closes the screen; it takes a View so it can serve as a layout click handler.
	 */
	public void goBack(View v) {
		finish();
	}



	/**
	 * Confirms deletion of the image at index. On API 29 and above the MediaStore row for that
	 * path is removed only if the file exists; below it the work goes to delete(), which reads
	 * selectedUri rather than index.
	 */
	public void showDeletedialogbox(final int index) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SavedWorkActivity.this);
		dialog.setTitle("Delete Image !!!");
		dialog.setMessage("Do you want to delete image ?");
		dialog.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

					File file = new File((String) imagePaths.get(index));
					if (file.exists()) {
						DeleteImage(file);
					}
				}
				else {
					SavedWorkActivity.this.delete();
					return;
				}

				// On Q and above the grid is rebuilt right away. Below Q, delete() rebuilds it once the file is gone.
				SavedWorkActivity.this.set();
			}
		});
		dialog.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Writes finalBitmap as a new image and returns its URI, or null on failure. The name is
	 * PassportPhotoMaker_ plus a random number from 0 to 999, for example
	 * PassportPhotoMaker_417.png.
	 */
	public Uri saveBitmap(Bitmap finalBitmap) {

		FileOutputStream fos = null;
		FileOutputStream out = null;

		Random random = new Random();
		int No = random.nextInt(1000);
		Uri uri = null;

		try {
			// On API 29 and above a MediaStore row is inserted under Pictures/PassportPhotoMaker
			// and the bitmap is compressed at quality 100 into its stream, in the format matching
			// selectedExtension. An extension other than png, jpg, jpeg or webp sets no name or
			// type and writes nothing. A null selectedExtension makes the switch throw before the
			// insert, and the outer catch then returns null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

				ContentResolver resolver = this.getContentResolver();
				ContentValues contentValues = new ContentValues();
				switch (this.selectedExtension) {

					case "png":
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + No + ".png");
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
						break;
					case "jpg":
					case "jpeg":
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + No + ".jpeg");
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
						break;
					case "webp":
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + No + ".webp");
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
						break;
				}
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");
				uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				try {
					// A null insert result or stream throws here and is caught below, turning the
					// result into null; the stream is closed in every case.
					Objects.requireNonNull(uri);
					fos = (FileOutputStream) resolver.openOutputStream(uri);
					switch (this.selectedExtension) {

						case "png":
							finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							break;
						case "jpg":
						case "jpeg":
							finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							break;
						case "webp":
							finalBitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
							break;
					}
					Objects.requireNonNull(fos);
				}catch (FileNotFoundException e) {
					e.printStackTrace();
					uri = null;
				} catch (Exception exception){
					uri = null;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else {

				// Below API 29 the image is always saved as PNG in the PassportPhotoMaker folder
				// on external storage, which mkdirs creates when missing; a null or recycled
				// bitmap returns null at once.
				if (finalBitmap == null || finalBitmap.isRecycled())
					return null;
				File extBaseDir = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
				if (!extBaseDir.exists()) {
					//noinspection ResultOfMethodCallIgnored
					extBaseDir.mkdirs();
				}
				File file = new File(extBaseDir, String.format("%s_%d.png", "PassportPhotoMaker", No));
				// A file left over from an earlier save with the same random number is kept, and
				// the new file gets a time suffix instead.
				if (file.exists())
					file = new File(extBaseDir, file.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
				// A file that still exists after the rename is deleted and recreated empty; a new
				// file is simply created by the stream below.
				if (file.exists() && file.delete()) {
					try {
						//noinspection ResultOfMethodCallIgnored
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Any failure while opening or writing returns null before the media store is told
				// about the file.
				try {
					out = new FileOutputStream(file);
					finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception exception){
					return null;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				uri = Uri.fromFile(file.getAbsoluteFile());
				ContentValues values = new ContentValues(3);
				values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
				try {
					this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
				}
			}
		} catch (Exception exception) {

		}

		return uri;
	}
}

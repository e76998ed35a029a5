/*
 * Runs the main wallpaper screen: a loading dialog and a four-second timer come first, then the
 * start interstitial, a banner and a native-ad request, and then a connectivity check that starts
 * the background fill task. The task parses wallpaper items into
 * UIApplication.listOfParsedWallpaperItems and builds listOfItemsWithAds, a list of rows holding
 * two wallpaper indexes each, with native-ad rows between them when ads are present.
 * setListViewAdapter copies those rows into the adapter, which inflates either a two-thumbnail row
 * or an ad row, and a tapped thumbnail opens ImageSliderEditorActivity. The fill can start from
 * two places, the connectivity check or the native-ad callback, and the fillingListOnCreateStarted
 * and filledWithNativeAds flags keep both from starting it. The camera and gallery buttons check
 * the storage permission, start capture or pick intents with request codes 0 and 1, and pass the
 * resulting path to the editor.
 */
package com.symelin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import customComponents.AutoResizeTextView;
import customComponents.CountDownTimer;

import helper.AdHelper;
import helper.Utils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import models.ListItem;

import parser.WallpapersParser;

public class MainActivity extends Activity implements View.OnClickListener, AdHelper.AdsListener {

	/**
	 * Used for the connectivity check before the fill starts and again before a thumbnail tap
	 * opens the editor.
	 */
	ConnectivityManager cm;
	/**
	 * Records which button asked for the storage permission, so the permission result and the
	 * "Yes" retry resume the camera or the gallery.
	 */
	boolean	isCamera;
	ListView listOfItems;
	/**
	 * Set when the loading dialog is cancelled; doInBackground returns early on it, onPostExecute
	 * skips its error dialog on it, and both callbacks clear it.
	 */
	boolean fillingListTaskCancelled;
	int		NATIVE_ADS_ROWS_SKIPPER = 2;			//a native ad is shown after every NATIVE_ADS_ROWS_SKIPPER rows
	RelativeLayout rlAdViewHolder;
	ImageButton camera, gallery;
	/**
	 * Holds the file the camera writes to, or the path resolved from the gallery URI;
	 * openImageInEditor and the gallery result read it.
	 */
	String imagePath;
	/**
	 * While true, a further thumbnail tap is ignored; a one-second timer clears it after each
	 * launch of the editor.
	 */
	boolean itemAlreadyClicked;
	Uri chosenImageUri;
	/**
	 * Static row list that the fill task clears and rebuilds; the adapter gets a copy, so clearing
	 * this list does not empty the visible rows.
	 */
	public static ArrayList<ListItem> listOfItemsWithAds;
	Runnable	runnable;
	FillListWithItemsTask fillListWithItemsTask;
	ProgressDialog loading;
	boolean		filledWithNativeAds;
	/**
	 * Ads fetched from AdHelper in initNativeAds; the fill task reads them to decide how many ad
	 * rows to insert.
	 */
	ArrayList<NativeAd>		nativeAds;
	/**
	 * The adapter's own copies of the ad list and row list, rebuilt on every setListViewAdapter
	 * call.
	 */
	ArrayList<NativeAd>		localNativeAdsList;
	ArrayList<ListItem>		localListOfItemsWithAds;
	/**
	 * The four-second start timer; cancelled by the loading dialog's cancel and by initNativeAds
	 * when ads arrive first.
	 */
	CountDownTimer checkForNativeAdsTimer;
	boolean		isInActivity;
	/**
	 * True only when AdHelper returned a non-empty ad list.
	 */
	boolean		nativeAdsAvailable;
	/**
	 * Raised when a fill is started and lowered 500 ms after the adapter is set, so the
	 * connectivity path and the ad callback cannot start two fills at the same time.
	 */
	boolean		fillingListOnCreateStarted;
	
	TextView privacyPolicyTextView;
	
	Handler handler = new Handler();
	
	/**
	 * Builds the screen, starts loading the start interstitial, then shows the loading dialog and
	 * arms the start timer whose onFinish does the ad setup and the first connectivity check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		Utils.darkSoftKey(this);
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The resource string must hold a plain integer, because Integer.parseInt throws
		// NumberFormatException on anything else.
		NATIVE_ADS_ROWS_SKIPPER = Integer.parseInt(getString(R.string.nativeAdsRowsSkipper));
		rlAdViewHolder = (RelativeLayout) findViewById(R.id.rlAdViewHolder);
		listOfItems = (ListView) findViewById(R.id.listOfItems);
		
		// Cleared here so the start timer's onFinish goes ahead unless back is pressed during the
		// four-second wait.
		backPressed = false;
		// Loading begins now so the interstitial can be ready when the timer shows it at onFinish.
		AdHelper.getInstance(this).loadStartInterstitial();
		
		loading = new ProgressDialog(MainActivity.this);
        loading.setMessage(getString(R.string.loading_msg));
		loading.setCanceledOnTouchOutside(false);
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog stops the start timer and a running fill task and
                // then closes the activity.
                if(checkForNativeAdsTimer != null)
                	checkForNativeAdsTimer.cancel();
                if(fillListWithItemsTask != null && !fillListWithItemsTask.isCancelled())
                {
                	// Raised before cancel so that a doInBackground which has not yet reached its
                	// check after parsing returns without building rows.
                	fillingListTaskCancelled = true;
                	fillListWithItemsTask.cancel(true);
                }
                finish();
            }
        });
       
		if(loading != null)
		{
			loading.show();
			if(checkForNativeAdsTimer != null)
				checkForNativeAdsTimer.cancel();
			checkForNativeAdsTimer = null;
			
			// Runs its work once in onFinish after 4000 ms; onTick does nothing.
			checkForNativeAdsTimer = new CountDownTimer(4000, 4000) {
			    public void onTick(long millisUntilFinished) 
			    {
			    }

			    public void onFinish() 
			    {
			    	if(!backPressed)
			    	{
			    		AdHelper.getInstance(MainActivity.this).showStartInterstitial();
			    		AdHelper.getInstance(MainActivity.this).addBanner(rlAdViewHolder);
			    		// Passes this activity as the AdsListener, whose nativeListen callback
			    		// forwards to initNativeAds.
			    		AdHelper.getInstance(MainActivity.this).initializeNativeAds(getResources().getInteger(R.integer.nativeAdsNum), MainActivity.this);	
			    		// Starts the fill only if no native-ad callback has started it already.
			    		checkForInternetAndProceed();
			    	}
			    }
			 }.start();
		}
		camera = (ImageButton) findViewById(R.id.camera_btn);
		gallery = (ImageButton) findViewById(R.id.gallery_btn);

		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		
		// Wires the underlined privacy link below the buttons.
		adjustPrivacyPolicyText();
	}

	/**
	 * Starts the fill only when a network is connected, no fill has started or finished with ads,
	 * and AdHelper does not yet report native ads loaded; in that last case the fill is left to
	 * initNativeAds. Offline, it shows a retry dialog instead.
	 */
	void checkForInternetAndProceed()
	{
		if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
		{
			if(!filledWithNativeAds && !fillingListOnCreateStarted && !AdHelper.nativeAdsLoaded)
			{
				fillingListOnCreateStarted = true;
				fillListWithItems();
			}
		}
		else
		{
			// Hidden so the retry dialog is visible; that dialog cannot be cancelled, so the user
			// has to pick retry or cancel.
			if(loading != null && loading.isShowing())
				loading.hide();
			AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
			dialog.setMessage(getString(R.string.no_internet_msg));
			dialog.setCancelable(false)
					.setPositiveButton(getString(R.string.dialog_retry),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Retrying calls this method again, which shows a fresh dialog
									// if the device is still offline.
									checkForInternetAndProceed();
								}
							})
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									finish();
								}
							});
			dialog.create();
			dialog.show();
		}
	}
	
	/**
	 * Reached through nativeListen when ads arrive; with a non-empty ad list and no fill started
	 * or finished with ads, it cancels the start timer and starts the fill so the rows include ad
	 * rows.
	 */
	public void initNativeAds() 
	{
		nativeAds = AdHelper.getInstance(MainActivity.this).getNativeAds();
		nativeAdsAvailable = nativeAds != null && nativeAds.size() > 0;

		if (nativeAdsAvailable && !filledWithNativeAds && !fillingListOnCreateStarted) 
		{
			fillingListOnCreateStarted = true;
			if (checkForNativeAdsTimer != null)
				checkForNativeAdsTimer.cancel();
			checkForNativeAdsTimer = null;
		
			fillListWithItems();
		}
	}
	
	/**
	 * Only the exit ad is reloaded on each resume.
	 */
	public void onResume(){
		super.onResume();
		isInActivity = true;
		AdHelper.getInstance(MainActivity.this).onReload(AdHelper.EXIT_AD_ONLY);
	}
	
	public void onStop()
	{
		super.onStop();
		isInActivity = false;
		
		// Pending callbacks are removed only when the activity is really finishing, not on a plain
		// stop.
		if(isFinishing())
		{		
			if(handler != null)
				handler.removeCallbacks(runnable);
		}		
	}
	
	/**
	 * Read by the start timer's onFinish to skip the ad setup and the fill after back was pressed.
	 */
	boolean backPressed = false;
	public void onBackPressed()
	{	
		// super is not called, so back does not finish the activity here; it only raises the flag
		// and shows the exit interstitial.
		backPressed = true;
		AdHelper.getInstance(MainActivity.this).showAppExitInterstitial();
	}
	
	public void onPause()
	{
		super.onPause();
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void fillListWithItems()
	{
		fillListWithItemsTask = new FillListWithItemsTask();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			fillListWithItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			fillListWithItemsTask.execute(new Void[0]);
	}
	
	/**
	 * Returns 1 on success, -2 when parsing gives a null or empty list, and -1 on any exception;
	 * onPostExecute sets the adapter only for a positive result.
	 */
	public class FillListWithItemsTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			// Shown again here because a retry from the error dialog starts a fresh task after the
			// dialog was hidden.
			loading.show();
		}
		
		@Override
		protected void onCancelled()
		{
			fillingListTaskCancelled = false;
		}
		
		@Override
		protected Integer doInBackground(Void... unused)
		{
			Integer resultToReturn = 1;
			try
			{
				// Both lists are cleared before the new parse so no rows from an earlier run
				// remain.
				if(UIApplication.listOfParsedWallpaperItems != null)
					UIApplication.listOfParsedWallpaperItems.clear();
				if(listOfItemsWithAds != null)
					listOfItemsWithAds.clear();

				// Parses the wallpaper items for the category named in the string resources.
				UIApplication.listOfParsedWallpaperItems = new WallpapersParser().parseXML(getApplicationContext(), getString(R.string.wallpaper_category));
				if(UIApplication.listOfParsedWallpaperItems == null || (UIApplication.listOfParsedWallpaperItems != null && UIApplication.listOfParsedWallpaperItems.size() == 0))
					resultToReturn = -2;
				else
				{
					// Checked once after parsing; a cancel raised after this point does not stop
					// the row building.
					if (fillingListTaskCancelled) 
						return resultToReturn;

					int firstIndex = 2;										//indexes 0 and 1 fill the first row
					listOfItemsWithAds = new ArrayList<ListItem>();	
					int nativeCounter = 0;									//counter used to follow indexes of native ads
				
					// The first row always holds indexes 0 and 1; with a single parsed item, index
					// 1 is out of range and the adapter hides the right thumbnail.
					ListItem tempListItem = new ListItem(ListItem.Type.REGULAR);
					tempListItem.arrayOfWallpaperIndexes.add(0);
					tempListItem.arrayOfWallpaperIndexes.add(1);
					listOfItemsWithAds.add(tempListItem);
					
					if (nativeAds != null && nativeAds.size() > 0) 
					{	//if native ads is not null or isEmpty, fill the list with banners in every NATIVE_ADS_ROWS_SKIPPER row
						int i = firstIndex;
						// Rounds the item count down to a multiple of two times
						// NATIVE_ADS_ROWS_SKIPPER; with 23 items and a skipper of 2 the limit is
						// 23 - 23 % 4 = 20.
						int iterationsLimit = UIApplication.listOfParsedWallpaperItems.size() - UIApplication.listOfParsedWallpaperItems.size() % (NATIVE_ADS_ROWS_SKIPPER * 2);
												
						// Each pass adds one ad row and then NATIVE_ADS_ROWS_SKIPPER rows of two;
						// with 23 items, a skipper of 2 and 3 ads, i takes 2, 6 and 10, and the
						// loop stops when the ads run out, with index 13 filled.
						while (i < iterationsLimit && nativeCounter < nativeAds.size()) 
						{
							if(nativeAds != null && nativeAds.size() > 0 && nativeCounter < nativeAds.size()) 
							{
								filledWithNativeAds = true;
								ListItem tempListItem1 = new ListItem(ListItem.Type.NATIVE_AD);
								// The key is the size before add, which is this row's final
								// position, so the adapter's lookup by its position argument finds
								// the ad index.
								tempListItem1.mapOfNativeAdIndexInOriginList.put(listOfItemsWithAds.size(), nativeCounter++);
								// The row layout is stored under the same position key that
								// getView uses when it inflates the row.
								tempListItem1.mapOfNativeAdLayoutAlign.put(listOfItemsWithAds.size(), R.layout.native_ad_holder);
								listOfItemsWithAds.add(tempListItem1);
							}
							
							for(int k = 0; k < NATIVE_ADS_ROWS_SKIPPER; k++)
							{
								tempListItem = new ListItem(ListItem.Type.REGULAR);
								for(int j = 0; j < 2; j++)
									tempListItem.arrayOfWallpaperIndexes.add(i + k * 2 + j);
								listOfItemsWithAds.add(tempListItem);
							}

							// Moves past the indexes the rows of this pass used.
							i += NATIVE_ADS_ROWS_SKIPPER * 2;
						}

						//Adding remaining items to the list
						tempListItem = listOfItemsWithAds.get(listOfItemsWithAds.size() - 1);
						// The last row is a regular one, either the first row [0,1] when the loop
						// never ran or the last row of the final pass; in the 3-ad trace this
						// gives 13.
						int lastFilledIndex = tempListItem.arrayOfWallpaperIndexes.get(tempListItem.arrayOfWallpaperIndexes.size() - 1);
						// Counts the remaining full pairs from the parsed list size; e.g. 23
						// wallpapers and lastFilledIndex 9 gives (23 - 1 - 9) / 2 = 6 rows.
						int celeIteracije = (UIApplication.listOfParsedWallpaperItems.size() - 1 - lastFilledIndex) / 2;
						// Is 1 when an odd number of items remains; in the trace (23 - 1 - 13) % 2
						// = 1, so a final one-item row is needed.
						int ostatak = (UIApplication.listOfParsedWallpaperItems.size() - 1 - lastFilledIndex) % 2;
						for(i = 0; i < celeIteracije; i++) 
						{
							tempListItem = new ListItem(ListItem.Type.REGULAR);
							for(int j = 0; j < 2; j++)
								tempListItem.arrayOfWallpaperIndexes.add(lastFilledIndex + 1 + i * 2 + j);
							listOfItemsWithAds.add(tempListItem);
						}
						
						//Adding last item incomplete into the list
						tempListItem = listOfItemsWithAds.get(listOfItemsWithAds.size() - 1);
						// Re-read after the paired rows, so it now points at the last paired
						// index, 21 in the trace.
						lastFilledIndex = tempListItem.arrayOfWallpaperIndexes.get(tempListItem.arrayOfWallpaperIndexes.size() - 1);
						if(ostatak > 0) 
						{
							tempListItem = new ListItem(ListItem.Type.REGULAR);
							// Adds the one index left over, 22 in the trace, as a one-item row.
							for(i = lastFilledIndex + 1; i < UIApplication.listOfParsedWallpaperItems.size(); i++)
								tempListItem.arrayOfWallpaperIndexes.add(i);
							listOfItemsWithAds.add(tempListItem);
						}
					}
					else
					{
						// Without ads, rows of two follow the first row; 7 items give (7 - 1) / 2
						// = 3 rows, [2,3], [4,5] and [6,7], and the adapter hides index 7 because
						// it is out of range.
						int numOfFullIterations = (UIApplication.listOfParsedWallpaperItems.size() - 1) / 2;
						for(int k = 0; k < numOfFullIterations; k++)
						{
							tempListItem = new ListItem(ListItem.Type.REGULAR);
							for(int j = 0; j < 2; j++)
								tempListItem.arrayOfWallpaperIndexes.add(2 + k * 2 + j);
							listOfItemsWithAds.add(tempListItem);
						}
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any failure in parsing or row building ends in the retry dialog through
				// onPostExecute.
				resultToReturn = -1;
			}
			return resultToReturn;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			if (result > 0) 
				setListViewAdapter();			
			else
			{
				if(loading != null && loading.isShowing())
					loading.hide();
				// The error dialog is skipped after a user cancel; its retry button starts a new
				// task, and its cancel button closes the activity.
				if (!fillingListTaskCancelled)
					new AlertDialog.Builder(MainActivity.this)
							.setMessage(getString(R.string.fetching_wallpapers_dialog_error))
							.setPositiveButton(
									getString(R.string.dialog_retry),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											fillListWithItems();
										}
									})
							.setNegativeButton(
									getString(R.string.dialog_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
			}
			// Cleared on every path so that a later fill starts with the flag down.
			fillingListTaskCancelled = false;
		}
	}
	
	/**
	 * Gives the adapter new lists holding the current rows and ads, so later clearing of the
	 * static row list leaves the displayed rows intact. With an empty row list the adapter is left
	 * as it was, but the loading dialog is still hidden.
	 */
	void setListViewAdapter() 
	{
		if (listOfItemsWithAds != null && listOfItemsWithAds.size() > 0) 
		{
			if(localListOfItemsWithAds != null)
			{
				localListOfItemsWithAds.clear();
				localListOfItemsWithAds = null;
			}
			localListOfItemsWithAds = new ArrayList<ListItem>();
			localListOfItemsWithAds.addAll(listOfItemsWithAds);
			
			if(localNativeAdsList != null)
			{
				localNativeAdsList.clear();
				localNativeAdsList = null;
			}
			// An empty ad list is enough when no ads exist, because ad rows are only built when
			// ads were present.
			localNativeAdsList = new ArrayList<NativeAd>();
			if(nativeAds != null && nativeAds.size() > 0)
			{
				localNativeAdsList = new ArrayList<NativeAd>();
				localNativeAdsList.addAll(nativeAds);
			}
						
			listOfItems.setAdapter(new WallPapersAdapter(localListOfItemsWithAds, localNativeAdsList));
		}
		
		// After 500 ms the start guard is lowered and the loading dialog hidden, so a later ad
		// callback or a retry can start a new fill.
		new CountDownTimer(500, 100) {
		    public void onTick(long millisUntilFinished) {
		    }

		    public void onFinish() {
		    	fillingListOnCreateStarted = false;
		    	if(loading != null && loading.isShowing())
					loading.hide();
		    }
		 }.start();
	}
	
	/**
	 * Empties any earlier capture file and then starts the capture intent with that file as
	 * EXTRA_OUTPUT; the result arrives in onActivityResult under request code 0.
	 */
	public void startCamera() {
		Intent icamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File storeFile = Utils.getStoreFile(getApplicationContext());
		if(storeFile != null)
		{
			if (storeFile.exists()) {
	        	  try {
					if (storeFile.delete()) {
					  storeFile.createNewFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
		}
		// Stored so that the capture result can open this same file in the editor.
		imagePath = storeFile.getAbsolutePath();
		icamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(storeFile));
		try {
			startActivityForResult(icamera, 0);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.camera_activity_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openGallery() {
		// Picks from external images; the result arrives in onActivityResult under request code 1.
		Intent igallary = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		igallary.setType("image/*");
		try {
			startActivityForResult(igallary, 1);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.gallery_activity_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.camera_btn){
			if (hasCamera(this.getApplicationContext())) {
				 // Above Lollipop MR1, storage permission is checked at runtime; isCamera records
				 // the button so the permission result reopens the right source.
				 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					 if(!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						 requestForCameraPermission();
						 isCamera = true;
					 }else{
						 startCamera();
					 }
				 }else{
					 startCamera();
				 }
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == R.id.gallery_btn){
			String state = Environment.getExternalStorageState();
			// The gallery needs mounted external storage; otherwise a dialog appends the storage
			// state to its message.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					 if(!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						 requestForSpecificPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,101);
						 isCamera = false;
					 }else{
						 openGallery();
					 }
				 }else{
					 openGallery();
				 }
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setMessage(
								getString(R.string.external_storage_message)
										+ state).setCancelable(true)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.create();
				dialog.show();
			}
		}
		// The tag was set by the adapter to the wallpaper index shown in that thumbnail.
		if(v instanceof ImageView && v.getTag() != null) 
		{	
			if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
			{
				if(!itemAlreadyClicked)
				{
					// Locks out a second launch for one second, so a double tap opens the editor
					// once.
					itemAlreadyClicked = true;
					Intent intent = new Intent(MainActivity.this, ImageSliderEditorActivity.class);
					intent.putExtra("positionInGrid", ((Integer) v.getTag()).intValue());
					startActivity(intent);
					
					new android.os.CountDownTimer(1000, 100) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							itemAlreadyClicked = false;
						}
					}.start();
				}
			}
			else
			{
				new AlertDialog.Builder(MainActivity.this)
				.setMessage(getString(R.string.no_internet_msg))
				.setPositiveButton(getString(R.string.dialog_retry),
						new DialogInterface.OnClickListener() {
							// Retry only closes the dialog; the thumbnail has to be tapped again.
							public void onClick(
									DialogInterface dialog,
									int which) {
									
							}
						})
				.setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
			}
		}
	}
	
	/**
	 *  opens the editor with the image stored at imagePath.
	 *  Shows an error toast if that fails.
	 */
	public void openImageInEditor(int requestCode) {
		try {
			// Builds a file URI from imagePath, which startCamera set to the capture file.
			File f = new File(imagePath);
			Uri contentUri = Uri.fromFile(f);
			Intent editActivityIntent = new Intent(MainActivity.this, ImageSliderEditorActivity.class);
			editActivityIntent.putExtra("imagePath", imagePath);
			// The request code is passed so the editor can tell a camera image (0) from a gallery
			// image (1).
			editActivityIntent.putExtra("requestCode", requestCode);
			editActivityIntent.putExtra("contentUri", contentUri);
			startActivity(editActivityIntent);
			
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, getString(R.string.loading_captured_image_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Result will be received from the camera and gallery intents.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture or pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: // from Camera
				UIApplication.isEditMode = true;
				// If the permission is missing when the capture returns, it is requested instead
				// and the editor does not open.
				if (checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					openImageInEditor(requestCode);
				}else{
					requestForCameraPermission();
				}
				break;
			case 1: // from Gallery
				UIApplication.isEditMode = true;

				try {
					// Throws if the picker returned no data; the catch below tells the user.
					chosenImageUri = data.getData(); // get the image URI
					// Resolves the file path from the media DATA column; a URI with no matching
					// row throws, and the catch below shows the toast.
					imagePath = getPath(chosenImageUri);
					// Paths containing "http" are refused with a toast instead of opening the
					// editor.
					if(!checkIfImageIsURL(imagePath))
					{
						Intent editActivityIntent = new Intent(MainActivity.this, ImageSliderEditorActivity.class);
						editActivityIntent.putExtra("imagePath", imagePath);
						editActivityIntent.putExtra("requestCode", requestCode);
						editActivityIntent.putExtra("contentUri", chosenImageUri);
						startActivity(editActivityIntent);
					}
					else
						Toast.makeText(MainActivity.this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
				} catch (Exception e) {		
					e.printStackTrace();
					Toast.makeText(MainActivity.this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
				}
				break;
		default:
			break;
		}
	}
}

	/**
	 * checking if the user have a particular permission or not
	 * @param permission - the permission String
	 * @return true if the user already have that permission
	 */
	private boolean checkIfAlreadyhavePermission(String permission){
			// Uses the compatibility check, which gives the same answer on API levels without
			// runtime permissions.
			int result = ContextCompat.checkSelfPermission(this, permission);
			return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * request the required permission first time if needed before opening the camera
	 */
	private void requestForCameraPermission(){

			// Uses code 101 like the gallery request, so onRequestPermissionsResult relies on
			// isCamera to decide what to open.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
	}

	private void requestForSpecificPermission(String permisson,int code){
			ActivityCompat.requestPermissions(this, new String[] {permisson}, code);
	}

	/**
	 * receiving the permission dialog result
	 * @param requestCode - the request code
	 * @param permissions - the permission String
	 * @param grantResults - the result of the permission dialog whether granted or not
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		 // Only code 101 is handled here; a grant resumes camera or gallery according to isCamera,
		 // and a refusal shows a dialog offering to ask again.
		 switch (requestCode) {
       case 101:{
           // grantResults is empty when the request is interrupted, which counts as refused.
           if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               if(isCamera){
								 startCamera();
							 }else{
								 openGallery();
							 }
           }else{
               showPermissionDialog("Storage permission is required to load your photos. \n\n Would you like to allow this permission?");
           }
			return;
		}
		default:
							super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * show a permission dialog with the given message
	 * @param message - the message to be shown into the permission dialog
	 */
	public void showPermissionDialog(String message){

			// "Yes" repeats the same storage request for the source in isCamera; "No" only
			// dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Permission denied");
			builder.setMessage(message);
			builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
							 if(isCamera){
								 requestForCameraPermission();
								}else{
								 requestForSpecificPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,101);
								}
					 }
			});
			builder.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
					 }
			});

			AlertDialog alert = builder.create();
			alert.show();
	}

	/**
	 *  checking if the device have a camera or not
	 * @param context - the context of the activity
	 * @return true if device has a camera
	 */
	public static boolean hasCamera(Context context) {
		// Checks the platform camera feature flag, not whether a camera app is installed.
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
	
	/**
	 * getting the path of an Uri
	 * @param uri - the uri of the gallery 
	 * @return - the string path of that uri
	 */
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle; only the DATA column of the
		// first row is read.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * check if th selected image is taken from a link (URL)
	 * @param selectedImagePath - the path
	 * @return true if it has http in the link
	 */
	public static boolean checkIfImageIsURL(String selectedImagePath) {
		// Matches the substring anywhere in the path, not only as a prefix.
		return selectedImagePath.contains("http");
	}
	
	
	
	/**
	 * View holder for a two-thumbnail row, kept in the row view's tag so recycled views skip
	 * findViewById.
	 */
	class RegularItemHolder
	{
		ImageView imgLeft;
		ImageView imgRight;
	}
	
	/**
	 * View holder for an ad row, kept in the row view's tag like the regular holder.
	 */
	class NativeAdItemHolder
	{
		RelativeLayout rlNativeAdHolder;
		ImageView imgNativeAdShadow;
		ImageView imgNativeAdButtonShadow;
		ImageView imgNativeAd;
		ImageView imgNativeAdTitleBackground;
		RelativeLayout rlNativeAdImageHolder;
		RelativeLayout rlMustViewHolder;
		AutoResizeTextView txtNativeAdTitle;
		AutoResizeTextView txtNativeAdButton;
	}
	
	/**
	 * Serves two row kinds from the row list: type 1 for regular rows and type 2 for ad rows, each
	 * with its own holder.
	 */
	private class WallPapersAdapter extends BaseAdapter {
		LayoutInflater					inflater;
		DisplayImageOptions				options;
		ArrayList<ListItem> listOfWallpapers;
		/**
		 * Zero-length animations with fillAfter hold fixed translucency on the ad layers: 85 % on
		 * the button shadow, 90 % on the title background and 70 % on the AdChoices shadow.
		 */
		AlphaAnimation	alpha_85 = new AlphaAnimation(0.85F, 0.85F );
		AlphaAnimation	alpha_90 = new AlphaAnimation(0.90F, 0.90F );
		AlphaAnimation	alpha_70 = new AlphaAnimation(0.70F, 0.70F );
		ArrayList<NativeAd>		localListOfNativeAds;
		int 				prev = 0;
		/**
		 * Reassigned on each ad-row bind from the row's position map before being used to index
		 * the ad list.
		 */
		int 				nativeAdIndexCounter = 0;

		WallPapersAdapter(ArrayList<ListItem> listOfWallpapers, ArrayList<NativeAd> localListOfNativeAds) 
		{
			inflater = LayoutInflater.from(getApplicationContext());
			// From API 10 to 16 the thumbnails are not cached in memory; every level decodes to
			// RGB_565 and scales EXACTLY.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) 
			{
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_picture).showImageForEmptyUri(R.drawable.no_picture).showImageOnFail(R.drawable.no_picture).cacheInMemory(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
			} 
			else 
			{
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_picture).showImageForEmptyUri(R.drawable.no_picture).showImageOnFail(R.drawable.no_picture).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
			}
			this.listOfWallpapers = listOfWallpapers;
			this.localListOfNativeAds = localListOfNativeAds;
			alpha_70.setDuration(0);
			alpha_70.setFillAfter(true);
			alpha_85.setDuration(0);
			alpha_85.setFillAfter(true);
			alpha_90.setDuration(0);
			alpha_90.setFillAfter(true);
		}

		@Override
		public int getCount() {
			return listOfWallpapers.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
          // ListView needs view types from 0 to count - 1, so returning 1 and 2 needs a count of
          // 3.
          return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return listOfWallpapers.get(position).type == ListItem.Type.REGULAR ? 1 : 2;
		}
		
		public int getDominantColor(Bitmap bitmap){
            // Takes the centre pixel as the colour; a 1080x1920 bitmap is sampled at (540, 960).
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            return pixel;
		}
		
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() 
		{
			
			@Override
			public void onLoadingStarted(String imageUri, View view) 
			{
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
			{
				if (failReason != null && failReason.getCause() instanceof SocketTimeoutException) 
				{
					
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) 
			{
				
			}
		};
		
		ImageLoadingListener nativeAdImageLoadingListener = new ImageLoadingListener() 
		{
			
			@Override
			public void onLoadingStarted(String imageUri, View view) 
			{
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
			{
			
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{				
				// The ad image's tag holds its shadow ImageView, set in getView, so the loaded
				// cover also fills the shadow.
				if(view != null && view instanceof ImageView)
				{					
					ImageView imgNativeAdShadow = (ImageView) view.getTag();	
					imgNativeAdShadow.setImageBitmap(loadedImage);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) 
			{
				
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its holder when given, and otherwise inflates the row for its
			// type; every row is then sized to a third of the screen.
			View currentView = convertView;
			int type = getItemViewType(position);
			if(type == 1)
			{
				RegularItemHolder holder = null;	
				if(currentView == null)
				{
					holder = new RegularItemHolder();
					currentView = inflater.inflate(R.layout.regular_list_item, parent, false);
					assert currentView != null;
					holder.imgLeft = (ImageView) currentView.findViewById(R.id.imgLeft);
					holder.imgRight = (ImageView) currentView.findViewById(R.id.imgRight);
					currentView.setTag(holder);
				}
				else
					holder = (RegularItemHolder) currentView.getTag();
				
				// Reset on each bind because a recycled row may have had a thumbnail hidden for an
				// out-of-range index.
				holder.imgLeft.setVisibility(View.VISIBLE);
				holder.imgRight.setVisibility(View.VISIBLE);
				
				holder.imgLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imgRight.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Tags are set only for indexes inside the parsed list; onClick reads them as the
				// grid position.
				if (listOfWallpapers.get(position).arrayOfWallpaperIndexes != null && listOfWallpapers.get(position).arrayOfWallpaperIndexes.size() >= 1 && listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(0) < UIApplication.listOfParsedWallpaperItems.size())
					holder.imgLeft.setTag(listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(0));	
				if(listOfWallpapers.get(position).arrayOfWallpaperIndexes != null && listOfWallpapers.get(position).arrayOfWallpaperIndexes.size() == 2 && listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(1) < UIApplication.listOfParsedWallpaperItems.size())
				{
					holder.imgRight.setTag(listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(1));
				}
					
				// The left index must be 0 or more and the right one above 0, and both must be
				// below the item count; otherwise that thumbnail is hidden, as with the right side
				// of the final one-item row.
				if(listOfWallpapers.get(position).arrayOfWallpaperIndexes.size() >= 1 && listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(0) >= 0 && listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(0) < UIApplication.listOfParsedWallpaperItems.size())
					ImageLoader.getInstance().displayImage(UIApplication.listOfParsedWallpaperItems.get(listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(0)).thumbNailURL, holder.imgLeft, options, imageLoadingListener);
				else
					holder.imgLeft.setVisibility(View.INVISIBLE);
				
				if(listOfWallpapers.get(position).arrayOfWallpaperIndexes.size() >= 2  && listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(1) > 0 &&  listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(1) < UIApplication.listOfParsedWallpaperItems.size())
					ImageLoader.getInstance().displayImage(UIApplication.listOfParsedWallpaperItems.get(listOfWallpapers.get(position).arrayOfWallpaperIndexes.get(1)).thumbNailURL, holder.imgRight, options, imageLoadingListener);
				else
					holder.imgRight.setVisibility(View.INVISIBLE);
				
				// Both thumbnails route taps to the activity's onClick.
				holder.imgLeft.setOnClickListener(MainActivity.this);	
				holder.imgRight.setOnClickListener(MainActivity.this);	
			}
			else if(type == 2)
			{
				NativeAdItemHolder holder = null;	
				if(currentView == null)
				{
					holder = new NativeAdItemHolder();
					// The layout id is looked up by position in the map the fill task filled; a
					// recycled ad view keeps its earlier layout.
					currentView = inflater.inflate(listOfWallpapers.get(position).mapOfNativeAdLayoutAlign.get(position), parent, false);
					assert currentView != null;
					holder.imgNativeAd = (ImageView) currentView.findViewById(R.id.imgNativeAd);
					holder.imgNativeAdShadow = (ImageView) currentView.findViewById(R.id.imgNativeAdShadow);
					holder.imgNativeAdButtonShadow = (ImageView) currentView.findViewById(R.id.imgNativeAdButtonShadow);
					holder.imgNativeAdTitleBackground = (ImageView) currentView.findViewById(R.id.imgNativeAdTitleBackground);
					holder.txtNativeAdTitle = (AutoResizeTextView) currentView.findViewById(R.id.txtNativeAdTitle);
					holder.txtNativeAdButton = (AutoResizeTextView) currentView.findViewById(R.id.txtNativeAdButton);
					holder.rlNativeAdImageHolder = (RelativeLayout) currentView.findViewById(R.id.rlNativeAdImageHolder);
					holder.rlMustViewHolder = (RelativeLayout) currentView.findViewById(R.id.rlMustViewHolder);
					holder.rlNativeAdHolder = (RelativeLayout) currentView.findViewById(R.id.rlNativeAdHolder);
					currentView.setTag(holder);
				}
				else
					holder = (NativeAdItemHolder) currentView.getTag();

				// Turns the row position into the index of its ad in the adapter's own ad list.
				if (listOfWallpapers.get(position).mapOfNativeAdIndexInOriginList != null)
					nativeAdIndexCounter = listOfWallpapers.get(position).mapOfNativeAdIndexInOriginList.get(position);

				// SETTING ALPHA OF THE BACKGROUND LAYERS
				holder.imgNativeAdButtonShadow.startAnimation(alpha_85);
				holder.imgNativeAdTitleBackground.startAnimation(alpha_90);
				
				// Links the shadow to the ad image so nativeAdImageLoadingListener can copy the
				// loaded bitmap into it.
				holder.imgNativeAd.setTag(holder.imgNativeAdShadow);
				holder.txtNativeAdTitle.setText(localListOfNativeAds.get(nativeAdIndexCounter).getAdTitle());
				holder.txtNativeAdButton.setText(localListOfNativeAds.get(nativeAdIndexCounter).getAdCallToAction());
				 
				// Only the button and the cover image are made clickable, and they are registered
				// for interaction with the whole ad holder.
				List<View> clickableViews = new ArrayList<View>();
				clickableViews.add(holder.txtNativeAdButton);
				clickableViews.add(holder.imgNativeAd);
				//remove user's access to the background of the ad
				localListOfNativeAds.get(nativeAdIndexCounter).registerViewForInteraction(holder.rlNativeAdHolder, clickableViews);
				
				// A new AdChoicesView is built on each bind; the container is emptied first so
				// recycled rows do not stack old views.
				View mustView = new AdChoicesView(MainActivity.this, localListOfNativeAds.get(nativeAdIndexCounter), true);

				if(mustView != null)
				{
					holder.rlMustViewHolder.removeAllViews();
					
					ImageView imgMustViewShadow = new ImageView(MainActivity.this);
					imgMustViewShadow.setBackgroundColor(Color.BLACK);
					imgMustViewShadow.setScaleType(ImageView.ScaleType.FIT_XY);
					imgMustViewShadow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					// The container takes the AdChoices view's layout params so it matches that
					// view's size.
					holder.rlMustViewHolder.setLayoutParams(mustView.getLayoutParams());
					imgMustViewShadow.startAnimation(alpha_70);
					holder.rlMustViewHolder.addView(imgMustViewShadow);
					holder.rlMustViewHolder.addView(mustView);
				}
				
				// Loads the ad cover with the same options as the thumbnails; the listener then
				// mirrors it into the shadow.
				ImageLoader.getInstance().displayImage(localListOfNativeAds.get(nativeAdIndexCounter).getAdCoverImage().getUrl(), holder.imgNativeAd, options, nativeAdImageLoadingListener);
			}
			
			// Each row is screen-wide and a third of the screen tall, rounded up; a 1920-pixel
			// screen gives 640-pixel rows.
			currentView.setLayoutParams(new AbsListView.LayoutParams(UIApplication.screenWidth, (int)Math.ceil(UIApplication.screenHeight/3.0)));
			
			return currentView;
		}
	}

	@Override
	public void nativeListen() 
	{
		// The AdsListener callback passes straight to initNativeAds, which may start the fill with
		// ads.
		initNativeAds();
	}
	
	/**
	 * Underlines the privacy text by adding the paint flag and opens the URL from string resources
	 * only when it is non-empty; any failure to start a viewer is ignored.
	 */
	private void adjustPrivacyPolicyText(){
		
		privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
		
		//underline the text
		privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String privacyUrl = getString(R.string.privacyUrl);
				if (privacyUrl != null && privacyUrl.length() > 0) {
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
						startActivity(browserIntent);
					} catch (Exception e) {
					}
				}

			}
		});
		
	}
}

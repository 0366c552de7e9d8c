/*
 * Connects a Cocos2d-x game to Android services. It covers memory queries, share, email, rate and
 * browser intents, package and signing lookups, Firebase Analytics event bundles and remote-config
 * reads. A single instance is created lazily and reached through getInstance, and initWithActivity
 * must run before most calls. That method stores the activity in a static field that most methods
 * use without a null check, builds the review manager, and takes a memory snapshot that
 * isLowEndPhone later compares against remote thresholds. openWebUrl, sendEmail, doRate and
 * initRemoteConfig post their work to the UI thread, while the share methods call startActivity on
 * the caller's thread. Ad details stored by recordRewardAdsInfo and setPlacement stay in instance
 * fields until logEventAdsReward reads them.
 */
package org.cocos2dx.cpp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import t3.a_2;

public class UtilsDeleagte {

	/**
	 * Created on the first getInstance call and returned by every later call, so all callers share
	 * the same fields.
	 */
	private static UtilsDeleagte instance = null;


	/**
	 * Return codes of getAPNType. A result of -1 there means no active network, or a network type
	 * that is neither mobile nor Wi-Fi.
	 */
	static int WIFI = 1;
	static int CMWAP = 2;
	static int CMNET = 3;

	private final String TAG = "UtilsDeleagte";

	private a_2 mReviewManager = null;
	/**
	 * Static, so it outlives the instance fields and stays null until initWithActivity runs.
	 * getAvailMemory and getFreeMemory guard against null, but most other methods dereference it
	 * directly.
	 */
	private static Cocos2dxActivity mActivity;

	/**
	 * Values in MiB, captured once in initWithActivity and never refreshed. isLowEndPhone compares
	 * these snapshots, not live figures, and both stay 0.0 if initWithActivity was never called.
	 */
	private double mAvaildMem = 0.0, mTotaldMem = 0.0;

	/**
	 * Lazily creates the shared instance on first use. Later calls return the same object, so
	 * state set through one caller is seen by all.
	 */
	public static UtilsDeleagte getInstance() {
		if (instance == null) {
			instance = new UtilsDeleagte();
		}

		return instance;
	}

	/**
	 * Must be called before the other methods. The activity is stored first because both the
	 * review manager and the system-service lookup below need it.
	 */
	public void initWithActivity(Cocos2dxActivity activity) {
		mActivity = activity;

		// mReviewManager is built here from the activity and is used later only by doRateByInApp.
		mReviewManager = com.google.android.play.core.review.a_2.a(mActivity);


		ActivityManager manager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memInfo);
		// Converts bytes to MiB by dividing by 1024 twice. For example, a totalMem of 6442450944
		// bytes becomes 6144.0.
		mAvaildMem = memInfo.availMem / 1024.0 / 1024.0;
		mTotaldMem = memInfo.totalMem / 1024.0 / 1024.0;

		Log.i(TAG, String.format("mAvaildMem:%.4f, mTotaldMem:%.4f", mAvaildMem, mTotaldMem));
	}

	/**
	 * Queries the system for currently available memory on each call, unlike the snapshot in
	 * mAvaildMem. It returns 0 when no activity has been set.
	 */
	public float getAvailMemory() {
	    if(mActivity == null){
	        return 0;
	    }
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// convert to MB by dividing by 1024*1024 (since base is a power of 2):
		float availMemMB = mi.availMem / 1048576.0f;
		Log.i(TAG, "getAvailMemory() >> "+ availMemMB);
		return availMemMB;
	}

	/**
	 * Only logs JVM heap figures (max, total, free, used and headroom, in whole MiB through
	 * integer division) and then the device figure from getAvailMemory. The returned string is
	 * always empty.
	 */
	public String getMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		Log.i("==tag==", "最大可用内存:" + runtime.maxMemory() / 1024 / 1024 + "M");
		Log.i("==tag==", "当前可用内存:" + runtime.totalMemory() / 1024 / 1024 + "M");
		Log.i("==tag==", "当前空闲内存:" + runtime.freeMemory() / 1024 / 1024 + "M");
		Log.i("==tag==", "当前已使用内存:" + (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024 + "M");
		Log.i("==tag==", "剩余可用内存: " + (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / 1024 / 1024);

		getAvailMemory();
		return "";
	}

	/**
	 * Same query as getAvailMemory, but returns 1024 instead of 0 when no activity has been set.
	 * Callers therefore see a non-zero fallback before initialization.
	 */
	public float getFreeMemory() {
		float availMemMB = 1024;
		if(mActivity != null) {
			ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// convert to MB by dividing by 1024*1024 (since base is a power of 2):
			availMemMB = mi.availMem / 1048576.0f;

			Log.i(UtilsDeleagte.class.getSimpleName(), "getFreeMemory() >> availMem:" + availMemMB);
		}

		return availMemMB;
	}

	/**
	 * Requests review info through mReviewManager. When the completed task passes its check, the
	 * resulting ReviewInfo is handed back to mReviewManager together with the activity. Otherwise
	 * it falls back to opening the store page.
	 */
	private void doRateByInApp() {
		String TAG = "doRateByInApp";
		logDebug(TAG + " 111");
		mReviewManager.a().a(task -> {

			if (task.g()) {
				logDebug(TAG + " 111");
				ReviewInfo reviewInfo = task.e();
				logDebug(TAG + " 22");
				// The completion listener is empty, so the caller gets no signal about whether a
				// review was shown.
				mReviewManager.b(mActivity, reviewInfo).a(task1 -> {
					// Nothing to do once the review flow finishes.
				});
			} else {
				logDebug(TAG + " 333");
				// Fall back to the store page.
				doRateByAppStore();
			}
		});
	}

	/**
	 * Uses the web store URL when Google Play services report SUCCESS, and the market: scheme
	 * otherwise. Either way, startActivity throws if nothing can handle the intent, and nothing
	 * here catches it.
	 */
	private void doRateByAppStore() {
		logDebug("doRateByAppStore");
        String packageName = mActivity.getPackageName();
        if(isGooglePlayServicesAvailable()) {
        	logDebug("doRateByAppStore 111");
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } else {
        	logDebug("doRateByAppStore 222");
        	mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
	}

	/**
	 * Any status other than SUCCESS, such as missing or update-required, counts as unavailable.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(mActivity);
		return status == ConnectionResult.SUCCESS;
	}
	
    /**
     * A filepath containing "/" is taken as a full path and copied to share.png in the external
     * cache, overwriting the previous copy; if the copy fails, nothing is shared. Any other value is
     * taken as a name under DCIM/Screenshots. If external storage is not mounted, path stays null
     * and nothing is shared.
     */
    public void doShareImage( final String filepath, final String shareText, final String title){
        String path = null;
        // A path containing a slash is treated as an absolute source file, and a bare name is
        // treated as relative to the screenshots folder. A null filepath falls to the else branch.
        if(filepath != null && filepath.contains("/")) {
            File fileDir = Cocos2dxActivity.getContext().getExternalCacheDir();
            // Copy the image into the external cache directory before sharing it.
            File file = new File(fileDir, "share.png");
            Log.i("share file type is", file.getAbsolutePath() );
            //暂存设备
            try (InputStream inputStream = new FileInputStream(filepath);
                 OutputStream outputStream = new FileOutputStream(file)) {

                int byteRead=0;

                byte[] buffer=new byte[1024];

                // Copies in chunks of up to 1024 bytes and writes exactly byteRead bytes, so the
                // last partial chunk is not padded.
                while((byteRead=inputStream.read(buffer,0,1024))!=-1){

                    outputStream.write(buffer,0,byteRead);

                }

                outputStream.flush();

            }catch(Exception e){

                Log.e("ERROR",String.valueOf(e.getMessage()));
                // Any failure in opening, reading or writing ends the method before an intent is
                // built. The try-with-resources block closes both streams first.
                return;

            }

            path = file.getPath();
        }else {

            // If external storage is mounted, look for the file in the screenshots folder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                String mainPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (mainPath.isEmpty())
                    return;

                // For example, filepath "shot.png" becomes mainPath +
                // "/DCIM/Screenshots/shot.png". A null filepath would be appended as the text
                // "null".
                path = mainPath + "/DCIM/Screenshots/";
                path += filepath;
            }
        }
		try {
			if (path != null && !path.isEmpty()) {
				Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The authority is the package name plus ".provider". getUriForFile throws if no
				// matching provider covers this file's directory, and that exception is caught and
				// logged below.
				targetedShareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity,
						mActivity.getPackageName() + ".provider", new File(path))).addFlags(
						Intent.FLAG_GRANT_READ_URI_PERMISSION
				);
				targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				targetedShareIntent.setType("image/*");
				// The read-URI grant was added to the inner intent so the app picked from the
				// chooser can open the content URI.
				mActivity.startActivity(Intent.createChooser(targetedShareIntent, "Share"));
			}
		} catch (Exception e) {
			Log.e("ERROR",String.valueOf(e.getMessage()));
		}

    }
    
    /**
     * Builds a plain-text ACTION_SEND wrapped in a chooser. Any exception, such as a null
     * mActivity or no matching activity, is swallowed silently.
     */
    public void doShareText(final String shareText, final String title){
		Log.i("UtilsDeleagte", "55555");
		try{
	        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
	        targetedShareIntent.setType("text/plain");
	        mActivity.startActivity(Intent.createChooser(targetedShareIntent, "Share"));
		} catch(Exception e) {
			
		}
    }
	/**
	 * Posts to the UI thread, so it returns before the intent is started. Parse or launch failures
	 * are only printed.
	 */
	public void openWebUrl(final String url) {
		mActivity.runOnUiThread(()-> {

			try {
				Uri webpage = Uri.parse(url);

				Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
				mActivity.startActivity(myIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Reads the first-install and last-update times in epoch milliseconds and logs them raw and
	 * formatted. The return value is an empty string on both the success and failure paths.
	 */
	public String getAppInstallTime() {
		
		try {
			PackageManager pm = mActivity.getApplicationContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			long firstInstallTime = pi.firstInstallTime;
			long lastUpdateTime = pi.lastUpdateTime;
			
			Log.i(TAG, "getAppInstallTime firstInstallTime:" + String.valueOf(firstInstallTime));
			Log.i(TAG, "getAppInstallTime lastUpdateTime:" + String.valueOf(lastUpdateTime));
			
			// The "hh" pattern is a 12-hour clock without an AM/PM marker, so 14:05 formats as
			// "02:05".
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
			String strFirstInstallTime = sdf.format(new Date(firstInstallTime));
			String strLastUpdateTime = sdf.format(new Date(lastUpdateTime));

			Log.i(TAG, "getAppInstallTime strFirstInstallTime:" + strFirstInstallTime);
			Log.i(TAG, "getAppInstallTime strLastUpdateTime:" + strLastUpdateTime);
			return "";
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getPlacement(){
		Log.i(TAG, "getPlacement: _placement = " +_placement);
		return _placement;
	}

	public void setPlacement(String placement) {
		Log.i(TAG, "setPlacement: placement = " + placement );
		_placement = placement;
	}

	/**
	 * Maps the active network to the codes above. No active network gives -1. Mobile gives CMNET
	 * when the extra info equals "cmnet" ignoring case, and CMWAP otherwise, including when the
	 * extra info is null. Wi-Fi gives WIFI, and any other type stays -1.
	 */
	public int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			Log.e(TAG, "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = CMNET;
			} else {
				netType = CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		}
		return netType;
	}

	/**
	 * Does nothing when no activity is set. Otherwise it wipes the named preferences file and
	 * relaunches the app's launch activity.
	 */
	public void deleteLocalUserData(){
	    if(mActivity != null){
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
            // apply() writes asynchronously, so the relaunch below can start before the data
            // reaches disk. The in-memory preferences are already cleared at that point.
            sharedPreferencesEdit.clear().apply();

            Intent i = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
            // CLEAR_TOP brings the launch activity forward and finishes the activities above it in
            // the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(i);
        }
    }

	public String getCurThreadName(){
		return Thread.currentThread().getName();
	}

	/**
	 * Falls back to "1.0" when the lookup throws, including when mActivity is null.
	 */
	public String getAppVersion(){
		String version = "1.0";
		try{
			String packageName  = mActivity.getPackageName();
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		}catch(Exception e ){
		}
		return version;
	}

	/**
	 * Produces text such as "(BRAND MODEL, Android RELEASE, Version versionName, Language en)".
	 * The language is the two-letter code of the default locale.
	 */
	public String getAppEnvInfo() {
		String language = Locale.getDefault().getLanguage();
		String release = Build.VERSION.RELEASE; // android系统版本号
		String model = Build.MODEL; // 手机型号
		String info = String.format("(%s %s, Android %s, Version %s, Language %s)", Build.BRAND, model, release,
				getInstance().getAppVersion(), language);
		logDebug(info);
		return info;
	}

	/**
	 * Hashes only the first signing certificate and returns 40 lowercase hex characters. It
	 * returns null when there are no signatures or when the lookup or digest setup throws.
	 */
	public String getSignatureSHA1(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			if (signs.length > 0) {
				sha1.update(signs[0].toByteArray());
				byte[] digest = sha1.digest();
				return bytesToHex(digest);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each byte becomes two lowercase hex digits. Negative bytes format as unsigned values, so
	 * (byte)-1 gives "ff" and 10 gives "0a".
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuilder buf = new StringBuilder();
		for (byte b : bytes) {
			buf.append(String.format("%02x", b));
		}
		Log.i("UtilsDeleagte", "getSignatureSHA1.bytesToHex:" + buf.toString());
		return buf.toString();
	}

    ///============firebase analytics:

	private String _ad_network = "";
	/**
	 * Written by setPlacement and read by getPlacement and logEventAdsReward. Like _ad_network and
	 * _adunit, it starts empty and keeps its last value across events.
	 */
	private String _placement = "";
	private String _adunit = "";

	/**
	 * The ad network and the ad unit are stored for the next logEventAdsReward.
	 */
	public void recordRewardAdsInfo(String adNetwork,String adUnit){
		Log.i(TAG, "recordRewardAdsInfo: s1 = " + adNetwork);
		Log.i(TAG, "recordRewardAdsInfo: s2 = " + adUnit);
		_ad_network = adNetwork;
		_adunit = adUnit;
	}

    /**
     * Each logging method below builds a fresh Bundle and ends by passing the name and bundle to
     * FirebaseAnalytics.getInstance(mActivity).a.
     */
    public void logEventName(String name){
		Log.i(TAG, "logEventName:" + name);
    	Bundle bundle = new Bundle();
    	bundle.putString("name", name);
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

	/**
	 * The value is stored as a string, not an int. For example, 42 is sent as "42".
	 */
	public void logEventNameValue(String name, int value){
		Log.i(TAG, "logEventNameValue:" + name + " value:" + String.valueOf(value));
		Bundle bundle = new Bundle();
		bundle.putString("value", String.valueOf(value));
		FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
	}

	/**
	 * Parameter keys come from the caller. If two keys are equal, the later putString replaces the
	 * earlier value in the Bundle.
	 */
	public void logEventNameSSSS(String name, 
			String keyAction, String actionValue, 
			String keyId, String idValue, 
			String keyCount, String countValue, 
			String keyRmbValue, String rmbValue) {

		Log.i(TAG, String.format("logEventNameSSSS(%s, %s, %s, %s, %s, %s, %s, %s, %s)", 
				name,
				keyAction, actionValue,
				keyId, idValue,
				keyCount, countValue,
				keyRmbValue, rmbValue));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyAction, actionValue);
    	bundle.putString(keyId, idValue);
    	bundle.putString(keyCount, countValue);
    	bundle.putString(keyRmbValue, rmbValue);
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

	/**
	 * The four string pairs go in as strings, and only integerValue is stored with an int type.
	 */
	public void logEventNameSSSSI(String name, 
			String keyPlayerId, String playerIdValue,
			String keyAction, String actionValue,
			String keySourceId, String sourceIdValue, 
			String keySecondaryId, String secondaryIdValue, 
			String keyInteger, int integerValue) {

		Log.i(TAG, String.format("logEventNameSSSSI(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %d)", 
				name,
				keyPlayerId, playerIdValue,
				keyAction, actionValue,
				keySourceId, sourceIdValue,
				keySecondaryId, secondaryIdValue,
				keyInteger, integerValue));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyPlayerId, playerIdValue);
    	bundle.putString(keyAction, actionValue);
    	bundle.putString(keySourceId, sourceIdValue);
    	bundle.putString(keySecondaryId, secondaryIdValue);
    	bundle.putInt(keyInteger, integerValue);
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

	/**
	 * Five string pairs, then one int and one double, each keeping its numeric type in the Bundle.
	 */
	public void logEventNameSSSSSID(String name,
			String key1, String value1,
			String key2, String value2,
			String key3, String value3,
			String key4, String value4,
			String key5, String value5,
			String keyInteger, int integerValue,
			String keyDouble, double doubleValue) {

		Log.i(TAG, String.format("logEventNameSSSSSID(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %d, %s, %f)",
				name,
				key1, value1,
				key2, value2,
				key3, value3,
				key4, value4,
				key5, value5,
				keyInteger, integerValue,
				keyDouble, doubleValue));

    	Bundle bundle = new Bundle();
    	bundle.putString(key1, value1);
    	bundle.putString(key2, value2);
    	bundle.putString(key3, value3);
    	bundle.putString(key4, value4);
    	bundle.putString(key5, value5);
    	bundle.putInt(keyInteger, integerValue);
    	bundle.putDouble(keyDouble, doubleValue);
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Converts all three ints to strings. logEventNameIIIEx below takes the same arguments but
     * stores them as ints, so the two produce different parameter types under the same keys.
     */
    public void logEventNameIII(String name, 
			String keyKingdomId, int kingdomIdValue, 
			String keyPlayerId, int playerIdValue, 
			String keyValue, int value) {

		Log.i(TAG, String.format("logEventNameIII(%s, %s, %d, %s, %d, %s, %d)", 
				name,
				keyKingdomId, kingdomIdValue, 
				keyPlayerId, playerIdValue, 
				keyValue, value));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyKingdomId, String.valueOf(kingdomIdValue));
    	bundle.putString(keyPlayerId, String.valueOf(playerIdValue));
    	bundle.putString(keyValue, String.valueOf(value));

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    public void logEventNameIIIEx(String name,
			String keyKingdomId, int kingdomIdValue,
			String keyPlayerId, int playerIdValue,
			String keyValue, int value) {

		Log.i(TAG, String.format("logEventNameIIIEx(%s, %s, %d, %s, %d, %s, %d)",
				name,
				keyKingdomId, kingdomIdValue,
				keyPlayerId, playerIdValue,
				keyValue, value));

    	Bundle bundle = new Bundle();
    	bundle.putInt(keyKingdomId, kingdomIdValue);
    	bundle.putInt(keyPlayerId, playerIdValue);
    	bundle.putInt(keyValue, value);

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Package-private. The four ints are sent as strings.
     */
    void logEventNameIIII(String name,
			String keyKingdomId, int kingdomIdValue,
			String keyPlayerId, int playerIdValue,
			String keyPlayerTotal, int playerTotalValue,
			String keyPlayerHighest, int playerHighestValue) {

		Log.i(TAG, String.format("logEventNameIII(%s, %s, %d, %s, %d, %s, %d, %s, %d)",
				name,
				keyKingdomId, kingdomIdValue,
				keyPlayerId, playerIdValue,
				keyPlayerTotal, playerTotalValue,
				keyPlayerHighest, playerHighestValue));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyKingdomId, String.valueOf(kingdomIdValue));
    	bundle.putString(keyPlayerId, String.valueOf(playerIdValue));
    	bundle.putString(keyPlayerTotal, String.valueOf(playerTotalValue));
		bundle.putString(keyPlayerHighest, String.valueOf(playerHighestValue));

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Package-private. All five ints are converted to strings before being placed in the Bundle.
     */
    void logEventNameIIIII(String name, 
			String keyWorld, int kingdomIdValue, 
			String keyGuild, int guildIdValue, 
			String keyKingdom, int kingdomValue, 
			String keyPlayer, int playerValue, 
			String keyValue, int value) {

		Log.i(TAG, String.format("logEventNameIIIII(%s, %s, %d, %s, %d, %s, %d, %s, %d, %s, %d)", 
				name,
				keyWorld, kingdomIdValue, 
				keyGuild, guildIdValue, 
				keyKingdom,	kingdomValue, 				
				keyPlayer, playerValue, 
				keyValue, value));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyWorld, String.valueOf(kingdomIdValue));
    	bundle.putString(keyGuild, String.valueOf(guildIdValue));
    	bundle.putString(keyKingdom, String.valueOf(kingdomValue));
    	bundle.putString(keyPlayer, String.valueOf(playerValue));
    	bundle.putString(keyValue, String.valueOf(value));

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Package-private. The two ids become strings, and the last pair uses the caller's key and
     * value as given.
     */
    void logEventNameIISS(String name, 
			String keyWorld, int worldId, 
			String keyKingdom, int kingdomId, 
			String keyType, String typeValue, 
			String keys, String values) {

		Log.i(TAG, String.format("logEventNameIISS(%s, %s, %d, %s, %d, %s, %s, %s, %s)", 
				name,
				keyWorld, worldId, 
				keyKingdom, kingdomId, 
				keyType, typeValue, 
				keys, values));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyWorld, String.valueOf(worldId));
    	bundle.putString(keyKingdom, String.valueOf(kingdomId));
    	bundle.putString(keyType, typeValue);
    	bundle.putString(keys, values);

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Mixes types: worldValue stays an int, the two id strings pass through, and soul and gold are
     * stored as doubles.
     */
    public void logEventNameISSDD(String name, 
			String keyWorld, int worldValue, 
			String keyType, String typeValue,
			String keyId, String idValue,
			String keySoul, double soulValue, 
			String keyGold, double goldValue) {

		Log.i(TAG, String.format("logEventNameISSDD(%s, %s, %d, %s, %s, %s, %s, %s, %f, %s, %f)", 
				name,
				keyWorld, worldValue, 
				keyType, typeValue,
				keyId, idValue,
				keySoul, soulValue,
				keyGold, goldValue));

    	Bundle bundle = new Bundle();
    	bundle.putInt(keyWorld, worldValue);
    	bundle.putString(keyType, typeValue);
    	bundle.putString(keyId, idValue);
    	bundle.putDouble(keySoul, soulValue);
    	bundle.putDouble(keyGold, goldValue);

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Package-private. The three ints keep their int type, and only the last pair is a string.
     */
    void logEventNameIIIS(String name, 
			String keyWorldId, int worldId, 
			String keyId, int id, 
			String keyCount, int count,
			String keyType, String type) {

		Log.i(TAG, String.format("logEventNameIIIS(%s, %s, %d, %s, %d, %s, %d, %s, %s)", 
				name,
				keyWorldId, worldId, 
				keyId, id,
				keyCount, count,
				keyType, type));

    	Bundle bundle = new Bundle();
    	bundle.putInt(keyWorldId, worldId);
    	bundle.putInt(keyId, id);
    	bundle.putInt(keyCount, count);
    	bundle.putString(keyType, type);

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

	/**
	 * String.valueOf turns a null type into the text "null" instead of storing a null value.
	 */
	public void logEventNameIS(String name,
			String keyId, int id,
			String keyType, String type) {

		Log.i(TAG, String.format("logEventNameIS(%s, %s, %d, %s, %s)",
				name,
				keyId, id,
				keyType, type));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyId, String.valueOf(id));
    	bundle.putString(keyType, String.valueOf(type));
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }


    /**
     * Both ints are sent as strings.
     */
    public void logEventNameII(String name,
			String keyKingdomId, int kingdomIdValue,
			String keyPlayerId, int playerIdValue){

		Log.i(TAG, String.format("logEventNameII(%s, %s, %d, %s, %d)",
				name,
				keyKingdomId, kingdomIdValue,
				keyPlayerId, playerIdValue));

    	Bundle bundle = new Bundle();
    	bundle.putString(keyKingdomId, String.valueOf(kingdomIdValue));
		bundle.putString(keyPlayerId, String.valueOf(playerIdValue));
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Package-private. Both ids are stored as ints, and the count is passed through as a string.
     */
    void logEventNameIIS(String name,
			String keyKingdomId, int kingdomIdValue,
			String keyPlayerId, int playerIdValue,
			String keyCount, String count) {

		Log.i(TAG, String.format("logEventNameIIS(%s, %s, %d, %s, %d, %s, %s)",
				name,
				keyKingdomId, kingdomIdValue,
				keyPlayerId, playerIdValue,
				keyCount, count));

    	Bundle bundle = new Bundle();
    	bundle.putInt(keyKingdomId, kingdomIdValue);
    	bundle.putInt(keyPlayerId, playerIdValue);
    	bundle.putString(keyCount, count);

    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Two caller-keyed string pairs. Equal keys leave only value2.
     */
    public void logEventNameSS(String name, String key1, String value1, String key2, String value2){
		Log.i(TAG, String.format("logEventNameS(%s, %s, %s, %s, %s)",
				name,
				key1, value1,
				key2, value2));
    	Bundle bundle= new Bundle();
    	bundle.putString(key1, value1);
    	bundle.putString(key2, value2);
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Single caller-keyed string pair.
     */
    public void logEventNameS(String name,String key, String value){
		Log.i(TAG, String.format("logEventNameS(%s, %s, %s)",
				name,
				key, value));
    	Bundle bundle= new Bundle();
    	bundle.putString(key, value);
    	FirebaseAnalytics.getInstance(mActivity).a(name, bundle);
    }

    /**
     * Combines the stored ad network, placement and ad unit with the reward arguments. If
     * recordRewardAdsInfo or setPlacement was never called, those parameters are empty strings.
     */
    public void logEventAdsReward(String virtualCurrency, double currencyValue){
    	Log.i(TAG, String.format("logEventAdsReward(%s, %f)", virtualCurrency, currencyValue));
    	Bundle bundle = new Bundle();
    	bundle.putString("ad_network", _ad_network);
    	bundle.putString("ad_format", "RewardedAd");
    	bundle.putString("placement", _placement);
    	bundle.putString("adunit", _adunit);
    	bundle.putString("virtual_currency", virtualCurrency);
    	bundle.putDouble("value", currencyValue);

    	FirebaseAnalytics.getInstance(mActivity).a("ad_rewarded_complete", bundle);
    }

    //crashlytics
    public void doAlert(String msg) {
    }

    public void crashlyticsLog(String msg){
    }

    //send email
	public void sendEmail(String address, String subject, String msg) {
		// The address, subject and body are written to the log.
		Log.i(TAG, "sendEmail:" + address + "|" + subject + "|" + msg);
		mActivity.runOnUiThread(() -> {
			// This SENDTO intent with a mailto: URI serves only as the selector below. It limits
			// the chooser to email apps, while the ACTION_SEND intent carries the extras and
			// attachment.
			Intent intent = new Intent("android.intent.action.SENDTO");
			intent.setData(Uri.parse("mailto:"));

			Intent i=new Intent(Intent.ACTION_SEND);/*發送方法*/
			i.putExtra(Intent.EXTRA_EMAIL,new String[]{address});/*發送給*/
			i.putExtra(Intent.EXTRA_SUBJECT,subject);/*標題*/
			i.putExtra(Intent.EXTRA_TEXT,msg);/*內容*/

			// The log file is attached only when it exists. Its URI uses the same ".provider"
			// authority as doShareImage.
			File file =  LogDumpHelper.getInstance().getLogFile();
			if (file!=null && file.exists()){
				String packageName = mActivity.getPackageName();
				Log.i(TAG, "packageName:" + packageName);
				Uri attachmentUri = FileProvider.getUriForFile(mActivity,
						packageName +".provider",
						file);
				i.putExtra(Intent.EXTRA_STREAM, attachmentUri);
			}

			i.setSelector(intent);
			mActivity.startActivity(Intent.createChooser(i,"Send Email"));
		});
	}

	public void clearLogFile(){
		LogDumpHelper.getInstance().clearLogFile();
	}

	/**
	 * Posts to the UI thread and picks the in-app review flow or the store page. The in-app path
	 * can still end on the store page if the review request fails.
	 */
	public void doRate(final boolean inApp) {
		mActivity.runOnUiThread(() -> {
			if (inApp) {
				doRateByInApp();
			} else {
				doRateByAppStore();
			}
		});
	}

	/**
	 * The long from remote config is narrowed to int, which keeps only its low 32 bits. For
	 * example, 4294967297 becomes 1.
	 */
	public int getRemoteInteger(String key) {
		return (int) RemoteConfigDelegate.getInstance().getLong(key);
	}

	public String getRemoteString(String key) {
		String v = RemoteConfigDelegate.getInstance().getString(key);
		Log.i(TAG, "getRemoteString(" + key +") = " + v);
		return v;
	}

	/**
	 * Package-private. RemoteConfigDelegate is initialized on the UI thread, so this returns
	 * before initialization has run.
	 */
	void initRemoteConfig() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RemoteConfigDelegate.getInstance().init(mActivity);
			}
		});
	}

	public void logDebug(final String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Remote mode is on exactly when a file named "remote" exists in the app's internal files
	 * directory. Each call also stores the result under "remote_mode".
	 */
	boolean isRemoteMode() {
		Boolean enabled = false;

		File filesDir = Cocos2dxActivity.getContext().getFilesDir();
		File remoteFile = new File(filesDir, "remote");
		if (remoteFile.exists()){
			enabled = true;
			Cocos2dxHelper.setBoolForKey("remote_mode", true);
		}
		else{
			enabled = false;
			Cocos2dxHelper.setBoolForKey("remote_mode", false);
		}
		return enabled;
	}


	/**
	 * Package-private. On the first call per stored preferences it reports RAM-tier events. It
	 * then returns true when "480_mode" is set, or when both memory snapshots fall below the
	 * remote-config thresholds.
	 */
	boolean isLowEndPhone() {

		// The flag is cleared before logging, so the tier events are sent at most once until the
		// stored flag is reset.
		if (Cocos2dxHelper.getBoolForKey("first_perf_ram", true)) {
			Cocos2dxHelper.setBoolForKey("first_perf_ram", false);
			// Rounds MiB to whole units of 1000. For example, mTotaldMem 5800 gives floor(5.8 +
			// 0.5) = 6. The checks are independent, so that device fires the 6G, 4G, 3G and 2G
			// events, and the 6G tier is sent both without and with a value.
			double total = Math.floor((mTotaldMem / 1000.0) + .5);
			if (total >= 8) {
				getInstance().logEventNameValue("perf_ram_8G", (int)mTotaldMem);
			}
			if (total >= 6) {
				getInstance().logEventName("perf_ram_6G");
				getInstance().logEventNameValue("perf_ram_6G", (int)mTotaldMem);
			}
			if (total >= 4) {
				getInstance().logEventNameValue("perf_ram_4G", (int)mTotaldMem);
			}
			if (total >= 3) {
				getInstance().logEventNameValue("perf_ram_3G", (int)mTotaldMem);
			}
			if (total >= 2) {
				getInstance().logEventNameValue("perf_ram_2G", (int)mTotaldMem);
			}
		}

		// A stored "480_mode" flag forces the low-end result without consulting remote config.
		if (Cocos2dxHelper.getBoolForKey("480_mode", false)) {
			return true;
		}

		double lowValidMem_ = RemoteConfigDelegate.getInstance().getDouble("low_valid_mem");
		double lowTotalMem_ = RemoteConfigDelegate.getInstance().getDouble("low_total_mem");

		Log.i(TAG, String.format("isLowEndPhone: mAvaildMem:%.4f, mTotaldMem:%.4f, lowValidMem:%.4f, lowTotalMem:%.4f", 
			mAvaildMem, mTotaldMem, lowValidMem_, lowTotalMem_));

		// Both conditions must hold. With thresholds 1000 and 3000, a device at 900 MiB available
		// and 2900 MiB total is low-end, but one at 1200 MiB available is not.
		if (mAvaildMem < lowValidMem_ && mTotaldMem < lowTotalMem_) {
			return true;
		}
		return false;
	}
}

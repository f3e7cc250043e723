/*
 * Starts the application: onCreate reads the debug flag, boots SdkBootstrap and SessionStore, and
 * loads the game and platform configs into static fields. It then starts Adjust and, when no ID is
 * stored yet, fetches the Google advertising ID in the background. The static getters return null
 * until onCreate has run. getDebugConfig reads an optional properties file under StorageUtils'
 * storage path and treats only the value "1" as on.
 */
package com.pelvelor.gm;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.x.utils.ConfigUtils;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.StorageUtils;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import config.GameConfig;
import config.PlatformConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ThreeGMApplication extends Application {

	/**
	 * Assigned in onCreate; null before the Application has been created.
	 */
	private static GameConfig sdkConfig;
	private static PlatformConfig platformConfig;
	private static final boolean DEBUG_SWITCH = true;

	public static GameConfig getSdkConfig() {
		return sdkConfig;
	}

	public static PlatformConfig getPlatformConfig() {
		return platformConfig;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Each getDebugConfig call reads the file again, so the two calls here agree only if the
		// file does not change between them.
		SdkBootstrap.initWithDebug(this, getDebugConfig());
		SessionStore.setDebug(getDebugConfig());
		SessionStore.init();

		sdkConfig = GameConfig.load(this);
		ResNames.getInstance().init(this);
		platformConfig = PlatformConfig.load(this);
		initAdjust(this);
		// Any failure while starting the advertising-ID lookup is printed and swallowed, so
		// startup goes on.
		try {
			getGoogleAdvertisingID(this, 0);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getDebugConfig() {
		// Stays "0", meaning off, when the storage path is empty, the file is absent, or reading
		// fails before the assignment below.
		String debugSwitch = "0";
		// The result is thrown away, and this call does not change debugSwitch.
		getDebugConfig(debugSwitch);
		if (!TextUtils.isEmpty(StorageUtils.getStoragePath())) {
			final String configFile = StorageUtils.getStoragePath() + "FeiL_Debug.ini";
			try {
				final File debugFile = new File(configFile);
				if (debugFile.exists()) {
					final FileInputStream fis = new FileInputStream(debugFile);
					final Properties properties = new Properties();
					properties.load(fis);
					fis.close();
					// getProperty returns null when the key is missing, and the equals check below
					// treats null as off.
					debugSwitch = properties.getProperty("debugSwitch");
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// Only the exact string "1" turns debug on; values such as "true" or "yes" count as off.
		return "1".equals(debugSwitch);

	}

	public static boolean getDebugConfig(final String debugSwitch) {
		return "1".equals(debugSwitch);

	}

	private void initAdjust(final Application context) {
		String appToken = ConfigUtils.getConfigValue("ADJUST_APP_TOKEN");

		// 未配置时使用默认的 app token
		if (TextUtils.isEmpty(appToken)) {
			appToken = "YOUR_ADJUST_APP_TOKEN";
		}

		// Always uses the production environment, with verbose logging set both before and after
		// the Facebook step.
		final AdjustConfig config = new AdjustConfig(context, appToken,
				AdjustConfig.ENVIRONMENT_PRODUCTION);
		config.setLogLevel(LogLevel.VERBOSE);
		final int resId = ResourceUtils.getStringId("xsll_fb_login_protocol_scheme",
				context.getApplicationContext());
		// A resource ID of 0 means the string is not defined, so no Facebook app ID is set.
		if (resId != 0) {
			String fbAppId = getResources().getString(resId);
			// Removes every "fb" occurrence and then trims, so "fb1234567" becomes "1234567".
			fbAppId = fbAppId.replace("fb", "").trim();
			System.out.println(fbAppId);
			config.setFbAppId(fbAppId);
		}
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);
		// Registers AdjustLifecycleCallbacks for every activity of this application.
		context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
	}

	private static void getGoogleAdvertisingID(final Context ct,
			final int dummy) {
		// Runs the lookup only when no advertising ID is stored yet.
		if (TextUtils.isEmpty(SessionStore.getAdvertisingId())) {
			final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(final Void... params) {
					AdvertisingIdClient.Info adInfo = null;
					try {
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ct);
					} catch (final GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (final GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (final IOException e) {
						e.printStackTrace();
					}
					String advertId = null;
					// A null adInfo throws NullPointerException, which is caught here, so the task
					// returns null.
					try {
						advertId = adInfo.getId();
					} catch (final NullPointerException e) {
						e.printStackTrace();
					}

					return advertId;
				}

				@Override
				protected void onPostExecute(final String advertId) {
					if (!TextUtils.isEmpty(advertId)) {
						SessionStore.saveAdvertisingId(advertId);
					}

				}

			};
			task.execute();
		}
	}
}

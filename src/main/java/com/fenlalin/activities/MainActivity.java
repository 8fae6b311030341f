/*
 * Serves as the launch screen: it routes the user to a sign-in, QR setup, Wi-Fi setup or home
 * screen, watches connectivity, and finds and talks to a router over Bluetooth LE. onCreate reads
 * the launching intent and stored preferences to pick the first fragment, while broadcast
 * receivers and an HTTP status check show or hide the no-internet label. For pairing,
 * initializeGPS leads through the location permission and location-provider checks to
 * newConnectAction, which scans devices into the shared lstDeviceBean list, and chooseBestDevice
 * picks the one matching the stored QR code. connectGatt then opens a GATT link whose callback
 * enables notifications, sends a pairing GET and hands the joined JSON reply to the caller's
 * Handler.
 */
package com.fenlalin.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlalin.R;
import com.fenlalin.datamodels.generic.OurBluetoothDevice;
import com.fenlalin.fragments.signin_section.LandingPageFragment;
import com.fenlalin.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.fenlalin.fragments.signin_section.newsignin.SettingUpWifiNetworkFragment;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.NetworkChangeReceiver;
import com.fenlalin.utils.Utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are used from the UI thread, the scan executors and the Bluetooth callback threads;
 * pairSentGet, receive_data and pairHandler hold the state of one pairing exchange and are reset
 * by connectGatt, the first two also by newConnectAction.
 */
public class MainActivity extends ParentActivity {

	Activity thisActivity;
	PushNotificationReceiver pushNotificationReceiver;
	public DatabaseConnection dbConnect;
    private String android_id;
	int disconnection_count = 0;
	int scanCount = 0;
	public MainActivity activity;
	public static final int REQUEST_ENABLE_BT = 1001;
	public static final int LOCATION_ON = 1002;
    /**
     * True only between an accepted pairing GET write and the first complete JSON reply;
     * onCharacteristicChanged ignores notifications while it is false.
     */
    boolean pairSentGet = false;
	/**
	 * Collects notification chunks of the pairing reply until they parse as one JSON object;
	 * cleared when a scan or connection starts and after each timed scan stop.
	 */
	String receive_data = "";
	Resources res;
	private BroadcastReceiver mNetworkReceiver;
	/**
	 * Static list of scanned devices, one entry per Bluetooth address with its latest RSSI, filled
	 * by displayDevices; nothing in this class clears it, so entries from earlier scans remain.
	 */
	public static ArrayList<Object> lstDeviceBean = new ArrayList<Object>();

    /**
     * Shown when the local connectivity check or the HTTP status check fails, hidden when they
     * pass.
     */
    @BindView(R.id.lblNoInternet) TextView lblNoInternet;

	NetworkReceiver networkReceiver;
	NetworkChangeCheckFalse networkChangeCheckFalse;
	NetworkChangeCheckTrue networkChangeCheckTrue;

	BluetoothLeScanner mBluetoothLeScanner;
    public BluetoothGatt mGatt;
    BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    BluetoothAdapter.LeScanCallback leScanCallback;
    ScanCallback scanCallback;

    /**
     * Milliseconds the second scan task waits before starting discovery; added to the first task's
     * 1000 ms sleep, scanning begins about 1.5 s after newConnectAction with the defaults.
     */
    public long INITIAL_SCAN_BREAK = 500;
    /**
     * Milliseconds after scan start at which the scheduled stop fires, so a scan runs about 5 s
     * with the default.
     */
    public long SCAN_TIME_OUT = 5000;
    public MainActivity getInsance(){
        return this.activity;
    }
	@Override
	protected void onCreate(Bundle savedInstatanceState) {

		// requestWindowFeature has to run before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);
		super.onCreate(savedInstatanceState);

		thisActivity = this;
		res = thisActivity.getResources();

		// Set here and in onResume and cleared in onPause, so the stored value names this screen
		// only while it is in the foreground.
		ApplicationPreferences.setCurrentActivity(thisActivity,"MainActivity");
		setContentView(R.layout.activity_main);
		ButterKnife.bind(thisActivity);
		ApplicationPreferences.setLog(thisActivity,true);

		// Receivers registered here are unregistered only in onDestroy, so they still fire while
		// the activity is paused.
		pushNotificationReceiver = new PushNotificationReceiver();
		thisActivity.registerReceiver(pushNotificationReceiver,new IntentFilter("MainActivity.SilentLogout"));

		// Failures in either registration block are swallowed so the screen still loads.
		try{
			mNetworkReceiver = new NetworkChangeReceiver();
			registerNetworkBroadcastForNougat();
		}catch(Exception e){
		}

		try {
			networkReceiver = new NetworkReceiver();
			thisActivity.registerReceiver(networkReceiver, new IntentFilter("NetworkChangeMain"));

			networkChangeCheckFalse = new NetworkChangeCheckFalse();
			thisActivity.registerReceiver(networkChangeCheckFalse, new IntentFilter("NetworkChangeCheckFalse"));

			networkChangeCheckTrue = new NetworkChangeCheckTrue();
			thisActivity.registerReceiver(networkChangeCheckTrue, new IntentFilter("NetworkChangeCheckTrue"));
		}catch (Exception e){
		}

		Bundle received_bundle = thisActivity.getIntent().getExtras();
		String playstoreRedirection = "";
        String silentUnpairRequest = "";

			    // With extras, three keys are checked; with no extras the else branch runs the
			    // same stored-state routing with empty playstore and unpair values.
			    if(received_bundle != null) {
                    if (received_bundle.containsKey("playstore")) {
                        playstoreRedirection = received_bundle.getString("playstore");
                    }
                    // The stored device id is cleared before routing, so an unpair request can
                    // never take the HomeActivity branch below.
                    if (received_bundle.containsKey("silent_unpair_request")){
                        silentUnpairRequest = received_bundle.getString("silent_unpair_request");
                        ApplicationPreferences.setDeviceID(thisActivity, "");
                        Utilities.logV("Received silent_unpair_request : from FCMServerice in mainActivity" + ApplicationPreferences.getDeviceID(thisActivity));
                    }
                    // Only the value SettingUpWifiNetworkFragment opens a screen; any other
                    // activity_open value adds no fragment, and the stored-state routing is
                    // skipped either way.
                    if (received_bundle.containsKey("activity_open")){
                        String activityName = received_bundle.getString("activity_open");
                        String wifiSettingsInput = received_bundle.getString("wifi_settings_input");
                        received_bundle.getString("location");
                        String routerDeviceID = received_bundle.getString("router_device_id");
                        String isSsidPasswordChanged = received_bundle.getString("isSsidPasswordChanged");

                        // The three string extras are passed through unchanged; missing ones
                        // arrive as null arguments.
                        if(activityName.equals("SettingUpWifiNetworkFragment")){
                            Bundle b = new Bundle();
                            b.putString("isSsidPasswordChanged",isSsidPasswordChanged);
                            b.putString("wifi_settings_input",wifiSettingsInput);
                            b.putString("router_device_id",routerDeviceID);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            SettingUpWifiNetworkFragment settingUpWifiNetworkFragment = new SettingUpWifiNetworkFragment();
                            settingUpWifiNetworkFragment.setArguments(b);
                            transaction.replace(R.id.frmRoot, settingUpWifiNetworkFragment, "SettingUpWifiNetworkFragment");
                            transaction.addToBackStack("SettingUpWifiNetworkFragment");
                            transaction.commit();
                        }
                    }else{
                        // Stored-state routing: a saved device id goes straight to HomeActivity;
                        // otherwise a token with an empty mobile code opens QR setup, which is not
                        // added to the back stack; otherwise the landing page opens with the two
                        // extras.
                        Utilities.logI("DeviceId :: " + ApplicationPreferences.getDeviceID(thisActivity) + "    MC :: " + ApplicationPreferences.getMobileCode(thisActivity));
                        if (!ApplicationPreferences.getDeviceID(thisActivity).equals("")) {
                            Utilities.showActivity(thisActivity, HomeActivity.class);
                        } else if (!ApplicationPreferences.getToken(thisActivity).equals("") && ApplicationPreferences.getMobileCode(thisActivity).equals("")) {
                            Utilities.logI("Detected existing login");
                            Bundle b = new Bundle();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                            qrCodeSetupFragment.setArguments(b);
                            transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                            transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                            transaction.commit();
                        } else {
                            Bundle b = new Bundle();
                            b.putString("playstore", playstoreRedirection);
                            b.putString("silent_unpair_request", silentUnpairRequest);

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            LandingPageFragment signinFragment = new LandingPageFragment();
                            signinFragment.setArguments(b);
                            transaction.replace(R.id.frmRoot, signinFragment, "LandingPageFragment");
                            transaction.addToBackStack("LandingPageFragment");
                            transaction.commit();
                        }

                    }
                }else{
                    // Same three-way order; the first match wins, so a stored device id takes
                    // precedence over a stored token.
                    Utilities.logI("DeviceId : " + ApplicationPreferences.getDeviceID(thisActivity) + "    MC : " + ApplicationPreferences.getMobileCode(thisActivity));
                    if (!ApplicationPreferences.getDeviceID(thisActivity).equals("")) {
                        Utilities.showActivity(thisActivity, HomeActivity.class);
                    } else if (!ApplicationPreferences.getToken(thisActivity).equals("") && ApplicationPreferences.getMobileCode(thisActivity).equals("")) {
                        Utilities.logI("Detected existing login");
                        Bundle b = new Bundle();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                        qrCodeSetupFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        transaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                        transaction.commit();
                    } else {
                        Bundle b = new Bundle();
                        b.putString("playstore", playstoreRedirection);
                        b.putString("silent_unpair_request", silentUnpairRequest);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        LandingPageFragment signinFragment = new LandingPageFragment();
                        signinFragment.setArguments(b);
                        transaction.replace(R.id.frmRoot, signinFragment, "LandingPageFragment");
                        transaction.addToBackStack("LandingPageFragment");
                        transaction.commit();
                    }
                }

            try {
                // Reuses the connection held by ParentActivity; the cast holds because
                // thisActivity is this object, which extends it.
                dbConnect = ((ParentActivity) thisActivity).dbConnect;
            } catch (Exception e) {
                e.printStackTrace();
            }

			// The ANDROID_ID is stored as the unique id each time the screen is created.
			android_id = Settings.Secure.getString(thisActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			ApplicationPreferences.setUniqueID(thisActivity, android_id);

			Utilities.logE("Unique Id: " + ApplicationPreferences.getUniqueID(thisActivity));

        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only delegates to the parent and logs.
            super.onActivityResult(requestCode, resultCode, data);
            Utilities.logE("onActivityResult called Main activity");
        }

				/**
				 * The quick local check decides first; only when it passes does the HTTP status
				 * request run to confirm that data actually flows, and its result sets the label
				 * later in onPostExecute.
				 */
				@Override
				protected void onResume() {
						super.onResume();
						ApplicationPreferences.setCurrentActivity(thisActivity, "MainActivity");

						if (!Utilities.haveInternetOnlyCheck(thisActivity)){
								lblNoInternet.setVisibility(View.VISIBLE);
								Utilities.logI("No Internet Connection tag visibilty in MainActivity : VISIBLE");
						} else {
								lblNoInternet.setVisibility(View.GONE);
								new isInternetAvailable().execute();
						}
				}

				/**
				 * super pops one back-stack entry or finishes; if no entry is left afterwards the
				 * bars are made transparent and the activity finishes, so backing out of the
				 * landing page, which sits on the back stack, closes the screen in one press.
				 */
				@Override
				public void onBackPressed() {
						super.onBackPressed();
						android.app.FragmentManager fm = getFragmentManager();
						if (fm.getBackStackEntryCount() < 1){
                            if (Build.VERSION.SDK_INT >= 21) {
                                getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                                getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                            }
								finish();
						}
				}

				@Override
				protected void onPause() {
						super.onPause();
						ApplicationPreferences.setCurrentActivity(thisActivity,"");
				}

				/**
				 * Unregisters the five receivers registered in onCreate inside one try block; any
				 * exception is swallowed.
				 */
				@Override
				protected void onDestroy(){
						super.onDestroy();
						try {
								if (pushNotificationReceiver != null)
										thisActivity.unregisterReceiver(pushNotificationReceiver);
								thisActivity.unregisterReceiver(networkReceiver);
								thisActivity.unregisterReceiver(networkChangeCheckFalse);
								thisActivity.unregisterReceiver(networkChangeCheckTrue);
								thisActivity.unregisterReceiver(mNetworkReceiver);
						}catch (Exception e){
						}
				}

				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
				}

				/**
				 * Only LOCATION_ON is handled: a grant goes on to the location-provider check,
				 * while a denial still attempts the scan through newConnectAction.
				 */
				@Override
				public void onRequestPermissionsResult(int requestCode,
						String[] permissions, int[] grantResults) {
				    switch (requestCode) {
						case MainActivity.LOCATION_ON:
						    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							    checkGpsEnabled();
							} else {
							    newConnectAction();
							}
						    break;
				    }
				}

				/**
				 * Entry point of the scan flow: with coarse location already granted it moves to
				 * checkGpsEnabled; otherwise on M and above it requests the permission and
				 * continues in onRequestPermissionsResult, and below M nothing further happens
				 * here.
				 */
				public void initializeGPS() {
						// Location permission can only be requested at runtime on Android M or higher
						int hasWriteContactsPermission = ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
					    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},MainActivity.LOCATION_ON);
							}
					    } else  {
						    checkGpsEnabled();
					    }
					}

					// To check GPS is enabled or not
					public void checkGpsEnabled() {
							// Each provider query is guarded separately, so a failure in one
							// leaves that flag false without blocking the other.
							LocationManager lm = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);
							boolean gps_enabled = false;
							boolean network_enabled = false;
							try {
									gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
							} catch (Exception ex) {
									ex.printStackTrace();
							}
							try {
									network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
							} catch (Exception ex) {
									ex.printStackTrace();
							}
							// Scanning starts when at least one provider is on; with both off the
							// dialog only opens location settings and Cancel does nothing, so no
							// scan starts from this call in that case.
							if (!gps_enabled && !network_enabled) {
									// Notify user
									AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
									dialog.setMessage("Gps is disabled. Since Android 6.0 we need gps is to be enabled to search BLE devices.");
									dialog.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
											@Override
											    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
											        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											        thisActivity.startActivity(myIntent);
											    }
											});
									dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
											@Override
											    public void onClick(DialogInterface paramDialogInterface, int paramInt) { } });
									dialog.show();
							} else {
									newConnectAction();
							}
					}

					// Starts a BLE scan, asking to enable Bluetooth first if it is off
					public void newConnectAction() {
                        // Resetting the pairing state keeps leftover reply text from an earlier
                        // attempt out of a new one.
                        pairSentGet = false;
                        receive_data = "";
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							// Bluetooth not available on this device
							if (mBluetoothAdapter == null) {
								thisActivity.runOnUiThread(new Runnable() {
										public void run() {
												Utilities.showToast(thisActivity, "Your device doesn't support bluetooth");
										}
								});
							} else if (!mBluetoothAdapter.isEnabled()) {
										// With Bluetooth off the user is asked to enable it, and
										// no scan starts in this call.
										Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
										startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BT);
							} else { // Bluetooth is enabled: initialize and start scanning
									// A single-thread executor runs the two tasks in order:
									// initialization and a 1 s pause, then a further
									// INITIAL_SCAN_BREAK pause before discovery, so on the
									// defaults scanning starts about 1.5 s after this call.
									ExecutorService exe = Executors.newSingleThreadExecutor();
									exe.submit(new Runnable() {
											@Override
											public void run() {
										        initializeBle();
										        try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
												    e.printStackTrace();
												}
										    }
									});
									 exe.submit(new Runnable() {
									      @Override
									      public void run() {
										      	
									    	  	try {
												  Thread.sleep(INITIAL_SCAN_BREAK);
												} catch (InterruptedException e) {
												    e.printStackTrace();
												}
									    	    // LOLLIPOP and above use BluetoothLeScanner, older
									    	    // versions the adapter's startLeScan; both paths
									    	    // feed displayDevices.
									    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
														startBleDiscoveryNewLollipopMethod();
													} else {
														startBleDiscoveryOldJellyBeanMethod();
													}

											// A separate one-thread scheduler stops the scan
											// SCAN_TIME_OUT after it starts, waits 500 ms and
											// clears receive_data.
											final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
											final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable(){
													public void run() {
															stopBleScanning();
															try {
																	Thread.sleep(500);
															} catch (InterruptedException e) {
																	e.printStackTrace();
															}
															receive_data = "";
													}
											}, SCAN_TIME_OUT, SCAN_TIME_OUT, TimeUnit.MILLISECONDS);


											// Timed for the same SCAN_TIME_OUT mark, this cancels
											// the repeating stop task and shuts the scheduler
											// down, so the stop does not keep repeating every 5 s.
											scheduler.schedule(new Runnable() {
														@Override
														public void run() {
															beepHandler.cancel(true);
															scheduler.shutdown();
														}
																		}, SCAN_TIME_OUT, TimeUnit.MILLISECONDS);


									      }
									 });
									    	// shutdown lets the two queued tasks run to the end
									    	// and then ends the executor's thread; it does not
									    	// interrupt them.
									    	exe.shutdown();
							}
					}

					/**
					 * Stops any running scan first, then caches the system BluetoothManager and
					 * refreshes mBluetoothAdapter from it; returns false when either is
					 * unavailable.
					 */
					public boolean initializeBle() {
						stopBleScanning();
						if (mBluetoothManager == null) {
								mBluetoothManager = (BluetoothManager) thisActivity.getSystemService(Context.BLUETOOTH_SERVICE);
								if (mBluetoothManager == null) {
										Utilities.print("Unable to initialize BluetoothManager.");
										return false;
								}
					    }

					    mBluetoothAdapter = mBluetoothManager.getAdapter();
					    if (mBluetoothAdapter == null) {
								Utilities.print("Unable to obtain a BluetoothAdapter.");
								return false;
					    }
				    return true;
				}

				/**
				 * Stops whichever scan API the running version uses; exceptions are printed and
				 * otherwise ignored.
				 */
				void stopBleScanning() {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							if (mBluetoothLeScanner != null) {
									mBluetoothLeScanner.stopScan(scanCallback);
							}
					    } else {
							mBluetoothAdapter.stopLeScan(leScanCallback);
					    }
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
				       			
				/**
				 * Each call builds a new callback and keeps it in scanCallback, which
				 * stopBleScanning needs to stop this same scan; scan failures are only logged with
				 * their error code.
				 */
				@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
				void startBleDiscoveryNewLollipopMethod() {
					scanCallback = new ScanCallback() {
							@Override
					                public void onScanResult(int callbackType, ScanResult result) {
							        processResult(result);
							}

							@Override
					    		public void onBatchScanResults(List<ScanResult> results) {
							        for (ScanResult result : results) {
									processResult(result);
							        }
							}

							@Override
							public void onScanFailed(int errorCode) {
							        Utilities.print("Scan result :" + errorCode);
							}

							private void processResult(final ScanResult result) {
		    						OurBluetoothDevice ourBluetoothDevice = new OurBluetoothDevice();
								ourBluetoothDevice.device = result.getDevice();
								ourBluetoothDevice.rssi = result.getRssi();
								displayDevices(ourBluetoothDevice);
							}
					    };

				    // The scanner is fetched from the adapter on each start; stopBleScanning
				    // checks it for null before stopping.
				    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
				    mBluetoothLeScanner.startScan(scanCallback);
				}

				/**
				 * Pre-LOLLIPOP path; the callback is kept in leScanCallback so stopLeScan can
				 * match it. The scan record bytes are passed along but not used.
				 */
				void startBleDiscoveryOldJellyBeanMethod() {
					leScanCallback = new BluetoothAdapter.LeScanCallback() {
				        @Override
					        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
					    	processResult(bluetoothDevice, i, bytes);
						}

					        private void processResult(BluetoothDevice bluetoothDevice, final int rssi, byte[] scanRecord) {
							OurBluetoothDevice ourBluetoothDevice = new OurBluetoothDevice();
							ourBluetoothDevice.device = bluetoothDevice;
							ourBluetoothDevice.rssi = rssi;
							displayDevices(ourBluetoothDevice);
					    }
					 };

				    mBluetoothAdapter.startLeScan(leScanCallback);
				}
		        	
				/**
				 * Drops any earlier entry with the same address, then appends the new one, so each
				 * device appears once, placed last when it was last seen, with its latest RSSI.
				 * Example: [A at -70, B at -60] plus a new A at -55 gives [B at -60, A at -55].
				 */
				void displayDevices(OurBluetoothDevice ourBluetoothDevice) {
						Iterator<Object> itr = lstDeviceBean.iterator();
						while (itr.hasNext()) {
								OurBluetoothDevice data1 = (OurBluetoothDevice) itr.next();
								Utilities.logE("1 " + data1.device.getAddress());
								Utilities.logE("1 " + data1.device.getName());
								Utilities.logE("1 " + data1.rssi);
								if (data1.device.getAddress().equals(ourBluetoothDevice.device.getAddress())) {
										itr.remove();
								}
						}
						lstDeviceBean.add(ourBluetoothDevice);
				}

				/**
				 * Compares scanned devices with the first semicolon-separated field of the stored
				 * QR code, ignoring the last character on both sides. Example: field aabbccddeef7
				 * gives aabbccddeef; address AA:BB:CC:DD:EE:F1 becomes aabbccddeef1 and then
				 * aabbccddeef, so they match. Returns the last match in list order, or null when
				 * none matches or the QR code has no semicolon.
				 */
				public static OurBluetoothDevice chooseBestDevice(Activity thisActivity, ArrayList<Object> lstDeviceBean) {
				        OurBluetoothDevice minOurBluetoothDevice = null;
					    
				        for (Object dev : lstDeviceBean) {
							OurBluetoothDevice ourBluetoothDevice = (OurBluetoothDevice) dev;
							try {
					                String qrCode = ApplicationPreferences.getQrCode(thisActivity);
							        if (qrCode.length() > 0 && qrCode.contains(";")) {
							                qrCode = qrCode.split(";")[0];
							                String macId = qrCode.substring(0, qrCode.length() - 1);
		                					String strBtMacId = ourBluetoothDevice.device.getAddress();
		                					String deviceName = ourBluetoothDevice.device.getName();
		                			        // Only devices whose name starts with "Fenlalin" are
		                			        // considered. A device with no name makes startsWith
		                			        // throw, and the catch below skips that device.
		                			        if (strBtMacId.length() > 0 && strBtMacId.contains(":") && deviceName.startsWith("Fenlalin")) {
		                			            // Colons removed and letters lowercased so the
		                			            // address compares with the QR text; the QR field
		                			            // itself is used as stored.
		                			            String btMac = strBtMacId.replace(":", "").toLowerCase();
		                			            btMac = btMac.substring(0, btMac.length() - 1);
		                			            Utilities.logI("btMac : " + btMac + "   " + macId);
									            if (macId.equals(btMac)) {
									                minOurBluetoothDevice = ourBluetoothDevice;
									            }
		                			        }
							        }
							} catch (Exception e) {
			    				e.printStackTrace();
							Utilities.logI("btMac : " + e.getLocalizedMessage());
							}
									
			    	}
					    return minOurBluetoothDevice;
					}

					/**
					 * The screen that asked for the router connection. It gets one message per
					 * connectGatt call: 1001 with the router's reply under "data", or 1002 when the
					 * connection fails or drops before a whole reply has come.
					 */
					Handler pairHandler;

					/**
					 * Connects to the chosen router. Once its services are found, {"pair":"GET"}
					 * asks it for its pairing details over the characteristic PairingFragment
					 * writes to; the reply comes back as notifications.
					 */
					public void connectGatt(BluetoothDevice device, Handler mHandler) {
						// The previous link is detached from mGatt before it is closed, so its
						// disconnect callback no longer matches mGatt and cannot clear the new
						// connection.
						BluetoothGatt oldGatt = mGatt;
						mGatt = null;
						if (oldGatt != null) {
							oldGatt.disconnect();
							oldGatt.close();
						}
						// Any earlier handler is replaced without getting a message, so only the
						// newest caller hears back.
						pairHandler = mHandler;
						pairSentGet = false;
						receive_data = "";
						// autoConnect false asks for a direct connection attempt now rather than a
						// background wait for the device.
						mGatt = device.connectGatt(thisActivity, false, gattCallback);
					}

					/**
					 * Writes value to each characteristic of the connected router whose UUID starts
					 * with "8b00ace7". The values sent here fit in one 20-byte write. Returns false
					 * when nothing was written.
					 */
					public boolean writePairValue(String value) {
						boolean written = false;
						if (mGatt != null) {
							for (BluetoothGattService ser : mGatt.getServices()) {
								for (BluetoothGattCharacteristic characteristic : ser.getCharacteristics()) {
									if (characteristic.getUuid().toString().startsWith("8b00ace7")) {
										characteristic.setValue(value.getBytes());
										// written becomes true if any matching write is accepted;
										// putting the call before || makes every match still get
										// its write.
										written = mGatt.writeCharacteristic(characteristic) || written;
									}
								}
							}
						}
						return written;
					}

					/**
					 * Delivers at most one message per connectGatt: pairHandler is cleared after
					 * sending, so a disconnect that follows a successful reply sends no 1002.
					 */
					void sendPairMessage(int what, String data) {
						if (pairHandler != null) {
							Bundle b = new Bundle();
							b.putString("data", data);
							Message msg = new Message();
							msg.what = what;
							msg.obj = b;
							pairHandler.sendMessage(msg);
							pairHandler = null;
						}
					}

					/**
					 * If no write is accepted, the caller gets 1002 at once instead of waiting for
					 * a reply that cannot come.
					 */
					void sendPairGet() {
						pairSentGet = writePairValue("{\"pair\":\"GET\"}");
						Utilities.logI("Pairing GET sent : " + pairSentGet);
						if (!pairSentGet) {
							sendPairMessage(1002, "");
						}
					}

					/**
					 * A connect leads to service discovery, then notification setup, the GET write
					 * and reply chunks in onCharacteristicChanged; a disconnect at any stage
					 * closes the link and reports 1002 unless a reply was already sent.
					 */
					BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
						@Override
						public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
							Utilities.logI("Gatt connection state : " + newState + "   status : " + status);
							if (newState == BluetoothProfile.STATE_CONNECTED) {
								gatt.discoverServices();
							} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
								// close releases this client; mGatt is cleared only while it still
								// refers to this link, so a newer connection made by connectGatt
								// is kept.
								gatt.close();
								if (mGatt == gatt) {
									mGatt = null;
								}
								sendPairMessage(1002, "");
							}
						}

						/**
						 * Turns on notifications of the pairing characteristic. Where it has the
						 * standard client configuration descriptor, GET is sent once that is written.
						 */
						@Override
						public void onServicesDiscovered(BluetoothGatt gatt, int status) {
							// Only the first matching characteristic with the descriptor gets a
							// write; the return leaves the GET to onDescriptorWrite, because
							// Android GATT runs one request at a time.
							for (BluetoothGattService ser : gatt.getServices()) {
								for (BluetoothGattCharacteristic characteristic : ser.getCharacteristics()) {
									if (characteristic.getUuid().toString().startsWith("8b00ace7")) {
										gatt.setCharacteristicNotification(characteristic, true);
										BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
										if (descriptor != null) {
											descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
											gatt.writeDescriptor(descriptor);
											return;
										}
									}
								}
							}
							// Reached when no matching characteristic has the descriptor, so GET
							// is sent straight away.
							sendPairGet();
						}

						// Sends GET whatever the write status is; the descriptor written in
						// onServicesDiscovered is the only one this class writes.
						@Override
						public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
							sendPairGet();
						}

						/**
						 * The reply may come in several pieces. They are joined in receive_data
						 * until the text is one whole JSON object.
						 */
						@Override
						public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
							// Notifications that arrive before GET is accepted or after the reply
							// is complete are ignored.
							if (pairSentGet) {
								receive_data = receive_data + new String(characteristic.getValue());
								try {
									// Parsing only tests completeness: a JSONException means more
									// chunks are expected. Example: {"a":1 fails, and once }
									// arrives, {"a":1} parses and is sent as 1001.
									new JSONObject(receive_data);
									pairSentGet = false;
									Utilities.logI("Pairing details received");
									sendPairMessage(1001, receive_data);
								} catch (JSONException e) {
									Utilities.logI("Pairing details partly received : " + receive_data.length());
								}
							}
						}
					};

					// Registering the Network Broadcast depending on API level
					private void registerNetworkBroadcastForNougat() {
						// Together the two checks register the CONNECTIVITY_ACTION receiver on M
						// and above; below M nothing is registered here.
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							    registerReceiver(mNetworkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
							}
					    } catch (Exception e) {
					    }

						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							    registerReceiver(mNetworkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
							}
					    } catch (Exception e) {
					    }
					}

					/**
					 * Runs the HTTP status check, which sets the label in onPostExecute.
					 */
					class NetworkChangeCheckFalse extends BroadcastReceiver {
							@Override
									public void onReceive(Context context, Intent intent) {
											new isInternetAvailable().execute();
									}
					}

					/**
					 * Hides the label without any check.
					 */
					class NetworkChangeCheckTrue extends BroadcastReceiver {
						@Override
						public void onReceive(Context context, Intent intent) {
				                try {
                                    lblNoInternet.setVisibility(View.GONE);
					            } catch (Exception e) {
					            }
						}
					}

					/**
					 * Sets the label from Utilities.haveInternet alone, without the HTTP status
					 * request.
					 */
					class NetworkReceiver extends BroadcastReceiver {
						@Override
						public void onReceive(Context context, Intent intent) {
						    if (Utilities.haveInternet(thisActivity) == false) {
								lblNoInternet.setVisibility(View.VISIBLE);
								Utilities.logI("No Internet Connection tag visibilty in MainActivity NetworkChangeReceiver : VISIBLE");
						    } else {
								lblNoInternet.setVisibility(View.GONE);
						    }
						}
					}

					/**
					 * On MainActivity.SilentLogout it empties the back stack synchronously, then
					 * shows the landing page with the silent_logout_request extra; if the intent
					 * carries no extras the exception is printed and the page opens without it.
					 */
					class PushNotificationReceiver extends BroadcastReceiver {

						@Override
         					public void onReceive(Context context, Intent intent) {
        					        Utilities.logI("Received the Broadcast for silent_logout pairing screens");
                                    // popBackStackImmediate removes each entry at once, so the
                                    // count drops on every pass and the loop ends with an empty
                                    // stack.
                                    while (getFragmentManager().getBackStackEntryCount() > 0) {
										getFragmentManager().popBackStackImmediate();
									}
									Bundle b = new Bundle();
                                    try{
                                        b.putString("silent_logout_request", intent.getExtras().getString("silent_logout_request"));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
									FragmentTransaction transaction = getFragmentManager().beginTransaction();
									LandingPageFragment signinFragment = new LandingPageFragment();
									signinFragment.setArguments(b);
									transaction.replace(R.id.frmRoot, signinFragment, "LandingPageFragment");
									transaction.addToBackStack("LandingPageFragment");
									transaction.commit();
        					    }
						}

					/**
					 * The status request runs off the UI thread; only onPostExecute, on the UI
					 * thread, touches the label.
					 */
					class isInternetAvailable extends AsyncTask<Void, Void, Boolean> {
							boolean is_Internet_status = true;
							@Override
							protected Boolean doInBackground(Void... params) {
									HttpURLConnection urlConnection = null;
									try {
											URL url = new URL("https://status-api.example:3000/rest/status");
											urlConnection = (HttpURLConnection) url.openConnection();
											// Only status 200 counts as online; any other code, or
											// a failure to connect or read, marks data transfer as
											// down.
											if (urlConnection.getResponseCode() == 200) {
													is_Internet_status = true;
											} else {
													is_Internet_status = false;
											}
									} catch (MalformedURLException e) {
											e.printStackTrace();
											is_Internet_status = false;
									} catch (IOException e) {
											is_Internet_status = false;
											e.printStackTrace();
									} finally {
											if (urlConnection != null) {
													urlConnection.disconnect();
											}
									}
									return is_Internet_status;
							}

							@Override
							protected void onPostExecute(Boolean result) {
									Utilities.logI("HomeActivity isInternetAvailable : Internet is ON, but data transmission is " + result);
									if (!result) {
											lblNoInternet.setVisibility(View.VISIBLE);
											Utilities.logI("No Internet Connection tag visibilty in MainActivity : VISIBLE");
									} else {
											lblNoInternet.setVisibility(View.GONE);
									}
							}
							}
}

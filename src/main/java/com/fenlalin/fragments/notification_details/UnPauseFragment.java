/*
 * Shows one pending unpause request, passed in as a serialized bean under the "data" argument, and
 * lets the user accept or decline it. Every click goes through the one OnClick listener. Each
 * answer first checks connectivity, then queues work on a single-thread executor in this order: a
 * loading indicator, an UnpauseRequest PUT to the server, and usually a notification list refresh
 * and an end-loading step. These run one at a time in that order. On an "ok" reply, UnpauseRequest
 * removes the answered request from the cached pending-notifications JSON, refreshes user and
 * dashboard data, pops this fragment and shows a confirmation. All of this relies on onCreateView
 * having set thisActivity, res and dbConnect.
 */
package com.fenlalin.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.fenlalin.tasks.DashboardDbInsertTask;
import com.fenlalin.tasks.NotificationListDbInsertTask;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.DialogHandler;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnPauseFragment extends Fragment {
	Unbinder unbinder;
	@BindView(R.id.frmBackArrow)
	FrameLayout frmBackArrow;

	@BindView(R.id.lblTitle)
	TextView lblTitle;
	@BindView(R.id.lblDesc)
	TextView lblDesc;

	@BindView(R.id.rytTop)
	RelativeLayout rytTop;
	@BindView(R.id.rytDevices)
	RelativeLayout rytDevices;
	@BindView(R.id.imgNotificationListImage)
	ImageView imgNotificationListImage;
	@BindView(R.id.lblUserText)
	TextView lblUserText;

	@BindView(R.id.lblThisDevice)
	TextView lblThisDevice;
	@BindView(R.id.lblAllDevices)
	TextView lblAllDevices;

	@BindView(R.id.imgBedtimeAccept)
	ImageView imgBedtimeAccept;
	@BindView(R.id.imgBedtimeReject)
	ImageView imgBedtimeReject;

	Activity thisActivity;

	Resources res;
	View v;
	DatabaseConnection dbConnect;
	PendingUnpauseRequestBean data;
	/**
	 * Set in onCreateView and compared with the current time by Utilities.canEnableBackPress
	 * before the back arrow pops this fragment.
	 */
	long fragment_enter_time = 0;
	/**
	 * Sent as approval_response. UnpauseRequest treats any value other than UN_PAUSE_ACCEPT as a
	 * decline when it picks its message.
	 */
	static final int UN_PAUSE_DECLINE = 0;
	static final int UN_PAUSE_ACCEPT = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		thisActivity = getActivity();
		res = thisActivity.getResources();
		// The cast requires the host to be HomeActivity; any other host throws ClassCastException
		// here.
		dbConnect = ((HomeActivity) thisActivity).dbConnect;
		fragment_enter_time = System.currentTimeMillis();
		// The inflated view is kept in v and reused if the view is created again, but ButterKnife
		// is bound afresh each time.
		if (v == null) v = inflater.inflate(R.layout.fragment_bedtime_extension, container, false);
		unbinder = ButterKnife.bind(this, v);

		// Bar colours are changed only on Android M (API 23) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = thisActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
			window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
		}
		init(v);
		return v;
	}

	@Override
	public void onResume() {
		((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	void init(View v) {
		frmBackArrow.setOnClickListener(new UnPauseFragment.OnClick());

		imgBedtimeAccept.setOnClickListener(new UnPauseFragment.OnClick());
		imgBedtimeReject.setOnClickListener(new UnPauseFragment.OnClick());

		lblAllDevices.setOnClickListener(new UnPauseFragment.OnClick());
		lblThisDevice.setOnClickListener(new UnPauseFragment.OnClick());

		rytTop.setOnClickListener(new UnPauseFragment.OnClick());

		// If the "data" argument is missing, data stays null and the data.user_name read below
		// throws NullPointerException.
		if (getArguments() != null && getArguments().containsKey("data")) {
			data = (PendingUnpauseRequestBean) getArguments().getSerializable("data");
		}

		lblTitle.setText(thisActivity.getResources().getString(R.string.unpause_request));
		lblDesc.setText(thisActivity.getResources().getString(R.string.please_unpause_the_internet));
		// The guest picture is the default. It becomes the family picture only when user_name is
		// exactly "Family", and userImage may replace either with a loaded profile picture.
		imgNotificationListImage.setImageResource(R.drawable.guest);

		if (data.user_name.equals("Family")) {
			imgNotificationListImage.setImageResource(R.drawable.family);
		}
		userImage(data.user_id, imgNotificationListImage);
		lblUserText.setText(data.user_name);

		v.setFocusableInTouchMode(true);
		v.requestFocus();
		// Back is handled only on ACTION_DOWN and routed through the back arrow's click, so the
		// same canEnableBackPress guard applies. Returning true consumes the event, while
		// ACTION_UP and other keys return false.
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consume_event = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						frmBackArrow.performClick();
						consume_event = true;
					}
				}
				return consume_event;
			}
		});

	}

	void showAdvancedOptions() {
		// Makes the device-scope panel visible before starting the reveal animation, so the
		// animation has something to draw.
		rytDevices.setVisibility(View.VISIBLE);
		Animation showAnimation = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
		rytDevices.startAnimation(showAnimation);
	}

	void hideAdvancedOptions() {
		Animation hideAnimation = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_hide_down);
		// The panel is set GONE only in onAnimationEnd, so it stays visible while the hide
		// animation plays.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rytDevices.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rytDevices.startAnimation(hideAnimation);
	}

	// function to show user profile picture when available, else default holding image
	void userImage(String userId, ImageView imgUserImage) {
		// Reads the user's row from tbl_UserList with userId as a bind argument. If the row has a
		// non-empty profile_picture, Glide loads it circle-cropped. If there is no row or the
		// value is empty, the image set by init stays.
		DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
		try {
			dbConnect.getWritableDatabase().beginTransaction();
			Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(userId)});
			dbConnect.getWritableDatabase().setTransactionSuccessful();
			dbConnect.getWritableDatabase().endTransaction();
			if (c.getCount() > 0) {
				c.moveToNext();
				String profile_picture = c.getString(c.getColumnIndex("profile_picture"));
				if (profile_picture.length() > 0) {
					Glide.with(thisActivity)
							.load(profile_picture)
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// Swaps in the guest picture on a failed load. Returning true
									// tells Glide the failure was handled, so it does not set its
									// own error drawable.
									imgUserImage.setImageResource(R.drawable.guest);
									return true;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									// Returning false lets Glide put the loaded drawable into the
									// view as usual.
									return false;
								}
							})
							.apply(new RequestOptions().circleCrop())
							.into(imgUserImage);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a runnable that does nothing; it is passed with bproc to DialogHandler.Confirm after
	 * a successful answer.
	 */
	public Runnable aproc() {
		return new Runnable() {
			@Override
			public void run() {

			}
		};
	}

	public Runnable bproc() {
		return new Runnable() {
			@Override
			public void run() {

			}
		};
	}

	// API call class to send the answer to an unpause request, uses PUT request via OkHTTPHelper
	class UnpauseRequest implements Runnable {
		/**
		 * strResponse, status and message are filled while parsing the server reply. message is
		 * read later from the UI thread to show a failure alert.
		 */
		String strResponse = "";
		String status = "";
		String message = "";
		String token = "";
		String device_id = "";
		String mobile_device_token = "";
		String device_scope = "";
		/**
		 * Either UN_PAUSE_DECLINE or UN_PAUSE_ACCEPT, sent as text.
		 */
		int approval_response = 0;

		/**
		 * An empty device_scope means no scope parameter is sent.
		 */
		UnpauseRequest(int approval_response, String device_scope) {
			this.approval_response = approval_response;
			this.device_scope = device_scope;
		}

		public void run() {
			try {
				String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
				String api_command = thisActivity.getResources().getString(R.string.unpause_request_api);

				ArrayList<FormDataModel> lstParams = new ArrayList<>();
				lstParams.add(new FormDataModel("request_id", data.request_id));
				lstParams.add(new FormDataModel("approval_response", approval_response + ""));
				// Scope is sent only when accepting with a non-empty scope. For example,
				// UnpauseRequest(UN_PAUSE_DECLINE, "") sends just request_id and
				// approval_response=0.
				if (approval_response != 0 && !device_scope.equals("")) {
					lstParams.add(new FormDataModel("scope", device_scope));
				}


				ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
				lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
				// The auth token and device id are taken from ApplicationPreferences and sent as
				// request headers.
				lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
				lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

				OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
				// Connection, write and read timeouts are all set to the same value of 15.
				okHttpHelper.setConnectionTimeout(15);
				okHttpHelper.setWriteTimeout(15);
				okHttpHelper.setReadTimeout(15);
				okHttpHelper.setApiUrl(api_url + api_command);
				okHttpHelper.setHeaders(lstHeaders);
				okHttpHelper.setParameters(lstParams);
				okHttpHelper.setMediaType(MultipartBody.FORM);
				okHttpHelper.setMethod("put");
				// execute API
				strResponse = okHttpHelper.execute();

				// parse JSON response
				JSONObject jsonObj = new JSONObject(strResponse);
				// Loading is ended once the reply parses, before the status is checked. A reply
				// that is not JSON throws instead, and the catch block ends loading.
				MessageProgress.endLoading(thisActivity);
				if (jsonObj.has("status")) {
					status = jsonObj.getString("status");
					if (jsonObj.has("message")) {
						message = jsonObj.getString("message");
					}
					if (status.equals("ok")) {
						// The cache cleanup and the user list reload each run on their own
						// executor, in parallel with each other and with this task. shutdown still
						// lets each submitted task finish.
						ExecutorService exe = Executors.newSingleThreadExecutor();
						exe.submit(new NotificationListOfflineDataTask());
						exe.shutdown();
						ExecutorService exeUsers = Executors.newSingleThreadExecutor();
						exeUsers.submit(new UserListDbInsertTask(thisActivity, dbConnect));
						exeUsers.shutdown();
						String alertMsg;
						// The confirmation text follows the scope that was sent, and an unknown
						// scope reads as all devices. For example, accepting with "device" gives
						// "Unpaused Internet for this device".
						if (approval_response == UN_PAUSE_ACCEPT) {
							if (device_scope.equals("device")) {
								alertMsg = "Unpaused Internet for this device";
							} else if (device_scope.equals("user")) {
								alertMsg = "Unpaused Internet for " + lblUserText.getText().toString() + " devices";
							} else if (device_scope.equals("all")) {
								alertMsg = "Unpaused Internet for all devices";
							} else {
								alertMsg = "Unpaused Internet for all devices";
							}
						} else {
							// Declines send no scope, so the scope stored in the request bean is
							// used, only to choose the message text.
							if (device_scope.length() == 0) {
								device_scope = data.scope;
							}

							if (device_scope.equals("device")) {
								alertMsg = "Declined unpause request for this device";
							} else if (device_scope.equals("user")) {
								alertMsg = "Declined unpause request for " + lblUserText.getText().toString() + " devices";
							} else if (device_scope.equals("all")) {
								alertMsg = "Declined unpause request for all devices";
							} else {
								alertMsg = "Declined unpause request for all devices";
							}
						}
						final String finalAlertMsg = alertMsg;
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // The dashboard refresh is started from the UI-thread callback but
                                // runs on its own executor. The fragment is then popped and a
                                // single-button dialog shows the result.
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                                exe.shutdown();
								thisActivity.getFragmentManager().popBackStack();
								DialogHandler appdialog = new DialogHandler();
								appdialog.Confirm(thisActivity, "",
										finalAlertMsg,
										thisActivity.getResources().getString(R.string.ok), "",
										aproc(), bproc());
							}
						});
					} else {
						// A status other than "ok" shows the server's message, which stays "" when
						// the reply has none.
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utilities.showAlert(thisActivity, message);
							}
						});
					}
				} else {
					thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utilities.showToast(thisActivity, "Status not found.");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The alert is shown only while the fragment is still attached. Any exception,
				// including a parse error, is reported with the timed-out message.
				if (isAdded()) {
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							MessageProgress.endLoading(thisActivity);
							Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
						}

					});
				}
			}
		}
	}


	// remove the answered request from the cached pending notifications response
	@TargetApi(19)
	class NotificationListOfflineDataTask implements Runnable {
		/**
		 * Holds the cached JSON text read from tbl_OfflineCache.
		 */
		String strResponse = "";

		public void run() {
			try {
				// parse JSON response
				JSONObject jsonObj, jsonObject;
				JSONArray jsonarry;
				String status = "";

				// The pending-notifications API resource string doubles as the cache key in the
				// unique_id column.
				String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
				// select row from table tbl_OfflineCache where uniqueId = unique ID of API
				dbConnect.getWritableDatabase().beginTransaction();
				Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);
				dbConnect.getWritableDatabase().setTransactionSuccessful();
				dbConnect.getWritableDatabase().endTransaction();

				// With no cached row there is nothing to update, so the task returns early.
				if (c.getCount() <= 0) {
					c.close();
					return;
				}
				c.moveToNext();
				strResponse = c.getString(c.getColumnIndex("data"));
				c.close();

				jsonObj = new JSONObject(strResponse);
				if (jsonObj.has("status")) {
					status = jsonObj.getString("status");

					// Expects a cache shaped like
					// {"status":"ok","data":[{"key":...,"value":[{"request_id":...}]}]}. Entries
					// without "key" are skipped.
					if (status.equals("ok") && jsonObj.has("data")) {
						jsonarry = jsonObj.getJSONArray("data");

						for (int i = 0; i < jsonarry.length(); i++) {
							JSONObject tempJsonObj = jsonarry.getJSONObject(i);
							if (!tempJsonObj.has("key")) continue;
							String key = tempJsonObj.getString("key");

							// Only the group whose key equals the request bean's type is searched
							// for the answered request_id.
							if (key.equals(data.type)) {
								try {
									JSONArray value = tempJsonObj.getJSONArray("value");
									for (int j = 0; j < value.length(); j++) {
										jsonObject = value.getJSONObject(j);
										String request_id = jsonObject.getString("request_id");
										if (request_id.equals(data.request_id)) {
											// JSONArray.remove needs API 19, matching the class's
											// @TargetApi(19). Removing an item changes jsonObj in
											// place, so the whole root object is written back
											// below.
											value.remove(j);

											// The row is written under the same unique_id with a
											// fresh insert_time. CONFLICT_REPLACE replaces a
											// conflicting row rather than failing.
											ContentValues cv = new ContentValues();
											cv.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
											cv.put("data", "" + jsonObj);
											cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

											try {
												dbConnect.getWritableDatabase().beginTransaction();
												dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
												dbConnect.getWritableDatabase().setTransactionSuccessful();
												dbConnect.getWritableDatabase().endTransaction();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception ignored) {
									// a malformed value list is skipped and the next entry is checked
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// onLongClick event on views
	class OnLongClick implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// The switch has no cases, so every long press is consumed with no action.
			switch (view.getId()) {

				default:
					break;
			}
			return true;
		}
	}

	// onClick events on all visible views
	class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// A new single-thread executor per click runs that click's tasks strictly in the order
			// submitted. So the loading indicator appears before the request, and the final
			// endLoading runs after the notification refresh.
			ExecutorService exe = Executors.newSingleThreadExecutor();
			switch (view.getId()) {
				case R.id.frmBackArrow: {
					// The fragment is popped only when canEnableBackPress allows it for the time
					// since fragment_enter_time.
					if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
						thisActivity.getFragmentManager().popBackStack();
					}
				}
				break;

				// Tapping the top area closes the device panel if it is open, and does nothing
				// otherwise.
				case R.id.rytTop: {
					if (rytDevices.getVisibility() == View.VISIBLE) {
						hideAdvancedOptions();
					}
				}
				break;

				case R.id.lblAllDevices: {
					if (Utilities.haveInternet(thisActivity)) {
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.startLoading(thisActivity, "Accepting unpause request for all devices");
							}
						});
						// The all-devices option sends the scope "user", which UnpauseRequest
						// reports as the user's devices.
						exe.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, "user"));
						exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.endLoading(thisActivity);
							}
						});
						exe.shutdown();
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					}
				}
				break;

				case R.id.lblThisDevice: {
					if (Utilities.haveInternet(thisActivity)) {
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.startLoading(thisActivity, "Accepting unpause request for requested devices");
							}
						});

						// This path queues no notification refresh or end-loading task, so loading
						// ends only inside UnpauseRequest.
						exe.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, "device"));
						exe.shutdown();
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					}
				}
				break;

				case R.id.imgBedtimeReject: {
					if (Utilities.haveInternet(thisActivity)) {
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.startLoading(thisActivity, "Declining Unpause request");
							}
						});
						// Declines send an empty scope, so no scope parameter goes to the server.
						exe.submit(new UnpauseRequest(UN_PAUSE_DECLINE, ""));
						exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.endLoading(thisActivity);
							}
						});
						exe.shutdown();
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					}
				}
				break;

				case R.id.imgBedtimeAccept: {

					if (Utilities.haveInternet(thisActivity)) {
						// While the device panel is open, the first tap on accept only closes it
						// and sends nothing.
						if (rytDevices.getVisibility() == View.VISIBLE) {
							hideAdvancedOptions();
							return;
						}
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.startLoading(thisActivity, "Unpausing Internet access");
							}
						});

						try {
							// If reading data.scope throws, the accept is queued with an empty
							// scope instead, so no scope parameter is sent.
							exe.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, data.scope));
						} catch (Exception e) {
							exe.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, ""));
						}

						exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
						exe.submit(new Runnable() {
							public void run() {
								MessageProgress.endLoading(thisActivity);
							}
						});
						exe.shutdown();
					} else {
						Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
					}
				}
				break;

				default:
					break;
			}
		}
	}
}

/*
 * Shows the logged-in user's profile from SharedPrefs and sends each row click to another screen,
 * a dialog or a background task. An avatar change goes through onActivityResult: the picked or
 * captured image is cropped into imageHelper.fileName and shown, then uploaded with the user's
 * upload token. The uploaded key is then sent to DoctorApi.updateAvatar, and uploadCallback stores
 * the reply. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * shows the new-share dot. The cache row adds up three folders and deletes them after the user
 * confirms.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.CustomUi.AvatarPickerDialog;
import cc.fenvetia.communitydoctor.CustomUi.PromptDialog;
import cc.fenvetia.communitydoctor.CustomUi.LoadingDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyShareActivity;
import cc.fenvetia.communitydoctor.activity.SuggestionsView.SuggestionsActivity;
import cc.fenvetia.communitydoctor.activity.updatePwdView.UpdatePwdActivity;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.callback.SimpleCallback;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.CacheAndVersionHelper;
import cc.fenvetia.communitydoctor.util.StorageHelper;
import cc.fenvetia.communitydoctor.util.QrCodeUtil;
import cc.fenvetia.communitydoctor.util.ThreadPoolUtil;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.FileSizeUtil;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen. It is also its own SimpleCallback, used by the logout dialog.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener ,SimpleCallback{
	/**
	 * A shared helper whose fileName holds the path of the image being captured or cropped;
	 * onSaveInstanceState keeps that path under the key filename across recreation.
	 */
	private StorageHelper imageHelper;
	private SimpleDraweeView headImage;
	private UserEntity user;
	private AvatarPickerDialog avatarDialog;
	/**
	 * Used for both the clear-cache prompt and the logout prompt; onDestroy dismisses whichever
	 * was created last.
	 */
	private PromptDialog confirmDialog;
	private TextView usernameView;
	private File cacheDir;
	private TextView cacheSumView;
	/**
	 * Built on the first QR display and reused after that, so its image is loaded only once.
	 */
	private PopupWindow qrPopup;
	private ImageView shareUnreadIcon;
	private TextView pointsView;

	/**
	 * Set by updateCacheSize together with cacheDir, so the clear-cache action deletes the same
	 * paths that were measured.
	 */
	private File mainCacheFile,subCacheFile;
	// 接收新分享的广播
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver newShareReceiver;

	/**
	 * Listens for the app-local action_new_share broadcast; each one makes the unread dot visible.
	 * It must run before unregisterShareReceiver, because broadcastManager and newShareReceiver
	 * are only assigned here.
	 */
	private void registerShareReceiver() {
		IntentFilter filter;
		broadcastManager = LocalBroadcastManager.getInstance(this);
		filter = new IntentFilter();
		filter.addAction("action_new_share");
		newShareReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Posts the visibility change to the UI thread so the view is only touched there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareUnreadIcon.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		broadcastManager.registerReceiver(newShareReceiver, filter);
	}

	private void unregisterShareReceiver() {
		broadcastManager.unregisterReceiver(newShareReceiver);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_info);

		getActionBar().hide();

		imageHelper = StorageHelper.getInstance(this);
		// After recreation, the saved path is restored only if the shared helper has lost its own,
		// so a path the helper still holds takes priority.
		if (savedInstanceState != null) {
			if (TextUtils.isEmpty(imageHelper.fileName))
			    imageHelper.fileName = savedInstanceState.getString("filename");
		}

		// Must come before initViews, which reads user.user fields directly.
		user = SharedPrefs.getUser(getApplicationContext());
		initViews();
		registerShareReceiver();
		// Fetches the points total asynchronously; pointsView is filled in when the reply arrives.
		loadCredit();
	}

	private void initViews() {
		RelativeLayout back = (RelativeLayout) findView(R.id.rl_back);
		headImage = (SimpleDraweeView) findView(R.id.sdv_head);
		
		TextView appid = (TextView) findView(R.id.tv_appid);
		appid.setText(user.user.app_id);
		headImage.setOnClickListener(this);
		usernameView = (TextView) findView(R.id.tv_username);
		usernameView.setText(user.user.nickname);
		// Loads the avatar only when a URL is present; otherwise the layout's default image stays.
		if (!TextUtils.isEmpty(user.user.avatar_url)) {
			headImage.setImageURI(Uri.parse(user.user.avatar_url));
		}
		back.setOnClickListener(this);
		RelativeLayout myIdCardLayout = (RelativeLayout) findView(R.id.rl_myidcard);
		pointsView = (TextView) findView(R.id.tv_points) ;
		ImageView rule=(ImageView)findView(R.id.iv_rule);
		rule.setOnClickListener(this);
		RelativeLayout mynews = (RelativeLayout) findView(R.id.rl_mynews);
		RelativeLayout updatepwd = (RelativeLayout) findView(R.id.rl_updatepwd);
		RelativeLayout clearcache = (RelativeLayout) findView(R.id.rl_clearcache);
		RelativeLayout suggestion = (RelativeLayout) findView(R.id.rl_suggestion);
		RelativeLayout signout = (RelativeLayout) findView(R.id.rl_signout);
		RelativeLayout updateinfo = (RelativeLayout) findView(R.id.rl_updateinfo);
		RelativeLayout myshare = (RelativeLayout) findView(R.id.rl_myshare);
		shareUnreadIcon = (ImageView) findView(R.id.iv_shareunreadicon);
		// The persisted new_share flag keeps the unread state across launches; opening the share
		// row clears it.
		if (SharedPrefs.getBoolean(getApplicationContext(), "new_share")) {
			shareUnreadIcon.setVisibility(View.VISIBLE);
		}

		cacheSumView = (TextView) findView(R.id.cache_sum);
		updateCacheSize();
		
		signout.setOnClickListener(this);
		myshare.setOnClickListener(this);
		myIdCardLayout.setOnClickListener(this);
		mynews.setOnClickListener(this);
		updatepwd.setOnClickListener(this);
		clearcache.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		updateinfo.setOnClickListener(this);

	}

	/**
	 * Each path adds its folder size only if it exists, and a missing path adds 0. For example,
	 * 1024 + 2048 + 0 = 3072 bytes, shown formatted.
	 */
	private void updateCacheSize() {

		long sum = 0;
		// The three paths are rebuilt on each call and kept in fields, so the clear-cache action
		// later works on exactly these folders.
		cacheDir=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/cd_cache");
		mainCacheFile=new File(AppConstants.appDirectoryPath);
		subCacheFile=new File(AppConstants.qrcDirectoryPath);
		// An exception from any folder stops further folders from being added, but the partial sum
		// is still formatted and shown below.
		try {
		if (cacheDir != null && cacheDir.exists()) {
			sum += FileSizeUtil.getFolderSize(cacheDir);
		}
		if(mainCacheFile!=null && mainCacheFile.exists()){
			sum += FileSizeUtil.getFolderSize(mainCacheFile);
		}
		if(subCacheFile!=null && subCacheFile.exists()){
			sum += FileSizeUtil.getFolderSize(subCacheFile);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheSumView.setText(FileSizeUtil.formatSize(sum));

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MyInfoActivity.this);
		// Re-reads the stored user so a nickname changed in PerfectDataActivity shows when the
		// user returns; other fields are not refreshed here.
		user = SharedPrefs.getUser(getApplicationContext());
		usernameView.setText(user.user.nickname);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (avatarDialog != null) {
			avatarDialog.handleActivityResult();
		}
		// An OK result for request 100 means the image file at imageHelper.fileName is ready. It
		// is cropped with no source Uri, and the crop result comes back as request 200.
		if (requestCode == 100 
				&& resultCode == Activity.RESULT_OK) {
			File file = new File(imageHelper.fileName);
			startActivityForResult(
					imageHelper.buildCropIntent(file, null),
					200
			);
		} else if (requestCode == 200) {
			// Request 200 is matched for any result code but only acts on OK. The cropped image is
			// read back from the same fileName path.
			if (resultCode == Activity.RESULT_OK) {
				File file = new File(imageHelper.fileName);
				headImage.setImageURI(Uri.fromFile(file));
				UploadManager uploadManager = new UploadManager(uploadConfiguration());
				// The upload key is the file's last path segment under user/avatar/; for example,
				// a file named 123.jpg gives user/avatar/123.jpg.
				final String key = "user/avatar/" + 
						imageHelper.fileName.substring(
								imageHelper.fileName.lastIndexOf("/") + 1
						);
				uploadManager.put(file, key, user.user.upload_token, 
						new UpCompletionHandler() {

							@Override
							public void complete(String uploadedKey,
                                                 ResponseInfo info, JSONObject response) {
								// The server is told the new avatar address only after the storage
								// upload succeeds. A failed upload shows a throttled toast and
								// leaves the server record unchanged.
								if (info.isOK()) {
									DoctorApi.getInstance().updateAvatar(MyInfoActivity.this, 
											user.user.private_token, 
											"http://files.app.example/" + uploadedKey, 
											uploadCallback);
								} else {
									CommonUtils.showToastThrottled(MyInfoActivity.this, getResources().getString(R.string.upload_failed));
								}
							}
				}, null);

			}
		} else if (requestCode == 300
				&& resultCode == Activity.RESULT_OK) {
			// Request 300 carries the chosen image as a Uri in data. The crop writes to fileName
			// and, like request 100, comes back as request 200.
			Uri uri = data.getData();
			File file = new File(imageHelper.fileName);
			startActivityForResult(
					imageHelper.buildCropIntent(file, uri),
					200
			);
		}
	}

	/** 七牛上传配置：设置了系统属性 api.base 时上传改发到该地址，否则为默认 */
	private static Configuration uploadConfiguration() {
		Configuration.Builder builder = new Configuration.Builder();
		String base = System.getProperty("api.base");
		if (!TextUtils.isEmpty(base)) {
			// Only the authority (host plus any port) becomes the single upload host, and HTTPS is
			// used only when the scheme is exactly https. For example, an https base with host h
			// and port 8443 uploads to h:8443 over HTTPS.
			Uri uri = Uri.parse(base);
			builder.zone(new FixedZone(new String[]{uri.getAuthority()})).useHttps("https".equals(uri.getScheme()));
			// the SDK's own upload log goes to its vendor's server: not from this machine
			com.qiniu.android.collect.Config.isRecord = false;
			com.qiniu.android.collect.Config.isUpload = false;
		}
		return builder.build();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Every view registered in initViews sends its click here, and the view id chooses the
		// action.
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.sdv_head:
			// Each tap creates a new dialog, and onActivityResult forwards to whichever dialog is
			// current.
			avatarDialog = new AvatarPickerDialog(MyInfoActivity.this);
			avatarDialog.show();
			break;
		case R.id.iv_rule:
			intent= new Intent(MyInfoActivity.this, PointsRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_myshare:
			intent = new Intent(MyInfoActivity.this, MyShareActivity.class);
			// Clears the unread dot on screen and the persisted new_share flag before opening the
			// share list.
			shareUnreadIcon.setVisibility(View.GONE);
			SharedPrefs.putBoolean(getApplicationContext(), "new_share", false);
			startActivity(intent);
			break;
		case R.id.rl_updateinfo:
			startActivity(new Intent(MyInfoActivity.this,
					PerfectDataActivity.class));
			break;
		case R.id.rl_myidcard:
			final int size = AppConstants.screenWidth; // 屏幕宽度，二维码取其一半
			final Activity activity = this;
			final LoadingDialog loading = new LoadingDialog(this);
			loading.show();
			// Generation runs on the thread pool, and the popup or error toast is posted back with
			// runOnUiThread. Both sides of the code are half the screen width; for example, a
			// width of 1080 gives 540 by 540.
			ThreadPoolUtil.execute(new Runnable() {
				@Override
				public void run() {
					boolean success = QrCodeUtil.saveQrCode(user.user.app_id,
							size / 2,
							size / 2,
							null
							);
					loading.dismiss();
					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showQrCode(activity);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MyInfoActivity.this,
										R.string.file_failed, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			break;
		case R.id.rl_updatepwd:
			startActivity(new Intent(MyInfoActivity.this,
					UpdatePwdActivity.class));
			break;
		case R.id.rl_clearcache:

			confirmDialog = new PromptDialog(this, "提示", "是否清理缓存",
					1);
			// Deletes only when the cd_cache folder exists. All three folders are then removed and
			// the label is set to 0B without measuring again.
			confirmDialog.setListener(new SimpleCallback() {
				@Override
				public void execute() {
					if (cacheDir !=null && cacheDir.exists()) {
						CacheAndVersionHelper
								.getInstance(MyInfoActivity.this)
								.deleteDirectory(AppConstants.appDirectoryPath);
						CacheAndVersionHelper
								.getInstance(MyInfoActivity.this)
								.deleteDirectory(AppConstants.qrcDirectoryPath);
						CacheAndVersionHelper
								.getInstance(MyInfoActivity.this)
								.deleteDirectory(cacheDir.getPath());
						cacheSumView.setText("0B");
					}
				}
			});
			if (!confirmDialog.isShowing()) {
				confirmDialog.show();
			}
			break;
		case R.id.rl_suggestion:
			startActivity(new Intent(MyInfoActivity.this,
					SuggestionsActivity.class));
			break;
		case R.id.rl_signout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so the capture or crop target path survives
		// recreation while an external pick or crop screen is open.
		outState.putString("filename", imageHelper.fileName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		if (imageHelper != null) {
			imageHelper.release();
		}
		if (uploadCallback != null) {
			uploadCallback = null;
		}
		
		// Relies on onCreate having registered the receiver, since broadcastManager is only set
		// there.
		unregisterShareReceiver();
		CacheAndVersionHelper.getInstance(this).clearInstance();
	}

	private void showLogoutDialog() {
		confirmDialog = new PromptDialog(this, "提示", "是否退出",
				1);
		// The activity's own execute() runs when the user confirms the logout.
		confirmDialog.setListener(this);
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	void showQrCode(Activity activity) {
		// 一些初始化工作
		View zxing = LayoutInflater.from(activity).inflate(
				R.layout.zxing_layout, null);
		// Only the first call builds the popup and loads the QR image from qrcDirectoryPath plus
		// code; later calls show the same popup with the image loaded at that time.
		if (qrPopup == null) {
			qrPopup = new PopupWindow(zxing,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			qrPopup.setBackgroundDrawable(getResources().getDrawable(R.color.qdcodebg));
			// With a background drawable set, outside-touchable and focusable let a tap outside
			// the popup or the back key close it.
			qrPopup.setOutsideTouchable(true);
			qrPopup.setFocusable(true);

			ImageView storeZxing = (ImageView) zxing.findViewById(R.id.iv_zxing);
			Uri uri = Uri.fromFile(new File(AppConstants.qrcDirectoryPath+"code"));
			if (uri != null) {
				storeZxing.setImageURI(uri);
			}
		}

		qrPopup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Runs on logout confirmation: it clears the stored user, logs out and resets the chat helper,
	 * then starts LoginActivity in a new, cleared task, so no earlier screen stays on the back
	 * stack.
	 */
	@Override
	public void execute() {
		SharedPrefs.clearUser(getApplicationContext());
		Intent intent = new Intent(MyInfoActivity.this,
				LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		ChatHelper.getInstance().logout(false, null);
		ChatHelper.getInstance().reset();
		startActivity(intent);
		finish();
	}
	
	/**
	 * Handles the updateAvatar reply. Error 0 saves the returned user, 100 opens HomeActivity with
	 * conflict set to true, and any other code shows a failure toast. A failed request does
	 * nothing.
	 */
	DoctorApi.ResultCallback uploadCallback = new DoctorApi.ResultCallback() {
		
		@Override
		public void onResult(String responseString, Boolean success) {
			if (success) {
				UserEntity entity = UserEntity.toObject(responseString);
				if (entity.error == 0) {
					SharedPrefs
							.saveUser(getApplicationContext(), entity);
					CommonUtils.showToastThrottled(MyInfoActivity.this,
							getString(R.string.upload_success));
				}else if(entity.error==100){
					Intent intent=new Intent(MyInfoActivity.this,HomeActivity.class);
					intent.putExtra("conflict",true);
					startActivity(
							intent
					);
				}else {
					CommonUtils.showToastThrottled(MyInfoActivity.this,
							getString(R.string.upload_failed));
				}
			}

		}
	};
	/*** 友盟 **/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyInfoActivity.this);
	}
	/**
	 * Shows the credit followed by 枚; for example, error 0 with credit 12 displays 12枚. A nonzero
	 * error or a failed request shows only 枚, and a JSON parse error leaves the view unchanged.
	 */
	public void loadCredit(){
		DoctorApi.getInstance().getCredit(this, user.user.private_token, new DoctorApi.ResultCallback() {
			@Override
			public void onResult(String responseString, Boolean ok) {
			if(ok){
					try {
						JSONObject dataObject =new JSONObject(responseString);
						int error = dataObject.getInt("error");
						if(error==0){
							String creditString = dataObject.getString("credit");
							pointsView.setText(creditString+"枚");
						}else{
							pointsView.setText("枚");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					pointsView.setText("枚");
				}
			}
		});
	}
}

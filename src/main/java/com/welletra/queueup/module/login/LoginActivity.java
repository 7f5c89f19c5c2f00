/*
 * Drives the sign-in screen, plus register and password-reset panels that swap in over the login
 * layout. On start it makes an RSA key pair, sends its public key to the server and keeps the
 * returned AES key and server public key; only then does login turn on. Login RSA-encrypts the
 * password, caches the account and the re-encrypted app key through UserCenter, then opens
 * MainActivity. The reset panel runs in two phases (verify phone code, then set a new password)
 * with a 60-count resend timer. Network results come back on the main thread and are dropped once
 * the activity is destroyed.
 */
package com.welletra.queueup.module.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle4.android.ActivityEvent;
import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseActivity;
import com.welletra.queueup.base.BaseResponseEntity;
import com.welletra.queueup.base.GeneralResponseEntity;
import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.http.HttpCommonInterceptor;
import com.welletra.queueup.module.main.MainActivity;
import com.welletra.queueup.module.main.entity.MachineEntity;
import com.welletra.queueup.module.main.entity.QueryKeyEntity;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.AESUtil;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.DeviceIdUtils;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.MyToast;
import com.welletra.queueup.utils.QRCodeUtils;
import com.welletra.queueup.utils.RSAEncrypt;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.utils.TimeUtils;
import com.welletra.queueup.utils.UserCenter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The login, register and reset panels live in one layout; switching panels only toggles the
 * visibility of ll_login, ll_register and ll_reset_pwd.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_merchant_id;
	private EditText et_username;
	private EditText et_pwd;
	private CheckBox cb_save_password;

	private TextView tv_choose_phone;
	private TextView tv_choose_account;

	private LinearLayout ll_merchant_id;
	private LinearLayout ll_login;
	private LinearLayout ll_register;
	private LinearLayout ll_reset_pwd;

	private LinearLayout ll_phone;
	private LinearLayout ll_password;
	private LinearLayout ll_confirm_password;
	private LinearLayout ll_verify_code;

	private Button btn_login;
	private TextView tv_device_no;
	private ImageView iv_device_no;

	private EditText et_phone;
	private EditText et_verify_code;
	private EditText et_password;
	private EditText et_confirm_password;
	private EditText et_device_no2;

	private Button btn_verify_code;
	private Button btn_next;
	private Button btn_back2;

	//==================================================================================
	private String reqSerialNo;
	/**
	 * Private half of the RSA pair made in initData; it decrypts both the AES key from queryKey
	 * and the app key from login.
	 */
	private String privateKey;
	/**
	 * AES key sent by the server, RSA-decrypted; it is also stored with UserCenter.setTempKey so
	 * resetPassword can decrypt the cached app key.
	 */
	private String tempAesKey;
	/**
	 * Only set after queryKey succeeds; checkMachine encrypts the password with it, which is why
	 * login is gated by isCanLog.
	 */
	private String serverPublicKey;
	/**
	 * isCanLog turns on once the key exchange succeeds; isCanSend blocks a second code request
	 * while the countdown runs; isCanChange marks the reset panel's second phase.
	 */
	private boolean isCanLog = false;
	private boolean isCanSend = true;
	private boolean isCanChange = false;
	private String chooseType = "1";
	private String mUserId = "";

	/**
	 * Written from the UI thread and from the timer thread; closeTimer is the shared teardown.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before another code can be requested; every path that re-enables the send
	 * button puts it back to 60.
	 */
	private int countDown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mini screens load a separate layout; initView looks up the same view ids in either
		// layout.
		if( MainScreenManager.getInstance().isMinScreen() ) {
			setContentView(R.layout.activity_login_mini);
		}else {
			setContentView(R.layout.activity_login);
		}
		hideActionbar();
		// Views must be bound before initData, which writes into them and shows the chosen login
		// type.
		initView();
		initData();
	}

	private void initData() {
		// Restores the last login type, so the panel and the username prefill match the previous
		// session.
		chooseType = UserCenter.getLoginType();
		showChooseType(chooseType);

		String deviceId = DeviceIdUtils.getDeviceId(this);

		// Type "2" prefills the saved sub-uid; any other type shows this device's id as the
		// username.
		if ("2".equals(chooseType)) {
			et_username.setText(UserCenter.getLoginSubUid());
		} else {
			et_username.setText(deviceId);
		}
		// The password is refilled only when the saved flag is "1", and it is read through
		// DeviceIdUtils using the device id.
		if ("1".equals(UserCenter.getIsSavePassword())) {
			et_pwd.setText(DeviceIdUtils.getPassword(this, deviceId));
		}
		et_merchant_id.setText(UserCenter.getLoginMerchantId());
		cb_save_password.setChecked("1".equals(UserCenter.getIsSavePassword()));

		try {
			// The map holds the public key under 0 and the private key under 1, as the two get
			// calls below use them.
			Map<Integer, String> keyMap = RSAEncrypt.genKeyPair();
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This serial number goes with queryKey and later with login, so both calls share the
			// same key exchange.
			reqSerialNo = TimeUtils.getTimeMillisecond();
			// The client public key travels AES-encrypted with AESUtil's one-argument encrypt.
			String clientPublicKey = AESUtil.encrypt(RSAEncrypt.getFullPublicKey(keyMap.get(0)));
			privateKey = keyMap.get(1);
			NetManager.getNetService()
					.queryKey(reqSerialNo, clientPublicKey)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.compose(bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe(new EasyPaySubscriber<QueryKeyEntity>(getLoadingDialog()) {
						@Override
						protected void onFail(String errCode, String errMsg, Object data) {
							MyToast.makeText(errMsg);
						}

						@Override
						protected void onSuccess(QueryKeyEntity entity) {
							try {
								// Order matters: the AES key must be decrypted first, because it
								// unlocks the server public key that comes next.
								tempAesKey = RSAEncrypt.decrypt(entity.aesKey, privateKey);
								serverPublicKey = RSAEncrypt.getPurePublicKey(AESUtil.decrypt(entity.publicKey, tempAesKey));
								// Only here does the login button turn blue and isCanLog become
								// true; if anything fails, the button stays gray and taps only
								// show the querying-key toast.
								btn_login.setBackgroundResource(R.drawable.bg_btn_blue);
								isCanLog = true;
								UserCenter.setTempKey(tempAesKey);
							} catch (Exception e) {
								e.printStackTrace();
								MyToast.makeText(R.string.system_error);
							}
						}
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		et_merchant_id = findViewById(R.id.et_merchant_id);
		et_pwd = findViewById(R.id.et_pwd);
		et_username = findViewById(R.id.et_username);
		cb_save_password = findViewById(R.id.cb_save_password);

		tv_choose_phone = findViewById(R.id.tv_choose_phone);
		tv_choose_account = findViewById(R.id.tv_choose_account);

		ll_merchant_id = findViewById(R.id.ll_merchant_id);
		ll_login = findViewById(R.id.ll_login);
		ll_register = findViewById(R.id.ll_register);
		ll_reset_pwd = findViewById(R.id.ll_reset_pwd);

		ll_phone = findViewById(R.id.ll_phone);
		ll_verify_code = findViewById(R.id.ll_verify_code);
		ll_password = findViewById(R.id.ll_password);
		ll_confirm_password = findViewById(R.id.ll_confirm_password);

		tv_choose_phone.setOnClickListener(this);
		tv_choose_account.setOnClickListener(this);

		et_pwd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the password field acts like the login button, gated the same way;
				// returning false lets the key keep its default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					if (isCanLog) {
						onEnterClick();
					} else {
						MyToast.makeText(R.string.querying_public_key);
					}
				}
				return false;
			}
		});
		btn_login = findViewById(R.id.btn_login);
		// The button starts gray until the key exchange finishes in initData.
		btn_login.setBackgroundResource(R.drawable.bg_btn_gray);
		btn_login.setOnClickListener(this);

		TextView tv_register = findViewById(R.id.tv_register);
		tv_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_register.setOnClickListener(this);
		TextView tv_reset_pwd = findViewById(R.id.tv_reset_pwd);
		tv_reset_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_reset_pwd.setOnClickListener(this);

		TextView tv_exit = findViewById(R.id.tv_exit);
		tv_exit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_exit.setOnClickListener(this);

		tv_device_no = findViewById(R.id.tv_device_no);
		et_device_no2 = findViewById(R.id.et_device_no2);
		iv_device_no = findViewById(R.id.iv_device_no);

		et_phone = findViewById(R.id.et_phone);
		et_verify_code = findViewById(R.id.et_verify_code);
		et_password = findViewById(R.id.et_password);
		et_confirm_password = findViewById(R.id.et_confirm_password);

		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_back2 = findViewById(R.id.btn_back2);
		btn_back2.setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		btn_verify_code = findViewById(R.id.btn_verify_code);
		btn_verify_code.setOnClickListener(this);
		btn_next = findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	private void onEnterClick() {
		String merchantId = et_merchant_id.getText().toString().trim();
		String password = et_pwd.getText().toString().trim();
		String username = et_username.getText().toString().trim();
		// The merchant id is required only for type "2"; the password and username are always
		// required after trimming.
		if ((TextUtils.isEmpty(merchantId) && "2".equals(chooseType)) || TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
			MyToast.makeText(R.string.input_not_allow_null);
		}else {
			String subUid = "";
			// In type "2" the username field holds the sub-uid, so for input "op01" the call gets
			// username "" and subUid "op01".
			if ("2".equals(chooseType)) {
				subUid = username;
				username = "";
			}
			checkMachine(merchantId, username, subUid, password);
		}
	}

	private void checkMachine(final String merchantId, final String username, final String subUid, final String password) {
		try {
			// Uses serverPublicKey from the key exchange; an error from encryption or from
			// building the request goes to the outer catch as a system-error toast.
			String enPwd = RSAEncrypt.encrypt(password, serverPublicKey);
			NetManager.getNetService()
					.login(merchantId, enPwd, username, subUid, reqSerialNo)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.compose(bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe(new EasyPaySubscriber<MachineEntity>(getLoadingDialog()) {
						@Override
						protected void onFail(String errCode, String errMsg, Object data) {
							MyToast.makeText(errMsg);
						}

						@Override
						protected void onSuccess(MachineEntity entity) {
							try {
								// The app key comes back RSA-encrypted to our private key and is
								// cached only after being re-encrypted with tempAesKey.
								String appKey = RSAEncrypt.decrypt(entity.appKey, privateKey);
								String enryAppKey = AESUtil.encrypt(appKey, tempAesKey);
								UserCenter.cacheLoginInfo(chooseType, merchantId, username, subUid, password, enryAppKey, entity);
								CacheUtils.cacheStringData("user_is_activated", entity.isActivated);
							} catch (Exception e) {
								e.printStackTrace();
								MyToast.makeText(R.string.system_error);
								// Returning here skips the save-password flag and navigation, so a
								// failed decrypt leaves the user on the login screen.
								return;
							}
							UserCenter.setIsSavePassword(cb_save_password.isChecked() ? "1" : "0");
							MyLog.iModule("保存数据成功");
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack once
							// MainActivity starts.
							finish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.makeText(R.string.system_error);
		}
	}

	/**
	 * Only changes visuals and hints; callers must set chooseType themselves, which initData and
	 * onClick both do.
	 */
	private void showChooseType(String type) {
		if ("2".equals(type)) { // 商户登录
			ll_merchant_id.setVisibility(View.VISIBLE);
			et_username.setHint(R.string.input_merchant_sub_uid);
			tv_choose_phone.setBackgroundResource(R.drawable.bg_unchoose_text);
			tv_choose_phone.setTextColor(MyApplication.getInstants().getResources().getColor(R.color.black));
			tv_choose_account.setBackgroundResource(R.drawable.bg_choose_text);
			tv_choose_account.setTextColor(MyApplication.getInstants().getResources().getColor(R.color.white));
		} else { // 手机号登录
			ll_merchant_id.setVisibility(View.GONE);
			et_username.setHint(R.string.input_username);
			tv_choose_phone.setBackgroundResource(R.drawable.bg_choose_text);
			tv_choose_phone.setTextColor(MyApplication.getInstants().getResources().getColor(R.color.white));
			tv_choose_account.setBackgroundResource(R.drawable.bg_unchoose_text);
			tv_choose_account.setTextColor(MyApplication.getInstants().getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choose_phone:
				chooseType = "1";
				showChooseType("1");
				break;
			case R.id.tv_choose_account:
				chooseType = "2";
				showChooseType("2");
				break;
			case R.id.btn_login: // 登陆
				// Same gate as the Enter key: no login until the server public key is known.
				if (isCanLog) {
					onEnterClick();
				} else {
					MyToast.makeText(R.string.querying_public_key);
				}
				break;
			case R.id.tv_register: // 注册
				ll_login.setVisibility(View.GONE);
				ll_register.setVisibility(View.VISIBLE);
				String deviceNo = DeviceIdUtils.getDeviceId(getApplicationContext());
				tv_device_no.setText(deviceNo);
				// The QR payload is the app-from value, a comma and the device id, drawn at 240 by
				// 240 into iv_device_no.
				QRCodeUtils.createQRCodeBitmap(HttpCommonInterceptor.getDefaultAppFrom() + "," + deviceNo, iv_device_no, null, 240, 240, 20);
				break;
			case R.id.tv_reset_pwd: // 忘记密码
				ll_login.setVisibility(View.GONE);
				ll_reset_pwd.setVisibility(View.VISIBLE);
				String devNo = DeviceIdUtils.getDeviceId(getApplicationContext());
				et_device_no2.setText(devNo);
				// Puts the cursor at the end of the prefilled device number.
				et_device_no2.setSelection(devNo.length());
				break;
			case R.id.tv_exit: // 退出
				finish();
				break;
			case R.id.btn_back2: // 点击返回（找回密码页面）
				hideResetPassword();
				break;
			case R.id.btn_back: // 点击返回（注册页面）
				ll_login.setVisibility(View.VISIBLE);
				ll_register.setVisibility(View.GONE);
				// Restores the username prefill the same way initData does, since the login panel
				// may have been edited before registering.
				String deviceId = DeviceIdUtils.getDeviceId(this);
				if ("2".equals(chooseType)) {
					et_username.setText(UserCenter.getLoginSubUid());
				} else {
					et_username.setText(deviceId);
				}
				break;
			case R.id.btn_refresh: // 刷新二维码
				// The device id is read again after createRandID, and both the QR code and the
				// label are rebuilt from that new value.
				DeviceIdUtils.createRandID(this, true);
				String deviceId2 = DeviceIdUtils.getDeviceId(getApplicationContext());
				QRCodeUtils.createQRCodeBitmap(HttpCommonInterceptor.getDefaultAppFrom() + "," + deviceId2, iv_device_no, null, 240, 240, 20);
				tv_device_no.setText(deviceId2);
				break;
			case R.id.btn_verify_code: // 发送验证码
				if (TextUtils.isEmpty(et_phone.getText().toString())) {
					MyToast.makeText(R.string.phone_number_hint);
					return;
				}
				// The phone check runs first; isCanSend then blocks repeat taps until the
				// countdown ends or verification succeeds.
				if (isCanSend) {
					isCanSend = false;
					btn_verify_code.setText(R.string.seconds_resend_init);
					btn_verify_code.setBackgroundResource(R.drawable.bg_btn_gray);
					// The countdown starts before the request and keeps running even if sendCode
					// fails.
					startTimer();
					sendCode();
				}
				break;
			case R.id.btn_next: // 找回密码
				// isCanChange picks the phase: false validates device number, phone and code; true
				// validates the new password.
				if (isCanChange) {
					if (TextUtils.isEmpty(et_password.getText().toString())) {
						MyToast.makeText(R.string.input_password);
						return;
					}
					if (TextUtils.isEmpty(et_confirm_password.getText().toString())) {
						MyToast.makeText(R.string.input_confirm_password);
						return;
					}
					// The length is checked on untrimmed text, so "abc12" (5 characters) is
					// rejected and "abc123" passes.
					if (et_password.getText().toString().length() < 6) {
						MyToast.makeText(R.string.password_must_more_than_6_chars);
						return;
					}
					if (!et_password.getText().toString().equals(et_confirm_password.getText().toString())) {
						MyToast.makeText(R.string.confirm_password_incorrect);
						return;
					}
					// 修改密码
					resetPassword();
				} else {
					if (TextUtils.isEmpty(et_device_no2.getText().toString())) {
						MyToast.makeText(R.string.input_username);
						return;
					}
					if (TextUtils.isEmpty(et_phone.getText().toString())) {
						MyToast.makeText(R.string.phone_number_hint);
						return;
					}
					if (TextUtils.isEmpty(et_verify_code.getText().toString())) {
						MyToast.makeText(R.string.input_verify_code);
						return;
					}
					// 校验用户
					verifyAccount();
				}
				break;
		}
	}

	/**
	 * Returns the reset panel to phase one and shows the login panel; the resend countdown is left
	 * as it is.
	 */
	private void hideResetPassword() {
		isCanChange = false;

		// Undoes the setFocusable(false) that verifyAccount applies to the device-number field.
		et_device_no2.setFocusableInTouchMode(true);
		et_device_no2.setFocusable(true);

		btn_next.setText(R.string.next);
		btn_back2.setText(R.string.back);

		ll_login.setVisibility(View.VISIBLE);
		ll_reset_pwd.setVisibility(View.GONE);

		ll_phone.setVisibility(View.VISIBLE);
		ll_verify_code.setVisibility(View.VISIBLE);
		ll_password.setVisibility(View.GONE);
		ll_confirm_password.setVisibility(View.GONE);

		et_phone.setText("");
		et_verify_code.setText("");
		et_password.setText("");
		et_confirm_password.setText("");
	}

	/**
	 * 1. 校验注册信息接口-找回密码页面
	 */
	private void verifyAccount() {

		// Sends the phone, the code and the device number from the reset panel; only the success
		// handler moves the panel to phase two.
		NetManager.getNetService()
				.verifyAccount("1", et_phone.getText().toString(), et_verify_code.getText().toString(), et_device_no2.getText().toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new EasyPaySubscriber<GeneralResponseEntity>(null) {
					@Override
					protected void onFail(String errCode, String errMsg, Object data) {
						MyToast.makeText(errMsg);
					}

					@Override
					protected void onSuccess(GeneralResponseEntity entity) {
						// Verification ends the countdown at once and re-enables the send button
						// with a fresh count of 60.
						closeTimer();
						countDown = 60;
						isCanSend = true;
						btn_verify_code.setText(R.string.query_verify_code);
						btn_verify_code.setBackgroundResource(R.drawable.bg_btn_blue);
						isCanChange = true;
						btn_next.setText(R.string.confirm_reset);
						btn_back2.setText(R.string.return_back);
						// The code field of the response is kept as the user id that resetPassword
						// sends.
						mUserId = entity.code;
						ll_phone.setVisibility(View.GONE);
						ll_verify_code.setVisibility(View.GONE);
						ll_password.setVisibility(View.VISIBLE);
						ll_confirm_password.setVisibility(View.VISIBLE);
						et_verify_code.setText("");
						// The verified device number is locked until hideResetPassword makes it
						// focusable again.
						et_device_no2.setFocusable(false);
					}
				});
	}

	/**
	 * 2. 修改密码-找回密码页面
	 */
	private void resetPassword() {
		String defaultKey;
		String tempKey = UserCenter.getTempKey();
		String enAppKey = UserCenter.getAppKey();
		// The new password is AES-encrypted with the cached app key, decrypted using the temp key
		// from the last key exchange; with no cached app key, AESUtil's default key is used.
		if (!TextUtils.isEmpty(enAppKey)) {
			defaultKey = AESUtil.decrypt(enAppKey, tempKey);
		} else {
			defaultKey = AESUtil.getDefaultKey();
		}
		String encryptPwd = AESUtil.encrypt(et_password.getText().toString(), defaultKey);
		NetManager.getNetService()
				.resetPassword("2", encryptPwd, mUserId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new EasyPaySubscriber<BaseResponseEntity>(null) {
					@Override
					protected void onFail(String errCode, String errMsg, Object data) {
						MyToast.makeText(errMsg);
					}

					@Override
					protected void onSuccess(BaseResponseEntity entity) {
						MyToast.makeText(R.string.reset_success);
						// On success the panel goes back to phase one and the login screen shows
						// again.
						hideResetPassword();
					}
				});
	}

	/**
	 * 3. 发送验证码-找回密码页面
	 */
	private void sendCode() {
		// On failure only a toast appears; the countdown started in onClick keeps running.
		NetManager.getNetService()
				.sendCode("4", et_phone.getText().toString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new EasyPaySubscriber<BaseResponseEntity>(null) {
					@Override
					protected void onFail(String errCode, String errMsg, Object data) {
						MyToast.makeText(errMsg);
					}

					@Override
					protected void onSuccess(BaseResponseEntity entity) {
					}
				});
	}

	private void startTimer() {
		// Any earlier timer is cancelled first, so only one task ever decrements countDown.
		if (timer != null) {
			task.cancel();
			timer.cancel();
			task = null;
			timer = null;
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Ticks come at 1 s, 2 s and so on: ticks 1 to 60 count 60 down to 0, and tick 61
				// sees 0, stops the timer and re-enables the button, about 61 s after the tap.
				if (countDown == 0) {
					closeTimer();
					countDown = 60;
					isCanSend = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_verify_code.setText(R.string.query_verify_code);
							btn_verify_code.setBackgroundResource(R.drawable.bg_btn_blue);
						}
					});
				} else {
					// The label is posted to the UI thread while the decrement happens right away
					// on the timer thread, so the number shown may already be one lower.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_verify_code.setText(countDown + StringUtil.getString(R.string.seconds_resend));
						}
					});
					countDown--;
				}
			}
		};
		// The first run comes after a 1000 ms delay, then one run every 1000 ms.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so the task no longer posts UI updates after the activity is gone.
		closeTimer();
	}

	/**
	 * Synchronized because it is called from both the timer thread and the UI thread; the null
	 * check makes repeat calls do nothing.
	 */
	public synchronized void closeTimer() {
		if (task != null) {
			task.cancel();
			timer.cancel();
			task = null;
			timer = null;
		}
	}
}

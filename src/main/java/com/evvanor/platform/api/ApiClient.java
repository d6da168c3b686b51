/*
 * Builds and sends the SDK's HTTP requests to the game-center, charge and log endpoints, and also
 * gathers device data, saves sessions and loads images. Each request method collects its own
 * fields, merges the shared device and game fields from getCommonsdkParms, and encrypts the JSON
 * with a key derived from the current Unix-seconds timestamp. The result goes out as "p", next to
 * that timestamp as "ts", in a query built by getUrl, getSpChargeUrl or getLogUrl. Most calls go
 * through runThread, which posts to a ThreadManager worker and returns the response through a
 * Handler on the calling thread; a few block on doRequest. Login results feed saveData, which
 * replaces the global session and persists it off the calling thread.
 */
package com.evvanor.platform.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.fromid.ReadFromIdApi;
import com.evvanor.platform.db.UserDataBase;
import com.evvanor.platform.download.ThreadManager;
import com.evvanor.platform.entry.PayInfo;
import com.evvanor.platform.entry.Session;
import com.evvanor.platform.entry.User;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.ui.stackview.BaseStackView;
import com.evvanor.platform.util.LogUtil;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.device.PhoneInfoManager;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.evvanor.utils.verify.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpsRequest, which supplies postGameListData and the ResultInfoCallBack that moreGame
 * uses; the rest of the request plumbing is defined here. Callers normally reach one shared client
 * through getInstance.
 */
public class ApiClient extends HttpsRequest {

	/**
	 * Lazily created shared instance returned by getInstance; it keeps the Context passed on the
	 * first call for as long as the class stays loaded.
	 */
	private static ApiClient appClient;
	protected Context mContext;
	/**
	 * Starts true and is cleared only by dealLogSendResult when a type-1 log send returns code
	 * "0".
	 */
	private boolean firstSend = true;
	public static String fromId;
	/**
	 * Set by init from its appid argument; while it is empty, getCommonsdkParms reads game_id and
	 * now_game_id from the app's meta-data instead.
	 */
	protected static String gameId;

	/**
	 * Holds the decrypted body of the latest charge-check reply, written by runChargeCheck just
	 * before the caller's callback runs; it stays unchanged when decryption fails.
	 */
	private String chargeCheckResult; // 充值金额校验接口响应结果

	public String getChargeCheckResult() {
		return chargeCheckResult;
	}


	public void setChargeCheckResult(String chargeCheckResult) {
		this.chargeCheckResult = chargeCheckResult;
	}

	/**
	 * Has the same name as HttpsRequest.ResultInfoCallBack, so inside this class the bare name
	 * means this interface; moreGame therefore names the parent's type in full.
	 */
	public interface ResultInfoCallBack {
		public void onFinish(ResultInfo info);
	}

	/**
	 * URL-keyed bitmap cache shared by both getNetBitmap loaders. It is synchronized because
	 * worker threads write to it while Handler code reads it, and nothing in this class removes
	 * entries.
	 */
	Map<String, Bitmap> mapBitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public ApiClient(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Creates the instance without locking on the first call; later calls ignore their context
	 * argument and return that first instance.
	 */
	public static ApiClient getInstance(Context context) {

		if (appClient == null) {
			appClient = new ApiClient(context);
		}
		return appClient;
	}

	/**
	 * Adds the fields every request payload carries, changing the given object in place. Keys put
	 * later overwrite earlier ones, so a caller that puts from_id again after this call has the
	 * final say. A JSONException stops at the failing put and keeps the keys already added.
	 */
	public void getCommonsdkParms(JSONObject object) {
		try {
			object.put("from_id", ReadFromIdApi.getRealFromId(mContext));
			object.put("now_from_id", ReadFromIdApi.getConfigFromId(mContext));
			// Example: after init(ctx, "x", "123", cb), game_id is "123"; before any init it comes
			// from the app's meta-data.
			object.put("game_id", TextUtils.isEmpty(gameId) ? Utils.getMetaData(mContext, "DALVOTOR_AppID") : gameId);
			object.put("now_game_id", TextUtils.isEmpty(gameId) ? Utils.getMetaData(mContext, "DALVOTOR_AppID") : gameId);
			object.put("imei", getRealParm("imei"));
			object.put("oaid", getRealParm("oaid"));
			object.put("mac", getRealParm("mac"));
			object.put("device", getRealParm("device"));
			object.put("screen", getRealParm("screen"));
			object.put("model", getRealParm("model"));
			// platform, net and version are fixed literals and are not read from the device.
			object.put("platform", "2");

			object.put("system", getPhoneSystem()); // 手机系统版本
			object.put("system_language", Locale.getDefault().getLanguage()); // 系统语言
			object.put("net", 4);
			object.put("operator", PhoneInfoManager.getOper(mContext)); // 运营商
			object.put("location", PhoneInfoManager.getLocation(mContext));

			object.put("game_version", Utils.getGameVersion(mContext));
			object.put("version", "9.5.1");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取手机系统版本
	 * @return
	 */
	public static String getPhoneSystem() {
		// Returns the Android release string, for example "10", or "" if reading it throws.
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Maps a key to one device value; an unknown key, or any exception during the lookup, yields
	 * "" because data starts empty and the catch drops the error.
	 */
	private String getRealParm(String key) {
		String data = "";
		try {

			if (key.equals("imei")) {
				data = PhoneInfoManager.getImeiFitstCode(mContext);
			} else if (key.equals("oaid")) {
				data = PhoneInfoManager.getOaidCode(mContext);
			} else if (key.equals("mac")) {
				data = PhoneInfoManager.getMacAddress(mContext);
			} else if (key.equals("device")) {
				data = getDeviceCode(mContext);
			} else if (key.equals("screen")) {
				data = PhoneInfoManager.getDisplay(mContext);
			} else if (key.equals("model")) {
				String sModel = PhoneInfoManager.getPhoneType();
				// Models longer than 20 characters are cut to their first 19; a model of exactly
				// 20 characters is kept whole, and a null model passes through as null.
				if (sModel != null && sModel.length() > 20) {
					data = sModel.substring(0, 19);
				} else {
					data = sModel;
				}
			}

		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * 获取设备号
	 * @param mContext
	 * @return
	 */
	public static String getDeviceCode(Context mContext) {
		// The device code is the MD5 of the Android ID, Build.MODEL and the "width*height" string
		// joined with no separator, so it changes whenever the reported display size changes, such
		// as after a rotation.
		String androidid = DeviceUtils.getAndroidId(mContext);
		String phoneType = getPhoneType();
		String display = getDisplay(mContext);
		return EncoderUtil.encodeByMD5(androidid + phoneType + display);
	}

	/**
	 * 获取设备名称
	 * @return
	 */
	public static String getPhoneType() {
		String type = "";
		try {
			type = Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * 获取屏幕分辨率
	 * @param ctx
	 * @return
	 */
	public static String getDisplay(Context ctx) {
		// Uses the default display's current metrics, so width and height follow the present
		// orientation; a portrait phone gives a string such as "1080*2340".
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		return width + "*" + height;
	}

	/**
	 * Stores from_id and appid in static state before building the payload, so this request and
	 * every later one carry them. The key is the MD5 of the Unix-seconds timestamp, written twice
	 * and passed through StringUtils.getEvenStr; the same timestamp goes out as "ts". Every other
	 * request method here builds its key the same way.
	 */
	public void init(Context context, String from_id, String appid, ApiCallBack callBack) {

		ReadFromIdApi.localPId = from_id;
		gameId = appid;

		JSONObject jsonObject = new JSONObject();
		String timestamp = "" + System.currentTimeMillis() / 1000;
		String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
		String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

		getCommonsdkParms(jsonObject);

		FLoggerUtil.d("init params: " + jsonObject.toString());

		HashMap<String, String> nvps = new HashMap<String, String>();
		nvps.put("ct", "init");
		nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
		nvps.put("ts", timestamp);
		// The helper-app version pair goes into the query string only, not into the encrypted
		// payload.
		getChargeVersion(context, nvps);

		String url = getUrl(nvps);

		FLoggerUtil.d("init url: " + url);

		// With a null POST map, only the URL carries the parameters.
		runThread(url, null, callBack);

	}

	/**
	 * Asks for the first page of the game list. The JSON object goes to postGameListData with ct
	 * and ac fixed in the URL and is not encrypted here.
	 */
	public void moreGame(Context context, final HttpsRequest.ResultInfoCallBack callBack) {
		final JSONObject jsonObject = new JSONObject();

		getCommonsdkParms(jsonObject);

		try {
			jsonObject.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		FLoggerUtil.d("moreGame params: " + jsonObject.toString());

		HashMap<String, String> nvps = new HashMap<String, String>();

		postGameListData(Constants.BASIC_GAMECENTER_URL + "?ct=extra_api&ac=game_zone", null, jsonObject, callBack);
	}

	// 获取手机圈子版本，在没有安装圈子版本的情况下，传1.0
	private void getChargeVersion(Context context, HashMap<String, String> nvps) {
		// Sends version 1 / 1.0 when the helper package is missing or its version name is empty;
		// otherwise index 0 is sent as versionName and index 1 as versionCode.
		boolean isInstall = Utils.isPackageInstalled(context, "com.evvanor.charge.widget");
		if (isInstall == false) {
			nvps.put("versionCode", "1");
			nvps.put("versionName", "1.0");

		} else {
			String[] chargeVersion = Utils.getNameCode(context, "com.evvanor.charge.widget");
			if (chargeVersion == null || TextUtils.isEmpty(chargeVersion[0])) {
				nvps.put("versionCode", "1");
				nvps.put("versionName", "1.0");
			} else {
				nvps.put("versionName", chargeVersion[0]);
				nvps.put("versionCode", chargeVersion[1]);

			}
		}
	}

	/**
	 * Account-and-password registration: mode 0, with no phone fields and no real-name fields.
	 */
	public void register(String username, String password, ApiCallBack callBack) {
		register(0, username, password, "", "", "", "", false, "", "", callBack);
	}

	/**
	 * Phone-code registration: mode 1, with the code, its sign token and its timeout.
	 */
	public void register(String phone, String code, String codeToken, String timeout, ApiCallBack callBack) {
		register(1, "", "", phone, code, codeToken, timeout, false, "", "", callBack);
	}

	/**
	 * Same as the account registration, but also sends real_name and id_number.
	 */
	public void registerRealName(String username, String password, String realname, String idCard, ApiCallBack callBack) {
		register(0, username, password, "", "", "", "", true, realname, idCard, callBack);
	}

	/**
	 * Same as the phone registration, but also sends real_name and id_number.
	 */
	public void registerRealName(String phone, String code, String codeToken, String timeout, String realname,
								 String idCard, ApiCallBack callBack) {
		register(1, "", "", phone, code, codeToken, timeout, true, realname, idCard,
				callBack);
	}

	/**
	 * Mode 0 sends account and password; any other mode sends the phone, code, code_sign and
	 * code_timeout. Real-name fields are added only when hasRealname is true, and the three config
	 * values are copied from the service's init result when it exists. A JSONException while
	 * building means no request is sent and callBack is never called.
	 */
	public void register(int loginModel, String username, String password, String phone, String code, String codeToken,
						 String timeout, boolean hasRealname, String realname, String idCard, ApiCallBack callBack) {
		try {
			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("mode", loginModel);

			if (loginModel == 0) {
				jsonObject.put("account", username);
				jsonObject.put("password", password);
			} else {
				jsonObject.put("account", phone);
				jsonObject.put("code", code);
				jsonObject.put("code_sign", codeToken);
				FLoggerUtil.d("codeTimeout:"+timeout+" timeout_new:"+ BaseStackView.timeout2);
				// An empty timeout falls back to BaseStackView.timeout2, so a caller that passes
				// "" still sends the stored code timeout.
				jsonObject.put("code_timeout", TextUtils.isEmpty(timeout)?BaseStackView.timeout2:timeout);
			}

			if (hasRealname) {
				jsonObject.put("real_name", realname);
				jsonObject.put("id_number", idCard);
			}

			// 加入高级接口参数
			if (null != DalvotorService.initResult) {
				jsonObject.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
				jsonObject.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
				jsonObject.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
			}

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("register params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "register");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			String url = getUrl(nvps);

			FLoggerUtil.d("register url: " + url);

			runThread(url, null, callBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking variant: it makes the request on the calling thread and returns the raw reply, so
	 * it must not run on Android's main thread.
	 */
	public String login(String username, String password) {
		return login(0, username, password, "", "", "", "");
	}

	public void login(String username, String password, ApiCallBack callBack) {
		login(0, username, password, "", "", "", "", callBack);
	}

	public void login(String phone, String code, String codeToken, String timeout, ApiCallBack callBack) {
		login(1, "", "", phone, code, codeToken, timeout, callBack);
	}

	/**
	 * Builds the same payload as register without the real-name fields and sends it with ac set to
	 * login. Errors while building the payload and errors thrown when starting the request are
	 * each reported through AutoTestImpl.AutoTestEvent.
	 */
	public void login(int loginModel, String username, String password, String phone, String code, String codeToken,
					  String timeout, ApiCallBack callBack) {
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("mode", loginModel);

			if (loginModel == 0) {

				jsonObject.put("account", username);
				jsonObject.put("password", password);

			} else {

				jsonObject.put("account", phone);
				jsonObject.put("code", code);
				jsonObject.put("code_sign", codeToken);
				FLoggerUtil.d("codeTimeout:"+timeout+" timeout_new:"+ BaseStackView.timeout2);
				jsonObject.put("code_timeout", TextUtils.isEmpty(timeout)?BaseStackView.timeout2:timeout);
			}

			// 加入高级接口参数
			if (null != DalvotorService.initResult) {
				jsonObject.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
				jsonObject.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
				jsonObject.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
			}

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("login params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "login");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			url = getUrl(nvps);

			FLoggerUtil.d("login url: " + url);

		} catch (JSONException e) {
			e.printStackTrace();
			AutoTestImpl.AutoTestEvent("DalvotorSDK登录参数异常");
		}

		try {

			runThread(url, null, callBack);

		} catch (Exception e) {
			e.printStackTrace();
			AutoTestImpl.AutoTestEvent("DalvotorSDK登录返回数据解析异常");
		}
	}

	/**
	 * Builds the login request like the callback variant, then POSTs it with doRequest and reads
	 * the whole body. Returns the reply text, "" when doRequest gives no stream (no network, or
	 * both tries failed), or null when an exception escapes.
	 */
	public String login(int loginModel, String username, String password, String phone, String code, String codeToken,
						String timeout) {
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("mode", loginModel);

			if (loginModel == 0) {

				jsonObject.put("account", username);
				jsonObject.put("password", password);

			} else {

				jsonObject.put("account", phone);
				jsonObject.put("code", code);
				jsonObject.put("code_sign", codeToken);
				FLoggerUtil.d("codeTimeout:"+timeout+" timeout_new:"+ BaseStackView.timeout2);
				jsonObject.put("code_timeout", TextUtils.isEmpty(timeout)?BaseStackView.timeout2:timeout);
			}

			FLoggerUtil.d("code_timeout1:"+jsonObject.optString("code_timeout"));

			// 加入高级接口参数
			if (null != DalvotorService.initResult) {
				jsonObject.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
				jsonObject.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
				jsonObject.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
			}

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("login params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "login");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			url = getUrl(nvps);

			FLoggerUtil.d("login url: " + url);

		} catch (JSONException e) {
			e.printStackTrace();
			AutoTestImpl.AutoTestEvent("DalvotorSDK登录参数异常");
		}

		try {

			InputStream getStream = doRequest(url, null);

			return readJsonData(getStream);

		} catch (Exception e) {
			e.printStackTrace();
			AutoTestImpl.AutoTestEvent("DalvotorSDK登录返回数据解析异常");
		}

		return null;
	}

	/*
	 * 忘记密码
	 */
	public void forgetPasswordUpdate(String phone, String password, String code, String codeToken, String timeout,
									 ApiCallBack callBack) {
		// Unlike login, an empty timeout is sent unchanged, with no fallback to the stored value.
		// The timestamp is taken once and used for both the key and ts.
		JSONObject jsonObject = new JSONObject();
		String timestamp = "" + System.currentTimeMillis() / 1000;
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("new_password", password);
			jsonObject.put("code", code);
			jsonObject.put("code_sign", codeToken);
			jsonObject.put("code_timeout", timeout);

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("参数加密前 = " + jsonObject.toString());

			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);
			String ecryptStr = EncryptionUtil.encrypt(jsonObject.toString(), secrelKey);

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "forgot_pwd");
			nvps.put("ts", timestamp);
			nvps.put("p", ecryptStr);

			String url = getUrl(nvps);

			FLoggerUtil.d("forgetPassword url = " + url);

			try {

				runThread(url, null, callBack);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Third-party login: mode 5, the union id as both account and unionid, a fixed password
	 * string, and the open id both at the top level and inside ext. It uses the same user/login
	 * action as the other logins.
	 */
	public void platformlogin(String openid, String unionid, String platform, ApiCallBack callBack) {
		String url = null;
		try {

			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("account", unionid);
			jsonObject.put("password", "password");
			jsonObject.put("unionid", unionid);

			jsonObject.put("mode", 5);

			JSONObject jsonExt = new JSONObject();
			jsonExt.put("openid", openid);
			jsonObject.put("ext", jsonExt);

			jsonObject.put("openid", openid);

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("login params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "login");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			url = getUrl(nvps);

			FLoggerUtil.d("login url: " + url);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {

			runThread(url, null, callBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a signed web-payment URL and passes it to callBack right away on the calling thread;
	 * no network request is made here.
	 */
	public void h5orderCreateUrl(PayInfo charge, ApiCallBack callBack) {
		final PayInfo pay = charge;
		String timestamp = "" + System.currentTimeMillis() / 1000;
		String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
		String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);
		JSONObject jo = new JSONObject();

		// Common fields go in first, so the order fields put after them, including from_id,
		// overwrite any shared key.
		getCommonsdkParms(jo);
		try {

			jo.put("uid", pay.getUid());
			jo.put("app_package", mContext.getPackageName());
			jo.put("app_name", Utils.getGameName(mContext));
			jo.put("sdk", "android");
			// The amount is multiplied by 100, so an amount of 6 is sent as 600.
			jo.put("fee", pay.getAmount() * 100);
			jo.put("server_id", pay.getServerId());
			jo.put("server_name", pay.getServerName());
			jo.put("role_id", pay.getRoleId());
			jo.put("callback_info", pay.getCallbackInfo());
			jo.put("notify_url", pay.getCallbackURL());
			jo.put("timestamp", timestamp);
			jo.put("product_name", pay.getProductName());
			jo.put("from_id", ReadFromIdApi.getRealFromId(mContext));

			// The sign is the MD5 of these seven values joined in this fixed order with no
			// separator, using the same timestamp as the payload.
			String sign = pay.getUid() + pay.getServerId() + pay.getServerName() + pay.getRoleId()
					+ pay.getCallbackInfo() + pay.getCallbackURL() + timestamp;

			jo.put("sign", EncoderUtil.encodeByMD5(sign));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> nvps = new HashMap<String, String>();
		nvps.put("ct", "wap");
		nvps.put("ac", "newPay");

		FLoggerUtil.d("charge ob: " + jo.toString());

		nvps.put("p", EncryptionUtil.encrypt(jo.toString(), secrelKey));
		nvps.put("ts", timestamp);

		String url = getSpChargeUrl(nvps);
		FLoggerUtil.d("charge url: " + url);
		callBack.onFinish(url);
	}

	// 充值
	public void charge(JSONObject charge, ApiCallBack callBack) {
		// Copies the order fields from the caller's JSON. optString turns each missing key into
		// "", so missing fields are sent as empty strings instead of being left out.
		try {
			JSONObject jo = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jo.put("appid", charge.optString("appid"));
			jo.put("openid", charge.optString("uid"));
			jo.put("uid", charge.optString("uid"));
			jo.put("fee", charge.optString("fee"));
			jo.put("server_id", charge.optString("server_id"));
			jo.put("server_name", charge.optString("server_name"));
			jo.put("role_id", charge.optString("role_id"));
			jo.put("callback_info", charge.optString("callback_info"));
			jo.put("notify_url", charge.optString("notify_url"));
			jo.put("timestamp", charge.optString("timestamp"));
			jo.put("sign", charge.optString("sign"));

			jo.put("openkey", charge.optString("openkey"));
			// Overwrites the openid taken from uid above; if the input has no openid key, the
			// value sent is "".
			jo.put("openid", charge.optString("openid"));
			jo.put("pf", charge.optString("pf"));
			jo.put("pfkey", charge.optString("pfkey"));
			jo.put("zoneid", charge.optString("zoneid"));
			jo.put("pay_token", charge.optString("pay_token"));

			getCommonsdkParms(jo);
			jo.put("sdk", "android");

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "sdk");

			FLoggerUtil.d("charge ob: " + jo.toString());

			nvps.put("p", EncryptionUtil.encrypt(jo.toString(), secrelKey));
			nvps.put("ts", timestamp);
			// Goes to the charge base URL rather than the game-center one. Every exception is
			// caught, so a failure here leaves callBack uncalled.
			nvps.put("ac", "midas");

			String url = getSpChargeUrl(nvps);
			FLoggerUtil.d("charge url: " + url);
			runThread(url, null, callBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports play time for the given user and age to the wallow/report action. from_id is put
	 * again after the common fields from the same source, so its value does not change.
	 */
	public void sendAntiAddictionTime(int mintime, String gw_uid, String age, ApiCallBack callBack) {
		try {

			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("user_id", gw_uid);
			jsonObject.put("interval", mintime);
			jsonObject.put("age", age);

			getCommonsdkParms(jsonObject);
			jsonObject.put("from_id", ReadFromIdApi.getRealFromId(mContext));

			FLoggerUtil.d("send code params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "wallow");
			nvps.put("ac", "report");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			String url = getUrl(nvps);

			FLoggerUtil.d("send AntiAddictionTime url: " + url);
			runThread(url, null, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送手机验证码.
	 *
	 *
	 * @param position      发送位置.
	 * @param phone        手机号码.
	 *
	 */
	public void sendCode(int position, String phone, ApiCallBack callBack) {
		try {

			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("phone", phone);
			jsonObject.put("pos", position);

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("send code params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "send_code");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			String url = getUrl(nvps);

			FLoggerUtil.d("send code url: " + url);

			runThread(url, null, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交实名.
	 *
	 * @param pos      发送位置.
	 * @param user_id  用户编号.
	 * @param realName 姓名.
	 * @param idNumber 身份证号码.
	 *
	 */
	public void addRealName(int pos, int user_id, String realName, String idNumber, ApiCallBack callBack) {
		try {

			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("user_id", user_id);
			jsonObject.put("real_name", realName);
			jsonObject.put("id_number", idNumber);
			jsonObject.put("pos", pos);

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("add real name params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "real_name");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			String url = getUrl(nvps);

			FLoggerUtil.d("add real name url: " + url);

			runThread(url, null, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 参数: order_id, uid
	public void getOrderState(JSONObject jsonObject, ApiCallBack callBack) {
		// Only uid and order_id are read from the input; everything else in it is ignored. The
		// status query goes to the charge base URL with ac set to checkPayStatus.
		JSONObject jo = new JSONObject();
		try {
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jo.put("uid", jsonObject.optString("uid"));
			jo.put("order_id", jsonObject.optString("order_id"));

			getCommonsdkParms(jo);
			jo.put("sdk", "android");

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "order");
			FLoggerUtil.d("charge ob: " + jo.toString());

			nvps.put("p", EncryptionUtil.encrypt(jo.toString(), secrelKey));
			nvps.put("ts", timestamp);
			nvps.put("ac", "checkPayStatus");

			String url = getSpChargeUrl(nvps);
			FLoggerUtil.d("getOrderState url: " + url);

			runThread(url, null, callBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告log接口，使用日志地址
	 */
	public void sendAdvertLog(JSONObject jsonObject) {
		// Blocking: sends a GET to the log base URL on the calling thread and reads the reply only
		// to log it. The caller's object is changed in place, gaining user_id and the common
		// fields. Only JSONException is caught.
		try {
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			if (!jsonObject.has("user_id")) {
				// user_id defaults to the current session id, or 0 when there is no session; a
				// value the caller already set is kept.
				jsonObject.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0); // 用户id
			}

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("send advert log params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "log");
			nvps.put("ac", "putin_log");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			String url = getLogUrl(nvps);

			FLoggerUtil.d("send advert log url: " + url);

			InputStream getStream = doRequest(url);

			FLoggerUtil.d("advert Log: " + readJsonData(getStream));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 头条注册前上报
	 */
	public void sendTouTiaoBeforeRegister(JSONObject jsonObject) {
		// Same flow as sendAdvertLog, but uses ad/tt_reported on the game-center base URL. It also
		// blocks and also changes the caller's object.
		try {
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			if (!jsonObject.has("user_id")) {
				jsonObject.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0); // 用户id
			}

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("sendTouTiaoBeforeRegister params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "ad");
			nvps.put("ac", "tt_reported");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);

			String url = getUrl(nvps);

			FLoggerUtil.d("sendTouTiaoBeforeRegister url: " + url);

			InputStream getStream = doRequest(url);

			FLoggerUtil.d("sendTouTiaoBeforeRegister result: " + readJsonData(getStream));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: the service's session must already be set, because user_id and the amount
	 * limit are read from it. pay is sent as charge_money.
	 */
	public void chargeCheck(int pay, String gw_uid, ApiCallBack callBack) {
		try {
			JSONObject jsonObject = new JSONObject();
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
			String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

			jsonObject.put("user_id", DalvotorService.mSession.sessionId);
			jsonObject.put("charge_money", pay);

			getCommonsdkParms(jsonObject);

			FLoggerUtil.d("charge_check params: " + jsonObject.toString());

			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("ct", "user");
			nvps.put("ac", "charge_check");
			nvps.put("p", EncryptionUtil.encrypt(jsonObject.toString(), secrelKey));
			nvps.put("ts", timestamp);
			// amount_limt is added after the payload is encrypted. Because nvps is passed on, it
			// goes both into the URL and into the POST map.
			nvps.put("amount_limt", String.valueOf(DalvotorService.mSession.chargeLimit));

			String url = getUrl(nvps);

			FLoggerUtil.d("charge_check url: " + url);

			runChargeCheck(url, nvps, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps callBack so the raw reply is decrypted first. The decrypted JSON is stored as
	 * chargeCheckResult and then passed on. An empty or badly shaped reply makes
	 * decryptResponseResult throw, and callBack gets null; for example "" becomes new
	 * JSONObject(""), which throws.
	 */
	public void runChargeCheck(final String url, final Object object, final ApiCallBack callBack) {
		runThread(url, object, new ApiCallBack() {
			@Override
			public void onFinish(String result) {

				if (TextUtils.isEmpty(result)) {
					result = "";
				}

				LoggerUtil.d("response result:" + result);
				FLoggerUtil.d("response result:" + result);

				String jsonResult = null;
				try {
					jsonResult = decryptResponseResult(result);

					setChargeCheckResult(jsonResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBack.onFinish(jsonResult);
			}
		});
	}

	/**
	 * Persists the session on a worker thread: the database update runs first, then the user file
	 * cache is written.
	 */
	public void syncSession(final Session session) {
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserDataBase.getInstance(mContext).update(session);
				saveUserDataFileCache(session);
			}
		});
	}

	// 保存登陆注册成功的用户信息，文件缓存
	private void saveUserDataFileCache(Session session) {
		// Only the user name, password and phone go into the file cache; the other session fields
		// are kept only in the database.
		UserInfo user = new UserInfo(session.userName, session.password);
		user.setPhone(session.mobile);
		UserFileUtil userFileUtil = UserFileUtil.getInstance(mContext);
		userFileUtil.saveUser(user, mContext);
	}

	/**
	 * Parses a login or register reply into a new Session, installs it as the service's global
	 * session and persists it through syncSession. A null result changes nothing. Mode 6 marks the
	 * session for auto login; other modes leave autoLogin untouched.
	 */
	public void saveData(int loginModel, String result) {
		if (result != null) {

			User user = User.parseJson(result);

			Session _session = new Session();

			_session.mobile = user.getPhone();
			_session.sessionId = user.getUid();
			_session.sign = user.getSign();
			_session.timestamp = user.getTimestamp();
			_session.userName = user.getName();
			_session.password = user.getPassword();
			_session.chargeLimit = user.getChargeLimit();
			_session.realNameStatus = user.getRealNameStatus();
			_session.loginRealNameCfg = user.getLoginRealNameCfg();
			_session.chargeLimitViewCfg = user.getChargeLimitViewCfg();
			_session.gmUrl = user.getGmUrl();
			_session.age = user.getAge();
			_session.real_pi = user.getReal_pi();

			if (loginModel == 6) {

				_session.autoLogin = 1; // 自动登录
			}

			// The global session is replaced before the save starts on its worker, so readers see
			// the new session while the database write is still pending.
			DalvotorService.mSession = _session;

			syncSession(_session);

		}

	}

	/**
	 * A worker checks the cache, downloads on a miss, and posts to a Handler bound to the calling
	 * thread, which must have a Looper. what=2 means the bitmap came from the cache and is looked
	 * up again by URL; what=1 carries the downloaded bitmap in the bundle.
	 */
	public void getNetBitmap(final String url, final ImageView image) {

		if (TextUtils.isEmpty(url)) {
			return;
		}

		final Handler bitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String loadurl = msg.getData().getString("url");
					Bitmap bitmap = msg.getData().getParcelable("bitmap");
					ImageView imageView = (ImageView) msg.obj;
					imageView.setImageBitmap(bitmap);

				} else if (msg.what == 2) {
					String loadurl = msg.getData().getString("url");
					ImageView imageView = (ImageView) msg.obj;
					if (mapBitmaps.containsKey(loadurl)) {
						imageView.setImageBitmap(mapBitmaps.get(loadurl));
					}
				}
			}
		};
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = null;

				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				if (null != mapBitmaps) {
					if (mapBitmaps.containsKey(url)) {
						bitmap = mapBitmaps.get(url);
						msg.what = 2;

					}
				}
				// A downloaded bitmap is cached before it is shown, so a second call for the same
				// URL takes the cache path.
				if (bitmap == null) {
					bitmap = getNetBitmap(url);
					msg.what = 1;

					bundle.putParcelable("bitmap", bitmap);
					mapBitmaps.put(url, bitmap);
				}
				// A null bitmap sends no message, so the view keeps its current image.
				if (bitmap != null) {

					msg.setData(bundle);
					msg.obj = image;
					bitHandler.sendMessage(msg);
				}
			}
		});
	}


	/**
	 * Loads two images and sets a state-list drawable once both are known. The two downloads run
	 * on separate workers and can finish in either order. Codes 1 and 2 carry the default image
	 * (downloaded or cached), and 3 and 4 carry the click image.
	 */
	public void getNetBitmap(final String urlDefault, final String urlClick, final ImageView image) {

		if (TextUtils.isEmpty(urlDefault) || TextUtils.isEmpty(urlClick) ) {
			return;
		}

		final Handler bitHandler = new Handler() {
			// These fields belong to this Handler instance only, so each call starts with neither
			// image and collects them across messages.
			Bitmap bitmapDefault = null;
			Bitmap bitmapClick = null;
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					bitmapDefault = msg.getData().getParcelable("defaultBitmap");

				} else if (msg.what == 2) {
					String loadurl = msg.getData().getString("defaultUrl");
					if (mapBitmaps.containsKey(loadurl)) {
						bitmapDefault = mapBitmaps.get(loadurl);
					}
				}
				if (msg.what == 3) {
					bitmapClick = msg.getData().getParcelable("clickBitmap");

				} else if (msg.what == 4) {
					String loadurl = msg.getData().getString("clickUrl");
					if (mapBitmaps.containsKey(loadurl)) {
						bitmapClick = mapBitmaps.get(loadurl);
					}
				}


				// Checked after every message, so the drawable is set as soon as the second image
				// arrives, whichever one that is.
				if(null != bitmapDefault && null != bitmapClick){
					ImageView imageView = (ImageView) msg.obj;
					imageView.setImageDrawable(Utils.getStateListDrawable(mContext, bitmapDefault, bitmapClick));
				}
			}
		};
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = null;

				Bundle bundle = new Bundle();
				bundle.putString("defaultUrl", urlDefault);
				if (null != mapBitmaps) {
					if (mapBitmaps.containsKey(urlDefault)) {
						bitmap = mapBitmaps.get(urlDefault);
						msg.what = 2;

					}
				}
				if (bitmap == null) {
					bitmap =getNetBitmap(urlDefault);
					msg.what = 1;

					bundle.putParcelable("defaultBitmap", bitmap);
					mapBitmaps.put(urlDefault, bitmap);
				}
				if (bitmap != null) {

					msg.setData(bundle);
					msg.obj = image;
					bitHandler.sendMessage(msg);
				}
			}
		});

		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bitmap bitmap = null;

				Bundle bundle = new Bundle();
				bundle.putString("clickUrl", urlClick);
				if (null != mapBitmaps) {
					if (mapBitmaps.containsKey(urlClick)) {
						bitmap = mapBitmaps.get(urlClick);
						msg.what = 4;

					}
				}
				if (bitmap == null) {
					bitmap = getNetBitmap(urlClick);
					msg.what = 3;

					bundle.putParcelable("clickBitmap", bitmap);
					mapBitmaps.put(urlClick, bitmap);
				}
				if (bitmap != null) {

					msg.setData(bundle);
					msg.obj = image;
					bitHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Blocking download with up to two attempts and no pause between them; a non-200 status or an
	 * I/O error moves on to the next attempt. After both fail, the drawable resource named
	 * kkk_nodata_cat is used instead, so callers usually get a bitmap even when the URL is
	 * unreachable.
	 */
	public Bitmap getNetBitmap(String url) {
		Bitmap bitmap = null;

		HttpClient httpClient = getHttpClient(mContext);
		HttpGet get = new HttpGet(url);
		int i = 0;
		int status = -1;
		while (i < 2) {
			try {
				HttpResponse response = httpClient.execute(get);
				status = response.getStatusLine().getStatusCode();
				FLoggerUtil.d("status == "+status);
				if (status == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					bitmap = BitmapFactory.decodeStream(is);
					// The stream is closed only on the success path, after decoding.
					is.close();
					return bitmap;
				}
			} catch (ClientProtocolException e) { // 异常处理
				FLoggerUtil.d(e.getMessage());
			} catch (IOException e) { // 异常处理
				FLoggerUtil.d(e.getMessage());
			}
			i++;
		}

		// 加载失败时使用默认图片
		if(bitmap == null){
			bitmap = drawableToBitamp(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("kkk_nodata_cat", "drawable", mContext.getPackageName())));
		}

		return bitmap;
	}

	/**
	 * Expects a BitmapDrawable; any other drawable type throws ClassCastException at the cast.
	 */
	private Bitmap drawableToBitamp(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	/**
	 * 读取输入流中的全部文本
	 *
	 * @param is
	 * @return
	 */
	protected String readJsonData(InputStream is) {
		// Reads every line and joins them without line separators, so a body of "{" then "}" on
		// two lines becomes "{}". Returns "" for a null stream or any read error, and closes both
		// the reader and the stream either way.
		if (is == null) {
			return "";
		}

		BufferedReader reader = null;
		InputStreamReader streamReader = new InputStreamReader(is);
		reader = new BufferedReader(streamReader);
		StringBuilder sb = new StringBuilder();
		try {
			for (String line = null; (line = reader.readLine()) != null; ) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		} finally {

			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends each entry as key=value after the game-center base URL, with "?" before the first
	 * entry and "&" before the rest, in HashMap order. Values are not encoded, and null or empty
	 * values become "key=". For example, {ct=user, ac=login} gives "?ct=user&ac=login" or
	 * "?ac=login&ct=user". A non-null map must hold at least one entry, because sb is created only
	 * inside the loop.
	 */
	protected String getUrl(Map<String, String> nvps) {
		String url = Constants.BASIC_GAMECENTER_URL;
		if (nvps != null) {
			StringBuffer sb = null;

			Iterator<String> iterator = nvps.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = nvps.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}

				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");

				} else {
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
			url += sb.toString();
		}
		return url;
	}

	/**
	 * Builds the query the same way as getUrl, but on the charge base URL.
	 */
	protected String getSpChargeUrl(HashMap<String, String> nvps) {
		String url = Constants.BASIC_CHARGE_URL;
		if (nvps != null) {
			StringBuffer sb = null;

			Iterator<String> iterator = nvps.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = nvps.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}

				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");

				} else {
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
			url += sb.toString();
		}
		return url;
	}

	/**
	 * Builds the query the same way as getUrl, but on the log base URL.
	 */
	protected String getLogUrl(HashMap<String, String> nvps) {
		String url = Constants.LOG_SEND_URL;
		if (nvps != null) {
			StringBuffer sb = null;

			Iterator<String> iterator = nvps.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = nvps.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}

				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");

				} else {
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
			url += sb.toString();
		}
		return url;
	}

	/**
	 * 以POST的方式做HTTP请求
	 *
	 * @param url
	 * @param params
	 * @return
	 */
	protected InputStream doRequest(String url, String params) {
		// POSTs params as the body and returns the response stream, which the caller must read and
		// close, as readJsonData does. Returns null when there is no network or after two failed
		// tries. A 2-second sleep follows every failed try, including the last, so a full failure
		// blocks for about 4 seconds plus the timeouts.
		if (!ApiClient.isNetworkConnected(mContext)) {
			FLoggerUtil.d("没有网络!");
			return null;
		}
		int i = 0;
		HttpClient httpClient = getHttpClient(mContext);
		if(httpClient == null){
			return null;
		}
		HttpPost post = new HttpPost(url);
		post.setHeader("content-type", "text/html");

		if (params != null) {
			try {
				// getBytes uses the platform default charset.
				post.setEntity(new ByteArrayEntity(params.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (i < 2) {
			try {
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					return entity.getContent();
				}
			} catch (ClientProtocolException e) { // 异常处理
				e.printStackTrace();
				FLoggerUtil.d(e.getMessage());
			} catch (IOException e) { // 异常处理
				e.printStackTrace();
				FLoggerUtil.d(e.getMessage());
			}
			i++;
			try {
				// 休眠2s，再请求
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
			}
		}
		return null;
	}

	/**
	 * 以get的方式做HTTP请求
	 *
	 * @param url
	 * @return
	 */
	protected InputStream doRequest(String url) {
		// GET variant with the same retry and sleep rules; it sends a JSON content-type header and
		// returns the body stream on status 200.
		if (!ApiClient.isNetworkConnected(mContext)) {
			FLoggerUtil.d("没有网络!");
			return null;
		}
		HttpClient httpClient = getHttpClient(mContext);
		if(httpClient == null){
			return null;
		}
		int status = -1;
		HttpGet get = new HttpGet(url);
		get.setHeader("content-type", "application/json");

		int i = 0;
		while (i < 2) {
			try {
				HttpResponse response = httpClient.execute(get);
				status = response.getStatusLine().getStatusCode();
				FLoggerUtil.d("status == "+status);
				if (status == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					return entity.getContent();
				}
			} catch (ClientProtocolException e) {
				FLoggerUtil.d(e.getMessage());
			} catch (IOException e) {
				FLoggerUtil.d(e.getMessage());
			}
			i++;
			try {
				// 休眠2s，再请求
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
			}
		}

		return null;
	}

	private static HttpClient getHttpClient(Context context) {
		// Returns null when there is no active network. On one of three WAP access-point types it
		// routes through a fixed HTTP proxy with 15-second connect and read timeouts, a 100 KB
		// socket buffer and redirects turned on. Otherwise it uses a default client with 10-second
		// timeouts. Each call builds a new client.
		String netType = getNetworkTypeName(context);
		if(netType == null){
			return null;
		}
		HttpClient httpClient = null;
		if (isCmwapType(context)) {// 接入点是代理形式
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
			HttpConnectionParams.setSoTimeout(params, 15 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 100 * 1024);
			HttpClientParams.setRedirecting(params, true);
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			httpClient = new DefaultHttpClient(params);
		} else {
			httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			params.setParameter("http.connection.timeout", 10 * 1000);// 设置连接超时为10秒
			params.setParameter("http.socket.timeout", 10 * 1000);// 设置等待数据超时为10秒
		}
		return httpClient;
	}

	public static boolean isNetworkConnected(Context context) {
		// Reports connected unless there is no active network or it is neither connected nor
		// connecting; if the lookup throws, the result stays true.
		boolean netSataus = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
				netSataus = false;
			}
		} catch (Exception e) {
		}
		return netSataus;
	}

	private static boolean isCmwapType(Context context) {
		// Any failure, including no active network, gives an empty name and therefore false; the
		// comparison ignores case.
		String netType = "";
		try{

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netType = cm.getActiveNetworkInfo().getExtraInfo();
		}catch (Exception e){

		}
		if (TextUtils.isEmpty(netType)) {
			return false;
		}
		return "cmwap".equalsIgnoreCase(netType) || "3gwap".equalsIgnoreCase(netType)
				|| "uniwap".equalsIgnoreCase(netType);
	}

	public static String getNetworkTypeName(Context context) {
		// Uses the network's extra info when it is non-empty and otherwise the type name. null
		// means there is no active network, which getHttpClient treats as offline.
		String type = null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null){
			return type;
		}
		type = info.getExtraInfo();

		if (type != null && type.length() > 0) {
			type = info.getExtraInfo();
		} else {
			type = info.getTypeName();
		}

		return type;
	}

	/**
	 * Runs HttpUtil.httpPostForJson on a ThreadManager worker and returns the result through a
	 * Handler created here, so callBack runs on the thread that called runThread, which must have
	 * a Looper. When offline, callBack gets "" at once on the calling thread, and a null reply
	 * also reaches it as "".
	 */
	public void runThread(final String url, final Object info, final ApiCallBack callBack) {
		if (!ApiClient.isNetworkConnected(mContext)) {
			if (callBack != null) {
				callBack.onFinish("");
			}
			return;
		}

		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callBack != null) {
					if (msg.obj == null) {
						msg.obj = "";
					}
					callBack.onFinish(msg.obj.toString());
				}
			}
		};
		ThreadManager.getInstance().execute(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {

				Message message = new Message();
				// info must be null or a Map<String, String>; anything else fails this cast on the
				// worker thread.
				message.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) info);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Expects {"data":{"d":...,"ts":...}} and decrypts d with a key built from the reply's own ts,
	 * the same way requests build theirs. Throws JSONException if data, d or ts is missing.
	 */
	public String decryptResponseResult(String responseResult) throws JSONException {
		JSONObject object = new JSONObject(responseResult);
		object = object.getJSONObject("data");
		String json = object.getString("d");
		String timestamp = object.getString("ts");
		String timestampEncode = EncoderUtil.encodeByMD5(timestamp);
		String secrelKey = StringUtils.getEvenStr(timestampEncode + timestampEncode);

		String jsonResult = EncryptionUtil.decrypt(json, secrelKey);
		FLoggerUtil.d("decrypt result: " + jsonResult);
		return jsonResult;
	}

	/**
	 * Resets the stored log for type 1, 2 or 3 only when the reply parses and its code is "0"; an
	 * empty reply or any other code keeps the log. Type 1 also clears firstSend.
	 */
	private void dealLogSendResult(int logtype, String result) {

		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			FLoggerUtil.d(result, "sendLog");
			JSONObject jsonObject = new JSONObject(result);
			if ("0".equals(jsonObject.getString("code"))) {
				if (logtype == 1) {
					LogUtil.resetFloatViewLog(mContext);
					firstSend = false;
				} else if (logtype == 2) {
					LogUtil.resetLoginRegisterLog(mContext);
				} else if (logtype == 3) {
					LogUtil.resetMenulog(mContext);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Sends the SDK's account, config and content requests, and returns each reply body as a String,
 * or null. Every request method takes the same path. It fills a JSONObject and adds the common SDK
 * fields with getCommonsdkParms. It then derives a key from the current Unix time in seconds,
 * encrypts the JSON, and puts it in the URL as p beside ts and the ct/ac selectors. Last it runs
 * doRequest and readJsonData. The user id comes from the static uid, which only getInstance
 * refreshes, so get the instance through getInstance once a session exists. parseJsonData decrypts
 * the list-style replies with a key rebuilt from the server's own ts.
 */
package com.evvanor.platform.api;

import android.content.Context;

import com.evvanor.platform.DalvotorService;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.verify.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClientAccount extends ApiClient
{
	/**
	 * User id put in most request bodies; it is static and shared, set only by getInstance, and
	 * stays 0 (or its last value) while DalvotorService.mSession is null.
	 */
	private static int uid;
	/**
	 * Lazily created shared instance; the Context of the first getInstance call is the one it
	 * keeps.
	 */
	static ApiClientAccount apiClientAccount;
	
	public ApiClientAccount(Context context)
	{
		super(context);
		// Stores the context on the inherited mContext field that the ApiClient request helpers
		// use.
		this.mContext = context;
	}
	
	public static ApiClientAccount getInstance(Context context)
	{
		// Later calls with a different Context reuse the existing instance and ignore the new
		// Context.
		if (apiClientAccount == null)
		{
			apiClientAccount = new ApiClientAccount(context);
		}
		// Refreshed on every getInstance call, so uid tracks the latest session; calling methods
		// on a held reference after a re-login keeps the old id until getInstance runs again.
		if(DalvotorService.mSession!=null)
			uid = DalvotorService.mSession.sessionId;
		return apiClientAccount;
	}

	/**
	 * 发送验证码
	 * @param phone
	 * @param pos 请求类型
	 */
	public String sendCode(String phone, int pos)
	{
		// Stays null when the stream is missing or any step throws, so null means no usable reply.
		String result = null;
		
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("phone", phone);
			obj.put("pos", pos); // 请求类型
			
			// Runs after the method's own fields and before obj.toString(), so whatever the common
			// fields add is also encrypted.
			getCommonsdkParms(obj);
			
			// Seconds since epoch by integer division, e.g. 1700000123456 ms becomes "1700000123";
			// the same string is sent as ts so the key can be rebuilt from it.
			String timestamp = "" + System.currentTimeMillis() / 1000;
			// The key is the encodeByMD5 result of the timestamp string, doubled, then reduced by
			// getEvenStr; identical steps in parseJsonData produce the decryption key.
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			FLoggerUtil.d("参数加密前 = " + obj.toString());
			// Only the encrypted JSON travels as p; the plain JSON is never put in the URL.
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			// send_code is selected by ct alone, with no ac entry, unlike the user actions.
			urlmap.put("ct", "send_code"); // 发送验证码
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("send_code url = " + url);
			// A null stream returns null at once, without reading or logging a result.
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			// The reply is returned as read, still in the server's envelope; sendCode does not run
			// parseJsonData.
			result = readJsonData(in);
			FLoggerUtil.d("send_code result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 绑定手机
	 * @param phone 手机号
	 * @param code 验证码
	 * @param code_sign 验证码签名
	 * @param code_timeout 验证码过期时间
	 */
	public String bindPhone(String phone, String code, String code_sign, String code_timeout)
	{
		String result = null;

		JSONObject obj = new JSONObject();
		try
		{
			// Sent from the static uid, so a call before any session was seen sends 0.
			obj.put("user_id", uid);
			obj.put("phone", phone);
			obj.put("code", code);
			obj.put("code_sign", code_sign);
			obj.put("code_timeout", code_timeout);
			// The phone, code, code_sign and code_timeout go in as given; the method checks none
			// of them for null or format.
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			// 获得时间戳的md5串
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "bind_phone");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("bind_phone url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("bind_phone result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消绑定手机
	 */
	public String unbindPhone(String phone, String code, String code_sign, String code_timeout)
	{
		String result = null;

		JSONObject obj = new JSONObject();
		try
		{
			// Same body as bindPhone; only the ac value unbind_phone tells the server to unbind.
			obj.put("user_id", uid);
			obj.put("phone", phone);
			obj.put("code", code);
			obj.put("code_sign", code_sign);
			obj.put("code_timeout", code_timeout);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "unbind_phone");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("unbindPhone url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("unbindPhone result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 绑定邮箱
	 */
	public String bindMail(String email)
	{
		String result = null;

		JSONObject obj = new JSONObject();
		try
		{
			// The email is sent as given, with no format check, beside the shared uid.
			obj.put("user_id", uid);
			obj.put("email", email);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "bind_mail");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("bind_mail url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("bind_mail result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消绑定邮箱
	 */
	public String unbindMail()
	{
		String result = null;

		JSONObject obj = new JSONObject();
		try
		{
			// Needs only the user id plus common fields; no confirmation code is sent.
			obj.put("user_id", uid);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "unbind_mail");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("unbind_mail url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("unbind_mail result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新密码
	 * @param mode 更新模式: 0 旧密码更新模式,  1 验证码更新模式
	 */
	public String updatePassword(int mode, String new_password, String old_password, String code, String code_sign, String code_timeout)
	{
		String result = null;

		JSONObject obj = new JSONObject();
		try
		{
			obj.put("user_id", uid);
			obj.put("mode", mode);
			// Mode 0 sends old and new passwords, mode 1 sends the new password with the code
			// triple; any other mode sends only user_id and mode.
			if(mode == 0){
				obj.put("new_password", new_password);
				obj.put("old_password", old_password);
			}else if(mode == 1){
				obj.put("new_password", new_password);
				obj.put("code", code);
				obj.put("code_sign", code_sign);
				obj.put("code_timeout", code_timeout);
			}
			
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "password");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("updatePassword url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("updatePassword result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 设置单笔充值限额
	 */
	public String chargeLimit(int count)
	{
		String result = null;

		JSONObject obj = new JSONObject();
		try
		{
			obj.put("user_id", uid);
			obj.put("count", count);
			getCommonsdkParms(obj);

			// Same seconds timestamp as elsewhere, kept as a long before it becomes the ts string.
			long timestamp2 = System.currentTimeMillis() / 1000;
			String timestamp = "" + timestamp2;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String code = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), code);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			// ct user with ac charge_limit sets the limit; getChargeLimit reads it through ct cfg
			// with the same ac.
			urlmap.put("ac", "charge_limit");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("charge_limit url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("charge_limit result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 实名认证
	 * @param pos 请求点
	 */
	public String realName(String real_name, String id_number, int pos)
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("user_id", uid);
			obj.put("real_name", real_name);
			obj.put("id_number", id_number);
			// pos is passed through to mark the request point; the method does not interpret it.
			obj.put("pos", pos);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "real_name");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			// Logged after encryption; the URL map already holds the encrypted form.
			FLoggerUtil.d("real_name json = " + obj.toString());
			String url = getUrl(urlmap);
			FLoggerUtil.d("real_name url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("real_name result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 充值检查
	 */
	public String chargeCheck()
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// Sends only the user id; the server's verdict comes back in the raw reply.
			obj.put("user_id", uid);
			getCommonsdkParms(obj);

			long timestamp2 = System.currentTimeMillis() / 1000;
			String timestamp = "" + timestamp2;
			
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String code = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), code);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "charge_check");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("charge_check url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("charge_check result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取用户信息
	 */
	public String userInfo()
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// The reply is returned as the raw envelope, not passed through parseJsonData.
			obj.put("user_id", uid);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "user_info");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("user_info url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("user_info result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 更新用户信息
	 */
	public String updateInfo(String province, String city, String sex, String occupation)
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// All four profile strings are sent as given, and null values are not filtered out.
			obj.put("user_id", uid);
			obj.put("province", province);
			obj.put("city", city);
			obj.put("sex", sex);
			obj.put("occupation", occupation);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "update_info");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("update_info url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("update_info result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 地区列表查询
	 */
	public String getZone()
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// Carries no user_id; the body holds only the common SDK fields.
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "cfg");
			urlmap.put("ac", "zone");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("zone url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("zone result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 职业列表
	 */
	public String getOccupation()
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// Like getZone, a config query with only common fields in the body.
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "cfg");
			urlmap.put("ac", "occupation");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("occupation url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("occupation result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取充值限额
	 */
	public String getChargeLimit()
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("user_id", uid);
			getCommonsdkParms(obj);

			long timestamp2 = System.currentTimeMillis() / 1000;
			String timestamp = "" + timestamp2;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String code = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), code);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			// Reads through ct cfg, unlike chargeLimit, which writes through ct user.
			urlmap.put("ct", "cfg");
			urlmap.put("ac", "charge_limit");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("get_charge_limit url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("get_charge_limit result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取最新动态
	 */
	public String getTweet(int page)
	{
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("page", page);
			// Reads DalvotorService.mSession directly instead of uid; if mSession is null the
			// exception is caught and null is returned.
			obj.put("user_id", DalvotorService.mSession.sessionId);

			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "tweet"); // 获取最新动态
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("tweet url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("tweet result = " + result);
			// Replaces the raw reply with its decrypted data.d, or with null if the envelope lacks
			// data or cannot be decrypted.
			result = parseJsonData(result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 游戏攻略 
	 */
	public String getGongLue(int page, int type){
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("page", page);
			obj.put("type", type);
			// Session id read directly, as in getTweet; type and page are passed through
			// unchecked.
			obj.put("user_id", DalvotorService.mSession.sessionId);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "gonglue"); // 获取游戏攻略
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("gonglue url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("gonglue result = " + result);
			// The decrypted inner payload is returned, not the outer envelope.
			result = parseJsonData(result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 礼包列表
	 */
	public String getGifts(){
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// Takes no user id; the list comes back decrypted through parseJsonData.
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "package"); // 获取礼包列表
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("package url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("package result = " + result);
			result = parseJsonData(result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 领取礼包
	 */
	public String getGift(String package_id){
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			// package_id goes in as a string, beside the shared uid.
			obj.put("package_id", package_id);//礼包编号
			obj.put("user_id", uid);
			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "package"); // 领取礼包
			urlmap.put("ac", "receive");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("package receive url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			// Unlike getGifts, the receive reply is returned raw, without parseJsonData.
			result = readJsonData(in);
			FLoggerUtil.d("package receive result = " + result);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * 查询登录设备
	 */
	public String loginDevice(){
		String result = null;
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("user_id", uid);

			getCommonsdkParms(obj);

			String timestamp = "" + System.currentTimeMillis() / 1000;
			String codeRN = EncoderUtil.encodeByMD5(timestamp);
			String codeAES256_key = codeRN + codeRN;
			String secretKey = StringUtils.getEvenStr(codeAES256_key); // 加密用的密钥
			String paramsAES = EncryptionUtil.encrypt(obj.toString(), secretKey);
			Map<String, String> urlmap = new HashMap<String, String>(); // 请求url参数
			urlmap.put("ct", "user");
			urlmap.put("ac", "login_device");
			urlmap.put("ts", timestamp);
			urlmap.put("p", paramsAES); // 请求参数
			String url = getUrl(urlmap);
			FLoggerUtil.d("login_device url = " + url);
			InputStream in = doRequest(url, null);
			if (in == null)
			{
				return null;
			}
			result = readJsonData(in);
			FLoggerUtil.d("login_device result = " + result);
			// The device list is returned decrypted, so callers get the inner JSON text.
			result = parseJsonData(result);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * json数据解析
	 * 
	 * @param jsonData
	 *            json数据对象
	 */
	public String parseJsonData(String jsonData)
	{
		// Expects a reply shaped as {"data":{"d":cipher,"ts":seconds}} and returns the decrypted
		// d, or null.
		String result = null;
		try
		{
			String data_d = null;
			String data_ts = null;

			JSONObject jsonObj = null;
			try
			{
				jsonObj = new JSONObject(jsonData);
				// With no data key it returns null without logging, e.g. for an error reply that
				// carries only a status.
				if (jsonObj.has("data"))
				{
					// getString throws JSONException when d or ts is missing, which the inner
					// catch handles.
					data_d = jsonObj.getJSONObject("data").getString("d");
					data_ts = jsonObj.getJSONObject("data").getString("ts");
					// 由返回的时间戳生成解密密钥
					String codeRN = EncoderUtil.encodeByMD5(data_ts);
					String codeAES256_key = codeRN + codeRN;
					String secretKey = StringUtils.getEvenStr(codeAES256_key); // 解密用的密钥

					result = EncryptionUtil.decrypt(data_d, secretKey);
					FLoggerUtil.d("parseJsonData = " + result);
				}

			} catch (JSONException e)
			{
				// Malformed JSON or a missing field is logged, and result stays null.
				FLoggerUtil.d("parseJsonData exception " );
				e.printStackTrace();
			}

		} catch (Throwable e)
		{
			// Any other throwable, such as a decryption failure, is also caught, so this method
			// never throws.
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Turns the saved account JSON, an object whose "list" array holds userName, userPassword and
 * optional times, into a UserInfoList. It can put an account from preferences at the front, and
 * accounts with that same name in the file are then skipped.
 */
package com.evvanor.platform.util;

import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.entry.UserInfoList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJsonParserUtil {
	/**
	 * 对账号数据的处理
	 * 
	 * @param userInfopre
	 *            SP中保存的用户
	 * @param json
	 *            SD卡读取的JSON字符串
	 */
	public static UserInfoList readJsonForUserInfoListAndPre(
			UserInfo userInfopre, String json) {
		UserInfoList userInfoList = null;
		try {
			// Null or empty JSON returns null. A parse error is printed and whatever has been
			// built is returned: null if the root or "list" failed, or a list object without
			// accounts set if a later item failed.
			if (null != json && json.length() > 0) {
				JSONObject root = new JSONObject(json);
				JSONArray list = root.getJSONArray("list");
				userInfoList = new UserInfoList();
				ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
				// The preferences account always goes first, so callers reading element 0 get it.
				if (userInfopre != null) {
					userInfos.add(userInfopre);
				}

				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.getJSONObject(i);
					String userName = object.getString("userName");
					String userPassword = object.getString("userPassword");
					UserInfo userInfo = new UserInfo(userName, userPassword);
					// When "times" is missing, the login count keeps UserInfo's own default.
					if (object.has("times")) {
						userInfo.setLoginTimes(object.getLong("times"));
					}
					// 跳过与SP中用户同名的数据，避免重复添加
					if (userInfopre == null
							|| !userInfopre.getUserName().equals(
									userInfo.getUserName())) {
						userInfos.add(userInfo);
					}
				}
				userInfoList.setUserInfos(userInfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfoList;
	}

	/**
	 * With no preferences account, the result follows the file's order exactly, with no names
	 * filtered out.
	 */
	public static UserInfoList parserJsonForUserInfoList(String json) {
		UserInfo userInfopre = null;
		return readJsonForUserInfoListAndPre(userInfopre, json);
	}
}

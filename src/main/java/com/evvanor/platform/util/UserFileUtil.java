/*
 * Keeps the list of saved accounts as JSON in USER.DAT under the app's private "user" directory.
 * It also stores the current account through UserSharedPreUtil. It is a lazily created singleton:
 * the constructor fixes the file path, and every file read and write locks the same fileName
 * object. saveUser rewrites the list, keeping at most five accounts with the most-logged-in one
 * first. deleteUser removes by name. getUserNew and getUsers merge the preferences account, placed
 * first, with the file through UserJsonParserUtil.
 */
package com.evvanor.platform.util;

import android.content.Context;

import com.evvanor.platform.entry.User;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.entry.UserInfoList;
import com.evvanor.utils.device.SDCardHelper;
import com.evvanor.utils.storage.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 用户数据工具类 支持多用户登录
 */
public class UserFileUtil extends FileUtil {
	public static final String TAG = "UserFileUtil";
	private Context mContext;

	private UserFileUtil(Context mContext) {
		this.mContext = mContext;
		// fileName is static but set here, so it stays "" until the first getInstance builds the
		// instance.
		fileName = SDCardHelper.getSDCardPrivateFilesDir(mContext, "user")
				+ File.separator + "USER.DAT";
	}

	private static String fileName = "";

	private static UserFileUtil instance;

	/**
	 * Uses double-checked locking. The context from the first call is the one kept in mContext and
	 * used by getUsers.
	 */
	public static UserFileUtil getInstance(Context context) {
		try {
			if (instance == null) {
				synchronized (UserFileUtil.class) {
					if (instance == null) {
						instance = new UserFileUtil(context);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	public static UserInfo getUserInfo(Context context) {
		return getInstance(context).getUserNew(context);
	}

	public synchronized void saveUser(UserInfo userInfo, Context context) {
		if (userInfo == null) {
			return;
		}
		try {
			User user = new User();
			user.setName(userInfo.getUserName());
			user.setPassword(userInfo.getUserPassword());
			UserSharedPreUtil.setUser(context, user);
			UserSharedPreUtil.setUserInfo(context, userInfo);
			// Every method locks this same String object, so one method's read-modify-write of the
			// file cannot interleave with another's.
			synchronized (fileName) {
				String json = readUserFile(context);// 读取文件中的所有账号
				UserInfoList userInfoList = UserJsonParserUtil
						.parserJsonForUserInfoList(json);
				ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
				// 最多保存五个用户数据(以登录次数最多的用户为首)
				if (userInfoList != null
						&& userInfoList.getUserInfos().size() != 0) {
					// This finds the entry with the highest login count. On a tie the earlier
					// entry stays.
					long max = userInfoList.getUserInfos().get(0)
							.getLoginTimes();
					UserInfo infoTemp = userInfoList.getUserInfos().get(0);
					for (int i = 1; i < userInfoList.getUserInfos().size(); i++) {
						if (userInfoList.getUserInfos().get(i).getLoginTimes() > max) {
							infoTemp = userInfoList.getUserInfos().get(i);
							max = userInfoList.getUserInfos().get(i)
									.getLoginTimes();
						}
					}
					// When every stored count is 0, the account being saved takes the first slot
					// instead.
					if (max == 0) {
						infoTemp = userInfo;
					}

					// If the first-slot account is the one being saved, its count goes up by one
					// and the new object is not added again.
					boolean isChange = false;
					if (infoTemp.getUserName().equals(userInfo.getUserName())) {
						infoTemp.setLoginTimes(infoTemp.getLoginTimes() + 1);
						isChange = true;
					}

					userInfos.add(infoTemp);
					if (!isChange) {
						userInfos.add(userInfo);
					}
					// userCount counts the entries added after the first slot. Adding stops after
					// it passes 3, so the list holds at most five: first slot plus new plus three
					// others, or first slot plus four others.
					int userCount = isChange ? 0 : 1;
					for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
						if (userCount > 3) {
							break;
						}
						String userName = userInfoList.getUserInfos().get(i)
								.getUserName();
						if (!infoTemp.getUserName().equals(userName)) {
							UserInfo currentUserInfo = userInfoList
									.getUserInfos().get(i);
							// A stored entry for the account being saved is not copied. Its count
							// plus one is carried onto userInfo, which is already in the list.
							if (userInfo.getUserName().equals(userName)) {
								userInfo.setLoginTimes(currentUserInfo
										.getLoginTimes() + 1);
							} else {
								userInfos.add(currentUserInfo);
								userCount++;
							}
						}

					}

				} else {
					// An empty, missing or unparsable file starts a new list holding only this
					// account, with a login count of 1.
					userInfoList = new UserInfoList();
					userInfo.setLoginTimes(1);
					userInfos.add(userInfo);
				}

				userInfoList.setUserInfos(userInfos);

				json = userInfoList.toJson();
				FileUtil.writeInFile(fileName, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据，不管是不是有效成功登录用户
	 * 
	 * @param userInfo
	 * @param context
	 */
	public synchronized void deleteUser(UserInfo userInfo, Context context) {
		if (userInfo == null)
			return;
		try {
			// The preferences copy is cleared only when it is the account being deleted.
			if (UserSharedPreUtil.getUserInfo(context).getUserName()
					.equals(userInfo.getUserName())) {
				UserSharedPreUtil.deleteUserInfo(context);
			}
			synchronized (fileName) {
				String json = readUserFile(context);// 读取文件中的所有账号
				UserInfoList userInfoList = UserJsonParserUtil
						.parserJsonForUserInfoList(json);
				if (userInfoList != null
						&& userInfoList.getUserInfos().size() != 0) {
					for (int i = 0; i < userInfoList.getUserInfos().size(); i++) {
						if (userInfo.getUserName().equals(
								userInfoList.getUserInfos().get(i)
										.getUserName())) {
							// Each entry whose name matches is removed, and the file is rewritten
							// at once.
							userInfoList.getUserInfos().remove(i);
							json = userInfoList.toJson();
							FileUtil.writeInFile(fileName, json);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Element 0 is the preferences account when one exists, otherwise the first account in the
	 * file. With no file content the result is null.
	 */
	public UserInfo getUserNew(Context context) {
		try {
			synchronized (fileName) {
				String json = readUserFile(context);// 读取文件中的所有账号
				UserInfoList userInfoList = UserJsonParserUtil
						.readJsonForUserInfoListAndPre(
								UserSharedPreUtil.getUserInfo(context), json);
				if (userInfoList != null) {
					return userInfoList.getUserInfos().get(0);
				} else
					return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads through mContext, the context given to the first getInstance call, not a caller's one.
	 */
	public ArrayList<UserInfo> getUsers() {
		try {

			synchronized (fileName) {
				String json = readUserFile(mContext);// 读取文件中的所有账号
				UserInfoList userInfoList = UserJsonParserUtil
						.readJsonForUserInfoListAndPre(
								UserSharedPreUtil.getUserInfo(mContext), json);
				if (userInfoList != null) {
					return userInfoList.getUserInfos();
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String readUserFile(Context context) {
		return readInFile(fileName);
	}
}

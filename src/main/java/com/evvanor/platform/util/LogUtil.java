/*
 * Builds the statistics strings the SDK uploads from integer counters kept in SpUtils, and resets
 * those counters once they are sent. Floating-view counters sit in a 10 by 2 grid of keys. Login
 * and register counters use keys 1 to 8. Four menu counters are raised by setMenulog. Each
 * generate/get method skips zero counters and joins the rest with '|'. Callers pair it with the
 * matching reset so the next upload counts from zero.
 */
package com.evvanor.platform.util;

import android.content.Context;
import android.text.TextUtils;

import com.evvanor.platform.DalvotorService;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.SpUtils;

public class LogUtil {

	/**
	 * 用于上传浮标相关日志
	 * 
	 * @param isFirstSend
	 *            是否第一次发送
	 * @param mContext
	 * @return 返回字符串格式为(可看成统计集合)：浮标-0-0:5|菜单名-2-0:2|广告-9-0:2
	 */
	public static String generateFloatViewLog(Boolean isFirstSend,
			Context mContext) {
		// Each entry has the form name-mainId-subId:count, e.g. key log_3_1 holding 4 for a menu
		// named X gives "X-3-1:4|".
		StringBuilder sbStyleData = new StringBuilder();

		// Main ids 0 to 9 by sub ids 0 and 1 map to keys log_<main>_<sub>. A stored 0 means
		// nothing happened and the entry is skipped.
		for (int mainMenuId = 0; mainMenuId < 10; mainMenuId++) {
			for (int subMenuId = 0; subMenuId < 2; subMenuId++) {
				int createdTime = SpUtils.getIntValue(mContext, "log_"
						+ mainMenuId + "_" + subMenuId);
				if (createdTime == 0)
					continue;
				else {// 有数据
					if (mainMenuId == 0) {
						// 浮标
						sbStyleData.append("浮标-" + mainMenuId + "-" + subMenuId
								+ ":" + createdTime + "|");
					} else if (mainMenuId == 9) {
						// 广告
						sbStyleData.append("广告-" + mainMenuId + "-" + subMenuId
								+ ":" + createdTime + "|");
						// This ends the sub-id loop for the ad row, and since 9 is the last main
						// id it ends the scan. If log_9_0 is 2 and log_9_1 is 3, only "广告-9-0:2"
						// is reported.
						break;
					} else {// 其他菜单
						String style = null;
						// On a first send, a name saved earlier under menu_<mainId> wins over the
						// current menu list. If the name is found, the entry is written and the
						// live list is not consulted.
						if (isFirstSend) {// 第一次发送：优先使用已保存的菜单名称
							style = SpUtils.getStringValue(mContext, "menu_"
									+ mainMenuId);
							if (!TextUtils.isEmpty(style)) {
								sbStyleData.append(style + "-" + mainMenuId
										+ "-" + subMenuId + ":" + createdTime
										+ "|");
								continue;
							}
						}
						// 使用当前菜单名称
						if (DalvotorService.initResult != null
								&& DalvotorService.initResult.getFloatMenus() != null) {
							// Main menu ids start at 1 while the list starts at 0, so id 3 reads
							// element 2. If there is neither a saved name nor a live list, the
							// counter is silently left out.
							style = DalvotorService.initResult.getFloatMenus()
									.get(mainMenuId - 1).getName();
							sbStyleData.append(style + "-" + mainMenuId + "-"
									+ subMenuId + ":" + createdTime + "|");
						}
					}
				}
			}
		}
		// 如果是第一次发送则保存sp
		if (isFirstSend && DalvotorService.initResult != null
				&& DalvotorService.initResult.getFloatMenus() != null) {
			// Names are stored only after the string is built, so this call used the previously
			// saved names. menu_1 to menu_n mirror list elements 0 to n-1.
			for (int i = 1; i < DalvotorService.initResult.getFloatMenus().size() + 1; i++) {
				SpUtils.setStringValue(mContext, "menu_" + i,
						DalvotorService.initResult.getFloatMenus().get(i - 1)
								.getName());
			}
		}

		// This drops the trailing '|'. With no nonzero counters the result is an empty string.
		if (sbStyleData.length() > 0)
			sbStyleData.deleteCharAt(sbStyleData.length() - 1);
		return sbStyleData.toString();
	}

	public static void resetFloatViewLog(Context mContext) {
		for (int mainMenuId = 0; mainMenuId < 10; mainMenuId++) {
			for (int subMenuId = 0; subMenuId < 2; subMenuId++) {
				SpUtils.setIntValue(mContext, "log_" + mainMenuId + "_"
						+ subMenuId, 0);
			}
		}
	}

	/**
	 * 登录注册日志
	 * 
	 * @return 返回字符串格式为(可看成统计集合)：1:1|2:2|3:1|5:1|8:5
	 */
	public static String generateLoginRegisterLog(Context mContext) {
		StringBuilder sbStyleData = new StringBuilder();
		// Reads keys log2_1 to log2_8. For example, log2_1=1 and log2_3=2 with the rest 0 give
		// "1:1|3:2".
		for (int i = 1; i < 9; i++) {
			int value = SpUtils.getIntValue(mContext, "log2_" + i);
			if (value != 0) {
				sbStyleData.append(i + ":" + value + "|");
			}
		}
		if (sbStyleData.length() > 0)
			sbStyleData.deleteCharAt(sbStyleData.length() - 1);
		return sbStyleData.toString();
	}

	public static void resetLoginRegisterLog(Context mContext) {
		for (int i = 1; i < 9; i++) {
			SpUtils.setIntValue(mContext, "log2_" + i, 0);
		}
	}

	/**
	 * ****************************************菜单点击统计******************
	 * ******************
	 */
	/**
	 * 
	 * @return 格式：热点:3|礼包:1|攻略:2|账号:2
	 */
	public static String getMenuLog(Context mContext) {
		StringBuilder sbResult = new StringBuilder();
		int value1 = SpUtils.getIntValue(mContext, "log_account_hot");
		if (value1 > 0)
			sbResult.append("热点:" + value1 + "|");
		int value2 = SpUtils.getIntValue(mContext, "log_account_gift");
		if (value2 > 0)
			sbResult.append("礼包:" + value2 + "|");
		int value3 = SpUtils.getIntValue(mContext, "log_account_gonglue");
		if (value3 > 0)
			sbResult.append("攻略:" + value3 + "|");
		int value4 = SpUtils.getIntValue(mContext, "log_account_my");
		// No '|' is appended after the last item, so the trim below checks the final character
		// instead of always deleting it.
		if (value4 > 0)
			sbResult.append("账号:" + value4);
		if (sbResult.length() > 0 && sbResult.charAt(sbResult.length() - 1) == '|')
			sbResult.deleteCharAt(sbResult.length() - 1);

		LoggerUtil.d("getMenuLog:" + sbResult.toString(), "sendLog");
		return sbResult.toString();
	}

	public static void resetMenulog(Context mContext) {
		SpUtils.setIntValue(mContext, "log_account_hot", 0);
		SpUtils.setIntValue(mContext, "log_account_gift", 0);
		SpUtils.setIntValue(mContext, "log_account_gonglue", 0);
		SpUtils.setIntValue(mContext, "log_account_my", 0);
	}

	/**
	 * Menu types 0 to 3 map to the hot, gift, guide and account keys read by getMenuLog. Each call
	 * adds one to the stored count.
	 */
	public static void setMenulog(Context mContext, int menuType) {
		String type = null;
		switch (menuType) {
		case 0:
			type = "log_account_hot";
			break;
		case 1:
			type = "log_account_gift";
			break;
		case 2:
			type = "log_account_gonglue";
			break;
		case 3:
			type = "log_account_my";
			break;

		default:
			break;
		}
		int value = SpUtils.getIntValue(mContext, type) + 1;
		SpUtils.setIntValue(mContext, type, value);
		LoggerUtil.d(type + ":" + value, "sendLog");
	}
}

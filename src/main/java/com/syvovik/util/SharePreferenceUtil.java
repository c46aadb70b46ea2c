/*
 * Persists session data in separate private SharedPreferences files: wlpUserInfo, wlpUserState,
 * wlpCurrentLoc, wlpSetState, wlpIdentity, wlpAd and wlpInvite. Each save method writes its keys
 * into one file with commit, and each getter reads the same file and key names back. The getters
 * wrap the values in new entity objects or return them as strings. A missing string reads as ""
 * and the location interval as 0, so for absent keys the getters return empty values rather than
 * null.
 */
package com.syvovik.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvovik.entity.GoodsEntity;
import com.syvovik.entity.LoginEntity;
import com.syvovik.entity.MyInfoEntity;

/**
 * SharePreferences工具类，主要实现数据本地有效存储和刷新，比如用户名，id，验证状态等等
 */
public class SharePreferenceUtil {

	/**
	 * 存储登录的用户信息
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param loginName
	 * @param roleId
	 * @param refreshLocationInterval
	 */
	public static void saveUserInfo(Context context, String userId,
			String token, String loginName, String roleId,
			long refreshLocationInterval) {

		// The file name and keys here must match getSharedUserInfo exactly, or the getter silently
		// falls back to its defaults.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userId", userId);
		editor.putString("token", token);
		editor.putString("loginName", loginName);
		editor.putString("roleId", roleId);
		// Stored as a long, so it must be read with getLong; reading it with getString would throw
		// ClassCastException.
		editor.putLong("refreshLocationInterval", refreshLocationInterval);
		// commit writes synchronously on the calling thread and returns a success flag that is
		// ignored here.
		editor.commit();

	}

	/**
	 * 存储验证状态
	 * 
	 * @param context
	 * @param statusCode
	 * @param verified
	 * @param coStatusCode
	 * @param peStatusCode
	 * @param peVip
	 * @param coVip
	 * @param peVipOverdueTime
	 * @param coVipOverdueTime
	 */
	public static void saveApproveState(Context context, String statusCode,
			String verified, String coStatusCode, String peStatusCode,
			String peVip, String coVip, String peVipOverdueTime,
			String coVipOverdueTime) {

		// All eight keys are rewritten on each call, and a null argument removes its key, which
		// then reads back as "".
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpUserState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("statusCode", statusCode);
		editor.putString("verified", verified);
		editor.putString("coStatusCode", coStatusCode);
		editor.putString("peStatusCode", peStatusCode);
		editor.putString("peVip", peVip);
		editor.putString("coVip", coVip);
		editor.putString("peVipOverdueTime", peVipOverdueTime);
		editor.putString("coVipOverdueTime", coVipOverdueTime);
		editor.commit();

	}

	/**
	 * 存储当前的位置
	 * 
	 * @param context
	 * @param startCity
	 */
	public static void saveCurrentLoc(Context context, String startCity) {
		// Only the start city is stored; getCurrentLoc reads it back from the same file.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpCurrentLoc", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("startCity", startCity);
		editor.commit();
	}

	/**
	 * 存储设置详情状态
	 * 
	 * @param context
	 * @param smsStatus
	 * @param informationStatus
	 * @param voiceStatus
	 */
	public static void saveSetState(Context context, String smsStatus,
			String informationStatus, String voiceStatus) {
		// The three switch states are stored as strings, and getSetState returns them in a
		// MyInfoEntity.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpSetState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("smsStatus", smsStatus);
		editor.putString("informationStatus", informationStatus);
		editor.putString("voiceStatus", voiceStatus);
		editor.commit();
	}

	/**
	 * 身份标识
	 * 
	 * @param context
	 * @param identity
	 *            1货主，2物流人
	 */
	public static void saveIdentity(Context context, String identity) {
		// The identity string is stored unchecked, and SharePopupWindow tests it for emptiness to
		// pick where the invite code comes from.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpIdentity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("identity", identity);
		editor.commit();
	}

	/**
	 * 广告位
	 * 
	 * @param context
	 * @param adSrc
	 */
	public static void saveAd(Context context, String adSrc) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpAd", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("adSrc", adSrc);
		editor.commit();
	}

	/**
	 * 存储邀请码
	 * 
	 * @param context
	 * @param inviteCode
	 */
	public static void saveInvite(Context context, String inviteCode) {
		// Read back by getWlpInvite, which SharePopupWindow uses when an identity is stored.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpInvite", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("inviteCode", inviteCode);
		editor.commit();
	}

	/**
	 * 获取邀请码
	 * 
	 * @param context
	 * @return
	 */
	public static String getWlpInvite(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpInvite", Context.MODE_PRIVATE);
		// Returns "" when no code was saved, and SharePopupWindow then replaces it with "111".
		String inviteCode = sharedPreferences.getString("inviteCode", "");
		return inviteCode;
	}

	/**
	 * 获取验证信息
	 * 
	 * @param context
	 * @return
	 */
	public static LoginEntity getApproveState(Context context) {
		// A new entity is built on each call, so changing it does not update the stored state;
		// saveApproveState must be called to persist.
		LoginEntity loginApprove = new LoginEntity();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpUserState", Context.MODE_PRIVATE);
		String statusCode = sharedPreferences.getString("statusCode", "");
		String verified = sharedPreferences.getString("verified", "");
		String coStatusCode = sharedPreferences.getString("coStatusCode", "");
		String peStatusCode = sharedPreferences.getString("peStatusCode", "");
		String peVip = sharedPreferences.getString("peVip", "");
		String coVip = sharedPreferences.getString("coVip", "");
		String peVipOverdueTime = sharedPreferences.getString(
				"peVipOverdueTime", "");
		String coVipOverdueTime = sharedPreferences.getString(
				"coVipOverdueTime", "");

		loginApprove.setStatusCode(statusCode);
		loginApprove.setVerified(verified);
		loginApprove.setCoStatusCode(coStatusCode);
		loginApprove.setPeStatusCode(peStatusCode);
		loginApprove.setPeVip(peVip);
		loginApprove.setCoVip(coVip);
		loginApprove.setCoVipOverdueTime(coVipOverdueTime);
		loginApprove.setPeVipOverdueTime(peVipOverdueTime);
		return loginApprove;
	}

	/**
	 * 获取登录用户的信息
	 * 
	 * @param context
	 * @return
	 */
	public static LoginEntity getSharedUserInfo(Context context) {
		// Only the five saved fields are filled in; any other fields on the returned LoginEntity
		// keep their default values.
		LoginEntity loginInfo = new LoginEntity();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpUserInfo", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", "");
		String token = sharedPreferences.getString("token", "");
		String loginName = sharedPreferences.getString("loginName", "");
		String roleId = sharedPreferences.getString("roleId", "");
		// Defaults to 0 when no user info was saved, so a caller using it as an interval must
		// handle zero.
		long refreshLocationInterval = sharedPreferences.getLong(
				"refreshLocationInterval", 0L);

		loginInfo.setUserId(userId);
		loginInfo.setToken(token);
		loginInfo.setLoginName(loginName);
		loginInfo.setRoleId(roleId);
		loginInfo.setRefreshLocationInterval(refreshLocationInterval);
		return loginInfo;
	}

	/**
	 * 获取当前位置
	 * 
	 * @param context
	 * @return
	 */
	public static GoodsEntity getCurrentLoc(Context context) {
		// Only startCity is filled in on the returned GoodsEntity.
		GoodsEntity currentLoc = new GoodsEntity();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpCurrentLoc", Context.MODE_PRIVATE);
		String startCity = sharedPreferences.getString("startCity", "");
		currentLoc.setStartCity(startCity);
		return currentLoc;
	}

	/**
	 * 获取状态
	 * 
	 * @param context
	 * @return
	 */
	public static MyInfoEntity getSetState(Context context) {
		MyInfoEntity setState = new MyInfoEntity();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpSetState", Context.MODE_PRIVATE);
		String smsStatus = sharedPreferences.getString("smsStatus", "");
		String informationStatus = sharedPreferences.getString(
				"informationStatus", "");
		String voiceStatus = sharedPreferences.getString("voiceStatus", "");
		setState.setSmsStatus(smsStatus);
		setState.setInformationStatus(informationStatus);
		setState.setVoiceStatus(voiceStatus);
		return setState;
	}

	/**
	 * 获取身份标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getIdentity(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpIdentity", Context.MODE_PRIVATE);
		// Returns "" rather than null when unset, so callers must test for emptiness.
		String identity = sharedPreferences.getString("identity", "");
		return identity;
	}

	/**
	 * 获取广告
	 * 
	 * @param context
	 * @return
	 */
	public static String getWlpAd(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"wlpAd", Context.MODE_PRIVATE);
		// Returns "" when no ad source was saved.
		String adSrc = sharedPreferences.getString("adSrc", "");
		return adSrc;
	}

}

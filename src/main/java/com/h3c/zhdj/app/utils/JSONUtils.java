/*
 * Turns JSON strings into meeting, member and playlist objects: ActivityParam fields, agoraUID
 * maps and lists, host ids and Drama entries. Each method parses its own string with org.json and
 * copies only the keys that are present, so absent keys leave defaults or earlier values in place.
 * Parse errors are caught inside each method, which then returns what it had built so far, or an
 * empty collection, 0 or null as noted per method. paramsToVideoList also reads the stored default
 * URL through SharedPrefUtils and logs the resulting size through LogUtils.
 */
package com.h3c.zhdj.app.utils;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.h3c.zhdj.app.bean.ActivityParam;
import com.h3c.zhdj.app.meeting.model.DialActionMember;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.player.bean.Drama;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * Merges paramStr into activityParam, or into a new ActivityParam when that is null, and
	 * returns the result. A null or empty paramStr returns null. If the string is not valid JSON,
	 * the passed object comes back unchanged, which may be null.
	 */
	@Nullable
	public static ActivityParam paramToActivityParam(ActivityParam activityParam,String paramStr) {
		if (TextUtils.isEmpty(paramStr)) {
			return null;
		}
		ActivityParam param = activityParam;
		try {
			JSONObject jsonObject = new JSONObject(paramStr);
			param = (activityParam != null) ? activityParam : new ActivityParam();
			//如果和原有的没有有变化的，就不变动原有值的值
			if (jsonObject.has("id")) {
				param.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("displayName")) {
				param.setDisplayName(jsonObject.getString("displayName"));
			}else {
				param.setDisplayName(param.getDisplayName());
			}
			if (jsonObject.has("compereName")) {
				param.setCompereName(jsonObject.getString("compereName"));
			}
			if (jsonObject.has("compereId")) {
				param.setCompereId(jsonObject.getString("compereId"));
			}
			if (jsonObject.has("userId")) {
				param.setUserId(jsonObject.getString("userId"));
			}else {
				param.setUserId(param.getUserId());
			}
			if (jsonObject.has("callNumber")) {
				param.setCallNumber(jsonObject.getString("callNumber"));
			}
			if (jsonObject.has("type")) {
				param.setType(jsonObject.getString("type"));
			}
			if (jsonObject.has("password")) {
				param.setPassword(jsonObject.getString("password"));
			}
			if (jsonObject.has("param")) {
				param.setParam(jsonObject.getString("param"));
			}
			if (jsonObject.has("subject")) {
				param.setSubject(jsonObject.getString("subject"));
			}
			if (jsonObject.has("createdBy")) {
				param.setCreatedBy(jsonObject.getString("createdBy"));
			}
			if (jsonObject.has("domain")) {
				param.setDomain(jsonObject.getString("domain"));
			} else {
				param.setDomain(param.getDomain());
			}
			// autoRecordFlag is trimmed and feeds setIsRecord, while the key isRecord below feeds
			// setLiveRecord; these are separate fields.
			if (jsonObject.has("autoRecordFlag")) {
				param.setIsRecord(jsonObject.getString("autoRecordFlag").trim());
			}
			// getInt throws if countDownTime is not numeric, which ends parsing here and leaves
			// every later field untouched.
			if (jsonObject.has("countDownTime")) {
				param.setCountDownTime(jsonObject.getInt("countDownTime"));
			}
			//录播
			if (jsonObject.has("isRecord") && jsonObject.get("isRecord") != null) {
				param.setLiveRecord(jsonObject.getString("isRecord"));
			}
			// A JSON null is held as JSONObject.NULL rather than Java null, so it passes this
			// check. xyLive is set true before the nested string is parsed, so a value that is not
			// a JSON object returns with xyLive true and no live fields set.
			if (jsonObject.has("liveXylinkInfoVO") && jsonObject.get("liveXylinkInfoVO") != null) {
				param.setXyLive(true);
				JSONObject liveJson = new JSONObject(jsonObject.getString("liveXylinkInfoVO"));
				if (liveJson.has("meetingNumber") && liveJson.get("meetingNumber") != null) {
					param.setLiveNumber(liveJson.getString("meetingNumber"));
				}
				if (liveJson.has("password") && liveJson.get("password") != null) {
					param.setLivePassword(liveJson.getString("password"));
				}
				if (liveJson.has("flvUrl") && liveJson.get("flvUrl") != null) {
					param.setLiveFlvUrl(liveJson.getString("flvUrl"));
				}
				if (liveJson.has("hlsUrl") && liveJson.get("hlsUrl") != null) {
					param.setLiveHlsUrl(liveJson.getString("hlsUrl"));
				}
			} else {
				param.setXyLive(false);
			}
		} catch (Exception e) {

		}

		return param;
	}

	/**
	 * Collects each agoraUID under interactions as both key and value, so duplicates collapse:
	 * [{agoraUID:5},{agoraUID:5},{agoraUID:7}] gives {5=5, 7=7}. Entries without agoraUID are
	 * skipped, and a non-numeric one throws and keeps only the entries read before it.
	 */
	public static Map<Integer,Integer> jsonToUidList(String paramsStr) {
		Map<Integer, Integer> list = new HashMap<>();
		try {
			JSONObject jsonObject = new JSONObject(paramsStr);
			if (jsonObject != null && jsonObject.has("interactions") && jsonObject.get("interactions") != null) {
				JSONArray jsonArray = jsonObject.getJSONArray("interactions");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("agoraUID")) {
						list.put(object.getInt("agoraUID"), object.getInt("agoraUID"));
					}
				}
			}
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * Reads host.agoraUID; 0 stands for a missing host, a missing key and a parse failure alike.
	 */
	public static int getHostUid(String paramsStr) {
		int uid = 0;
		try {
			JSONObject jsonObject = new JSONObject(paramsStr);
			if (jsonObject.has("host")) {
				JSONObject object = jsonObject.getJSONObject("host");
				if(object != null && object.has("agoraUID")) {
					uid = object.getInt("agoraUID");
				}
			}
		} catch (Exception e) {

		}
		return uid;
	}

	/**
	 * Parses a top-level array into members keyed by agoraUID. Entries without agoraUID are built
	 * but never stored, and a repeated agoraUID keeps the later entry. A null string gives an
	 * empty map.
	 */
	public static Map<Integer,Member> getMemberList(String paramsStr) {
		Map<Integer, Member> memberList = new HashMap<>();
		if (paramsStr== null) {
			return memberList;
		}
		try {
			JSONArray jsonArray = new JSONArray(paramsStr);
			for (int i = 0; i< jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				Member member = new Member();
				if (object.has("agoraUID")) {
					member.setUid(object.getInt("agoraUID"));
				}
				if (object.has("platUID")) {
					member.setPlateId(object.getString("platUID"));
				}
				if (object.has("platName")) {
					member.setName(object.getString("platName"));
				}
				if (object.has("agoraUID")) {
					memberList.put(object.getInt("agoraUID"), member);
				}
			}
		} catch (Exception e) {

		}

		return memberList;
	}

	/**
	 * Unlike getMemberList, every array element is added in array order, even one with none of the
	 * three keys. Only JSONException is caught.
	 */
	public static List<DialActionMember> jsonToDeviceUidList(String paramsStr) {
		List<DialActionMember> list = new ArrayList<>();
		if (paramsStr== null) {
			return list;
		}
		try {

			JSONArray jsonArray = new JSONArray(paramsStr);
			for (int i = 0; i< jsonArray.length(); i++) {
				DialActionMember member = new DialActionMember();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("agoraUID")) {
					member.setUid(jsonObject.getInt("agoraUID"));
				}
				if (jsonObject.has("displayName")) {
					member.setName(jsonObject.getString("displayName"));
				}
				if (jsonObject.has("deviceNo")) {
					member.setSn(jsonObject.getString("deviceNo"));
				}
				list.add(member);
			}
		} catch (JSONException e) {

		}
		return list;
	}

	/**
	 * Reads the interactions array in order, taking the name from the key name rather than
	 * displayName or platName.
	 */
	public static List<DialActionMember> jsonToUserUidList(String paramsStr) {
		List<DialActionMember> list = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(paramsStr);
			if (jsonObject != null && jsonObject.has("interactions") && jsonObject.get("interactions") != null) {
				JSONArray jsonArray = jsonObject.getJSONArray("interactions");
				for (int i = 0; i< jsonArray.length(); i++) {
					DialActionMember member = new DialActionMember();
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("agoraUID")) {
						member.setUid(object.getInt("agoraUID"));
					}
					if (object.has("platUID")) {
						member.setPlateId(object.getString("platUID"));
					}
					if (object.has("name")) {
						member.setName(object.getString("name"));
					}
					list.add(member);
				}
			}
		} catch (JSONException e) {

		}
		return list;
	}

	/**
	 * Same lookup as getHostUid: host.agoraUID, or 0 when it is absent or cannot be parsed.
	 */
	public static int getDialHostUid(String paramsStr) {
		int uid = 0;
		try {
			JSONObject jsonObject = new JSONObject(paramsStr);
			if (jsonObject.has("host")) {
				JSONObject object = jsonObject.getJSONObject("host");
				if(object != null && object.has("agoraUID")) {
					uid = object.getInt("agoraUID");
				}
			}
		} catch (Exception e) {

		}
		return uid;
	}

	/**
	 * 播放列表
	 */
	public static List<Drama> paramsToVideoList(Activity activity, String paramsStr) {
		// Returns null for a null activity or when videoList is absent. Once videoList exists, the
		// list is created before getJSONArray runs, so a malformed array yields an empty list
		// rather than null.
		if(activity == null) {
			return null;
		}
		List<Drama> dramaList = null;
		String defaultUrl = (String) SharedPrefUtils.getParam(activity, SharedPrefUtils.ISharedSaveKeys.SAVE_KEY_DEFAULT_URL, "");
		try {
			JSONObject jsonObject = new JSONObject(paramsStr);
			if (jsonObject.has("videoList") && jsonObject.get("videoList") != null) {
				dramaList = new ArrayList<>();
				JSONArray array = jsonObject.getJSONArray("videoList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject dramaObject = array.getJSONObject(i);
						Drama drama = new Drama();
						if (dramaObject != null && dramaObject.has("id")) {
							drama.setId(dramaObject.getString("id"));
						}
						if (dramaObject != null && dramaObject.has("title")) {
							drama.setOrignalTitle(dramaObject.getString("title"));
						}
						if (dramaObject != null && dramaObject.has("file")) {
							// The stored defaultUrl, which is empty when it was never saved, is
							// prefixed to file: base/ plus a.mp4 gives base/a.mp4.
							drama.setUrl(defaultUrl + dramaObject.getString("file"));
						}
						// The displayed title comes from CommonUtils by position i, and the JSON
						// title is kept separately as the original title.
						drama.setTitle(CommonUtils.getDramaDisplayTitle(activity,i));
						dramaList.add(drama);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.iTagSpaceParams("dramaInfo", "dramaList size----" + (dramaList == null ? 0 : dramaList.size()));
		return dramaList;
	}
}

/*
 * React Native module registered under the name "Jump" that opens native screens from JavaScript.
 * jump drops rapid repeat calls and then picks the target from the stored "meeting_video_service"
 * preference. "agora" opens MeetingActivity, "xylink" opens CallActivity, and any other value
 * opens the class named by startClassName. Every target gets params as the "params" extra.
 * Exceptions are printed, and nothing is reported back to JavaScript.
 */
package com.h3c.zhdj.app.jump;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.h3c.zhdj.app.CallActivity;
import com.h3c.zhdj.app.meeting.ui.MeetingActivity;
import com.h3c.zhdj.app.utils.FastClickUtils;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

public class JumpModule extends ReactContextBaseJavaModule {

  public JumpModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Jump";
  }

  @ReactMethod
  public void jump(String startClassName, String params) {
    //防止出问题
    try {
      // A call that FastClickUtils counts as too soon after the last one returns without opening
      // anything.
      if (FastClickUtils.isFastClick()) return;
      Activity currentActivity = getCurrentActivity();
      if (currentActivity != null) {
        //判断是否需要跳到自定义界面（agora和xylink的视频会议）
        String meetingVideoService = (String) SharedPrefUtils.getParam(currentActivity, "meeting_video_service", "");
        // The match ignores case, and a meeting service in the preference overrides startClassName
        // completely.
        if ("agora".equalsIgnoreCase(meetingVideoService)) {
          Intent meeting = new Intent(currentActivity, MeetingActivity.class);
          meeting.putExtra("params", params);
          currentActivity.startActivity(meeting);
        } else if ("xylink".equalsIgnoreCase(meetingVideoService)) {
          Intent meeting = new Intent(currentActivity, CallActivity.class);
          meeting.putExtra("params", params);
          currentActivity.startActivity(meeting);
        } else {
          // startClassName must be a fully qualified class name; an unknown name throws
          // ClassNotFoundException, which the catch below prints.
          Class<?> goal = Class.forName(startClassName);
          Intent intent = new Intent(currentActivity, goal);
          intent.putExtra("params", params);
          currentActivity.startActivity(intent);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}

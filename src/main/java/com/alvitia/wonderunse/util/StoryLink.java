package com.alvitia.wonderunse.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

// 카카오스토리 앱의 글쓰기 화면을 storylink 로 연다.
public class StoryLink {
    private static final String POSTING = "storylink://posting";
    private final Activity activity;

    private StoryLink(Activity activity) {
        this.activity = activity;
    }

    public static StoryLink getLink(Activity activity) {
        return new StoryLink(activity);
    }

    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(POSTING));
        // True when at least one activity matches with MATCH_DEFAULT_ONLY. When none does, the
        // start in openKakaoLink throws and the error is only printed.
        return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public void openKakaoLink(Activity activity, String post, String appId, String appVer, String url, String encoding,
                              Map<String, Object> urlInfo) {
        try {
            JSONObject info = new JSONObject();
            for (Map.Entry<String, Object> e : urlInfo.entrySet()) {
                Object value = e.getValue();
                // String arrays become JSON arrays, so urlInfo serialises them as lists. Other
                // values go into the object as given.
                if (value instanceof String[]) {
                    value = new JSONArray(java.util.Arrays.asList((String[]) value));
                }
                info.put(e.getKey(), value);
            }
            // Each value is URL-encoded with the caller's encoding. The post and url are joined by
            // a newline into one post parameter, and apiver is always 1.0.
            String link = POSTING + "?post=" + URLEncoder.encode(post + "\n" + url, encoding)
                    + "&appid=" + URLEncoder.encode(appId, encoding)
                    + "&appver=" + URLEncoder.encode(appVer, encoding)
                    + "&apiver=1.0"
                    + "&appname=" + URLEncoder.encode(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), encoding)
                    + "&urlinfo=" + URLEncoder.encode(info.toString(), encoding);
            activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

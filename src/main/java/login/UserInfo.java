/*
 * Profile of the last signed-in user. It is written to the cache as JSON after a successful login
 * and read back to prefill the one-tap login intent. fromJson and toJson use the same six keys, so
 * a saved object reads back with the same fields. An empty or malformed cache yields an object
 * whose isEmpty is true.
 */
package login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfo 登录成功后用户信息保存
 */
public final class UserInfo {
    public String userId;//uid
    public String nick;//用户昵称
    public String type;
    public String token;//app token
    /* 用户头像 */
    public String avatar;
    public int consumption;

    public UserInfo(String userId, String nick, String type, String token, String avatar, int consumption) {
        this.userId = userId;
        this.nick = nick;
        this.type = type;
        this.token = token;
        this.avatar = avatar;
        this.consumption = consumption;
    }

    public UserInfo() {

    }

    /**
     * Missing keys fall back to the opt defaults, so only text that is not valid JSON reaches the
     * catch branch.
     */
    public static UserInfo fromJson(String userInfoJson) {
        if (TextUtils.isEmpty(userInfoJson)) {
            return new UserInfo();
        }
        try {
            JSONObject object = new JSONObject(userInfoJson);
            String userId = object.optString("userId");
            String nick = object.optString("nick");
            String type = object.optString("type");
            String token = object.optString("token");
            String avatar = object.optString("avatar");
            int consumption = object.optInt("consumption");
            return new UserInfo(userId, nick, type, token, avatar, consumption);
        } catch (JSONException e) {
            return new UserInfo();
        }
    }

    /**
     * Emptiness depends only on userId, so a record with a nick but no userId still counts as
     * empty.
     */
    public final boolean isEmpty() {
        return TextUtils.isEmpty(userId);
    }

    /**
     * Any failure while building the JSON returns an empty string, which fromJson reads back as an
     * empty UserInfo.
     */
    public final String toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", userId);
            obj.put("nick", nick);
            obj.put("type", type);
            obj.put("token", token);
            obj.put("avatar", avatar);
            obj.put("consumption", consumption);
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public final String getUserId() {
        return userId;
    }

    public final String getNick() {
        return nick;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final int getConsumption() {
        return consumption;
    }

    @Override
    public final String toString() {
        // The token is masked, so logging this object never prints it.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", nick='" + nick + '\'' +
                ", type='" + type + '\'' +
                ", token='***'" +
                ", avatar='" + avatar + '\'' +
                ", consumption=" + consumption +
                '}';
    }
}

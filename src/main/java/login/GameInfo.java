/*
 * Holds game details and maintenance text parsed from JSON. parseGameInfo also writes the optional
 * close content and tips into the shared SdkConfig singleton, so calling it changes state beyond
 * this object.
 */
package login;

import org.json.JSONObject;

import config.SdkConfig;

/**
 * GameInfo
 */
public final class GameInfo {

    public String gameName;//游戏名称
    public String gameIcon;//游戏图标
    public int validity;
    public int ejection;
    public String maintenanceContent;//维护公告

    public final String getGameName() {
        return gameName;
    }

    public final String getGameIcon() {
        return gameIcon;
    }

    public final int getValidity() {
        return validity;
    }

    public final int getEjection() {
        return ejection;
    }

    public final void parseGameInfo(JSONObject object) {
        // The opt getters return defaults for missing keys instead of throwing, so a sparse object
        // still parses.
        gameName = object.optString("gameName");
        gameIcon = object.optString("gameIcon");
        validity = object.optInt("validity");
        ejection = object.optInt("ejection");
        // The close block is optional. When it is absent, the close content and tips already in
        // SdkConfig are left as they were.
        JSONObject close = object.optJSONObject("close");
        if (close != null) {
            SdkConfig.getInstance().setCloseContent(close.optString("content"));
            SdkConfig.getInstance().setCloseTips(close.optString("tips"));
        }
    }

    public final void parseMaintenanceInfo(JSONObject object) {
        object.optString("maintenanceStartTime");// 维护时间
        object.optString("maintenanceEndTime");
        maintenanceContent = object.optString("maintenanceContent");//维护公告
    }
}

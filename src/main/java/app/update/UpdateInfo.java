/*
 * Holds the server's answer to an update check, parsed from its JSON reply; later steps use its
 * update flags, file names and MD5 digests.
 */
package app.update;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 升级信息，由检查更新接口返回的JSON解析而来
 */

public class UpdateInfo {
    public boolean hasUpdate;
    public boolean forceUpdate;
    public String description;
    public String apkFileName;
    public String apkFileMd5;
    public String patchFileName;
    public String patchFileMd5;

    public static UpdateInfo fromJson(String strJson) throws JSONException {
        UpdateInfo info = new UpdateInfo();
        // Malformed JSON throws JSONException, which checkUpdate reports as a check error.
        JSONObject object = new JSONObject(new JSONTokener(strJson));
        // Missing keys fall back to the optX defaults, so an absent flag reads as false and an
        // absent name or digest as an empty string.
        info.hasUpdate = object.optBoolean("hasupdate");
        object.optDouble("currentrevision", 0);
        object.optString("currentrevisionname");
        info.forceUpdate = object.optBoolean("forceupdate");
        object.optBoolean("backgroudupdate");
        object.optString("publishdate");
        info.description = object.optString("description");
        info.apkFileName = object.optString("apkfilename");
        info.apkFileMd5 = object.optString("apkfilemd5");
        info.patchFileName = object.optString("patchfilename");
        info.patchFileMd5 = object.optString("patchfilemd5");
        object.optLong("apkfilelength");
        object.optLong("patchfilelength");
        object.optInt("serverflag");
        object.optString("servermessage");
        return info;
    }
}

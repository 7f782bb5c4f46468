/*
 * Holds the per-user options as one object that Gson reads and writes under the @SerializedName
 * keys. Gson builds it through the no-argument constructor, so the defaults set there survive for
 * any key missing from stored JSON. The defaults are most arrival and dispatch switches on, a
 * 20000 timeout, an upload interval of 3, empty template codes and empty maps. Setters only assign
 * fields. Nothing leaves the object until save() passes it to AppManager's saveUserInfo, so
 * callers change fields first and then call save().
 */
package app.ext;

import com.gp.android.prirobex.core.AppManager;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import app.model.SequenceId;

public final class AppSettings {
    /**
     * Booleans not set in the constructor, like this one, start false; the five arrival and
     * dispatch switches and scanOperatorCode start true there.
     */
    @SerializedName(value = "arriveAgain")
    private boolean arriveAgain;
    /**
     * Final, with no setter: getCheckAccountTip returns this same map, so callers add or remove
     * entries in place, and those changes go out with the next save().
     */
    @SerializedName(value = "checkAccountTip")
    private final HashMap<String, Long> checkAccountTip;
    @SerializedName(value = "checkArriveDispatch")
    private boolean checkArriveDispatch;
    @SerializedName(value = "defaultTempSendCode")
    private String defaultTempSendCode;
    @SerializedName(value = "defaultTempSignCode")
    private String defaultTempSignCode;
    /**
     * No default, so this map and deliveryAreaMap stay null until a setter or the stored JSON
     * fills them; their getters can return null, unlike getCheckAccountTip.
     */
    @SerializedName(value = "deliveryAccountTipMap")
    private Map<String, Long> deliveryAccountTipMap;
    @SerializedName(value = "deliveryAreaMap")
    private Map<Integer, String> deliveryAreaMap;
    @SerializedName(value = "dispatchSendSms")
    private boolean dispatchSendSms;
    /**
     * Boxed Long, so null marks a value that was never set, which a primitive long could not show.
     */
    @SerializedName(value = "imageBackupAvailableDays")
    private Long imageBackupAvailableDays;
    @SerializedName(value = "jtTaskNumber")
    private String jtTaskNumber;
    @SerializedName(value = "lastCheckTime")
    private long lastCheckTime;
    @SerializedName(value = "lastTempCode")
    private String lastTempCode;
    @SerializedName(value = "lastUploadScanTime")
    private long lastUploadScanTime;
    @SerializedName(value = "autoScanUpload")
    private final HashMap<String, Boolean> autoScanUpload;
    @SerializedName(value = "scanSignImage")
    private boolean scanSignImage;
    @SerializedName(value = "scanProblemImage")
    private boolean scanProblemImage;
    /**
     * The JSON key is all lower case and differs from the field name; renaming the key would leave
     * values saved under the old key unread, and the field would fall back to 0.
     */
    @SerializedName(value = "querybstime")
    private long queryBsTime;
    /**
     * May be null when never set or absent from JSON; getNumSelectData hides that from callers.
     */
    @SerializedName(value = "numSelectData")
    private SequenceId numSelectData;
    @SerializedName(value = "s1AutoArrive")
    private boolean s1AutoArrive;
    @SerializedName(value = "s1CheckArrive")
    private boolean s1CheckArrive;
    @SerializedName(value = "s2AutoArrive")
    private boolean s2AutoArrive;
    @SerializedName(value = "s2AutoDispatch")
    private boolean s2AutoDispatch;
    @SerializedName(value = "scanCombineImage")
    private boolean scanCombineImage;
    @SerializedName(value = "scanDispatchImage")
    private boolean scanDispatchImage;
    @SerializedName(value = "scanOperatorCode")
    private boolean scanOperatorCode;
    @SerializedName(value = "signSendSms")
    private boolean signSendSms;
    /**
     * The key ends in 2 and differs from the field name; as with querybstime, changing it drops
     * previously saved values on the next read.
     */
    @SerializedName(value = "ytVehicleNumber2")
    private String ytVehicleNumber;
    /**
     * Public and not annotated, so Gson uses the field name as its key, and callers can write it
     * directly without a setter; getTimeoutMillis reads this same field.
     */
    public int timeoutMillis;
    @SerializedName(value = "uploadScanIntervalTime")
    private int uploadScanIntervalTime;

    /**
     * The two final maps must be created here, because Java requires final fields to be assigned
     * before the constructor ends.
     */
    public AppSettings() {
        this.autoScanUpload = new HashMap<>();
        this.uploadScanIntervalTime = 3;
        this.scanOperatorCode = true;
        this.checkAccountTip = new HashMap<>();
        this.timeoutMillis = 20000;
        this.s1CheckArrive = true;
        this.s1AutoArrive = true;
        this.checkArriveDispatch = true;
        this.s2AutoArrive = true;
        this.s2AutoDispatch = true;
        this.lastTempCode = "";
        this.defaultTempSignCode = "";
        this.defaultTempSendCode = "";
    }

    public final String getYtVehicleNumber() {
        return this.ytVehicleNumber;
    }

    public final void setArriveAgain(boolean arriveAgain) {
        this.arriveAgain = arriveAgain;
    }

    public final void setDefaultTempSendCode(String str) {
        // checkNotNullParameter throws on null, so through this setter and the other two
        // template-code setters those fields never hold null and keep at least the empty default.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.defaultTempSendCode = str;
    }

    public final void setDefaultTempSignCode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.defaultTempSignCode = str;
    }

    /**
     * Stores the caller's map reference without copying it, so later changes the caller makes to
     * that map show up here; null is accepted and clears the field.
     */
    public final void setDeliveryAccountTipMap(Map<String, Long> map) {
        this.deliveryAccountTipMap = map;
    }

    public final void setDeliveryAreaMap(Map<Integer, String> map) {
        this.deliveryAreaMap = map;
    }

    public final void setDispatchSendSms(boolean dispatchSendSms) {
        this.dispatchSendSms = dispatchSendSms;
    }

    public final void setImageBackupAvailableDays(Long imageBackupAvailableDays) {
        this.imageBackupAvailableDays = imageBackupAvailableDays;
    }

    public final void setJtTaskNumber(String str) {
        this.jtTaskNumber = str;
    }

    public final void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public final void setLastTempCode(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.lastTempCode = str;
    }

    public final void setLastUploadScanTime(long lastUploadScanTime) {
        this.lastUploadScanTime = lastUploadScanTime;
    }

    public final void setQueryBsTime(long queryBsTime) {
        this.queryBsTime = queryBsTime;
    }

    public final void setS1AutoArrive(boolean s1AutoArrive) {
        this.s1AutoArrive = s1AutoArrive;
    }

    public final void setS1CheckArrive(boolean s1CheckArrive) {
        this.s1CheckArrive = s1CheckArrive;
    }

    public final void setS2AutoArrive(boolean s2AutoArrive) {
        this.s2AutoArrive = s2AutoArrive;
    }

    public final void setS2AutoDispatch(boolean s2AutoDispatch) {
        this.s2AutoDispatch = s2AutoDispatch;
    }

    public final void setCheckArriveDispatch(boolean checkArriveDispatch) {
        this.checkArriveDispatch = checkArriveDispatch;
    }

    public final void setScanCombineImage(boolean scanCombineImage) {
        this.scanCombineImage = scanCombineImage;
    }

    public final void setScanDispatchImage(boolean scanDispatchImage) {
        this.scanDispatchImage = scanDispatchImage;
    }

    public final void setScanOperatorCode(boolean scanOperatorCode) {
        this.scanOperatorCode = scanOperatorCode;
    }

    public final void setScanProblemImage(boolean scanProblemImage) {
        this.scanProblemImage = scanProblemImage;
    }

    public final void setScanSignImage(boolean scanSignImage) {
        this.scanSignImage = scanSignImage;
    }

    public final void setSignSendSms(boolean signSendSms) {
        this.signSendSms = signSendSms;
    }

    public final void setNumSelectData(SequenceId sequenceId) {
        this.numSelectData = sequenceId;
    }

    public final void setYtVehicleNumber(String str) {
        this.ytVehicleNumber = str;
    }

    /**
     * Passes the whole object, so every field, including public timeoutMillis, goes to
     * saveUserInfo in one call; call it after the setters you need.
     */
    public final void save() {
        AppManager.Companion.getInstance().saveUserInfo(this);
    }

    public final boolean getArriveAgain() {
        return this.arriveAgain;
    }

    /**
     * Returns the live map, not a copy; see the field.
     */
    public final HashMap<String, Long> getCheckAccountTip() {
        return this.checkAccountTip;
    }

    public final String getDefaultTempSendCode() {
        return this.defaultTempSendCode;
    }

    public final String getDefaultTempSignCode() {
        return this.defaultTempSignCode;
    }

    public final Map<String, Long> getDeliveryAccountTipMap() {
        return this.deliveryAccountTipMap;
    }

    public final Map<Integer, String> getDeliveryAreaMap() {
        return this.deliveryAreaMap;
    }

    public final boolean getDispatchSendSms() {
        return this.dispatchSendSms;
    }

    /**
     * Returns null when the value was never set.
     */
    public final Long getImageBackupAvailableDays() {
        return this.imageBackupAvailableDays;
    }

    public final String getJtTaskNumber() {
        return this.jtTaskNumber;
    }

    public final long getLastCheckTime() {
        return this.lastCheckTime;
    }

    public final String getLastTempCode() {
        return this.lastTempCode;
    }

    public final long getQueryBsTime() {
        return this.queryBsTime;
    }

    public final boolean getS1AutoArrive() {
        return this.s1AutoArrive;
    }

    public final boolean getS1CheckArrive() {
        return this.s1CheckArrive;
    }

    public final boolean getS2AutoArrive() {
        return this.s2AutoArrive;
    }

    public final boolean getS2AutoDispatch() {
        return this.s2AutoDispatch;
    }

    public final boolean getCheckArriveDispatch() {
        return this.checkArriveDispatch;
    }

    public final boolean getScanCombineImage() {
        return this.scanCombineImage;
    }

    public final boolean getScanDispatchImage() {
        return this.scanDispatchImage;
    }

    public final boolean getScanOperatorCode() {
        return this.scanOperatorCode;
    }

    public final boolean getScanProblemImage() {
        return this.scanProblemImage;
    }

    public final boolean getScanSignImage() {
        return this.scanSignImage;
    }

    public final boolean getSignSendSms() {
        return this.signSendSms;
    }

    /**
     * When unset, returns a fresh SequenceId that is not stored, so changes to that fallback are
     * lost unless it is passed back through setNumSelectData.
     */
    public final SequenceId getNumSelectData() {
        SequenceId sequenceId = this.numSelectData;
        return sequenceId != null ? sequenceId : new SequenceId();
    }

    public final int getTimeoutMillis() {
        return this.timeoutMillis;
    }
}

package app.ext;

import com.gp.android.prirobex.core.AppManager;

import java.util.HashMap;
import java.util.Map;

import q9.c_2;

import rd.l_2;

import app.model.SequenceId;

public final class AppSettings {
    @c_2(value = "arriveAgain")
    private boolean arriveAgain;
    @c_2(value = "checkAccountTip")
    private final HashMap<String, Long> checkAccountTip;
    @c_2(value = "checkArriveDispatch")
    private boolean checkArriveDispatch;
    @c_2(value = "defaultTempSendCode")
    private String defaultTempSendCode;
    @c_2(value = "defaultTempSignCode")
    private String defaultTempSignCode;
    @c_2(value = "deliveryAccountTipMap")
    private Map<String, Long> deliveryAccountTipMap;
    @c_2(value = "deliveryAreaMap")
    private Map<Integer, String> deliveryAreaMap;
    @c_2(value = "dispatchSendSms")
    private boolean dispatchSendSms;
    @c_2(value = "imageBackupAvailableDays")
    private Long imageBackupAvailableDays;
    @c_2(value = "jtTaskNumber")
    private String jtTaskNumber;
    @c_2(value = "lastCheckTime")
    private long lastCheckTime;
    @c_2(value = "lastTempCode")
    private String lastTempCode;
    @c_2(value = "lastUploadScanTime")
    private long lastUploadScanTime;
    @c_2(value = "autoScanUpload")
    private final HashMap<String, Boolean> autoScanUpload;
    @c_2(value = "scanSignImage")
    private boolean scanSignImage;
    @c_2(value = "scanProblemImage")
    private boolean scanProblemImage;
    @c_2(value = "querybstime")
    private long queryBsTime;
    @c_2(value = "numSelectData")
    private SequenceId numSelectData;
    @c_2(value = "s1AutoArrive")
    private boolean s1AutoArrive;
    @c_2(value = "s1CheckArrive")
    private boolean s1CheckArrive;
    @c_2(value = "s2AutoArrive")
    private boolean s2AutoArrive;
    @c_2(value = "s2AutoDispatch")
    private boolean s2AutoDispatch;
    @c_2(value = "scanCombineImage")
    private boolean scanCombineImage;
    @c_2(value = "scanDispatchImage")
    private boolean scanDispatchImage;
    @c_2(value = "scanOperatorCode")
    private boolean scanOperatorCode;
    @c_2(value = "signSendSms")
    private boolean signSendSms;
    @c_2(value = "ytVehicleNumber2")
    private String ytVehicleNumber;
    public int timeoutMillis;
    @c_2(value = "uploadScanIntervalTime")
    private int uploadScanIntervalTime;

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
        l_2.e(str, "<set-?>");
        this.defaultTempSendCode = str;
    }

    public final void setDefaultTempSignCode(String str) {
        l_2.e(str, "<set-?>");
        this.defaultTempSignCode = str;
    }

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
        l_2.e(str, "<set-?>");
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

    public final void save() {
        AppManager.Companion.getInstance().saveUserInfo(this);
    }

    public final boolean getArriveAgain() {
        return this.arriveAgain;
    }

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

    public final SequenceId getNumSelectData() {
        SequenceId sequenceId = this.numSelectData;
        return sequenceId != null ? sequenceId : new SequenceId();
    }

    public final int getTimeoutMillis() {
        return this.timeoutMillis;
    }
}

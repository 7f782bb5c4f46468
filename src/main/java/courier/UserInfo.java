/*
 * A record of the logged-in user. It maps the server's login response through Gson names and
 * persists itself locally through the DataSourceConverter pair. createEntity serialises the object
 * to JSON, encrypts it into a single text column, and tags the row with the device id, that id's
 * hash and a timestamp; convert reverses this for one row. Fields named local_ hold client-side
 * state such as the stored password and the logout and token-error flags. isLoginValid combines
 * these to decide whether a saved session can be reused.
 */
package courier;

import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;

import org.joda.time.DateTime;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfo implements DataSourceConverter<UserInfo> {

    @SerializedName("hsuserguid")
    private String hsUserGuid;

    @SerializedName("hsusermessage")
    private String hsUserMessage;

    @SerializedName("isweakpassword")
    private boolean weakPassword;

    @SerializedName("weakpasswordreason")
    private String weakPasswordReason;

    @SerializedName("enablerealname")
    private boolean enableRealName;

    @SerializedName("userid")
    private String userId;

    @SerializedName("usercode")
    private String userCode;

    @SerializedName("username")
    private String userName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("sitecode")
    private String siteCode;

    @SerializedName("sitename")
    private String siteName;

    @SerializedName("sitetype")
    private String siteType;

    @SerializedName("sitetypename")
    private String siteTypeName;

    @SerializedName("siteprovince")
    private String siteProvince;

    @SerializedName("sitecity")
    private String siteCity;

    @SerializedName("sitecounty")
    private String siteCounty;

    @SerializedName("settlementsitecode")
    private String settlementSiteCode;

    @SerializedName("accounttype")
    private int accountType;

    /**
     * Lists other accounts bound to this user, one BoundAccount each. It is null when the response
     * has no such key.
     */
    @SerializedName("bindaccountinfolist")
    private List<BoundAccount> bindAccountInfoList;

    @SerializedName("token")
    private String token;

    @SerializedName("hsuserflag")
    private int hsUserFlag;

    @SerializedName("local_udcc_token")
    private String localUdccToken;

    @SerializedName("local_udcc_phone")
    private String localUdccPhone;

    /**
     * Lives in the same object as the server fields, so it reaches storage only inside the
     * encrypted column that createEntity writes.
     */
    @SerializedName("local_password")
    private String localPassword;

    @SerializedName("local_serverTime")
    private DateTime localServerTime;

    @SerializedName("local_logout")
    private boolean localLogout;

    /**
     * Starts true, so a new UserInfo, including the empty fallback from convert, fails
     * isLoginValid until setLocalTokenError(false) is called. Because the class has a no-argument
     * constructor, Gson keeps this default when the key is missing.
     */
    @SerializedName("local_tokenError")
    private boolean localTokenError = true;

    @SerializedName("validationmessage")
    private String validationMessage;

    @SerializedName("innerexception")
    private String innerException;

    @SerializedName("issuccess")
    private Boolean isSuccess;

    @SerializedName("localLoginMode")
    private int localLoginMode;

    @SerializedName("dolphinsitecode")
    private String dolphinSiteCode;

    @SerializedName("needtwovalidation")
    private boolean needTwoValidation;

    public final int getLocalLoginMode() {
        return this.localLoginMode;
    }

    public final String getHsUserGuid() {
        return this.hsUserGuid;
    }

    public final void setLocalLoginMode(int localLoginMode) {
        this.localLoginMode = localLoginMode;
    }

    public final void setLocalServerTime(DateTime appConfig) {
        this.localServerTime = appConfig;
    }

    public final void setLocalTokenError(boolean localTokenError) {
        this.localTokenError = localTokenError;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setWeakPassword(boolean weakPassword) {
        this.weakPassword = weakPassword;
    }

    public final void setLocalUdccPhone(String localUdccPhone) {
        this.localUdccPhone = localUdccPhone;
    }

    public final void setLocalUdccToken(String localUdccToken) {
        this.localUdccToken = localUdccToken;
    }

    public final void setLocalLogout(boolean localLogout) {
        this.localLogout = localLogout;
    }

    public final void setLocalPassword(String localPassword) {
        this.localPassword = localPassword;
    }

    public final List<BoundAccount> getBindAccountInfoList() {
        return this.bindAccountInfoList;
    }

    public final boolean isLocalLogout() {
        return this.localLogout;
    }

    public final String getLocalPassword() {
        return this.localPassword;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final DateTime getLocalServerTime() {
        return this.localServerTime;
    }

    public final String getSiteCode() {
        return this.siteCode;
    }

    public final String getSiteName() {
        return this.siteName;
    }

    public final String getToken() {
        return this.token;
    }

    public final boolean isLocalTokenError() {
        return this.localTokenError;
    }

    public final String getLocalUdccPhone() {
        return this.localUdccPhone;
    }

    public final String getLocalUdccToken() {
        return this.localUdccToken;
    }

    public final String getUserCode() {
        return this.userCode;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final String getValidationMessage() {
        return this.validationMessage;
    }

    // All stored login fields are present and the session is neither flagged with a token error nor logged out.
    public final boolean isLoginValid() {
        // Example: with all four strings set but localLogout true, the result is false. An empty
        // phone gives false before the flags are even checked.
        return phone != null && phone.length() != 0
                && localPassword != null && localPassword.length() != 0
                && userCode != null && userCode.length() != 0
                && siteCode != null && siteCode.length() != 0
                && !localTokenError && !localLogout;
    }

    public final Boolean isSuccess() {
        return this.isSuccess;
    }

    public final boolean isWeakPassword() {
        return this.weakPassword;
    }

    @Override
    public UserInfo convert(DataSource source) {
        // A null source is rejected here with an exception, before any decryption.
        Intrinsics.checkNotNullParameter(source, "source");
        // Decrypts column 31 with flag false, the counterpart of the true that createEntity uses,
        // then parses the JSON back into a UserInfo.
        UserInfo result = AppExtKt.parseObject(AppManager.Companion.getInstance().getKit().getCrypto().cryptAesSimple(source.columnText31, false), UserInfo.class);
        // A row that parses to null yields an empty UserInfo rather than null. That object fails
        // isLoginValid because localTokenError starts true.
        return result == null ? new UserInfo() : result;
    }

    @Override
    public DataSource createEntity() {
        DataSource source = new DataSource();
        // The same fallback device id fills two columns: its String hashCode goes here, and the
        // text itself goes into column 28.
        source.columnInteger23 = AppManager.Companion.getInstance().getFallbackDeviceId().hashCode();
        source.columnText28 = AppManager.Companion.getInstance().getFallbackDeviceId();
        // Records the write time in epoch milliseconds.
        source.columnInteger24 = System.currentTimeMillis();
        // Serialises this object to JSON and encrypts it with flag true. convert reads back only
        // this column, so all user data must live here.
        source.columnText31 = AppManager.Companion.getInstance().getKit().getCrypto().cryptAesSimple(AppExtKt.toJsonString(this), true);
        return source;
    }

    /**
     * One entry of bindAccountInfoList, mapped with the same lowercase keys as the parent. Only
     * accountType has a getter.
     */
    public static final class BoundAccount {
        @SerializedName("usercode")
        private String userCode;

        @SerializedName("username")
        private String userName;

        @SerializedName("siteid")
        private String siteId;

        @SerializedName("sitecode")
        private String siteCode;

        @SerializedName("sitename")
        private String siteName;

        @SerializedName("sitetypename")
        private String siteTypeName;

        @SerializedName("sitetype")
        private String siteType;

        @SerializedName("userid")
        private String userId;

        @SerializedName("hsuserguid")
        private String hsUserGuid;

        @SerializedName("settlementsitecode")
        private String settlementSiteCode;

        @SerializedName("financetypecode")
        private String financeTypeCode;

        /**
         * Held as a String rather than a boolean, so it keeps whatever text the server sends for
         * issitelocked.
         */
        @SerializedName("issitelocked")
        private String siteLocked;

        @SerializedName("accounttype")
        private int accountType;

        public final int getAccountType() {
            return this.accountType;
        }

    }
}

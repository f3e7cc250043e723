/*
 * Holds the SDK's process-wide session in static fields and persists a smaller set of values to
 * the preference file named by prefsName. The in-memory side is plain getters and setters for ids
 * and secrets, the current UserAccount, role and server values, pay values and UI flags;
 * clearSession resets part of it, and init calls clearSession. The persisted side reads and writes
 * through one PrefsStore instance. The account lists, guest data, last login and device id pass
 * through Encryptor's default key on write and read. The advertising id, refer, switches and saved
 * coordinates are stored as they are.
 */
package com.pelvelor.gm.sdk;

import android.util.Log;

import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.x.utils.PrefsStore;
import crypto.Encryptor;

public class SessionStore {
    /**
     * Preference file name; every key below lives in this one file, reached through the prefs
     * instance.
     */
    private static final String  prefsName    = "fl_sdk_data";
    private static final String  guestDataKey = "guest_data";
    private static final String  firstStartKey    = "first_start";
    private static final String  lastLoginKey     = "last_login_man";
    private static final String  deviceIdKey      = "deviceId";
    private static final String  advertisingIdKey = "AdvertisingID";
    private static final String  userListKey      = "user_list";
    private static final String  sdkReferKey      = "sdk_refer";
    private static final String  fbUserListKey    = "fb_user_list";
    private static final String  gpUserListKey    = "gp_user_list";
    private static final String  guestSwitchKey   = "guest_switch_status";
    private static final String  gameSwitchKey    = "fw_game_switch_status";
    private static final String  lastXKey         = "fw_last_x";
    private static final String  lastYKey         = "fw_last_y";
    private static final String  switchStatusKey  = "fw_switch_status";
    /**
     * Created when the class is first loaded and shared by all persistence methods; init and
     * clearSession never touch it, so persisted values outlive a session clear.
     */
    private static final PrefsStore prefs = PrefsStore.getInstance(prefsName);
    /**
     * gameId, appId and ptId start null and go back to null on clearSession until they are set
     * again.
     */
    private static String        gameId        = null;
    private static String        appId         = null;
    private static String        ptId          = null;
    /**
     * Fallback passed to getSdkRefer when no refer has been saved; clearSession nulls it, so set
     * it again after a clear.
     */
    private static String        defaultRefer  = null;
    private static String        sdkVersion    = null;
    private static String        sessionSecret = null;
    /**
     * cipherIv and cipherKey are only stored and returned here; the encrypted prefs below use
     * Encryptor's default key instead, and clearSession leaves both set.
     */
    private static String        cipherIv      = null;
    private static String        cipherKey     = null;
    private static boolean       loggedIn      = false;
    private static boolean       adEnabled     = false;
    private static boolean       switchEnabled = false;
    /**
     * Public as well as reachable through its getter and setter; clearSession nulls it.
     */
    public static String         ballMenuJson  = null;
    /**
     * Role, server and account values are kept as strings with no parsing or checks here; all of
     * them are nulled by clearSession.
     */
    private static String        roleId        = null;
    private static String        roleName      = null;
    private static String        roleLevel     = null;
    private static String        serverId      = null;
    private static String        serverName    = null;
    private static String        balance       = null;
    private static String        vip           = null;
    private static String        partyName     = null;
    private static String        ext           = null;
    private static String        createTime    = null;
    private static String        upTime        = null;
    private static String        lastRoleName  = null;
    /**
     * Pay values are kept across clearSession.
     */
    private static String        payMoid       = null;
    private static String        payMoney      = null;
    private static String        modifyPwdUrl  = null;
    /**
     * Raw "first,second" text parsed by getDownloadInfo; clearSession leaves it in place.
     */
    private static String        prompt        = null;
    /**
     * autoLogin and agreementAccepted start false and survive clearSession.
     */
    private static boolean       autoLogin          = false;
    private static boolean       agreementAccepted  = false;
    /**
     * The three login-method flags start true and are not reset by clearSession.
     */
    private static boolean       facebookLoginEnabled = true;
    private static boolean       googleLoginEnabled = true;
    private static boolean       guestLoginEnabled  = true;
    /**
     * Set after login and nulled by both clearCurrentUser and clearSession; getCurrentUser returns
     * null until it is set.
     */
    private static UserAccount   currentUser;
    /**
     * Only gates the log line in init.
     */
    private static boolean       debug         = false;

    public static void setDebug(boolean debug) {
        SessionStore.debug = debug;
    }

    /**
     * Starts the process with an empty session; called once from the Application, before the
     * game config fills in its ids.
     */
    public static void init() {
        // Resets only the fields clearSession lists; persisted prefs are untouched.
        clearSession();
        if (debug) {
            Log.d("SessionStore", "session cleared, prefs file: " + prefsName);
        }
    }

    /**
     * The two keywords of the init answer's "prompt" (stored with setPrompt), written as
     * "first,second". A missing part is "".
     */
    public static DownloadInfo getDownloadInfo() {
        // Parses on every call, so a DownloadInfo keeps the prompt as it was when it was built; a
        // later setPrompt does not change it.
        return new DownloadInfo(prompt);
    }

    /**
     * Immutable snapshot of the two prompt keywords.
     */
    public static class DownloadInfo {
        private final String firstKeyword;
        private final String secondKeyword;

        DownloadInfo(String prompt) {
            // Limit 2 keeps any further commas in the second part, so "a, b,c" gives "a" and
            // "b,c". A prompt with no comma, such as "abc", gives one part, and the empty prompt
            // also gives one empty part, so length zero only comes from null.
            String[] parts = prompt == null ? new String[0] : prompt.split(",", 2);
            // Both parts are trimmed, so "a , b" gives "a" and "b".
            firstKeyword = parts.length > 0 ? parts[0].trim() : "";
            secondKeyword = parts.length > 1 ? parts[1].trim() : "";
        }

        public String getFirstKeyword() {
            return firstKeyword;
        }

        public String getSecondKeyword() {
            return secondKeyword;
        }
    }

    public static UserAccount getCurrentUser() {
        return currentUser;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static boolean isAgreementAccepted() {
        return agreementAccepted;
    }

    public static boolean isFacebookLoginEnabled() {
        return facebookLoginEnabled;
    }

    public static boolean isGoogleLoginEnabled() {
        return googleLoginEnabled;
    }

    public static boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public static boolean isGuestLoginEnabled() {
        return guestLoginEnabled;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static String getPrompt() {
        return prompt;
    }

    public static String getPayMoid() {
        return payMoid;
    }

    public static String getPayMoney() {
        return payMoney;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static String getModifyPwdUrl() {
        return modifyPwdUrl;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getPtId() {
        return ptId;
    }

    public static String getCipherIv() {
        return cipherIv;
    }

    public static String getCipherKey() {
        return cipherKey;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSessionSecret() {
        return sessionSecret;
    }

    public static String getCreateTime() {
        return createTime;
    }

    public static String getExt() {
        return ext;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static String getRoleLevel() {
        return roleLevel;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getVip() {
        return vip;
    }

    public static String getPartyName() {
        return partyName;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static String getBallMenuJson() {
        return ballMenuJson;
    }

    public static String getBalance() {
        return balance;
    }

    public static String getLastRoleName() {
        return lastRoleName;
    }

    public static String getUpTime() {
        return upTime;
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static void setGameId(String gameId) {
        SessionStore.gameId = gameId;
    }

    public static void setAppId(String appId) {
        SessionStore.appId = appId;
    }

    public static void setPtId(String ptId) {
        SessionStore.ptId = ptId;
    }

    /**
     * loggedIn is not derived from currentUser, so the two can disagree unless both are updated.
     */
    public static void setLoggedIn(boolean loggedIn) {
        SessionStore.loggedIn = loggedIn;
    }

    public static void setSessionSecret(String sessionSecret) {
        SessionStore.sessionSecret = sessionSecret;
    }

    public static void setCipherIv(String cipherIv) {
        SessionStore.cipherIv = cipherIv;
    }

    public static void setCipherKey(String cipherKey) {
        SessionStore.cipherKey = cipherKey;
    }

    public static void setModifyPwdUrl(String modifyPwdUrl) {
        SessionStore.modifyPwdUrl = modifyPwdUrl;
    }

    public static void setCreateTime(String createTime) {
        SessionStore.createTime = createTime;
    }

    public static void setBallMenuJson(String ballMenuJson) {
        SessionStore.ballMenuJson = ballMenuJson;
    }

    public static void setExt(String ext) {
        SessionStore.ext = ext;
    }

    public static void setRoleLevel(String roleLevel) {
        SessionStore.roleLevel = roleLevel;
    }

    public static void setServerId(String serverId) {
        SessionStore.serverId = serverId;
    }

    public static void setServerName(String serverName) {
        SessionStore.serverName = serverName;
    }

    public static void setUpTime(String upTime) {
        SessionStore.upTime = upTime;
    }

    public static void setAgreementAccepted(boolean agreementAccepted) {
        SessionStore.agreementAccepted = agreementAccepted;
    }

    public static void setFacebookLoginEnabled(boolean facebookLoginEnabled) {
        SessionStore.facebookLoginEnabled = facebookLoginEnabled;
    }

    public static void setGuestLoginEnabled(boolean guestLoginEnabled) {
        SessionStore.guestLoginEnabled = guestLoginEnabled;
    }

    public static void setAutoLogin(boolean autoLogin) {
        SessionStore.autoLogin = autoLogin;
    }

    public static void setGoogleLoginEnabled(boolean googleLoginEnabled) {
        SessionStore.googleLoginEnabled = googleLoginEnabled;
    }

    public static void setSwitchEnabled(boolean switchEnabled) {
        SessionStore.switchEnabled = switchEnabled;
    }

    public static void setDefaultRefer(String defaultRefer) {
        SessionStore.defaultRefer = defaultRefer;
    }

    public static void setSdkVersion(String sdkVersion) {
        SessionStore.sdkVersion = sdkVersion;
    }

    public static void setAdEnabled(boolean adEnabled) {
        SessionStore.adEnabled = adEnabled;
    }

    public static void setLastRoleName(String lastRoleName) {
        SessionStore.lastRoleName = lastRoleName;
    }

    public static void setPayMoid(String payMoid) {
        SessionStore.payMoid = payMoid;
    }

    public static void setPayMoney(String payMoney) {
        SessionStore.payMoney = payMoney;
    }

    public static void setPrompt(String prompt) {
        SessionStore.prompt = prompt;
    }

    public static void setCurrentUser(UserAccount currentUser) {
        SessionStore.currentUser = currentUser;
    }

    /**
     * Nulls only the user; loggedIn and the role fields stay as they are.
     */
    public static void clearCurrentUser() {
        currentUser = null;
    }

    public static void setPartyName(String partyName) {
        SessionStore.partyName = partyName;
    }

    public static void setBalance(String balance) {
        SessionStore.balance = balance;
    }

    public static void setRoleId(String roleId) {
        SessionStore.roleId = roleId;
    }

    public static void setRoleName(String roleName) {
        SessionStore.roleName = roleName;
    }

    public static void setVip(String vip) {
        SessionStore.vip = vip;
    }

    /**
     * Nulls the login, role and config fields and sets loggedIn false. It leaves cipherIv,
     * cipherKey, payMoid, payMoney, prompt and every boolean flag except loggedIn as they were,
     * and removes nothing from prefs.
     */
    public static void clearSession() {
        gameId       = null;
        appId        = null;
        ptId         = null;
        defaultRefer = null;
        sdkVersion   = null;
        sessionSecret = null;
        currentUser   = null;
        loggedIn      = false;
        roleId = null;
        roleName = null;
        roleLevel = null;
        serverId = null;
        serverName = null;
        balance = null;
        vip = null;
        partyName = null;
        ext           = null;
        createTime    = null;
        upTime        = null;
        lastRoleName  = null;
        modifyPwdUrl  = null;
        ballMenuJson  = null;
    }

    public static void saveLastLogin(String account) {
        // getLastLogin decrypts with the same default key, so this pair must change together.
        prefs.putString(lastLoginKey, Encryptor.encryptWithDefaultKey(account));
    }

    public static String getLastLogin() {
        return Encryptor.decryptWithDefaultKey(prefs.getString(lastLoginKey));
    }

    /**
     * Returns true only on the first call for this prefs file: the default of true covers a
     * missing key, then false is written so later calls see false.
     */
    public static boolean consumeFirstStart() {
        if (prefs.getBoolean(firstStartKey, true)) {
            prefs.putBoolean(firstStartKey, false, false);
            return true;
        }
        return false;
    }

    /**
     * The account list, the Facebook and Google lists, guest data and the device id all follow
     * this encrypt-on-save, decrypt-on-read pattern, each under its own key.
     */
    public static void saveUserList(String json) {
        prefs.putString(userListKey, Encryptor.encryptWithDefaultKey(json));
    }

    public static String getUserList() {
        return Encryptor.decryptWithDefaultKey(prefs.getString(userListKey));
    }

    public static void saveFbUserList(String json) {
        prefs.putString(fbUserListKey, Encryptor.encryptWithDefaultKey(json));
    }

    public static String getFbUserList() {
        return Encryptor.decryptWithDefaultKey(prefs.getString(fbUserListKey));
    }

    public static void saveGpUserList(String json) {
        prefs.putString(gpUserListKey, Encryptor.encryptWithDefaultKey(json));
    }

    public static String getGpUserList() {
        return Encryptor.decryptWithDefaultKey(prefs.getString(gpUserListKey));
    }

    public static void saveGuestData(String data) {
        prefs.putString(guestDataKey, Encryptor.encryptWithDefaultKey(data));
    }

    public static String getGuestData() {
        return Encryptor.decryptWithDefaultKey(prefs.getString(guestDataKey));
    }

    public static void saveDeviceId(String deviceId) {
        prefs.putString(deviceIdKey, Encryptor.encryptWithDefaultKey(deviceId));
    }

    public static String getDeviceId() {
        return Encryptor.decryptWithDefaultKey(prefs.getString(deviceIdKey));
    }

    public static void saveAdvertisingId(String adId) {
        // Stored without encryption, unlike the device id; getAdvertisingId passes "" as its
        // default.
        prefs.putString(advertisingIdKey, adId);
    }

    public static String getAdvertisingId() {
        return prefs.getString(advertisingIdKey, "");
    }

    public static void saveSdkRefer(String refer) {
        prefs.putString(sdkReferKey, refer);
    }

    public static String getSdkRefer() {
        // Passes the in-memory defaultRefer as the default, so the result for a missing key
        // depends on setDefaultRefer having run since the last clearSession.
        return prefs.getString(sdkReferKey, defaultRefer);
    }

    public static boolean isGuestSwitchOn() {
        // With nothing saved, the guest switch defaults to on and the game switch to off.
        return prefs.getBoolean(guestSwitchKey, true);
    }

    public static boolean isGameSwitchOn() {
        return prefs.getBoolean(gameSwitchKey, false);
    }

    public static void saveGuestSwitch(boolean enabled) {
        prefs.putBoolean(guestSwitchKey, enabled);
    }

    public static void saveGameSwitch(boolean enabled) {
        prefs.putBoolean(gameSwitchKey, enabled);
    }

    public static int getLastX() {
        // Saved coordinates are read without an explicit default, unlike the switches above.
        return prefs.getInt(lastXKey);
    }

    public static int getLastY() {
        return prefs.getInt(lastYKey);
    }

    public static void saveLastX(int x) {
        prefs.putInt(lastXKey, x);
    }

    public static void saveLastY(int y) {
        prefs.putInt(lastYKey, y);
    }

    public static void saveSwitchStatus(boolean visible) {
        prefs.putBoolean(switchStatusKey, visible);
    }

    public static boolean isSwitchOn() {
        // Also read without an explicit default, so its value before any saveSwitchStatus comes
        // from PrefsStore's own default.
        return prefs.getBoolean(switchStatusKey);
    }
}

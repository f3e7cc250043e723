/*
 * Holds one account's identity and converts it to and from several JSON layouts, each with its own
 * key names: login JSON (userName, userId, userPwd), bind JSON, and a server JSON keyed token, uid
 * and uname. The serializers treat a bindType of "0" and a userType of "99" as unset and blank or
 * omit them. Separately, static helpers keep a guest uid both in SessionStore and in an encrypted
 * file named after the device. That file prefers external storage and falls back to the current
 * activity's files directory.
 */
package com.pelvelor.gm.sdk.user;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.x.utils.base.DeviceUtils;
import com.pelvelor.gm.x.utils.base.FileUtils;
import com.pelvelor.gm.x.utils.StorageUtils;

import crypto.Encryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息管理
 */

public class UserAccount {
    /**
     * Fixed key given to Encryptor for both writing and reading the uid file, so both sides must
     * use the same value.
     */
    private static final String ENCRYPTION_KEY = "qoxnuaghzliddssl";

    private static final String GUESS_FILE_SUFFIX = "_Guesst";
    /**
     * Public and mutable; fileFor reads it on every call, so changing it moves where external
     * files are looked for.
     */
    public static String SUBDIR_NAME = ".US_cw";

    /**
     * Null until a parser or setBindId fills it; the serializers treat null and empty alike.
     */
    private String bindId;
    private String token = null;
    private String userId = null;
    private String userName = null;
    private String password = null;
    /**
     * The defaults "0" and "99" are the unset markers: every serializer skips or blanks a bindType
     * of "0", and the bind and full forms skip a userType of "99".
     */
    private String bindType = "0";
    private String userType = "99";

    /**
     * 将UserAccount类转化为json的格式，便于对账户信息的操作
     *
     * @param account 账号信息
     * @return json格式的UserAccount类对象数据
     */
    public static JSONObject toLoginJson(UserAccount account) {
        // All three fields are required, and a missing one yields null rather than partial JSON,
        // matching what fromLoginJson accepts back.
        if (account == null || TextUtils.isEmpty(account.getUserId())
                || TextUtils.isEmpty(account.getUserName())
                || TextUtils.isEmpty(account.getPassword())) {

            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("userName", account.getUserName());
            json.put("userId", account.getUserId());
            json.put("userPwd", account.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * @param accountstr 用户账号信息
     * @return UserAccount的实例化对象
     */
    public static UserAccount fromLoginJson(String accountstr) {
        if (TextUtils.isEmpty(accountstr)) {
            return null;
        }
        UserAccount account = null;
        try {
            JSONObject obj = new JSONObject(accountstr);
            account = new UserAccount();
            // getString throws JSONException on a missing key, which the catch turns into null;
            // present but empty fields are rejected by the check below.
            account.userName = obj.getString("userName");
            account.userId =  obj.getString("userId");
            account.password = obj.getString("userPwd");
            if (TextUtils.isEmpty(account.getUserId()) || TextUtils.isEmpty(account.getPassword()) || TextUtils.isEmpty(account.getUserName())) {

                return null;
            }
            return account;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转化为UserAccount类对象
     *
     * @param accountstr 含有账号信息的Json数据
     * @return userAccount的类对象
     */
    public static UserAccount fromBindJson(String accountstr) {
        if (TextUtils.isEmpty(accountstr)) {
            return null;
        }
        try {
            UserAccount account = new UserAccount();
            JSONObject json = new JSONObject(accountstr);
            // userId and userName must be present but may be empty. The other fields are optional
            // and copied only when non-empty, so bindType otherwise keeps "0". userType is not
            // read, so it stays "99" even when toBindJson wrote one.
            account.userId = json.getString("userId");
            account.userName = json.getString("userName");
            if (json.has("userPassword") && !TextUtils.isEmpty(json.getString("userPassword"))) {
                account.password = json.getString("userPassword");
            }
            if (json.has("bindId") && !TextUtils.isEmpty(json.getString("bindId"))) {
                account.bindId = json.getString("bindId");
            }
            if (json.has("bindType") && !TextUtils.isEmpty(json.getString("bindType"))) {
                account.bindType = json.getString("bindType");
            }
            return account;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从含有token、uid、uname字段的json解析账号信息
     * @param json 含有账号信息的json数据
     * @return userAccount类对象数据
     */
    public static UserAccount fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            UserAccount account = new UserAccount();
            JSONObject obj = new JSONObject(json);
            // token, uid and uname are required, and any missing one makes the whole parse return
            // null. upwd, bid, btype and utype are optional, and an empty value keeps the field's
            // default.
            account.token = obj.getString("token");
            account.userId = obj.getString("uid");
            account.userName = obj.getString("uname");
            if (obj.has("upwd") && !TextUtils.isEmpty(obj.getString("upwd"))) {
                account.password = obj.getString("upwd");
            }
            if (obj.has("bid") && !TextUtils.isEmpty(obj.getString("bid"))) {
                account.bindId = obj.getString("bid");
            }
            if (obj.has("btype") && !TextUtils.isEmpty(obj.getString("btype"))) {
                account.bindType = obj.getString("btype");
            }
            if (obj.has("utype") && !TextUtils.isEmpty(obj.getString("utype"))) {
                account.userType = obj.getString("utype");
            }
            return account;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Private, so instances come only from the static parsers.
     */
    private UserAccount() {
    }

    /**
     * 读取保存的用户id，先取缓存，再取本地文件
     *
     * @return uid
     */
    public static String getSavedUid() {
        // The cache is checked before the file, and if both are empty the result is "" rather than
        // null. Example: with nothing cached and device name "Pixel", the file key is
        // "Pixel_Guesst".
        String uid = SessionStore.getGuestData();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        uid = readLocal(getDeviceKey() + GUESS_FILE_SUFFIX);
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return "";
    }

    /**
     * 保存用户id
     *
     * @param id uid
     */

    public static void saveUid(String id) {
        // The cache is written before the file, so getSavedUid can recover the value from the file
        // after the cache is cleared, as long as the write succeeded; file errors are only logged.
        SessionStore.saveGuestData(id);
        writeLocal(getDeviceKey() + GUESS_FILE_SUFFIX, id);
    }

    /**
     * 读取存储在本地的数据
     *
     * @param key 存储数据的键
     * @return 本地存储的值
     */
    private static String readLocal(String key) {
        String ret = null;
        BufferedReader in = null;
        try {
            // Unless external storage is mounted, this returns null without touching any file.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = fileFor(key);
                String data = "";
                try {
                    in = new BufferedReader(new FileReader(file));
                    String str = "";
                    // Lines are joined with no separator between them.
                    while ((str = in.readLine()) != null) {
                        data = data + str;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            // This close covers failures before the close in the try block;
                            // closing an already closed reader does nothing.
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty or unreadable file leaves data empty, and so does a null File from
                // fileFor, which makes FileReader throw. The method then returns null without
                // decrypting.
                if (!data.equals("")) {
                    ret = Encryptor.decryptText(ENCRYPTION_KEY, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 本地存储数据实现
     *
     * @param key   存储对应的键
     * @param value 存储对应的值
     */
    private static void writeLocal(String key, String value) {
        try {
            // Uses fileFor when storage is mounted or not removable, and otherwise writes straight
            // into the current activity's files directory. Each write replaces the whole file.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    || !Environment.isExternalStorageRemovable()) {
                try {
                    File file = fileFor(key);
                    FileWriter fw = new FileWriter(file.getAbsolutePath(), false);
                    fw.write(Encryptor.encryptText(ENCRYPTION_KEY, value));
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The fallback path is the files directory plus the key, with no .US_cw
                    // subdirectory.
                    String str = ThreeGMSdkImpl.getCurrentActivity().getFilesDir().getPath() + File.separator
                            + key;
                    Log.e("TAG", "setLocalData: " + "外部存储不可用->" + str);

                    FileWriter fw = new FileWriter(str, false);
                    fw.write(Encryptor.encryptText(ENCRYPTION_KEY, value));
                    fw.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备名称
     * @return 设备名称
     */
    private static String getDeviceKey() {
        // An empty device name falls back to "Device", so the key is never just the suffix.
        String str = DeviceUtils.getDeviceName();
        if (TextUtils.isEmpty(str)) {
            str = "Device";
        }
        return str;
    }

    /**
     * Returns null when FileUtils.ensureDir reports failure. Callers then fail inside their own
     * try blocks and only log the error.
     */
    private static File fileFor(String key) {
        File targetFile = null;
        // 空键或外部存储不可用时使用应用内部目录
        if (TextUtils.isEmpty(key) || !StorageUtils.isExternalAvailable()) {
            String targetDir = ThreeGMSdkImpl.getCurrentActivity().getFilesDir().getPath();
            if (FileUtils.ensureDir(targetDir)) {
                targetFile = new File(ThreeGMSdkImpl.getCurrentActivity().getFilesDir().getPath() + File.separator + key);
            }
            return targetFile;
        }
        String str = null;
        try {
            // External layout is root/.US_cw/key, e.g. root/.US_cw/Pixel_Guesst; any exception
            // while building it leaves the result null.
            str = StorageUtils.getExternalRoot() + File.separator + SUBDIR_NAME + File.separator + key;
            if (FileUtils.ensureDir(str)) {
                targetFile = new File(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetFile;
    }

    public String getBindId() {
        return this.bindId;
    }

    public String getPassword() {
        return this.password;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * json格式的token
     *
     * @return token数据
     */
    public String toTokenJson() {
        // Writes all five keys every time: bindId and bindType become "" when unset, with a
        // bindType of "0" counted as unset. Password and userType are left out.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("token", this.token);
            json.put("userId", this.userId);
            json.put("userName", this.userName);
            if (!TextUtils.isEmpty(this.bindId)) {
                json.put("bindId", this.bindId);
            } else {
                json.put("bindId", "");
            }

            if (!TextUtils.isEmpty(this.bindType) && !this.bindType.equals("0")) {
                json.put("bindType", this.bindType);
            } else {
                json.put("bindType", "");
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * json 格式的bind类数据信息
     *
     * @return bind对象json格式数据
     */

    public String toBindJson() {
        // Unlike toTokenJson, optional keys are omitted rather than blanked: password, bindId, a
        // bindType other than "0" and a userType other than "99". fromBindJson reads this back
        // except for userType.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("userId", this.userId);
            json.put("userName", this.userName);
            if (!TextUtils.isEmpty(this.password)) {
                json.put("userPassword", this.password);
            }
            if (!TextUtils.isEmpty(this.bindId)) {
                json.put("bindId", this.bindId);
            }
            if (!TextUtils.isEmpty(this.bindType) && !this.bindType.equals("0")) {
                json.put("bindType", this.bindType);
            }
            if (!TextUtils.isEmpty(this.userType) && !this.userType.equals("99")) {
                json.put("userType", this.userType);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * json格式的全部数据
     *
     * @return 所有账号数据
     */

    public String toFullJson() {
        // Uses the same keys and rules as toBindJson, so both give identical output for any
        // account.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("userId", this.userId);
            json.put("userName", this.userName);
            if (!TextUtils.isEmpty(this.password)) {
                json.put("userPassword", this.password);
            }
            if (!TextUtils.isEmpty(this.bindId)) {
                json.put("bindId", this.bindId);
            }
            if (!TextUtils.isEmpty(this.bindType) && !this.bindType.equals("0")) {
                json.put("bindType", this.bindType);
            }
            if (!TextUtils.isEmpty(this.userType) && !this.userType.equals("99")) {
                json.put("userType", this.userType);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getUserType() {
        return this.userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getBindType() {
        return this.bindType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(String type) {
        this.userType = type;
    }
}

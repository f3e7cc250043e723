/*
 * Holds the SDK's shared constants: the version and OS fields, event tokens, bind keys, submit
 * field names and type values, and result codes. Most string constants are not literals but are
 * built by LocaleUtils.decode from int arrays. Every static field here is computed once, in
 * declaration order, when the class is first loaded, and is never recomputed. Code that reads
 * these names gets the decoded strings, so an int array cannot be edited without changing the
 * value sent.
 */
package com.pelvelor.gm;

import android.os.Build;

import com.pelvelor.gm.x.utils.LocaleUtils;

/**
 * 描述：常量类
 */
public class ThreeGMQuantity {

    //---------------------------------------------sdkInit-------------------------------------------

    public static final String SDK_VERSION = "1.3.9";
    public static final String OS_NAME = "1";
    /**
     * Read from the device's Build.VERSION.RELEASE at class load, so it always reflects the
     * running OS, unlike the fixed SDK_VERSION.
     */
    public static final String OS_VER = Build.VERSION.RELEASE;
    /**
     * Decoded once at class load; whatever LocaleUtils.decode returns for this array becomes the
     * permanent value.
     */
    public static final String WEB_NAME = LocaleUtils.decode(new int[]{5,4,4});

    //---------------------------------------------adjust--------------------------------------------
    public static final String adjust_appToken = "2an9sz6q7l6o";
    /**
     * Fixed per-event token strings kept together with the app token above; each is an independent
     * literal with no derivation.
     */
    public static final String adjust_payToken = "dxgz8j";
    public static final String adjust_roleCreateToken = "g6p1g0";
    public static final String adjust_regToken = "s1ev2t";
    public static final String adjust_vipToken = "";

    public static final String adjust_PurchaseToken = "xxk167";

    //---------------------------------------------bind----------------------------------------------
    public static final String BIND_ALL = LocaleUtils.decode(new int[]{1,8,13,3})+"_"+LocaleUtils.decode(new int[]{0,11,11});
    public static final String BIND_FB = LocaleUtils.decode(new int[]{1,8,13,3})+"_"+LocaleUtils.decode(new int[]{5,0,2,4,1,14,14,10});
    public static final String BIND_GP = LocaleUtils.decode(new int[]{1,8,13,3})+"_"+LocaleUtils.decode(new int[]{6,14,14,6,11,4,41,11,0,24});
    public static final String BIND_TW = LocaleUtils.decode(new int[]{1,8,13,3})+"_"+LocaleUtils.decode(new int[]{19,22,8,19,19,4,17});



    //---------------------------------------------submit--------------------------------------------
    public static final String SUBMIT_SDK_INIT = "sdkinit";
    public static final String SUBMIT_SDK_SHOW = "sdkshow";
    public static final String SUBMIT_HOTUPATE = "hotupate";
    public static final String SUBMIT_HOTUPATE_START = "hotupatestart";
    public static final String SUBMIT_LOADING_1 = "loading1";
    public static final String SUBMIT_LOADING_2 = "loading2";
    public static final String SUBMIT_LOADING_3 = "loading3";

    /**
     * The submit field names from here down are decoded at class load like the bind keys, unlike
     * the plain literal names just above.
     */
    public static final String SUBMIT_ROLE_ID = LocaleUtils.decode(new int[]{17,14,11,4,34,3});
    public static final String SUBMIT_ROLE_NAME = LocaleUtils.decode(new int[]{17,14,11,4,39,0,12,4});
    public static final String SUBMIT_ROLE_LEVEL = LocaleUtils.decode(new int[]{17,14,11,4,37,4,21,4,11});

    public static final String SUBMIT_SERVER_ID = LocaleUtils.decode(new int[]{18,4,17,21,4,17,34,3});
    public static final String SUBMIT_SERVER_NAME = LocaleUtils.decode(new int[]{18,4,17,21,4,17,39,0,12,4});

    public static final String SUBMIT_BALANCE = LocaleUtils.decode(new int[]{1,0,11,0,13,2,4});
    public static final String SUBMIT_VIP = LocaleUtils.decode(new int[]{21,8,15});

    public static final String SUBMIT_PARTY_NAME = LocaleUtils.decode(new int[]{21,8,15});
    public static final String SUBMIT_EXT = LocaleUtils.decode(new int[]{15,0,17,19,24,39,0,12,4});
    public static final String SUBMIT_CREATE_TIME = LocaleUtils.decode(new int[]{2,17,4,0,19,4,45,8,12,4});
    public static final String SUBMIT_UP_TIME = LocaleUtils.decode(new int[]{20,15,45,8,12,4});

    public static final String SUBMIT_LAST_ROLE_NAME = LocaleUtils.decode(new int[]{11,0,18,19,43,14,11,4,39,0,12,4});

    /**
     * SUBMIT_TYPE is declared first, followed by the decoded strings grouped under it in this
     * section.
     */
    public static final String SUBMIT_TYPE = LocaleUtils.decode(new int[]{18,20,1,12,8,19,45,24,15,4});
    public static final String SUBMIT_TYPE_SDK_LOGIN = LocaleUtils.decode(new int[]{18,3,10,11,14,6,8,13});
    public static final String SUBMIT_TYPE_CREATE = LocaleUtils.decode(new int[]{17,14,11,4,28,17,4,0,19,4});
    public static final String SUBMIT_TYPE_ENTER = LocaleUtils.decode(new int[]{17,14,11,4,30,13,19,4,17});
    public static final String SUBMIT_TYPE_UPGRADE = LocaleUtils.decode(new int[]{17,14,11,4,46,15,6,17,0,3,4});
    public static final String SUBMIT_TYPE_UPDATE = LocaleUtils.decode(new int[]{17,14,11,4,46,15,3,0,19,4});
    public static final String SUBMIT_TYPE_COMPLETION_GUID = LocaleUtils.decode(new int[]{17,14,11,4,28,14,12,15,11,4,19,8,14,13,32,20,8,3});
    public static final String SUBMIT_TYPE_COMPLETION_RES = LocaleUtils.decode(new int[]{17,14,11,4,28,14,12,15,11,4,19,4,3,43,4,18});
    public static final String SUBMIT_TYPE_EXIT = LocaleUtils.decode(new int[]{17,14,11,4,30,23,8,19});

    //----------------------------------------------event--------------------------------------------
    public static final String SUBMIT_TYPE_ACTIVE = LocaleUtils.decode(new int[]{18,3,10,26,2,19,8,21,4});
    public static final String SUBMIT_TYPE_LOGIN = LocaleUtils.decode(new int[]{18,3,10,37,14,6,8,13});
    public static final String SUBMIT_TYPE_REG = LocaleUtils.decode(new int[]{18,3,10,43,4,6});
    public static final String SUBMIT_TYPE_PAY = LocaleUtils.decode(new int[]{18,3,10,41,0,24});

    //--------------------------------------------resultcode-----------------------------------------
    public static class ResultCode {
        /**
         * The hex literals are just 0, 2, -1 and 1. CODE_0 and CODE_0_ALT hold the same value 0,
         * so a switch cannot list both as case labels.
         */
        public static final int CODE_0 = 0x000;
        public static final int CODE_2 = 0x002;
        public static final int CODE_MINUS_1 = -0x001;
        public static final int CODE_1 = 0x001;
        public static final int CODE_0_ALT = 0;
        public static final int CODE_10001 = 10001;
        public static final int CODE_10002 = 10002;
        public static final int CODE_10003 = 10003;
        public static final int CODE_10004 = 10004;
        public static final int CODE_10005 = 10005;
        public static final int CODE_10006 = 10006;
    }
}

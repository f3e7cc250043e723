/*
 * Holds one immutable set of role values that SubmitBuilder collects, and flattens them into a
 * string map for reporting. The builder's setters each store one value and return the builder, so
 * calls chain; build then copies every field into the private constructor. Changing the builder
 * afterwards therefore leaves objects already built untouched. Fields never set keep Java
 * defaults: null for text and 0 for numbers, which toHash writes as "0". getSubmitType gives the
 * event kind without building the map.
 */
package com.pelvelor.gm.param;

import com.pelvelor.gm.ThreeGMQuantity;

import java.util.HashMap;

/**
 * One role event as the game reports it (role created, entered, upgraded, ...), built with
 * SubmitBuilder. submitType names the event with one of the ThreeGMQuantity.SUBMIT_TYPE_* values.
 */
public class ThreeGMSubmitData {

    /**
     * All fields are final and set only by the constructor, so a built object never changes.
     */
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String serverId;
    private final String serverName;
    private final int balance;
    private final int vip;
    private final String party;
    private final long timeCreate;
    private final String ext;
    private final String submitType;

    /**
     * Only SubmitBuilder.build reaches this constructor. It copies the builder's current values
     * one by one, so one builder can be reused to build further, independent objects.
     */
    private ThreeGMSubmitData(SubmitBuilder builder) {
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.balance = builder.balance;
        this.vip = builder.vip;
        this.party = builder.party;
        this.timeCreate = builder.timeCreate;
        this.ext = builder.ext;
        this.submitType = builder.submitType;
    }

    public String getSubmitType() {
        return submitType;
    }

    /**
     * The data keyed by the ThreeGMQuantity.SUBMIT_* names. Numbers go in as their decimal text;
     * text fields that were never set go in as null. SUBMIT_UP_TIME and SUBMIT_LAST_ROLE_NAME
     * have no builder field and stay absent. SUBMIT_PARTY_NAME and SUBMIT_VIP are the same key,
     * so the vip value, put last, is the one the map keeps.
     */
    public HashMap<String, String> toHash() {
        // A new map on each call, so a caller may change the result without affecting later calls.
        HashMap<String, String> map = new HashMap<>();
        map.put(ThreeGMQuantity.SUBMIT_ROLE_ID, roleId);
        map.put(ThreeGMQuantity.SUBMIT_ROLE_NAME, roleName);
        // Numbers become decimal text: a roleLevel of 35 gives "35", and a level never set gives
        // "0".
        map.put(ThreeGMQuantity.SUBMIT_ROLE_LEVEL, String.valueOf(roleLevel));
        map.put(ThreeGMQuantity.SUBMIT_SERVER_ID, serverId);
        map.put(ThreeGMQuantity.SUBMIT_SERVER_NAME, serverName);
        map.put(ThreeGMQuantity.SUBMIT_BALANCE, String.valueOf(balance));
        map.put(ThreeGMQuantity.SUBMIT_PARTY_NAME, party);
        map.put(ThreeGMQuantity.SUBMIT_VIP, String.valueOf(vip));
        map.put(ThreeGMQuantity.SUBMIT_EXT, ext);
        // The long goes in unchanged as text, with no unit conversion; an unset time gives "0".
        map.put(ThreeGMQuantity.SUBMIT_CREATE_TIME, String.valueOf(timeCreate));
        map.put(ThreeGMQuantity.SUBMIT_TYPE, submitType);
        return map;
    }

    /**
     * Mutable collector for the values; nothing is validated or required before build.
     */
    public static class SubmitBuilder {
        private String roleId;
        private String roleName;
        private int roleLevel;
        private String serverId;
        private String serverName;
        private int balance;
        private int vip;
        private String party;
        private long timeCreate;
        private String ext;
        private String submitType;

        /**
         * Each setter overwrites any earlier value, so the last call wins, and null is accepted
         * for text fields.
         */
        public SubmitBuilder submitRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public SubmitBuilder submitRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public SubmitBuilder submitRoleLevel(int roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public SubmitBuilder submitServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public SubmitBuilder submitServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public SubmitBuilder submitBalance(int balance) {
            this.balance = balance;
            return this;
        }

        public SubmitBuilder submitVip(int vip) {
            this.vip = vip;
            return this;
        }

        public SubmitBuilder submitParty(String party) {
            this.party = party;
            return this;
        }

        public SubmitBuilder submitTimeCreate(long timeCreate) {
            this.timeCreate = timeCreate;
            return this;
        }

        public SubmitBuilder submitExt(String ext) {
            this.ext = ext;
            return this;
        }

        /**
         * The value is not checked against the SUBMIT_TYPE_* names; any string, or null, passes
         * through to toHash.
         */
        public SubmitBuilder submitType(String submitType) {
            this.submitType = submitType;
            return this;
        }

        /**
         * Can be called any number of times; each call gives a separate object holding the
         * builder's values at that moment.
         */
        public ThreeGMSubmitData build() {
            return new ThreeGMSubmitData(this);
        }
    }
}

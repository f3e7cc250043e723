/*
 * Holds one purchase: the private constructor copies the ten values set on a PayBuilder into final
 * fields, so they cannot change after build(), while payMoid and payMMoney stay settable and are
 * null until set.
 */
package com.pelvelor.gm.param;

/**
 * One purchase as the game describes it, built with PayBuilder. payMoid and payMMoney are not set
 * by the game: the SDK fills them in from the order the server creates.
 */
public class ThreeGMPayBean {

    private final String payOrderId;
    /**
     * The game's amount as a float, kept apart from payMMoney, which holds the server's amount as
     * text.
     */
    private final float payMoney;
    private final String payGoodsId;
    private final String payOrderName;
    private final String payExt;
    private final String payRoleId;
    private final String payRoleName;
    /**
     * Zero when the builder never sets it, just as unset text fields are null.
     */
    private final int payRoleLevel;
    private final String payServerId;
    private final String payServerName;

    /**
     * Not final and not part of the builder, so they can be filled in after the bean is built; a
     * later set overwrites an earlier one.
     */
    private String payMoid;
    private String payMMoney;

    /**
     * Private, so build() is the only way to get an instance.
     */
    private ThreeGMPayBean(PayBuilder builder) {
        this.payOrderId = builder.payOrderId;
        this.payMoney = builder.payMoney;
        this.payGoodsId = builder.payGoodsId;
        this.payOrderName = builder.payOrderName;
        this.payExt = builder.payExt;
        this.payRoleId = builder.payRoleId;
        this.payRoleName = builder.payRoleName;
        this.payRoleLevel = builder.payRoleLevel;
        this.payServerId = builder.payServerId;
        this.payServerName = builder.payServerName;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public String getPayGoodsId() {
        return payGoodsId;
    }

    public String getPayOrderName() {
        return payOrderName;
    }

    public String getPayExt() {
        return payExt;
    }

    public String getPayRoleId() {
        return payRoleId;
    }

    public String getPayRoleName() {
        return payRoleName;
    }

    public int getPayRoleLevel() {
        return payRoleLevel;
    }

    public String getPayServerId() {
        return payServerId;
    }

    public String getPayServerName() {
        return payServerName;
    }

    /**
     * The server's order id for this purchase ("moid" of the order answer).
     */
    public String getPayMoid() {
        return payMoid;
    }

    public void setPayMoid(String payMoid) {
        this.payMoid = payMoid;
    }

    /**
     * The amount the server's order answer gives ("money"), as text.
     */
    public String getPayMMoney() {
        return payMMoney;
    }

    public void setPayMMoney(String payMMoney) {
        this.payMMoney = payMMoney;
    }

    /**
     * Each setter stores its value and returns this builder for chaining; nothing is checked, so
     * build() on a fresh builder gives null strings, a payMoney of 0.0 and a payRoleLevel of 0.
     */
    public static class PayBuilder {
        private String payOrderId;
        private float payMoney;
        private String payGoodsId;
        private String payOrderName;
        private String payExt;
        private String payRoleId;
        private String payRoleName;
        private int payRoleLevel;
        private String payServerId;
        private String payServerName;

        public PayBuilder payOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
            return this;
        }

        /**
         * No range check: a negative or zero amount is stored as given.
         */
        public PayBuilder payMoney(float payMoney) {
            this.payMoney = payMoney;
            return this;
        }

        public PayBuilder payGoodsId(String payGoodsId) {
            this.payGoodsId = payGoodsId;
            return this;
        }

        public PayBuilder payOrderName(String payOrderName) {
            this.payOrderName = payOrderName;
            return this;
        }

        public PayBuilder payExt(String payExt) {
            this.payExt = payExt;
            return this;
        }

        public PayBuilder payRoleId(String payRoleId) {
            this.payRoleId = payRoleId;
            return this;
        }

        public PayBuilder payRoleName(String payRoleName) {
            this.payRoleName = payRoleName;
            return this;
        }

        public PayBuilder payRoleLevel(int payRoleLevel) {
            this.payRoleLevel = payRoleLevel;
            return this;
        }

        public PayBuilder payServerId(String payServerId) {
            this.payServerId = payServerId;
            return this;
        }

        public PayBuilder payServerName(String payServerName) {
            this.payServerName = payServerName;
            return this;
        }

        /**
         * Copies the builder's current values, so changing the builder afterwards leaves this bean
         * as it was, and one builder can make several beans.
         */
        public ThreeGMPayBean build() {
            return new ThreeGMPayBean(this);
        }
    }
}

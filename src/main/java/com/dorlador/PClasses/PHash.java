/*
 * A read-only holder for the reply of the hash-generation request. It has only private fields and
 * getters, with no constructor or setters, so its values can only be filled by code that writes
 * private fields directly, such as a reflection-based JSON mapper. The getter names follow the
 * field names, underscores included. Callers read the order details (key, amount, txnid, surl,
 * furl, udf1 to udf5) and the hash strings from one instance.
 */
package com.dorlador.PClasses;

/**
 * The result of /payu/generate-hash; field names are the reply's JSON keys.
 */
public class PHash {

    private String key;
    private String amount;
    private String productinfo;
    private String firstname;
    private String email;
    private String txnid;
    private String surl;
    private String furl;
    private String udf1;
    private String udf2;
    private String udf3;
    private String udf4;
    private String udf5;
    private String var1;
    /**
     * The fields from here down hold hash strings from the reply. Their getters return them
     * unchanged and never compute anything locally.
     */
    private String payment_hash;
    private String payment_related_details_for_mobile_sdk;
    private String vas_for_mobile_sdk_hash;
    private String get_user_cards;
    private String save_user_card;
    private String delete_user_card;
    private String edit_user_card;
    /**
     * This is a primitive boolean, so a reply without this key leaves it false rather than null.
     * Its getter is named isIs_debug because the name is built from the field name.
     */
    private boolean is_debug;

    public String getKey() {
        return key;
    }

    public String getAmount() {
        return amount;
    }

    public String getProductinfo() {
        return productinfo;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getEmail() {
        return email;
    }

    public String getTxnid() {
        return txnid;
    }

    public String getSurl() {
        return surl;
    }

    public String getFurl() {
        return furl;
    }

    public String getUdf1() {
        return udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public String getUdf5() {
        return udf5;
    }

    public String getVar1() {
        return var1;
    }

    public String getPayment_hash() {
        return payment_hash;
    }

    public String getPayment_related_details_for_mobile_sdk() {
        return payment_related_details_for_mobile_sdk;
    }

    public String getVas_for_mobile_sdk_hash() {
        return vas_for_mobile_sdk_hash;
    }

    public String getGet_user_cards() {
        return get_user_cards;
    }

    public String getSave_user_card() {
        return save_user_card;
    }

    public String getDelete_user_card() {
        return delete_user_card;
    }

    public String getEdit_user_card() {
        return edit_user_card;
    }

    public boolean isIs_debug() {
        return is_debug;
    }
}

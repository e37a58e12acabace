/*
 * Carries one order's payment details as ten string fields from one activity to the next inside an
 * Intent. Callers fill it through plain setters. The Android Parcelable mechanism writes it with
 * writeToParcel and rebuilds it through CREATOR and the Parcel constructor. Both sides depend on
 * the same fixed field order.
 */
package com.dorlador.PClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class PDataClass implements Parcelable {
    private String txt_flag;
    private String dorlador_amount;
    private  String dorlador_order_id;
    private  String dorlador_id;
    private  String puid;
    private  String pmob;
    private  String email;
    private  String total_dorlador;
    private String Response;
    private String first_name;

    /**
     * Every field stays null until it is set; writeString and readString carry null, so an unset
     * field comes back as null.
     */
    public PDataClass(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field needs the same change in both places, or the values shift into the wrong fields.
     */
    protected PDataClass(Parcel in) {
        txt_flag = in.readString();
        dorlador_amount = in.readString();
        dorlador_order_id = in.readString();
        dorlador_id = in.readString();
        puid = in.readString();
        pmob = in.readString();
        email = in.readString();
        total_dorlador = in.readString();
        Response = in.readString();
        first_name = in.readString();
    }

    /**
     * The platform looks up this static CREATOR when unparceling, so getParcelableExtra("PData")
     * in the activities depends on it.
     */
    public static final Creator<PDataClass> CREATOR = new Creator<PDataClass>() {
        @Override
        public PDataClass createFromParcel(Parcel in) {
            return new PDataClass(in);
        }

        @Override
        public PDataClass[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the platform fills when an
            // array of these objects is unparceled.
            return new PDataClass[size];
        }
    };

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getTxt_flag() {
        return txt_flag;
    }

    public void setTxt_flag(String txt_flag) {
        this.txt_flag = txt_flag;
    }

    public String getDorlador_amount() {
        return dorlador_amount;
    }

    public void setDorlador_amount(String dorlador_amount) {
        this.dorlador_amount = dorlador_amount;
    }

    public String getDorlador_order_id() {
        return dorlador_order_id;
    }

    public void setDorlador_order_id(String dorlador_order_id) {
        this.dorlador_order_id = dorlador_order_id;
    }

    public String getDorlador_id() {
        return dorlador_id;
    }

    public void setDorlador_id(String dorlador_id) {
        this.dorlador_id = dorlador_id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getPmob() {
        return pmob;
    }

    public void setPmob(String pmob) {
        this.pmob = pmob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTotal_dorlador() {
        return total_dorlador;
    }

    public void setTotal_dorlador(String total_dorlador) {
        this.total_dorlador = total_dorlador;
    }

    @Override
    public int describeContents() {
        // Returns 0 because every field is a plain string and none is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is flag, amount, order id, id, puid, pmob, email, total, Response,
        // first_name, and it must match the Parcel constructor.
        dest.writeString(txt_flag);
        dest.writeString(dorlador_amount);
        dest.writeString(dorlador_order_id);
        dest.writeString(dorlador_id);
        dest.writeString(puid);
        dest.writeString(pmob);
        dest.writeString(email);
        dest.writeString(total_dorlador);
        dest.writeString(Response);
        dest.writeString(first_name);
    }
}

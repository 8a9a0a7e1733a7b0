/*
 * Base for server replies that carries only a response code, which it parses from a JSON body and
 * moves as a Parcelable. Subclass Parcel code places its own data after this class's single int.
 */
package com.dallero.sdk.ha.hA;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallero.sdk.Ha.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicResponse extends BaseItem implements Parcelable {
    public static final Parcelable.Creator<PublicResponse> CREATOR = new Parcelable.Creator<PublicResponse>() {
        public PublicResponse createFromParcel(Parcel source) {
            return new PublicResponse(source);
        }

        public PublicResponse[] newArray(int size) {
            return new PublicResponse[size];
        }
    };
    private String tag = "PublicResponse";
    private int responseCode;

    /**
     * Reads the one int that writeToParcel writes; a subclass constructor that calls this must
     * read its own fields after it.
     */
    protected PublicResponse(Parcel in) {
        this.responseCode = in.readInt();
    }

    public PublicResponse() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Returns a new PublicResponse, and the receiver is not changed. When the body is not a JSON
     * object the error is dropped and the code stays 0. Example: null{"response_code":200} loses
     * its leading null and gives 200, while a missing key also gives 0.
     */
    public PublicResponse parse(ErrorReporter error, String response) {
        PublicResponse res = new PublicResponse();
        // This strips a "null" text that leads the body before parsing.
        response = response.replaceFirst("^null", "");
        JSONObject json;
        try {
            json = new JSONObject(response);
            int responseCode = json.optInt("response_code");
            res.setResponseCode(responseCode);
        } catch (JSONException e) {
            //Just Ignore it !
        }
        return res;
    }

    @Override
    public String toString() {
        return "PublicResponse{" +
                ", responseCode=" + responseCode +
                "} " + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.responseCode);
    }


}

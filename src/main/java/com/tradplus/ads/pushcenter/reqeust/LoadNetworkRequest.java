/*
 * Extends the unit-level load event with the fields of one network source. toJson builds the
 * parent's JSON first and then appends as, asu, apid, lt and fill to that same object, so a
 * network event carries every unit-level key plus these five.
 */
package com.tradplus.ads.pushcenter.reqeust;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** A load event of one network source: the source (as, asu, apid), its time (lt) and fill. */
public class LoadNetworkRequest extends LoadRequest {
    private String as;
    private String asu;
    /**
     * Stays 0 unless setApid is called, and toJson still writes it, because an int key is never
     * dropped.
     */
    private int apid;
    private String lt;
    private String fill;

    public LoadNetworkRequest(Context context, String event) {
        super(context, event);
    }

    public void setAs(String as) {
        this.as = as;
    }

    public void setAsu(String asu) {
        this.asu = asu;
    }

    public void setApid(int apid) {
        this.apid = apid;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public String getLt() {
        return lt;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Unset string fields are null, and org.json's put with a null value removes the key, so
        // those fields are left out of the object rather than written as null.
        return super.toJson().put("as", as).put("asu", asu).put("apid", apid).put("lt", lt).put("fill", fill);
    }
}

/*
 * Posts the oaid and oaidMd5 strings it was given, with the base params and no user id, and gets
 * back a yes-or-no answer through BooleanTask.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class CheckUserPairTask extends BooleanTask {

    public final UserManager userManager;
    public final String oaid;
    public final String oaidMd5;

    public CheckUserPairTask(UserManager userManager, String oaid, String oaidMd5, CommonCallback<Boolean> callback) {
        super(callback);
        this.userManager = userManager;
        this.oaid = oaid;
        this.oaidMd5 = oaidMd5;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        // Both values go in as given: RoxTask copies params with putOpt, which leaves out any null
        // value, so a null one is simply not sent.
        params.put(StringDecoder.decode(""), oaid);
        params.put(StringDecoder.decode(""), oaidMd5);
    }
}

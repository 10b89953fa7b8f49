/*
 * Asks the server a yes-or-no question about the current user: it posts the id from PriraTo with
 * the base params, and BooleanTask parses the reply.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class CheckLoginStatusTask extends BooleanTask {

    public final UserManager userManager;

    public CheckLoginStatusTask(UserManager userManager, CommonCallback<Boolean> callback) {
        super(callback);
        this.userManager = userManager;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), PriraTo.getUserId());
    }
}

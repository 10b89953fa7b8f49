/*
 * Posts only the given oaidMd5 value with the base params and returns the yes-or-no answer parsed
 * by BooleanTask, where an absent answer means failure.
 */
package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

public class VerifyUserTask extends BooleanTask {

    public final UserManager userManager;
    public final String oaidMd5;

    public VerifyUserTask(UserManager userManager, String oaidMd5, CommonCallback<Boolean> callback) {
        super(callback);
        this.userManager = userManager;
        this.oaidMd5 = oaidMd5;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), oaidMd5);
    }
}

package com.prirato.base.manager;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;

import java.util.HashMap;

/**
 * Binds a payment wallet (by its type and the wallet's uuid) to the current user.
 */
public class BindWalletTask extends BooleanTask {

    public final String type;
    public final String uuid;

    public BindWalletTask(String type, String uuid, CommonCallback<Boolean> callback) {
        super(callback);
        this.type = type;
        this.uuid = uuid;
    }

    @Override
    protected void putParams(HashMap<String, Object> params) {
        params.put(StringDecoder.decode(""), PriraTo.getUserId());
        params.put(StringDecoder.decode(""), type);
        params.put(StringDecoder.decode(""), uuid);
    }
}

package com.prirato.base.manager;

import android.content.Context;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.codec.StringDecoder;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the SDK to its server, run on ThreadManager: a POST of the base params and the
 * task's own params; {@link RoxTaskListener} hands the answer's data to {@link #parse} and the
 * result to the callback.
 */
public abstract class RoxTask<T> implements Runnable {

    public final String tag = StringDecoder.decode("");

    public final CommonCallback<T> callback;

    protected RoxTask(CommonCallback<T> callback) {
        this.callback = callback;
    }

    /** The server to ask: the ROX host unless the task says otherwise. */
    protected String url(Context context) {
        return CommonHelper.getROXHostUrl(context);
    }

    protected abstract void putParams(HashMap<String, Object> params);

    /** The result from the answer, or null where it holds none. */
    protected abstract T parse(JSONObject response) throws Exception;

    /** Called with a result before the callback gets it. */
    protected void onResult(T result) {
    }

    @Override
    public void run() {
        try {
            Context context = PriraTo.getContext();
            HashMap<String, Object> params = CommonHelper.generateBaseParams(context);
            putParams(params);
            JSONObject request = new JSONObject();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                request.putOpt(param.getKey(), param.getValue());
            }
            String url = url(context);
            LogUtil.log(tag, StringDecoder.decode("") + url);
            JsonRequestHelper.post(url, HttpUtils.generatePriraToPostHeader(), request.toString(), new RoxTaskListener<>(this));
        } catch (Exception | Error e) {
            e.printStackTrace();
            callback.onFailed(5901, StringDecoder.decode(""));
        }
    }
}

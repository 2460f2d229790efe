// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing service, not rebuilt. It answers every
// payment as not paid (resultStatus 6001, cancelled), as when the Alipay app is absent.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付宝不可用，订单未支付");
        result.put("result", "");
        return result;
    }
}

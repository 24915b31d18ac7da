/*
 * Stand-in for the app's pay server (not part of this project), reached through StandIn on every host
 * name: <appUrl>xwj-commerce-sale|xwj-property-payment/unionPayPrepare/unionOrderPrepayV34 answers a
 * pre-pay order built from the bill it is sent ({billNo, payType "1" WeChat / "0" Alipay, merOrderId}),
 * or an error message; xwj-commerce-sale/saleLog/printLog records each request it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayServer {
    /** The records that saleLog/printLog received, oldest first. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private PayServer() { }

    public static void start() throws Exception {
        StandIn.route("/xwj-commerce-sale/", PayServer::handle);
        StandIn.route("/xwj-property-payment/", PayServer::handle);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = StandIn.body(ex);
        if (path.endsWith("/saleLog/printLog")) {
            LOG.add(body);
            StandIn.reply(ex, 200, "{\"code\":0,\"msg\":\"ok\"}");
        } else if (path.endsWith("/unionPayPrepare/unionOrderPrepayV34")) {
            StandIn.reply(ex, 200, prepay(body).toString());
        } else {
            StandIn.reply(ex, 404, "{\"msg\":\"no such service\"}");
        }
    }

    static JSONObject prepay(String body) {
        JSONObject reply = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String error = null;
            JSONObject bill;
            try {
                bill = new JSONObject(body);
            } catch (JSONException e) {
                bill = new JSONObject();
            }
            String billNo = bill.optString("billNo");
            String merOrderId = bill.optString("merOrderId");
            String payType = bill.optString("payType");
            if (billNo.isEmpty() || "null".equals(billNo)) {
                error = "账单号不能为空";
            } else if (merOrderId.isEmpty() || "null".equals(merOrderId)) {
                error = "商户订单号不能为空";
            } else if (!"0".equals(payType) && !"1".equals(payType)) {
                error = "不支持的支付方式";
            }
            if (error != null) {
                data.put("errCode", "FAIL").put("errMsg", error);
                return reply.put("msg", error).put("data", data);
            }
            JSONObject order = new JSONObject()
                    .put("channel", "1".equals(payType) ? "wechat" : "alipay")
                    .put("billNo", billNo)
                    .put("merOrderId", merOrderId)
                    .put("prepayId", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("errCode", "SUCCESS").put("appPayRequest", order.toString());
            return reply.put("msg", "成功").put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

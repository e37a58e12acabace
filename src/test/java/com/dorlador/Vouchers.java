/*
 * Calls the server's HTTP API directly as another signed-in user would, for tests that need
 * vouchers or spending the screen under test does not create. send chains three calls: create the
 * send order, pay it from the wallet, then read the order back for its code. redeem makes a single
 * purchase call. Every request goes through call, which signs it and turns any reply whose ack is
 * not ok into an AssertionError.
 */
package com.dorlador;

import com.dorlador.util.UtilClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Server calls another user's device makes, signed as the app signs them.
 */
public class Vouchers {

    /** Sends a voucher to an e-mail, pays it from the sender's balance and returns its code. */
    public static String send(ServerRule rule, String[] from, String toEmail, int amount, int color, int msgType, String comments) throws Exception {
        // The recipient name is the part of the e-mail before '@'. An address without '@' makes
        // indexOf return -1, and substring then throws.
        JSONObject body = new JSONObject().put("flag", 2).put("dorlador_amount", amount).put("dorlador_color", color)
                .put("dorlador_msg_type", msgType).put("mode_of_payment", 1).put("comments", comments)
                .put("to_user_name", toEmail.substring(0, toEmail.indexOf('@'))).put("to_user_email", toEmail).put("to_user_mobile", "");
        JSONObject order = call(rule, from, "/send-dorlador-payment", body.toString(), "application/json").getJSONObject("dorlador_order_id");
        // Unlike the JSON order call, the wallet payment body is form-encoded.
        call(rule, from, "/dorlador-wallet-payment", "dorlador_id=" + order.getString("dorlador_id") + "&uid=" + from[0], "application/x-www-form-urlencoded");
        // With a null body, nothing is written and the connection stays a GET.
        return call(rule, from, "/dorlador-order/" + order.getString("dorlador_order_id"), null, null).getString("dorlador_code");
    }

    /** Spends the user's balance on brand vouchers. */
    public static void redeem(ServerRule rule, String[] user, String brandUid, String brandHash, int amount, int quantity) throws Exception {
        JSONObject product = new JSONObject().put("brandHash", brandHash).put("denomination", String.valueOf(amount))
                .put("productType", "GiftVoucher").put("quantity", String.valueOf(quantity));
        JSONObject body = new JSONObject().put("brand_uid", brandUid).put("card_image", "").put("products", new JSONArray().put(product));
        call(rule, user, "/buy-brand-denomination", body.toString(), "application/json");
    }

    private static JSONObject call(ServerRule rule, String[] user, String path, String body, String type) throws Exception {
        String url = rule.server.getBaseUrl() + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The signature covers the https form of the URL, although the request goes over plain
        // http to the local server, so it matches what the app signs. The header is the uid, a
        // colon, then the signature.
        connection.setRequestProperty("x_authorize", user[0] + ":" + UtilClass.authorizeRequestHeader(url.replace("http:", "https:"), body, user[1]));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an HTTP error status, so only successful responses reach the
        // ack check.
        JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!reply.optString("ack").equals("ok")) {
            throw new AssertionError(reply.toString());
        }
        return reply;
    }
}

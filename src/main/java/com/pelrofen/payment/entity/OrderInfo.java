/*
 * Holds a payment order parsed from JSON: top-level pay way, app id, client id and signature, plus
 * a nested Payload with product, price, currency and renewal details. parse builds an instance
 * from a string. Most accessors read straight through payload, so they need payload to be
 * non-null. isAutoRenew and getGooglePayProductId check for a null payload themselves.
 */
package com.pelrofen.payment.entity;

import android.text.TextUtils;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo extends BaseJsonObj {
  public OrderInfo(JSONObject json) {
    super(json);
  }

  public int payway;

  public String app_id;

  public String client_id;

  public String sign;

  public Payload payload;
  public static class Payload extends BaseJsonObj {

    public String currency;

    public String notify_url;

    public String product_desc;

    public String product_name;

    public String product_provider;

    public String product_icon_url;

    public String attach_data;

    public int product_type;

    public double total_amount;

    public String total_amount_str;

    public int auto_renew;

    public String uniq_id;

    public String user_id;

    public String google_pay_id; // google Play id

    public Payload(JSONObject json) {
      super(json);
    }

  }


  /**
   * 从json字符串转换成OrderInfo对象
   */
  public static OrderInfo parse(final String orderInfoStr) throws JSONException {
    OrderInfo orderInfo = null;
    // Null or empty input returns null rather than throwing. Malformed non-empty text makes the
    // JSONObject constructor throw JSONException to the caller.
    if (!TextUtils.isEmpty(orderInfoStr)) {
      JSONObject orderJo = new JSONObject(orderInfoStr);
      orderInfo = new OrderInfo(orderJo);
    }

    return orderInfo;
  }

  public String getTotalAmountStr() {
    return payload.total_amount_str;
  }

  public void setTotalAmountStr(String totalAmountStr) {
    this.payload.total_amount_str = totalAmountStr;
  }

  public String getProductIconUrl() {
    return payload.product_icon_url;
  }

  public boolean isAutoRenew(){
    // Only the exact value 1 counts as auto-renew; 0, 2 or a missing payload all give false.
    return this.payload != null && payload.auto_renew == 1;
  }

  public double getTotalAmount() {
    return payload.total_amount;
  }

  public String getCurrency() {
    return payload.currency;
  }

  public String getProductName() {
    return payload.product_name;
  }

  public String getOrderId() {
    return payload.uniq_id;
  }

  public String getAppId() {
    return app_id;
  }

  public void setAppId(String appId) {
    this.app_id = appId;
  }

  public int getPayway() {
    return payway;
  }


  public String getGooglePayProductId() {
    return payload == null ? null : payload.google_pay_id;
  }

  public String getProductProvider() {
    return payload.product_provider;
  }
}

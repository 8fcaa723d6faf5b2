package com.pz.pay;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs the order text for the Alipay client (mobile.securitypay.pay): fields in the
 * form key="value" joined with &, signed with RSA (SHA1) by the merchant's private key.
 */
public class PayUtils {

	// The merchant's Alipay partner id, seller account and PKCS8 private key (Base64). They belong
	// to the merchant and are not in the source tree; while RSA_PRIVATE is empty nothing is signed.
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PRIVATE = "";
	// Where Alipay reports the payment to the shop server
	public static final String NOTIFY_URL = "http://m.store.example/alipay_notify.php";

	/**
	 * 创建订单信息
	 *
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param outTradeNo 商户订单号
	 */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		// Every value is wrapped in double quotes and the fields are joined with &. sign() is
		// given this exact text, so the text handed to the Alipay client must be the same
		// characters.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// 未付款交易的超时时间
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * RSA (SHA1) signature of the order text, Base64; "" when no private key is configured or the
	 * key cannot be used.
	 */
	public static String sign(String content) {
		// With no key configured the signature is "" and no exception is thrown.
		if (TextUtils.isEmpty(RSA_PRIVATE)) {
			return "";
		}
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// UTF-8 bytes, matching the _input_charset declared in the order text.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, without the line breaks Base64.DEFAULT
			// would add.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as bad Base64 or a key that is not PKCS8 RSA, ends in "" like a
			// missing key.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 签名方式
	 */
	public static String getSignType() {
		// Already in key="value" form, ready to be joined to the order text with &.
		return "sign_type=\"RSA\"";
	}
}

/*
 * Opens the inherited address editor filled with the consignee, phone, address and
 * province/city/district ids saved in preferences, plus the server address id held in addressId.
 */
package com.pz.xingfutao.ui.sub;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;

/**
 * 结算页的收货地址编辑：即 BbsAddressEditFragment，填入本地保存的地址。
 */
public class AddressEditFragment extends BbsAddressEditFragment {

	/**
	 * 服务器上该用户地址的 id，由 SettleFragment 读取地址时设置；没有地址时为 ""（保存时新建）
	 */
	static String addressId = "";

	/**
	 * All values are read when the page is constructed, so changes to addressId or the preferences
	 * made later do not reach an open page.
	 */
	public AddressEditFragment() {
		super(prefs().getConsignee(), prefs().getPhoneNumber(), prefs().getAddress(), prefs().getShengId(),
				prefs().getShiId(), prefs().getQuId(), addressId);
	}

	private static XFSharedPreference prefs() {
		return XFSharedPreference.getInstance(XFApplication.getInstance());
	}
}

/*
 * Builds the settings menu as a list of SettingsMap rows and dispatches taps on them. addDatas
 * rebuilds every row from current state: the new-version flag, the app-recommend switch and the
 * login check. It runs again after logout, after the update-check reply and after the enter
 * animation. Each row carries an action code that the click switch matches, so separator rows and
 * optional rows do not change which action a tap runs. Cache wiping and logout first ask for
 * confirmation in a popup.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.adapter.SettingsAdapter;
import com.pz.xingfutao.api.BaseApi;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.SettingsMap;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.view.AlertListener;
import com.pz.xingfutao.view.PopupWindowDispatcher;
import com.zh.dayifu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseBackButtonFragment {

	private ListView list;
	private String[] settingsTitle;
	private List<SettingsMap> datas;
	private SettingsAdapter adapter;
	/**
	 * Action codes are stored on rows through setPosition and are not list indices. Separator rows
	 * use -1 and fall to the default branch, so tapping them does nothing.
	 */
	private static final int POSITION_APP_UPGRADE = 0;
	private static final int POSITION_CLEAR_IMAGE_CACHE = 1;
	private static final int POSITION_CLEAR_JSON_CACHE = 2;
	private static final int POSITION_FOLLOW_MM = 3;
	private static final int POSITION_ABOUT = 4;
	private static final int POSITION_RECOMMEND_APP = 5;
	private static final int POSITION_LOGOUT_ACCOUNT = 6;
	
	/**
	 * Sums sizes recursively: the directory's own File.length plus every file and the total of
	 * every nested directory. Returns 0 when listFiles gives null, which includes a plain file.
	 * Example: a directory reporting 4096 that holds files of 100 and 200 bytes gives 4396.
	 */
	private long getDirectorySize(File file) {
		File[] fl = file.listFiles();
		if (fl != null) {
			long length = file.length() ;
			for (File f : fl) {
				if (f.isDirectory()) {
					length += getDirectorySize(f);
				} else {
					length += f.length();
				}
			}
			return length;
		}
		return 0L;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentView(R.layout.fragment_settings);
		getTitleView().setText(getString(R.string.title_settings));
		list = (ListView) content.findViewById(R.id.list);
		settingsTitle = getActivity().getResources().getStringArray(R.array.settings_titles);
		datas = new ArrayList<SettingsMap>();
		// getString needs the fragment to be attached, hence the guard. The adapter is still null
		// here, so addDatas skips notifyDataSetChanged.
		if (isAttachedToActivity())
			addDatas();
		adapter = new SettingsAdapter(getActivity(), datas);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Switches on the row's stored code, not on the tapped index. Example: with no
				// recommend rows and a logged-in user, the logout row sits at index 8 yet carries
				// code 6.
				switch (datas.get(position).getPosition()) {
				case POSITION_APP_UPGRADE:
					// Tapping the upgrade row does nothing unless the stored flag says a newer
					// version exists.
					if (XFSharedPreference.getInstance(getActivity()).isNewVersionAvailable()) {
						startFragmentWithBackEnabled(new AppUpgradeFragment(), "", getActivity());
					}
					break;
				case POSITION_CLEAR_IMAGE_CACHE:
					PopupWindowDispatcher.getInstance(getActivity()).popupAlert(getView(), new AlertListener(getString(R.string.fragment_settings_confirm_wipe_image)) {
						
						@Override
						public void onClick(View v) {
							NetworkHandler.getInstance(getActivity()).wipeImageCache(false);
							PopupWindowDispatcher.getInstance(getActivity()).dismiss();
						}
					}, new AlertListener(getString(R.string.fragment_settings_cancel)) {
						
						@Override
						public void onClick(View v) {
							PopupWindowDispatcher.getInstance(getActivity()).dismiss();
						}
					});
					break;
				case POSITION_CLEAR_JSON_CACHE:
					PopupWindowDispatcher.getInstance(getActivity()).popupAlert(getView(), new AlertListener(getString(R.string.fragment_settings_confirm_wipe_history)) {
						
						@Override
						public void onClick(View v) {
							NetworkHandler.getInstance(getActivity()).wipeJsonCache();
							PopupWindowDispatcher.getInstance(getActivity()).dismiss();
						}
					}, new AlertListener(getString(R.string.fragment_settings_cancel)) {
						
						@Override
						public void onClick(View v) {
							PopupWindowDispatcher.getInstance(getActivity()).dismiss();
						}
					});
					break;
				case POSITION_FOLLOW_MM:
					startFragmentWithBackEnabled(new FollowUsFragment(), "关注微信", getActivity());
					break;
				case POSITION_ABOUT:
					startFragmentWithBackEnabled(new AboutFragment(), "", getActivity());
					break;
				case POSITION_RECOMMEND_APP:
					WebViewFragment fragment = new WebViewFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", BaseApi.appUrl);
					bundle.putString("title", "推荐应用");
					fragment.setArguments(bundle);
					startFragmentWithBackEnabled(fragment, "", getActivity());
					break;
				case POSITION_LOGOUT_ACCOUNT:
					PopupWindowDispatcher.getInstance(getActivity()).popupAlert(getView(), new AlertListener(getString(R.string.fragment_settings_confirm_exit)) {
						
						@Override
						public void onClick(View v) {
							// Clears the session, sets the user id to 0, and blanks the name,
							// stored password string and cookie URL. The rebuild that follows runs
							// LoginUtil.checkLogin again, which decides whether the logout row
							// stays.
							XFSharedPreference.getInstance(getActivity()).putSession("");
							XFSharedPreference.getInstance(getActivity()).putUserId(0);
							XFSharedPreference.getInstance(getActivity()).putUserName("");
							XFSharedPreference.getInstance(getActivity()).putRenderedPwd("");
							XFSharedPreference.getInstance(XFApplication.getInstance()).putCookieUrl("");
							if (isAttachedToActivity())
								addDatas();
							PopupWindowDispatcher.getInstance(getActivity()).dismiss();
						}
					}, new AlertListener(getString(R.string.fragment_settings_cancel)) {
						
						@Override
						public void onClick(View v) {
							PopupWindowDispatcher.getInstance(getActivity()).dismiss();
						}
					}, getString(R.string.fragment_settings_confirm_exit_desc));
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onEnterAnimationEnd() {
		// Runs the update check once the enter animation ends. A positive reply sets the stored
		// flag and rebuilds the rows, so the upgrade row's extra text shows the new version name.
		// The error listener is null.
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.POST, ContentApi.getCheckUpdateUrl(getActivity().getPackageName()), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				PLog.d("response", response);
				if (ContentApi.checkUpdate(response)) {
					XFSharedPreference.getInstance(getActivity()).setNewVersion(true);
					if (isAttachedToActivity())
						addDatas();
				}
			}
		}, null);
		// Rebuilds again when the app-recommend row should be present.
		if (XFApplication.getInstance().shouldInvokeAppRecommend() && isAttachedToActivity())
			addDatas();
	}
	
	private void addDatas() {
		// Clears and refills in place so the adapter, which holds this same list, sees the new
		// rows.
		datas.clear();
		// The extra text is "有新版本 " plus the stored version name when the flag is set, and
		// "已经是最新版本" otherwise.
		datas.add(new SettingsMap().setType(1).setTitle(getString(R.string.fragment_settings_title_app_upgrade)).setExtra(XFSharedPreference.getInstance(getActivity()).isNewVersionAvailable() ? "有新版本 " + XFSharedPreference.getInstance(getActivity()).getNewVersionName() : "已经是最新版本").setPosition(POSITION_APP_UPGRADE));
		// Type 3 rows with code -1 act as separators between groups.
		datas.add(new SettingsMap().setType(3).setPosition(-1));
		datas.add(new SettingsMap().setType(1).setTitle(getString(R.string.fragment_settings_title_clear_image_cache)).setPosition(POSITION_CLEAR_IMAGE_CACHE));
		datas.add(new SettingsMap().setType(1).setTitle(getString(R.string.fragment_settings_title_clear_json_cache)).setPosition(POSITION_CLEAR_JSON_CACHE));
		datas.add(new SettingsMap().setType(3).setPosition(-1));
		datas.add(new SettingsMap().setType(1).setTitle(getString(R.string.fragment_settings_title_follow_mm)).setPosition(POSITION_FOLLOW_MM));
		datas.add(new SettingsMap().setType(1).setTitle(getString(R.string.fragment_settings_title_about)).setPosition(POSITION_ABOUT));
		// Example: with recommend on and a logged-in user the list has 11 rows; with both off it
		// has 7.
		if (XFApplication.getInstance().shouldInvokeAppRecommend()) {
			datas.add(new SettingsMap().setType(3).setPosition(-1));
			datas.add(new SettingsMap().setType(1).setTitle(getString(R.string.fragment_settings_title_recommend_app)).setPosition(POSITION_RECOMMEND_APP));
		}
		if (LoginUtil.checkLogin()) {
			datas.add(new SettingsMap().setType(3).setPosition(-1));
			// The logout row uses type 4, unlike the type 1 action rows.
			datas.add(new SettingsMap().setType(4).setTitle(getString(R.string.fragment_settings_title_logout_account)).setPosition(POSITION_LOGOUT_ACCOUNT));
		}
		// Null on the first call from onActivityCreated, which runs before the adapter is built.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}

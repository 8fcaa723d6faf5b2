/*
 * Runs the profile tab. It shows either the signed-in user's name, level, points and avatar or a
 * login prompt, and it sends taps on its menu entries to sub-screens. onActivityCreated inflates
 * the layout, looks up every entry and binds them all to the one shared onClickListener, which
 * branches on the view id. onHiddenChanged and onResume both read the stored profile fields from
 * XFSharedPreference and swap the two panels, so the header is refreshed when the tab changes
 * visibility and when the activity resumes. Several entries check for a user id of 0 and open
 * login instead.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.AboutFragment;
import com.pz.xingfutao.ui.sub.BbsExchange;
import com.pz.xingfutao.ui.sub.BbsMyBonus;
import com.pz.xingfutao.ui.sub.BbsMyJiFen;
import com.pz.xingfutao.ui.sub.BbsMyShoucang;
import com.pz.xingfutao.ui.sub.BbsXiaoXiFragment;
import com.pz.xingfutao.ui.sub.BonusFragment;
import com.pz.xingfutao.ui.sub.FeedbackFragment;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.sub.MyAddress;
import com.pz.xingfutao.ui.sub.MyOrderFragment;
import com.pz.xingfutao.ui.sub.MyPostFragment;
import com.pz.xingfutao.ui.sub.MyPrivateListFragment;
import com.pz.xingfutao.ui.sub.PrivacyFragment;
import com.pz.xingfutao.ui.sub.SettingsFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.view.AlertListener;
import com.pz.xingfutao.view.PopupWindowDispatcher;
import com.tencent.mm.sdk.platformtools.Log;
import com.zh.dayifu.R;

public class TabProfileFragment extends BaseTitleFragment
{
	private View jifenButton;
	private View bonusButton;
	private View aboutButton;
	private View feedbackButton;
	private View privacyButton;
	private View addressButton;
	private View serviceCallButton;
	private View myShoucangButton;
	private View myYouhuiButton;
	private TextView myOrder;
	private TextView myTiezi;
	private TextView myMessage;
	private TextView conversionYouhui;
	private TextView welcome;
	private TextView clickToLogin;
	private RelativeLayout loginPrompt;
	private LinearLayout loginInfo;
	private TextView myName, myLevel, nowJifen, nextLevel;
	private ImageView myImage;
	private PopupWindow dialWindow;
	private Handler handler;

	/**
	 * Loads an image by URL straight into the given view through NetworkHandler, using the
	 * application instance rather than the activity as context.
	 */
	public void setImage(ImageView imageView, String imageUrl)
	{
		NetworkHandler.getInstance(XFApplication.getInstance()).imageRequest(imageUrl, imageView, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentViewWithMode(R.layout.fragment_tab_profile, 7);

		getTitleView().setText("个人中心");

		// The left title button opens messages for a signed-in user and the login screen
		// otherwise.
		getLeftButton().setImageResource(R.drawable.btn_geren_laba);
		getLeftButton().setOnClickListener(new View.OnClickListener()
		{

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View view)
			{
				// A stored user id of 0 counts as signed out here, while the header refresh relies
				// on LoginUtil.checkLogin instead.
				if (XFSharedPreference.getInstance(getActivity()).getUserId() == 0)
				{
					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
				}
				else
				{
					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new BbsXiaoXiFragment(), "", getActivity());
				}

			}
		});

		getRightButton().setImageResource(R.drawable.selector_title_button_settings);

		myOrder = (TextView) content.findViewById(R.id.mMyOrder);
		myTiezi = (TextView) content.findViewById(R.id.mMyTieZi);
		myMessage = (TextView) content.findViewById(R.id.mMyMessage);
		welcome = (TextView) content.findViewById(R.id.welcome);
		clickToLogin = (TextView) content.findViewById(R.id.click_to_login);
		serviceCallButton = content.findViewById(R.id.service_call);
		myYouhuiButton = content.findViewById(R.id.my_youhui);
		myShoucangButton = content.findViewById(R.id.my_shoucang);
		feedbackButton = content.findViewById(R.id.feedback);
		privacyButton = content.findViewById(R.id.privacy_protection);
		bonusButton = content.findViewById(R.id.bonus);
		addressButton = content.findViewById(R.id.Address);
		jifenButton = content.findViewById(R.id.jifen);
		aboutButton = content.findViewById(R.id.about);
		loginPrompt = (RelativeLayout) content.findViewById(R.id.background);
		loginInfo = (LinearLayout) content.findViewById(R.id.login_info);
		myImage = (ImageView) content.findViewById(R.id.myImage);
		myName = (TextView) content.findViewById(R.id.myName);
		myLevel = (TextView) content.findViewById(R.id.myLevel);
		nowJifen = (TextView) content.findViewById(R.id.nowJifen);
		nextLevel = (TextView) content.findViewById(R.id.nextLevel);
		conversionYouhui = (TextView) content.findViewById(R.id.conversionYouhui);

		// Every entry is made clickable and given the same listener, so a new entry needs both a
		// lookup here and a case keyed by its id in onClickListener.
		conversionYouhui.setClickable(true);
		myOrder.setClickable(true);
		myTiezi.setClickable(true);
		myMessage.setClickable(true);
		welcome.setClickable(true);
		clickToLogin.setClickable(true);
		serviceCallButton.setClickable(true);
		myYouhuiButton.setClickable(true);
		myShoucangButton.setClickable(true);
		feedbackButton.setClickable(true);
		privacyButton.setClickable(true);
		bonusButton.setClickable(true);
		addressButton.setClickable(true);
		aboutButton.setClickable(true);
		jifenButton.setClickable(true);

		conversionYouhui.setOnClickListener(onClickListener);
		myOrder.setOnClickListener(onClickListener);
		myTiezi.setOnClickListener(onClickListener);
		myMessage.setOnClickListener(onClickListener);
		welcome.setOnClickListener(onClickListener);
		clickToLogin.setOnClickListener(onClickListener);
		serviceCallButton.setOnClickListener(onClickListener);
		myYouhuiButton.setOnClickListener(onClickListener);
		myShoucangButton.setOnClickListener(onClickListener);
		feedbackButton.setOnClickListener(onClickListener);
		privacyButton.setOnClickListener(onClickListener);
		bonusButton.setOnClickListener(onClickListener);
		addressButton.setOnClickListener(onClickListener);
		aboutButton.setOnClickListener(onClickListener);
		jifenButton.setOnClickListener(onClickListener);
		// Prepends the greeting string to whatever text the layout already gives the welcome view.
		welcome.setText(getString(R.string.fragment_tab_profile_hi) + welcome.getText());

	}

	/**
	 * Runs on both hide and show, so the header is refreshed from stored values every time the
	 * tab's visibility changes.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (LoginUtil.checkLogin())
		{
			String userName = XFSharedPreference.getInstance(getActivity()).getUserName();
			String level = XFSharedPreference.getInstance(getActivity()).getLevel();
			String myTitle = XFSharedPreference.getInstance(getActivity()).getTitle();
			String nowJiFen = XFSharedPreference.getInstance(getActivity()).getCredits();
			String nextJiFen = XFSharedPreference.getInstance(getActivity()).getNext_gap();
			String nextLevelId = XFSharedPreference.getInstance(getActivity()).getNext_level();
			String nextTitle = XFSharedPreference.getInstance(getActivity()).getNext_title();

			// When the user is signed in but no name is stored, neither panel's visibility changes
			// and the header keeps its previous state.
			if (userName != null)
			{
				myName.setText(userName);
				myLevel.setText("LV" + level + "  " + myTitle);
				// Builds the points line from stored strings: 120 points, next level 3 and a gap
				// of 80 give 当前积分120,距LV.3还差80分; a null value shows as the text null.
				nowJifen.setText("当前积分" + nowJiFen + ",距LV." + nextLevelId + "还差" + nextJiFen + "分");
				nextLevel.setText("下一级：获得新头衔[" + nextTitle + "]");
				setImage(myImage, XFSharedPreference.getInstance(getActivity()).getAvatar());
				loginInfo.setVisibility(View.VISIBLE);
				loginPrompt.setVisibility(View.GONE);
			}
		}
		else
		{
			loginInfo.setVisibility(View.GONE);
			loginPrompt.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Repeats the refresh from onHiddenChanged, because a resume does not by itself report a
	 * hidden-state change.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (LoginUtil.checkLogin())
		{
			String userName = XFSharedPreference.getInstance(getActivity()).getUserName();
			String level = XFSharedPreference.getInstance(getActivity()).getLevel();
			String myTitle = XFSharedPreference.getInstance(getActivity()).getTitle();
			String nowJiFen = XFSharedPreference.getInstance(getActivity()).getCredits();
			String nextJiFen = XFSharedPreference.getInstance(getActivity()).getNext_gap();
			String nextLevelId = XFSharedPreference.getInstance(getActivity()).getNext_level();
			String nextTitle = XFSharedPreference.getInstance(getActivity()).getNext_title();

			Log.i("asdsadqweew", userName + level + myTitle + nowJiFen + nextJiFen);
			if (userName != null)
			{
				Log.i("asdasd", "1111");
				myName.setText(userName);
				myLevel.setText("LV" + level + "  " + myTitle);
				nowJifen.setText("当前积分" + nowJiFen + ",距LV." + nextLevelId + "还差" + nextJiFen + "分");
				nextLevel.setText("下一级：获得新头衔[" + nextTitle + "]");
				setImage(myImage, XFSharedPreference.getInstance(getActivity()).getAvatar());
				loginInfo.setVisibility(View.VISIBLE);
				loginPrompt.setVisibility(View.GONE);
			}
		}
		else
		{
			Log.i("asdasd", "1111");
			loginInfo.setVisibility(View.GONE);
			loginPrompt.setVisibility(View.VISIBLE);
		}

		if (XFSharedPreference.getInstance(getActivity()).isFirstVisitProfile()) // 第一次进入的时候
		{
			handler = new Handler();
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
	}

	/**
	 * Base-class callback for the title buttons; only the right button is handled, and it opens
	 * settings with back navigation.
	 */
	@Override
	public void onClick(int id)
	{
		switch (id)
		{
			case MODE_RIGHT_BUTTON:
				startFragmentWithBackEnabled(new SettingsFragment(), null, getActivity());
				break;
		}
	}

	/**
	 * One listener is shared by all menu entries and dispatches on the clicked view's id; an id
	 * with no case in the switch does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{


		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				// Opens login only when the user is signed out, whereas click_to_login below
				// always opens it.
				case R.id.welcome:
					if (!LoginUtil.checkLogin())
					{
						startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
					}
					break;
				case R.id.click_to_login:
					startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
					break;
				case R.id.about:
					startFragmentWithBackEnabled(new AboutFragment(), "", getActivity());
					break;
				case R.id.bonus:
					startFragmentWithBackEnabled(new BonusFragment(), "", getActivity());
					break;
				case R.id.Address:
					// Signed-in users get the address screen and others get login; both are pushed
					// through the activity's last fragment rather than through this one.
					if (XFSharedPreference.getInstance(getActivity()).getUserId() != 0)
					{
						((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new MyAddress(), "", getActivity());
					}
					else
					{
						((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
					}
					break;
				case R.id.feedback:
					startFragmentWithBackEnabled(new FeedbackFragment(), "", getActivity());
					break;
				case R.id.privacy_protection:
					startFragmentWithBackEnabled(new PrivacyFragment(), "", getActivity());
					break;
				case R.id.mMyOrder:
					startFragmentWithBackEnabled(new MyOrderFragment(), "", getActivity());
					break;
				case R.id.mMyTieZi:

					// A signed-out user goes to login through the activity's last fragment, while
					// a signed-in user's posts open from this fragment.
					if (XFSharedPreference.getInstance(getActivity()).getUserId() == 0)
					{
						((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
					}
					else
					{
						startFragmentWithBackEnabled(new MyPostFragment(), "", getActivity());

					}

					break;
				case R.id.mMyMessage:
					startFragmentWithBackEnabled(new MyPrivateListFragment(), "", getActivity());
					// Clears only the MODE_LEFT_INDICATE bit and keeps the rest of the mode; a
					// mode with that bit and one other bit set ends with just the other bit.
					setMode(getMode() & ~MODE_LEFT_INDICATE);
					break;
				case R.id.conversionYouhui:

					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new BbsExchange(), "", getActivity());
					break;
				case R.id.my_youhui:
						startFragmentWithBackEnabled(new BbsMyBonus(), "", getActivity());

					break;
				case R.id.my_shoucang:

					startFragmentWithBackEnabled(new BbsMyShoucang(), "", getActivity());
					break;
				case R.id.jifen:
					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new BbsMyJiFen(), "", getActivity());
					break;
				case R.id.service_call:
					// The returned window is stored so that both buttons can dismiss it; their
					// clicks arrive after this assignment completes, and the null checks cover a
					// null return.
					dialWindow = PopupWindowDispatcher.getInstance(getActivity()).popupInterceptAlert(content, new AlertListener(getString(R.string.fragment_tab_profile_service_call_confirm))
					{
						public void onClick(View view)
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							// Builds a tel: URI from the service-number resource; ACTION_CALL
							// places the call directly instead of opening the dialer, which
							// Android permits only with the call-phone permission.
							intent.setData(Uri.parse("tel:" + getString(R.string.fragment_tab_profile_service_number)));
							startActivity(intent);

							if (dialWindow != null)
							{
								dialWindow.dismiss();
							}
						}
					}, new AlertListener(getString(R.string.fragment_tab_profile_common_cancel))
					{
						public void onClick(View view)
						{
							// Cancel only closes the popup and starts nothing.
							if (dialWindow != null)
							{
								dialWindow.dismiss();
							}
						}
					}, getString(R.string.fragment_tab_profile_service_call_quote), getString(R.string.fragment_tab_profile_service_desc));
					break;
			}
		}
	};
}

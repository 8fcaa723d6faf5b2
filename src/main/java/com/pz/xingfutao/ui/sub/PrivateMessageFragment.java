/*
 * Shows a private-message conversation with one other user, keeps it refreshed by polling, and
 * sends replies. onActivityCreated wires the views and reads the partner id into fromUserId.
 * onResume starts a Handler loop that calls retrieveMessage, first after three seconds and then
 * every five, and onPause stops it. A successful send clears the input and refreshes at once. The
 * emotion panel and the soft keyboard are kept from showing together through the switcher, the
 * input's focus and click handlers, and back-button interception.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.MyPrivateMessageAdapter;
import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.PrivateMessageEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.KeyboardInvokeResizable;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.TextViewUtil;
import com.pz.xingfutao.widget.XFToast;
import com.pz.xingfutao.widget.emotion.EmotionSelector;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateMessageFragment extends BaseBackButtonFragment implements RequireLogin, KeyboardInvokeResizable{

	private ListView list;
	private TextView send;
	/**
	 * Partner's id, filled by the ArgExec callback near the end of onActivityCreated; both sending
	 * and polling pass it to ForumApi.
	 */
	private String fromUserId;
	private EditText replyInput;
	/**
	 * Backing list shared with the adapter; retrieveMessage replaces its contents in place, so the
	 * adapter's reference stays valid. Rows are held in the reverse order of the parsed response.
	 */
	private List<PrivateMessageEntity> datas;
	private MyPrivateMessageAdapter adapter;
	/**
	 * Own id, read from preferences once in onActivityCreated and used only for sending.
	 */
	private int userId;
	private Handler handler;
	// polls the conversation every five seconds while the fragment is resumed
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			retrieveMessage();
			// Re-posting itself keeps the loop going; removeCallbacks in onPause drops the pending
			// post and so ends the chain.
			handler.postDelayed(this, 5000);
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_private_message);
		emotionSwitcher = (ImageView) content.findViewById(R.id.emoji_switcher);
		emotionSelector = (EmotionSelector) content.findViewById(R.id.emotion_selector);
		userId = XFSharedPreference.getInstance(getActivity()).getUserId();
		list = (ListView) content.findViewById(R.id.list);
		datas = new ArrayList<PrivateMessageEntity>();
		adapter = new MyPrivateMessageAdapter(getActivity(), datas);
		
		list.setAdapter(adapter);
		replyInput = (EditText) content.findViewById(R.id.reply_input);
		send = (TextView) content.findViewById(R.id.send);
		send.setClickable(true);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input is rejected with a toast. Only length is checked, so whitespace-only
				// text still passes.
				if (replyInput.getText().toString().length()>0) {
					Map<String,String> params = new HashMap<String, String>();
					params.put("user_id", userId+"");
					params.put("to_user_id", fromUserId);
					// Line breaks become "<br/>" before TextViewUtil.formPatternLessEmoText
					// converts the text, so multi-line replies keep their breaks in the posted
					// content.
					params.put("content", TextViewUtil.formPatternLessEmoText(replyInput.getText().toString().replaceAll("\\n", "<br/>")));
					PLog.d("content", replyInput.getText().toString());
					NetworkHandler.getInstance(getActivity()).addToStringWithPost(ForumApi.getSendPrivateUrl(userId, fromUserId), params, PrivateMessageFragment.this, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							PLog.d("response", response);
							if (ForumApi.checkPrivateMessageSent(response)) {
								replyInput.setText("");
								// Refreshes immediately rather than waiting up to five seconds for
								// the next poll. On failure the typed text is kept so it can be
								// sent again.
								retrieveMessage();
							} else {
								XFToast.showTextShort("发送失败T_T");
							}
							setStatus(4);
						}
					});
				} else {
					XFToast.showTextShort("亲，总得说点什么吧。。");
				}
			}
		});
		// The selection and back callbacks are empty; the selector only receives replyInput
		// through getEditText.
		emotionSelector.setOnEmotionEventListener(new EmotionSelector.OnEmotionEventListener() {
			
			@Override
			public void onEmotionSelected(String pattern, int backgroundId) {
			}

			@Override
			public void onBackButtonClicked() {
			}

			@Override
			public EditText getEditText() {
				return replyInput;
			}
		});
		
		emotionSwitcher = (ImageView) content.findViewById(R.id.emoji_switcher);
		emotionSwitcher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the panel is visible, hide it, show the emotion icon and bring up the
				// keyboard. Otherwise hide the keyboard first, then show the panel with a keyboard
				// icon.
				if (emotionSelector.getVisibility() == View.VISIBLE) {
					emotionSwitcher.setImageResource(R.drawable.selector_emotion);
					emotionSelector.setVisibility(View.GONE);
					replyInput.requestFocus();
					InputMethodManager imm = (InputMethodManager)getActivity().
		            getSystemService( Context.INPUT_METHOD_SERVICE ); 
					imm.showSoftInput(replyInput, 0);
				} else {
					emotionSwitcher.setImageResource(R.drawable.selector_keyboard);
					InputMethodManager imm = (InputMethodManager)getActivity().
		            getSystemService( Context.INPUT_METHOD_SERVICE ); 
					imm.hideSoftInputFromWindow(getActivity().
							getCurrentFocus().getWindowToken(), 0);
					emotionSelector.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Covers taps on an input that already has focus, where the focus listener below would not
		// fire, so a tap still closes the panel.
		replyInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v instanceof EditText) {
					if (v.isFocused()) {
						emotionSwitcher.setImageResource(R.drawable.selector_emotion);
						emotionSelector.setVisibility(View.GONE);
					}
				}
			}
		});
		
		replyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					emotionSwitcher.setImageResource(R.drawable.selector_emotion);
					emotionSelector.setVisibility(View.GONE);
				}
			}
		});
		// Stores the "from_user_id" value as a String; fromUserId must be set before the first
		// send or poll.
		new BaseTitleFragment.ArgExec(this, "from_user_id") {
			
			@Override
			public void set(int type, Object obj) {
				fromUserId = (String) obj;
			}
		};
		
		// Created last, but first used by onResume.
		handler = new Handler();
	}

	private EmotionSelector emotionSelector;
	private ImageView emotionSwitcher;
	
	/**
	 * Returns true only while the emotion panel is open, so a back press closes the panel instead
	 * of leaving the fragment.
	 */
	@Override
	public boolean shouldInterceptBackButton() {
		return emotionSelector.getVisibility() == View.VISIBLE ;
	}
	
	@Override
	public void handleBackButtonEvent() {
		if (emotionSelector.getVisibility() == View.VISIBLE) {
			emotionSelector.setVisibility(View.GONE);
			emotionSwitcher.setImageResource(R.drawable.selector_emotion);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first poll comes three seconds after resuming; the runnable then spaces later polls
		// five seconds apart.
		handler.postDelayed(runnable, 3000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}
	
	private void retrieveMessage() {
		// Reads the user id from preferences again instead of using the userId field.
		NetworkHandler.getInstance(getActivity()).addToStringQueue(Request.Method.POST, ForumApi.getPrivateMessageUrl(XFSharedPreference.getInstance(getActivity())
				.getUserId(), fromUserId, 1, 60), this, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				List<PrivateMessageEntity> newData = ForumApi.parsePrivateMessage(response);
				if (newData != null && newData.size() > 0) {
					// Compares the response's first entry with the last shown row. After the
					// reverse below, the first parsed entry becomes the last row, so the two match
					// when nothing has changed.
					PrivateMessageEntity newMsg = newData.get(0);
					PrivateMessageEntity old = null;
					if (datas.size() > 0) {
						old = datas.get(datas.size()-1);
					}
					// only reload the list when the newest message differs from the last shown one
					if (datas.size() == 0 || !(newMsg.getContent().equals(old.getContent()) && newMsg.getTimestamp() == old.getTimestamp())) {
						datas.clear();
						// Parses the response a second time instead of reusing newData; reversing
						// puts the first parsed entry at the bottom.
						datas.addAll(ForumApi.parsePrivateMessage(response));
						Collections.reverse(datas);
						adapter.notifyDataSetChanged();
						// Scrolls to the bottom row after each reload.
						list.setSelection(adapter.getCount()-1);
					}
				}
				// Runs whether or not the list changed, including when parsing gives null or an
				// empty list.
				setStatus(4);
			}
		});
	}
}

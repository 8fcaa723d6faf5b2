/*
 * Sends a short message from the logged-in user to another user, then closes itself. The recipient
 * id comes from the "guess_id" intent extra and the sender id from XFSharedPreference. Both ids
 * and the typed text go into a GET URL built by BbsApi.to_message. The close image just finishes
 * the activity.
 */
package com.pz.xingfutao.ui.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.zh.dayifu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {

	

	Button send;
	ImageView imageView;
	EditText message;
	String SendMessage;
	String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		uid = getIntent().getStringExtra("guess_id");
		send = (Button)findViewById(R.id.send);
		imageView = (ImageView)findViewById(R.id.tuichu);
		message = (EditText)findViewById(R.id.message);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Text that is empty after trimming is rejected, but the untrimmed text is what
				// gets sent.
				if(message.getText().toString().trim().equals("")){
					Toast.makeText(DialogActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					String content = message.getText().toString();
					String from_user_id = String.valueOf(XFSharedPreference.getInstance(DialogActivity.this).getUserId());
					String url = BbsApi.to_message(from_user_id,uid,content);
					NetworkHandler.getInstance(DialogActivity.this).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								// The activity finishes on any error_code, with "0x000" shown as
								// success; a reply without error_code, or one that fails to parse,
								// leaves the dialog open with no toast.
								if(jsonObject.has("error_code")){
								if(jsonObject.optString("error_code", "").equals("0x000")){
									Toast.makeText(DialogActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									Toast.makeText(DialogActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
									finish();
								}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);
				}
			}
		});	
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}

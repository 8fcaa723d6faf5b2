/*
 * Lets the user write a new forum post with a title, content, board, anonymity flag and picked
 * images, then sends it as a multipart upload. Images are chosen through the system content
 * picker. onActivityResult turns each pick into a file path for upload and a decoded bitmap for
 * the grid preview. The board popup sets bankuai_id to 2, 3 or 4, and the status label switches
 * anonymous between 0 and 1. Send puts board, user id, title, content and anonymity into the URL
 * and attaches the files under "file[]". On success it shows a dialog and switches the tab
 * activity to tab 0.
 */
package com.pz.xingfutao.ui.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pz.xingfutao.adapter.GridViewAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.MultipartRequest;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.SelectPicPopupWindow;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsToPostFragment extends BaseTitleFragment {
	private ImageView to_photo;
	private GridView gridView;
	private List<File> files;
	private EditText to_title, to_content;
	private TextView to_bankuai;
	private TextView to_status;
	/**
	 * Defaults to 2, the same id the 秀私照 option sets.
	 */
	private int bankuai_id = 2;
	private String title, message;
	private List<Bitmap> bitmaps;
	private GridViewAdapter adapter;
	/**
	 * 0 means public and 1 means anonymous; the value goes into the post URL unchanged.
	 */
	private int anonymous = 0;
	private SelectPicPopupWindow picPopupWindow;
	String pathString;

	/**
	 * Uses request code 0, but onActivityResult handles every result the same way whatever the
	 * code.
	 */
	protected void getImageFromAlbum() {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentViewWithMode(R.layout.bbs_topost, 0x00000023);
		getRightTextButton().setText("发送");
		getTitleView().setText("发帖");
		getLeftButton().setImageResource(R.drawable.zuo1);
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Both lists start empty each time the activity is created; every pick appends to them.
		bitmaps = new ArrayList<Bitmap>();
		files = new ArrayList<File>();
		to_title = (EditText) content.findViewById(R.id.to_title);
		to_content = (EditText) content.findViewById(R.id.to_content);
		to_bankuai = (TextView) content.findViewById(R.id.to_bankuai);
		gridView = (GridView) content.findViewById(R.id.gridView);
		to_photo = (ImageView) content.findViewById(R.id.to_photo);
		to_status = (TextView) content.findViewById(R.id.to_status);
		to_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
			}
		});
		to_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The flag and the label change together, so the label always shows the state that
				// will be sent.
				if (anonymous == 0) {
					anonymous = 1;
					to_status.setText("匿名");
				} else {
					anonymous = 0;
					to_status.setText("公开");
				}
			}
		});

		// Shared by the popup's board buttons. The popup is closed first, and an id with no match
		// leaves the board unchanged.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.xiusizhao:
					to_bankuai.setText("秀私照");
					bankuai_id = 2;
					break;
				case R.id.zhangzishi:
					to_bankuai.setText("涨姿势");
					bankuai_id = 3;
					break;
				case R.id.yuebuyue:
					to_bankuai.setText("约不约");
					bankuai_id = 4;
					break;
				default:
					break;
				}

			}
		};
		// Hides the keyboard and creates a new popup on each tap, anchored to the bottom centre of
		// the main1 view.
		to_bankuai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				// 实例化SelectPicPopupWindow
				picPopupWindow = new SelectPicPopupWindow(getActivity(),
						listener);
				// 显示窗口
				picPopupWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.main1),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		getRightTextButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				// Each send creates a new Volley request queue.
				RequestQueue queue = Volley.newRequestQueue(getActivity());
				title = to_title.getText().toString();
				message = to_content.getText().toString();
				// Title and content are read when the button is tapped, so later edits are sent
				// only by tapping again.
				String url = BbsApi.get_to_post(bankuai_id, XFSharedPreference
						.getInstance(getActivity()).getUserId(), title,
						message, anonymous);
				MultipartRequest multipartRequest = new MultipartRequest(url,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Any network error shows a dialog whose OK button only closes it.
								AlertDialog dialog = new AlertDialog.Builder(
										getActivity())
										.setMessage("网络异常")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialogInterface,
															int which) {
													}
												}).show();
							}
						}, new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								JSONObject object;
								try {
									// The reply is expected as a JSON array whose first object
									// holds error_code. Only "0x000" counts as success. Any other
									// code shows the server's reason; malformed JSON is only logged.
									object = new JSONArray(s).getJSONObject(0);
									TextView textView = new TextView(
											getActivity());
									LinearLayout ll = new LinearLayout(
											getActivity());
									textView.setText("上传成功");
									textView.setTextSize(16);
									textView.setPadding(0, 20, 0, 0);
									textView.setGravity(Gravity.CENTER);
									ll.addView(textView);
									ll.setGravity(Gravity.CENTER);
									if (object.has("error_code")
											&& object.optString("error_code",
													"").equals("0x000")) {
										AlertDialog dialog = new AlertDialog.Builder(
												getActivity())
												.setView(ll)
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialogInterface,
																	int which) {
															}
														}).show();
										// Only when hosted in a TabActivity is this fragment
										// removed and tab 0 shown; elsewhere the composer stays
										// open behind the dialog.
										Activity activity = getActivity();
										if (activity instanceof TabActivity) {
											((TabActivity) activity)
													.removeFragmentsAndSwitchTo(
															BbsToPostFragment.this,
															0);
										}
									} else {
										XFToast.showTextShort(object.optString("info"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, "file[]", files, null);
				queue.add(multipartRequest);
			}
		});
	}

	/**
	 * Wraps the path in a File and appends it, without checking that the file exists; the files go
	 * up in the order they were picked.
	 */
	public void getFile(String uri) {
		File file = new File(uri);
		files.add(file);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int img_height = screenWidth / 3 - 20;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, img_height);
		// data is null when the picker is cancelled, and then nothing is added.
		if (data != null) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(uri, proj,
					null, null, null);
			// The path comes from the media DATA column of the first row; when there is no row, no
			// file is added.
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(column_index);
				getFile(path);
			}
			cursor.close();
			ContentResolver contentResolver = getActivity()
					.getContentResolver();
			try {
				// Decodes the full image from the content URI, then gives the adapter both lists
				// again so the grid shows every pick so far.
				Bitmap bitmap = BitmapFactory.decodeStream(contentResolver
						.openInputStream(uri));
				bitmaps.add(bitmap);
				adapter = new GridViewAdapter(files, bitmaps, getActivity());
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

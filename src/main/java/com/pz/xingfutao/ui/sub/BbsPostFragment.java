/*
 * Shows one forum post with its first page of replies and, when the server allows it, a WeChat
 * share button. On attach it asks the server about sharing. A reply of "0" gives a plain title
 * bar; any other reply adds the share button and registers with the WeChat API. Either way getData
 * loads the post first and then its replies, and the list only fills once both have arrived. A
 * share click builds a web page message from the loaded post. If there is no thumbnail yet and the
 * post has a share image, it downloads the image on a worker thread and clicks the button again.
 * onDestroy unregisters from WeChat and recycles the thumbnail.
 */
package com.pz.xingfutao.ui.sub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.BbsPostInfoAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.entities.BbsPostInfoEntity;
import com.pz.xingfutao.entities.BbsReplyEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zh.dayifu.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class BbsPostFragment extends RefreshableListViewFragment {
	private BbsPostInfoAdapter adapter;
	private String post_id;
	private String title;
	private BbsPostInfoEntity bbsPostInfoEntity;
	private List<BbsReplyEntity> bbsReplyEntities;
	private IWXAPI iwxApi;
	private Bitmap shareThumb;

	/**
	 * Stores the title and id both in fields and in the arguments Bundle, so a copy recreated
	 * through the empty constructor can restore them in onActivityCreated.
	 */
	public BbsPostFragment(String title, String post_id) {
		this.post_id = post_id;
		this.title = title;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("post_id", post_id);
		setArguments(args);
	}

	/**
	 * Leaves title and post_id null until onActivityCreated copies them from the arguments.
	 */
	public BbsPostFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the arguments only when the constructor did not already set post_id.
		if (post_id == null && getArguments() != null) {
			title = getArguments().getString("title");
			post_id = getArguments().getString("post_id");
		}
		String url = BbsApi.get_share_button();
		NetworkHandler networkHandler = NetworkHandler
				.getInstance(getActivity());
		networkHandler.stringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The share setting is a plain string, and only an exact "0" hides
						// sharing. The two branches differ only in the mode, the share button and
						// WeChat registration; both load page 1 with 10 replies.
						if (response.equals("0")) {
							setMode(3);
							getLeftButton().setImageResource(R.drawable.zuo1);
							getLeftButton().setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dismiss();
										}
									});
							getTitleView().setText(title);
							list.setDividerHeight(1);
							list.setSelector(getActivity().getResources()
									.getDrawable(
											R.drawable.selector_global_adapterview));
							list.setBackgroundColor(0xff4040);
							getData(post_id, 1, 10);
						} else {
							setMode(7);
							getLeftButton().setImageResource(R.drawable.zuo1);
							getRightButton().setImageResource(
									R.drawable.btn_fenxiang);
							iwxApi = WXAPIFactory.createWXAPI(getActivity(),
									"YOUR_WECHAT_APP_ID");
							boolean result = iwxApi
									.registerApp("YOUR_WECHAT_APP_ID");
							if (result) {
								PLog.d("iwxApi", "successfully registered");
							}
							getRightButton().setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											WXWebpageObject wbo = null;
											WXMediaMessage wxMediaMessage = null;
											// If WeChat is not installed, the else branch shows a
											// toast asking the user to install it.
											if (iwxApi.isWXAppInstalled()) {
												if (iwxApi != null
														&& bbsPostInfoEntity != null) {
													wbo = new WXWebpageObject();
													wbo.webpageUrl = bbsPostInfoEntity
															.getUrl();
													wxMediaMessage = new WXMediaMessage();
													wxMediaMessage.title = bbsPostInfoEntity
															.getTitle();
													wxMediaMessage.mediaObject = wbo;
													String des = bbsPostInfoEntity
															.getContent();
													// Cuts the description to its first 20 characters.
													// For example, content of 35 characters keeps
													// characters 0 to 19, and shorter content is kept
													// whole.
													if (des.length() >= 20) {
														des = des.substring(
																0, 20);
													}
													wxMediaMessage.description = des;
													if (shareThumb == null) {
														// A share image of "0" means the post has none, so
														// the launcher icon is decoded instead and nothing
														// is downloaded.
														if (!bbsPostInfoEntity
																.getShareImage()
																.equals("0")) {
															// download the share image on a worker thread; the
															// share goes on when it is done
															Runnable runnable = new Runnable() {

																@Override
																public void run() {
																	Message message = new Message();
																	message.what = 1234;
																	message.obj = bbsPostInfoEntity
																			.getShareImage();
																	// handleMessage is called directly rather than
																	// posted, so the download runs on this worker
																	// thread. Then, on the main thread, the share
																	// button is clicked again with the thumbnail.
																	handler.handleMessage(message);
																	handler.post(new Runnable() {

																		@Override
																		public void run() {
																			if (!isAttachedToActivity()) {
																				return;
																			}
																			// If the download failed or decoded to null,
																			// fall back to the launcher icon so that
																			// compress always has a bitmap.
																			if (shareThumb == null) {
																				shareThumb = BitmapFactory
																						.decodeResource(
																								getActivity()
																										.getResources(),
																								R.drawable.ic_launcher);
																			}
																			getRightButton().performClick();
																		}
																	});
																}
															};
															Thread thread = new Thread(
																	runnable);
															thread.start();
															// Returns without sending; the performClick posted
															// after the download sends the share, this time with
															// shareThumb set.
															return;
														} else {
															shareThumb = BitmapFactory
																	.decodeResource(
																			getActivity()
																					.getResources(),
																			R.drawable.ic_launcher);
														}

													} else {
														// A thumbnail kept from an earlier click, or just
														// downloaded, is rescaled to 60x60 each time. The
														// launcher icon decoded for a post without a share
														// image is not scaled.
														shareThumb = Bitmap
																.createScaledBitmap(
																		shareThumb,
																		60, 60,
																		false);
													}

													// shrink the thumbnail until it is at most 16 KB
													ByteArrayOutputStream baos = new ByteArrayOutputStream();
													shareThumb.compress(
															Bitmap.CompressFormat.JPEG,
															100, baos);
													int options = 90;
													// The first pass uses quality 100, then the quality
													// drops by 10 per pass (90, 80, ...). Integer
													// division means the loop stops once the size is
													// under 17 KB, e.g. 16.9 KB counts as 16. It also
													// stops after quality 0.
													while (baos.toByteArray().length / 1024 > 16
															&& options >= 0) {
														baos.reset();
														shareThumb
																.compress(
																		Bitmap.CompressFormat.JPEG,
																		options,
																		baos);
														options -= 10;
													}
													// The thumbnail bytes come from the last pass of the
													// loop, or from the first quality-100 pass if that
													// was already small enough.
													wxMediaMessage.thumbData = baos
															.toByteArray();
													SendMessageToWX.Req req = new SendMessageToWX.Req();
													req.message = wxMediaMessage;
													// The current time in milliseconds serves as the
													// transaction id of this request.
													req.transaction = String
															.valueOf(System
																	.currentTimeMillis());
													// When the installed WeChat reports an API level at
													// or above 0x21020001, the share goes to the
													// timeline scene; below that it goes to a chat
													// session.
													req.scene = iwxApi
															.getWXAppSupportAPI() >= 0x21020001 ? SendMessageToWX.Req.WXSceneTimeline
															: SendMessageToWX.Req.WXSceneSession;
													boolean result = iwxApi
															.sendReq(req);
													// sendReq returning false shows a "try again later"
													// toast; true shows a "sharing" toast.
													if (!result) {
														XFToast.showTextShort("暂时无法分享，稍后再试试");
													} else {
														XFToast.showTextShort("正在分享");
													}
												}
											} else {
												XFToast.showTextShort("请安装微信5.0以上版本");
											}
										}
									});
							getLeftButton().setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dismiss();
										}
									});
							getTitleView().setText(title);
							list.setDividerHeight(1);
							list.setSelector(getActivity().getResources()
									.getDrawable(
											R.drawable.selector_global_adapterview));
							list.setBackgroundColor(0xff4040);
							getData(post_id, 1, 10);
						}

					}

				}, BbsPostFragment.this);
	}

	/**
	 * A pull-down reloads page 1 with 10 replies and builds a new adapter from them.
	 */
	@Override
	protected void onHeaderRefresh() {
		getData(post_id, 1, 10);
	}

	/**
	 * Replies are never paged, so a footer pull does nothing.
	 */
	@Override
	protected void onFooterRefresh() {

	}

	/**
	 * Unregisters only if the share branch created the API, and recycles the thumbnail once so
	 * that a later destroy cannot recycle it twice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (iwxApi != null) {
			iwxApi.unregisterApp();
		}
		if (shareThumb != null && !shareThumb.isRecycled()) {
			shareThumb.recycle();
			shareThumb = null;
		}
	}

	/**
	 * Downloads the post's share image and decodes it into shareThumb. The Message is ignored,
	 * because the URL is read from bbsPostInfoEntity. On a bad URL or an I/O error the stack trace
	 * is printed and shareThumb stays null, which the posted runnable then replaces with the
	 * launcher icon.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				URL url = new URL(bbsPostInfoEntity.getShareImage());
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream inputStream = connection.getInputStream();
				shareThumb = BitmapFactory.decodeStream(inputStream);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * id must be a decimal integer, or Integer.parseInt throws NumberFormatException. The reply
	 * URL is built first, but its request is only sent after the post response parses to a
	 * non-null entity. If the post parses to null, the list and refresh state stay unchanged.
	 */
	public void getData(String id, int pageNumber, int pageSize) {
		final int postId = Integer.parseInt(id);
		String url = BbsApi.get_bbs_post(postId);
		final String reply = BbsApi.get_bbs_reply(postId, pageNumber, pageSize);
		NetworkHandler networkHandler = NetworkHandler
				.getInstance(getActivity());
		networkHandler.stringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						bbsPostInfoEntity = BbsApi.getBbsPostInfo(response);
						if (bbsPostInfoEntity != null) {
							NetworkHandler networkHandler = NetworkHandler
									.getInstance(getActivity());
							networkHandler.stringRequest(Request.Method.GET,
									reply, new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											bbsReplyEntities = BbsApi
													.get_bbs_bbsReplyEntities(response);
											// A new adapter is built on every load, so a refresh
											// replaces the post and replies rather than adding to
											// them.
											adapter = new BbsPostInfoAdapter(
													getActivity(), postId,
													bbsPostInfoEntity,
													bbsReplyEntities);
											list.setAdapter(adapter);
											// Ends the pull-to-refresh animation only after both
											// responses have arrived.
											onHeaderRefreshComplete();
											setStatus(4);
										}

									}, BbsPostFragment.this);
						}
					}

				}, BbsPostFragment.this);
	}

}

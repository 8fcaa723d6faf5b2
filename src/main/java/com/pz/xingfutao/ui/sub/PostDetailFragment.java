/*
 * Shows a forum post and its comments in one list, and lets a logged-in user post comments, share
 * the post through the WX API and delete it. onActivityCreated builds the views and an adapter
 * over an empty post entity and an empty comment list. onEnterAnimationEnd fetches the post for
 * the "post_id" argument, and only when it arrives does retrieveCommentList fetch the comments
 * into the shared commentList. The send, share and delete flows read postId and postDetailEntity,
 * so they rely on that fetch. onResume switches between the comment bar and a login prompt each
 * time the fragment comes back.
 */
package com.pz.xingfutao.ui.sub;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pz.xingfutao.adapter.PostDetailAdapter;
import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.CommentEntity;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.KeyboardInvokeResizable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.Renderer;
import com.pz.xingfutao.utils.TextViewUtil;
import com.pz.xingfutao.view.AlertListener;
import com.pz.xingfutao.view.PopupWindowDispatcher;
import com.pz.xingfutao.view.TitleClickListener;
import com.pz.xingfutao.widget.XFToast;
import com.pz.xingfutao.widget.emotion.EmotionSelector;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zh.dayifu.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章详情
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PostDetailFragment extends BaseBackButtonFragment implements KeyboardInvokeResizable {

    private PostDetailAdapter adapter;
    private ListView list;
    private PostDetailEntity postDetailEntity;
    /**
     * retrieveCommentList clears and refills this list in place and then notifies the adapter that
     * was built with it.
     */
    private List<CommentEntity> commentList;
    /**
     * Set from the "post_id" argument in onEnterAnimationEnd and null until then; the comment,
     * share, delete and comment-list requests all send it.
     */
    private String postId;
    private View commentNotLogin, commentLayout;
    private TextView commentSend;
    private EmotionSelector emotionSelector;
    private ImageView emotionSwitcher;
    private EditText commentInput;
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroy.
     */
    private IWXAPI iwxApi;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set content view and find views
        setContentView(R.layout.fragment_post_detail);

        // set title
        getTitleView().setText(getString(R.string.title_post_detail));

        // set right button
        setMode(getMode() | MODE_RIGHT_BUTTON);
        getRightButton().setImageResource(R.drawable.selector_title_button_share);

        // comments input views
        commentLayout = content.findViewById(R.id.comment_pan);
        commentNotLogin = content.findViewById(R.id.comment_pan_not_login);
        commentInput = (EditText) content.findViewById(R.id.comment_input);
        commentSend = (TextView) content.findViewById(R.id.send);
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast and sends nothing.
                if (commentInput.getText().length() > 0) {
                    // Newlines become "<br/>" before the text goes through formPatternLessEmoText,
                    // and it is posted with the stored user id and the current postId.
                    NetworkHandler.getInstance(getActivity()).addToStringWithPost(ForumApi.getForumCommentUrl(), ForumApi.getForumCommentParams(XFSharedPreference.getInstance(getActivity()).getUserId(), postId, TextViewUtil.formPatternLessEmoText(commentInput.getText().toString().replaceAll("\\n", "<br/>"))), PostDetailFragment.this, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            PLog.d("response", s);
                            // On success the input is cleared, the keyboard and selector are
                            // hidden, and the comment list is fetched again so the new comment
                            // shows; on failure only a toast appears.
                            if (ForumApi.checkCommentPost(s)) {
                                XFToast.showTextShort("发表成功，下拉查看最新回复");
                                hideSoftInput();
                                commentInput.setText("");
                                emotionSwitcher.setImageResource(R.drawable.selector_emotion);
                                emotionSelector.setVisibility(View.GONE);
                                retrieveCommentList(postId);
                            } else {
                                XFToast.showTextShort("发表失败，稍后再试试吧，亲");
                            }

                            // Runs for both outcomes of the comment post.
                            setStatus(4);
                        }
                    });
                } else {
                    XFToast.showTextShort("回复的内容不能为空哦");
                }
            }
        });
        emotionSelector = (EmotionSelector) content.findViewById(R.id.selector);
        // The selector is given commentInput through getEditText; its selection and back callbacks
        // do nothing here.
        emotionSelector.setOnEmotionEventListener(new EmotionSelector.OnEmotionEventListener() {
            @Override
            public void onEmotionSelected(String pattern, int index) {

            }

            @Override
            public void onBackButtonClicked() {

            }

            @Override
            public EditText getEditText() {
                return commentInput;
            }
        });
        emotionSwitcher = (ImageView) content.findViewById(R.id.emoji_switcher);
        emotionSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switcher toggles between the selector and the keyboard, and its icon
                // alternates between selector_emotion and selector_keyboard in step with the
                // selector's visibility.
                if (emotionSelector.getVisibility() == View.VISIBLE) {
                    emotionSwitcher.setImageResource(R.drawable.selector_emotion);
                    emotionSelector.setVisibility(View.GONE);
                    // Focus is requested first because showSoftInput acts on the view that has
                    // focus.
                    commentInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(commentInput, 0);
                } else {
                    emotionSwitcher.setImageResource(R.drawable.selector_keyboard);
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the comment input's window, which holds
                    // it whether or not some view has focus.
                    imm.hideSoftInputFromWindow(
                            commentInput.getWindowToken(), 0);
                    emotionSelector.setVisibility(View.VISIBLE);
                }
            }
        });
        // Handles taps on an input that already has focus, where no focus change fires; the focus
        // listener below covers the first focus. Both hide the selector.
        commentInput.setOnClickListener(new View.OnClickListener() {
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
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emotionSwitcher.setImageResource(R.drawable.selector_emotion);
                    emotionSelector.setVisibility(View.GONE);
                }
            }
        });

        // list related
        list = (ListView) content.findViewById(R.id.list);
        postDetailEntity = new PostDetailEntity();
        commentList = new ArrayList<>();
        adapter = new PostDetailAdapter(getActivity(), postDetailEntity, commentList);
        list.setAdapter(adapter);
        // The over-scroll calls need API 9, so older versions skip this block; null removes the
        // header and footer drawables and over-scroll is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            list.setOverscrollHeader(null);
            list.setOverscrollFooter(null);
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // wx
        iwxApi = WXAPIFactory.createWXAPI(getActivity(), Renderer.getMMID());
        // The registration result is only logged.
        if (iwxApi.registerApp(Renderer.getMMID())) {
            PLog.d("iwxApi", "successfully registered");
        }
        // The share button stays only when the app is installed: OR sets the MODE_RIGHT_BUTTON
        // bit, while AND with its complement clears just that bit and keeps the others, undoing
        // the earlier setMode.
        if (iwxApi.isWXAppInstalled()) {
            setMode(getMode() | MODE_RIGHT_BUTTON);
        } else {
            setMode(getMode() & (~MODE_RIGHT_BUTTON));
        }
    }

    @Override
    protected void onExtraErrorHandle(VolleyError error) {

    }

    @Override
    protected void onEnterAnimationEnd() {
        // get arguments data
        Bundle extras = getArguments();
        // Without a "post_id" argument nothing is requested and the list keeps the empty entity.
        if (extras != null && extras.containsKey("post_id")) {
            // data
            postId = extras.getString("post_id");
            // get data
            NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, ForumApi.getPostDetailUrl(getArguments().getString("post_id")), new Response.Listener<String>() {
                @Override
                public void onResponse(String string) {
                    PLog.d("response", string);
                    // If this yields null or a post without content, isContentEmpty reports empty
                    // and the share action does nothing.
                    postDetailEntity = ForumApi.parsePostDetail(string);
                    adapter.setPostDetailEntity(postDetailEntity);
                    adapter.notifyDataSetChanged();

                    // retrieve comments once post detail is got
                    retrieveCommentList(postId);
                }
            }, this, true);
        }
    }

    @Override
    protected void contentTrans() {
        super.contentTrans();
        // Status 4 is set only once the post has content.
        if (!isContentEmpty()) {
            setStatus(4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so after returning from LoginFragment the comment bar matches
        // the new login state.
        if (!LoginUtil.checkLogin()) {
            commentLayout.setVisibility(View.GONE);
            commentNotLogin.setVisibility(View.VISIBLE);
            commentNotLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
                }
            });
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentNotLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClick(int rightOrLeft) {
        super.onClick(rightOrLeft);

        switch (rightOrLeft) {
            case MODE_RIGHT_BUTTON: {
                // A popup under the right button with a single share entry, so position needs no
                // check.
                PopupWindowDispatcher.getInstance(getActivity()).popupTitle(getRightButton(),
                        new TitleClickListener(new int[]{R.drawable.icon_email},
                                new String[]{"分享到微信"}) {
                            @Override
                            public void onClick(int position) {
                                // Sharing needs the registered API, a post id and the loaded
                                // post; the popup is dismissed in either case.
                                if (iwxApi != null && postId != null && postDetailEntity != null && postDetailEntity.getContent() != null) {
                                    WXWebpageObject wbo = new WXWebpageObject();
                                    wbo.webpageUrl = ForumApi.getPostLink(postId);
                                    WXMediaMessage wxMM = new WXMediaMessage();
                                    wxMM.title = postDetailEntity.getTitle();
                                    wxMM.mediaObject = wbo;
                                    // The description is the first 20 characters of the content;
                                    // for example, a 50-character post gives characters 0 to 19,
                                    // and a 12-character post is used whole.
                                    wxMM.description = postDetailEntity.getContent().length() > 20 ? postDetailEntity.getContent().substring(0, 20) : postDetailEntity.getContent();
                                    // The first visible row's content TextView may carry a List of
                                    // bitmaps as its tag. Its first bitmap, scaled to 60x60,
                                    // becomes the thumbnail; otherwise the launcher icon is
                                    // decoded.
                                    TextView mainContent = (TextView) list.getChildAt(0).findViewById(R.id.content);
                                    Bitmap thumb = null;
                                    if (mainContent != null && mainContent.getTag() != null && mainContent.getTag() instanceof List) {
                                        List<Bitmap> tags = (List<Bitmap>) mainContent.getTag();
                                        if (tags.size() > 0) {
                                            thumb = tags.get(0);
                                        }
                                    }
                                    if (thumb == null) {
                                        thumb = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_launcher);
                                    } else {
                                        thumb = Bitmap.createScaledBitmap(thumb, 60, 60, false);
                                    }
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The thumbnail is encoded as JPEG at quality 80 into the
                                    // message's thumbData.
                                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                                    wxMM.thumbData = baos.toByteArray();
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.message = wxMM;
                                    // The current time in milliseconds gives each share request
                                    // its own transaction string.
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    // The installed app's supported API level is compared with a
                                    // fixed threshold: at or above it the timeline scene is used,
                                    // below it the session scene.
                                    req.scene = (iwxApi.getWXAppSupportAPI() >= 0x21020001) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                                    // sendReq's result only chooses which toast is shown.
                                    if (!iwxApi.sendReq(req)) {
                                        XFToast.showTextShort("暂时无法分享，稍后再试试");
                                    } else {
                                        XFToast.showTextShort("正在分享");
                                    }
                                }
                                PopupWindowDispatcher.getInstance(getActivity()).dismiss();
                            }
                        }, 10);
                break;
            }
        }
    }

    /**
     * Fetches comments for the given post with the fixed arguments "1" and "30". Called after the
     * post loads and again after a successful comment post.
     */
    private void retrieveCommentList(String postId) {
        NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, ForumApi.getPostCommentUrl(postId, "1", "30"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A body of exactly "null" leaves the current comments in place; any other body
                // replaces them with the parsed list. Status 4 is set in both cases.
                if (!s.equals("null")) {
                    PLog.d("comment", s);
                    commentList.clear();
                    commentList.addAll(ForumApi.parsePostComment(s));
                    adapter.notifyDataSetChanged();
                }
                setStatus(4);
            }
        }, this);
    }

    /*********************************** Behavior ********************************************/

    @Override
    public boolean shouldInterceptBackButton() {
        // Back is intercepted only while the selector is visible, and handleBackButtonEvent then
        // hides it. The null check covers calls made before the views exist.
        return emotionSelector != null && emotionSelector.getVisibility() == View.VISIBLE;
    }

    @Override
    public void handleBackButtonEvent() {
        if (emotionSelector.getVisibility() == View.VISIBLE) {
            emotionSelector.setVisibility(View.GONE);
            emotionSwitcher.setImageResource(R.drawable.selector_emotion);
        }
    }

    @Override
    protected boolean isContentEmpty() {
        // True until a post with content has been parsed, including while the fetch is pending.
        return postDetailEntity == null || postDetailEntity.getContent() == null;
    }

    @Override
    protected View getEmptyStateView() {
        // The empty state is a blank View.
        return new View(getActivity());
    }

    public void handleDelete() {
        // Asks for confirmation in a popup over the content view; the cancel button only dismisses
        // it.
        PopupWindowDispatcher.getInstance(getActivity()).popupInterceptAlert(content, new AlertListener(getString(R.string.delete)) {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", postId);
                // The user id is turned into a string by appending "".
                params.put("user_id", XFSharedPreference.getInstance(getActivity()).getUserId() + "");
                NetworkHandler.getInstance(getActivity()).addToStringWithPost(ForumApi.getDelPostUrl(), params, PostDetailFragment.this, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        PLog.d("response", s);
                        if (ForumApi.checkPostDelete(s)) {
                            // notify previous listener
                            if (getArguments() != null && getArguments().containsKey("list_position")) {
                                getArguments().putString("specific_class_name", PostListFragment.class.getSimpleName());
                                PostDetailEntity entity = new PostDetailEntity();
                                entity.setCommentCount(getArguments().getInt("list_position"));
                                entity.setContent("delete_post");
                                entity.setTitle("delete_post");
                                entity.setGender("delete_post");
                                getArguments().putSerializable("specific_data", entity);
                            }
                            XFToast.showTextShort("删除成功");
                            PopupWindowDispatcher.getInstance(getActivity()).dismiss();
                            // close current page
                            dismiss();
                        } else {
                            XFToast.showTextShort("暂时无法删除，稍后再试试吧");
                            PopupWindowDispatcher.getInstance(getActivity()).dismiss();
                        }
                    }
                });
            }
        }, new AlertListener(getString(R.string.fragment_tab_profile_common_cancel)) {
            @Override
            public void onClick(View v) {
                PopupWindowDispatcher.getInstance(getActivity()).dismiss();
            }
        }, getString(R.string.fragment_post_detail_delete_confirm));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated created the API.
        if (iwxApi != null) {
            iwxApi.unregisterApp();
        }
    }


}

/*
 * Renders a forum post's detail screen as one ListView with five row kinds: a scrolling notice
 * banner, the title bar with report, favourite and message actions, the HTML body, one row per
 * reply, and a reply input row. getCount and getItemViewType set the order of the rows, and
 * getView fills each row through a view holder kept in the view's tag. Replies start as the list
 * given to the constructor. sendReply posts a new reply, and on success updateReplies fetches page
 * 1 again, swaps the list and calls notifyDataSetChanged. The anonymous field carries the dialog
 * choice into sendReply, so it must be set before that call.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsNotice;
import com.pz.xingfutao.entities.BbsPostInfoEntity;
import com.pz.xingfutao.entities.BbsReplyEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.DialogActivity;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.sub.WebviewItemForumFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.pz.xingfutao.widget.MarqueeTextView;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row action that opens a fragment casts context to TabActivity, so the adapter must be
 * built with a TabActivity context or those clicks throw ClassCastException.
 */
@SuppressLint("InflateParams")
public class BbsPostInfoAdapter extends BaseAdapter {

    /**
     * Source of the title row and the HTML body row; it is read on every bind and is never
     * null-checked.
     */
    private BbsPostInfoEntity bbsPostInfoEntity;
    /**
     * May be null. getCount, getItemViewType and the reply row each branch on null, and
     * updateReplies replaces this list wholesale.
     */
    private List<BbsReplyEntity> bbsReplyEntities;
    private Context context;
    private BbsReplyEntity bbsReplyEntity;
    /**
     * Set to 1 or 0 by the anonymous-reply dialog just before sendReply runs, which sends it as a
     * string, so it only holds the latest choice.
     */
    private int anonymous = 0;
    /**
     * Overwritten by each notice response; only the banner callback reads it.
     */
    private List<BbsNotice> list;

    /**
     * Used as the target id for report, add and remove favourite, and reply requests, and for the
     * refresh after a reply.
     */
    private int post_id;

    public BbsPostInfoAdapter(Context context,int post_id, BbsPostInfoEntity bbsPostInfoEntity, List<BbsReplyEntity> bbsReplyEntities) {
        this.context = context;
        this.post_id = post_id;
        this.bbsPostInfoEntity = bbsPostInfoEntity;
        this.bbsReplyEntities = bbsReplyEntities;
    }

    /**
     * The post needs three fixed rows on top and one input row at the bottom. With 2 replies this
     * gives 2 + 4 = 6 rows. With a null list it gives 5, leaving exactly one reply-type row at
     * position 3.
     */
    @Override
    public int getCount() {
        if (bbsReplyEntities == null){
            return 5;
        }
        return bbsReplyEntities.size() + 4;
    }

    @Override
    public int getViewTypeCount() {

        return 5;
    }

    // 0: notice head, 1: title, 2: content, 3: replies, 4: reply input
    @Override
    public int getItemViewType(int position) {
        // Reply rows cover positions 3 up to size + 2. With 2 replies, positions 3 and 4 are type
        // 3 and position 5 falls through to type 4. Any position not caught above is the input
        // row.
        if (bbsReplyEntities != null) {
            if (position == 0) return 0;
            if (position == 1) return 1;
            if (position == 2) return 2;
            if (position < 3 + bbsReplyEntities.size()) return 3;
        } else {
            if (position == 0) return 0;
            if (position == 1) return 1;
            if (position == 2) return 2;
            if (position == 3) return 3;
        }
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the adapter's own fields rather than from getItem, so this and
        // getItemId return placeholders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each case inflates its layout only when no recycled view is given, then always rebinds
        // through the holder. A recycled row therefore gets fresh data and fresh listeners on
        // every bind.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:


                // The holder is created only with a new view. The code below then reads it back
                // from the tag, so recycled and new views take the same path.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.bbs_item_detail_head, null, false);
                    final HeadHolder headHolder = new HeadHolder();

                    headHolder.leftImage = (ImageView) convertView.findViewById(R.id.head_item_detail_leftImage);
                    headHolder.rightImage = (ImageView) convertView.findViewById(R.id.head_item_detail_rightImage);

                    headHolder.content = (MarqueeTextView) convertView.findViewById(R.id.head_item_detail_text);
                    convertView.setTag(headHolder);
                }
                final HeadHolder headHolder = (HeadHolder) convertView.getTag();
                // A GET for the notices is issued on every bind of this row, not once, so
                // scrolling the banner back into view refetches it.
                String url = BbsApi.get_bbs_notice();             //得到url
                NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each response replaces the shared notice list before it is scanned.
                        list = BbsApi.get_bbs_notice_json(response);   //自定义的json解析

                        // Every notice of type "link" overwrites the banner text and click target.
                        // When several match, the last one in the list wins. If none match, the
                        // banner keeps whatever it showed before.
                        for (int i = 0; i < list.size(); i++) {     //遍历数据，找出消息类型为link的数据
                            if (list.get(i).getType().equals("link")) {
                                headHolder.content.setText(list.get(i).getTitle());
                                headHolder.content.startFromBeginning();
                                // Copied into a final local so the click listener opens the URL of
                                // the notice that was shown, not a later loop value.
                                final String link = list.get(i).getContent();
                                headHolder.content.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WebviewItemForumFragment fragment = new WebviewItemForumFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",link);
                                        fragment.setArguments(bundle);
                                        ((TabActivity)context).getLastFragment().startFragmentWithBackEnabled(fragment,"",context);
                                    }
                                });
                            }
                        }
                    }
                }, null);

                break;

            case 1:

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.bbs_item_detail_title, null, false);
                    final TitleHolder titleHolder = new TitleHolder();
                    titleHolder.hi = (TextView) convertView.findViewById(R.id.title_item_detail_hi);
                    titleHolder.collect = (TextView) convertView.findViewById(R.id.title_item_detail_collect);
                    titleHolder.data = (TextView) convertView.findViewById(R.id.title_item_detail_data);
                    titleHolder.status = (TextView) convertView.findViewById(R.id.title_item_detail_status);
                    titleHolder.title = (TextView) convertView.findViewById(R.id.title_item_detail_title);
                    titleHolder.image = (ImageView) convertView.findViewById(R.id.title_item_detail_image);
                    titleHolder.jubao = (TextView) convertView.findViewById(R.id.title_item_detail_jubao);
                    convertView.setTag(titleHolder);
                }
                final TitleHolder titleHolder = (TitleHolder) convertView.getTag();
                titleHolder.title.setText(bbsPostInfoEntity.getTitle());
                // Only the string "0" shows the poster's name. Any other value, including an
                // unexpected one, shows the anonymous label. A null value would throw here.
                if (bbsPostInfoEntity.getAnonymous().equals("0")) {
                    titleHolder.status.setText(bbsPostInfoEntity.getUser_name());
                } else {
                    titleHolder.status.setText("匿名");
                }
                titleHolder.data.setText(TimeUtil.getTime(bbsPostInfoEntity.getTime()));
                FragmentUtil.setImage(titleHolder.image, bbsPostInfoEntity.getUser_avatar());

                // The report request goes out whether or not anyone is logged in. A user id of 0
                // is sent as an empty user-id argument, otherwise the stored id is sent.
                titleHolder.jubao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XFSharedPreference.getInstance(context).getUserId() == 0) {
                            String url = BbsApi.jubao("",String.valueOf(post_id));
                            NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A toast appears only when the reply has an error_code.
                                        // "0x000" is treated as success and any other code as a
                                        // server error. A body with no error_code shows nothing,
                                        // and unparsable JSON is only printed.
                                        if (jsonObject.has("error_code")) {
                                            if (jsonObject.optString("error_code","").equals("0x000")) {
                                                Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null);
                        } else {
                            String url = BbsApi.jubao(String.valueOf(XFSharedPreference.getInstance(context).getUserId()), String.valueOf(post_id));
                            NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.has("error_code")) {

                                            if (jsonObject.optString("error_code","").equals("0x000")) {
                                                Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT).show();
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

                // Favouriting needs a logged-in user. A user id of 0 sends the user to the login
                // fragment instead of making a request.
                titleHolder.collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XFSharedPreference.getInstance(context).getUserId() == 0) {
                            ((TabActivity) (context)).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", context);
                        } else {
                            // The button's own label is the only record of favourite state. The
                            // label is compared to choose add or delete, and a successful response
                            // flips it, so the label and the request stay in step. A failed
                            // request leaves the label unchanged.
                            if (titleHolder.collect.getText().toString().equals("添加收藏")) {
                                String url = BbsApi.add_collect(String.valueOf(XFSharedPreference.getInstance(context).getUserId()),String.valueOf(post_id));
                                NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.has("error_code")) {
                                                if (jsonObject.optString("error_code","").equals("0x000")) {
                                                    Toast.makeText(context, "添加收藏成功", Toast.LENGTH_SHORT).show();
                                                    titleHolder.collect.setText("取消收藏");
                                                } else {
                                                    Toast.makeText(context ,"服务器异常", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            } else {
                                String url = BbsApi.delete_collect(String.valueOf(XFSharedPreference.getInstance(context).getUserId()), String.valueOf(post_id));
                                NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.has("error_code")) {
                                                if (jsonObject.optString("error_code","").equals("0x000")) {
                                                    Toast.makeText(context , "取消收藏成功", Toast.LENGTH_SHORT).show();
                                                    titleHolder.collect.setText("添加收藏");
                                                } else {
                                                    Toast.makeText(context,"服务器异常", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            }
                        }
                    }
                });

                // Opens DialogActivity for the post's author, passing the author's id under
                // "guess_id".
                titleHolder.hi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DialogActivity.class);
                        intent.putExtra("guess_id",bbsPostInfoEntity.getUser_id());
                        context.startActivity(intent);
                    }
                });

                break;

            case 2:

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.bbs_item_detail_info, null, false);
                    final InfoHolder infoHolder = new InfoHolder();
                    infoHolder.view = (WebView) convertView.findViewById(R.id.info_item_detail_content);
                    convertView.setTag(infoHolder);
                }
                final InfoHolder infoHolder = (InfoHolder) convertView.getTag();

                // The post content is treated as an HTML fragment and loaded into the WebView as
                // UTF-8 text/html with no base URL.
                final String customHtml = bbsPostInfoEntity.getContent();
                infoHolder.view.getSettings();

                infoHolder.view.loadDataWithBaseURL(null, customHtml, "text/html", "utf-8", null);

                break;

            case 3:

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.bbs_item_detail_comment, null, false);
                    final ReplyHolder replyHolder = new ReplyHolder();
                    replyHolder.you = (LinearLayout) convertView.findViewById(R.id.you);
                    replyHolder.wu = (LinearLayout) convertView.findViewById(R.id.wu);
                    replyHolder.image = (ImageView) convertView.findViewById(R.id.comment_item_detail_image);
                    replyHolder.status = (TextView) convertView.findViewById(R.id.comment_item_detail_status);
                    replyHolder.data = (TextView) convertView.findViewById(R.id.comment_item_detail_data);
                    replyHolder.comment = (TextView) convertView.findViewById(R.id.comment_item_detail_comment);
                    convertView.setTag(replyHolder);
                }
                final ReplyHolder replyHolder = (ReplyHolder) convertView.getTag();

                // A null list shows the empty-reply layout ("wu") and hides the reply layout
                // ("you"). Both visibilities are set on every bind, because a recycled view may
                // still carry the other state.
                if (bbsReplyEntities != null) {

                    if (bbsReplyEntities.size() == 0) {
                        replyHolder.you.setVisibility(View.GONE);
                        replyHolder.wu.setVisibility(View.VISIBLE);
                    } else {
                        replyHolder.you.setVisibility(View.VISIBLE);
                        replyHolder.wu.setVisibility(View.GONE);

                        // Positions 3 onward map to reply indexes by subtracting the three header
                        // rows. For example, position 4 shows reply 1.
                        FragmentUtil.setImage(replyHolder.image, bbsReplyEntities.get(position - 3).getUser_avatar());
                        replyHolder.data.setText(TimeUtil.getTime(bbsReplyEntities.get(position - 3).getComment_time()));
                        // Uses the same anonymity rule as the title row: only "0" reveals the
                        // replier's name.
                        if (bbsReplyEntities.get(position - 3).getAnonymous().equals("0")) {
                            replyHolder.status.setText(bbsReplyEntities.get(position - 3).getUser_name());
                        } else {
                            replyHolder.status.setText("匿名");
                        }
                        replyHolder.comment.setText(bbsReplyEntities.get(position - 3).getContent());
                    }
                } else {
                    replyHolder.you.setVisibility(View.GONE);
                    replyHolder.wu.setVisibility(View.VISIBLE);
                }

                break;

            case 4:

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.bbs_item_detail_reply, null, false);
                    final ReplyTextHolder textHolder = new ReplyTextHolder();
                    textHolder.content = (TextView) convertView.findViewById(R.id.reply_item_detail_reply);
                    textHolder.edit = (EditText) convertView.findViewById(R.id.reply_item_detail_edit);
                    convertView.setTag(textHolder);
                }
                final ReplyTextHolder textHolder = (ReplyTextHolder) convertView.getTag();
                // The click listener is reattached on every bind and reads the EditText only when
                // clicked, so it always sends the current text.
                textHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user id of 0 means nobody is logged in. The click then opens the login
                        // fragment and drops the typed text unsent.
                        if (XFSharedPreference.getInstance(context).getUserId() == 0) {
                            ((TabActivity) (context)).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", context);
                        } else {
                            final String text = textHolder.edit.getText().toString();

                            // Only a completely empty string is rejected. Whitespace-only text
                            // still reaches the dialog.
                            if (text.equals("")) {
                                Toast.makeText(context, "请输入回复", Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder normalDia = new AlertDialog.Builder(context);
                                normalDia.setMessage("是否需要匿名回复？");
                                // Both buttons set anonymous first, then call sendReply, then
                                // clear the input. sendReply reads the field when it builds the
                                // URL, so setting it after the call would send the previous
                                // choice.
                                normalDia.setPositiveButton("我要匿名", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        anonymous = 1;
                                        sendReply(text);
                                        textHolder.edit.setText("");
                                    }
                                });
                                normalDia.setNegativeButton("爷不需要", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        anonymous = 0;
                                       sendReply(text);
                                        textHolder.edit.setText("");
                                    }
                                });
                                normalDia.create().show();
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    private class HeadHolder {
        ImageView leftImage;
        ImageView rightImage;
        MarqueeTextView content;
    }

    private class TitleHolder {
        TextView title;
        TextView status;
        TextView data;
        TextView hi;
        TextView collect;
        ImageView image;
        TextView jubao;
    }

    private class InfoHolder {
        WebView view;
        TextView content;
    }

    private class ReplyHolder {
        ImageView image;
        TextView status;
        TextView data;
        TextView comment;
        LinearLayout you;
        LinearLayout wu;
    }

    private class ReplyTextHolder {
        TextView content;
        EditText edit;
    }

    /**
     * Replaces the reply list with the parsed response and redraws, so each call shows only the
     * requested page and drops any replies loaded earlier.
     */
    public void updateReplies(int postId, int page, int size) {

        String url = BbsApi.get_bbs_reply(postId, page, size);

        NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The parser's result is stored as is. If it returns null, getCount falls back to
                // 5 rows and the reply row shows the empty layout.
                bbsReplyEntities = BbsApi.get_bbs_bbsReplyEntities(response);
                notifyDataSetChanged();

            }
        }, null);

    }

    /**
     * Sends the reply with the stored user id, the post id, the text and the current anonymous
     * flag. Callers must set anonymous first.
     */
    public void sendReply(String text) {

        // The user id here is read through the application instance rather than through context,
        // while the request itself still goes through context.
        String url = BbsApi.get_bbs_return(XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId(), post_id, text, String.valueOf(anonymous));
        NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only "0x000" counts as success. It shows a toast and reloads page 1 with 10
                // replies. Any other code produces no feedback, and the typed text has already
                // been cleared by the dialog.
                String error_code = BbsApi.return_reply(response);
                if (error_code.equals("0x000")) {
                    Toast.makeText(context, "评论成功", Toast.LENGTH_LONG).show();
                    // the replies are fetched again once the server holds the new one
                    updateReplies(post_id, 1, 10);
                }

            }
        }, null);
    }
}

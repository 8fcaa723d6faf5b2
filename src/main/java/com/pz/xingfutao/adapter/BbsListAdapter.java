/*
 * Shows forum posts from list_all followed by one footer row whose text depends on loadedAll; an
 * empty list shows a single placeholder row instead. Each post row shows its title, optional HTML
 * text, up to three thumbnails, time, a count and a like icon. From a post row the user can send a
 * BbsApi.delete_collect request, send a like, or open BbsPostFragment in the TabActivity that
 * context must be. Server replies must carry error_code "0x000" before the list or an entity is
 * changed. setLoadedAll lets the owner update the footer text after the list is shown.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsListAdapter extends BaseAdapter
{
    /**
     * Posts in display order. This is the caller's own list object, so the delete handler's
     * removals shrink it for the caller too.
     */
    private List<BbsEntity> list_all;
    private Context context;
    /**
     * Chooses the footer text: true shows the all-loaded message, false the loading message.
     */
    private boolean loadedAll;
    /**
     * When false, the delete icon is made visible on every post row; when true, its visibility is
     * left as the layout or a previous bind set it.
     */
    private boolean delete;
    /**
     * Footer text view, kept from the last footer inflation so getView can update its text.
     */
    private TextView loading;



    public BbsListAdapter(Context context, List<BbsEntity> list,boolean loadedAll,boolean delete )
    {
        this.context = context;
        this.list_all=list;
        this.loadedAll=loadedAll;
        this.delete=delete;
    }

    /** the look-ahead request answers after the list is shown: "全部加载完毕" or "正在加载..." */
    public void setLoadedAll(boolean loadedAll)
    {
        this.loadedAll = loadedAll;
        notifyDataSetChanged();
    }

    /**
     * One extra row: the footer after the posts, or the lone placeholder when the list is empty,
     * which makes the count 1.
     */
    @Override
    public int getCount()
    {

        return list_all.size() + 1;

    }

    @Override
    public int getViewTypeCount()
    {
        // Types are 0 for a post, 1 for the footer and 2 for the empty-list placeholder.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {

         // With 3 posts, positions 0 to 2 are posts and 3 is the footer; with none, position 0 is
         // the placeholder.
         if(list_all.size()!=0){
            if(position<list_all.size()) return 0;
             else return 1;
         }

             else{
            return 2;
         }
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (getItemViewType(i)){

            case 0:
                if(view==null){
                    view=inflater.inflate(R.layout.bbs_message,null,false);
                    MessageHolder messageHolder = new MessageHolder();
                    messageHolder.delete = (ImageView) view.findViewById(R.id.delete_shoucang);
                    messageHolder.title = (TextView) view.findViewById(R.id.title);
                    messageHolder.data = (TextView) view.findViewById(R.id.data);
                    messageHolder.content = (TextView) view.findViewById(R.id.content);
                    messageHolder.zan_num =(TextView) view.findViewById(R.id.zan_num);
                    messageHolder.zan = (ImageView) view.findViewById(R.id.zan);
                    messageHolder.layout=(LinearLayout) view.findViewById(R.id.image_Line);
                    messageHolder.one=(ImageView) view.findViewById(R.id.one);
                    messageHolder.two=(ImageView) view.findViewById(R.id.two);
                    messageHolder.three=(ImageView) view.findViewById(R.id.three);
                    view.setTag(messageHolder);
                }
                 final  MessageHolder messageHolder= (MessageHolder)view.getTag();
                // Visibility is only ever set to VISIBLE here, so a recycled row keeps whatever
                // visibility it had before.
                if (!delete) {
                    messageHolder.delete.setVisibility(View.VISIBLE);
                }


                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();


                // The image strip spans the display width and is a third of it tall, minus 20 px:
                // a 1080 px wide display gives 340 px.
                int stripHeight=width/3-20;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,stripHeight);
                messageHolder.layout.setLayoutParams(params);

                // Position and entity are captured for the listeners below. The delete callback
                // removes by entity, so it still removes the right post if positions shift before
                // the reply.
                final int num=i;
                final BbsEntity entity=list_all.get(i);

                messageHolder.title.setText(list_all.get(i).getTitle());
                // A null or empty message hides the text view, so posts without body text take no
                // space.
                if(list_all.get(i).getMessage()!=null&&!list_all.get(i).getMessage().equals("")){
                    messageHolder.content.setVisibility(View.VISIBLE);
                    messageHolder.content.setText(Html.fromHtml(list_all.get(i).getMessage()));
                }  else {
                    messageHolder.content.setVisibility(View.GONE);
                }


                // is_praise "1" shows the highlighted icon; any other value, including "0", shows
                // the normal one.
                if(list_all.get(i).getIs_praise().equals("1")){
                    messageHolder.zan.setImageResource(R.drawable.zan_highlight);
                }else
                    messageHolder.zan.setImageResource(R.drawable.zan_normal);



                // Delete sends a GET with the stored user id and the post's tid. Only error_code
                // "0x000" removes the post and refreshes; any other code shows a toast. A reply
                // without error_code, or one that is not JSON, changes nothing.
                messageHolder.delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int userId = XFSharedPreference.getInstance(context).getUserId();
                        String url = BbsApi.delete_collect(String.valueOf(userId), list_all.get(num).getTid());
                        NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>(){


                            @Override
                            public void onResponse(String response) {

                                try
                                {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("error_code"))
                                    {
                                        String code = jsonObject.optString("error_code", "");
                                        if (code.equals("0x000"))
                                        {



                                            list_all.remove(entity);
                                            notifyDataSetChanged();

                                        }else
                                        {
                                            Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                             }, null);
                    }
                });

                messageHolder.zan.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                         // A like is sent only while is_praise is "0"; the icon turns highlighted
                         // before the server answers, and the entity is marked liked when it accepts.
                         if(list_all.get(num).getIs_praise().equals("0")){
                             // tid is parsed as an int, so a non-numeric tid throws before any
                             // request is sent.
                             int  tid=Integer.parseInt(list_all.get(num).getTid());
                             int user_id=XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId();
                             String url ="http://bbsapi.forum.example/bbs/praise_api.php?post_id="+tid+"&user_id="+user_id;
                             messageHolder.zan.setImageResource(R.drawable.zan_highlight);
                               NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>()
                               {
                                   @Override
                                   public void onResponse(String response)
                                   {
                                       try
                                       {
                                           JSONObject jsonObject=new JSONObject(response);

                                           // If the server does not accept, nothing resets the
                                           // icon here, but the next bind reads is_praise, still
                                           // "0", and shows the normal icon again.
                                           if(jsonObject.optString("error_code","").equals("0x000")){
                                               Toast.makeText(context, "点赞成功",Toast.LENGTH_SHORT).show();
                                               entity.setIs_praise("1");
                                           }

                                       }
                                       catch (JSONException e)
                                       {
                                           e.printStackTrace();
                                       }
                                   }
                               }, null);
                         }

                    }
                });
                // One or two images hide the unused slots with INVISIBLE so the filled slots keep
                // their positions, three or more show only the first three, and none hides the
                // whole strip.
                if(list_all.get(i).getImg_thumb().length>0) {
                    messageHolder.layout.setVisibility(View.VISIBLE);

                    if (list_all.get(i).getImg_thumb().length == 1) {
                        FragmentUtil.setImage(messageHolder.one, list_all.get(i).getImg_thumb()[0]);
                        messageHolder.two.setVisibility(View.INVISIBLE);
                        messageHolder.three.setVisibility(View.INVISIBLE);
                    }
                    if (list_all.get(i).getImg_thumb().length == 2) {
                        FragmentUtil.setImage(messageHolder.one, list_all.get(i).getImg_thumb()[0]);
                        FragmentUtil.setImage(messageHolder.two, list_all.get(i).getImg_thumb()[1]);
                        messageHolder.two.setVisibility(View.VISIBLE);
                        messageHolder.three.setVisibility(View.INVISIBLE);
                    }
                    if (list_all.get(i).getImg_thumb().length >= 3) {
                        FragmentUtil.setImage(messageHolder.one, list_all.get(i).getImg_thumb()[0]);
                        FragmentUtil.setImage(messageHolder.two, list_all.get(i).getImg_thumb()[1]);
                        FragmentUtil.setImage(messageHolder.three, list_all.get(i).getImg_thumb()[2]);
                        messageHolder.two.setVisibility(View.VISIBLE);
                        messageHolder.three.setVisibility(View.VISIBLE);
                    }
                }else{
                    messageHolder.layout.setVisibility(View.GONE);
                }

                // The time is formatted by TimeUtil.getTime from the entity's time string; the
                // number in zan_num comes from getViews.
                messageHolder.data.setText(TimeUtil.getTime(list_all.get(i).getTime()));
                messageHolder.zan_num.setText(list_all.get(i).getViews());
                // Tapping the row opens the post by title and tid on top of the TabActivity's last
                // fragment.
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BbsPostFragment fragment = new BbsPostFragment(list_all.get(num).getTitle(), list_all.get(num).getTid());
                        ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
                    }
                });

                break;

            case 1:
                if(view==null){
                    view=inflater.inflate(R.layout.item_listview_footer_loading,null,false);
                    loading = (TextView) view.findViewById(R.id.quote);
                }
                // Set on every bind, so the footer reflects the latest setLoadedAll call.
                loading.setText(loadedAll ? "全部加载完毕" : "正在加载...");
                break;
            // Placeholder for an empty list; nothing is bound to it.
            case 2:
                if(view==null){
                    view=inflater.inflate(R.layout.wu,null,false);

                }

                break;

        }


        return view;
    }

    /**
     * Child views of a post row.
     */
    private class MessageHolder{

        ImageView delete;
        TextView title;
        TextView data;
        TextView content;
        TextView zan_num;
        ImageView zan;
        LinearLayout layout;
        ImageView one;
        ImageView two;
        RelativeLayout delete_layout;
        ImageView three;

    }


}

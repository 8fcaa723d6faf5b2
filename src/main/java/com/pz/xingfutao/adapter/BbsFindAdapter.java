/*
 * Drives a list view that shows the results held in one BbsFindEntity: two lists of posts (baike
 * and wenzhang) and one list of products (chanpin). The constructor flattens these into the row
 * map, where each row position maps to a string of the form "viewType@section@index". getCount
 * works out the same total from the list sizes and the "more" flags, and getItemViewType and
 * getView read the map to pick and fill a layout. Rows are section titles, post rows with a like
 * button and up to three thumbnails, "more" rows, a product title row and one row of up to three
 * products. Clicks open fragments through the TabActivity's last fragment, and a like is posted to
 * the server.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.entities.OrderEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsPostFragment;
import com.pz.xingfutao.ui.sub.GengduoFragment;
import com.pz.xingfutao.ui.sub.ItemListFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 百科 ；发现页面 */
@SuppressLint("InflateParams")
public class BbsFindAdapter  extends BaseAdapter {
    /**
     * Used to inflate layouts and get the window service, and cast to TabActivity whenever a row
     * click opens a fragment, so it must be a TabActivity.
     */
    private Context context ;
    /**
     * Kept after construction because getCount and the product title row read its flag strings
     * each time they run.
     */
    private BbsFindEntity bbsFindEntity ;
    /**
     * Row table whose keys are "0", "1", ... with no gaps, one per list position. Each value has
     * three '@'-separated parts: the view type (0 to 5), the section label ("百科", "文章" or "产品"),
     * and an index into that section's list.
     */
    private Map<String, String> map = new HashMap<String, String>() ;

    /**
     * Search key shared by both "more" buttons: it goes into the BbsApi request for more posts and
     * becomes the "search_key" argument of the product list.
     */
    private  String title ;
    /**
     * Post and product lists taken from the entity once in the constructor; getView indexes them
     * with the third part of a row's map value.
     */
    private  List<BbsEntity> baike ;
    private  List<BbsEntity> wenzhang ;
    private  List<OrderEntity> chanpin ;

    /**
     * Per-section row counts, written and read only inside getCount and recomputed on every call.
     */
    private  int baikeSum = 0 ;
    private  int wenzhangSum = 0;
    private  int chanpinSum = 0;

    /**
     * Builds the row map once, so the rows reflect the list sizes and flags at construction time.
     * Every branch follows the same order: the baike block, then the wenzhang block, then the two
     * product rows. A block appears only if its list is non-empty.
     */
    public BbsFindAdapter(String title , Context context, BbsFindEntity bbsFindEntity) {
        this.context = context;
        this.bbsFindEntity = bbsFindEntity ;
        this.title = title ;
        baike = bbsFindEntity.getBaike() ;
        wenzhang = bbsFindEntity.getWenzhang() ;
        chanpin = bbsFindEntity.getChanpin() ;
        // The seven branches cover every mix of empty and non-empty lists except the one where all
        // three are empty. In that case the map stays empty and getCount returns 0.
        if (baike.size() != 0 && wenzhang.size() != 0 && chanpin.size() != 0 ) {
            // The first row is always put at key "0". Each later put uses the current map size as
            // its key, so keys stay contiguous: after n puts the next key is String.valueOf(n).
            map.put("0","0@百科@0") ;
            for (int i = 0; i <baike.size() ; i++) {
                // One type-1 row per post, carrying the post's index in baike so getView can find
                // it again.
                map.put(String.valueOf(map.size()),"1@百科@"+i) ;
            }
            // A type-2 "more" row is added only when the entity's flag string equals "1". getCount
            // adds 2 instead of 1 in exactly this case, so the two methods stay in step.
            if (bbsFindEntity.getBaikeString().equals("1")){
                map.put(String.valueOf(map.size()), "2@百科@0"); // 显示更多按钮
            }
            map.put(String.valueOf(map.size()),"0@文章@0") ;
            for (int i = 0; i < wenzhang.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@文章@"+i) ;
            }
            if (bbsFindEntity.getWenzhangString().equals("1")){
                map.put(String.valueOf(map.size()), "2@文章@0"); // 显示更多按钮
            }
            // Products always take exactly two rows, whatever the list size: a type-4 title row
            // and a single type-5 row that shows up to three products.
            map.put(String.valueOf(map.size()),"4@产品@0") ;
            map.put(String.valueOf(map.size()),"5@产品@0") ;
        }
        else if (baike.size() != 0 && wenzhang.size() != 0 && chanpin.size() == 0 ){
            map.put("0","0@百科@0") ;
            for (int i = 0; i <baike.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@百科@"+i) ;
            }
            if (bbsFindEntity.getBaikeString().equals("1")){
                map.put(String.valueOf(map.size()), "2@百科@0"); // 显示更多按钮
            }
            map.put(String.valueOf(map.size()),"0@文章@0") ;
            for (int i = 0; i < wenzhang.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@文章@"+i) ;
            }
            if (bbsFindEntity.getWenzhangString().equals("1")){
                map.put(String.valueOf(map.size()), "2@文章@0"); // 显示更多按钮
            }
        }
        else if (baike.size() != 0 && wenzhang.size() == 0 && chanpin.size() != 0 ){
            map.put("0","0@百科@0") ;
            for (int i = 0; i <baike.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@百科@"+i) ;
            }
            if (bbsFindEntity.getBaikeString().equals("1")){
                map.put(String.valueOf(map.size()), "2@百科@0"); // 显示更多按钮
            }
            map.put(String.valueOf(map.size()),"4@产品@0") ;
            map.put(String.valueOf(map.size()),"5@产品@0") ;
        }
        else if (baike.size() == 0 && wenzhang.size() != 0 && chanpin.size() != 0 ){
            map.put("0","0@文章@0") ;
            for (int i = 0; i < wenzhang.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@文章@"+i) ;
            }
            if (bbsFindEntity.getWenzhangString().equals("1")){
                map.put(String.valueOf(map.size()), "2@文章@0"); // 显示更多按钮
            }
            map.put(String.valueOf(map.size()),"4@产品@0") ;
            map.put(String.valueOf(map.size()),"5@产品@0") ;
        }
        else if (baike.size() != 0 && wenzhang.size() == 0 && chanpin.size() == 0 ){
            map.put("0","0@百科@0") ;
            for (int i = 0; i <baike.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@百科@"+i) ;
            }
            if (bbsFindEntity.getBaikeString().equals("1")){
                map.put(String.valueOf(map.size()), "2@百科@0"); // 显示更多按钮
            }
        }
        else if (baike.size() == 0 && wenzhang.size() != 0 && chanpin.size() == 0  ){
            map.put("0","0@文章@0") ;
            for (int i = 0; i < wenzhang.size() ; i++) {
                map.put(String.valueOf(map.size()),"1@文章@"+i) ;
            }
            if (bbsFindEntity.getWenzhangString().equals("1")){
                map.put(String.valueOf(map.size()), "2@文章@0"); // 显示更多按钮
            }
        }
        else if (baike.size() == 0 && wenzhang.size() == 0 && chanpin.size() != 0 ){
            // Key "0" is written directly; the next put uses map.size(), which is now 1.
            map.put("0", "4@产品@0");
            map.put(String.valueOf(map.size()), "5@产品@0") ;
        }
    }

    /**
     * Returns the number of rows, and this must equal the number of map entries: getItemViewType
     * fails for a position the map does not hold. Example: baike has 2 posts with flag "1",
     * wenzhang has 1 post with flag "0", and chanpin has 3 products. Then baikeSum = 2+2 = 4,
     * wenzhangSum = 1+1 = 2 and chanpinSum = 2, giving 8. The map holds keys "0" to "7" in the
     * order: title, post, post, more, title, post, product title, products.
     */
    @Override
    public int getCount() {
        // A non-empty section counts its title row plus one row per post, plus one more when its
        // flag is "1"; an empty section counts nothing.
        if (baike.size() == 0) {
            baikeSum = 0;
        } else {
            if (bbsFindEntity.getBaikeString().equals("1")) {
                baikeSum = baike.size() + 2;
            } else {
                baikeSum = baike.size() + 1;
            }
        }
        if (wenzhang.size() == 0) {
            wenzhangSum = 0;
        } else {
            if (bbsFindEntity.getWenzhangString().equals("1")) {
                wenzhangSum = wenzhang.size() + 2;
            } else {
                wenzhangSum = wenzhang.size() + 1;
            }
        }
        // Products count 2 rows for any non-empty list, matching the fixed pair of rows the
        // constructor adds.
        if (chanpin.size() == 0){
            chanpinSum = 0 ;
        }else {
            chanpinSum = 2 ;
        }
        return baikeSum + wenzhangSum + chanpinSum;
    }

    /**
     * Rows are described by the map rather than by item objects, so this returns null and is not
     * used by getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Six types, numbered 0 to 5, so the list keeps a separate pool of reusable views for each
     * type.
     */
    @Override public int getViewTypeCount() {return 6;}
    /**
     * Reads the first '@' part of the position's map value. For example "1@文章@0" gives type 1. A
     * recycled convertView passed in therefore always has the layout and holder of that type.
     */
    @Override public int getItemViewType(int position) {return Integer.parseInt(map.get(String.valueOf(position)).split("@")[0]); }

    /**
     * Inflates a layout and its holder only when convertView is null, then rebinds every field and
     * click listener on each call. Reused views therefore never keep data or listeners from an
     * earlier position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 0 is a section title, 1 a post row, 2 a "more" row, 4 the product title and 5 the
        // product row. A type-3 layout can also be inflated, but it gets no binding.
        switch (getItemViewType(position)) {
            // Section title row: the section label in the map picks the text "相关百科" or "相关文章".
            case 0: {
                // The holder is stored as the view's tag, so later binds skip findViewById.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.find_baike_title, null, false);
                    FindBWHolder findBWHolder = new FindBWHolder() ;
                    findBWHolder.view  = convertView
                            .findViewById(R.id.xian3);
                    findBWHolder.textView = (TextView)convertView.findViewById(R.id.find_BW_text) ;
                    convertView.setTag(findBWHolder);
                }
                FindBWHolder findBWHolder = (FindBWHolder) convertView.getTag() ;
                // Resizes the marker view to 10 px wide and as tall as the title text last
                // measured. The height is 0 if the text has not yet been measured.
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(10, findBWHolder.textView.getMeasuredHeight()); // width ,heigh ;
                findBWHolder.view.setLayoutParams(params);
                // Parts of the map value: [0] type, [1] section label, [2] list index. Only the
                // label matters for a title row.
                String entry = map.get(String.valueOf(position));
                String[] parts = entry.split("@");
                if (parts[1].equals("百科")){
                    findBWHolder.textView.setText("相关百科");
                }else if (parts[1].equals("文章")){
                    findBWHolder.textView.setText("相关文章");
                }
            }
            break;
            // Post row: the same layout serves both baike and wenzhang, and the section label in
            // the map picks which list to read.
            case 1: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.bbs_message1, null, false);
                    FindMessageHolder findMessageHolder = new FindMessageHolder() ;
                    findMessageHolder.title = (TextView)convertView.findViewById(R.id.title) ;
                    findMessageHolder.content = (TextView)convertView.findViewById(R.id.content_health1) ;
                    findMessageHolder.data = (TextView)convertView.findViewById(R.id.data)  ;
                    findMessageHolder.zan_num = (TextView)convertView.findViewById(R.id.zan_num) ;
                    findMessageHolder.layout = (LinearLayout)convertView.findViewById(R.id.image_Line) ;
                    findMessageHolder.zan = (ImageView)convertView.findViewById(R.id.zan) ;
                    findMessageHolder.one = (ImageView)convertView.findViewById(R.id.one) ;
                    findMessageHolder.two = (ImageView)convertView.findViewById(R.id.two) ;
                    findMessageHolder.three = (ImageView)convertView.findViewById(R.id.three) ;
                    convertView.setTag(findMessageHolder);
                }
                // Final so the like click listener and its network callback can change this row's
                // like icon.
                final FindMessageHolder findMessageHolder = (FindMessageHolder) convertView.getTag() ;
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // The thumbnail strip spans the full display width and is one third of it tall,
                // minus 20. For example, a 1080 px wide display gives 1080/3 - 20 = 340 px.
                int stripHeight =  width/3 - 20 ;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, stripHeight) ;
                findMessageHolder.layout.setLayoutParams(params);
                String entry2 = map.get(String.valueOf(position));
                // Final because the click listeners capture parts2[2] to find the post again when
                // they run.
                final String[] parts2 = entry2.split("@");
                if (parts2[1].equals("百科")){
                    findMessageHolder.title.setText(baike.get(Integer.parseInt(parts2[2])).getTitle());
                    // The summary text is hidden (GONE) when the message is null or empty, so a
                    // recycled row does not show another post's text.
                    if (baike.get(Integer.parseInt(parts2[2])).getMessage() != null && !baike.get(Integer.parseInt(parts2[2])).getMessage().equals("")){
                        findMessageHolder.content.setVisibility(View.VISIBLE);
                        findMessageHolder.content.setText(baike.get(Integer.parseInt(parts2[2])).getMessage());
                    }else {findMessageHolder.content.setVisibility(View.GONE);}
                    // The like icon is highlighted only when is_praise equals "1"; any other value
                    // shows the normal icon.
                    if (baike.get(Integer.parseInt(parts2[2])).getIs_praise().equals("1")){
                        findMessageHolder.zan.setImageResource(R.drawable.zan_highlight);
                    }else{
                        findMessageHolder.zan.setImageResource(R.drawable.zan_normal);
                    }
                    // A new listener is set on each bind so that it points at the post now shown
                    // in this row.
                    findMessageHolder.zan .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Acts only when is_praise is "0". The post id comes from parsing
                            // getTid as an int, and the user id comes from XFSharedPreference.
                            if (baike.get(Integer.parseInt(parts2[2])).getIs_praise().equals("0")){
                                int id = Integer.parseInt(baike.get(Integer.parseInt(parts2[2])).getTid());
                                int userid = XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId();
                                String url = "http://api.forum.example/bbs/praise_api.php?post_id=" + id + "&user_id=" + userid;
                                // Highlights the icon at once, before the server replies. The
                                // entity's is_praise is set to "1" only when the reply's
                                // error_code matches the expected value.
                                findMessageHolder.zan.setImageResource(R.drawable.zan_highlight);
                                // POST request with no error listener. If the reply is not JSON,
                                // the JSONException is only printed and the entity keeps is_praise
                                // "0".
                                NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            String code = new JSONObject(response).optString("error_code", "");
                                            if (code.equals("0x000")) {
                                                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                                baike.get(Integer.parseInt(parts2[2])).setIs_praise("1");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            }
                        }
                    });
                    // Thumbnails: 0 hides the whole strip, 1 fills the first slot, 2 the first
                    // two, and 3 or more fill all three slots with the first three images. Slots
                    // left empty are made INVISIBLE, so they keep their space in the strip.
                    if (baike.get(Integer.parseInt(parts2[2])).getImg_thumb().length > 0){
                        findMessageHolder.layout.setVisibility(View.VISIBLE);
                        if (baike.get(Integer.parseInt(parts2[2])).getImg_thumb().length ==1){
                            FragmentUtil.setImage(findMessageHolder.one,baike.get(Integer.parseInt(parts2[2])).getImg_thumb()[0]);
                            findMessageHolder.two.setVisibility(View.INVISIBLE);
                            findMessageHolder.three.setVisibility(View.INVISIBLE);
                        }
                        if (baike.get(Integer.parseInt(parts2[2])).getImg_thumb().length ==2){
                            FragmentUtil.setImage(findMessageHolder.one,baike.get(Integer.parseInt(parts2[2])).getImg_thumb()[0]);
                            FragmentUtil.setImage(findMessageHolder.two,baike.get(Integer.parseInt(parts2[2])).getImg_thumb()[1]);
                            findMessageHolder.two.setVisibility(View.VISIBLE);
                            findMessageHolder.three.setVisibility(View.INVISIBLE);
                        }
                        if (baike.get(Integer.parseInt(parts2[2])).getImg_thumb().length >=3){
                            FragmentUtil.setImage(findMessageHolder.one, baike.get(Integer.parseInt(parts2[2])).getImg_thumb()[0]);
                            FragmentUtil.setImage(findMessageHolder.two,baike.get(Integer.parseInt(parts2[2])).getImg_thumb()[1]);
                            FragmentUtil.setImage(findMessageHolder.three,baike.get(Integer.parseInt(parts2[2])).getImg_thumb()[2]);
                            findMessageHolder.two.setVisibility(View.VISIBLE);
                            findMessageHolder.three.setVisibility(View.VISIBLE);
                        }
                    }else{
                        findMessageHolder.layout.setVisibility(View.GONE);
                    }
                    // The date is formatted by TimeUtil from the post's time. The count text next
                    // to the like icon is filled with getViews.
                    findMessageHolder.data.setText(TimeUtil.getTime(baike.get(Integer.parseInt(parts2[2])).getTime()));
                    findMessageHolder.zan_num.setText(baike.get(Integer.parseInt(parts2[2])).getViews());
                    // Tapping the row opens BbsPostFragment with the post's title and tid, with
                    // back navigation enabled.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BbsPostFragment fragment = new BbsPostFragment(baike.get(Integer.parseInt(parts2[2])).getTitle(), baike.get(Integer.parseInt(parts2[2])).getTid());
                            ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
                        }
                    });
                }else if (parts2[1].equals("文章")){
                    // Wenzhang rows follow the same steps as baike rows above, but read from the
                    // wenzhang list.
                    findMessageHolder.title.setText(wenzhang.get(Integer.parseInt(parts2[2])).getTitle());
                    if (wenzhang.get(Integer.parseInt(parts2[2])).getMessage() != null && !wenzhang.get(Integer.parseInt(parts2[2])).getMessage().equals("")){
                        findMessageHolder.content.setVisibility(View.VISIBLE);
                        findMessageHolder.content.setText(wenzhang.get(Integer.parseInt(parts2[2])).getMessage());
                    }else {findMessageHolder.content.setVisibility(View.GONE);}
                    if (wenzhang.get(Integer.parseInt(parts2[2])).getIs_praise().equals("1")){
                        findMessageHolder.zan.setImageResource(R.drawable.zan_highlight);
                    }else{
                        findMessageHolder.zan.setImageResource(R.drawable.zan_normal);
                    }
                    // Like click for a wenzhang post: same rule and request as the baike case, and
                    // on a matching reply it updates the wenzhang entity.
                    findMessageHolder.zan .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (wenzhang.get(Integer.parseInt(parts2[2])).getIs_praise().equals("0")){
                                int id = Integer.parseInt(wenzhang.get(Integer.parseInt(parts2[2])).getTid());
                                int userid = XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId();
                                String url = "http://api.forum.example/bbs/praise_api.php?post_id=" + id + "&user_id=" + userid;
                                findMessageHolder.zan.setImageResource(R.drawable.zan_highlight);
                                NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            String code = new JSONObject(response).optString("error_code", "");
                                            if (code.equals("0x000")) {
                                                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                                wenzhang.get(Integer.parseInt(parts2[2])).setIs_praise("1");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            }
                        }
                    });

                    // Thumbnail rules match the baike case: slot counts of 0, 1, 2 and 3 or more.
                    if (wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb().length > 0){
                        findMessageHolder.layout.setVisibility(View.VISIBLE);
                        if (wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb().length ==1){
                            FragmentUtil.setImage(findMessageHolder.one,wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb()[0]);
                            findMessageHolder.two.setVisibility(View.INVISIBLE);
                            findMessageHolder.three.setVisibility(View.INVISIBLE);
                        }
                        if (wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb().length ==2){
                            FragmentUtil.setImage(findMessageHolder.one,wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb()[0]);
                            FragmentUtil.setImage(findMessageHolder.two,wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb()[1]);
                            findMessageHolder.two.setVisibility(View.VISIBLE);
                            findMessageHolder.three.setVisibility(View.INVISIBLE);
                        }
                        if (wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb().length >=3){
                            FragmentUtil.setImage(findMessageHolder.one, wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb()[0]);
                            FragmentUtil.setImage(findMessageHolder.two,wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb()[1]);
                            FragmentUtil.setImage(findMessageHolder.three,wenzhang.get(Integer.parseInt(parts2[2])).getImg_thumb()[2]);
                            findMessageHolder.two.setVisibility(View.VISIBLE);
                            findMessageHolder.three.setVisibility(View.VISIBLE);
                        }
                    }else{
                        findMessageHolder.layout.setVisibility(View.GONE);
                    }
                    findMessageHolder.data.setText(TimeUtil.getTime(wenzhang.get(Integer.parseInt(parts2[2])).getTime()));
                    findMessageHolder.zan_num.setText(wenzhang.get(Integer.parseInt(parts2[2])).getViews());
                    // Opens the wenzhang post's BbsPostFragment with back navigation enabled.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BbsPostFragment fragment = new BbsPostFragment(wenzhang.get(Integer.parseInt(parts2[2])).getTitle(), wenzhang.get(Integer.parseInt(parts2[2])).getTid());
                            ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
                        }
                    });
                }
            }
            break;
            // "More" row: the click opens a GengduoFragment for the section named in the map
            // value.
            case 2: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.find_gengduo, null, false);
                    FindGDHolder findGDHolder = new FindGDHolder() ;
                    findGDHolder.gengduo = (TextView)convertView.findViewById(R.id.find_gengduo) ;
                    convertView.setTag(findGDHolder);
                }
                FindGDHolder findGDHolder = (FindGDHolder) convertView.getTag() ;
                String entry3 = map.get(String.valueOf(position));
                final String[] parts3 = entry3.split("@");
                // The listener is only set on the "more" text view, not on the whole row.
                findGDHolder.gengduo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url ;
                        GengduoFragment fragment ;
                        if (parts3[1].equals("百科")){
                            // The section code passed here (0 for baike, 1 for wenzhang) goes both
                            // into the BbsApi URL and to the fragment. The other two arguments are
                            // fixed at "0" and "10".
                            url = BbsApi.get_bbs_gengduo(title, 0, "0", "10");
                             fragment = new GengduoFragment(title, url, 0);
                            ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
                        }else if (parts3[1].equals("文章")){
                            url = BbsApi.get_bbs_gengduo(title, 1, "0", "10");
                            fragment = new GengduoFragment(title, url, 1);
                            ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
                        }
                    }
                });

            }
            break;
            // Type 3 only inflates its layout and binds nothing.
            case 3: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.find_wenzhang_title, null ,false);
                }
            }
            break;

            // Product title row: it sizes its marker view the same way as the section title row,
            // and has its own "more" link.
            case 4: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.find_chanpin_title, null, false);
                    FindCPHolder findCPHolder = new FindCPHolder();
                    findCPHolder.view = convertView
                            .findViewById(R.id.xian3);
                    findCPHolder.textView = (TextView) convertView.findViewById(R.id.find_CP_title);
                    findCPHolder.gengduo =(TextView) convertView.findViewById(R.id.find_cp_gengduo) ;
                    convertView.setTag(findCPHolder);
                }
                FindCPHolder findCPHolder = (FindCPHolder) convertView.getTag();
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(10, findCPHolder.textView.getMeasuredHeight()); // width ,heigh ;
                findCPHolder.view.setLayoutParams(params);
                // The product "more" link is shown only when the entity's product flag string
                // equals "1"; otherwise it takes no space (GONE).
                if (bbsFindEntity.getChanpinString().equals("1")){
                    findCPHolder.gengduo.setVisibility(View.VISIBLE);
                }else{
                    findCPHolder.gengduo.setVisibility(View.GONE);
                }
                // The listener is set whether or not the link is visible; a GONE view receives no
                // taps.
                findCPHolder.gengduo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the product list only for a non-null, non-empty title, which
                        // becomes the "search_key" argument. Otherwise the tap does nothing.
                        if (title != null && title.length() > 0 ){
                            ItemListFragment fragment = new ItemListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("search_key",title);
                            fragment.setArguments(bundle);
                            ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(fragment,"",context);
                        }
                    }
                });
            }
            break;
            // Single product row: it shows the first one, two or three products from chanpin in
            // three fixed slots.
            case 5: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.find_chanpin, null, false);
                    FindCPMessageHolder findCPMessageHolder = new FindCPMessageHolder();
                    findCPMessageHolder.cp_img1 = (ImageView) convertView.findViewById(R.id.cp_img1);
                    findCPMessageHolder.cp_img2 = (ImageView) convertView.findViewById(R.id.cp_img2);
                    findCPMessageHolder.cp_img3 = (ImageView) convertView.findViewById(R.id.cp_img3);
                    findCPMessageHolder.cp_name1 = (TextView) convertView.findViewById(R.id.cp_name1);
                    findCPMessageHolder.cp_name2 = (TextView) convertView.findViewById(R.id.cp_name2);
                    findCPMessageHolder.cp_name3 = (TextView) convertView.findViewById(R.id.cp_name3);
                    findCPMessageHolder.cp_price1 = (TextView) convertView.findViewById(R.id.cp_price1);
                    findCPMessageHolder.cp_price2 = (TextView) convertView.findViewById(R.id.cp_price2);
                    findCPMessageHolder.cp_price3 = (TextView) convertView.findViewById(R.id.cp_price3);
                    findCPMessageHolder.cp_line1 = (LinearLayout) convertView.findViewById(R.id.cp_line1);
                    findCPMessageHolder.cp_line2 = (LinearLayout) convertView.findViewById(R.id.cp_line2);
                    findCPMessageHolder.cp_line3 = (LinearLayout) convertView.findViewById(R.id.cp_line3);
                    convertView.setTag(findCPMessageHolder);
                }
                FindCPMessageHolder findCPMessageHolder = (FindCPMessageHolder) convertView.getTag();
                // A size of 1 or 2 shows that many slots and makes the rest INVISIBLE. Any other
                // size goes to the last branch, which reads chanpin entries 0, 1 and 2.
                if(chanpin.size() == 1){
                    findCPMessageHolder.cp_line1.setVisibility(View.VISIBLE);
                    findCPMessageHolder.cp_line2.setVisibility(View.INVISIBLE);
                    findCPMessageHolder.cp_line3.setVisibility(View.INVISIBLE);
                    FragmentUtil.setImage(findCPMessageHolder.cp_img1, chanpin.get(0).getGoodThumb());
                    findCPMessageHolder.cp_name1.setText(chanpin.get(0).getGoodName());
                    findCPMessageHolder.cp_price1.setText("￥" + chanpin.get(0).getShopPrice());
                }else if(chanpin.size() == 2){
                    findCPMessageHolder.cp_line1.setVisibility(View.VISIBLE);
                    findCPMessageHolder.cp_line2.setVisibility(View.VISIBLE);
                    findCPMessageHolder.cp_line3.setVisibility(View.INVISIBLE);
                    FragmentUtil.setImage(findCPMessageHolder.cp_img1, chanpin.get(0).getGoodThumb());
                    findCPMessageHolder.cp_name1.setText(chanpin.get(0).getGoodName());
                    findCPMessageHolder.cp_price1.setText("￥" + chanpin.get(0).getShopPrice());
                    FragmentUtil.setImage(findCPMessageHolder.cp_img2, chanpin.get(1).getGoodThumb());
                    findCPMessageHolder.cp_name2.setText(chanpin.get(1).getGoodName());
                    findCPMessageHolder.cp_price2.setText("￥" + chanpin.get(1).getShopPrice());
                }else{
                    // Each shown slot gets the product thumbnail, its name, and the shop price
                    // prefixed with "￥".
                    findCPMessageHolder.cp_line1.setVisibility(View.VISIBLE);
                    findCPMessageHolder.cp_line2.setVisibility(View.VISIBLE);
                    findCPMessageHolder.cp_line3.setVisibility(View.VISIBLE);
                    FragmentUtil.setImage(findCPMessageHolder.cp_img1, chanpin.get(0).getGoodThumb());
                    findCPMessageHolder.cp_name1.setText(chanpin.get(0).getGoodName());
                    findCPMessageHolder.cp_price1.setText("￥" + chanpin.get(0).getShopPrice());
                    FragmentUtil.setImage(findCPMessageHolder.cp_img2, chanpin.get(1).getGoodThumb());
                    findCPMessageHolder.cp_name2.setText(chanpin.get(1).getGoodName());
                    findCPMessageHolder.cp_price2.setText("￥" + chanpin.get(1).getShopPrice());
                    FragmentUtil.setImage(findCPMessageHolder.cp_img3, chanpin.get(2).getGoodThumb());
                    findCPMessageHolder.cp_name3.setText(chanpin.get(2).getGoodName());
                    findCPMessageHolder.cp_price3.setText("￥" + chanpin.get(2).getShopPrice());
                }
            }
            break;

            default:break;

        }
        // Returns the inflated or reused view, now bound for this position.
        return convertView;
    }

    /** 相关百科 、相关文章 */
    private class FindBWHolder{
        /**
         * Holder for the section title layout: the marker view that is resized on each bind, and
         * the title text.
         */
        View view ;
        TextView textView ;
    }

    /** 相关产品标题 */
    private  class FindCPHolder{
        /**
         * Holder for the product title layout: the marker view, the title text, and the product
         * "more" link.
         */
        View view ;
        TextView textView ;
        TextView gengduo ;
    }

    /**
     * Holder for the "more" layout; only its text view takes the click.
     */
    private class FindGDHolder{
        TextView gengduo ;
    }

    /**
     * Holder for a post row: title, summary (content), date (data), the count next to the like
     * icon, the thumbnail strip, the like icon, and thumbnail slots one to three.
     */
    private class FindMessageHolder{
        TextView title ;
        TextView content ;
        TextView data ;
        TextView zan_num ;
        LinearLayout layout ;
        ImageView zan ;
        ImageView one ;
        ImageView two ;
        ImageView three ;

    }
    /**
     * Holder for the product row: for each of the three slots, an image, a name, a price, and the
     * container whose visibility shows or hides that slot.
     */
    private  class FindCPMessageHolder{
        ImageView cp_img1;
        ImageView cp_img2 ;
        ImageView cp_img3 ;
        TextView cp_name1 ;
        TextView cp_name2 ;
        TextView cp_name3 ;
        TextView cp_price1 ;
        TextView cp_price2 ;
        TextView cp_price3 ;
        LinearLayout cp_line1 ;
        LinearLayout cp_line2 ;
        LinearLayout cp_line3 ;


    }
}

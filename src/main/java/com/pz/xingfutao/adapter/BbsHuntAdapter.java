/*
 * Builds the forum search screen's list: an optional search-history section read from
 * XFSharedPreference, a header row, and one row per hot keyword from the strings array. The
 * constructor copies the stored history into savedStrings and num. getCount and getItemViewType
 * turn those into row positions, and getView binds each of the four row types. getItemViewType
 * also writes historyRows, which the hot-keyword branch of getView reads, so it must run before
 * that binding; getView calls it first. Tapping a keyword posts a search and opens BbsFindFragment
 * inside the TabActivity that context must be. Clearing history or tapping a hot keyword swaps in
 * a fresh adapter, which re-reads the stored history.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.BbsFindFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.HashSet;
import java.util.Set;

public class BbsHuntAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Hot keywords, shown in array order after the header row; strings[0] gets the first rank
     * colour.
     */
    private String[] strings;
    /**
     * Number of history rows, ceil(size/2), since each row holds two keywords; written by
     * getItemViewType and read when binding hot-keyword rows. It stays 0 while there is no
     * history.
     */
    int historyRows=0;
    /**
     * Result of the most recently answered search request, as parsed by BbsApi.bbs_find.
     */
    private BbsFindEntity bbsFindEntity;
    /**
     * Copy of the stored search history in the order set.toArray returns it; null when nothing was
     * stored.
     */
    private String[] savedStrings;
    /**
     * Stored history set as read in the constructor; getItemViewType reads its size whenever num
     * is not 0.
     */
    private Set set;
    /**
     * Number of stored history keywords; 0 selects the no-history layout everywhere in this class.
     */
    private int num;
    private ListView listView;
    /**
     * Scratch index used while binding history rows; getView resets it from num and i before each
     * use.
     */
    int count=0;
    public BbsHuntAdapter(Context context, String[] strings, ListView listView)
    {
        this.context=context;
        this.strings=strings;
        this.listView=listView;

        // A null stored list means no history, so num stays 0 and set stays null, and every num==0
        // branch avoids touching set.
        if(XFSharedPreference.getInstance(context).getSearchList()==null){

            num=0;

        }else{
            set=XFSharedPreference.getInstance(context).getSearchList();
            savedStrings=new String[set.size()];
            set.toArray(savedStrings);
            num=savedStrings.length;
            count=num;
        }


        notifyDataSetChanged();
    }

    /**
     * Row count is the history rows plus the fixed rows plus the hot keywords. With history there
     * is a clear row and a header plus ceil(num/2) history rows: num=1 gives strings.length+3,
     * num=4 gives strings.length+2+2, and num=5 gives strings.length+3+2 (three rows, the last
     * holding one keyword). Without history only the header is added.
     */
    @Override
    public int getCount()
    {
        count=num;
        if(num==0){
            return strings.length+1;
        }
        else if(num==1){
            return strings.length+3;
        }
       else if(num%2==0){
           return strings.length+2+num/2;
       }
        else {
           return strings.length+3+num/2;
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

    /**
     * Four layouts, matching the types 0 to 3 returned by getItemViewType; the ListView hands back
     * a recycled view only of the same type.
     */
    @Override
    public int getViewTypeCount() {

        return 4;
    }

    /**
     * Maps a position to 0 (clear-history row), 1 (history row), 2 (header) or 3 (hot keyword).
     * For example, with 3 stored keywords historyRows is 2. Position 0 is then the clear row, 1
     * and 2 are history rows, 3 is the header, and 4 onward show strings[0], strings[1] and so on.
     */
    @Override
    public int getItemViewType(int position) {


        int itemType = -1;

        // Without history the header comes first and hot keywords follow at positions 1 to
        // strings.length.
        if(num==0){
             if(position==0){
                 itemType=2;
             }else if(position<strings.length+1){
                 itemType=3;
             }else{
                 itemType=0;
             }
        }else{
            // number of history rows, two keywords per row
            if(set.size()%2==0){
                 historyRows=set.size()/2;
            }else{
                 historyRows=set.size()/2+1;
            }

            // With history the order is clear row, historyRows history rows, header, then hot keywords
            // starting at position historyRows+2.
            if(position==0){
                itemType=0;
            }else if(position<historyRows+1){
                itemType=1;
            }else if(position<historyRows+2){
                itemType=2;
            }else{
                itemType=3;
            }
        }

        return itemType;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        LayoutInflater inflater=LayoutInflater.from(context);
        // The type picks the layout, and a recycled view always comes back with the same type, so
        // each tag cast below matches the holder stored for that layout.
        switch (getItemViewType(i)){

            case 0:

                // Holders cache child views, so later binds of a recycled row skip findViewById.
                if(view==null){
                    view=inflater.inflate(R.layout.hot_lishi,null,false);

                    LiShiHolder liShiHolder=new LiShiHolder();
                    liShiHolder.clean= (ImageView) view.findViewById(R.id.find_clean);
                    view.setTag(liShiHolder);
                }


                final LiShiHolder liShiHolder= (LiShiHolder) view.getTag();
                liShiHolder.clean.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Set<String> stringSet=new HashSet<>();
                        stringSet=XFSharedPreference.getInstance(context).getSearchList();
                        // The stored set is emptied and written back, not removed, so the new
                        // adapter reads a size of 0 and takes the no-history layout.
                        stringSet.clear();
                        XFSharedPreference.getInstance(context).putSearchList(stringSet);
                        num=0;
                        // A fresh adapter re-reads preferences and recomputes every row position;
                        // setting num alone would leave savedStrings, set and getCount out of
                        // step.
                        listView.setAdapter(new BbsHuntAdapter(context,strings,listView));

                    }
                });

                break;

            case 1:
                if(view==null){
                    view=inflater.inflate(R.layout.hot_lishi_item,null,false);

                    final HotHolder holder = new HotHolder();
                    holder.textView1 = (TextView) view.findViewById(R.id.text1);
                    holder.textView2 = (TextView) view.findViewById(R.id.text2);
                    view.setTag(holder);

                }

                final HotHolder holder  = (HotHolder) view.getTag();
                // Row i reads from its own position, so rows bind right in any order (scrolling
                // back up binds them bottom-up).
                count=num-i+1;

                // A single keyword fills only the left cell; the right cell is hidden but keeps
                // its space.
                if(num==1){
                    holder.textView1.setText(savedStrings[0]);
                    holder.textView2.setVisibility(View.INVISIBLE);
                }
                else if(num%2==0){
                    // Keywords are read from the end of savedStrings, each row two further back.
                    if(i-1<num/2)
                    {
                        // Visibility is set on every bind because a recycled row may come from one
                        // that hid the right cell.
                        holder.textView2.setVisibility(View.VISIBLE);
                        // Row i shows savedStrings[num-2i+1] and savedStrings[num-2i]: with num=4,
                        // row 1 shows indexes 3 and 2 and row 2 shows 1 and 0. The decrement below
                        // changes only the field, which the next bind resets.
                        holder.textView1.setText(savedStrings[count-i]);
                        holder.textView2.setText(savedStrings[count-i - 1]);
                        count--;
                    }
                }

                else if(num%2!=0){
                    // Odd counts pair the first num/2 rows the same way: with num=5, rows 1 and 2
                    // show indexes 4,3 and 2,1, and row 3 falls to the else branch.
                    if(i-1<num/2){
                        holder.textView2.setVisibility(View.VISIBLE);
                        holder.textView1.setText(savedStrings[count-i]);
                        holder.textView2.setText(savedStrings[count-i - 1]);
                        count--;
                    }

                    else {
                        // For the last odd row, count-i equals num-2i+1, which is 0 for num=5 and
                        // i=3, so the row shows the first stored keyword alone.
                        holder.textView1.setText(savedStrings[count-i]);

                        holder.textView2.setVisibility(View.INVISIBLE);
                    }

                }



                // The listener reads the cell's text at click time, so it follows whatever keyword
                // the recycled view was last bound to.
                holder.textView1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String keyWord = holder.textView1.getText().toString();
                        String url = BbsApi.get_bbs_find(keyWord);


                        // The search is a POST to the URL built from the keyword, with no error
                        // listener; only a delivered response opens the results.
                        NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                // context is cast to TabActivity, so this adapter must be built
                                // with that activity. The results fragment opens on top of its
                                // last fragment with back navigation.
                                bbsFindEntity = BbsApi.bbs_find(response);
                                BbsFindFragment bbsFindFragment = new BbsFindFragment(holder.textView1.getText().toString(), bbsFindEntity);
                                ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(bbsFindFragment, "", context);

                            }
                        }, null);

                    }




                });
                // Same search flow as the left cell, using the right cell's keyword.
                holder.textView2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {


                        String keyWord = holder.textView2.getText().toString();
                        String url = BbsApi.get_bbs_find(keyWord);


                        NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                Log.e("wzc","sssss "+response);
                                bbsFindEntity = BbsApi.bbs_find(response);
                                BbsFindFragment bbsFindFragment = new BbsFindFragment(holder.textView2.getText().toString(), bbsFindEntity);
                                ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(bbsFindFragment, "", context);

                            }
                        }, null);


                    }
                });


                break;

            // The header has no bound data, so it is only inflated.
            case 2:

                if(view==null){
                    view=inflater.inflate(R.layout.hothunt,null,false);

                }
                break;
            case 3:

                if(view==null){
                    view=inflater.inflate(R.layout.hothunt_item,null,false);
                    final HuntHolder huntHolder = new HuntHolder();
                    huntHolder.rank = (TextView) view.findViewById(R.id.num);
                    huntHolder.title = (TextView) view.findViewById(R.id.hot_title);
                    huntHolder.layout = (RelativeLayout) view.findViewById(R.id.hunt_layout);
                    view.setTag(huntHolder);

                }

                final HuntHolder huntHolder= (HuntHolder) view.getTag();

                // Rank colours go to the first three hot keywords. The offsets differ because,
                // with history, the keywords start after the clear row, the history rows and the
                // header.
                if(num==0){
                    if(i-1==0){
                        huntHolder.rank.setBackgroundResource(R.color.hunt1);
                    }
                    if(i-1==1){
                        huntHolder.rank.setBackgroundResource(R.color.hunt2);
                    }
                    if(i-1==2){
                        huntHolder.rank.setBackgroundResource(R.color.hunt3);
                    }

                    // Without history historyRows stays 0, so position 1 maps to strings[0].
                    huntHolder.title.setText(strings[i-(historyRows+1)]);
                }else{
                    // historyRows was set by the getItemViewType(i) call at the top of getView, so
                    // position historyRows+2 maps to strings[0].
                    if(i-(historyRows+2)==0){
                        huntHolder.rank.setBackgroundResource(R.color.hunt1);
                    }
                    if(i-(historyRows+2)==1){
                        huntHolder.rank.setBackgroundResource(R.color.hunt2);
                    }
                    if(i-(historyRows+2)==2){
                        huntHolder.rank.setBackgroundResource(R.color.hunt3);
                    }

                    huntHolder.title.setText(strings[i-(historyRows+2)]);
                }
                // Tapping a hot keyword records it in history, searches for it, then rebuilds the
                // list.
                huntHolder.layout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {




                        // With no stored list a new set is created; otherwise the keyword is added
                        // to the stored set, where a keyword already present is not added twice.
                        // The set is written back in both cases.
                        if(XFSharedPreference.getInstance(context).getSearchList()==null){
                            Set<String> stringSet=new HashSet<>();
                            stringSet.add(huntHolder.title.getText().toString());

                            XFSharedPreference.getInstance(context).putSearchList(stringSet);
                        }else{
                            Set<String> stringSet=new HashSet<>();
                            stringSet=XFSharedPreference.getInstance(context).getSearchList();
                            stringSet.add(huntHolder.title.getText().toString());
                            XFSharedPreference.getInstance(context).putSearchList(stringSet);
                        }

                        String keyWord=huntHolder.title.getText().toString();
                        String url =BbsApi.get_bbs_find(keyWord);

                        // Same search request and results navigation as the history cells.
                        NetworkHandler.getInstance(context).stringRequest(Request.Method.POST, url, new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                bbsFindEntity  = BbsApi.bbs_find(response);
                                BbsFindFragment bbsFindFragment = new BbsFindFragment(huntHolder.title.getText().toString(), bbsFindEntity);
                                ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(bbsFindFragment, "", context);

                            }
                        }, null);


                        // The adapter is replaced right after the request is sent, not in the
                        // response, so the keyword appears in history even if the search never
                        // answers.
                        listView.setAdapter(new BbsHuntAdapter(context, strings, listView));

                    }
                });


                break;
        }
        return view;
    }


    /**
     * Views of one history row: the left and right keyword cells.
     */
    private class HotHolder{

        TextView textView1;
        TextView textView2;

    }



    /**
     * The clear-history row's button.
     */
    private class LiShiHolder{

        ImageView clean;

    }
    /**
     * Hot-keyword row: rank badge, title and the tappable container.
     */
    private class HuntHolder{

        TextView rank;
        TextView title;
        RelativeLayout layout;

    }



}

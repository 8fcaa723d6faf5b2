/*
 * Lists the user's bonuses, one row per BbsBonus, followed by a single row holding a WebView that
 * loads a bundled HTML page. Each bonus row shows the amount and the expiry, plus a button that
 * opens the store tab. getItemViewType splits positions at list.size(), so the web row always
 * comes last and still appears when the list is empty.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pz.xingfutao.entities.BbsBonus;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabStoreFragment;
import com.pz.xingfutao.utils.TimeUtil;
import com.zh.dayifu.R;

import java.util.List;

public class BbsMyBonusAdapter extends BaseAdapter
{
    private List<BbsBonus> list;
    private Context context;

    public BbsMyBonusAdapter(List<BbsBonus> list, Context context)
    {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // One extra position for the trailing web row.
        return list.size()+1;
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

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        if(position<list.size()){
            return 0;
        }else
            return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {

        LayoutInflater inflater=LayoutInflater.from(context);
        switch (getItemViewType(i)){

            case 0:
                if(view==null){
                   view=inflater.inflate(R.layout.bbs_exchange_down,null,false);

                    BonusHolder bonusHolder = new BonusHolder();
                    bonusHolder.money = (TextView) view.findViewById(R.id.youhui_money);
                    bonusHolder.useButton = (TextView) view.findViewById(R.id.youhui_duihuan);
                    bonusHolder.expiryLabel = (TextView) view.findViewById(R.id.youhui_jifen);
                    bonusHolder.expiryDate = (TextView) view.findViewById(R.id.youhui_jifen2);

                      view.setTag(bonusHolder);
                }

                BonusHolder bonusHolder = (BonusHolder) view.getTag();



                bonusHolder.money.setText(list.get(i).getMoney());

                bonusHolder.useButton.setText("立即使用");
                // The button always opens a new TabStoreFragment on top of the TabActivity's last
                // fragment, so context must be that activity.
                bonusHolder.useButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TabStoreFragment tabStoreFragment = new TabStoreFragment();
                        ((TabActivity) context).getLastFragment().startFragmentWithBackEnabled(tabStoreFragment, "", context);
                    }
                });

                // use_end_date is in seconds and is scaled to milliseconds before comparing with
                // the clock: a value of 60 means 60000 ms after the epoch. A non-numeric value
                // makes Long.parseLong throw.
                if (System.currentTimeMillis() > Long.parseLong(list.get(i).getUse_end_date()) * 1000) {
                    // Both branches set the label's visibility because rows are recycled between
                    // expired and valid bonuses.
                    bonusHolder.expiryLabel.setVisibility(View.GONE);
                    bonusHolder.expiryDate.setText("已过期");
                } else {
                    bonusHolder.expiryLabel.setVisibility(View.VISIBLE);
                    bonusHolder.expiryLabel.setText("有效期至：");
                    bonusHolder.expiryDate.setText(TimeUtil.getTime(list.get(i).getUse_end_date()));
                }

                break;

            case 1:

                if(view==null){

                    view=inflater.inflate(R.layout.bbs_exchange_web,null,false);

                    WebHolder webHolder=new WebHolder();
                          webHolder.view=(WebView)view.findViewById(R.id.bbs_web);
                          view.setTag(webHolder);

                }
                WebHolder webHolder = (WebHolder) view.getTag();
                // The page ships in the app's assets. JavaScript, zoom and file access are enabled
                // before loading, and loadUrl runs on every bind of this row, so the page reloads
                // each time.
                String url = "file:///android_asset/myhongbao.html";

                webHolder.view.getSettings().setJavaScriptEnabled(true);
                webHolder.view.getSettings().setSupportZoom(true);
                webHolder.view.getSettings().setAllowFileAccess(true);

                webHolder.view.loadUrl(url);

                break;


        }
        return view;
    }



    private class BonusHolder{

        TextView money;
        TextView useButton;
        TextView expiryLabel;
        TextView expiryDate;

    }

    private class WebHolder{

        WebView view;

    }
}

/*
 * Pages through full-size images whose URLs come in the "imgList" argument, starting at the
 * "position" argument, with an "n/total" counter and a download button for the shown image. The
 * arguments must include imgList; position defaults to 0 when absent. onActivityCreated makes one
 * ImageView per URL. The adapter loads a URL into its ImageView when that page is instantiated and
 * removes the view when the page is destroyed. Each page change updates the counter and rebinds
 * the download button to the new index.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情-大图看图
 *
 */
public class PostDetailImgFragment extends BaseBackButtonFragment {

    private ImageView imgdown;
    private ViewPager vPager;
    private int position = 0;
    private ArrayList<String> imgList;
    private DrawerLayout drawerLayout;
    private List<ImageView> imageViews;
    private TextView textView;

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_post_detail_img);

        imgdown = (ImageView) content.findViewById(R.id.detail_img_down);

        vPager = (ViewPager) content.findViewById(R.id.detail_img_viewpager);

        textView = (TextView) content.findViewById(R.id.detail_img_count);

        hideTitleBar();

        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        imgList = bundle.getStringArrayList("imgList");

        imageViews = new ArrayList<ImageView>();

        ImageView imageView = null;
        for (int i = 0; i < imgList.size(); i++) {
            imageView = new ImageView(getActivity());
            imageViews.add(imageView);
        }

        vPager.setAdapter(new ViewPagerAdapter());

        // The counter is 1-based: starting position 2 among 5 images shows "3/5".
        textView.setText((position + 1) + "/" + imgList.size());
        // 设置图片
        vPager.setCurrentItem(position);

        /** 滑动图片事件的监听 */
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                textView.setText((arg0 + 1) + "/"
                        + imgList.size());
                // A new DownOnClick bound to the selected index replaces the previous listener.
                imgdown.setOnClickListener(new DownOnClick(arg0));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        setStatus(4);
        // The listener is set after setCurrentItem, so it never fires for the starting page, and
        // the download button must be bound to that page here.
        imgdown.setOnClickListener(new DownOnClick(position));

    }

    /**
     * Holds the page index fixed when created; a click downloads that index's URL from imgList.
     */
    private final class DownOnClick implements View.OnClickListener {
        private int index;

        public DownOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            String url = imgList.get(index);
            NetworkHandler.getInstance(getActivity()).downImage(url);
        }
    }

    /**
     * viewpager适配器
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per URL, since imageViews was filled to imgList.size().
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its ImageView, which instantiateItem returns as the page
            // object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViews.get(position));
        }

        /**
         * 载入当前位置的图片
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // The same pre-built ImageView is reused for its position, and its image is requested
            // again each time the page is instantiated; destroyItem removes it so it can be added
            // back.
            ImageView imageView = imageViews.get(position);
            NetworkHandler.getInstance(getActivity()).imageRequest(imgList.get(position), imageView);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }
    }

}

/*
 * Builds the About page after the base class has set up the back-button title: it inflates the
 * about layout, shows the app version and wires two links. Each link opens a WebViewFragment whose
 * "title" and "url" Bundle arguments choose what it shows.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

public class AboutFragment extends BaseBackButtonFragment {

    private TextView unionUrl;
    private TextView version;
    private View copyRight;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs the base setup first, which configures the back button before this page sets its
        // status, content and title.
        super.onActivityCreated(savedInstanceState);

        setStatus(4);
        setContentView(R.layout.fragment_about);
        getTitleView().setText(getString(R.string.title_about));

        // Views are looked up in content, so setContentView must run before these lookups.
        unionUrl = (TextView) content.findViewById(R.id.union_url);
        unionUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewFragment fragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "幸福淘联盟");
                bundle.putString("url", "http://union.example");
                fragment.setArguments(bundle);
                // Opens the union page as a new fragment with back navigation enabled.
                startFragmentWithBackEnabled(fragment, "", AboutFragment.this.getActivity());
            }
        });

        version = (TextView) content.findViewById(R.id.version);
        version.setText("当前版本 " + XFApplication.getInstance().getAppVersionName());

        copyRight = content.findViewById(R.id.copyright);
        copyRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AboutFragment.this.getActivity() instanceof TabActivity){
                    final WebViewFragment fragment = new WebViewFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putString("url", "http://m.shop.example/copyright.html");
                    bundle.putString("title", "版权");
                    fragment.setArguments(bundle);
                    ((TabActivity)AboutFragment.this.getActivity()).getLastFragment().
                            startFragmentWithBackEnabled(fragment, "", AboutFragment.this.getActivity());
                }
            }
        });

    }
}

package com.pz.xingfutao.ui.base;

import android.os.Bundle;
import android.view.View;

import com.zh.dayifu.R;

/**
 * A fragment with a back arrow button on the title.
 * The back arrow button calls {@code dismiss()} when clicked.
 */
public class BaseBackButtonFragment extends BaseTitleFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the parent setup, so the icon and listener set below replace any the parent
        // gave the left button.
        setMode(3);
        //set left button
        getLeftButton().setImageResource(R.drawable.selector_title_button_back);
        //set the click event when back button clicked
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //dismiss this fragment
                dismiss();
            }
        });
    }
}

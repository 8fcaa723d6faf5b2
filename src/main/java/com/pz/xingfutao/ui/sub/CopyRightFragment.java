/*
 * Adds nothing to BaseBackButtonFragment; all behaviour is inherited.
 */
package com.pz.xingfutao.ui.sub;

import com.pz.xingfutao.ui.base.BaseBackButtonFragment;

public class CopyRightFragment extends BaseBackButtonFragment {

}

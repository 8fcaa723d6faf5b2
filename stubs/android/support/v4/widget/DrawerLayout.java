// Stand-in for android.support.v4.widget.DrawerLayout (support-v4 r13+, not served): not the library's code.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app only declares a field of this type (PostDetailImgFragment); a plain layout serves.
 */
public class DrawerLayout extends FrameLayout {

	/**
	 * Unlike the library's, this holds no sliding drawers.
	 */
	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

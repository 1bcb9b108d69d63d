package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the icon ad SDK's cell, which is not part of this project. There is no ad server:
 * setIconContent hands the cell the content that the server would send. A click on a cell that
 * shows content opens its URL through its loader.
 */
public class IconCell extends View {
	private static final String TAG = "IconCell";

	private IconLoader<?> mIconLoader;
	private IconContent mIconContent;

	public IconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void addToIconLoader(IconLoader<?> iconLoader) {
		mIconLoader = iconLoader;
		Log.i(TAG, getId() + " addToIconLoader");
	}

	public void setTitleTextSize(float size) {
		Log.i(TAG, getId() + " setTitleTextSize " + size);
	}

	public void setTitleColor(int color) {
		Log.i(TAG, getId() + " setTitleColor " + Integer.toHexString(color));
	}

	public void setTitleShadowColor(int color) {
		Log.i(TAG, getId() + " setTitleShadowColor " + Integer.toHexString(color));
	}

	public void setIconContent(IconContent content) {
		mIconContent = content;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mIconContent != null && mIconLoader != null) {
			mIconLoader.openURL(mIconContent.getURL());
			return true;
		}
		return handled;
	}
}

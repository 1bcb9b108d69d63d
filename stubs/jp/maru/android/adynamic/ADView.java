package jp.maru.android.adynamic;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ADynamic ad SDK's view, which is not part of this project.
 */
public class ADView extends FrameLayout {
	public ADView(Context context) {
		super(context);
	}
}

/*
 * An IconCell that also keeps the last content given to setIconContent, so callers can read it
 * back through getMyIconContent. The value is null until the first call.
 */
package jp.maru.android.nativecode;

import android.content.Context;
import android.util.AttributeSet;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconContent;

/**
 * The icon cell that the ast_layout_* layouts hold. It keeps the content it shows so that
 * NativeCodeAD's touch listener can read the tapped cell's title.
 */
public class MaruAppIconCell extends IconCell {
	private IconContent _myIconContent = null;

	public MaruAppIconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setIconContent(IconContent content) {
		super.setIconContent(content);
		_myIconContent = content;
	}

	public IconContent getMyIconContent() {
		return _myIconContent;
	}
}

package jp.maru.mrd;

/**
 * Stand-in for the icon ad SDK's content of one icon, which is not part of this project.
 */
public class IconContent {
	private final String mTitle;
	private final String mURL;

	public IconContent(String title, String url) {
		mTitle = title;
		mURL = url;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getURL() {
		return mURL;
	}
}

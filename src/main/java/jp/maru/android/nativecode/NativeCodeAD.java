/*
 * Builds and drives a set of ad views layered over an Android activity: a centered FrameLayout
 * container sized to the design aspect ratio, an AD banner, two Bead interstitials, a GameFeat
 * controller, and two IconLoader-backed icon-cell panels (title and result). The host must set the
 * static _activity first; each init and display method does nothing while it is null. initAll runs
 * the init steps, which post their view work to the UI thread and store what they create on the
 * single shared instance from sharedManager(). The display, pause and resume methods then toggle
 * those views, using the static astStatus to remember which icon panel was shown. Settings such as
 * ad URLs and icon IDs come from manifest meta-data, with separate debug keys chosen by _debug.
 */
package jp.maru.android.nativecode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URISyntaxException;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.beyond.bead.Bead;
import jp.maru.android.adynamic.AD;
import jp.maru.android.adynamic.ADView;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconLoader;

/**
 * ネイティブ広告（Unity非依存）
 */
public class NativeCodeAD {
	/**
	 * Values stored in astStatus to record which icon panel displayAst or displayAstForResult last
	 * showed; 0 means none.
	 */
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_RESULT = 2;
	/**
	 * Tag on the AD container so other methods can find it with findViewWithTag; the boxed Integer
	 * 1 is matched by equals.
	 */
	private static final int TAG_ADYCONTAINER = 1;

	// デザイン解像度(default値)
	private static int _designResolutionSizeWidth = 640;
	/**
	 * Defaults are replaced only when initAll receives a positive width and a positive height.
	 */
	private static int _designResolutionSizeHeight = 1024;

	/**
	 * Must be assigned by the host before any init or display call, since every UI method checks
	 * it for null and then posts to its UI thread.
	 */
	public static Activity _activity = null;
	/**
	 * Nonzero selects the *_debug meta-data keys; exactly 1 also changes the Bead session setting
	 * in initBead, and nonzero skips the conversion broadcast.
	 */
	private static int _debug = 0;
    /**
     * Static reference to the live AD, kept so initADynamic can destroy the old one and
     * updateAdynamicGravity can reach its view.
     */
    static AD mAD = null;

	/**
	 * SDK level is read once and used to pick between newer and older platform calls.
	 */
	private static int _sdkInt = Build.VERSION.SDK_INT;
	private static NativeCodeAD _instance = null;

	/**
	 * Lazily built by getViewContainer and reset to null by initViewContainer; every ad view is
	 * added into it.
	 */
	private static FrameLayout _viewContainer = null;
	
	/**
	 * Both accessor pairs below read and write this same field.
	 */
	private int _marginW =  0 ;
	private int _marginH =   0 ;
	private AD        _ad = null;
	private FrameLayout   _adView=null;
	
	/**
	 * GameFeat controller stored by initADynamic and used by the URL opener when the "おすすめゲーム"
	 * cell is tapped.
	 */
	private GameFeatAppController _gfAppController;
	private Bead _bead = null;
	/**
	 * Second Bead started with startOptionalAd; the URL opener shows it when the "イチオシアプリ" cell is
	 * tapped.
	 */
	private Bead _optBead = null;

	/**
	 * Written by the icon cells' touch listeners on ACTION_UP and read, then cleared, by
	 * URLOpenerNativeCodeAD.openURL to choose how a tap is handled.
	 */
	private static String _touchedIconCellTitle = null;

	private NativeCodeAD() {
	}

	public void setMarginW(int MarginW){
		_marginW = MarginW;
	}
	
	public int getMarginW(){
		return _marginW;
	}

	public void setMarginH(int MarginH){
		_marginH = MarginH;
	}
	
	public int getMarginH(){
		return _marginH;
	}
	
	/**
	 * Creates the instance on first call; after releaseSharedManager the next call returns a new,
	 * empty instance.
	 */
	public static NativeCodeAD sharedManager() {
		if (_instance == null) {
			_instance = new NativeCodeAD();
		}
		return _instance;
	}

	/**
	 * Shuts down what the instance holds (AD, both icon loaders, the main Bead), then drops it;
	 * the static mAD and the view container are not cleared here.
	 */
	public static void releaseSharedManager() {
		if (_instance != null) {
			if (_instance.getAD() != null) {
				_instance.getAD().onInactivate();
				_instance.getAD().destroy();
			}
			
			if (_instance.getIconLoader() != null) {
				_instance.getIconLoader().stopLoading();
				_instance.setIconLoader(null);
			}
			if (_instance.getIconLoaderForResult() != null) {
				_instance.getIconLoaderForResult().stopLoading();
				_instance.setIconLoaderForResult(null);
			}
			if (_instance.getBead() != null) {
				_instance.getBead().endAd();
			}
		}
		_instance = null;
	}

	public int get_marginW(){
		return _marginW;
	}

	public void set_marginW(int MarginW){
		_marginW = MarginW;
	}
	
	public int get_marginH(){
		return _marginH;
	}

	public void set_marginH(int MarginH){
		_marginH = MarginH;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static FrameLayout getViewContainer() {
		if (_viewContainer == null) {
			_viewContainer=new FrameLayout(_activity.getApplicationContext());
			DisplayMetrics dm = null;
			float DISPLAY_W=0; 
			float DISPLAY_H=0;
			
			// On API 19 and up, getRealMetrics is reached by reflection so the size includes
			// system decoration; any failure leaves dm null and falls back to resource metrics
			// below.
			if (_sdkInt >= Build.VERSION_CODES.KITKAT){
				Display display = _activity.getWindowManager().getDefaultDisplay();
				// API level 19 or higher: use getRealMetrics of display (includes decor view)
				try {
					Class disp = Class.forName("android.view.Display");
					Method mGRM = disp.getMethod("getRealMetrics", new Class[] { DisplayMetrics.class });
					dm = new DisplayMetrics();
					mGRM.invoke(display, dm);
				} catch (Exception e) {
					dm = null;
				}
			}
			
			if (dm == null) {
				dm = _activity.getResources().getDisplayMetrics();
			}
			if (dm != null) {
				DISPLAY_W = dm.widthPixels;
				DISPLAY_H = dm.heightPixels;
			}
			
			int designResolutionSizeWidth = _designResolutionSizeWidth;
			int designResolutionSizeHeight = _designResolutionSizeHeight;
			
			int orientation = _activity.getResources().getConfiguration().orientation;
			if(Configuration.ORIENTATION_LANDSCAPE == orientation) {
				designResolutionSizeWidth = _designResolutionSizeHeight;
				designResolutionSizeHeight = _designResolutionSizeWidth;
			}
			
			// The ratio is always longer over shorter, so it is at least 1; with the 640x1024
			// default it is 1024/640 = 1.6.
			float longer = Math.max(designResolutionSizeWidth, designResolutionSizeHeight);
			float shorter = Math.min(designResolutionSizeWidth, designResolutionSizeHeight);
			float aspectRatio = longer / shorter;
			
            float resolutionW, resolutionH;
            // Example, portrait 1080x1920 display with ratio 1.6: W = 1920/1.6 = 1200, H =
            // 1080*1.6 = 1728; the clamp below gives 1080x1728, centered.
            if(DISPLAY_W > DISPLAY_H) {
                resolutionW = DISPLAY_H * aspectRatio;
                resolutionH = DISPLAY_W / aspectRatio;
            } else {
                resolutionW = DISPLAY_H / aspectRatio;
                resolutionH = DISPLAY_W * aspectRatio;
            }
            
            // Clamping keeps the container inside the screen, so one axis fills the display and
            // the other is letterboxed.
            resolutionW = Math.min(resolutionW, DISPLAY_W);
            resolutionH = Math.min(resolutionH, DISPLAY_H);

			FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams((int)resolutionW, (int)resolutionH);
			framelayout_params.gravity = Gravity.CENTER;
			_viewContainer.setLayoutParams(framelayout_params);
		}
		return _viewContainer;
	}

	public void setAD(AD ad) {
		_ad = ad;
	}
	
	public AD getAD() {
		return _ad;
	}

	public void setADView(FrameLayout ADView) {
		_adView = ADView;
	}
	
	public FrameLayout getADView() {
		return _adView;
	}

	@SuppressWarnings("deprecation")
	public static void initAll(int iDesignResolutionSizeWidth, int iDesignResolutionSizeHeight, int debug) {
		_debug = debug;

		if (iDesignResolutionSizeWidth > 0
		 && iDesignResolutionSizeHeight > 0) {
			_designResolutionSizeWidth = iDesignResolutionSizeWidth;
			_designResolutionSizeHeight = iDesignResolutionSizeHeight;
		}
		
		// On the UI thread, detaches any previous container from its parent, builds a new one, and
		// adds it to the activity's content view.
		initViewContainer();
		initADynamic();
		initBead();
		initAst();
	}

	@SuppressWarnings("deprecation")
	public static void initViewContainer() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_viewContainer != null
					 && _viewContainer.getParent() != null) {
						((ViewGroup)_viewContainer.getParent()).removeView(_viewContainer);
					}
					_viewContainer = null;
					FrameLayout viewContainer = getViewContainer();
					
					((ViewGroup)_activity.findViewById(android.R.id.content)).addView(viewContainer);
				}
			});
		}
	}

	/**
	 * The ad URL is chosen by _debug from meta-data; if meta-data or the URL is missing, no AD is
	 * built, but GameFeat is still activated.
	 */
	public static void initADynamic() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Bundle metaData = getMetaData(_activity);
					if (metaData != null) {
						String strAdyUrl;
						if (_debug == 0) {
							strAdyUrl = metaData.getString("ady_url");
						} else {
							strAdyUrl = metaData.getString("ady_url_debug");
						}
						if (strAdyUrl != null) {
							// The static provider URL is assigned before new AD(...) is created.
							AD.ADPROVIDER_URL = strAdyUrl;
							NativeCodeAD nac = NativeCodeAD.sharedManager();
							if(mAD != null) {
								// Destroying the previous AD keeps repeated init calls from
								// leaving two live instances.
								mAD.destroy();
							}
							mAD = new AD(_activity);
							nac.setAD(mAD);
							FrameLayout frame = (FrameLayout) mAD.getADView();
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT); 
							frame.setLayoutParams(params);
							Resources resources = _activity.getResources();
							int resId_ly_container =resources.getIdentifier("ady_layout", "layout", _activity.getPackageName());
							// attachToRoot is false, so the layout is attached only by the
							// explicit addView below. If the app has no ady_layout, the ad view
							// itself becomes the tagged container.
							FrameLayout ly_mes = null;
							if (resId_ly_container != 0) {
								ly_mes = (FrameLayout)_activity.getLayoutInflater().inflate(resId_ly_container, getViewContainer(),false);
							}
							if (ly_mes == null) {
								ly_mes = frame;
							} else {
								ly_mes.addView(frame);
							}
							// Whichever view ends up as ly_mes carries the tag, so displayADynamic
							// and updateAdynamicGravity find the outer container, not the inner AD
							// view.
							ly_mes.setTag(TAG_ADYCONTAINER);
							getViewContainer().addView(ly_mes);
							nac.setADView(ly_mes);
						}
					}

					// GameFeat
					GameFeatAppController gfAppController = new GameFeatAppController();
					gfAppController.activateGF(_activity,false,false, false);
					NativeCodeAD nac = NativeCodeAD.sharedManager();
					nac.setGameFeatAppController(gfAppController);
				}
			});
		}
	}

	/**
	 * INVISIBLE hides the ad but keeps its space in the layout; GONE is not used here.
	 */
	public static void displayADynamic(final boolean is_display) {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					ViewGroup ly_container = (ViewGroup)getViewContainer().findViewWithTag(TAG_ADYCONTAINER);
					if (ly_container == null) return;
					ly_container.setVisibility(is_display ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Accepts "vertical" or "vertical|horizontal", for example "bottom|center", which yields
	 * BOTTOM | CENTER_HORIZONTAL; unknown words add no bits.
	 */
	public static void updateAdynamicGravity(final String verticalGravity) {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {

					ViewGroup ly_container = (ViewGroup)getViewContainer().findViewWithTag(TAG_ADYCONTAINER);
					if (ly_container == null) return;

					// Hidden while its gravity changes, then shown again by the delayed runnable
					// below.
					ly_container.setVisibility(View.GONE);

					ADView mesView = (ADView)mAD.getADView();

					ViewGroup.LayoutParams mesParams;
					ViewGroup.LayoutParams containerParams;
					// When no ady_layout was inflated the container is the AD view itself, so the
					// same params are used for both.
					if(mesView != ly_container) {
						mesParams = mesView.getLayoutParams();
						containerParams = ly_container.getLayoutParams();
					}
					else {
						mesParams = ly_container.getLayoutParams();
						containerParams = ly_container.getLayoutParams();
					}

					if (mesParams != null
					 && containerParams != null) {
						if (verticalGravity != null) {
							String horizonal = null;
							String vertical = verticalGravity;
							// With no "|" the whole string is the vertical part and horizonal
							// stays null, so only TOP or BOTTOM can be set.
							int pos = verticalGravity.indexOf("|");
							if (pos >= 0) {
								vertical = verticalGravity.substring(0, pos);
								horizonal = verticalGravity.substring(pos + 1, verticalGravity.length());
							}

							int gravity = 0;

							if ("top".equals(vertical)) {
								gravity = gravity | Gravity.TOP;
							} else if ("bottom".equals(vertical)) {
								gravity = gravity | Gravity.BOTTOM;
							}
							if ("left".equals(horizonal)) {
								gravity = gravity | Gravity.LEFT;
							} else if ("center".equals(horizonal)) {
								gravity = gravity | Gravity.CENTER_HORIZONTAL;
							} else if ("right".equals(horizonal)) {
								gravity = gravity | Gravity.RIGHT;
							}

							// Gravity is written only for FrameLayout or LinearLayout params;
							// other params types keep their old gravity.
							if (mesParams instanceof FrameLayout.LayoutParams) {
								((FrameLayout.LayoutParams) mesParams).gravity = gravity;
							} else if (mesParams instanceof LinearLayout.LayoutParams) {
								((LinearLayout.LayoutParams) mesParams).gravity = gravity;
							}

							if (containerParams instanceof FrameLayout.LayoutParams) {
								((FrameLayout.LayoutParams) containerParams).gravity = gravity;
							} else if (containerParams instanceof LinearLayout.LayoutParams) {
								((LinearLayout.LayoutParams) containerParams).gravity = gravity;
							}
						}
					}

					// After 1000 ms the container is looked up again, made visible, and it and its
					// ImageView children are invalidated to redraw.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							ViewGroup ly_container = (ViewGroup) getViewContainer().findViewWithTag(TAG_ADYCONTAINER);
							if (ly_container == null) return;

							ly_container.setVisibility(View.VISIBLE);

							int count = ly_container.getChildCount();
							for (int idx = 0; idx < count; idx++) {
								View child = ly_container.getChildAt(idx);
								if (child instanceof ImageView) {
									child.invalidate();
								}
							}

							ly_container.invalidate();
						}
					}, 1000);
				}
			});
		}
	}

	public void setGameFeatAppController(GameFeatAppController appController) {
		_gfAppController = appController;
	}
	
	public GameFeatAppController getGameFeatAppController() {
		return _gfAppController;
	}

	public void setBead(Bead bead) {
		_bead = bead;
	}
	
	public Bead getBead() {
		return _bead;
	}

	public void setOptBead(Bead bead) {
		_optBead = bead;
	}
	
	public Bead getOptBead() {
		return _optBead;
	}

	/**
	 * Both Beads are created on the UI thread; the main one is shown by displayBead and the
	 * optional one by the URL opener.
	 */
	public static void initBead() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Bead bead = new Bead(_activity);
					bead.startAd("");
					bead.setDismissOnShow(true);
					NativeCodeAD nac = NativeCodeAD.sharedManager();
					nac.setBead(bead);

					if (_debug == 1) {
						jp.beyond.bead.x.a.b.continuous = 300000; // 5 min
					} else {
						// セッションを維持する時間のセットタイムアウトまでの
						// 時間制限をはずす
						jp.beyond.bead.x.a.b.continuous = Integer.MAX_VALUE;
					}

					Bead optBead = new Bead(_activity);
					optBead.startOptionalAd("");
					optBead.setDismissOnShow(true);
					nac.setOptBead(optBead);
				}
			});
		}
	}

	/**
	 * If no main Bead is stored, the manager is released and the process is ended instead of
	 * showing an ad.
	 */
	public static void displayBead() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NativeCodeAD nac = NativeCodeAD.sharedManager();
					if (nac != null
					 && nac.getBead() != null) {
						nac.getBead().showAd(_activity);
					} else {
						if (nac != null) {
							NativeCodeAD.releaseSharedManager();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
		}
	}

	/**
	 * Runs on the calling thread, and only in non-debug mode with an "ast-promotion" meta-data
	 * value; sends an ordered broadcast with no receiver permission.
	 */
	public static void notificationConversionAst() {
		if (_activity != null
		 && _debug == 0) {
			String strPromoId = null;
			Bundle metaData = getMetaData(_activity);
			if(metaData!=null) {
				strPromoId = metaData.getString("ast-promotion");
			}
			
			if (strPromoId != null) {
				Intent intent = new Intent("jp.maru.mrd.ACTION_CV");
				intent.putExtra("ast-promotion", strPromoId);
				intent.putExtra("src-package", _activity.getPackageName());
				intent.putExtra("timestamp", System.currentTimeMillis());
				_activity.sendOrderedBroadcast(intent, null);
			}
		}
	}
	
	private IconLoader<Integer> _iconLoader;
	private IconLoader<Integer> _iconLoaderForResult;
	private ViewGroup _iconLayout;
	private ViewGroup _iconLayoutForResult;
	
	public void setIconLoader(IconLoader<Integer> iconLoader) {
		_iconLoader = iconLoader;
	}

	public IconLoader<Integer> getIconLoader() {
		return _iconLoader;
	}

	public void setIconLoaderForResult(IconLoader<Integer> iconLoaderForResult) {
		_iconLoaderForResult = iconLoaderForResult;
	}

	public IconLoader<Integer> getIconLoaderForResult() {
		return _iconLoaderForResult;
	}
	
	public void setIconLayout(ViewGroup l){
		_iconLayout = l;
	}

	public ViewGroup getIconLayout(){
		return _iconLayout;
	}
	
	public void setIconLayoutForResult(ViewGroup l){
		_iconLayoutForResult = l;
	}

	public ViewGroup getIconLayoutForResult(){
		return _iconLayoutForResult;
	}

	/**
	 * Routes a tapped icon by the title last stored by a touch listener: two fixed titles open
	 * GameFeat or the optional Bead, and any other title opens the URL.
	 */
	protected static class URLOpenerNativeCodeAD implements IconLoader.URLOpener {
		@Override
		public void openURL(String URLString) {
			if ("おすすめゲーム".equals(_touchedIconCellTitle)) {
				// GameFeat
				NativeCodeAD nac = NativeCodeAD.sharedManager();
				nac.getGameFeatAppController().show(_activity);
			} else if("イチオシアプリ".equals(_touchedIconCellTitle)) {
				// イチオシアプリ用
				NativeCodeAD nac = NativeCodeAD.sharedManager();
				nac.getOptBead().showAd(_activity);
			} else {
				try{
					//if the URL has service for launching activity
					Intent intent = Intent.parseUri(URLString, 0);
					// launch only activities that accept browsable links
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (_sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					//URL has Package Name
					//Set Flag_activity_NEW_TASK to start the other application
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
					// Parse and no-activity errors are ignored, so a bad link does nothing.
					_activity.startActivity(intent);
			
				}catch(URISyntaxException e){
				}catch(ActivityNotFoundException e){
				}
			}
			// Cleared after every open, so a later open without a new touch takes the URL branch.
			_touchedIconCellTitle = null;
		}
	}
	
	/**
	 * Title and result panels are set up the same way from their own meta-data keys; a panel is
	 * skipped when its ID key is missing, and its loader is stored even if no layout resource
	 * exists.
	 */
	public static void initAst() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Bundle metaData = getMetaData(_activity);
					if(metaData != null) {
						IconLoader<Integer> iconloader = null;
						IconLoader<Integer> iconloaderforresult = null;
						NativeCodeAD nac = NativeCodeAD.sharedManager();
						FrameLayout parent = getViewContainer();
						
						Resources resources = _activity.getResources();

						// タイトルのアイコンセル
						{
							Configuration config = resources.getConfiguration();
							String astId;
							if (_debug == 0) {
								astId = metaData.getString("asta_id_title");
							} else {
								astId = metaData.getString("asta_id_title_debug");
							}
							if (astId != null) {
								iconloader = new IconLoader<Integer>(astId,_activity.getApplicationContext());
								// auto update icon cell
								iconloader.setRefreshInterval(15);
								URLOpenerNativeCodeAD URLOpener = new URLOpenerNativeCodeAD();//URLOpener
								iconloader.setURLOpener(URLOpener);
								nac.setIconLoader(iconloader);

								// The layout name depends on the current orientation; landscape
								// uses the *_land variant, and a missing resource gives 0 and
								// skips the layout.
								int resId_iconPort = resources.getIdentifier("ast_layout_top_port", "layout", _activity.getPackageName());
								if(Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
									resId_iconPort = resources.getIdentifier("ast_layout_top_land", "layout", _activity.getPackageName());
								}
								ViewGroup ly;
								if(resId_iconPort != 0){
									ly = (ViewGroup)_activity.getLayoutInflater().inflate(resId_iconPort, parent,false);
									// Added hidden; displayAst or displayAstForResult makes it
									// visible.
									ly.setVisibility(ViewGroup.GONE);
									parent.addView(ly);
									nac.setIconLayout(ly);
									int iconCellTitleFontColor = resources.getIdentifier("iconCell_top_titleFontColor", "color", _activity.getPackageName());
									int iconCellTitleFontShadow = resources.getIdentifier("iconCell_top_isShadowEnable", "bool", _activity.getPackageName());
									int iconCellTitleFontShadowColor = resources.getIdentifier("iconCell_top_shadowFontColor", "color", _activity.getPackageName());
									// setup icon cells
									NativeCodeAD.sharedManager().initIconCellLayout(ly, iconloader, iconCellTitleFontColor, iconCellTitleFontShadow, iconCellTitleFontShadowColor);
								}
							}
						}
						// リザルトのアイコンセル
						{
							Configuration config = resources.getConfiguration();
							String astId;
							if (_debug == 0) {
								astId = metaData.getString("asta_id_result");
							} else {
								astId = metaData.getString("asta_id_result_debug");
							}
							if (astId != null) {
								iconloaderforresult = new IconLoader<Integer>(astId,_activity.getApplicationContext());
								// auto update icon cell
								iconloaderforresult.setRefreshInterval(15);
								URLOpenerNativeCodeAD URLOpener = new URLOpenerNativeCodeAD();//URLOpener
								iconloaderforresult.setURLOpener(URLOpener);		
								nac.setIconLoaderForResult(iconloaderforresult);

								int resId_iconPort = resources.getIdentifier("ast_layout_result_port", "layout", _activity.getPackageName());
								if(Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
									resId_iconPort = resources.getIdentifier("ast_layout_result_land", "layout", _activity.getPackageName());
								}
								ViewGroup ly;
								if(resId_iconPort != 0){
									ly = (ViewGroup)_activity.getLayoutInflater().inflate(resId_iconPort, parent,false);
									ly.setVisibility(ViewGroup.GONE);
									parent.addView(ly);
									nac.setIconLayoutForResult(ly);
									int iconCellTitleFontColor = resources.getIdentifier("iconCell_result_titleFontColor", "color", _activity.getPackageName());
									int iconCellTitleFontShadow = resources.getIdentifier("iconCell_result_isShadowEnable", "bool", _activity.getPackageName());
									int iconCellTitleFontShadowColor = resources.getIdentifier("iconCell_result_shadowFontColor", "color", _activity.getPackageName());
									// setup icon cells
									NativeCodeAD.sharedManager().initIconCellLayout(ly, iconloaderforresult, iconCellTitleFontColor, iconCellTitleFontShadow, iconCellTitleFontShadowColor);
								}
							}
						}
					}
				} 
			});
		}
	}
	
	/**
	 * Binds each IconCell named icon_ad0, icon_ad1, ... in the layout to the loader and styles its
	 * title; a resource ID of 0 makes the lookup throw NotFoundException, which falls back to the
	 * defaults.
	 */
	private void initIconCellLayout(ViewGroup parent, IconLoader<Integer> iconloader, int iconCellTitleFontColor, int iconCellTitleFontShadow, int iconCellTitleFontShadowColor) {
		Context context = parent.getContext();
		String format = "icon_ad%d";
		Integer iconID;
		Integer iconCellNo = 0;
		
		// 設定値取得
		Resources resources = context.getResources();
		int fontColor = Color.WHITE;
		boolean isShadowEnable = true;	// default is true
		int fontShadowColor = Color.BLACK;
		float dimenFontSize = 11;
		try {
			fontColor = resources.getColor(iconCellTitleFontColor);
		} catch (Resources.NotFoundException e) {
			// Set default
			fontColor = Color.WHITE;
		}
		try {
			isShadowEnable = resources.getBoolean(iconCellTitleFontShadow);
		} catch (Resources.NotFoundException e) {
			// Set default
			isShadowEnable = true;
		}
		try {
			fontShadowColor = resources.getColor(iconCellTitleFontShadowColor);
		} catch (Resources.NotFoundException e) {
			// Set default
			fontShadowColor = Color.BLACK;
		}
		try {
			// The dimension is returned in pixels; a missing IconFontsize keeps 11.
			int iconFontsize = resources.getIdentifier("IconFontsize", "dimen", _activity.getPackageName());
			dimenFontSize = resources.getDimension(iconFontsize);
		} catch (Resources.NotFoundException e) {
			// Set default
			dimenFontSize = 11;
		}
		
		// アイコンセルID毎に処理
		for (;;) {
			String idString = String.format(format, iconCellNo);
			iconID = resources.getIdentifier(idString, "id", context.getPackageName());
			if (iconID == 0) {
				// 指定無し
				break;
			} else {
				final View a_iconView = parent.findViewById(iconID);
				// IDs whose view is not an IconCell are skipped, but the count still advances.
				if (a_iconView instanceof IconCell) {
					IconCell iconCell = (IconCell)a_iconView;
					View.OnTouchListener onTouchListener = new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch( event.getAction() ){
							case  MotionEvent.ACTION_UP:
								MaruAppIconCell iconCell = (MaruAppIconCell)v;
								IconContent iconContent = iconCell.getMyIconContent();
								if(iconContent != null) {
									_touchedIconCellTitle = new String(iconContent.getTitle());
								}
								break;
							}
							// Returning false leaves the event unconsumed, so the cell's own touch
							// handling still runs.
							return false;
						}
					};
					iconCell.setOnTouchListener(onTouchListener);
					iconCell.addToIconLoader(iconloader);
					iconCell.setTitleTextSize(dimenFontSize);
					iconCell.setTitleColor(fontColor);
					// Shadow color is applied only when the shadow flag resource is true or
					// missing.
					if (isShadowEnable) iconCell.setTitleShadowColor(fontShadowColor);
				}
			}
			iconCellNo++;
		}
	}

	/**
	 * Shows the title panel, hides the result panel, starts the title loader, and records
	 * TYPE_TITLE for resumeAst.
	 */
	public static void displayAst() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NativeCodeAD nac = NativeCodeAD.sharedManager();
				if (nac.getIconLayout() != null) nac.getIconLayout().setVisibility(ViewGroup.VISIBLE);
				if (nac.getIconLayoutForResult() != null) nac.getIconLayoutForResult().setVisibility(ViewGroup.GONE);
				if (nac.getIconLoader() != null) nac.getIconLoader().startLoading();
				// Set inside the posted runnable, so astStatus changes only once the UI thread
				// runs it.
				astStatus = TYPE_TITLE;
				}
			});
		}
	}

	public static void displayAstForResult() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NativeCodeAD nac = NativeCodeAD.sharedManager();
				if (nac.getIconLayout() != null) nac.getIconLayout().setVisibility(ViewGroup.GONE);
				if (nac.getIconLayoutForResult() != null) nac.getIconLayoutForResult().setVisibility(ViewGroup.VISIBLE);
				if (nac.getIconLoaderForResult() != null) nac.getIconLoaderForResult().startLoading();
				astStatus = TYPE_RESULT;
				}
			});
		}
		
	}

	public static void nonDisplayAst() {
		if(_activity != null) {
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Resetting to 0 makes a later resumeAst do nothing.
					astStatus = 0;
					NativeCodeAD nac = NativeCodeAD.sharedManager();
					if (nac.getIconLoader() != null) nac.getIconLoader().stopLoading();
					if (nac.getIconLoaderForResult() != null) nac.getIconLoaderForResult().stopLoading();
					if (nac.getIconLayout() != null) nac.getIconLayout().setVisibility(ViewGroup.GONE);
					if (nac.getIconLayoutForResult() != null) nac.getIconLayoutForResult().setVisibility(ViewGroup.GONE);
				}
			});
		}
		
	}
	/**
	 * Holds TYPE_TITLE, TYPE_RESULT or 0; pauseAst leaves it unchanged so resumeAst can restore
	 * the same panel.
	 */
	private static int astStatus = 0;	
	/**
	 * Runs directly on the calling thread rather than being posted, and stops only the panel
	 * recorded in astStatus.
	 */
	public static void pauseAst() {
		NativeCodeAD nac = NativeCodeAD.sharedManager();
		if(astStatus == TYPE_TITLE) {
			if (nac.getIconLoader() != null) nac.getIconLoader().stopLoading();
			if (nac.getIconLayout() != null) nac.getIconLayout().setVisibility(ViewGroup.GONE);
		} else if(astStatus == TYPE_RESULT) {
			if (nac.getIconLoaderForResult() != null) nac.getIconLoaderForResult().stopLoading();
			if (nac.getIconLayoutForResult() != null) nac.getIconLayoutForResult().setVisibility(ViewGroup.GONE);
		}
	}


	/**
	 * Re-runs the matching display method, which restarts its loader and restores visibility.
	 */
	public static void resumeAst() {
		if(astStatus == TYPE_TITLE) {
			displayAst();
		} else if(astStatus == TYPE_RESULT) {
			displayAstForResult();
		}
	}

	/**
	 * Activity-level meta-data wins; application-level meta-data is read only when the activity
	 * has no meta-data bundle at all, not per missing key.
	 */
	static Bundle getMetaData(Activity activity) {
		Bundle metaData = getMetaDataFromActivityInfo(activity);
		if (metaData == null) {
			metaData = getMetaDataFromPackgeInfo(activity);
		}
		return metaData;
	}

	private static Bundle getMetaDataFromActivityInfo(Activity activity) {
		Bundle metaData = null;
		try {
			// Any lookup failure is swallowed and yields null.
			ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			metaData = activityInfo.metaData;
		} catch (Exception e) {
		}
		return metaData;
	}

	private static Bundle getMetaDataFromPackgeInfo(Activity activity) {
		Bundle metaData = null;
		String packageName = activity.getPackageName();
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			// Any lookup failure is swallowed and yields null, and getMetaData then returns null.
			metaData = packageInfo.applicationInfo.metaData;
		} catch (Exception e) {
		}
		return metaData;
	}
}

/*
 * Wraps game-center login and exit, Mimo banner, interstitial and reward-video ads, and Umeng
 * analytics behind the CommonSdk hooks. The constructor pre-initializes analytics, reads six ids
 * from the array, starts the game-center init and schedules the banner switch. init(Activity, ...)
 * then sets up the immersive window and the banner container and starts login, and initAd() starts
 * the three ad loads once. Ad readiness lives in boolean fields that load callbacks flip, and each
 * show method requests a new ad after dismissal or a failed load. Exit paths end by finishing the
 * activity and killing the app's own processes.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class XiaomiAds extends CommonSdk {
	
	//远程开关配置
    public static String JSON_URL = "http://203.0.113.10/app/china2.json";

	/**
	 * Each of these is created on the UI thread by its load method, and each new load replaces the
	 * previous object; mRewardVideoAd is set to null after a reward video is dismissed, until the
	 * reload assigns a new one.
	 */
	BannerAd mBannerAd;
	InterstitialAd mInterstitialAd;
	RewardVideoAd mRewardVideoAd;
	
	/**
	 * bannerView is the child the banner renders into; it is re-added to mBannerContainer with
	 * bannerParams every time the alignment rules change.
	 */
	RelativeLayout mBannerContainer;
	RelativeLayout.LayoutParams bannerParams;
	RelativeLayout bannerView;
	
	public static String splashId;
	
	/**
	 * Measured once in init() and used for the banner size, its scale and its negative edge
	 * margins.
	 */
	boolean isHorizon;
	float density;
	
	/**
	 * removeBanner is true for 60 seconds after the user dismisses a banner, and while it is true
	 * neither render callbacks nor position changes re-add bannerView. canShowDialog only becomes
	 * true in initAd(), so esc() does nothing before that.
	 */
	boolean removeBanner = false;
    boolean canShowDialog = false;
    
    final String TAG = "xiaomiAds";
    
    /**
     * Ready flags are set by load callbacks and cleared on show or failure; the LoadFail flags
     * make the next show call trigger one reload instead of reloading automatically after every
     * failure.
     */
    boolean isInterAdReady = false;
	boolean isInterAdLoadFail = false;
	boolean isVideoAdReady = false;
	boolean isVideoAdLoadFail = false;
	boolean isLoginIn = false;
	
	String bannerId;
	String interId;
	String rewardId;
    
    /**
     * mSplashEnd is set by the game-center init callback; appInfo holds the app id and key passed
     * to that init.
     */
    public static boolean mSplashEnd;
    public static MiAppInfo appInfo;

	public XiaomiAds(Application mApp, String[] ids) {
		this(mApp, ids, null);
	}
	
	/**
	 * ids must have at least six entries in this order: app id, app key, splash, banner,
	 * interstitial and reward ids; a shorter array throws ArrayIndexOutOfBoundsException.
	 * initSdk() runs here only when getPrivacy() returns true.
	 */
	public XiaomiAds(Application mApp, String[] ids, InitCallBack callBack) {
		super(mApp, "xiaomiAds");
		initCallBack = callBack;
		//四十秒后开放banner
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				bannerOpen = true;
				Log.e(TAG, "banner Open");
			}
		}, 40000L);
		// preInit runs before the privacy check, so analytics is pre-initialized even when full
		// init is skipped here.
		UMConfigure.preInit(mApp, null, null);
		if (getPrivacy()) {
			initSdk();
		}
		appInfo =  new MiAppInfo();
		appInfo.setAppId(ids[0]);
		appInfo.setAppKey(ids[1]);
		splashId = ids[2];
		bannerId = ids[3];
		interId = ids[4];
		rewardId = ids[5];
		// finishInitProcess only logs, whatever code it receives.
		MiCommplatform.Init(mApp, appInfo, new OnInitProcessListener() {
			
			@Override
			public void finishInitProcess(List<String> list, int code) {
				Log.i(TAG, "Init success");
			}
			
			@Override
			public void onMiSplashEnd() {
				mSplashEnd = true;
			}
		});
	}
	
	/**
	 * Chooses a store from the inherited channel string: three channels go through rateToOther
	 * with their store's package, the "xiaomi" channel targets an explicit store activity, and any
	 * other channel falls back to rate(). The explicit-activity branch has no try/catch, so an
	 * ActivityNotFoundException from it reaches the caller.
	 */
	public void rateDirect() {
		if (channel.equals("vivo")) {
			rateToOther(PACKAGE_NAME, "com.bbk.appstore");
			return;
		}
		
		if (channel.equals("oppo")) {
			rateToOther(PACKAGE_NAME, "com.oppo.market");
			return;
		}
		
		if (channel.equals("xiaomi")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
			mActivity.startActivity(intent);
			return;
		}
		
		if (channel.equals("qq")) {
			rateToOther(PACKAGE_NAME, "com.tencent.android.qqdownloader");
			return;
		}
		
		rate();
		
	}

	@Override
	public void rate() {
		Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			if (mActivity != null)
				mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "无法启动应用市场 !", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * setPackage limits the intent to the store named by storePackage, and a toast is shown if it
	 * cannot be launched.
	 */
	void rateToOther(String pkgName, String storePackage) {
		Uri uri = Uri.parse("market://details?id=" + pkgName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(storePackage);
		if (mActivity != null)
			try {
				mActivity.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(mActivity, "请先安装应用商店 !", Toast.LENGTH_SHORT).show();
			}
	}

	@Override
	public void initSdk() {
		// Sessions resumed within 60 seconds count as one session.
		UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "");
		MobclickAgent.setSessionContinueMillis(60000L);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        MimoSdk.init(application);
        
         // The remote switch is read off the main thread. If fetching or parsing fails, adOpen and
         // commentOpen keep their previous values. For package "com.a.b" with version 12 the keys
         // are "com.a.b12" and "com.a.b12_comment"; only the exact string "1" turns a switch on,
         // and any other value turns it off.
         new Thread(() -> {
             try {
                 URL url = new URL(JSON_URL);
                 BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                 String inputLine;
                 StringBuffer buff = new StringBuffer("");
                 try {
                     while ((inputLine = in.readLine()) != null)
                         buff.append(inputLine);
                 } finally {
                     in.close();
                 }
                 JSONObject object = new JSONObject(buff.toString());

                 //包名检测
                 try {
                     // Each key is read in its own try, so a missing ad key does not stop the
                     // comment key from being read.
                     String state = object.getString(PACKAGE_NAME + versionCode);
                     adOpen = state.equals("1");
                 } catch (Exception e) {
                 }

                 try {
                     String state = object.getString(PACKAGE_NAME + versionCode + "_comment");
                     commentOpen = state.equals("1");
                 } catch (Exception e) {
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }).start();
    }

	@Override
	public void init(Activity mAct, RelativeLayout bannerContainer) {
		super.init(mAct, bannerContainer);
		mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION    //隐藏  导航栏
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN    //隐藏  状态栏
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //隐藏  导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN    //隐藏  状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   //防止隐藏之后出现

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {   //判读手机系统是不是什么什么版本之上和或者等于什么什么版本
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes(); //获取窗口属性
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
		
	    mBannerContainer = bannerContainer;
	    mBannerContainer.setVisibility(View.INVISIBLE);
	    bannerView = new RelativeLayout(mActivity);
	    DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        density = dm.density;
	    // Orientation is decided from the display size at init time only; rotation later does not
	    // update it.
	    isHorizon =  size.x > size.y;

        // At density 3 the height is 240 px; in landscape the width is 240 × 6.4 = 1536 px, and in
        // portrait the banner fills the parent's width.
        int bannerHeight = (int) (80 * dm.density);
	    if (isHorizon) {
	    	bannerParams = new RelativeLayout.LayoutParams((int)(bannerHeight * 6.4f), bannerHeight);
	    } else {
	        bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
	    }
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (isBannerBottom) {
    	    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        } else {
    	    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        }
        // bannerView is added while still empty so the banner has a parent view to render into.
        mBannerContainer.addView(bannerView, bannerParams);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		login();
	}
	
	void login() {
		// Only code 0 marks the user as logged in; every other code goes to loginFail, which ends
		// the game after a toast.
		MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				switch (code) {
				case 0: // 登陆成功
					isLoginIn = true;
					log("登录成功！");
					break;
				case -18006: // 已经有一个登录的Task在运行
					loginFail("登录失败，请重新登录！");
					log("MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED");
					break;
				case -102: //登录失败，请重新登录
					loginFail("登录失败，请重新登录！");
					log("MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL");
					break;
				case -12: // 取消登陆
					loginFail("登录取消，请重新登录！");
					log("MI_XIAOMI_PAYMENT_ERROR_CANCEL");
					break;
				default: // 登陆失败
					loginFail("登录失败，请重新登录！");
					log("other");
					break;
				}
			}
		});
	}
	
	/**
	 * The toast is shown on the UI thread; exitGame() runs there once the long toast (3.5 s) has
	 * been seen.
	 */
	void loginFail(String msg) {
		mActivity.runOnUiThread(() -> {
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			new Handler(Looper.getMainLooper()).postDelayed(this::exitGame, 3500L);
		});
	}

	@Override
	public void initAd() {
		// hasInit makes repeat calls do nothing; each of the three loads posts its own work to the
		// UI thread.
		if (hasInit) return;
		hasInit = true;
		canShowDialog = true;
		
		initBanner();
		loadInter();
		loadRewardVideo();
	}
	
	void initBanner() {
		mActivity.runOnUiThread(() -> {
            mBannerAd = new BannerAd();
            mBannerAd.loadAd(bannerId, new BannerAd.BannerLoadListener() {
                @Override
                public void onBannerAdLoadSuccess() {
                    // The banner is shown as soon as it loads, at scale 0.75 in landscape and 1 in
                    // portrait.
                    mBannerAd.showAd(mActivity, bannerView, isHorizon ? .75f : 1, new BannerAd.BannerInteractionListener() {
                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "onAdClick");
                        }

                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "onAdShow");
                        }

                        @Override
                        public void onAdDismiss() {
                            Log.d(TAG, "onAdDismiss");
                            removeBanner = true;
                            // After a dismissal bannerView is removed and re-adding is blocked for
                            // 60 seconds; the first render after that puts it back.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    removeBanner = false;
                                    Log.e(TAG, "banner Open");
                                }
                            }, 60000L);
                            mBannerContainer.removeAllViews();
                        }

                        @Override
                        public void onRenderSuccess() {
                            Log.d(TAG, "onRenderSuccess");
                            // Clearing the container first means bannerView is never added twice,
                            // and the rules are rebuilt for the current isBannerBottom before it
                            // returns.
                            mBannerContainer.removeAllViews();
                            addBanner(isBannerBottom);
                            if (!removeBanner)
                                mBannerContainer.addView(bannerView, bannerParams);
                        }

                        @Override
                        public void onRenderFail(int eCode, String e) {
                            Log.e(TAG, "onRenderFail errorCode " + eCode + " errorMsg " + e);
                        }
                    });
                }

                @Override
                public void onAdLoadFailed(int eCode, String e) {
                    log("banner load fail: errorCode " + eCode + " errorMsg " + e);
                }
            });
        });
	}
	
	/**
	 * Removes the opposite alignment rule before adding the new one, since RelativeLayout would
	 * otherwise keep both. The negative margin pulls the banner partly past the edge: at density 2
	 * it is -30 px in landscape and -20 px in portrait. The margin on the other edge keeps its
	 * earlier value.
	 */
	void addBanner(boolean isBottom) {
		if (isBottom) {
    	    bannerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
    	    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    	    if (isHorizon)
        	    bannerParams.bottomMargin = (int) (density * -15);
    	    else
        	    bannerParams.bottomMargin = (int) (density * -10);
		} else {
    	    bannerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
    	    if (isHorizon)
        	    bannerParams.topMargin = (int) (density * -15);
    	    else
        	    bannerParams.topMargin = (int) (density * -10);
		}
	}
	
	@Override
	public void changeBannerPosition(boolean isBottom) {
		// The layout is rebuilt only when a banner exists and is outside its 60-second removal
		// window; isBannerBottom is updated either way, so the next render uses the new side.
		mActivity.runOnUiThread(()->{
			if (mBannerAd != null && !removeBanner) {
				mBannerContainer.removeAllViews();
				addBanner(isBottom);
				mBannerContainer.addView(bannerView, bannerParams);
			}
			isBannerBottom = isBottom;
		});
	}
	
    /**
     * 加载插屏广告
     */
    void loadInter() {
    	mActivity.runOnUiThread(() -> {
        	mInterstitialAd = new InterstitialAd();
        	mInterstitialAd.loadAd(interId, new InterstitialAd.InterstitialAdLoadListener() {
				@Override
				public void onAdLoadSuccess() {
					isInterAdReady = true;
				}
				@Override
				public void onAdLoadFailed(int code, String msg) {
					isInterAdReady = false;
					isInterAdLoadFail = true;
					log("loadInterFailed_" + code + "_" + msg);
				}
			});
    	});
    }

    /**
     * 显示插屏广告
     */
    @Override
    public boolean showInterAd() {
        if (!isAdOpen()) return false;
        long time = System.currentTimeMillis();
        if (time - getInterLastTime() < 60000) return false;
    	mActivity.runOnUiThread(() -> {
        	if (isInterAdReady) {
				mInterstitialAd.show(mActivity, new InterstitialAd.InterstitialAdInteractionListener() {
					@Override
					public void onExposure() {
					}

					@Override
					public void onAdShow() {
						// The 60-second gap counts from when the ad actually appears.
						interLastTime = System.currentTimeMillis();
					}

					@Override
					public void onAdDismissed() {
						isInterAdReady = false;
						loadInter();
					}

					@Override
					public void onAdClick() {
						
					}

					@Override
					public void onAdFailed(String msg) {
						isInterAdReady = false;
						loadInter();
					}
				});
        	} else {
         		// When no ad is ready, a reload happens only if the last load failed; a load still
         		// in progress is left alone.
         		if (isInterAdLoadFail) {
         			isInterAdLoadFail = false;
         			loadInter();
         		}
         	}
         	
        });
        return isInterAdReady;
    }

	/**
	 * 加载视频广告
	 */
	void loadRewardVideo() {
		// Several cache and download callbacks all mark the video ready; a download failure also
		// shows a toast.
		mActivity.runOnUiThread(() -> {
            mRewardVideoAd = new RewardVideoAd();
            mRewardVideoAd.loadAd(rewardId, new RewardVideoAd.RewardVideoLoadListener() {
                @Override
                public void onRewardVideoCached() {
                    isVideoAdReady = true;
                }

                @Override
                public void onRewardVideCached(RewardVideoAd ad) {
                    Log.i(TAG, "onRewardVideCached");
                    isVideoAdReady = true;
                }
                
                @Override
                public void onAdLoadSuccess() {
                    Log.i(TAG, "onRewardVideCached");
                    isVideoAdReady = true;
                }

                @Override
                public void onVideoDownloadSuccess() {
                    isVideoAdReady = true;
                }

                @Override
                public void onVideoDownloadFailed() {
                    isVideoAdReady = false;
                    isVideoAdLoadFail = true;
                    Toast.makeText(mActivity, "视频加载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdLoadFailed(int code, String msg) {
                    log("loadRewardVideoFailed_" + code + "_" + msg);
                    isVideoAdLoadFail = true;
                }
            });
        });
	}

	@Override
    public boolean showRewardAd() {
    	// Readiness is captured before posting, so the returned value and the UI-thread branch
    	// agree.
    	final boolean isRewardReady = mRewardVideoAd != null && isVideoAdReady;
    	mActivity.runOnUiThread(() -> {
        	if (isRewardReady) {
        		// The flags are cleared before showing, so a second call during playback returns
        		// false and does not start a load.
        		isVideoAdReady = false;
        		isVideoAdLoadFail = false;
        		mRewardVideoAd.showAd(mActivity, new RewardVideoAd.RewardVideoInteractionListener() {
                    @Override
                    public void onAdPresent() {
                        Log.i(TAG, "onAdPresent");
                    }
                    
                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "onAdClick");
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.i(TAG, "onAdDismissed");
                        // A new video loads only after dismissal; onAdFailed only sets the fail
                        // flag, so the next show call retries.
                        mRewardVideoAd = null;
                        loadRewardVideo();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        Log.i(TAG, "onAdFailed");
                        isVideoAdLoadFail = true;
                    }

                    @Override
                    public void onVideoStart() {
                        Log.i(TAG, "onVideoStart");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.i(TAG, "onVideoPause");
                    }

                    @Override
                    public void onVideoSkip() {
                        Log.i(TAG, "onVideoSkip");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onPicAdEnd() {
                        Log.i(TAG, "onPicAdEnd");
                    }

                    @Override
                    public void onReward() {
                        Log.i(TAG, "onReward");
                        // The reward callback fires only from onReward, not from completion or
                        // skip.
                        if (videoCallBack != null)
                        	videoCallBack.onVideoFinished();
                    }
                });
        	}
        	else {
        		// When no video is ready, a reload starts only if the last load failed; the toast
        		// is shown either way.
        		if (isVideoAdLoadFail) {
        			isVideoAdLoadFail = false;
        			loadRewardVideo();
        		}
        		Toast.makeText(mActivity, "视频还没加载好，请稍后再试!", Toast.LENGTH_SHORT).show();
        	}
        });
    	return isRewardReady;
    }
	
    @Override
    public void esc() {
    	if (!canShowDialog) return;
		MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // 10001: 用户确认退出
                if(code==10001){
                	exitGame();
                }
            }
        });
    }
	
	void exitGame() {
        // Analytics is told before the process is killed.
        MobclickAgent.onKillProcess(mActivity);
		exitGameProcess(mActivity);
	}
    
    /**
     * Finishes the activity if the context is one, kills each process whose name exactly equals
     * the package name, then calls System.exit(0). Processes named with a suffix after the package
     * name do not match. Any exception silently skips the remaining steps.
     */
    public static void exitGameProcess(Context context) {
        try {
            List<Integer> processIds = getGameProcessId(context);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            for(int pId : processIds) {
                // A pid of 0 is skipped.
                if (pId != 0) {
                    android.os.Process.killProcess(pId);
                }
            }

            System.exit(0);
        } catch (Exception e) {
        }

    }

    /**
     * Returns an empty list when the system reports no running processes.
     */
    private static List<Integer> getGameProcessId(Context context) {
        List<Integer> processIdList = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> appProcessInfoIterator = getRunningAppProcessInfos(context);
        if (appProcessInfoIterator != null) {
            String packageName = context.getPackageName();
            while(appProcessInfoIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = appProcessInfoIterator.next();
                if (processInfo.processName.equals(packageName)) {
                    processIdList.add(processInfo.pid);
                }
            }
        }
        return processIdList;
    }

    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        // Null stands for both a null and an empty process list.
        return appProcessInfoList != null && !appProcessInfoList.isEmpty() ? appProcessInfoList.iterator() : null;
    }
	
	public static void showPermissionDialog(Context context, String msg) {
		// Confirming the dialog opens the permission settings screen for the context's package.
		KingExitDialog dialog = new KingExitDialog(context, msg, () -> showPermissionSetting(context));
        dialog.show();
	}
	
	/**
	 * Picks a vendor permission screen by substring of the lower-cased Build.BRAND. A null brand,
	 * an unmatched brand, or any exception while starting a vendor screen falls back to the
	 * standard app-details settings screen.
	 */
	public static void showPermissionSetting(Context context) {
        String brand = Build.BRAND;
        if (brand == null) {
            gotoPackageDetailSetting(context);
            return;
        }
        try {
            if (brand.toLowerCase().contains("redmi") || brand.toLowerCase().contains("xiaomi")) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
                return;
            } else if(brand.toLowerCase().contains("vivo")){
                Intent intent = new Intent();
                intent.setClassName(
                        "com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", context.getPackageName());
                context.startActivity(intent);

            } else if(brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                context.startActivity(intent);
            } else{
                gotoPackageDetailSetting(context);
                return;
            }
        } catch (Exception e)  {
            gotoPackageDetailSetting(context);
            return;
        }
    }

    public static void gotoPackageDetailSetting(Context context) {
        // The "package:" URI makes the settings app open the details page of this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
    
    @Override
    public void onResume() {
        // onResume and onPause forward to analytics so session timing follows the activity.
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(mActivity);
    }
    
    @Override
    public void onUmengExit(Context context) {
        MobclickAgent.onKillProcess(context);
    }
    
    void onUmengExit() {
    	// Uses the current activity as the context for the kill notice.
    	onUmengExit(mActivity);
    }
    
    @Override
    public void onEvent(String eventId) {
        MobclickAgent.onEvent(mActivity, eventId);
    }
    
    @Override
    public void onEvent(String key, String type) {
        MobclickAgent.onEvent(mActivity, key, type);
    }
}

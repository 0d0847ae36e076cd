/*
 * Robolectric tests drive XiaomiAds through its lifecycle: construction in the Application, init
 * in an Activity, then ads, rating, exit, permission screens and analytics. The remote switch JSON
 * comes from an HttpServer on the loopback address. Because JSON_URL is static, serve redirects
 * it, and tests that edit body or the URL mid-run change what the next fetch sees. Calls that end
 * in System.exit run inside withExitBlocked, which keeps the JVM alive. Background fetches and
 * analytics writes are awaited by bounded polling rather than callbacks.
 */
package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XiaomiAdsTest {

	/**
	 * Positional ids for XiaomiAds. Index 0 becomes the app id and 2 the splash id (startUp test),
	 * and 5 becomes the reward id. Other tests blank 0 and 1 to make login fail, and blank 5 to
	 * make the reward load fail.
	 */
	static final String[] IDS = {"2882303761", "5632", "splash", "banner", "inter", "reward"};

	Application app;
	Activity activity;
	RelativeLayout container;

	HttpServer server;
	/**
	 * volatile because the server thread reads it on each request while the test thread swaps it
	 * between fetches.
	 */
	volatile String body;
	/**
	 * Counted on server threads, so it is atomic. It shows whether and how often XiaomiAds fetched
	 * the switches.
	 */
	final AtomicInteger requests = new AtomicInteger();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	/** Serves the remote switch JSON from this machine and points JSON_URL at it. */
	void serve(String json) throws IOException {
		body = json;
		// Port 0 lets the OS pick a free port, which is then read back for the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Static, so the value stays pointed here after the test; tearDown only stops the server.
		XiaomiAds.JSON_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/switch.json";
	}

	/** The fetch runs on its own thread: wait for it, bounded. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 100 polls of 50 ms, about 5 s. The final assert fails the test if the condition
		// never came true.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	/** What a game does: construct in its Application, then init in its Activity. */
	XiaomiAds start(String... ids) {
		XiaomiAds sdk = new XiaomiAds(app, ids);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(activity);
		activity.setContentView(container);
		sdk.init(activity, container);
		return sdk;
	}

	/** exitGameProcess ends in System.exit: refuse it while r runs. */
	static void withExitBlocked(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		// checkPermission is left empty so installing this manager and all other checks pass. Only
		// exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
		} finally {
			// Restored in finally so a failing r does not leave exit blocked for later tests.
			System.setSecurityManager(old);
		}
	}

	@Test
	public void startUpKeepsIdsChannelAndInitsGameCenter() {
		// The meta-data must exist before construction because the constructor reads the channel
		// only then.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
		XiaomiAds sdk = new XiaomiAds(app, IDS);
		assertEquals(app.getPackageName(), sdk.PACKAGE_NAME);
		assertEquals("oppo", sdk.channel);
		assertEquals("2882303761", XiaomiAds.appInfo.getAppId());
		assertEquals("splash", XiaomiAds.splashId);
		assertEquals("reward", sdk.rewardId);
		assertTrue(XiaomiAds.mSplashEnd);
		assertFalse(sdk.bannerOpen);
		assertFalse(sdk.getPrivacy());
	}

	@Test
	public void consentKeepsFlagRunsInitAndTellsGame() throws Exception {
		// The switch key is the package name followed by the version code; this test expects the
		// version code to be 0 here.
		serve("{\"" + app.getPackageName() + "0\":\"1\"}");
		boolean[] told = {false};
		XiaomiAds sdk = new XiaomiAds(app, IDS, () -> told[0] = true);
		// No fetch should happen before consent. A fixed wait is the only way to show that nothing
		// arrives.
		Thread.sleep(300);
		assertEquals(0, requests.get());

		sdk.agreePrivacy();
		assertTrue(told[0]);
		assertTrue(sdk.getPrivacy());
		// The first fetch is triggered by agreePrivacy through initSdk.
		await(sdk::isAdOpen);

		// Consent is already stored, so a new instance fetches by itself; with the earlier fetch
		// that makes 2 requests.
		XiaomiAds later = new XiaomiAds(app, IDS);
		await(later::isAdOpen);
		assertEquals(2, requests.get());
	}

	@Test
	public void remoteSwitchesFollowTheirKeys() throws Exception {
		XiaomiAds sdk = new XiaomiAds(app, IDS);
		String key = sdk.PACKAGE_NAME + sdk.versionCode;
		serve("{\"" + key + "\":\"1\",\"" + key + "_comment\":\"1\"}");
		sdk.agreePrivacy();
		await(() -> sdk.isAdOpen() && sdk.commentOpen);

		// The handler reads body on every request, so the next initSdk sees JSON where only the
		// comment key is "0".
		body = "{\"" + key + "_comment\":\"0\"}";
		sdk.initSdk();
		await(() -> !sdk.commentOpen);
		assertTrue("a missing key leaves the flag", sdk.isAdOpen());

		String served = XiaomiAds.JSON_URL;
		// The port is bound and then closed at once, so the URL points at a port that is very
		// likely refusing connections.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			XiaomiAds.JSON_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/switch.json";
		}
		sdk.initSdk();
		// A failed fetch gives no signal to wait on, hence the fixed sleep before checking that
		// adOpen kept its value.
		Thread.sleep(300);
		assertTrue("an unreachable URL leaves the flag", sdk.isAdOpen());

		XiaomiAds.JSON_URL = served;
		body = "{\"" + key + "\":\"0\"}";
		sdk.initSdk();
		await(() -> !sdk.isAdOpen());
	}

	@Test
	public void initSetsUpScreenAndSignsIn() {
		XiaomiAds sdk = start(IDS);
		assertTrue(sdk.isLoginIn);
		assertFalse(activity.isFinishing());
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertSame(sdk.bannerView, container.getChildAt(0));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sdk.bannerParams.width);
		// Banner height is 80 dp converted to pixels with the SDK's density.
		assertEquals((int) (80 * sdk.density), sdk.bannerParams.height);
	}

	@Test
	public void failedLoginShowsToastAndEndsGame() {
		withExitBlocked(() -> {
			start("", "", "splash", "banner", "inter", "reward");
			// Moves the main-looper clock 3.5 s ahead so the delayed work after the failed login
			// runs. That includes the toast, finish and the blocked exit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		});
		assertEquals("登录失败，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void initAdLoadsEachAdOnce() {
		XiaomiAds sdk = start(IDS);
		sdk.initAd();
		assertTrue(sdk.hasInit);
		// Both loads succeed at once for non-empty ids, so each ready flag is set right after
		// initAd.
		assertTrue(sdk.isInterAdReady);
		assertTrue(sdk.isVideoAdReady);
		Object inter = sdk.mInterstitialAd;
		sdk.initAd();
		// A second initAd keeps the same interstitial object, so it does not load again.
		assertSame(inter, sdk.mInterstitialAd);
	}

	@Test
	public void interstitialShowsOnlyWhenOpenAndSixtySecondsApart() {
		XiaomiAds sdk = start(IDS);
		sdk.initAd();
		// adOpen is still false because no switch was fetched, so nothing shows.
		assertFalse(sdk.showInterAd());
		sdk.adOpen = true;
		assertTrue(sdk.showInterAd());
		assertTrue(sdk.getInterLastTime() > 0);
		// Ready again because a new load follows the dismissed ad. The next call still fails
		// because it falls inside the 60 s gap.
		assertTrue(sdk.isInterAdReady);
		assertFalse(sdk.showInterAd());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerRendersAtEdgeMovesAndStaysClosed() {
		XiaomiAds sdk = start(IDS);
		sdk.initAd();
		assertSame(sdk.bannerView, container.getChildAt(0));
		assertEquals(1, sdk.bannerView.getChildCount());
		assertEquals(-20, sdk.bannerParams.topMargin);
		assertEquals(View.INVISIBLE, container.getVisibility());

		sdk.changeBannerPosition(true);
		assertEquals(1, sdk.bannerParams.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(0, sdk.bannerParams.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(-20, sdk.bannerParams.bottomMargin);

		sdk.bannerView.getChildAt(0).performClick();
		// A click on the ad removes it. The container is then empty, and a later position change
		// must not add it back, though the flag still updates.
		assertEquals(0, container.getChildCount());
		sdk.changeBannerPosition(false);
		assertEquals(0, container.getChildCount());
		assertFalse(sdk.isBannerBottom);
	}

	@Test
	@Config(qualifiers = "land-xhdpi")
	public void landscapeBannerIsWideWithLargerMargin() {
		XiaomiAds sdk = start(IDS);
		sdk.initAd();
		assertEquals((int) (160 * 6.4f), sdk.bannerParams.width);
		assertEquals(-30, sdk.bannerParams.topMargin);
	}

	@Test
	public void rewardVideoPaysOnceAndReloads() {
		XiaomiAds sdk = start(IDS);
		int[] paid = {0};
		sdk.videoCallBack = () -> paid[0]++;
		sdk.initAd();
		Object video = sdk.mRewardVideoAd;
		assertTrue(sdk.showRewardAd());
		assertEquals(1, paid[0]);
		// A new RewardVideoAd object after the show means a fresh load followed the reward.
		assertNotSame(video, sdk.mRewardVideoAd);
		assertTrue(sdk.isVideoAdReady);
	}

	@Test
	public void rewardVideoNotReadyAfterFailedLoadLoadsAgain() {
		// An empty reward id makes the load fail. showRewardAd then returns false with a toast,
		// never pays, and starts another load.
		XiaomiAds sdk = start("2882303761", "5632", "splash", "banner", "inter", "");
		sdk.videoCallBack = () -> {
			throw new AssertionError("paid without a video");
		};
		sdk.initAd();
		Object video = sdk.mRewardVideoAd;
		assertFalse(sdk.showRewardAd());
		assertEquals("视频还没加载好，请稍后再试!", ShadowToast.getTextOfLatestToast());
		assertNotSame(video, sdk.mRewardVideoAd);
	}

	@Test
	public void escOpensExitDialogOnlyAfterInitAdAndConfirmEndsGame() {
		XiaomiAds sdk = start(IDS);
		sdk.esc();
		// Before initAd, esc opens no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		sdk.initAd();
		sdk.esc();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancel is delivered through the main looper. Idling it must leave the activity running.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirm leads to finish and System.exit. The exit is refused so the test can check
		// finishing.
		withExitBlocked(() -> shadowOf(Looper.getMainLooper()).idle());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateDirectRoutesByChannel() {
		XiaomiAds sdk = start(IDS);
		// Channel to expected store package. huawei maps to null: the intent has neither a
		// component nor a package, so the store picker is left open.
		String[][] routes = {{"vivo", "com.bbk.appstore"}, {"oppo", "com.oppo.market"},
				{"qq", "com.tencent.android.qqdownloader"}, {"xiaomi", "com.xiaomi.market"}, {"huawei", null}};
		for (String[] route : routes) {
			sdk.channel = route[0];
			sdk.rateDirect();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Uri.parse("market://details?id=" + sdk.PACKAGE_NAME), intent.getData());
			String store = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
			assertEquals(route[0], route[1], store);
		}

		// With this on, startActivity fails for intents that no activity resolves. rate()
		// therefore reaches its "cannot open the market" toast.
		shadowOf(app).checkActivities(true);
		sdk.rate();
		assertEquals("无法启动应用市场 !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionDialogOpensScreenByBrandWithFallback() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		XiaomiAds.showPermissionDialog(activity, "需要存储权限");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:" + activity.getPackageName()), details.getData());

		// Brand to the package of the permission screen opened for it. Redmi goes to the MIUI
		// screen.
		String[][] screens = {{"Redmi", "com.miui.securitycenter"}, {"vivo", "com.vivo.permissionmanager"},
				{"HONOR", "com.huawei.systemmanager"}};
		for (String[] screen : screens) {
			ShadowBuild.setBrand(screen[0]);
			XiaomiAds.showPermissionSetting(activity);
			assertEquals(screen[1], shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		}

		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "AppDetails";
		// Only the app-details intent now resolves. With the brand still HONOR, the brand screen
		// fails and the method falls back to app details.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settings);
		shadowOf(app).checkActivities(true);
		XiaomiAds.showPermissionSetting(activity);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void analyticsRecordsEvents() throws InterruptedException {
		XiaomiAds sdk = start(IDS);
		sdk.onResume();
		sdk.onEvent("level_start");
		sdk.onEvent("level_end", "win");
		sdk.onPause();
		shadowOf(Looper.getMainLooper()).idle();
		sdk.onUmengExit(activity);
		// Umeng writes its event count from its own thread.
		SharedPreferences umeng = app.getSharedPreferences("umeng_general_config", 0);
		// Two onEvent calls should raise Umeng's stored count to exactly 2. The loop polls for up
		// to about 5 s.
		for (int i = 0; i < 100 && umeng.getInt("ekvc", 0) < 2; i++)
			Thread.sleep(50);
		assertEquals(2, umeng.getInt("ekvc", 0));
	}
}

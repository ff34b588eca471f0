package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.dependencies.a.a.a.b.a;
import com.quaderia.sdk.dependencies.a.b.d.c;
import com.quaderia.sdk.dependencies.a.c.d;
import com.quaderia.sdk.dependencies.c.a.k;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.analytics.AnalyticsAgent;
import com.quaderia.sdk.internal.messages.promotion.PromotionClosedEvent;
import com.quaderia.sdk.internal.messages.promotion.PromotionOpenedEvent;
import com.quaderia.sdk.internal.messages.SdkInitializationFailedEvent;
import com.quaderia.sdk.internal.messages.SdkInitializedEvent;
import com.quaderia.sdk.internal.messages.SessionReadyEvent;
import com.quaderia.sdk.internal.messages.SessionUnavailableEvent;
import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.LoadCachedPromotionRunnable;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.ScheduleLoadRunnable;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.utils.AppState;
import com.quaderia.sdk.internal.utils.CrashHandler;
import com.quaderia.sdk.internal.utils.FileUtils;
import com.quaderia.sdk.internal.utils.UrlProvider;
import com.quaderia.sdk.internal.utils.tasks.LogEventTask;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide entry point. One instance is created under instanceLock by initializeWithPlatform.
 * The static collaborators below exist before that, so their getters work even while getInstance
 * would still throw.
 */
public final class SdkManager {

    static final Object instanceLock = new Object();
    static SdkManager instance = null;
    static Context appContext;

    static SessionManager eventBus = new SessionManager();
    static PromotionListenerDispatcher listeners = new PromotionListenerDispatcher();
    static PromotionLoader promoManager = new PromotionLoader();
    static PromotionDockManager activityStates = new PromotionDockManager();
    static CrashHandler uncaughtHandler = new CrashHandler();
    /**
     * Both session handlers set sessionReady to true and nothing here sets it back to false. It
     * becomes true on the first session result, whether that result is ready or unavailable.
     */
    AtomicBoolean sessionReady;
    AtomicBoolean sessionSeen;

    public boolean promotionShowing;
    public int counter = 0;

    /**
     * Runs once, inside instanceLock. appContext is assigned first because the steps below are
     * handed the application context, not the possibly short-lived context passed in.
     */
    private SdkManager(Context context, String appHandle, String secret, String platform) {
        appContext = context.getApplicationContext();

        sessionReady = new AtomicBoolean(false);
        sessionSeen = new AtomicBoolean(false);
        promotionShowing = false;

        final CrashHandler handler = uncaughtHandler;
        // The current default handler must be saved before it is replaced. Swapping these two
        // lines would save the handler's own exceptionHandler instead.
        handler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler.exceptionHandler);

        EventBusHolder.getBus().a(this);

        // AppState receives -1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // versionCode stays -1
        }

        AppState.initialize(appContext, appHandle, secret, versionCode, platform);
        UrlProvider.initialize(appContext);
        AnalyticsAgent.initialize(context.getApplicationContext());
        // This is queued on TaskRunner instead of running here, so the constructor returns before
        // it finishes.
        TaskRunner.getInstance().execute(new SdkInitializer(appContext, eventBus));

        com.quaderia.sdk.dependencies.a.b.c_2.a optionsBuilder = new com.quaderia.sdk.dependencies.a.b.c_2.a();
        optionsBuilder.h = true;
        optionsBuilder.i = true;
        com.quaderia.sdk.dependencies.a.b.c_2 options = optionsBuilder.a();

        com.quaderia.sdk.dependencies.a.b.e_2.a configBuilder = new com.quaderia.sdk.dependencies.a.b.e_2.a(appContext);
        configBuilder.t = true;
        configBuilder.q = new c(appContext);
        configBuilder.s = options;

        // o is tested here and again at the branch below. If it is already set, l is still
        // assigned, but the branch that reads l is skipped.
        if (configBuilder.o != null) {
            d.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        // This value is read below as diskCacheSize2. Because it is above zero, the branch that
        // passes the size and file count to the cache constructor is taken.
        configBuilder.l = 10000000L;

        if (configBuilder.c == null) {
            configBuilder.c = com.quaderia.sdk.dependencies.a.b.a_2.a(configBuilder.g, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.e = true;
        }
        if (configBuilder.d == null) {
            configBuilder.d = com.quaderia.sdk.dependencies.a.b.a_2.a(configBuilder.g, configBuilder.h, configBuilder.j);
        } else {
            configBuilder.f = true;
        }

        if (configBuilder.o == null) {
            if (configBuilder.p == null) {
                configBuilder.p = new com.quaderia.sdk.dependencies.a.a.a.b.b();
            }
            Context context2 = configBuilder.b;
            a nameGenerator = configBuilder.p;
            long diskCacheSize2 = configBuilder.l;
            int diskCacheFileCount2 = configBuilder.m;
            File cacheDir = com.quaderia.sdk.dependencies.a.c.g.a(context2, false);
            File individualCacheDir = new File(cacheDir, "uil-images");
            // If the "uil-images" subdirectory can't be created, the base cache directory is used
            // directly.
            if (!individualCacheDir.exists() && !individualCacheDir.mkdir()) {
                individualCacheDir = cacheDir;
            }
            com.quaderia.sdk.dependencies.a.a.a.b_2 dc;
            if (diskCacheSize2 > 0 || diskCacheFileCount2 > 0) {
                File individualCacheDir2 = com.quaderia.sdk.dependencies.a.c.g.a(context2, true);
                File individualCacheDir3 = new File(individualCacheDir2, "uil-images");
                // The subdirectory is used only if it exists or can be made; otherwise this stays
                // the base directory.
                if (individualCacheDir3.exists() || individualCacheDir3.mkdir()) {
                    individualCacheDir2 = individualCacheDir3;
                }
                dc = new com.quaderia.sdk.dependencies.a.a.a.a.a.d(individualCacheDir2, nameGenerator, diskCacheSize2,
                        diskCacheFileCount2);
                ((com.quaderia.sdk.dependencies.a.a.a.a.a.d) dc).c_3 = individualCacheDir;
            } else {
                File reserveCacheDir = com.quaderia.sdk.dependencies.a.c.g.a(context2, true);
                dc = new com.quaderia.sdk.dependencies.a.a.a.a.b(reserveCacheDir, individualCacheDir, nameGenerator);
            }
            configBuilder.o = dc;
        }

        if (configBuilder.n == null) {
            int memoryCacheSize2 = configBuilder.k_2;
            // Zero means no size was given, so an eighth of the maximum heap is used. For example,
            // a 268,435,456-byte heap gives 33,554,432.
            if (memoryCacheSize2 == 0) {
                memoryCacheSize2 = (int) (Runtime.getRuntime().maxMemory() / 8L);
            }
            configBuilder.n = new com.quaderia.sdk.dependencies.a.a.b.a.b(memoryCacheSize2);
        }
        if (configBuilder.i) {
            configBuilder.n = new com.quaderia.sdk.dependencies.a.a.b.a.a(configBuilder.n,
                    new com.quaderia.sdk.dependencies.a.c.f());
        }
        if (configBuilder.q == null) {
            configBuilder.q = new com.quaderia.sdk.dependencies.a.b.d.a_2(configBuilder.b);
        }
        if (configBuilder.r == null) {
            configBuilder.r = new com.quaderia.sdk.dependencies.a.b.b.a(configBuilder.t);
        }
        if (configBuilder.s == null) {
            configBuilder.s = new com.quaderia.sdk.dependencies.a.b.c_2.a().a();
        }

        com.quaderia.sdk.dependencies.a.b.e_2 config = new com.quaderia.sdk.dependencies.a.b.e_2(configBuilder, (byte) 0);
        com.quaderia.sdk.dependencies.a.b.d_2 engine =
                (com.quaderia.sdk.dependencies.a.b.d_2) com.quaderia.sdk.dependencies.a.b.j.a();
        engine.a(config);
    }

    /**
     * Throws SDKNotInitializedException until initializeWithPlatform has stored an instance.
     */
    public static SdkManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                throw new SDKNotInitializedException("SDK has not been initialized! Call initialize() before use.");
            }
        }
        return instance;
    }

    public static void initialize(Context context, String appHandle, String secret) {
        initializeWithPlatform(context, appHandle, secret, "native");
    }

    /**
     * Any platform other than unity, corona or air becomes "native", including null. Empty
     * credentials throw even after a successful initialization, because that check comes before
     * the instance check. A later valid call returns without touching the existing instance, and
     * its arguments are ignored.
     */
    public static void initializeWithPlatform(Context context, String appHandle, String secret,
            String platormType) {
        if (!"unity".equals(platormType) && !"corona".equals(platormType) && !"air".equals(platormType)) {
            platormType = "native";
        }

        synchronized (instanceLock) {
            if (appHandle == null || appHandle.length() == 0 || secret == null || secret.length() == 0) {
                throw new SDKNotInitializedException("AppHandle and Secret must not be EMPTY!");
            }

            if (instance == null) {
                SdkManager tmpInstance = new SdkManager(context, appHandle, secret, platormType);
                instance = tmpInstance;
            } else {
                return;
            }
        }

        initialize(context, appHandle, secret);
    }

    /**
     * The listener is held only weakly, so the caller must keep its own reference. Adding the same
     * listener twice stores two entries.
     */
    public static void addListener(XplodeListener listener) {
        PromotionListenerDispatcher dispatcher = listeners;
        synchronized (dispatcher.references) {
            dispatcher.references.add(new WeakReference(listener));
        }
    }

    /**
     * A null id becomes "" before isValidId decides. A null activity throws, while an invalid id
     * returns quietly with nothing queued.
     */
    public static void openPromotion(Activity activity, String promoId) {
        if (promoId == null) {
            promoId = "";
        }

        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }

        boolean isValid = PromotionLoader.isValidId(promoId);
        if (!isValid) {
            return;
        }

        PromotionLoader loader = promoManager;
        String id = promoId;
        Activity activity2 = activity;
        TaskRunner.getInstance().execute(new LoadCachedPromotionRunnable(loader, activity2, id));
    }

    /**
     * Same checks as openPromotion. The activity is passed on only through a WeakReference.
     */
    public static void showPromotion(Activity activity, String promoId) {
        if (promoId == null) {
            promoId = "";
        }

        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }

        PromotionLoader loader = promoManager;
        boolean isValid = PromotionLoader.isValidId(promoId);
        if (!isValid) {
            return;
        }

        PromotionLoadTask loadTask = new PromotionLoadTask(activity, promoId, 1);
        WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        TaskRunner.getInstance().execute(new ScheduleLoadRunnable(loader, activityRef, loadTask));
    }

    public static void attachActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        Analytics.startSession(activity);
    }

    public static void detachActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        Analytics.endSession(activity);
    }

    /**
     * Matching is by identity, and every matching entry is removed.
     */
    public static void removeListener(XplodeListener listener) {
        PromotionListenerDispatcher dispatcher = listeners;
        synchronized (dispatcher.references) {
            Iterator iterator = dispatcher.references.iterator();
            while (iterator.hasNext()) {
                WeakReference reference = (WeakReference) iterator.next();
                // Drop the given listener and any reference that was already cleared
                if (reference.get() != null && reference.get() != listener) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    public static boolean isSessionAvailable() {
        synchronized (instanceLock) {
            return instance != null && instance.sessionReady.get();
        }
    }

    public static SessionManager getEventBus() {
        return eventBus;
    }

    public static PromotionListenerDispatcher getListeners() {
        return listeners;
    }

    public static PromotionLoader getPromoManager() {
        return promoManager;
    }

    public static PromotionDockManager getActivityStates() {
        return activityStates;
    }

    /**
     * This only cancels pending loads; nothing new is requested here.
     */
    public static void refreshPromotions() {
        promoManager.cancelPending();
    }

    public static void logEvent(String event) {
        TaskRunner.getInstance().execute(new LogEventTask(appContext, event));
    }

    /**
     * False when the activity has a dock that is not shown. Compare hasActivityState.
     */
    public static boolean isPromoShowing(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        PromotionDockManager promoDockManager = SdkManager.activityStates;
        PromotionDock dock = promoDockManager.getDock(activity);
        return dock != null && dock.shown;
    }

    /**
     * True for any stored dock, whether shown or not.
     */
    public static boolean hasActivityState(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        PromotionDockManager promoStates = activityStates;
        PromotionDockManager promoDockManager = promoStates;
        Activity activity2 = activity;

        String dockKey = PromotionDockManager.getDockKey(activity2);
        PromotionDock promotionDock = (PromotionDock) promoDockManager.docks.get(dockKey);

        return promotionDock != null;
    }

    /**
     * A null id gives false. Only the file's existence is checked, not whether it can be read.
     */
    public static boolean isPromotionCached(String promoId) {
        if (promoId != null) {
            PromotionCache.getInstance();
            Context context = appContext;
            Context context2 = context;

            String cacheFileName = PromotionCache.cacheFileName(promoId);

            File cacheDir = FileUtils.getFile(context2,
                    cacheFileName);

            File file = cacheDir;
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    @k
    public final void promotionClose(PromotionClosedEvent event) {
        promotionShowing = false;
    }

    @k
    public final void promotionOpen(PromotionOpenedEvent event) {
        promotionShowing = true;
    }

    /**
     * getAndSet posts SdkInitializedEvent at most once. The flag is shared with
     * sessionUnavailable, so whichever handler runs first is the only one that posts.
     */
    @k
    public final void sessionAvailable(SessionReadyEvent event) {
        if (!sessionSeen.get()) {
            sessionSeen.set(true);
        }
        if (!sessionReady.getAndSet(true)) {
            EventBusHolder.getBus().b(new SdkInitializedEvent(event.session));
        }
    }

    @k
    public final void sessionUnavailable(SessionUnavailableEvent event) {
        // Once sessionAvailable has run, a later unavailable result posts nothing.
        if (!sessionReady.getAndSet(true)) {
            EventBusHolder.getBus().b(new SdkInitializationFailedEvent());
        }
    }
}

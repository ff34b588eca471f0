/*
 * Serves as the process-wide entry point of the SDK. initialize builds a single SdkManager under
 * instanceLock. Its constructor installs a crash handler, subscribes to the event bus, records app
 * metadata, starts SdkInitializer in the background and configures the image loader. The static
 * methods validate arguments and hand work to TaskRunner. Promotion loads go through
 * PromotionLoader, while dock operations are wrapped in the Activity*Task runnables and posted;
 * all of them share the static PromotionDockManager keyed per activity. Session and promotion
 * events from the bus update the instance flags.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.XplodeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.analytics.AnalyticsAgent;
import com.quaderia.sdk.internal.messages.promotion.PromotionClosedEvent;
import com.quaderia.sdk.internal.messages.promotion.PromotionOpenedEvent;
import com.quaderia.sdk.internal.messages.SdkEvents.SdkInitializationFailedEvent;
import com.quaderia.sdk.internal.messages.SdkEvents.SdkInitializedEvent;
import com.quaderia.sdk.internal.messages.SdkEvents.SessionReadyEvent;
import com.quaderia.sdk.internal.messages.SdkEvents.SessionUnavailableEvent;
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

public final class SdkManager {

    /**
     * Guards creation and reads of instance; getInstance, initializeWithPlatform and
     * isSessionAvailable all lock on it.
     */
    static final Object instanceLock = new Object();
    static SdkManager instance = null;
    static Context appContext;

    /**
     * These collaborators are created when the class loads and shared by the tasks in this
     * package, so they exist before initialize is called.
     */
    static SessionManager eventBus = new SessionManager();
    static PromotionListenerDispatcher listeners = new PromotionListenerDispatcher();
    static PromotionLoader promoManager = new PromotionLoader();
    static PromotionDockManager activityStates = new PromotionDockManager();
    static CrashHandler uncaughtHandler = new CrashHandler();
    /**
     * Set by whichever session event, ready or unavailable, is handled first, so at most one of
     * the initialized and initialization-failed events is posted.
     */
    AtomicBoolean sessionReady;
    /**
     * Becomes true on the first SessionReadyEvent and then stays true; isSessionAvailable reports
     * it.
     */
    AtomicBoolean sessionSeen;

    /**
     * Toggled by the promotion opened and closed bus events at the end of this class.
     */
    public boolean promotionShowing;
    public int counter = 0;

    private SdkManager(Context context, String appHandle, String secret, String platform) {
        appContext = context.getApplicationContext();

        sessionReady = new AtomicBoolean(false);
        sessionSeen = new AtomicBoolean(false);
        promotionShowing = false;

        final CrashHandler handler = uncaughtHandler;
        // The handler in place beforehand is stored on the CrashHandler before the default is
        // replaced, so the new handler can refer to it.
        handler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler.exceptionHandler);

        // Registering lets the @Subscribe methods below receive bus events; without it the session
        // and promotion flags would never change.
        EventBusHolder.getBus().register(this);

        // Stays -1 when the package manager cannot find this app's own package.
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
        // Session setup runs off the calling thread; its outcome returns as the session events
        // handled at the end of this class.
        TaskRunner.getInstance().execute(new SdkInitializer(appContext, eventBus));

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // diskCacheSize is in bytes, so the image disk cache is capped at ten million bytes, about
        // 9.5 MiB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).writeDebugLogs()
                .defaultDisplayImageOptions(options).diskCacheSize(10000000).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Throws SDKNotInitializedException until initialize has succeeded. Each dock method below
     * calls this, so those methods fail the same way when used too early.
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

    public static void initializeWithPlatform(Context context, String appHandle, String secret,
            String platormType) {
        // Any platform other than the three named ones, including null, becomes native; the
        // comparison is case-sensitive, so "Unity" also becomes "native".
        if (!"unity".equals(platormType) && !"corona".equals(platormType) && !"air".equals(platormType)) {
            platormType = "native";
        }

        synchronized (instanceLock) {
            // Credentials are checked before the instance test, so empty values throw even when
            // the SDK is already initialized.
            if (appHandle == null || appHandle.length() == 0 || secret == null || secret.length() == 0) {
                throw new SDKNotInitializedException("AppHandle and Secret must not be EMPTY!");
            }

            // Only the first successful call builds the manager; later calls return without
            // touching the existing instance, its credentials or its platform.
            if (instance == null) {
                SdkManager tmpInstance = new SdkManager(context, appHandle, secret, platormType);
                instance = tmpInstance;
            } else {
                return;
            }
        }

        initialize(context, appHandle, secret);
    }

    public static void addListener(XplodeListener listener) {
        PromotionListenerDispatcher dispatcher = listeners;
        // Listeners are held through weak references, so a listener with no other references can
        // be garbage collected; the list is locked as in removeListener.
        synchronized (dispatcher.listeners) {
            dispatcher.listeners.add(new WeakReference(listener));
        }
    }

    public static void openPromotion(Activity activity, String promoId) {
        // A null id becomes an empty string before validation, so isValidId never sees null; the
        // null-activity check comes only after this.
        if (promoId == null) {
            promoId = "";
        }

        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }

        // An id rejected by isValidId makes the call return silently, with no exception and no
        // load.
        boolean isValid = PromotionLoader.isValidId(promoId);
        if (!isValid) {
            return;
        }

        PromotionLoader loader = promoManager;
        String id = promoId;
        Activity activity2 = activity;
        // Runs the cached-promotion load in the background. Unlike the dock methods it does not
        // call getInstance, so nothing here checks for initialization.
        TaskRunner.getInstance().execute(new LoadCachedPromotionRunnable(loader, activity2, id));
    }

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

        // The runnable gets the activity through a weak reference, while the load task itself
        // receives it directly.
        PromotionLoadTask loadTask = new PromotionLoadTask(activity, promoId, 1);
        WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        TaskRunner.getInstance().execute(new ScheduleLoadRunnable(loader, activityRef, loadTask));
    }

    /**
     * Same checks as openPromotion. Replaces the activity's dock with one for this promotion on
     * the UI thread and queues its load.
     */
    public static void showPromotionDock(Activity activity, String promoId, boolean top) {
        if (promoId == null) {
            promoId = "";
        }

        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }

        if (!PromotionLoader.isValidId(promoId)) {
            return;
        }

        // getInstance runs on the caller's thread, so an uninitialized SDK throws before anything
        // is posted.
        TaskRunner.getInstance().post(new ActivityPromoTask(getInstance(), activity, promoId, top));
    }

    /**
     * Shows the activity's dock; see PromotionDock.animateIn for the animation types.
     */
    public static void showDock(Activity activity, int animationType) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        TaskRunner.getInstance().post(new ActivityEventTask(getInstance(), activity, animationType));
    }

    /**
     * Hides the activity's dock; see PromotionDock.animateOut for the animation types.
     */
    public static void hideDock(Activity activity, int animationType) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        TaskRunner.getInstance().post(new ActivityStateTask(getInstance(), activity, animationType));
    }

    /**
     * Bounces the activity's dock in again if it is shown.
     */
    public static void bounceDock(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        TaskRunner.getInstance().post(new ActivityCloseTask(getInstance(), activity));
    }

    public static void removeDock(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        TaskRunner.getInstance().post(new ActivityRemoveTask(getInstance(), activity));
    }

    public static void attachActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        // Starts an analytics session for the activity; detachActivity below ends it.
        Analytics.startSession(activity);
    }

    public static void detachActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        Analytics.endSession(activity);
    }

    public static void removeListener(XplodeListener listener) {
        PromotionListenerDispatcher dispatcher = listeners;
        synchronized (dispatcher.listeners) {
            // Entries are removed through the iterator, since removing from the list inside a
            // for-each loop would throw ConcurrentModificationException.
            Iterator iterator = dispatcher.listeners.iterator();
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
            // False before initialize, and afterwards until the first SessionReadyEvent has been
            // handled.
            return instance != null && instance.sessionSeen.get();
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

    public static void refreshPromotions() {
        // Only delegates to the loader's cancelPending; nothing new is loaded here.
        promoManager.cancelPending();
    }

    public static void logEvent(String event) {
        // Uses the application context saved by the constructor.
        TaskRunner.getInstance().execute(new LogEventTask(appContext, event));
    }

    public static boolean isPromoShowing(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        PromotionDockManager promoDockManager = SdkManager.activityStates;
        // Reads dock state directly on the calling thread, unlike the dock methods above, which
        // post their work.
        PromotionDock dock = promoDockManager.getDock(activity);
        return dock != null && dock.shown;
    }

    public static boolean hasActivityState(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        PromotionDockManager promoStates = activityStates;
        PromotionDockManager promoDockManager = promoStates;
        Activity activity2 = activity;

        String dockKey = PromotionDockManager.getDockKey(activity2);
        // True as soon as any dock is stored for the activity, shown or not; ActivityPromoTask
        // stores one before it queues the load.
        PromotionDock promotionDock = (PromotionDock) promoDockManager.docks.get(dockKey);

        return promotionDock != null;
    }

    public static boolean isPromotionCached(String promoId) {
        // A null id gives false. Otherwise the result only reflects whether the cache file for the
        // id exists, not whether its contents can be read.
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

    @Subscribe
    public final void promotionClose(PromotionClosedEvent event) {
        // Lets promotionShowing follow the bus: a closed event clears it here and an opened event
        // sets it below.
        promotionShowing = false;
    }

    @Subscribe
    public final void promotionOpen(PromotionOpenedEvent event) {
        promotionShowing = true;
    }

    @Subscribe
    public final void sessionAvailable(SessionReadyEvent event) {
        if (!sessionSeen.get()) {
            sessionSeen.set(true);
        }
        // getAndSet lets the initialized event fire at most once, and never after an unavailable
        // event. For example, unavailable followed by ready posts only the failed event, yet
        // sessionSeen still becomes true.
        if (!sessionReady.getAndSet(true)) {
            EventBusHolder.getBus().post(new SdkInitializedEvent(event.session));
        }
    }

    @Subscribe
    public final void sessionUnavailable(SessionUnavailableEvent event) {
        // Posts the failed event only if no session event has been handled yet.
        if (!sessionReady.getAndSet(true)) {
            EventBusHolder.getBus().post(new SdkInitializationFailedEvent());
        }
    }
}

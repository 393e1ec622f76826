/*
 * Builds and holds every launcher part in one object, which items, screens and services reach
 * through get. The constructor makes the parts in a fixed order, passes itself to most of them,
 * and wires the notification listener last. The settings holder and the app list are built only on
 * first call. Listener lists are notified over copies, so listeners may add or remove themselves
 * while being told. The host is also the coroutine scope for launcher work, which runs on the main
 * dispatcher, and several getters return the same object under two names.
 */
package dralalio.launcher.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import actions.AbstractLauncherItem;
import com.android.billingclient.api.BillingClient;
import dralalio.launcher.purchase.PromotionService;
import actions.ActionRegistry;
import actions.ActionsManager;
import actions.ClockPresenter;
import actions.ComponentKey;
import actions.DemoMode;
import actions.Dispatcher;
import actions.EditState;
import actions.EventBus;
import actions.FeedHost;
import actions.GridState;
import actions.ItemChildren;
import actions.ItemManager;
import actions.ItemRegistry;
import actions.LauncherSettings;
import actions.ModelWriter;
import actions.ParentRoot;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.icon.IconHelper;
import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.notification.NotificationModel;
import dralalio.launcher.settings.SettingsHolder;
import dralalio.launcher.shortcut.LaunchableItem;
import dralalio.launcher.shortcut.ShortcutDao;
import dralalio.launcher.shortcut.ShortcutManager;
import dralalio.launcher.ui.ActivityHub;
import dralalio.launcher.ui.HomeScreen;
import dralalio.launcher.util.DeviceType;
import dralalio.launcher.weather.WeatherController;
import dralalio.launcher.widget.WidgetArea;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The launcher's hub: one per process, made on first use by the activities and the service. It
 * owns the parts the items, screens and services reach through it, and is the scope their work
 * runs in, on the main thread.
 */
public class LauncherHost implements CoroutineScope {
    /**
     * Replaced, not reused, when a different application context asks for the host.
     */
    private static LauncherHost instance;

    private final Context context;
    /**
     * The SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     * Dispatchers.Main runs launched work on the main thread unless a coroutine switches
     * dispatchers.
     */
    private final CoroutineContext coroutineContext = SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain());
    private final SharedPreferences preferences;
    private final ItemManager itemManager = new ItemManager();
    private final ItemRegistry registry = new ItemRegistry();
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * Plain lists handed out by their getters, which callers change directly with no copy or lock.
     */
    private final List<AbstractLauncherItem> controllers = new ArrayList<>();
    private final List<AbstractLauncherItem> itemStore = new ArrayList<>();
    private final ItemChildren children = new ItemChildren();
    private final ParentRoot parentRoot = new ParentRoot();
    private final EditState editState = new EditState();
    private final GridState gridState = new GridState();
    private final ThemeSettings themeSettings = new ThemeSettings();
    private final List<ThemeListener> themeListeners = new ArrayList<>();
    /**
     * Filled here and read back through getEventListeners; this class never calls these listeners
     * itself.
     */
    private final List<Function1<Object, kotlin.Unit>> eventListeners = new ArrayList<>();
    private final List<Runnable> changeListeners = new ArrayList<>();
    private final DeviceProfile deviceProfile;
    private final IconHelper iconHelper;
    private final LauncherDatabase database;
    private final ModelWriter modelWriter;
    private final LauncherSettings settings;
    private final EventBus eventBus;
    private final ClockPresenter clock;
    private final DialogManager dialogs;
    private final ActivityHub activityHub = new ActivityHub();
    private final HomeScreen homeScreen;
    private final NotificationModel notifications;
    private final ShortcutManager shortcutManager;
    private final ActionRegistry actionRegistry;
    private final ActionsManager actionsManager;
    private final FeedHost feeds;
    private final WeatherController weatherController;
    private final BillingClient billing = new BillingClient();
    private final PromotionService promotions = new PromotionService();
    private SettingsHolder settingsHolder;
    private List<LaunchableItem> apps;

    public static LauncherHost get(Context context) {
        // Compares application contexts by identity. Every activity of the same app returns the
        // same application context, so the existing host is kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LauncherHost(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Order matters here: a part built with this can reach only the fields assigned above it,
     * because later final fields are still null while the constructor runs. For example,
     * ModelWriter needs database, which is made just before it.
     */
    public LauncherHost(Context context) {
        this.context = context;
        DeviceType.init(context);
        DemoMode.getInstance().load(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        deviceProfile = new DeviceProfile(context);
        iconHelper = new IconHelper(context);
        database = new LauncherDatabase(context);
        modelWriter = new ModelWriter(database);
        settings = new LauncherSettings(this);
        eventBus = new EventBus(this, true);
        clock = new ClockPresenter(this);
        dialogs = new DialogManager(this);
        homeScreen = new HomeScreen(this);
        notifications = new NotificationModel(this);
        shortcutManager = new ShortcutManager(this);
        actionRegistry = new ActionRegistry(this);
        actionsManager = new ActionsManager(this);
        feeds = new FeedHost(this);
        weatherController = new WeatherController(context);
        // Runs last, so the listener receives a notification model that is already built.
        NotificationListener.Companion.setCallback(notifications);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public LauncherHost getLauncher() {
        return this;
    }

    public LauncherHost getHost() {
        return this;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public ItemRegistry getRegistry() {
        return registry;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public List<AbstractLauncherItem> getControllers() {
        return controllers;
    }

    public List<AbstractLauncherItem> getItemStore() {
        return itemStore;
    }

    public ItemChildren getChildren() {
        return children;
    }

    public ParentRoot getParentRoot() {
        return parentRoot;
    }

    public EditState getEditState() {
        return editState;
    }

    public GridState getGridState() {
        return gridState;
    }

    public ThemeSettings getThemeSettings() {
        return themeSettings;
    }

    public void addThemeListener(ThemeListener listener) {
        themeListeners.add(listener);
    }

    public void removeThemeListener(ThemeListener listener) {
        themeListeners.remove(listener);
    }

    /** Tells the theme listeners and the clock settings' listeners that the settings changed. */
    public void notifyThemeChanged() {
        // Iterates a copy, so a listener that removes itself during the call does not break the
        // loop. Clock listeners are told only after all theme listeners.
        for (ThemeListener listener : new ArrayList<>(themeListeners)) {
            listener.onThemeChanged();
        }
        themeSettings.getClockSettings().notifyChanged();
    }

    public DeviceProfile profile() {
        return deviceProfile;
    }

    public DeviceProfile deviceProfile() {
        return deviceProfile;
    }

    public IconHelper getIconHelper() {
        return iconHelper;
    }

    /**
     * Returns the helper itself, not a number; the pixel size is its size property.
     */
    public IconHelper getIconSize() {
        return iconHelper;
    }

    public LauncherDatabase getDatabase() {
        return database;
    }

    public ShortcutDao getDao() {
        // Hands out the database's shortcut DAO, the same instance on every call.
        return database.getShortcutDao();
    }

    public ModelWriter getModelWriter() {
        return modelWriter;
    }

    public LauncherSettings getSettings() {
        return settings;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void addEventListener(Function1<Object, kotlin.Unit> listener) {
        eventListeners.add(listener);
    }

    public List<Function1<Object, kotlin.Unit>> getEventListeners() {
        return eventListeners;
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Tells the screens that the stored items changed. */
    public void notifyChanged() {
        // Iterates a copy again, so listeners may unregister while running. They run synchronously
        // on the caller's thread, in the order they were added.
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }

    public ClockPresenter getClock() {
        return clock;
    }

    public DialogManager getDialogs() {
        return dialogs;
    }

    public ActivityHub getActivityHub() {
        return activityHub;
    }

    public HomeScreen getHomeScreen() {
        return homeScreen;
    }

    /**
     * Returns the same HomeScreen object as getHomeScreen.
     */
    public HomeScreen getState() {
        return homeScreen;
    }

    public WidgetArea getWidgetHost() {
        // Read through the home screen on each call, so it reflects whatever that screen holds at
        // the time.
        return homeScreen.getWidgets();
    }

    public NotificationModel getNotifications() {
        return notifications;
    }

    public ShortcutManager getShortcutManager() {
        return shortcutManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public ActionsManager getActionsManager() {
        return actionsManager;
    }

    public FeedHost getFeeds() {
        return feeds;
    }

    public WeatherController getWeatherController() {
        return weatherController;
    }

    /** The billing stand-in: it reports no purchases unless a test adds some. */
    public BillingClient getBilling() {
        return billing;
    }

    /** The promotion service stand-in: it reports no promotion unless a test sets one. */
    public PromotionService getPromotions() {
        return promotions;
    }

    public SettingsHolder getSettingsHolder() {
        // Made on first call and kept for every later call.
        if (settingsHolder == null) {
            settingsHolder = new SettingsHolder(this);
        }
        return settingsHolder;
    }

    /** The intent that opens the component, or null when there is none. */
    public Intent createIntent(ComponentKey key) {
        // A null key gives a null intent rather than an exception.
        if (key == null) {
            return null;
        }
        ComponentName component = key.componentName();
        // An empty class name asks the package manager for the package's own launch intent, which
        // is null when the package has none or is not installed. Otherwise an explicit
        // MAIN/LAUNCHER intent targets the exact component.
        Intent intent = component.getClassName().isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(component.getPackageName())
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component);
        // NEW_TASK is required to start an activity from a non-activity context, such as the
        // application context held here.
        return intent == null ? null : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The profile's launchable activities: from LauncherApps where it lists any, otherwise from
     * the package manager.
     */
    public List<LaunchableItem> getApps() {
        // Built once and then returned as is, so installs or removals after the first call do not
        // appear. All callers share the same mutable list.
        if (apps == null) {
            apps = new ArrayList<>();
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            // A missing LauncherApps service counts as an empty list, which sends the lookup to
            // the package manager.
            List<LauncherActivityInfo> infos = launcherApps == null ? new ArrayList<>()
                    : launcherApps.getActivityList(null, deviceProfile.user());
            if (!infos.isEmpty()) {
                for (LauncherActivityInfo info : infos) {
                    apps.add(new LaunchableItem.LauncherActivityItem(this, info, 0, iconHelper));
                }
            } else {
                PackageManager packageManager = context.getPackageManager();
                Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                // Flags 0 adds no match filter, so every activity that answers MAIN with the
                // LAUNCHER category is listed.
                for (ResolveInfo info : packageManager.queryIntentActivities(query, 0)) {
                    apps.add(new LaunchableItem.ActivityInfoItem(this, info.activityInfo, packageManager, 0, iconHelper));
                }
            }
        }
        return apps;
    }
}

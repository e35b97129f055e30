/*
 * Each instance binds a NavigatorSession to one action code, and run() dispatches on that code to
 * drive the car screen stack through the car context's ScreenManager. It can push the download,
 * permission, purchase, data-selection and initial screens, pop screens, or finish start-up. Codes
 * 0 and 3 finish start-up: they create the SurfaceRenderer, push the main screen, remove the
 * loading screen and finish any open MapActivity. Other codes forward named actions to
 * handleAction, refresh the route preview or navigation service, or mark first-run setup as
 * complete. The default code applies the session's intent results and then clears the stored
 * intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.auto.BuyProVersionMapsScreen;
import com.altevo.navigator.auto.DataDownloadScreen;
import com.altevo.navigator.auto.DataSelectionScreen;
import com.altevo.navigator.auto.InitialScreen;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.auto.RequestPermissionScreen;
import com.altevo.navigator.auto.RoutePreviewScreen;
import com.altevo.navigator.auto.SearchScreen;
import com.altevo.navigator.auto.SearchScreenClickListener;
import com.altevo.navigator.auto.support.NavigationService;
import com.altevo.navigator.auto.support.SurfaceRenderer;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

// Runs one of the deferred NavigatorSession actions, selected by the action code.
public final class NavigatorSessionActionRunnable implements Runnable {
    public final NavigatorSession session;
    public final int action;

    public NavigatorSessionActionRunnable(NavigatorSession navigatorSession, int action) {
        this.action = action;
        this.session = navigatorSession;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        // Counts the rows added to the search list in the default branch. It is declared here
        // because all switch cases share one scope.
        int shownCount = 0;
        NavigatorSession navigatorSession = this.session;
        switch (action) {
            // Codes 0 and 3 differ only in order. Code 0 reports onInitCompleted before pushing
            // the main screen. Code 3 first sends ACTION_UPDATE_MAP and reports completion last.
            case 0:
                navigatorSession.surfaceRenderer = new SurfaceRenderer(navigatorSession.getCarContext(), navigatorSession.getLifecycle(), new ItemSelectListener(navigatorSession, 19));
                navigatorSession.initCallback.onInitCompleted();
                navigatorSession.getCarContext().getCarService(ScreenManager.class).push(navigatorSession.mainScreen);
                // When an intent is pending, the main screen is marked loading and the intent is
                // parsed. The default branch later clears the loading state and the intent.
                if (navigatorSession.intent != null) {
                    navigatorSession.mainScreen.setLoading2(true);
                    navigatorSession.handleAction("ACTION_PARSE_INTENT");
                }
                // The main screen is pushed before the loading screen is removed, so a screen
                // stays on the stack throughout.
                navigatorSession.getCarContext().getCarService(ScreenManager.class).remove(navigatorSession.loadingScreen);
                NavigatorSession.log.debug("ANDROID AUTO - App initialization completed");
                MapActivity mapActivity = MapActivity.instance;
                if (mapActivity != null) {
                    mapActivity.finish();
                    return;
                }
                return;
            case 1:
                navigatorSession.getCarContext().getCarService(ScreenManager.class).push(new DataDownloadScreen(navigatorSession.getCarContext(), navigatorSession, false));
                return;
            case 2:
                ScreenManager screenManager = navigatorSession.getCarContext().getCarService(ScreenManager.class);
                RequestPermissionScreen requestPermissionScreen = new RequestPermissionScreen(navigatorSession.getCarContext());
                // The session is attached after construction but before the screen is pushed.
                requestPermissionScreen.session = navigatorSession;
                screenManager.push(requestPermissionScreen);
                return;
            case 3:
                navigatorSession.surfaceRenderer = new SurfaceRenderer(navigatorSession.getCarContext(), navigatorSession.getLifecycle(), new ItemSelectListener(navigatorSession, 19));
                navigatorSession.handleAction("ACTION_UPDATE_MAP");
                navigatorSession.getCarContext().getCarService(ScreenManager.class).push(navigatorSession.mainScreen);
                if (navigatorSession.intent != null) {
                    navigatorSession.mainScreen.setLoading2(true);
                    navigatorSession.handleAction("ACTION_PARSE_INTENT");
                }
                navigatorSession.getCarContext().getCarService(ScreenManager.class).remove(navigatorSession.loadingScreen);
                NavigatorSession.log.debug("ANDROID AUTO - App initialization completed");
                navigatorSession.initCallback.onInitCompleted();
                MapActivity activeMapActivity = MapActivity.instance;
                if (activeMapActivity != null) {
                    activeMapActivity.finish();
                    return;
                }
                return;
            case 4:
                Installation installation = NavigatorApplication.instance.getInstallation();
                Context carContext = navigatorSession.getCarContext();
                // The flag is written with apply(), which saves asynchronously. The in-memory
                // setup status is set at once, and wakeWaiters is called only after that change.
                installation.preferences.edit().putBoolean(carContext.getString(R.string.cfg_contact_info_acquired), true).apply();
                installation.firstRunSetupStatus = Installation.FirstRunSetupStatus.COMPLETED;
                NavigatorApplication.instance.wakeWaiters();
                return;
            case 5:
                ScreenManager buyScreenManager = navigatorSession.getCarContext().getCarService(ScreenManager.class);
                BuyProVersionMapsScreen buyProVersionMapsScreen = new BuyProVersionMapsScreen(navigatorSession.getCarContext());
                // The screen observes its own lifecycle before it is pushed, so it receives the
                // events caused by the push.
                buyProVersionMapsScreen.getLifecycle().addObserver(buyProVersionMapsScreen);
                buyScreenManager.push(buyProVersionMapsScreen);
                return;
            case 6:
                ScreenManager selectionScreenManager = navigatorSession.getCarContext().getCarService(ScreenManager.class);
                DataSelectionScreen dataSelectionScreen = new DataSelectionScreen(navigatorSession.getCarContext());
                dataSelectionScreen.executable = navigatorSession;
                selectionScreenManager.push(dataSelectionScreen);
                return;
            case 7:
                navigatorSession.handleAction("ACTION_STOP_NAVIGATION");
                // Navigation is stopped first, and then the stack returns to its root screen.
                navigatorSession.getCarContext().getCarService(ScreenManager.class).popToRoot();
                return;
            case 8:
                // Immediate navigation sends one action. Otherwise two actions are sent, calculate
                // and then calculate routes.
                if (RtgNav.getInstance().navigateImmediately) {
                    navigatorSession.handleAction("ACTION_NAVIGATE_IMMEDIATELY");
                    return;
                } else {
                    navigatorSession.handleAction("ACTION_CALCULATE");
                    navigatorSession.handleAction("ACTION_CALCULATE_ROUTES");
                    return;
                }
            case 9:
                // The top screen is checked only when the stack is not empty. The preview is
                // refreshed only if a navigation service exists and the top screen is a
                // RoutePreviewScreen.
                if (navigatorSession.getCarContext().getCarService(ScreenManager.class).getStackSize() > 0) {
                    Screen topScreen = navigatorSession.getTopScreen();
                    NavigationService navigationService = navigatorSession.navigationService;
                    if (navigationService != null && (topScreen instanceof RoutePreviewScreen)) {
                        navigationService.updateRoutePreview();
                        return;
                    }
                    return;
                }
                return;
            case 10:
                navigatorSession.handleAction("ACTION_SET_POSITION_FOR_SEARCHING");
                // The search position is set before parsing, and the parser is given the current
                // internet state and the session itself.
                IntentParser.parseIntent(navigatorSession.intent, NavigatorApplication.instance.hasInternet(), true, navigatorSession);
                return;
            case 11:
                // Codes 11 and 13 both pop the top screen.
                navigatorSession.getCarContext().getCarService(ScreenManager.class).pop();
                return;
            case 12:
                navigatorSession.getCarContext().getCarService(ScreenManager.class).push(new InitialScreen(navigatorSession.getCarContext()));
                return;
            case 13:
                navigatorSession.getCarContext().getCarService(ScreenManager.class).pop();
                return;
            case 14:
                navigatorSession.navigationService.update();
                return;
            default:
                // Clears the loading state set by codes 0 and 3 before the results are applied.
                navigatorSession.mainScreen.setLoading2(false);
                ArrayList results = navigatorSession.intentResults;
                Intent intent = navigatorSession.intent;
                // A null result list shows the invalid-intent toast, and an empty list does
                // nothing. In both cases the intent is still cleared below.
                if (results != null) {
                    if (!results.isEmpty()) {
                        if (results.size() == 1) {
                            IntentParser.IntentData intentData = (IntentParser.IntentData) results.get(0);
                            NavigatorSession.log.debug("setDestinationFromIntent");
                            RtgNav rtgNav = RtgNav.getInstance();
                            // A single result sets route point 1 from its coordinates and name,
                            // then calculation starts before the preview screen is reset.
                            rtgNav.setRoutePoint(1, intentData.x, intentData.name, false, intentData.y, -1);
                            navigatorSession.handleAction("ACTION_CALCULATE");
                            RoutePreviewScreen routePreviewScreen = navigatorSession.routePreviewScreen;
                            String name = intentData.name;
                            routePreviewScreen.routesLoaded = null;
                            // The preview title falls back to the calculating-route string when
                            // the result has no name. routesLoaded is cleared so earlier routes
                            // are not shown.
                            routePreviewScreen.title = name == null ? routePreviewScreen.getCarContext().getString(R.string.calculating_route) : name;
                            // The screen update is posted to the main looper so it runs on the
                            // main thread, after this method returns.
                            new Handler(routePreviewScreen.getCarContext().getMainLooper()).post(new ScreenUpdateRunnable(routePreviewScreen, 29));
                            navigatorSession.handleAction("ACTION_CALCULATE_ROUTES");
                        } else {
                            // Requires a non-null intent with a data string. The query is the text
                            // after the first "q=", decoded as the search read it, e.g.
                            // "geo:0,0?q=Elm%20Street" gives "Elm Street". A string without "q=" is used whole.
                            String[] split = intent.getDataString().split("q=");
                            String query = split.length > 1 ? intent.getDataString().split("q=")[1] : intent.getDataString();
                            query = android.net.Uri.decode(query.replace('+', ' '));
                            navigatorSession.handleAction("ACTION_SEARCH");
                            SearchScreen searchScreen = navigatorSession.searchScreen;
                            ItemList.Builder builder = new ItemList.Builder();
                            int size = results.size();
                            int index = 0;
                            while (true) {
                                if (index >= size) {
                                    break;
                                }
                                IntentParser.IntentData result = (IntentParser.IntentData) results.get(index);
                                // The check runs before each row is added, so rows are added while
                                // shownCount is 0 to 5. At most six rows are shown, so ten results
                                // give six rows.
                                if (shownCount > 5) {
                                    break;
                                }
                                Row.Builder rowBuilder = new Row.Builder();
                                String name = result.name;
                                // A result without a name gets a row with no title set.
                                if (name != null) {
                                    rowBuilder.setTitle(name);
                                }
                                rowBuilder.setOnClickListener(new SearchScreenClickListener(searchScreen, result, 2));
                                builder.addItem(rowBuilder.build());
                                shownCount++;
                                index++;
                            }
                            // The query, list and ready flag are all set before showResults is
                            // called, so that call sees the complete state.
                            searchScreen.searchText = query;
                            searchScreen.resultList = builder.build();
                            searchScreen.resultsReady = true;
                            searchScreen.showResults();
                        }
                    }
                } else {
                    CarToast.makeText(navigatorSession.getCarContext(), R.string.intent_invalid, CarToast.LENGTH_SHORT).show();
                }
                // The intent is cleared on every path through this branch, including null or empty
                // results.
                navigatorSession.intent = null;
                return;
        }
    }
}

package com.altevo.navigator.auto;

import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

/**
 * The car app service that the car host binds to (declared in the manifest with the navigation
 * category). It hands the host one NavigatorSession.
 */
public class NavigatorCarAppService extends CarAppService
{
    public static NavigatorCarAppService instance;

    public NavigatorSession session;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy()
    {
        instance = null;
        super.onDestroy();
    }

    @NonNull
    @Override
    public HostValidator createHostValidator()
    {
        // A debug build accepts any host; a release build only the known car hosts.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        return new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build();
    }

    @NonNull
    @Override
    public Session onCreateSession()
    {
        session = new NavigatorSession();
        return session;
    }
}

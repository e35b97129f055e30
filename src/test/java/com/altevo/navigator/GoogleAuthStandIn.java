package com.altevo.navigator;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' token service, which GoogleAuthUtil asks for an account's OAuth token (the
 * Drive client's GoogleAccountCredential does): there are no Play services here. Every test's host has it
 * (robolectric.properties): the token names the account and the scope, which the Drive stand-in accepts.
 */
@Implements(GoogleAuthUtil.class)
public class GoogleAuthStandIn
{
    @Implementation
    protected static String getToken(Context context, String accountName, String scope)
    {
        return "standin:" + accountName + ":" + scope;
    }
}

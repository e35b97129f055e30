package com.altevo.navigator.mediation;

/**
 * Ad mediation of the app (NavigatorApplication.mediation): no ad network is part of this
 * build, so it holds no state.
 */
public class Mediation
{
}

package com.altevo.navigator.preferences;

/**
 * The settings host: the preference screens hand it the actions that end in the map.
 */
public interface PreferenceFragmentExecutable
{
	void handleAction(String action);
}

package com.altevo.navigator.mapmanager;

/**
 * To ensure that every MapManagerActivity fragment provides
 * the functions onActionButton, handleBackPressed, initFragment and handleResult
 * */
public interface MapManagerFragmentInterface {

	public void onActionButton();
	
	/**
	 * Returns true when the fragment consumed the back press, so the activity stays.
	 */
	public boolean handleBackPressed();
	
	public void initFragment();
	
	public void handleResult(boolean fromUser);
}

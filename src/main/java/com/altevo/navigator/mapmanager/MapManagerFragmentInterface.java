package com.altevo.navigator.mapmanager;

/**
 * To ensure that every MapManagerActivity fragment provides
 * the functions onActionButton, handleBackPressed, initFragment and handleResult
 * */
public interface MapManagerFragmentInterface {

	// The fragments name these steps differently; the defaults hand each call on to the name a
	// fragment implements.
	public default void onActionButton() { onProceed(); }
	
	/**
	 * Returns true when the fragment consumed the back press, so the activity stays.
	 */
	public default boolean handleBackPressed() { return onBackPressed(); }
	
	public void initFragment();
	
	public default void handleResult(boolean fromUser) { processWizardStatus(fromUser); }

	public default void onProceed() {}

	public default boolean onBackPressed() { return false; }

	public default void processWizardStatus(boolean fromUser) { advanceWizard(fromUser); }

	public default void advanceWizard(boolean fromUser) {}
}

/*
 * Holds the debug switch, plus the preference key and product ID for premium.
 */
package uk.co.dravenix.sambafilemanager;

public final class Config {

	public static final Boolean DEBUG = false;

	public static final String PREF_PREMIUM = "pref_premium";
	public static final String SKU_MYPRODUCT = "remove_ads";
}

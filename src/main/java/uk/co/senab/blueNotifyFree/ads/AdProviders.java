/*
 * Four public static provider slots, ranked primary to quaternary. Each starts as SMAATO and is
 * not final, so it can be reassigned at runtime.
 */
package uk.co.senab.blueNotifyFree.ads;

public final class AdProviders {

	public static AdConfig.AdProvider primaryAdProvider = AdConfig.AdProvider.SMAATO;
	public static AdConfig.AdProvider secondaryAdProvider = AdConfig.AdProvider.SMAATO;
	public static AdConfig.AdProvider tertiaryAdProvider = AdConfig.AdProvider.SMAATO;
	public static AdConfig.AdProvider quaternaryAdProvider = AdConfig.AdProvider.SMAATO;
	
}

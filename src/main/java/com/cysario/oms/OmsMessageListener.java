package com.cysario.oms;

/**
 * Listener for One Message Service message button clicks.
 */
public interface OmsMessageListener
{
	/**
	 * Called when a user has clicked or tapped on the button of a Go Pro message.
	 */
	public void onGoProClicked();

	/**
	 * Called when a user has clicked or tapped on the button of a blu trumpet message.
	 */
	public void onSeldaNiaClicked();
}

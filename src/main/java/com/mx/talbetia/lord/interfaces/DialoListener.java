package com.mx.talbetia.lord.interfaces;

/**
 * The answer to a confirm dialog: yes (the confirm button) or no (the other button).
 */
public interface DialoListener {

	public void yes();

	public void no();
}

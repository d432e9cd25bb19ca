/*
 * Color modes passed around as ordinals, so the order of the constants matters.
 */
package com.generic.oce.services.peldevo.rest;

public enum ColorMode {
	PKI_MONO,
	PKI_CMY,
	PKI_CMYK,
	PKI_GREY,
	PKI_RGB;
	
	/**
	 * For example, 4 gives PKI_RGB; any index outside 0..4 throws.
	 */
	public static ColorMode getColorMode(int colorMode) {
		return values()[colorMode];
	}
}

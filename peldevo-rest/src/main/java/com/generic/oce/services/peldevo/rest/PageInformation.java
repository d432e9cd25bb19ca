/*
 * Mutable holder for one page's print attributes: colour mode, copy count, x and y resolution,
 * width, height and a 3D-model flag, with getters, setters and a one-line toString. Fields start
 * at zero, false, or the ordinal of ColorMode.PKI_MONO, and nothing ties them to each other. The
 * non-negative checks in the setters are Java assertions, so they run only when assertions are
 * enabled.
 */
package com.generic.oce.services.peldevo.rest;

public class PageInformation {

	/**
	 * The colour mode is kept as an enum ordinal, so reordering the ColorMode constants changes
	 * what stored values mean.
	 */
	private int colorMode = ColorMode.PKI_MONO.ordinal();
	private int nbOfCopies = 0;
	private int xResolution = 0;
	private int yResolution = 0;
	private long width = 0;
	private long height = 0;
	private boolean page3DModel = false;

	/**
	 * @return the colorMode
	 */
	public int getColorMode() {
		return this.colorMode;
	}

	/**
	 * @param colorMode
	 *            the colorMode to set
	 */
	public void setColorMode( int colorMode ) {
		this.colorMode = colorMode;
	}

	/**
	 * @return the nbOfCopies
	 */
	public int getNbOfCopies() {
		return this.nbOfCopies;
	}

	/**
	 * @param nbOfCopies
	 *            the nbOfCopies to set
	 */
	public void setNbOfCopies( int nbOfCopies ) {
		assert nbOfCopies >= 0;
		this.nbOfCopies = nbOfCopies;
	}

	/**
	 * @return the xResolution
	 */
	public float getXResolution() {
		// Returns the int field widened to float, while setXResolution still takes an int; the
		// same holds for the y resolution.
		return this.xResolution;
	}

	/**
	 * @param xResolution
	 *            the xResolution to set
	 */
	public void setXResolution( int xResolution ) {
		assert xResolution >= 0;
		this.xResolution = xResolution;
	}

	/**
	 * @return the yResolution
	 */
	public float getYResolution() {
		return this.yResolution;
	}

	/**
	 * @param yResolution
	 *            the yResolution to set
	 */
	public void setYResolution( int yResolution ) {
		assert yResolution >= 0;
		this.yResolution = yResolution;
	}

	/**
	 * @return the width
	 */
	public long getWidth() {
		return this.width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth( long width ) {
		assert width >= 0;

		this.width = width;
	}

	/**
	 * @return the height
	 */
	public long getHeight() {
		return this.height;
	}

	/**
	 * @param length
	 *            the height to set
	 */
	public void setHeight( long length ) {
		// The parameter is named length but sets the height.
		assert length >= 0;

		this.height = length;
	}

	public void setPage3DModel( final boolean isPage3D ) {
		this.page3DModel = isPage3D;
	}

	public boolean isPage3DModel() {
		return this.page3DModel;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The 3D flag is printed inside the Size parentheses, and the Resolution and Size parts
		// are separated only by a space.
		builder.append( "Color mode: " ).append( this.colorMode ).append( ", Nb of copies: " )
				.append( this.nbOfCopies );
		builder.append( " Resolution: (" ).append( this.xResolution ).append( ", " ).append( this.yResolution )
				.append( ")" );
		builder.append( " Size: (" ).append( this.width ).append( ", " ).append( this.height ).append( ", page 3D: " )
				.append( this.page3DModel ).append( ")" );
		return builder.toString();
	}
}

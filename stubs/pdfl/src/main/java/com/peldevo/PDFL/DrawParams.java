// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: how Page.drawContents
// draws. Flags, smoothing, render intent, update rect and the copy bypass are kept, not used.
package com.peldevo.PDFL;

import java.util.EnumSet;

public class DrawParams {

	Matrix matrix = new Matrix();
	Rect destRect;
	CancelProc cancelProc;
	private Rect updateRect;
	private ColorSpace colorSpace;
	private boolean bypassCopyPerm;
	private EnumSet<DrawFlags> flags;
	private EnumSet<SmoothFlags> smoothFlags;
	private RenderIntent renderIntent;

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public void setUpdateRect(Rect updateRect) {
		this.updateRect = updateRect;
	}

	public void setColorSpace(ColorSpace colorSpace) {
		this.colorSpace = colorSpace;
	}

	public void setBypassCopyPerm(boolean bypassCopyPerm) {
		this.bypassCopyPerm = bypassCopyPerm;
	}

	public void setFlags(EnumSet<DrawFlags> flags) {
		this.flags = flags;
	}

	public void setSmoothFlags(EnumSet<SmoothFlags> smoothFlags) {
		this.smoothFlags = smoothFlags;
	}

	public void setRenderIntent(RenderIntent renderIntent) {
		this.renderIntent = renderIntent;
	}

	public void setDestRect(Rect destRect) {
		this.destRect = destRect;
	}

	public void setCancelProc(CancelProc cancelProc) {
		this.cancelProc = cancelProc;
	}

	public void delete() {
	}
}

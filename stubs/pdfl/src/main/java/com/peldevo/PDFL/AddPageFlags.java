// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: flags kept, not used by the stand-in.
package com.peldevo.PDFL;

public enum AddPageFlags {
	ALL_ANNOTATIONS;
}

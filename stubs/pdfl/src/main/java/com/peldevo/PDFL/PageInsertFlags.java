// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: what is inserted with pages, kept and otherwise unused.
package com.peldevo.PDFL;

public enum PageInsertFlags {
	BOOKMARKS, THREADS;
}

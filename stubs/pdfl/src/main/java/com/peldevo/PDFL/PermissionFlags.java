// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: what a document's security allows; NONE for a document with no security.
package com.peldevo.PDFL;

public enum PermissionFlags {
	NONE, PRINT, EDIT, COPY, OWNER, USER;
}

// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves: an operation asked of a document's security.
package com.peldevo.PDFL;

public enum PermissionRequestOperation {
	COPY;
}

// Stand-in for the PDF library com.peldevo.PDFL, which no registry serves. Its licence check
// refuses every key: only a test's own call to setLicensedForTests grants it.
package com.peldevo.PDFL;

import java.util.concurrent.atomic.AtomicInteger;

public class Library {

	private static final AtomicInteger started = new AtomicInteger();
	private static volatile boolean licensedForTests;
	private boolean deleted;

	public Library() {
		started.incrementAndGet();
	}

	public void delete() {
		if (!deleted) {
			deleted = true;
			started.decrementAndGet();
		}
	}

	public static boolean initialized() {
		return started.get() > 0;
	}

	public static boolean enableLicensedBehavior(String key) {
		return licensedForTests;
	}

	/** For tests only: grants or takes back the licence. */
	public static void setLicensedForTests(boolean licensed) {
		licensedForTests = licensed;
	}
}

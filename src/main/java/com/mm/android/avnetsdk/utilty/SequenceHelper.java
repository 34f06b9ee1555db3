package com.mm.android.avnetsdk.utilty;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide request sequence IDs; a reply carries the ID of its request.
 */
public class SequenceHelper {
	private static final AtomicInteger m_nextID = new AtomicInteger(0);

	public static int getNextID() {
		return m_nextID.incrementAndGet();
	}
}

package com.handmark.friendcaster.common.util;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another one holding the same object, so a set of them keeps one
 * entry per object however often it is added.
 */
public class WeakRef<T> extends WeakReference<T> {

	private final int hash;

	public WeakRef(T referent) {
		super(referent);
		hash = System.identityHashCode(referent);
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof WeakRef)) return false;
		Object mine = get();
		return mine != null && mine == ((WeakRef<?>) o).get();
	}
}

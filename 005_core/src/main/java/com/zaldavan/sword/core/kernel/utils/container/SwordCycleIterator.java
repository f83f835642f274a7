/*
 * Iterator that cycles endlessly over a collection, starting a new iterator on it each time the
 * current one runs out.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 一个环形迭代器，它会无限循环提供集合元素<br>
 * 非对外接口，使用者以此为参考即可，不能够让接入系统使用该类，系统支持
 */
public class SwordCycleIterator<E> implements Iterator<E> {
	private final Collection<E> c;
	private Iterator<E> itr;

	public SwordCycleIterator(Collection<E> c) {
		this.c = c;
		if (!this.c.isEmpty()) {
            itr = this.c.iterator();
        }
	}

	@Override
	public boolean hasNext() {
		// Depends only on whether the collection was non-empty at construction; elements added
		// later to an initially empty collection are never returned.
		if (itr != null) {
            return true;
        }
		return false;
	}

	@Override
	public E next() {
		if (itr == null || c.isEmpty()) {
            throw new NoSuchElementException();
        }

		// When the end is reached, a fresh iterator starts again from the first element.
		if (!itr.hasNext()) {
            itr = c.iterator();
        }

		return itr.next();
	}

	@Override
	public void remove() {
		if (itr != null) {
            itr.remove();
        }
	}
}

package com.soltefen.hyattziva.beem.utils;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list kept in the order of a comparator: add puts each element at its place. It works on the
 * list it is given, which it sorts first.
 */
public class SortedList<E> extends AbstractList<E> {

	private final List<E> mBackend;
	private final Comparator<? super E> mComparator;

	public SortedList(List<E> backend, Comparator<? super E> comparator) {
		mBackend = backend;
		mComparator = comparator;
		Collections.sort(mBackend, mComparator);
	}

	/**
	 * Inserts after the elements that compare lower or equal, so equal ones keep their order.
	 */
	@Override
	public boolean add(E e) {
		int i = 0;
		for (E cur : mBackend) {
			if (mComparator.compare(cur, e) > 0) {
				break;
			}
			i++;
		}
		mBackend.add(i, e);
		return true;
	}

	@Override
	public E get(int index) {
		return mBackend.get(index);
	}

	@Override
	public E remove(int index) {
		return mBackend.remove(index);
	}

	@Override
	public int size() {
		return mBackend.size();
	}
}

/*
 * Thin wrapper that passes every Iterator call on to one HashMap entry-set iterator.
 */
package com.bratenor.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Iterates over the entries of a HashMap. It walks the live entry set, so remove() takes the
 * current entry out of the map itself.
 */
public class WfHashMapIterator<K, V> implements Iterator<Map.Entry<K, V>>
{
	public WfHashMapIterator(HashMap<K, V> map)
	{
		// The iterator is taken only once, here; changing the map afterwards, except through
		// remove(), makes later calls throw ConcurrentModificationException on a best-effort
		// basis.
		mIter = map.entrySet().iterator();
	}

	@Override
	public boolean hasNext()
	{
		return mIter.hasNext();
	}

	@Override
	public Map.Entry<K, V> next()
	{
		return mIter.next();
	}

	@Override
	public void remove()
	{
		// Under the Iterator contract, calling this before next(), or twice for the same entry,
		// throws IllegalStateException.
		mIter.remove();
	}

	private Iterator<Map.Entry<K, V>> mIter;
}

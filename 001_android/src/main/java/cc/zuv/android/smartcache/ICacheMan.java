/*
 * Defines cache operations over entries of one ICacheEntity subtype: lookup, insertion and removal
 * by key, and listing or clearing by catalog, with a paged listing as an option.
 */
package cc.zuv.android.smartcache;

import java.util.List;

public interface ICacheMan<T extends ICacheEntity>
{
	public T get(final String key);

	public List<T> getCatalog(final String catalog);

	public List<T> getCatalog(final String catalog,final int start,final int limit);
	
	public void put(final T obj);

	public void remove(final String key);
	
	public void clear(final String catalog);
	
	public void clear();
	
	public boolean contain(final String key);
}

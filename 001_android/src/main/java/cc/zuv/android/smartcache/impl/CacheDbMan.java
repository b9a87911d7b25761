/*
 * Stores cache entries as CacheDbEntity rows through a SmartRecord helper. Each WHERE clause is
 * built by placing the escaped key or catalog inside a single-quoted literal. configureCache must
 * run before any other method, because every other method dereferences the helper that it sets;
 * without it they throw a NullPointerException. Lookups by key use the same clause text as remove
 * and contain, so all three match the same rows.
 */
package cc.zuv.android.smartcache.impl;

import android.content.Context;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.smartcache.ICacheMan;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheDbMan implements ICacheMan<CacheDbEntity>
{
	private static final Logger logger = LoggerFactory.getLogger(CacheDbMan.class.getSimpleName());
	
	private SmartRecord m_dbhelper;

	public void configureCache(Context context, SmartRecord db)
	{
		logger.trace("configure");
		// The context argument is not kept; only the helper is stored.
		m_dbhelper = db;
	}

	// 转义单引号，避免拼接到SQL字符串字面量时被截断
	private static String escape(String value)
	{
		// A null input stays null, and string concatenation then writes the text null inside the
		// quotes, giving key = 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public CacheDbEntity get(String key)
	{
		List<CacheDbEntity> cachedata = m_dbhelper.findAllByWhere(CacheDbEntity.class, "key = '" + escape(key) + "'");
		// A null list or an empty list both mean a miss; when several rows share the key, only the
		// first one returned is used.
		if (cachedata == null || cachedata.size() == 0)
		{
			return null;
		}
		return cachedata.get(0);
	}

	@Override
	public List<CacheDbEntity> getCatalog(String catalog) {
		return m_dbhelper.findAllByWhere(CacheDbEntity.class, "catalog = '" + escape(catalog) + "'");
	}

	@Override
	public List<CacheDbEntity> getCatalog(String catalog, int start, int limit) {
		// The ordering puts the highest sequence first. start and limit are joined as text, so
		// start 20 and limit 10 are passed as "20,10".
		return m_dbhelper.findAllByWhere(CacheDbEntity.class, "catalog = '" + escape(catalog) + "'", "sequence desc", start + "," + limit);
	}
	
	@Override
	public void put(CacheDbEntity obj)
	{
		// Replaces the row of an existing key, so get finds the new value.
		remove(obj.getKey());
		// Saving after the delete means that, as long as every write goes through put, a key has
		// at most one row.
		m_dbhelper.save(obj);
	}

	@Override
	public void remove(String key)
	{
		m_dbhelper.deleteByWhere(CacheDbEntity.class, "key = '" + escape(key) + "'");
	}

	@Override
	public boolean contain(String key)
	{
		// True when at least one row carries the key; duplicates still count as a single yes.
		return m_dbhelper.countByWhere(CacheDbEntity.class, "key = '" + escape(key) + "'") > 0;
	}

	@Override
	public void clear(){
		// Removes every CacheDbEntity row, whatever its catalog.
		m_dbhelper.deleteAll(CacheDbEntity.class);
	}

	@Override
	public void clear(String catalog){
		m_dbhelper.deleteByWhere(CacheDbEntity.class, "catalog = '" + escape(catalog) + "'");
	}
}

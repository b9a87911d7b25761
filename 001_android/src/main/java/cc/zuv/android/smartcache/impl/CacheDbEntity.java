/*
 * Holds one cached value as a SmartRecord entity. Its int id is the auto-increment key, and key,
 * catalog and identity name the entry.
 */
package cc.zuv.android.smartcache.impl;

import cc.zuv.android.smartcache.ICacheEntity;
import cc.zuv.utility.CodecUtils;

/**
 * A cache row kept by CacheDbMan through SmartRecord; its key is the md5 of "catalog-identity".
 */
public class CacheDbEntity implements ICacheEntity {
	/**
	 * There is no setter; SmartRecord.save writes it by reflection.
	 */
	private int id;
	private String key;
	private String value;
	private boolean empired;
	private long timestamp;
	private String catalog;
	private String identity;
	private int sequence;

	public void setKey(String catalog, String identity) {
		this.catalog = catalog;
		this.identity = identity;
		// All three are set together so the key always matches the other two: catalog "news" with
		// identity "x" gives md5("news-x").
		this.key = CodecUtils.md5(catalog + "-" + identity);
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean isEmpired() {
		return empired;
	}

	public void setEmpired(boolean empired) {
		this.empired = empired;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getCatalog() {
		return catalog;
	}

	@Override
	public String getIdentity() {
		return identity;
	}

	@Override
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}

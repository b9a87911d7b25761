/*
 * Lets an object supply its own cache identity string, so no separate key is needed.
 */
package cc.zuv.android.smartcache;

/**
 * 如果一个对象本身实现标识接口，从部分场景下更有利于管理（省去键）
 * 
 */
public interface Cachable {
	public String getIdentity();
}

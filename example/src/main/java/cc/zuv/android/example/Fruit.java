package cc.zuv.android.example;

import cc.zuv.android.smartcache.Cachable;

/**
 * A row of the example list: a kind heads a group of fruits.
 */
public class Fruit implements Cachable {
	private String name;
	private boolean kind;

	public Fruit(String name, boolean kind) {
		this.name = name;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public boolean isKind() {
		return kind;
	}

	@Override
	public String getIdentity() {
		// The name serves as the identity, so fruits with equal names have the same identity.
		return name;
	}
}

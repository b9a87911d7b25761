/*
 * Wraps one SharedPreferences file for typed reads and writes. Reads go straight to pref. Each
 * setter takes the transaction editor when one is open, or otherwise a new editor that save
 * commits at once.
 */
package cc.zuv.android.fileio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. A set between trans_begin and trans_commit is saved at the
 * commit; a set outside a transaction is saved at once.
 */
public class SharePref {
	private SharedPreferences pref;
	/**
	 * Non-null only between trans_begin and trans_commit.
	 */
	private SharedPreferences.Editor editor;

	public SharePref(Context context, String name) {
		this(context, name, Context.MODE_PRIVATE);
	}

	public SharePref(Context context, String name, int mode) {
		pref = context.getSharedPreferences(name, mode);
	}

	/**
	 * Replaces any editor already open, and that editor's uncommitted values are dropped without
	 * being committed.
	 */
	public void trans_begin() {
		editor = pref.edit();
	}

	public void trans_commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	private SharedPreferences.Editor edit() {
		return editor != null ? editor : pref.edit();
	}

	/**
	 * Tells the two editors apart by identity: the transaction's editor is left for trans_commit,
	 * and any other is committed synchronously. Reads during a transaction still see the old
	 * values until the commit.
	 */
	private void save(SharedPreferences.Editor edit) {
		if (edit != editor) {
			edit.commit();
		}
	}

	public boolean getBoolean(String name, boolean defValue) {
		return pref.getBoolean(name, defValue);
	}

	public void setBoolean(String name, boolean value) {
		save(edit().putBoolean(name, value));
	}

	public int getInt(String name, int defValue) {
		return pref.getInt(name, defValue);
	}

	public void setInt(String name, int value) {
		save(edit().putInt(name, value));
	}

	public long getLong(String name, long defValue) {
		return pref.getLong(name, defValue);
	}

	public void setLong(String name, long value) {
		save(edit().putLong(name, value));
	}

	public float getFloat(String name, float defValue) {
		return pref.getFloat(name, defValue);
	}

	public void setFloat(String name, float value) {
		save(edit().putFloat(name, value));
	}

	public String getString(String name, String defValue) {
		return pref.getString(name, defValue);
	}

	public void setString(String name, String value) {
		save(edit().putString(name, value));
	}
}

/*
 * Callbacks that ProviderConnector calls in order: prepare, preload, loading, then render or
 * cancel, with error for background failures.
 */
package cc.zuv.android.provider;

import cc.zuv.ZuvException;
import cc.zuv.ios.support.provider.ProviderResult;

public interface ProviderListener<T extends ProviderResult> {

	void prepare();

	void preload(Object... params) throws ZuvException;

	T loading() throws ZuvException;

	void render(T result);

	void cancel(T result);

	void error(int status, String message);

}

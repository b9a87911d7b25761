/*
 * Collection subtype declaring the same six head operations as java.util.Queue, with no
 * implementation here.
 */
package cc.zuv.android.remote.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {
	@Override
	boolean add(E e);

	boolean offer(E e);

	E remove();

	E poll();

	E element();

	E peek();
}

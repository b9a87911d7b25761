/*
 * Empty marker interface implemented by the thread helper classes in this package.
 */
package cc.zuv.android.thread;

interface IThreadRender {

}

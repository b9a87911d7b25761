/*
 * Unchecked exception type whose four constructors pass an optional message and cause straight to
 * RuntimeException, so throwing methods need not declare it.
 */
package cc.zuv.android.remote;

public class SmartHttpException extends RuntimeException {

	private static final long serialVersionUID = -3189250946056967740L;

	public SmartHttpException() {
	}

	public SmartHttpException(String msg) {
		super(msg);
	}

	public SmartHttpException(Throwable ex) {
		super(ex);
	}

	public SmartHttpException(String msg, Throwable ex) {
		super(msg, ex);
	}

}

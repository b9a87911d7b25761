package cc.zuv;

/**
 * Stand-in for the maker's base library (not served): an exception that carries a status code
 * and a message for the user.
 */
public class ZuvException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	public ZuvException(int status, String message) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getCurrentMessage() {
		return getMessage();
	}
}

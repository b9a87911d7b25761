package cc.zuv;

/**
 * Stand-in for the maker's base library (not served): the root of the error code interfaces.
 */
public interface IERRCode {
}

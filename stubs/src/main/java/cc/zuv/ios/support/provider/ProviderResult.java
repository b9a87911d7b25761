package cc.zuv.ios.support.provider;

import java.io.Serializable;

/**
 * Stand-in for the maker's base library (not served): the base type of a provider's result.
 */
public class ProviderResult implements Serializable {

	private static final long serialVersionUID = 1L;
}

/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.securityfilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the library's way of signing in.
 */
public abstract class SecurityInterface {

	/**
	 * Tells whether the request carries what this interface signs in with.
	 */
	public abstract boolean canHandleAuthication(SecurityFilter pSecurityFilter, HttpServletRequest pRequest,
			HttpServletResponse pResponse);

	/**
	 * Called for each request that this interface handles; does nothing here.
	 */
	public void onRequest(SecurityFilter pSecurityFilter, HttpServletRequest pRequest, HttpServletResponse pResponse) {
	}
}

/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.securityfilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the library's strategy, which picks the sign-in interface of each request.
 */
public abstract class SecurityStrategy {

	/** The session attribute that holds the interface remembered for that session */
	public static final String SESSION_INTERFACE = "nl.zenvaro.securityfilter.SecurityInterface";

	protected SecurityFilter iSecurityFilter = null;

	/**
	 * Keeps the filter that loads this strategy.
	 */
	public SecurityStrategy(SecurityFilter pSecurityFilter) {
		iSecurityFilter = pSecurityFilter;
	}

	/**
	 * Returns the interface remembered in the session, or null.
	 */
	public SecurityInterface retrieveInterfaceFromSession(HttpSession pSession) {
		return (SecurityInterface) pSession.getAttribute(SESSION_INTERFACE);
	}

	/**
	 * Returns the interface that handles the request.
	 */
	public abstract SecurityInterface getInterface(HttpServletRequest pRequest, HttpServletResponse pResponse);

	/**
	 * Reads the configuration and creates the interfaces.
	 */
	public abstract void initialize() throws ServletException;

	/**
	 * Sets the current interface.
	 */
	public abstract void setInterface(SecurityInterface pInterface);
}

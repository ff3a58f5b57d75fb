/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.securityfilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.zenvaro.util.ConfigurationProperties;

/**
 * Stand-in for the library's sign-in by request parameters; no password or digest is checked.
 */
public class SecurityInterfaceParameter extends SecurityInterface {

	/**
	 * Constructor.
	 */
	public SecurityInterfaceParameter(ConfigurationProperties pConfigurationProperties, SecurityFilter pSecurityFilter)
			throws ServletException {
	}

	/**
	 * Tells whether the request carries the parameters username and password.
	 */
	public boolean canHandleAuthication(SecurityFilter pSecurityFilter, HttpServletRequest pRequest,
			HttpServletResponse pResponse) {
		return pRequest.getParameter("username") != null && pRequest.getParameter("password") != null;
	}
}

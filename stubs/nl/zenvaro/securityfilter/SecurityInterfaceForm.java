/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.securityfilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.zenvaro.util.ConfigurationProperties;

/**
 * Stand-in for the library's login form; no password or digest is checked.
 */
public class SecurityInterfaceForm extends SecurityInterface {

	/**
	 * Constructor.
	 */
	public SecurityInterfaceForm(ConfigurationProperties pConfigurationProperties, SecurityFilter pSecurityFilter)
			throws ServletException {
	}

	/**
	 * Handles every request: it is the login page.
	 */
	public boolean canHandleAuthication(SecurityFilter pSecurityFilter, HttpServletRequest pRequest,
			HttpServletResponse pResponse) {
		return true;
	}
}

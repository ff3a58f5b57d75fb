/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.securityfilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.zenvaro.util.ConfigurationProperties;

/**
 * Stand-in for the library's HTTP Basic sign-in; no password or digest is checked.
 */
public class SecurityInterfaceBasic extends SecurityInterface {

	/**
	 * Constructor.
	 */
	public SecurityInterfaceBasic(ConfigurationProperties pConfigurationProperties, SecurityFilter pSecurityFilter)
			throws ServletException {
	}

	/**
	 * Tells whether the Authorization header starts with "Basic ".
	 */
	public boolean canHandleAuthication(SecurityFilter pSecurityFilter, HttpServletRequest pRequest,
			HttpServletResponse pResponse) {
		return String.valueOf(pRequest.getHeader("Authorization")).startsWith("Basic ");
	}
}

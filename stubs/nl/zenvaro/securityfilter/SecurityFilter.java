/* Stand-in for the security filter library, which can't be had here. */
package nl.zenvaro.securityfilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host that loads the strategy named by the init parameter "strategy" and lets the
 * interface it picks handle each request. Sign-in is not rebuilt: no password or digest is checked.
 */
public class SecurityFilter implements Filter {

	private SecurityStrategy iSecurityStrategy = null;

	/**
	 * Creates the strategy through its (SecurityFilter) constructor and initializes it.
	 */
	public void init(FilterConfig pFilterConfig) throws ServletException {
		try {
			iSecurityStrategy = (SecurityStrategy) Class.forName(pFilterConfig.getInitParameter("strategy"))
					.getConstructor(SecurityFilter.class).newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		iSecurityStrategy.initialize();
	}

	/**
	 * Answers 401 when the picked interface can't handle the request; else remembers it in the session,
	 * calls its onRequest() and hands the request on unless the response was committed.
	 */
	public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
			throws IOException, ServletException {
		HttpServletRequest lRequest = (HttpServletRequest) pRequest;
		HttpServletResponse lResponse = (HttpServletResponse) pResponse;
		SecurityInterface lInterface = iSecurityStrategy.getInterface(lRequest, lResponse);
		if (!lInterface.canHandleAuthication(this, lRequest, lResponse)) {
			lResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, lInterface.getClass().getSimpleName());
			return;
		}
		lRequest.getSession().setAttribute(SecurityStrategy.SESSION_INTERFACE, lInterface);
		lInterface.onRequest(this, lRequest, lResponse);
		if (!lResponse.isCommitted()) {
			pChain.doFilter(pRequest, pResponse);
		}
	}

	/**
	 * Does nothing.
	 */
	public void destroy() {
	}
}

/*
 * Drives VPSecurityStrategy through a real SecurityFilter with Spring mock requests and checks
 * what each request leaves behind: the sign-in interface stored in the session, the session
 * attribute SESSIONMODE and timeout, and whether the request went to "webdav" or down the chain.
 * setUp loads the strategy by class name before each test. The send helpers give every request the
 * context path /vp and the shared session, and keep the response and chain of the last call for
 * the asserts.
 */
package nl.teltemex.ventureplan2.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import nl.zenvaro.securityfilter.SecurityFilter;
import nl.zenvaro.securityfilter.SecurityStrategy;
import nl.zenvaro.util.ConfigurationProperties;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Tests VPSecurityStrategy and its WebDAV interfaces through the SecurityFilter stand-in,
 * as the host joins them, with the configuration.properties of the main code.
 */
public class VPSecurityStrategyTest {

	/**
	 * Only the scheme prefix matters, since SecurityInterfaceBasic and SecurityInterfaceDigest
	 * test nothing but "Basic " and "Digest ".
	 */
	private static final String BASIC = "Basic YTpi";
	private static final String DIGEST = "Digest username=\"a\"";

	private SecurityFilter iSecurityFilter = new SecurityFilter();
	/**
	 * Kept across sends until a test replaces it, so a later request sees the interface and
	 * attributes an earlier one left.
	 */
	private MockHttpSession iSession = new MockHttpSession();
	private MockHttpServletResponse iResponse = null;
	private MockFilterChain iChain = null;

	@Before
	public void setUp() throws ServletException {
		MockFilterConfig lConfig = new MockFilterConfig();
		lConfig.addInitParameter("strategy", VPSecurityStrategy.class.getName());
		// init builds the strategy through its SecurityFilter constructor and runs initialize(),
		// so a configuration error fails every test here.
		iSecurityFilter.init(lConfig);
	}

	private void send(String pMethod, String pUri, String pUserAgent, String pAuthorization) throws Exception {
		send(new MockHttpServletRequest(pMethod, pUri), pUserAgent, pAuthorization);
	}

	private void send(MockHttpServletRequest pRequest, String pUserAgent, String pAuthorization) throws Exception {
		pRequest.setContextPath("/vp");
		pRequest.setSession(iSession);
		// A missing Authorization header reaches the interfaces as String.valueOf(null), "null",
		// which matches no scheme prefix.
		if (pUserAgent != null)
			pRequest.addHeader("User-Agent", pUserAgent);
		if (pAuthorization != null)
			pRequest.addHeader("Authorization", pAuthorization);
		iResponse = new MockHttpServletResponse();
		iChain = new MockFilterChain();
		// On a 401 nothing is stored in the session, and assertSession would then throw
		// NullPointerException instead of failing an assert.
		iSecurityFilter.doFilter(pRequest, iResponse, iChain);
	}

	private void assertSession(String pMode, int pTimeout, String pInterface) {
		assertEquals(pMode, iSession.getAttribute("SESSIONMODE"));
		assertEquals(pTimeout, iSession.getMaxInactiveInterval());
		assertEquals(pInterface, iSession.getAttribute(SecurityStrategy.SESSION_INTERFACE).getClass().getSimpleName());
	}

	@Test
	public void testStartReadsEveryUserAgentGroup() throws Exception {
		send("PROPFIND", "/vp/files/", "DAVKit/4.0", BASIC);
		assertEquals(3600, iSession.getMaxInactiveInterval());
		// A fresh session, because the interface stored by the first request would otherwise be
		// reused for the second.
		iSession = new MockHttpSession();
		send("PROPFIND", "/vp/files/", "Microsoft-WebDAV-MiniRedir/10.0", BASIC);
		assertEquals(600, iSession.getMaxInactiveInterval());
	}

	@Test(expected = NumberFormatException.class)
	public void testNonNumericTimeoutAbortsStart() throws Exception {
		Properties lProperties = new Properties();
		lProperties.setProperty("webdavUserAgent.a.startsWith", "DAVKit");
		lProperties.setProperty("webdavUserAgent.a.timeout", "ten");
		// Built by hand so that initialize() reads these two keys, grouped as
		// {a={startsWith=DAVKit, timeout=ten}}, and the expected NumberFormatException escapes
		// from it.
		VPSecurityStrategy lStrategy = new VPSecurityStrategy(iSecurityFilter);
		lStrategy.iConfigurationProperties = new ConfigurationProperties(lProperties);
		lStrategy.initialize();
	}

	@Test
	public void testExportUsesDigestBeforeWebdav() throws Exception {
		// An export path gets Digest even with a WebDAV user agent: first 401 naming
		// SecurityInterfaceDigest, then WEBAPP and the chain.
		send("PROPFIND", "/vp/export/plan.pdf", "DAVKit/4.0", null);
		assertEquals(401, iResponse.getStatus());
		assertEquals("SecurityInterfaceDigest", iResponse.getErrorMessage());
		send("PROPFIND", "/vp/export/plan.pdf", "DAVKit/4.0", DIGEST);
		assertSession("WEBAPP", 0, "SecurityInterfaceDigest");
		assertNotNull(iChain.getRequest());
	}

	@Test
	public void testWebdavByPath() throws Exception {
		send("GET", "/vp/caldav/calendar", null, BASIC);
		assertSession("WEBDAV", 0, "VPSecurityInterfaceBasicWebdav");
	}

	@Test
	public void testWebdavWithoutCredentialsGoesOnToWebapp() throws Exception {
		// Without credentials no WebDAV interface applies, yet the timeout of the DAVKit group,
		// 3600, is still expected.
		send("PROPFIND", "/vp/files/", "DAVKit/4.0", null);
		assertSession("WEBAPP", 3600, "SecurityInterfaceForm");
	}

	@Test
	public void testWebdavByUserAgent() throws Exception {
		send("GET", "/vp/plan", "Microsoft-WebDAV-MiniRedir/10.0", DIGEST);
		assertSession("WEBDAV", 600, "VPSecurityInterfaceDigestWebdav");
	}

	@Test
	public void testWebappSignIn() throws Exception {
		MockHttpServletRequest lRequest = new MockHttpServletRequest("GET", "/vp/plan");
		lRequest.addParameter("username", "a");
		lRequest.addParameter("password", "b");
		send(lRequest, null, null);
		assertSession("WEBAPP", 0, "SecurityInterfaceParameter");
		// A new session without parameters must fall back to the form.
		iSession = new MockHttpSession();
		send("GET", "/vp/plan", null, null);
		assertSession("WEBAPP", 0, "SecurityInterfaceForm");
	}

	@Test
	public void testRememberedInterfaceKeepsSessionMode() throws Exception {
		send("PROPFIND", "/vp/files/", "DAVKit/4.0", BASIC);
		// This request has neither WebDAV path nor user agent, but the interface stored by the
		// first one keeps mode and timeout.
		send("GET", "/vp/plan", null, BASIC);
		assertSession("WEBDAV", 3600, "VPSecurityInterfaceBasicWebdav");
	}

	@Test
	public void testBasicWebdavForwards() throws Exception {
		send("PROPFIND", "/vp/files/", null, BASIC);
		// MockHttpServletResponse records the forward path, here the relative name "webdav".
		assertEquals("webdav", iResponse.getForwardedUrl());
	}

	@Test
	public void testDigestWebdavForwards() throws Exception {
		send("PROPFIND", "/vp/files/", null, DIGEST);
		assertEquals("webdav", iResponse.getForwardedUrl());
	}

	@Test
	public void testOtherSessionIsNotForwarded() throws Exception {
		send("PROPFIND", "/vp/files/", null, BASIC);
		// Once the session is marked WEBAPP, the same WebDAV request must reach the chain
		// unforwarded.
		iSession.setAttribute("SESSIONMODE", "WEBAPP");
		send("PROPFIND", "/vp/files/", null, BASIC);
		assertNull(iResponse.getForwardedUrl());
		assertNotNull(iChain.getRequest());
	}

	@Test
	public void testFailedForwardIsLoggedNotThrown() throws Exception {
		// The dispatcher fails on forward; send must still return normally for the test to pass.
		send(new MockHttpServletRequest("PROPFIND", "/vp/files/") {
			public RequestDispatcher getRequestDispatcher(String pPath) {
				return new RequestDispatcher() {
					public void forward(ServletRequest pRequest, ServletResponse pResponse) throws ServletException {
						throw new ServletException("webdav servlet down");
					}

					public void include(ServletRequest pRequest, ServletResponse pResponse) {
					}
				};
			}
		}, null, DIGEST);
		assertEquals("WEBDAV", iSession.getAttribute("SESSIONMODE"));
	}
}

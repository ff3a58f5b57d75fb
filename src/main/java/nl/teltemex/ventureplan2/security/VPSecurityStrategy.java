/*
 * Chooses which authentication interface handles each request, and tags the session with a
 * SESSIONMODE of WEBDAV or WEBAPP. initialize must run first: it loads User-Agent prefixes with
 * their session timeouts and builds the five interfaces that getInterface returns. getInterface
 * checks these in order: an interface kept in the session, export URIs, WebDAV methods or paths,
 * then known WebDAV User-Agents. It falls back to parameter or form login. The two WebDAV
 * interfaces later read SESSIONMODE to decide whether to forward to the webdav dispatcher.
 */
package nl.teltemex.ventureplan2.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.zenvaro.securityfilter.SecurityFilter;
import nl.zenvaro.securityfilter.SecurityInterface;
import nl.zenvaro.securityfilter.SecurityInterfaceDigest;
import nl.zenvaro.securityfilter.SecurityInterfaceForm;
import nl.zenvaro.securityfilter.SecurityInterfaceParameter;
import nl.zenvaro.securityfilter.SecurityStrategy;
import nl.zenvaro.util.ConfigurationProperties;

import org.apache.log4j.Logger;

public class VPSecurityStrategy extends SecurityStrategy {

	/** CVS revision of this file */
	public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";

	/** The logger */
	static Logger log4j = Logger.getLogger(VPSecurityStrategy.class.getName());

	/**
	 * Only fetched when the constructor gets a non-null filter; initialize reads from it.
	 */
	protected ConfigurationProperties iConfigurationProperties = null;

	/**
	 * Maps a User-Agent prefix to a session timeout in seconds, as passed to
	 * setMaxInactiveInterval; filled by initialize.
	 */
	private Map<String, Integer> iUserAgents = null;

	private SecurityInterface iSecurityInterfaceForm = null;
	private SecurityInterface iSecurityInterfaceParameter = null;
	private SecurityInterface iSecurityInterfaceDigestWebdav = null;
	private SecurityInterface iSecurityInterfaceBasicWebdav = null;
	private SecurityInterface iSecurityInterfaceDigest = null;	
	private String iWebdavBase = null;
	/**
	 * Constructor.
	 */
	public VPSecurityStrategy(SecurityFilter pSecurityFilter) {
		super(pSecurityFilter);
		if (pSecurityFilter != null) {
			iConfigurationProperties = ConfigurationProperties.get();
		}
		iUserAgents = new HashMap<String, Integer>();
	}

	/**
	 * Returns the applicable security interface.
	 * 
	 * @param pRequest
	 *            the servlet request object.
	 * @param pResponse
	 *            the servlet response object.
	 * @return the security interface object.
	 */
	public SecurityInterface getInterface(HttpServletRequest pRequest,
			HttpServletResponse pResponse) {
		
		String lUserAgent = pRequest.getHeader("User-Agent");
		boolean lUserAgentFound = false;
		int lSessionTimeout = 0;

		// getSession() creates a session when none exists, since SESSIONMODE is stored on it.
		HttpSession lSession = pRequest.getSession();
		// An interface already bound to the session wins over every rule below; it is fetched a
		// second time for the return.
		if (retrieveInterfaceFromSession(lSession) != null) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("SecInterface from session");
			}
			return retrieveInterfaceFromSession(lSession);
		} else {
			
			// Export requests always use digest authentication
			if(pRequest.getRequestURI().contains("/export/")){
				// Marked WEBAPP so the WebDAV interfaces' onRequest does not forward these
				// requests.
				lSession.setAttribute("SESSIONMODE", "WEBAPP");
				return iSecurityInterfaceDigest;
			}
			
			// WebDAV detection by method or path: with context path "/vp", a URI "/vp/caldav/home"
			// takes this branch, and so does a PROPFIND to any URI.
			if (pRequest.getMethod().equalsIgnoreCase("REPORT")
					|| pRequest.getMethod().equalsIgnoreCase("OPTIONS")
					|| pRequest.getMethod().equalsIgnoreCase("PROPFIND")
					|| pRequest.getRequestURI().startsWith(pRequest.getContextPath()+"/webdav")
					|| pRequest.getRequestURI().startsWith(pRequest.getContextPath()+"/caldav")) {

				log4j.info("SESSION Mode set to WEBDAV by method detection");
				lSession.setAttribute("SESSIONMODE", "WEBDAV");

				// HashMap order decides which key wins when several prefixes match, since the loop
				// stops at the first hit.
				for (String lKey : iUserAgents.keySet()) {
					if (log4j.isDebugEnabled()) {
						log4j.debug("User agent " + lUserAgent
								+ " starts with " + lKey);
					}
					// The null check is needed here because this branch runs even without a
					// User-Agent header.
					if (lUserAgent != null && lUserAgent.startsWith(lKey)) {
						if (log4j.isDebugEnabled()) {
							log4j.debug("User agent " + lUserAgent
									+ " Found.");
						}
						lUserAgentFound = true;
						lSessionTimeout = iUserAgents.get(lKey);
						break;	
					}
				}
					
				if (lUserAgentFound) {
					if (log4j.isDebugEnabled()) {
						log4j.debug("User-Agent " + lUserAgent + " found");
					}
					// Example: the key "DAVClient" with timeout 600 matches "DAVClient/2.1", so
					// the session expires after 600 idle seconds.
					lSession.setMaxInactiveInterval(lSessionTimeout);
				}
				
				// Digest is tried before Basic. If neither accepts the request, control falls
				// through to the User-Agent check, and without a matching agent the mode is
				// overwritten with WEBAPP.
				if (iSecurityInterfaceDigestWebdav.canHandleAuthication(
						iSecurityFilter, pRequest, pResponse)) {
					return iSecurityInterfaceDigestWebdav;
				}

				if (iSecurityInterfaceBasicWebdav.canHandleAuthication(
						iSecurityFilter, pRequest, pResponse)) {
					return iSecurityInterfaceBasicWebdav;
				}
			}

			if (log4j.isDebugEnabled())
				log4j.debug("User-Agent from request header: " + lUserAgent);

			if (lUserAgent != null) {

				// Same prefix scan as above, for clients that use ordinary methods and paths but
				// identify as a known WebDAV agent.
				for (String lKey : iUserAgents.keySet()) {
					if (log4j.isDebugEnabled()) {
						log4j.debug("User agent " + lUserAgent
								+ " starts with " + lKey);
					}
					if (lUserAgent.startsWith(lKey)) {
						if (log4j.isDebugEnabled()) {
							log4j.debug("User agent " + lUserAgent
									+ " Found.");
						}
						lUserAgentFound = true;
						lSessionTimeout = iUserAgents.get(lKey);
						break;
					}
				}

				if (lUserAgentFound) {
					if (log4j.isDebugEnabled()) {
						log4j.debug("User-Agent " + lUserAgent + " found");
					}
					
					lSession.setMaxInactiveInterval(lSessionTimeout);
					// Unlike the branch above, WEBDAV is set here only once the agent matches.
					lSession.setAttribute("SESSIONMODE", "WEBDAV");
					if (iSecurityInterfaceDigestWebdav.canHandleAuthication(
							iSecurityFilter, pRequest, pResponse)) {
						return iSecurityInterfaceDigestWebdav;
					}

					if (iSecurityInterfaceBasicWebdav.canHandleAuthication(
							iSecurityFilter, pRequest, pResponse)) {
						return iSecurityInterfaceBasicWebdav;
					}
				}
			}
			// Every request reaching here is treated as a web application request.
			lSession.setAttribute("SESSIONMODE", "WEBAPP");
			if (iSecurityInterfaceParameter.canHandleAuthication(
					iSecurityFilter, pRequest, pResponse)) {
				return iSecurityInterfaceParameter;
			}

			// Form login is the default and is returned without asking whether it can handle the
			// request.
			return iSecurityInterfaceForm;
		}
	}

	/**
	 * Loads the webdav user agents from the configuration and creates the
	 * security interfaces.
	 * 
	 * @see nl.zenvaro.securityfilter.SecurityStrategy#initialize()
	 */
	public void initialize() throws ServletException {

		List lProps = new ArrayList();

		if (log4j.isDebugEnabled())
			log4j.debug("Load webdav useragents");

		// Each grouped entry is read as a map with string values under startsWith and timeout.
		lProps.addAll(iConfigurationProperties.getGroupedCollection(
				"webdavUserAgent").values());
		for (int i = 0; i < lProps.size(); i++) {
			String lPattern = (String) ((Map) lProps.get(i))
					.get("startsWith");
			String lStrTimeout = (String) ((Map) lProps.get(i))
					.get("timeout");
			// A missing or non-numeric timeout makes parseInt throw NumberFormatException, which
			// ends initialize before any interface is built.
			Integer lTimeout = Integer.parseInt(lStrTimeout);
			if (log4j.isDebugEnabled()) {
				log4j.debug("Adding useragent that starts with " + lPattern
						+ " with session timeout " + lTimeout);
			}
			// A repeated prefix keeps the last timeout read.
			iUserAgents.put(lPattern, lTimeout);
		}
		iSecurityInterfaceForm = new SecurityInterfaceForm(iConfigurationProperties, iSecurityFilter);
		iSecurityInterfaceParameter = new SecurityInterfaceParameter(iConfigurationProperties, iSecurityFilter);
		iSecurityInterfaceDigestWebdav = new VPSecurityInterfaceDigestWebdav(iConfigurationProperties, iSecurityFilter);
		iSecurityInterfaceBasicWebdav = new VPSecurityInterfaceBasicWebdav(iConfigurationProperties, iSecurityFilter);
		iSecurityInterfaceDigest = new SecurityInterfaceDigest(iConfigurationProperties, iSecurityFilter);
		iWebdavBase = iConfigurationProperties.get("WEBDAV_BASE");
		if (log4j.isDebugEnabled()){
			log4j.debug("Webdav base: "+iWebdavBase);
		}
	}

	/**
	 * Setter for the current security interface to be used.
	 * 
	 * @param pInterface
	 *            the current security interface object (will be ignored).
	 * @see nl.zenvaro.securityfilter.SecurityStrategy#setInterface(nl.zenvaro.securityfilter.SecurityInterface)
	 */
	public void setInterface(SecurityInterface pInterface) {
	}

}

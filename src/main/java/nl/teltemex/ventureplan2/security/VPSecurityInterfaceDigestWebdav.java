/*
 * Digest-authentication interface that, on each request whose session has SESSIONMODE "WEBDAV",
 * forwards the request to the dispatcher at the relative path "webdav". The mode is set by
 * VPSecurityStrategy before it hands out this interface; requests marked WEBAPP are left alone.
 */
package nl.teltemex.ventureplan2.security;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.zenvaro.securityfilter.SecurityFilter;
import nl.zenvaro.securityfilter.SecurityInterfaceDigest;
import nl.zenvaro.util.ConfigurationProperties;

import org.apache.log4j.Logger;

public class VPSecurityInterfaceDigestWebdav extends SecurityInterfaceDigest{
	/** CVS revision of this file */
	public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";
    static Logger log4j = Logger.getLogger(VPSecurityStrategy.class.getName());
	
    /**
     * Lazily filled from the first WebDAV request and kept for the lifetime of this interface.
     */
    RequestDispatcher iWebdavDispatch = null;
	public VPSecurityInterfaceDigestWebdav(	ConfigurationProperties pConfigurationProperties,
			SecurityFilter pSecurityFilter) throws ServletException {
		super(pConfigurationProperties, pSecurityFilter);
	}
	public void onRequest(SecurityFilter pSecurityFilter,
			HttpServletRequest pRequest, HttpServletResponse pResponse) {
		
		HttpSession lSession = pRequest.getSession();
		Object lSessionMode = lSession.getAttribute("SESSIONMODE");
		if (lSessionMode != null && "WEBDAV".equals((String)lSessionMode)){
			if (iWebdavDispatch == null)
				iWebdavDispatch = pRequest.getRequestDispatcher("webdav");

			// A ServletException or IOException from forward is logged and swallowed, so the
			// caller sees no error.
			try {
				iWebdavDispatch.forward(pRequest, pResponse);
			} catch (ServletException e) {
				log4j.error("Forwarding to webdav servlet failed", e);
			} catch (IOException e) {
				log4j.error("Forwarding to webdav servlet failed", e);
			}
		}
	}

}

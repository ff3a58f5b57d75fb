package nl.teltemex.ventureplan2.security;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.zenvaro.securityfilter.SecurityFilter;
import nl.zenvaro.securityfilter.SecurityStrategy;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example host: Jetty with the context /vp, the security filter loading VPSecurityStrategy, and one
 * servlet standing for the rest of the web application and the "webdav" servlet.
 */
public class Example {

	/**
	 * Starts Jetty on the port given as the one argument.
	 */
	public static void main(String[] pArgs) throws Exception {
		Server lServer = new Server(Integer.parseInt(pArgs[0]));
		ServletContextHandler lContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
		lContext.setContextPath("/vp");
		lContext.addFilter(SecurityFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST))
				.setInitParameter("strategy", VPSecurityStrategy.class.getName());
		lContext.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
				HttpSession lSession = pRequest.getSession();
				pResponse.getWriter().println(pRequest.getRequestURI() + " forwardedFrom="
						+ pRequest.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI) + " SESSIONMODE="
						+ lSession.getAttribute("SESSIONMODE") + " timeout=" + lSession.getMaxInactiveInterval()
						+ " interface="
						+ lSession.getAttribute(SecurityStrategy.SESSION_INTERFACE).getClass().getSimpleName());
			}
		}), "/*");
		lServer.setHandler(lContext);
		lServer.start();
		lServer.join();
	}
}

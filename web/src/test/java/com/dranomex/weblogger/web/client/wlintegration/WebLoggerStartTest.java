/*
 * Starts and stops the back end through the web app's controllers inside a Spring context with a
 * Jetty ServletContext and no licence. The test starts the back end and waits for its WebLogger
 * thread to end. It then checks what the configurator registered in WebLoggerRegistry and that the
 * status is STOPPED again. Finally it closes the context and counts the shutdown events in
 * SPYKE_EVENT_AUDIT.
 */
package com.dranomex.weblogger.web.client.wlintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.ServletContext;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.BridgeRepository;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.mchange.v2.c3p0.ComboPooledDataSource;

/**
 * The managed start and stop of the back end as the web app does it: WebLoggerController over
 * WebLoggerSyncController and WebLoggerConfigurator, with the JPA repositories of
 * applicationContext.xml, on a copy of the example home with no licence. The ServletContext has no
 * ZK web app, so the status changes are only mirrored in getBackEndStatus.
 */
class WebLoggerStartTest {

	/**
	 * Provides a ServletContext taken from an unstarted Jetty ServletContextHandler for the beans
	 * that need one.
	 */
	@Configuration
	static class Servlet {
		@Bean
		ServletContext servletContext() {
			return new ServletContextHandler().getServletContext();
		}
	}

	/**
	 * Looks for a live thread named WebLogger and returns null if it has already ended or never
	 * ran, which the caller treats as nothing to wait for.
	 */
	private static Thread backEndThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("WebLogger")) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Runs the test on a separate thread and fails it after 120 seconds, which covers the
	 * 60-second join below.
	 */
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void startWithoutLicenceEndsStoppedAndTheContextCloseRecordsTheShutdown() throws Exception {
		WebTestHome.setUp(WebLoggerStartTest.class);
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, Servlet.class,
				WebLoggerConfigurator.class, WebLoggerSyncController.class, WebLoggerController.class);
		try {
			WebLoggerController wlCtl = ctx.getBean(WebLoggerController.class);
			assertEquals(BackEndStatusEnum.STOPPED, wlCtl.getBackEndStatus());

			wlCtl.startWeblogger(true);
			Thread server = backEndThread();
			if (server != null) {
				// Waits at most 60 seconds, since an unlicensed start is expected to end on its
				// own.
				server.join(60000L);
				assertFalse(server.isAlive(), "the back end thread did not stop");
			}

			// the configurator registered the Spring repositories for the back end, the start the pool
			JPARepositoryRegistry registry = WebLoggerRegistry.get(JPARepositoryRegistry.class);
			assertSame(ctx.getBean(BridgeRepository.class), registry.getBridgeRepository());
			// assertSame shows that the registry holds the context's own beans, not copies.
			assertSame(ctx.getBean(ComboPooledDataSource.class), WebLoggerRegistry.getobjectregistered("frontendDatasourcePool"));
			assertFalse(LicenseManager.isValidLicensed());
			assertEquals(BackEndStatusEnum.STOPPED, wlCtl.getBackEndStatus());
			// never STARTED: no startup event
			assertEquals(0, WebTestHome.query("SELECT * FROM SPYKE_EVENT_AUDIT WHERE EVENT_TYPE = 1").size());
		} finally {
			// Closing in finally runs the beans' @PreDestroy even when an assertion fails.
			ctx.close();
		}
		// WebLoggerController's @PreDestroy records the shutdown event
		assertEquals(1, WebTestHome.query("SELECT * FROM SPYKE_EVENT_AUDIT WHERE EVENT_TYPE = 2").size());
	}
}

/*
 * Builds a throwaway WEBLOGGER_HOME for web-client tests and gives them plain JDBC access to its
 * database. setUp copies the example home into a new temp directory and points the WEBLOGGER_HOME
 * property at it. It then opens the H2 database there once and fills the back-end registry with
 * the config and XML services. exec and query run SQL through the same H2ConnectionFactory.
 * JpaConfig reads WEBLOGGER_HOME when its data source bean is built, so a Spring context using it
 * must be created after setUp; all callers share these system properties and the static registry.
 */
package com.dranomex.weblogger.web.client;

import java.beans.PropertyVetoException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.mchange.v2.c3p0.ComboPooledDataSource;

/**
 * Test support of the web client: a fresh WEBLOGGER_HOME (a copy of example-home), its H2
 * database created by H2ConnectionFactory with the shipped schema script, the back-end XML
 * services in the registry, and {@link JpaConfig}: the c3p0 pool, EclipseLink EMF and Spring Data
 * repositories of the web client and of the back end as applicationContext.xml declares them.
 */
public final class WebTestHome {

	private WebTestHome() {
	}

	public static Path setUp(Class<?> testClass) throws Exception {
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));
		}
		// The directory name carries the test class's simple name, e.g. wlhome-RestApiJobsTest
		// followed by the random suffix createTempDirectory adds.
		Path home = Files.createTempDirectory("wlhome-" + testClass.getSimpleName());
		FileUtils.copyDirectory(exampleHome().toFile(), home.toFile());
		// WEBLOGGER_HOME is set before the connection below is opened and before any JpaConfig
		// data source is built, since both resolve the database path from it.
		System.setProperty("WEBLOGGER_HOME", home.toString());
		// The core pool is dropped first so the connection opened next belongs to this home; that
		// connection is closed at once because only its opening is wanted, which per the class
		// comment creates the database.
		H2ConnectionFactory.disposeCoreDbPool();
		H2ConnectionFactory.getInstance().getConnection().close();
		WebLoggerRegistry.register(new WebLoggerConfig());
		// JaxbWrapper is reset and initialised again, so its state comes from this setup and not
		// from an earlier one in the same JVM.
		JaxbWrapper.resetInstance();
		JaxbWrapper.getInstance().init();
		WebLoggerRegistry.register(new XmodService(home.resolve("xmod").toString(), KeyStoreLoader.getInstance().getTrustStore(),
				KeyStoreLoader.getInstance().getCommonKey()));
		WebLoggerRegistry.register(XMLServiceFactory.newXcfgService());
		WebLoggerRegistry.register(XMLServiceFactory.newXntfService());
		// The xvar service is built from the XcfgService registered just above, so the xcfg
		// registration has to come first.
		WebLoggerRegistry.register(XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)));
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		return home;
	}

	private static Path exampleHome() {
		// The example home is looked up as a sibling of the working directory, e.g.
		// web/../example-home when tests run from the web module; if that is no directory, the
		// fixed absolute path is used instead.
		Path p = Paths.get(System.getProperty("user.dir")).resolve("..").resolve("example-home").normalize();
		return Files.isDirectory(p) ? p : Paths.get("/work/main/example-home");
	}

	/** Runs SQL with parameters on the home's database. */
	public static void exec(String sql, Object... params) throws Exception {
		// Each call gets a new connection and statement, both closed by try-with-resources;
		// parameters bind in order to 1-based positions, so params[0] fills the first ?, and an
		// empty array binds nothing.
		try (Connection conn = H2ConnectionFactory.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}

	/** Rows of a query, each as an array of column values. */
	public static List<Object[]> query(String sql, Object... params) throws Exception {
		// Each row becomes an array as wide as the column count, filled by position with what
		// getObject returns; a query without rows gives an empty list, never null.
		List<Object[]> rows = new ArrayList<Object[]>();
		try (Connection conn = H2ConnectionFactory.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The JPA part of applicationContext.xml on the current WEBLOGGER_HOME. */
	@Configuration
	@EnableJpaRepositories(basePackages = { "com.dranomex.weblogger.web.client.repository", "com.dranomex.weblogger.dao.repository" })
	public static class JpaConfig {

		// destroyMethod close shuts the c3p0 pool down when the context closes.
		@Bean(destroyMethod = "close")
		public ComboPooledDataSource dataSource() throws PropertyVetoException {
			ComboPooledDataSource ds = new ComboPooledDataSource();
			ds.setDriverClass("org.h2.Driver");
			// The URL is built when the bean is created, from WEBLOGGER_HOME at that moment, and
			// opens the AES-encrypted H2 file data/weblogger of that home.
			ds.setJdbcUrl("jdbc:h2:" + System.getProperty("WEBLOGGER_HOME") + "/data/weblogger;CIPHER=AES");
			ds.setUser("sa");
			// With H2's CIPHER option the password holds the file password and the user password,
			// separated by a space.
			ds.setPassword("<DB_FILE_PASSWORD> <DB_USER_PASSWORD>");
			return ds;
		}

		@Bean
		public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
			LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
			emf.setPersistenceUnitName("weblogger");
			emf.setDataSource(dataSource);
			emf.setPackagesToScan("com.dranomex.weblogger.model.entity");
			EclipseLinkJpaVendorAdapter vendor = new EclipseLinkJpaVendorAdapter();
			vendor.setDatabasePlatform("org.eclipse.persistence.platform.database.H2Platform");
			// DDL generation is off, so EclipseLink uses the schema the H2 setup created and
			// issues no DDL of its own.
			vendor.setGenerateDdl(false);
			emf.setJpaVendorAdapter(vendor);
			Properties props = new Properties();
			// Static weaving tells EclipseLink the entity classes are woven ahead of time rather
			// than at load time.
			props.setProperty("eclipselink.weaving", "static");
			emf.setJpaProperties(props);
			return emf;
		}

		@Bean
		public PlatformTransactionManager transactionManager(EntityManagerFactory emf) {
			return new JpaTransactionManager(emf);
		}
	}
}

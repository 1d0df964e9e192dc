/*
 * Exercises the synoptic and report XML DAOs with the beans wired as in the application, each test
 * on a fresh temporary WEBLOGGER_HOME. DAOs come from XMLDAOFactory, change their in-memory lists,
 * and write conf/iaSynoptic.xml or conf/reports.xml on persist. A second DAO from the factory then
 * rereads the file, which is how each test proves a change was stored. Synoptics own panels
 * addressed by row and column, and the DAO refuses duplicate synoptic ids and occupied cells.
 */
package com.dranomex.weblogger.web.client.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

import com.dranomex.weblogger.web.client.schema.dao.IASynopticDAO;
import com.dranomex.weblogger.web.client.schema.dao.ReportsDAO;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Data;
import com.dranomex.weblogger.web.client.schema.iasynoptic.GridSize;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;
import com.dranomex.weblogger.web.client.schema.iasynoptic.WindowSize;
import com.dranomex.weblogger.web.client.schema.reports.Report;
import com.dranomex.weblogger.web.client.schema.reports.ReportType;
import com.dranomex.weblogger.web.client.schema.reports.SendFrequency;

/**
 * The XML DAOs of conf/iaSynoptic.xml and conf/reports.xml as applicationContext.xml wires them
 * (Jaxb2Marshaller on both schema packages, JAXBPersistManager, XMLDAOFactory), on a temporary
 * WEBLOGGER_HOME: every change is persisted and read back through a new DAO.
 */
class XmlDaoTest {

	/**
	 * Mirrors the marshaller, persist manager and factory of applicationContext.xml.
	 */
	@Configuration
	static class XmlDaoContext {
		@Bean
		Jaxb2Marshaller jaxb2Marshaller() {
			Jaxb2Marshaller m = new Jaxb2Marshaller();
			// One marshaller covers both schema packages, so the same bean serves both DAOs.
			m.setContextPaths("com.dranomex.weblogger.web.client.schema.iasynoptic", "com.dranomex.weblogger.web.client.schema.reports");
			return m;
		}

		@Bean
		JAXBPersistManager jaxbPersistManager() {
			JAXBPersistManager pm = new JAXBPersistManager();
			// Inside a @Configuration class these calls return the single bean, so the marshaller
			// and the unmarshaller are the same instance.
			pm.setMarshaller(jaxb2Marshaller());
			pm.setUnmarshaller(jaxb2Marshaller());
			return pm;
		}

		@Bean
		XMLDAOFactory xmlDaoFactory() {
			XMLDAOFactory f = new XMLDAOFactory();
			f.setJaxbPersistManager(jaxbPersistManager());
			return f;
		}
	}

	private static AnnotationConfigApplicationContext ctx;
	private static XMLDAOFactory factory;
	/**
	 * The conf directory of the current test's home, used to check the written files.
	 */
	private Path conf;

	@BeforeAll
	static void context() {
		ctx = new AnnotationConfigApplicationContext(XmlDaoContext.class);
		factory = ctx.getBean(XMLDAOFactory.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	@BeforeEach
	void home() throws Exception {
		Path home = Files.createTempDirectory("wlhome-XmlDaoTest");
		conf = Files.createDirectories(home.resolve("conf"));
		// Set for each test, so each DAO starts empty. The property stays set for the rest of the
		// JVM.
		System.setProperty("WEBLOGGER_HOME", home.toString());
	}

	/**
	 * Grid cells are always 100 by 100; the window size decides how many fit.
	 */
	private static Synoptic synoptic(int id, int width, int height) {
		Synoptic s = new Synoptic();
		s.setId(id);
		s.setName("Syn " + id);
		WindowSize w = new WindowSize();
		w.setWidth(width);
		w.setHeight(height);
		s.setWindowSize(w);
		GridSize g = new GridSize();
		g.setWidth(100);
		g.setHeight(100);
		s.setGridSize(g);
		s.setData(new Data());
		return s;
	}

	/**
	 * Rows and columns count from 1, as the free cells of the grid show.
	 */
	private static Panel panel(int row, int col, String title) {
		Panel p = new Panel();
		p.setRowNum(row);
		p.setColNum(col);
		p.setTitle1(title);
		return p;
	}

	@Test
	void synopticsArePersistedAndReadBack() throws Exception {
		IASynopticDAO dao = factory.newIASynopticDAO();
		assertEquals(0, dao.getNumSynoptics());
		dao.addSynoptic(synoptic(7, 350, 250));
		// Added as 7 then 3; after rereading they come back ordered 3, 7.
		dao.addSynoptic(synoptic(3, 300, 200));
		dao.addPanel(7, panel(2, 3, "Pump"));
		dao.addPanel(7, panel(1, 1, "Tank"));
		dao.persist();
		// persist is what writes the file; until then the changes live only in the DAO.
		assertTrue(Files.exists(conf.resolve("iaSynoptic.xml")));

		IASynopticDAO reread = factory.newIASynopticDAO();
		assertEquals(Arrays.asList(3, 7), Arrays.asList(reread.getSynoptics().get(0).getId(), reread.getSynoptics().get(1).getId()));
		assertEquals("Syn 7", reread.getSynoptic(7).getName());
		assertEquals("Pump", reread.getPanel(7, 2, 3).getTitle1());
		assertTrue(reread.existsPanel(7, 1, 1));
		// Panels belong to their synoptic: cell 1,1 is taken on synoptic 7 but not on synoptic 3.
		assertFalse(reread.existsPanel(3, 1, 1));

		reread.deletePanel(7, 2, 3);
		reread.deleteSynoptic(3);
		reread.persist();

		IASynopticDAO third = factory.newIASynopticDAO();
		assertEquals(1, third.getNumSynoptics());
		assertFalse(third.existsPanel(7, 2, 3));
		assertEquals(1, third.getPanels(7).size());
		// An unknown id throws rather than returning null.
		assertThrows(IllegalArgumentException.class, () -> third.getSynoptic(3));
	}

	@Test
	void freeCellsFollowTheGridOfTheWindow() throws Exception {
		IASynopticDAO dao = factory.newIASynopticDAO();
		// 350x250 with 100x100 cells: 2 rows by 3 columns (partial cells are cut)
		dao.addSynoptic(synoptic(1, 350, 250));
		dao.addPanel(1, panel(2, 3, "A"));
		dao.addPanel(1, panel(1, 2, "B"));
		List<Point> free = dao.getFreeCells(1);
		// Free cells are listed row by row as Point(row, column): row 1 lacks column 2, and row 2
		// lacks column 3.
		assertEquals(Arrays.asList(new Point(1, 1), new Point(1, 3), new Point(2, 1), new Point(2, 2)), free);
	}

	@Test
	void duplicateSynopticIdsAndPanelCellsAreRefused() throws Exception {
		IASynopticDAO dao = factory.newIASynopticDAO();
		dao.addSynoptic(synoptic(1, 300, 300));
		dao.addSynoptic(synoptic(12, 300, 300));
		dao.addPanel(1, panel(23, 1, "A"));
		// The id alone decides, so a different size does not make it a new synoptic.
		assertThrows(IllegalArgumentException.class, () -> dao.addSynoptic(synoptic(1, 100, 100)));
		assertThrows(IllegalArgumentException.class, () -> dao.addPanel(1, panel(23, 1, "again")));
		// synoptic 12 row 3 is another cell than synoptic 1 row 23
		dao.addPanel(12, panel(3, 1, "B"));
		assertTrue(dao.existsPanel(12, 3, 1));
		// Deleting a panel that does not exist throws; the panel at 12/3/1 does not count for
		// synoptic 1.
		assertThrows(IllegalArgumentException.class, () -> dao.deletePanel(1, 3, 1));
	}

	@Test
	void reportsArePersistedAndReadBack() throws Exception {
		ReportsDAO dao = factory.newReportsDAO();
		// A home without reports.xml yields an empty list.
		assertTrue(dao.getReports().isEmpty());
		Report daily = new Report();
		daily.setName("Daily energy");
		daily.setType(ReportType.SINGLE_MEASURE);
		daily.setFrequency(SendFrequency.DAILY);
		daily.setGlobalIds("G_1_2");
		daily.setEnabled(true);
		Report monthly = new Report();
		monthly.setName("Lines");
		monthly.setType(ReportType.MEASURE_COMPARE);
		monthly.setFrequency(SendFrequency.MONTHLY);
		monthly.setGlobalIds("G_1_2,G_1_3");
		monthly.setEnabled(false);
		// The list replaces the stored one and keeps its order through the round trip.
		dao.setReports(Arrays.asList(daily, monthly));
		dao.persist();

		List<Report> reread = factory.newReportsDAO().getReports();
		assertEquals(2, reread.size());
		assertEquals("Daily energy", reread.get(0).getName());
		assertEquals(SendFrequency.DAILY, reread.get(0).getFrequency());
		assertEquals(ReportType.MEASURE_COMPARE, reread.get(1).getType());
		assertEquals("G_1_2,G_1_3", reread.get(1).getGlobalIds());
		assertFalse(reread.get(1).isEnabled());
		String xml = new String(Files.readAllBytes(conf.resolve("reports.xml")), "UTF-8");
		// The enums are written in their XML forms, such as measureCompare and monthly.
		assertTrue(xml.contains("measureCompare") && xml.contains("monthly"), xml);

		ReportsDAO again = factory.newReportsDAO();
		// subList(1, 2) keeps only the second report. Persisting rewrites the whole file, so the
		// first report is gone on reread.
		again.setReports(again.getReports().subList(1, 2));
		again.persist();
		assertEquals("Lines", factory.newReportsDAO().getReports().get(0).getName());
		assertEquals(1, factory.newReportsDAO().getReports().size());
	}
}

package com.dranomex.weblogger.web.client.controller.custompages.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Treeitem;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.PPRightMetadata;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.custompages.netfolder.RightsMemTreeModel;
import com.dranomex.weblogger.web.client.controller.custompages.netfolder.RightsTreeItemRenderer;
import com.dranomex.weblogger.xml.WebLoggerXMLUtils;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.google.common.collect.ArrayListMultimap;

/**
 * The FTP part-program page and its rights page over a device whose part programs sit on an FTP
 * server (Apache FtpServer on 127.0.0.1:21, the port FtpPPManager connects to): the tree model
 * lists the folder the page selects, the manager moves files both ways as the tree's buttons do,
 * and a read tick on the rights tree goes into the authorization set under the folder's alias;
 * the server allows ten logins at a time, so both pages must log out after each use.
 */
class FtpPartProgramsTest {

	/**
	 * Must match deviceId in the xcfg written in setUp; every FtpPPManager here is built with it.
	 */
	private static final int DEVICE_ID = 3;

	/**
	 * Static so tearDown can stop it; it stays null when the port assumption ends setUp early.
	 */
	private static FtpServer server;

	/**
	 * Home directory of the FTP user; tests read uploaded files straight from it.
	 */
	private static Path ftpRoot;

	@BeforeAll
	static void setUp() throws Exception {
		// A failed assumption skips the whole class instead of failing it when port 21 cannot be
		// bound.
		assumeTrue(portFree(21), "port 21 of 127.0.0.1 is taken");
		Path home = WebTestHome.setUp(FtpPartProgramsTest.class);
		ftpRoot = Files.createTempDirectory("ftp-pp");
		// sub and P1.MPF give the root exactly two entries, which the tree assertions count.
		Files.createDirectories(ftpRoot.resolve("sub"));
		Files.write(ftpRoot.resolve("P1.MPF"), "G1 X10".getBytes(StandardCharsets.US_ASCII));

		// a device of the simulator protocol whose part programs go through the FTP manager
		Files.write(home.resolve("xmod/Test_Ftp_1.0.xmod"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<xmod:device xmlns:xmod=\"http://www.dranomex.com/schema/xmod\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<xmod:release><xmod:major>1</xmod:major><xmod:minor>0</xmod:minor></xmod:release>"
				+ "<xmod:description><xmod:supplier>Test</xmod:supplier><xmod:model>Ftp</xmod:model><xmod:version>1.0</xmod:version><xmod:category>Test</xmod:category></xmod:description>"
				+ "<xmod:communication><xmod:protocol>simulator</xmod:protocol><xmod:serial supported=\"false\"/><xmod:ethernet supported=\"true\"/><xmod:requestDelay>0</xmod:requestDelay></xmod:communication>"
				+ "<xmod:variableList/>"
				+ "<xmod:fileFolderList><xmod:filesFolders path=\"/\" alias=\"FTP root\" type=\"FOLDER\"/></xmod:fileFolderList>"
				+ "</xmod:device>").getBytes(StandardCharsets.UTF_8));
		// The database row carries the same supplier, model, version, category, release and
		// protocol as the xmod file, and names that file.
		XmodData xmodData = new XmodData();
		xmodData.setSupplier("Test");
		xmodData.setModel("Ftp");
		xmodData.setDeviceVersion("1.0");
		xmodData.setCategory("Test");
		xmodData.setReleaseMajor((short) 1);
		xmodData.setReleaseMinor((short) 0);
		xmodData.setProtocol("simulator");
		xmodData.setFileName("Test_Ftp_1.0.xmod");
		XmodDataDAO.insert(xmodData);
		// The xcfg holds the password encrypted with PropertiesEncryptor, while the FTP user below
		// is saved with the plain pptest.
		String password = PropertiesEncryptor.getInstance().encrypt("pptest");
		Files.write(home.resolve("conf/weblogger.xcfg"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<xcfg:settings xmlns:xcfg=\"http://www.dranomex.com/schema/xcfg\" xmlns:xmod=\"http://www.dranomex.com/schema/xmod\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<xcfg:ports><xcfg:port xsi:type=\"xcfg:simulation\" portId=\"1\" timeout=\"1000\" retries=\"1\" pollDelayTime=\"1000\"/></xcfg:ports>"
				+ "<xcfg:deviceList><xcfg:device deviceId=\"" + DEVICE_ID + "\" portId=\"1\" supplier=\"Test\" model=\"Ftp\" version=\"1.0\" protocol=\"simulator\">"
				+ "<xcfg:description>FTP CNC</xcfg:description><xcfg:config deviceId=\"" + DEVICE_ID + "\"/>"
				+ "<xmod:partProgramManager type=\"FTP\">"
				+ "<xmod:requiredParam name=\"SERVER_ADDRESS\" value=\"ftp://127.0.0.1\" customizable=\"true\" dataType=\"STRING\" description=\"Server\"/>"
				+ "<xmod:requiredParam name=\"USER\" value=\"pptest\" customizable=\"true\" dataType=\"STRING\" description=\"User\"/>"
				+ "<xmod:requiredParam name=\"PASSWORD\" value=\"" + password + "\" customizable=\"true\" dataType=\"STRING\" description=\"Password\"/>"
				+ "</xmod:partProgramManager></xcfg:device></xcfg:deviceList></xcfg:settings>").getBytes(StandardCharsets.UTF_8));
		WebLoggerRegistry.register(XMLServiceFactory.newXcfgService());
		// the xmod parser needs its schemas loaded, as the start loads them
		WebLoggerXMLUtils.resetInstance();
		WebLoggerXMLUtils.getInstance().init();

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		serverFactory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		// The user store starts as a fresh empty temporary properties file, so pptest is the only
		// user.
		users.setFile(Files.createTempFile("ftpusers", ".properties").toFile());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("pptest");
		user.setPassword("pptest");
		user.setHomeDirectory(ftpRoot.toString());
		List<Authority> authorities = new ArrayList<Authority>();
		// Write permission is what lets the upload into sub succeed.
		authorities.add(new WritePermission());
		// ten sessions at a time, as a standard FTP server allows one address
		authorities.add(new ConcurrentLoginPermission(10, 10));
		user.setAuthorities(authorities);
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		server = serverFactory.createServer();
		server.start();
	}

	@AfterAll
	static void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	void treeListsTheFolderAndTheManagerTransfersBothWays() throws Exception {
		// as FtpPartProgramsControllerConfig builds it when the folder is chosen
		FtpPPManager manager = new FtpPPManager(DEVICE_ID);
		// A root PPMetadata with alias FTP root and path /; the model puts it as the only child of
		// its root and lists the FTP folder under it.
		PPMetadata folder = new PPMetadata("FTP root", "/", null, false, 0L, 0L);
		FtpMemTreeModel model = new FtpMemTreeModel(folder, manager);
		assertEquals(folder, model.getChild(model.getRoot(), 0));
		// Two children: the file P1.MPF and the folder sub.
		assertEquals(2, model.getChildCount(folder));
		PPMetadata program = null;
		PPMetadata sub = null;
		// The listing order is not assumed, so the children are told apart by isFile instead of by
		// index.
		for (int i = 0; i < 2; i++) {
			PPMetadata child = (PPMetadata) model.getChild(folder, i);
			if (child.isFile()) {
				program = child;
			} else {
				sub = child;
			}
		}
		assertEquals("/P1.MPF", program.getPath());
		assertTrue(model.isLeaf(program));
		// Folder paths end in a slash, file paths do not.
		assertEquals("/sub/", sub.getPath());
		assertFalse(model.isLeaf(sub));

		// download, as the Download button of the file's row
		File downloaded = manager.downloadFileFromCN(program.getPath());
		// The downloaded temporary file is deleted even if the content check fails.
		try {
			assertNotNull(downloaded);
			assertEquals("G1 X10", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.US_ASCII));
		} finally {
			downloaded.delete();
		}

		// upload into the sub folder, as the Upload button of the folder's row
		File upload = Files.createTempDirectory("upload").resolve("UP1.MPF").toFile();
		Files.write(upload.toPath(), "G0 X0".getBytes(StandardCharsets.US_ASCII));
		// The target is sub's path /sub/; success is checked on disk under ftpRoot, not only by
		// the returned flag.
		assertTrue(manager.uploadFileToCN(upload, sub.getPath()));
		assertEquals("G0 X0", new String(Files.readAllBytes(ftpRoot.resolve("sub/UP1.MPF")), StandardCharsets.US_ASCII));
		// Logging out frees one of the ten sessions the server allows this user.
		manager.disconnect();
	}

	@Test
	void moreThanTenFolderChoicesAndDownloadsKeepTheTreeFilled() throws Exception {
		// Built by hand, so the Download button's row needs no listing.
		PPMetadata folder = new PPMetadata("FTP root", "/", null, false, 0L, 0L);
		PPMetadata program = new PPMetadata("P1.MPF", "/P1.MPF", null, true, 0L, 0L);
		try {
			// Twelve rounds pass the limit of ten concurrent logins, so a round whose session
			// stayed open would use up the limit before the last choices are made.
			for (int i = 0; i < 12; i++) {
				// a folder choice, as FtpPartProgramsControllerConfig builds model and renderer
				FtpMemTreeModel model = new FtpMemTreeModel(folder, new FtpPPManager(DEVICE_ID));
				assertEquals(2, model.getChildCount(folder), "choice " + (i + 1));
				Treeitem item = new Treeitem();
				new FtpTreeItemRenderer(DEVICE_ID, new Combobox()).render(item, program);
				// the Download button of the file's row; handing the file to the browser and the
				// error box need an execution, which this test has not
				Button download = (Button) item.getTreerow().getLastChild().getFirstChild().getFirstChild();
				try {
					((EventListener) download.getListenerIterator("onClick").next()).onEvent(null);
				} catch (NullPointerException e) {
				}
			}
		} finally {
			// Clears a P1.MPF left in the working directory, even when an assertion failed.
			new File("P1.MPF").delete();
		}
	}

	@Test
	void readTickOnTheRightsTreeStoresTheFolderAliasAndEnablesSave() throws Exception {
		// as FtpRightPartProgramsControllerConfig builds it for the chosen folder
		FtpPPManager manager = new FtpPPManager(DEVICE_ID);
		AuthorizationSet set = new AuthorizationSet();
		HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
		ArrayListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
		PPRightMetadata folder = new PPRightMetadata("FTP root", "/", null, false, false, false);
		RightsMemTreeModel model = new RightsMemTreeModel(folder, allmetadata, data, set, manager);
		// Only sub counts here, where FtpMemTreeModel gave two: the rights tree lists folders, not
		// P1.MPF.
		assertEquals(1, model.getChildCount(folder));
		Button saveButton = new Button();
		// Disabled first so the later assertion shows the tick enabled it.
		saveButton.setDisabled(true);
		RightsTreeItemRenderer renderer = new RightsTreeItemRenderer(allmetadata, data, set, saveButton, manager);
		Treeitem item = new Treeitem();
		renderer.render(item, folder);

		// Cell 1 of the tree row holds the read checkbox.
		Checkbox read = (Checkbox) ((Component) item.getTreerow().getChildren().get(1)).getFirstChild();
		read.setChecked(true);
		for (Iterator<?> it = read.getListenerIterator("onCheck"); it.hasNext();) {
			((EventListener) it.next()).onEvent(new CheckEvent("onCheck", read, true));
		}
		assertFalse(saveButton.isDisabled());
		// The set stores the folder's alias FTP root, not its path /; the list itself is the
		// failure message.
		assertTrue(set.getReadablesPprogramsList().contains("FTP root"), set.getReadablesPprogramsList().toString());
		// A read tick adds no write right.
		assertTrue(set.getWritablesPprogramsList().isEmpty());
		manager.disconnect();
	}

	@Test
	void moreThanTenFolderChoicesAndTicksOnTheRightsTreeKeepItFilled() throws Exception {
		PPRightMetadata folder = new PPRightMetadata("FTP root", "/", null, false, false, false);
		// Each round builds a new manager and model, as a new folder choice does, and none is
		// disconnected here, so the twelve rounds pass only if the pages release their logins
		// themselves.
		for (int i = 0; i < 12; i++) {
			// a folder choice, as FtpRightPartProgramsControllerConfig builds model and renderer
			FtpPPManager manager = new FtpPPManager(DEVICE_ID);
			AuthorizationSet set = new AuthorizationSet();
			HashMap<String, PPRightMetadata> allmetadata = new HashMap<String, PPRightMetadata>();
			ArrayListMultimap<String, PPRightMetadata> data = ArrayListMultimap.create();
			RightsMemTreeModel model = new RightsMemTreeModel(folder, allmetadata, data, set, manager);
			assertEquals(1, model.getChildCount(folder), "choice " + (i + 1));
			// the tree draws the folder's row, then its sub folder's, where a read tick lists the
			// sub folder for its own subfolders
			RightsTreeItemRenderer renderer = new RightsTreeItemRenderer(allmetadata, data, set, new Button(), manager);
			renderer.render(new Treeitem(), folder);
			Treeitem item = new Treeitem();
			// model.getChild(folder, 0) is sub, the only folder under the root.
			renderer.render(item, model.getChild(folder, 0));
			Checkbox read = (Checkbox) ((Component) item.getTreerow().getChildren().get(1)).getFirstChild();
			read.setChecked(true);
			for (Iterator<?> it = read.getListenerIterator("onCheck"); it.hasNext();) {
				((EventListener) it.next()).onEvent(new CheckEvent("onCheck", read, true));
			}
		}
	}

	/**
	 * Binds and releases the port at once; any failure, whether the port is taken or forbidden,
	 * counts as not free.
	 */
	private static boolean portFree(int port) {
		try (ServerSocket socket = new ServerSocket()) {
			socket.bind(new InetSocketAddress("127.0.0.1", port));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

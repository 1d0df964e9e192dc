/*
 * Tries a password change that carries two faults: an old password that does not match admin's and
 * a new password whose confirmation differs. The tab's save must report both at once in one
 * WrongValuesException, with each fault bound to its textbox. Admin's stored hash must stay the
 * same. A Spring context on the test home's JPA configuration supplies the users repository, and a
 * proxy execution with a numbering desktop lets the composer work without a browser.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Textbox;

import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.repository.UsersRepository;

/**
 * The password tab of config.zul refuses a change whose old password is wrong and whose new
 * password is not repeated, marking both fields, and leaves admin's password as it was.
 */
class PasswordControllerTest {

	/**
	 * One context for the class, opened in setUp and closed after all tests; users is taken from
	 * it.
	 */
	private static AnnotationConfigApplicationContext ctx;
	private static UsersRepository users;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(PasswordControllerTest.class);
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class);
		users = ctx.getBean(UsersRepository.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/**
	 * Puts a Textbox holding value into the tab's private field of that name and returns it, so
	 * the test can tell which components the refusal marks.
	 */
	private static Textbox set(PasswordController tab, String field, String value) throws Exception {
		Textbox box = new Textbox(value);
		Field f = PasswordController.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(tab, box);
		return box;
	}

	@Test
	void wrongOldPasswordAndUnrepeatedNewOneAreRefused() throws Exception {
		// Admin's hash before the attempt, compared again after the refused save.
		String before = users.findOne("admin").getPassword();
		PasswordController tab = new PasswordController();
		// The tab's usersRepository is set by reflection to the context's repository, so save
		// checks the old password against the stored admin user.
		Field repository = PasswordController.class.getDeclaredField("usersRepository");
		repository.setAccessible(true);
		repository.set(tab, users);
		// "notadmin" differs from admin's password, which the last assertion shows is "admin", and
		// secret1 differs from secret2: two faults.
		Textbox old = set(tab, "oldPassword", "notadmin");
		set(tab, "newPassword", "secret1");
		Textbox confirm = set(tab, "newPasswordConfirm", "secret2");

		// the composer clears the fields' error marks through the current execution: one that
		// drops the client responses, on a desktop that only numbers the components
		AtomicInteger uuids = new AtomicInteger();
		// getNextUuid answers t1, t2 and so on, so components touched during save get distinct
		// ids. Every other desktop call returns null.
		Object desktop = Proxy.newProxyInstance(Desktop.class.getClassLoader(), new Class<?>[] { Desktop.class, DesktopCtrl.class },
				(p, m, a) -> m.getName().equals("getNextUuid") ? "t" + uuids.incrementAndGet() : null);
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(Execution.class.getClassLoader(),
				new Class<?>[] { Execution.class }, (p, m, a) -> m.getName().equals("getDesktop") ? desktop : null));
		WrongValuesException refused;
		try {
			// save must raise both faults together in one WrongValuesException rather than stop at
			// the first.
			refused = assertThrows(WrongValuesException.class, tab::save);
		} finally {
			// Removes the proxy execution from the thread, whether save threw as expected or not.
			ExecutionsCtrl.setCurrent(null);
		}

		// A TreeSet sorts the labels and drops duplicates, so neither the order nor the count of
		// exceptions per field matters. A mark on any other component adds "other" and fails the
		// comparison.
		Set<Object> marked = new TreeSet<Object>();
		for (WrongValueException e : refused.getWrongValueExceptions()) {
			marked.add(e.getComponent() == old ? "old" : e.getComponent() == confirm ? "confirm" : "other");
		}
		assertEquals(new TreeSet<Object>(Arrays.asList("confirm", "old")), marked);
		assertEquals(before, users.findOne("admin").getPassword());
		// The stored value is the unsalted SHA hash of "admin", so the wrong old password was
		// checked against a known value.
		assertEquals(new ShaPasswordEncoder().encodePassword("admin", null), before);
	}
}

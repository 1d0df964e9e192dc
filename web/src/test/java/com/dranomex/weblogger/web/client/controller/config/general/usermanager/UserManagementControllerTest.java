/*
 * Runs a user through the users tab's save and delete against a Spring context on the test home's
 * JPA configuration. The user is saved with ROLE_USER, then saved again after its role is swapped
 * for ROLE_ADMIN, and finally deleted. The role rows are inserted in setUp because
 * SupportFunctions.addRole resolves roles through the roles repository.
 */
package com.dranomex.weblogger.web.client.controller.config.general.usermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;

import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.model.entity.Users;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.repository.RolesRepository;
import com.dranomex.weblogger.web.client.repository.UsersRepository;

/**
 * The users tab of config.zul: a user made as the userNew popup makes it, its roles changed as the
 * userRole popup changes them, each written by the tab's save; then deleted by the save.
 */
class UserManagementControllerTest {

	private static AnnotationConfigApplicationContext ctx;
	private static UsersRepository users;
	private static RolesRepository roles;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(UserManagementControllerTest.class);
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class);
		users = ctx.getBean(UsersRepository.class);
		roles = ctx.getBean(RolesRepository.class);
		// BeforeInitContextActions inserts the EnumRole values at start
		WebTestHome.exec("INSERT INTO ROLE(ID, NAME) VALUES (1, 'ROLE_ADMIN'), (2, 'ROLE_USER'), (3, 'ROLE_APIR'), (4, 'ROLE_APIW')");
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	@Test
	void userIsAddedEditedAndDeletedBySave() {
		UserManagementController tab = new UserManagementController();
		// userRepository is reachable from this package, so it is assigned without reflection.
		tab.userRepository = users;

		// A new UserDetail wraps a fresh Users entity. Its password is the unsalted SHA hash of
		// "op-pass".
		UserDetail op = new UserDetail();
		op.setUsers(new Users());
		op.setUsername("operator");
		op.setPassword(new ShaPasswordEncoder().encodePassword("op-pass", null));
		op.setEnabled(true);
		// addRole resolves ROLE_USER through the roles repository, so the rows inserted in setUp
		// must already exist.
		SupportFunctions.addRole(EnumRole.ROLE_USER, op, roles);
		tab.saveUsers(Collections.singletonList(op));
		// With one role, the stored roles string is just its name.
		assertEquals("ROLE_USER", users.findByUsername("operator").getRolesString());

		// The same detail is saved again after ROLE_ADMIN is added and ROLE_USER removed, so the
		// second save must update the existing user.
		SupportFunctions.addRole(EnumRole.ROLE_ADMIN, op, roles);
		SupportFunctions.removeRole(EnumRole.ROLE_USER, op);
		tab.saveUsers(Collections.singletonList(op));
		Users saved = users.findByUsername("operator");
		assertEquals("ROLE_ADMIN", saved.getRolesString());
		// The update must keep the stored hash as it is and not hash it a second time.
		assertEquals(new ShaPasswordEncoder().encodePassword("op-pass", null), saved.getPassword());

		// deleteUsers removes the row, so the lookup by name then returns null.
		tab.deleteUsers(Collections.singletonList(op));
		assertNull(users.findByUsername("operator"));
	}
}

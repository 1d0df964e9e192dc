/*
 * Renders one row of the part-program list for a real temporary file, once for an authenticated
 * user and once for an anonymous Spring Security user. The logged user's row holds three children,
 * with the link first and the delete button last, while the anonymous user's row holds two. The
 * security context is cleared after each test so one test's user never carries into the next.
 */
package com.dranomex.weblogger.web.client.controller.userpartprograms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Row;

/**
 * A row of the user's part-program list: the link to the file inside its folder, and for a logged
 * user the delete button that hands the file's absolute path to the page's delete listener.
 */
class UserPartProgramsRendererTest {

	/**
	 * Does nothing; only its identity matters, and that is checked with assertSame.
	 */
	private final EventListener deleteListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
		}
	};

	@AfterEach
	void clearUser() {
		// The context is held per thread, so leaving it set would hand this user to later tests on
		// the same thread.
		SecurityContextHolder.clearContext();
	}

	@Test
	void loggedUserGetsTheFileLinkAndItsDeleteButton() throws Exception {
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", "admin",
				AuthorityUtils.createAuthorityList("ROLE_ADMIN")));
		// A real file in its own temporary folder, so the renderer can build both the link and the
		// absolute path.
		Path folder = Files.createTempDirectory("mpf");
		File program = Files.write(folder.resolve("P1.MPF"), "G1 X10".getBytes()).toFile();
		Row row = new Row();
		new UserPartProgramsRenderer(folder.toString(), deleteListener).render(row, program);

		assertEquals(3, row.getChildren().size());
		A link = (A) row.getFirstChild();
		assertEquals("P1.MPF", link.getLabel());
		// The href is the folder string and the file name joined by a forward slash.
		assertEquals(folder + "/P1.MPF", link.getHref());
		Button delete = (Button) row.getLastChild();
		// The button carries the absolute path, not the bare name, for the listener to use.
		assertEquals(program.getAbsolutePath(), delete.getAttribute(UserPartProgramsRenderer.DOCUMENT_NAME_ATTRIBUTE));
		// The shared listener is the button's first onClick listener.
		assertSame(deleteListener, delete.getListenerIterator("onClick").next());
	}

	@Test
	void anonymousUserGetsNoDeleteButton() throws Exception {
		SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("key", "anonymousUser",
				AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
		Path folder = Files.createTempDirectory("spf");
		File program = Files.write(folder.resolve("S1.SPF"), "M30".getBytes()).toFile();
		Row row = new Row();
		new UserPartProgramsRenderer(folder.toString(), deleteListener).render(row, program);

		// One child fewer than for the logged user: there is no delete button.
		assertEquals(2, row.getChildren().size());
	}
}

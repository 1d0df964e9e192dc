/*
 * Renders Favorites rows with FavoritesRenderer under an anonymous Spring Security login and reads
 * the href of the A placed in the row's second cell. An upper-case HTTP scheme is kept as written.
 * A relative path with a colon after a slash stays a link, and a javascript scheme leaves the href
 * null.
 */
package com.dranomex.weblogger.web.client.controller.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.zul.A;
import org.zkoss.zul.Row;

import com.dranomex.weblogger.model.entity.Favorites;

/**
 * Links page (links.zul): a favourite opens only through a web, ftp or mail address or a relative
 * one; any other scheme is shown as text without a link.
 */
class FavoritesRendererTest {

	@AfterEach
	void clear() {
		// The security context is held per thread; clearing it keeps the anonymous login from
		// reaching other tests.
		SecurityContextHolder.clearContext();
	}

	@Test
	void onlyBrowsableAddressesBecomeLinks() throws Exception {
		SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("key", "anonymous",
				AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));

		assertEquals("HTTP://example.org/a", link("HTTP://example.org/a").getHref());
		// The colon comes after a slash, so it is part of the path, not a scheme.
		assertEquals("docs/a:b", link("docs/a:b").getHref());
		assertNull(link("javascript:alert(1)").getHref());
	}

	private static A link(String url) throws Exception {
		Favorites f = new Favorites();
		f.setName("n");
		f.setUrl(url);
		Row row = new Row();
		new FavoritesRenderer(null).render(row, f);
		// Cell 1 is expected to be the A whether or not it got an href.
		return (A) row.getChildren().get(1);
	}
}

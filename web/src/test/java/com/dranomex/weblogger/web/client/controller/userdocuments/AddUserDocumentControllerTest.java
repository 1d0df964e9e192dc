/*
 * Drives the upload handler of the documents popup without a running ZK desktop. A bare Window
 * holding the label stands in as the composer's self, and a proxy repository that answers every
 * call with an empty list is injected by reflection. An upload whose name carries a Windows path
 * must show and keep only "note.txt", stored with the uploaded content.
 */
package com.dranomex.weblogger.web.client.controller.userdocuments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.web.client.repository.UserDocumentsRepository;

/**
 * Upload popup of the documents page (addUserDocumentPopup.zul): a file sent from a browser that
 * gives its full path is kept under its bare name, which the popup shows and the document takes.
 */
class AddUserDocumentControllerTest {

	@Test
	void uploadKeepsTheBareFileName() throws Exception {
		AddUserDocumentController ctl = new AddUserDocumentController();
		Window popup = new Window();
		Label uploaded = new Label();
		// The id of the label the test expects the controller to fill.
		uploaded.setId("uploadedFileName");
		popup.appendChild(uploaded);
		set(GenericAutowireComposer.class, ctl, "self", popup);
		set(AddUserDocumentController.class, ctl, "userDocumentsRepository",
				Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UserDocumentsRepository.class },
						(proxy, method, args) -> Collections.emptyList()));

		// The name carries backslash separators, and the media holds the text "hello" as its
		// content.
		Media media = new AMedia("C:\\Users\\op\\note.txt", "txt", "text/plain", "hello");
		ctl.onUploadDocument(new UploadEvent("onUpload", popup, new Media[] { media }));

		assertEquals("note.txt", uploaded.getValue());
		// The stored file is read from the controller's private userDocument field.
		File stored = (File) get(ctl, "userDocument");
		assertTrue(stored.isFile());
		assertEquals("hello", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		// Removes the temporary copy.
		stored.delete();
	}

	/**
	 * Looks the field up on the given owner class, because self is declared on
	 * GenericAutowireComposer, not on the controller.
	 */
	private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	private static Object get(Object target, String name) throws Exception {
		// Searches only the runtime class, so the field must be declared by the controller itself.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}

/*
 * Shows a modal ZK dialog asking for one line of text and reports the result to a caller-supplied
 * listener. showQuestion clears the stored input and builds the window. It then routes OK, Enter
 * in the textbox, Cancel and the window's close control to close, and finally opens the window
 * modally. close stores the text, or null on cancel, detaches the window and only then notifies
 * the listener, so inside the listener getInputString already returns the new value.
 */
package com.dranomex.weblogger.web.client.ui.util;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Finestra modale con un messaggio, una casella di testo e i pulsanti OK/Annulla.
 * Il listener riceve un evento "onOK" o "onCancel"; il testo inserito si legge con
 * {@link #getInputString()} (memorizzato nel desktop corrente).
 */
public class InputMessageBox {

	/**
	 * Desktop attribute key; the class-name prefix keeps it apart from other attributes stored on
	 * the same desktop.
	 */
	private static final String INPUT_ATTRIBUTE = InputMessageBox.class.getName() + ".input";

	private InputMessageBox() { }

	public static void showQuestion(String message, String title, final EventListener listener) throws InterruptedException {
		final Desktop desktop = Executions.getCurrent().getDesktop();
		// Clearing first means that, until this dialog closes, getInputString returns null rather
		// than text left over from an earlier dialog.
		desktop.removeAttribute(INPUT_ATTRIBUTE);

		final Window win = new Window(title, "normal", false);
		win.setSclass("z-msgbox z-msgbox-question");
		final Vbox vbox = new Vbox();
		vbox.appendChild(new Label(message));
		final Textbox textbox = new Textbox();
		textbox.setWidth("250px");
		vbox.appendChild(textbox);
		final Hbox buttons = new Hbox();
		final Button okButton = new Button(Labels.getLabel("ok", "OK"));
		final Button cancelButton = new Button(Labels.getLabel("cancel", "Cancel"));
		buttons.appendChild(okButton);
		buttons.appendChild(cancelButton);
		vbox.appendChild(buttons);
		win.appendChild(vbox);

		okButton.addEventListener(Events.ON_CLICK, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				close(win, desktop, textbox.getValue(), Events.ON_OK, listener);
			}
		});
		textbox.addEventListener(Events.ON_OK, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// Enter in the textbox fires onOK on that component, so it submits exactly like
				// the OK button.
				close(win, desktop, textbox.getValue(), Events.ON_OK, listener);
			}
		});
		cancelButton.addEventListener(Events.ON_CLICK, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				close(win, desktop, null, Events.ON_CANCEL, listener);
			}
		});
		win.addEventListener(Events.ON_CLOSE, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// Stopping propagation leaves close as the only handler acting on this close
				// request, and the listener sees it as onCancel.
				event.stopPropagation();
				close(win, desktop, null, Events.ON_CANCEL, listener);
			}
		});

		// The window has to be attached to a page before doModal; it uses the first page of the
		// captured desktop.
		win.setPage(desktop.getFirstPage());
		textbox.setFocus(true);
		win.doModal();
	}

	private static void close(Window win, Desktop desktop, String input, String eventName, EventListener listener) throws Exception {
		desktop.setAttribute(INPUT_ATTRIBUTE, input);
		win.detach();
		if (listener != null) {
			// The event has no target and no data, so the listener can tell OK from cancel only by
			// the event name.
			listener.onEvent(new Event(eventName, null));
		}
	}

	/**
	 * @return il testo inserito dall'utente nell'ultima finestra chiusa con OK, null altrimenti
	 */
	public static String getInputString() {
		// Needs a current execution on the same desktop. It returns null after a cancel, or when
		// no dialog has closed since the last showQuestion.
		return (String) Executions.getCurrent().getDesktop().getAttribute(INPUT_ATTRIBUTE);
	}
}

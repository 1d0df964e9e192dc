package com.dranomex.weblogger.web.client.macro.buttonbar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;

/**
 * The undo / apply bar of the configuration pages (macro /WEB-INF/macros/buttonBar.zul).
 */
class ButtonBarTest {

	@Test
	void disableSaveSetFromThePageKeepsApplyDisabled() {
		ButtonBar bar = new ButtonBar();
		// a page's disableSave="true" is set before afterCompose creates the macro's buttons
		bar.setDisableSave(true);
		// the buttons as afterCompose creates them from the macro
		Hbox hbox = new Hbox();
		Button undo = new Button();
		undo.setId("undoButton");
		undo.setDisabled(true);
		Button apply = new Button();
		apply.setId("applyButton");
		apply.setDisabled(true);
		hbox.appendChild(undo);
		hbox.appendChild(apply);
		bar.appendChild(hbox);

		bar.setDirty(true);

		assertFalse(undo.isDisabled());
		assertTrue(apply.isDisabled());
	}
}

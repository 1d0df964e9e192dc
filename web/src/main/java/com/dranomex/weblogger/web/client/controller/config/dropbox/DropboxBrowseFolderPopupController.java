/*
 * Shows a popup tree of Dropbox folders, lets the user select one and returns its path. The opener
 * passes a PopupCloseNotifier and an access token. The token, together with the configured app key
 * and secret, builds the DropboxService behind DropboxFolderTreeModel. Selecting a tree item
 * records its path; OK returns it under SELECTED_FOLDER and closes the popup, while close or
 * cancel calls onCancelPressed.
 */
package com.dranomex.weblogger.web.client.controller.config.dropbox;

import com.dranomex.weblogger.dropbox.DropboxFiles;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;

@Controller
@ZkController(name = "dropboxBrowseFolderPopupCtl")
public class DropboxBrowseFolderPopupController extends DLComposer {
	
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	public static final String TOKEN = "token";
	public static final String SELECTED_FOLDER = "selectedFolder";
	
	private static final Logger logger = LoggerFactory.getLogger(DropboxBrowseFolderPopupController.class);
	
	@ZkComponent
	private Tree tree;
	
	@ZkComponent
	private Label selected;
	
	private DropboxService service;
	
	private PopupCloseNotifier popupCloseNotifier;
	
	/**
	 * Path of the most recently selected tree item; null until the first onSelect.
	 */
	private String selectedFolder;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		@SuppressWarnings("unchecked")
		final Map<String, Object> args = (Map<String, Object>) execution.getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
		final String appKey = DropboxPropertiesConfiguration.getAppKey();
		final String appSecret = DropboxPropertiesConfiguration.getAppSecret();
		final String token = (String) args.get(TOKEN);
		service = new DropboxService(appKey, appSecret, token);
		// The model's nodes are folder path strings, which the renderer below casts and stores as
		// each item's value.
		tree.setModel(new DropboxFolderTreeModel(service));
		tree.setItemRenderer(new TreeitemRenderer() {
			@Override
			public void render(Treeitem item, Object data) throws Exception {
				final String path = (String) data;
				item.setValue(data);
				// The label shows only the name that DropboxFiles.getName takes from the path,
				// while the full path stays in the item value for selection.
				item.setLabel(DropboxFiles.getName(path));
				// the root folder ("") starts expanded
				if ("".equals(data)) {
					item.setOpen(true);
				}
			}
		});
	}
	
	@ZkEvent(id="tree", event="onSelect")
	public void onSelectPathButton(SelectEvent event) {
		final Treeitem item = (Treeitem) event.getReference();
		// Reads the full path stored by the renderer, not the displayed name.
		selectedFolder = (String) item.getValue();
		final String pre = Labels.getLabel("dropbox.browseFolder.selected");
		selected.setValue(pre + " " + selectedFolder);
	}
	
	@ZkEvent(id="ok")
	public void onClickOkButton() {
		// Null, empty and whitespace-only paths are rejected, so OK with nothing selected shows an
		// error and keeps the popup open; this also applies to the root item, whose path is "".
		if (StringUtils.isBlank(selectedFolder)) {
			MessageBoxUtil.showError("dropbox.browseFolder.errMsg.noSelection");
			return;
		}
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put(SELECTED_FOLDER, selectedFolder);
		popupCloseNotifier.onOkPressed(args);
		// The notifier receives the selected folder before the popup is detached.
		self.detach();
	}
	
	@ZkEvents(events = {
		@ZkEvent(id = "close"),
		@ZkEvent(event = "onCancel")
    })
    public void onClose()
    {
		// Cancel does not return selectedFolder, even if the user chose one.
		popupCloseNotifier.onCancelPressed();
		self.detach();
    }
	
}

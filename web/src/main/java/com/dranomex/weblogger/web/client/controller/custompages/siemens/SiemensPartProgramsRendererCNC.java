/*
 * Renders each PPMetadata from the Siemens tree model as a row with name, description, size,
 * last-modified time and one action button. A file gets a Download button that fetches the program
 * through SiemensPPManager and sends it to the browser. A folder gets an Upload button that sends
 * a picked file into that folder. The manager is created once per renderer and shared by the
 * handlers of all rows.
 */
package com.dranomex.weblogger.web.client.controller.custompages.siemens;

import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

public class SiemensPartProgramsRendererCNC implements TreeitemRenderer {

    /**
     * Stays null if creating it throws, because the constructor only prints the exception.
     */
    private SiemensPPManager siemensManager = null;

    public SiemensPartProgramsRendererCNC(int deviceId) {
        try {
            this.siemensManager = new SiemensPPManager(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see org.zkoss.zul.TreeitemRenderer#render(org.zkoss.zul.Treeitem, java.lang.Object)
     */
    @Override
    public void render(Treeitem item, Object data) throws Exception {

        // Day, month and four-digit year, then 24-hour time with seconds.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        PPMetadata elem = (PPMetadata) data;
        Treerow treerow = new Treerow();
        item.appendChild(treerow);
        Treecell path = new Treecell();
        Treecell comment = new Treecell();
        Treecell size = new Treecell();
        Treecell lastModified = new Treecell();
        Treecell upDown = new Treecell();
        // Declared final so the listeners can read its id when the event fires.
        final Button actionButton = new Button();
        actionButton.setHflex("true");
        upDown.appendChild(actionButton);

        // The id carries the remote path, and the handlers read it back with getId. ZK component
        // ids must be unique within an ID space, so this relies on distinct paths.
        actionButton.setId(elem.getPath());
        actionButton.setStyle("display: block;width: 100%");
        // isFile is tested first. An entry that is neither file nor folder gets a full-width
        // button with no label or listener.
        if (elem.isFile()) {
            actionButton.setImage("/images/download.png");
            actionButton.setLabel("Download");
            actionButton.addEventListener("onClick", new EventListener() {
                @Override
                public void onEvent(Event event) throws Exception {
                    File program = null;
                    try {
                        // A null return gets the same generic error message as an exception.
                        program = siemensManager.downloadFileFromCN(actionButton.getId());
                        if (program != null) {
                            Filedownload.save(program, null);
                        } else
                            MessageBoxUtil.showError("fanuc.error.genericDownloadError");
                    } catch (Exception e) {
                        MessageBoxUtil.showError("fanuc.error.genericDownloadError");
                        e.printStackTrace();
                    }
                }
            });
        } else if (elem.isFolder()) {
            actionButton.setId(elem.getPath());
            actionButton.setImage("/images/upload.png");
            actionButton.setLabel("Upload");
            // Makes the button a file picker whose result arrives as onUpload, not onClick.
            actionButton.setUpload("true");
            actionButton.addEventListener("onUpload", new EventListener() {

                @Override
                public void onEvent(Event event) throws Exception {
                    try {
                        final UploadEvent ev = (UploadEvent) event;
                        final Media media = ev.getMedia();
                        // Writes the uploaded Media to a local File. uploadFileToCN then sends it
                        // into the folder whose path is held in the button id.
                        final File tempFile = UploadUtils.upload(media);
                        boolean result = siemensManager.uploadFileToCN(tempFile, actionButton.getId());
                        if (!result)
                            MessageBoxUtil.showError("fanuc.error.genericUploadError");
                        else {
                            // Success only shows a message; nothing here asks the tree to reload.
                            MessageBoxUtil.showInfo("heidenhain.fileUploaded");
                        }
                    } catch (Exception e) {
                        MessageBoxUtil.showError("fanuc.error.genericUploadError");
                        e.printStackTrace();
                    }
                }
            });
        }
        // Cells are appended in column order: name, description, size, time, actions.
        treerow.appendChild(path);
        treerow.appendChild(comment);
        treerow.appendChild(size);
        treerow.appendChild(lastModified);
        treerow.appendChild(upDown);
        item.setLabel(elem.getName());
        path.setLabel(elem.getName());
        if (elem.isFolder())
            path.setStyle("font-weight:bold");
        comment.setLabel(StringUtils.isEmpty(elem.getDescription()) ? "" : elem.getDescription());
        // Prints getLength followed by " Kb" unchanged, so a length of 12 shows as "12 Kb";
        // folders get an empty cell.
        size.setLabel(elem.isFile() ? String.valueOf(elem.getLength()) + " Kb" : "");
        // A file with no time shows new Date(0), the epoch, in the server's default time zone.
        // Folders always stay empty.
        if (elem.getLastModified() == null) {
            Date d = new Date(0);
            lastModified.setLabel(elem.isFile() ? df.format(d) : "");
        } else
            lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
    }

}

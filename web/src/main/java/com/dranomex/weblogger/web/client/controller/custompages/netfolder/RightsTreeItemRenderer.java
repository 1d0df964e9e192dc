package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.PPRightMetadata;
import com.google.common.collect.ListMultimap;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

/**
 * Classe per la gestione del rendering e degli eventi inerenti ai checkbox
 * di ogni riga del tree.
 *
 */

public class RightsTreeItemRenderer implements TreeitemRenderer {
    /**
     * The manager is used only to turn real paths into the form stored in the set's readable and
     * writable lists.
     */
    private IPPManager ppManager = null;
    private AuthorizationSet set = null;
    /**
     * Checkboxes of rows rendered so far, keyed by real path. Rows not yet rendered have no entry,
     * so the cascades below tick only boxes found here.
     */
    private HashMap<String, Checkbox> readablescheckbox = null;
    private HashMap<String, Checkbox> writablescheckbox = null;
    private Button saveButton;
    /**
     * Path to metadata for every folder seen so far. The parent lookups in changetreeReadable and
     * changetreeWritable read from this map.
     */
    private HashMap<String, PPRightMetadata> allmetadata;
    /**
     * Parent folder path mapped to its subfolders. A missing key means the folder has not been
     * listed yet. A folder with no subfolders never gets a key, so it is listed again on every
     * click.
     */
    private ListMultimap<String, PPRightMetadata> dati;

    public RightsTreeItemRenderer(HashMap<String, PPRightMetadata> allmetadata, ListMultimap<String, PPRightMetadata> dati, AuthorizationSet set, Button saveButton, IPPManager ppManager) {
        this.ppManager = ppManager;
        this.set = set;
        this.dati = dati;
        this.allmetadata = allmetadata;
        this.saveButton = saveButton;
        readablescheckbox = new HashMap<String, Checkbox>();
        writablescheckbox = new HashMap<String, Checkbox>();
    }


    /**
     * Builds a row with a name cell, a read cell and a write cell. Each box starts checked when
     * the element's translated path is already in the set's matching list.
     */
    public void render(Treeitem item, Object data) throws Exception {

        final PPRightMetadata elem = (PPRightMetadata) data;
        Treerow treerow = new Treerow();
        item.appendChild(treerow);
        Treecell path = new Treecell();
        Treecell read = new Treecell();
        Treecell write = new Treecell();
        // An entry that already exists, for example one added by discoveryfolder, is kept. This
        // way the object held in dati and the one held here stay the same instance.
        if (elem.isFolder() && !allmetadata.containsKey(elem.getPath())) {
            allmetadata.put(elem.getPath(), elem);
        }
        final Checkbox readcheckbox = new Checkbox();
        // Registering the box lets cascades from other rows tick it later. Rendering the same path
        // again replaces the earlier box.
        readablescheckbox.put(elem.getPath(), readcheckbox);
        readcheckbox.setHflex("true");
        readcheckbox.setChecked(set.getReadablesPprogramsList().contains(ppManager.translateToFakePath(elem.getPath())));
        readcheckbox.setStyle("display: block; width: 100px; text-align: center;");
        readcheckbox.addEventListener("onCheck", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // The set is edited directly on every click. The only other effect on the page is
                // enabling the save button.
                saveButton.setDisabled(false);
                if (readcheckbox.isChecked()) {
                    set.getReadablesPprogramsList().add(ppManager.translateToFakePath(elem.getPath()));
                } else {
                    set.getReadablesPprogramsList().remove(ppManager.translateToFakePath(elem.getPath()));//si devono levare tutti i checkbox delle cartelle all' interno di questa
                }
                // The flag must be set before the cascades, because changetreeReadable reads it to
                // decide what the parents become.
                allmetadata.get(elem.getPath()).setReadable(readcheckbox.isChecked());
                // First the change goes down to all subfolders, then at 76 it goes up through the
                // parents.
                appliedfolderReadable(elem.getPath(), readcheckbox.isChecked());
                changetreeReadable(allmetadata.get(elem.getPath()));
            }
        });


        final Checkbox writecheckbox = new Checkbox();
        writablescheckbox.put(elem.getPath(), writecheckbox);
        writecheckbox.setHflex("true");
        writecheckbox.setStyle("display: block; width: 100px; text-align: center;");
        writecheckbox.setChecked(set.getWritablesPprogramsList().contains(ppManager.translateToFakePath(elem.getPath())));
        // Mirrors the read handler for write rights, in the same order: flag, then subfolders,
        // then parents.
        writecheckbox.addEventListener("onCheck", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                saveButton.setDisabled(false);
                if (writecheckbox.isChecked()) {
                    set.getWritablesPprogramsList().add(ppManager.translateToFakePath(elem.getPath()));
                } else {
                    set.getWritablesPprogramsList().remove(ppManager.translateToFakePath(elem.getPath()));//si devono levare tutti i checkbox delle cartelle all' interno di questa
                }
                allmetadata.get(elem.getPath()).setWritable(writecheckbox.isChecked());
                appliedfolderWritable(elem.getPath(), writecheckbox.isChecked());
                changetreeWritable(allmetadata.get(elem.getPath()));
            }
        });
        read.appendChild(readcheckbox);
        write.appendChild(writecheckbox);
        treerow.appendChild(path);
        treerow.appendChild(read);
        treerow.appendChild(write);
        item.setLabel(elem.getName());
        path.setLabel(elem.getName());
    }


    /**
     * Funzione per la scoperta di tutte le sottocartelle di una cartella che si
     * impostera come modificabile/non modificabile o readable/non readable.
     *
     * @param elem
     * @param readable
     * @param writable
     */
    public void discoveryfolder(String elem, boolean readable, boolean writable) {
        List<PPMetadata> folder = null;
        try {
            folder = ppManager.listDirectory(elem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only subfolders are recorded; files are skipped. Each subfolder is appended under elem
        // in dati and stored by path in allmetadata. The recursion then lists the whole subtree
        // below elem depth-first, and every folder in it gets the given rights in the set.
        for (PPMetadata metadata : folder) {
            if (metadata.isFolder()) {
                PPRightMetadata rightmetadata = new PPRightMetadata(metadata.getName(), metadata.getPath(), metadata.getDescription(), metadata.isFile(), readable, writable);

                // dati is a list multimap, so each put appends. Listing the same folder twice
                // would record its children twice.
                dati.put(elem, rightmetadata);
                allmetadata.put(metadata.getPath(), rightmetadata);
                discoveryfolder(metadata.getPath(), readable, writable);
                if (readable) {
                    set.getReadablesPprogramsList().add(ppManager.translateToFakePath(metadata.getPath()));
                } else {
                    set.getReadablesPprogramsList().remove(ppManager.translateToFakePath(metadata.getPath()));
                }
                if (writable) {
                    set.getWritablesPprogramsList().add(ppManager.translateToFakePath(metadata.getPath()));
                } else {
                    set.getWritablesPprogramsList().remove(ppManager.translateToFakePath(metadata.getPath()));
                }
            }
        }
    }

    /**
     * Funzione per l'applicazione della modifica readable in automatico in tutte le sottocartelle
     * della cartella sulla quale si è.
     *
     * @param path
     * @param readable
     *
     */
    public void appliedfolderReadable(String path, boolean readable) {
        // An unlisted folder is discovered using its current set membership, which the caller has
        // already updated. Each subfolder keeps the write state it already has in the set.
        if (!dati.containsKey(path)) {
            discoveryfolderRight(path, set.getReadablesPprogramsList().contains(ppManager.translateToFakePath(path)), false);
        } else {
            List<PPRightMetadata> list = dati.get(path);
            for (PPRightMetadata metadata : list) {
                metadata.setReadable(readable);
                if (readable) {
                    set.getReadablesPprogramsList().add(ppManager.translateToFakePath(metadata.getPath()));
                } else {
                    set.getReadablesPprogramsList().remove(ppManager.translateToFakePath(metadata.getPath()));
                }
                if (readablescheckbox.get(metadata.getPath()) != null) {
                    readablescheckbox.get(metadata.getPath()).setChecked(metadata.isReadable());
                }
                // The child's set entry was just updated at 162-164, so if the child is unlisted,
                // discovery below it applies the new value.
                appliedfolderReadable(metadata.getPath(), readable);

            }
        }


    }

    /**
     * Come discoveryfolder, ma applica solo il diritto indicato (lettura o scrittura): l'altro
     * diritto di ogni sottocartella resta quello che ha gia' nel set.
     */
    private void discoveryfolderRight(String elem, boolean value, boolean write) {
        List<String> rights = write ? set.getWritablesPprogramsList() : set.getReadablesPprogramsList();
        List<String> others = write ? set.getReadablesPprogramsList() : set.getWritablesPprogramsList();
        List<PPMetadata> folder = null;
        try {
            folder = ppManager.listDirectory(elem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (PPMetadata metadata : folder) {
            if (metadata.isFolder()) {
                boolean other = others.contains(ppManager.translateToFakePath(metadata.getPath()));
                PPRightMetadata rightmetadata = new PPRightMetadata(metadata.getName(), metadata.getPath(), metadata.getDescription(), metadata.isFile(), write ? other : value, write ? value : other);
                dati.put(elem, rightmetadata);
                allmetadata.put(metadata.getPath(), rightmetadata);
                discoveryfolderRight(metadata.getPath(), value, write);
                if (value) {
                    rights.add(ppManager.translateToFakePath(metadata.getPath()));
                } else {
                    rights.remove(ppManager.translateToFakePath(metadata.getPath()));
                }
            }
        }
    }

    /**
     * Funzione per l' applicazione dei cambi alle cartelle padre della cartella su cui
     * intervieni.
     *
     * Se cambio una cartella da non visibile a visibile, il padre diventa visibile.
     * Se cambio una cartella da visibile a non visibile e tutti i suoi fratelli sono non visibili
     * allora il padre diventa non visibile.
     * @param metadata
     *
     */
    public void changetreeReadable(PPRightMetadata metadata) {
        // The parent is any key whose child list contains metadata. If no key lists it, nothing
        // changes.
        Set<String> keyset = dati.keySet();
        String parent = null;
        for (String key : keyset) {
            if (dati.get(key).contains(metadata)) {
                // A readable child always makes its parent readable. An unreadable child makes the
                // parent unreadable only when all its siblings are unreadable too.
                if (metadata.isReadable()) {
                } else {
                    for (PPRightMetadata data : dati.get(key)) {
                        if (data.isReadable() != metadata.isReadable()) {
                            // Leaving here stops the whole upward walk, so no ancestor is changed.
                            return;
                        }
                    }
                }
                // If several keys list the folder, the last one iterated wins.
                parent = key;
            }
        }

        if (parent != null) {
            allmetadata.get(parent).setReadable(metadata.isReadable());
            if (readablescheckbox.get(allmetadata.get(parent).getPath()) != null) {
                readablescheckbox.get(allmetadata.get(parent).getPath()).setChecked(metadata.isReadable());
            }
            if (metadata.isReadable()) {
                set.getReadablesPprogramsList().add(ppManager.translateToFakePath(allmetadata.get(parent).getPath()));
            } else {
                set.getReadablesPprogramsList().remove(ppManager.translateToFakePath(allmetadata.get(parent).getPath()));
            }
            // Goes on up the tree until a folder is listed under no key or a sibling blocks the
            // change.
            changetreeReadable(allmetadata.get(parent));
        }
    }


    /**
     * Funzione per l' applicazione dei cambi alle cartelle padre della cartella su cui
     * intervieni.
     *
     * Se cambio una cartella da non scrivibile a scrivibile, il padre diventa scrivibile.
     * Se cambio una cartella da scrivibile a non scrivibile e tutti i suoi fratelli sono non scrivibili
     * allora il padre diventa non scrivibile.
     * @param metadata
     *
     */

    public void changetreeWritable(PPRightMetadata metadata) {
        // Same rule as changetreeReadable, applied to write rights.
        Set<String> keyset = dati.keySet();
        String parent = null;
        for (String key : keyset) {
            if (dati.get(key).contains(metadata)) {
                if (metadata.isWritable()) {

                } else {
                    for (PPRightMetadata data : dati.get(key)) {
                        if (data.isWritable() != metadata.isWritable()) {
                            return;
                        }
                    }
                }
                parent = key;
            }
        }
        if (parent != null) {
            allmetadata.get(parent).setWritable(metadata.isWritable());
            if (writablescheckbox.get(allmetadata.get(parent).getPath()) != null) {
                writablescheckbox.get(allmetadata.get(parent).getPath()).setChecked(metadata.isWritable());
            }
            if (metadata.isWritable()) {
                set.getWritablesPprogramsList().add(ppManager.translateToFakePath(allmetadata.get(parent).getPath()));
            } else {
                set.getWritablesPprogramsList().remove(ppManager.translateToFakePath(allmetadata.get(parent).getPath()));
            }
            changetreeWritable(allmetadata.get(parent));
        }
    }


    /**
     * Funzione per l'applicazione della modifica writable in automatico in tutte le sottocartelle
     * della cartella sulla quale si è.
     *
     * @param path
     * @param writable
     *
     */
    public void appliedfolderWritable(String path, boolean writable) {
        // As in appliedfolderReadable, each subfolder of an unlisted folder keeps the read state
        // it already has in the set.
        if (!dati.containsKey(path)) {
            discoveryfolderRight(path, set.getWritablesPprogramsList().contains(ppManager.translateToFakePath(path)), true);
        } else {
            List<PPRightMetadata> list = dati.get(path);
            for (PPRightMetadata metadata : list) {
                metadata.setWritable(writable);
                if (writable) {
                    set.getWritablesPprogramsList().add(ppManager.translateToFakePath(metadata.getPath()));
                } else {

                    set.getWritablesPprogramsList().remove(ppManager.translateToFakePath(metadata.getPath()));
                }
                if (writablescheckbox.get(metadata.getPath()) != null) {
                    writablescheckbox.get(metadata.getPath()).setChecked(metadata.isWritable());
                }
                appliedfolderWritable(metadata.getPath(), writable);
            }
        }
    }

}

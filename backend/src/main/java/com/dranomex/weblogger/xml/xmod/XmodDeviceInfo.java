/*
 * Holds what has been worked out for one parsed xmod device: the Device tree, its key, its
 * variables indexed by id, and the file-folder and part-program settings taken from the Device.
 * Callers fill it through putVariable and the setters, as XmodCache does once per parse, and read
 * it back through the getters. injectCustomBlocks changes the wrapped Device's own block list.
 */
package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.schema.xmod.Block;
import com.dranomex.weblogger.schema.xmod.BlockList;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.PartProgramManager;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contiene le informazioni del dispositivo tipiche riempite durante il parsing del file xmod.
 */
public class XmodDeviceInfo {
    private final Device device;
    private final XmodKey xmodKey;
    /**
     * Keyed by variable id; putting a second variable with the same id replaces the first.
     */
    private final Map<Integer, Variable> variablesById = new HashMap<Integer, Variable>();
    /**
     * Immutable list built from variablesById on demand; null means it must be rebuilt, which
     * putVariable forces after every change.
     */
    private List<Variable> variables; //cache
    //Definizioni files folders
    private List<FileFolder> filesFolders;
    private String fileFolderManager;
    //Definizioni parts program
    private PartProgramManager partProgramManager;
    
    public XmodDeviceInfo(Device device, XmodKey xmodKey) {
        this.device = device;
        this.xmodKey = xmodKey;
    }
    
    /**
     * Aggiunge al dispositivo i blocchi custom _DEVICE_INFO, _STATUS e _REMOTE_ASSISTANCE.
     */
    public void injectCustomBlocks() {
    	// Aggiunge il blocco _DEVICE_INFO
        final Block customDevInfoBlock = new Block();
        customDevInfoBlock.setBlockId("B10000");
        customDevInfoBlock.setName("_DEVICE_INFO");
        // A device with no block list gets an empty one first so the blocks can be appended; each
        // call appends three more blocks to whatever is already there.
        if(device.getBlockList() == null)
            device.setBlockList(new BlockList());
        device.getBlockList().getBlock().add(customDevInfoBlock);
        
        // Aggiunge il blocco _STATUS
        final Block customStatusBlock = new Block();
        customStatusBlock.setBlockId("B10001");
        customStatusBlock.setName("_STATUS");
        if(device.getBlockList() == null)
            device.setBlockList(new BlockList());
        device.getBlockList().getBlock().add(customStatusBlock);
        // Aggiunge il blocco _REMOTE_ASSISTANCE
        final Block customRemoteAssistanceBlock = new Block();
        customRemoteAssistanceBlock.setBlockId("B10002");
        customRemoteAssistanceBlock.setName("_REMOTE_ASSISTANCE");
        if(device.getBlockList() == null)
            device.setBlockList(new BlockList());
        device.getBlockList().getBlock().add(customRemoteAssistanceBlock);
    }
    
    public Device getDevice() {
        return device;
    }
    
    public XmodKey getXmodKey() {
        return xmodKey;
    }
    
    public void putVariable(Variable variable) {
        variablesById.put(variable.getVariableId(), variable);
        variables = null; //resetta cache
    }
    
    public Variable getVariable(int id) {
        return variablesById.get(id);
    }
    
    public List<Variable> getVariables() {
        if(variables == null) {
            // The list follows the HashMap's iteration order, so variables come back in no
            // guaranteed order, neither by id nor by insertion.
            final List<Variable> vars = new ArrayList<Variable>(variablesById.values());
            variables = ImmutableList.copyOf(vars);
        }
        
        return variables;
    }

    /**
     * Stored as given, possibly null when the Device had no file-folder list; the list is not
     * copied.
     */
    public void setFilesFolders(List<FileFolder> filefolders) {
        this.filesFolders = filefolders;
    }
    
    public List<FileFolder> getFilesFolders() {
        return filesFolders;
    }

    public String getFileFolderManager() {
        return fileFolderManager;
    }

    public PartProgramManager getPartProgramManager() {
        return partProgramManager;
    }

    public void setPartProgramManager(PartProgramManager partProgramManager) {
        this.partProgramManager = partProgramManager;
    }

    public void setFileFolderManager(String fileFolderManager) {
        this.fileFolderManager = fileFolderManager;
    }

}

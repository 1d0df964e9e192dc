/*
 * Builds the levels of the device tree from services in the registry. Installed device ids come
 * from XcfgService, each device's category and block definitions from XmodService, and the block
 * membership and readability of variables from XvarService. getCategoryData gives the top level,
 * getDeviceData the devices of one category, and getDeviceBlockData the blocks of one device. Each
 * call rebuilds its result from the services and keeps no state between calls. The variable lists
 * of the returned objects are left empty here.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xmod.Block;
import com.dranomex.weblogger.schema.xmod.BlockList;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeviceTreeDataProvider {
	private static final Logger logger = LoggerFactory.getLogger(DeviceTreeDataProvider.class);

	/**
	 * Ritorna la lista dei dispositivi associati ad una specifica categoria.
	 * @param dscd Categoria alla quale i dispositivi sono associati.
	 */
	public static List<DeviceData> getDeviceData(DeviceCategoryData dscd)
	{
		logger.debug("Analisi devices della categoria {}", dscd.getCategory());
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		List<DeviceData> deviceDatas = new ArrayList<DeviceData>();
		
		// Every installed id is scanned and then filtered by category, so the work grows with the
		// total number of devices, not with the size of the category.
		Set<Integer> deviceIds = getInstalledDeviceIds();
		for (Integer deviceId : deviceIds) 
		{
			XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
			Device xmodDevice = WebLoggerRegistry.get(XmodService.class).getDevice(xmodKey);
			String category = xmodDevice.getDescription().getCategory();
			// The category match ignores case, the same way getCategoryData merges categories.
			if(!dscd.getCategory().equalsIgnoreCase(category)) continue;
			
			String description = xcfgService.getDevice(deviceId).getDescription();
			// The configured description serves as both the summary label and the description, so
			// the sort below orders devices by description.
			DeviceData dsdd = new DeviceData(
					dscd,
					deviceId,
					description,
					description,
					xmodKey
					);

			deviceDatas.add(dsdd);
		}
		Collections.sort(deviceDatas, DeviceData.getComparator());
		logger.debug("Trovati {} dispositivi attivi per la categoria {}", deviceDatas.size(), dscd.getCategory());
		return deviceDatas;
	}
	
	public static List<DeviceCategoryData> getCategoryData()
	{
		logger.debug("Analisi categorie dei devices installati ed attivi");
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		// Keyed by the upper-cased category, so names that differ only in case collapse into one
		// entry. The first spelling met is kept, and which one that is depends on the iteration
		// order of the HashSet of ids.
		Map<String, DeviceCategoryData> dscddMap = new HashMap<String, DeviceCategoryData>();
		
		Set<Integer> deviceIds = getInstalledDeviceIds();
		for (Integer deviceId : deviceIds) 
		{
			XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);
			Device xmodDevice = WebLoggerRegistry.get(XmodService.class).getDevice(xmodKey);
			String category = xmodDevice.getDescription().getCategory();
			if(dscddMap.containsKey(category.toUpperCase())) continue;
			DeviceCategoryData dscd = new DeviceCategoryData(category);
			dscddMap.put(category.toUpperCase(), dscd);
		}
		
		List<DeviceCategoryData> deviceCategoryDatas = new ArrayList<DeviceCategoryData>();
		deviceCategoryDatas.addAll(dscddMap.values());
		Collections.sort(deviceCategoryDatas, DeviceCategoryData.getComparator());

		logger.debug("Trovate {} categorie", deviceCategoryDatas.size());
		return deviceCategoryDatas;
	}

	/**
	 * Ritorna la lista dei blocchi che hanno almeno una variabile leggibile.
	 * @param deviceData Dispositivo installato.
	 */
	public static List<DeviceBlockData> getDeviceBlockData(DeviceData deviceData) {
		logger.debug("Analisi blocchi per il deviceId {}", deviceData.getDeviceId());
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		List<DeviceBlockData> deviceBlockDatas = new ArrayList<DeviceBlockData>();
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceData.getDeviceId());
		Device xmodDevice = WebLoggerRegistry.get(XmodService.class).getDevice(xmodKey);
		BlockList blockList = xmodDevice.getBlockList();
		// A device with a missing or empty block list returns an empty list before any variable
		// lookup.
		if(blockList == null || blockList.getBlock().isEmpty())
		{
			logger.debug("Nessun blocco definito per il device");
			return deviceBlockDatas;
		}

		// Fetched once, then scanned again for each block.
		Set<String> globalIds = xvarService.getGlobalIds(deviceData.getDeviceId(), false);
		// Ids are given in block-list order and only to blocks that are kept. For example, blocks
		// A, B and C, where B has no readable variable, give A id 0 and C id 1; the later sort by
		// name may change their order in the list.
		int blockId = 0;
		for (Block block : blockList.getBlock()) {
			boolean empty = true;
			for (String globalId : globalIds) 
			{
				String blockName = xvarService.getVariableBlockName(globalId);
				// Variables without a block name are ignored, and a named variable counts only if
				// reading is enabled for it.
				if (blockName == null || blockName.trim().isEmpty())
				{
					continue;
				}
				else
				{
					if(!xvarService.isReadEnabled(globalId)) continue;
				}

				// Case is ignored and the block's own name is trimmed, but the variable's block
				// name is compared untrimmed.
				if(blockName.equalsIgnoreCase(block.getName().trim())) 
				{
					empty = false;
					break;
				}
			}
			// A block is kept only once a readable variable matches it, so every returned block
			// has empty set to false.
			if(empty) continue;
			DeviceBlockData bd = new DeviceBlockData(deviceData, block.getName(), blockId++, empty);
			deviceBlockDatas.add(bd);
		}
		
		Collections.sort(deviceBlockDatas, DeviceBlockData.getComparator());
		
		logger.debug("Trovati {} blocchi per il device {}", deviceBlockDatas.size(), deviceData.getDeviceId());
		return deviceBlockDatas;
	}

	/**
	 * Collects the ids of the configured devices into a set, so an id listed twice appears once;
	 * the order is not defined.
	 */
	public static Set<Integer> getInstalledDeviceIds()
	{
		logger.debug("Creazione elenco device id installati ed attivi");
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		Set<Integer> deviceIds = new HashSet<Integer>();
		for (com.dranomex.weblogger.schema.xcfg.Device dev : xcfgService.getDevices()) {
			deviceIds.add(dev.getDeviceId());
		}
		
		logger.debug("Trovati {} device id installati ed attivi", deviceIds.size());
		return deviceIds;
	}
	
}

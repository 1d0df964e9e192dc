/*
 * Runs the information page: it shows the web app version and the system name, and lists the
 * update packages and upgrader files kept in the "update" folder under the home directory. It also
 * accepts uploads into that folder, deletes packages, and starts a software update. Every change
 * to the folder ends with update(), which rebuilds both list models. Update buttons in the list
 * call back through the renderer into makeSoftwareUpdate. That method stages a temp folder with an
 * edited info.properties, version.txt, the upgrader and the chosen package, then starts an
 * external script.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;

@Controller
@ZkController(name = "informationsController")
public class InformationsController extends DLComposer {
	private static final Logger logger = LoggerFactory.getLogger(InformationsController.class);
	
	/**
	 * Resolved against pathUtil.getHomeDirPath(); TEMP_FOLDER is its "temp" subfolder, where
	 * update files are staged.
	 */
	private static final String ZIP_FOLDER = "update";
	private static final String TEMP_FOLDER = ZIP_FOLDER + File.separator + "temp";
	
	/**
	 * Shown as the version and compared with each package's version to decide whether it can be
	 * installed or is the current one.
	 */
	@Value("${app.version}")
    private String webAppVersion;
	
	@ZkComponent private Row snRow; 
	@ZkComponent private Label snLabel;
	
	@ZkComponent private Label versionLabel;
	
	//Aggiornamento del web server
	@ZkComponent private Listbox updateListbox;
	private ListModel updateModel;
	
	//Aggiornatore del web server
	@ZkComponent private Listbox upgradeListbox;
	private ListModel upgradeModel;		
	
	@Autowired private WLWebClientPathUtil pathUtil;
	@Autowired @Qualifier("wlInfoProperties") private PropertiesConfiguration infoProp;
	
	/**
	 * The list renderer only calls back here; all update work happens in makeSoftwareUpdate.
	 */
	private final UpdateListboxRenderer renderer = new UpdateListboxRenderer() {
		@Override
		public void makeUpdate(final UpdateInfo updateInfo) {
			makeSoftwareUpdate(updateInfo);
		}
	};
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// On hosts that are not Linux, both the upgrader and the update panels are hidden.
		if(!SystemUtils.IS_OS_LINUX){
			self.getFellow("panelUpgrader").setVisible(false);
			self.getFellow("panelUpdater").setVisible(false);
		}
				
		versionLabel.setValue(webAppVersion);
		String sn = com.dranomex.weblogger.util.SystemUtils.getSystemName();
		// The serial-number row becomes visible only when the system name is not empty.
		if(!sn.isEmpty()){
			snLabel.setValue(sn);
			snRow.setVisible(true);
		}
		
		updateListbox.setItemRenderer(renderer);
		update();
	}
	
	void update(){
		final String homeDir = pathUtil.getHomeDirPath();
		File dir = new File(homeDir, ZIP_FOLDER);
		List<UpdateInfo> datas = new ArrayList<UpdateInfo>();
		if(dir.exists()){
			// With a null directory filter, listFiles does not look into subfolders, so the staged
			// copies in update/temp never appear in either list. If the folder does not exist,
			// both lists are empty.
			Collection<File> files = FileUtils.listFiles(dir, new UpdateFileFilter(), null);
			for(File file : files){
				UpdateInfo data = new UpdateInfo(file, webAppVersion);
				datas.add(data);
			}
		}
		updateModel = new ListModelList(datas);
		updateListbox.setModel(updateModel);
		
		List<UpgradeInfo> upgradeInfos = new ArrayList<>();
		if(dir.exists()){
			Collection<File> files = FileUtils.listFiles(dir, new UpgraderFileFilter(), null);
			for(File file : files){
				UpgradeInfo data = new UpgradeInfo(file);
				upgradeInfos.add(data);
			}
		}
		upgradeModel = new ListModelList(upgradeInfos);
		upgradeListbox.setModel(upgradeModel);
	}
	
	/**
	 * Each step depends on the previous one; any failure logs the error, shows a message and
	 * returns, which can leave the temp folder partly filled. An existing temp folder has its
	 * files deleted first, so no leftovers from an earlier attempt are staged.
	 */
	void makeSoftwareUpdate(final UpdateInfo updateInfo){
		File dir = new File(pathUtil.getHomeDirPath(), TEMP_FOLDER);
		if(!dir.exists()){
			try{
				dir.mkdirs();
			}catch(Throwable t){
				logger.error("Impossibile creare il percorso per la directory di aggiornamento", t);
				MessageBoxUtil.showError("config.info.update.err");
				return;
			}
		}else{
			try{
				Collection<File> fileToDelete = FileUtils.listFiles(dir, FileFileFilter.FILE, null);
				for(File file : fileToDelete){
					file.delete();
				}
			}catch(Throwable t){
				logger.error("Impossibile ripulire la directory di aggiornamento", t);
				MessageBoxUtil.showError("config.info.update.err");
				return;
			}
		}
		
		//Modifica del file info.properties per l'update del client
		PropertiesConfiguration infoPropCopy = (PropertiesConfiguration)infoProp.clone();
		infoPropCopy.setProperty("client.version", updateInfo.getVersion().toString());
		try{
			infoPropCopy.save(new File(dir, "info.properties"));
		}catch(ConfigurationException e){
			logger.error("Errore nell'aggiornamento del fil info.properties", e);
			MessageBoxUtil.showError("config.info.update.err");
			return;
		}
		
		File upgrader = null;
		// Uses the first upgrader file that listFiles returns; if the folder holds several, which
		// one is chosen depends on listing order.
		Iterator<File> iterator = FileUtils.listFiles(new File(pathUtil.getHomeDirPath(), ZIP_FOLDER), new UpgraderFileFilter(), null).iterator();
		if(iterator.hasNext()){
			File file = iterator.next();
			upgrader = file;
		}
		
		if(upgrader == null){
			logger.error("Upgrader non presente");
			MessageBoxUtil.showError("config.info.upgrader.noPresent");
			return;
		}
		
		//Riscrittura del file con la versione corrente
		FileWriter fw = null;
		try{
			fw = new FileWriter(new File(dir, "version.txt"));
			// version.txt gets the version without its snapshot suffix, while info.properties
			// received the full version string.
			fw.write(updateInfo.getVersion().toStringNoSnapshot());
			fw.close();
		}catch(IOException e){
			logger.error("Impossibile creare il file di versione per l'aggiornamento" , e);
			MessageBoxUtil.showError("config.info.update.err");
			return;
		}finally{
			IOUtils.closeQuietly(fw);
		}
		
		try{
			FileUtils.copyFileToDirectory(upgrader, dir);
			FileUtils.copyFileToDirectory(updateInfo.getFile(), dir);
		}catch(IOException e){
			logger.error("Impossibile creare il file per l'aggiornamento di jetty", e);
			MessageBoxUtil.showError("config.info.update.err");
			return;
		}
		
		// The script runs detached, through nohup and sudo, with its output discarded. The success
		// message means only that the process started, not that the update finished.
		try{
			new ProcessBuilder("nohup", "sudo", "/usr/local/bin/weblogger-update.sh")
				.redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null")))
				.start();
		}catch(IOException e){
			logger.error("Impossibile lanciare lo script di aggiornamento", e);
			MessageBoxUtil.showError("config.info.update.err");
			return;
		}
		
		MessageBoxUtil.showInfo("config.info.update.ok");
	}
	
	@ZkEvent(id="btnLoadUpgrader", event="onUpload")
	public void onLoadUpgrader(UploadEvent event) {
		File temp = null;
		try {
			temp = uploadFile(event);
			if(temp == null){
				return;
			}
		}catch (IOException e) {
			logger.error("Errore durante l'upload del file", e);
			return;
		}
		
		String homeDir = pathUtil.getHomeDirPath();
		
		File dir = new File(homeDir, "update");
		if(!dir.exists()){
			dir.mkdirs();
		}
		Media media = event.getMedia();
		File dst = fileInDir(dir, media.getName());
		if(dst == null){
			logger.error("Nome file non valido: {}", media.getName());
			return;
		}
		try{
			if(dst.exists()){
				dst.delete();
			}
		}catch(Throwable t){
			logger.error("Errore durante l'eliminazione del file" , t);
			return;
		}
		try{
			FileUtils.moveFile(temp, dst);
		}catch(IOException e){
			logger.error("Errore durante la copia del file", e);
			return;
		}
		update();
	}
	
	@ZkEvent(id="btnAdd", event="onUpload")
	public void onAddUpdate(UploadEvent event) {
		File temp = null;
		try {
			temp = uploadFile(event);
			if(temp == null){
				return;
			}
		}catch (IOException e) {
			logger.error("Errore durante l'upload del file", e);
			return;
		}
		
		String homeDir = pathUtil.getHomeDirPath();
		
		File dir = new File(homeDir, "update");
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		Media media = event.getMedia();
		File dst = fileInDir(dir, media.getName());
		if(dst == null){
			logger.error("Nome file non valido: {}", media.getName());
			return;
		}
		if(dst.exists()){
			dst.delete();
		}
		try{
			FileUtils.moveFile(temp, dst);
		}catch(IOException e){
			logger.error("Errore durante la copia del file", e);
			return;
		}
		update();
	}
	
	@ZkEvent(id="btnDel")
	public void onDeleteUpdate() {
		String homeDir = pathUtil.getHomeDirPath();
		
		final File dir = new File(homeDir, "update");
		if(!dir.exists()){
			return;
		}
		
		// Selects every name ending in ".war" directly in the update folder, not only the
		// "weblogger-" packages shown in the list.
		final IOFileFilter filter = new IOFileFilter() {
			
			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(".war");
			}
			
			@Override
			public boolean accept(File dir, String name) {
				return false;
			}
		};
		
		MessageBoxUtil.showWarningQuestion("config.info.update.delete.warn", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// Files are deleted only after the user confirms with OK; any other answer leaves
				// the folder untouched.
				if(event.getName().equals("onOK")){
					@SuppressWarnings("unchecked")
					Collection<File> files = FileUtils.listFiles(dir, filter, null);
					for(File file : files){
						file.delete();
					}
					update();
				}
			}
		});
	}
	
	/**
	 * Keeps only the last path part of the uploaded name, so "../x/weblogger-1.2.war" becomes
	 * "weblogger-1.2.war". The canonical path must still start with the folder's path plus a
	 * separator, or null is returned. A name ending in a separator has an empty base name and is
	 * rejected.
	 */
	private static File fileInDir(File dir, String name){
		String baseName = FilenameUtils.getName(name);
		if(baseName == null || baseName.isEmpty()){
			return null;
		}
		try{
			File dst = new File(dir, baseName);
			String dirPath = dir.getCanonicalPath() + File.separator;
			return dst.getCanonicalPath().startsWith(dirPath) ? dst : null;
		}catch(IOException e){
			logger.error("Impossibile risolvere il percorso del file", e);
			return null;
		}
	}
	
	/**
	 * Returns null when there is no event or media, and the upload handlers treat that as nothing
	 * to do.
	 */
	private File uploadFile(UploadEvent event) throws IOException{
		if (event != null && event.getMedia() != null) {
			Media media = event.getMedia();
			logger.debug("Upload file {}", media.getName());
			return UploadUtils.upload(media,"weblogger");
		}
		return null;
	}
}

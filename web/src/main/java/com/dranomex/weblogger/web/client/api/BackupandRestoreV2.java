/*
 * Provides two REST endpoints for the configuration folder. GET /v2/backup exports the folder as a
 * zip download through SystemConfigurationImportExport. POST /v2/restore saves an uploaded zip in
 * a new temporary directory and hands it to restartWebLogger, which validates and restores the
 * backup and, on success, restarts the application through WebLoggerController. Both endpoints
 * check REST authentication first when it is enabled. Unexpected exceptions become a 500 response
 * whose VariableDataSetReply carries the exception message.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.systemconfiguration.SystemConfigurationImportExport;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.lingala.zip4j.exception.ZipException;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.util.Clients;

/**
 * Classe per la gestione della codifica in json del webservice dei backup e restore
 * 
 *
 */
@Path("/v2")
@Produces(MediaType.APPLICATION_JSON)
public class BackupandRestoreV2 {

	private static final Logger logger = LoggerFactory.getLogger(EventsService.class);

	@Context
	private UriInfo uri;

	@Autowired
	RestApiService restApiService;
	
	/**
	 * The controller is used only after a successful restore, to restart the application.
	 */
	@Autowired
    private WebLoggerController wlCtl;

	/**
	 * Operazione get per ricevere l'intera cartella di configurazione di Weblogger in formato zip.
	 * Se l'applicazione e' configurata con la protezione delle API REST, e' necessario fornire
	 * nella richiesta un HTTP header come descritto nella specifica del metodo
	 * <code>checkRestApiAuthentication</code>.
	 * 
	 * @param devsn, device per il filtraggio delle variabili contenute in Tabella e Grafico.
	 * 
	 * 
	 * @return
	 * 				- <b>200/OK</b> La richiesta dell'intera cartella di configurazione è andata a buon fine.
	 *         		- <b>401/UNAUTHORIZED</b> Errore di autenticazione.
	 *         		- <b>500/INTERNAL SERVER ERROR</b> Errore di esecuzione.
	 */
	@GET
	@Path("/backup")
	public Response getBackup(@QueryParam("devsn") String devsn, @Context HttpHeaders headers){

		// Credentials are checked only when REST authentication is enabled; otherwise the backup
		// is returned without any credentials.
		if (Checks.isRestAuthEnabled()) {
			// check authentication
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(401).build();
			}
		}

		try {

			SystemConfigurationImportExport systemConfigurationImportExport = new SystemConfigurationImportExport();
			
			// This is only the base name: ".zip" is appended, and the download name in the header
			// is taken from the returned file itself.
			String nomeFile = "backup";
						
			// devsn is passed through unchanged and is null when the query parameter is absent.
			File zipfile = systemConfigurationImportExport.exportWebloggerConfigurationFile(devsn, nomeFile + ".zip");
			
			// The octet-stream type and the attachment Content-Disposition tell clients to save
			// the zip as a file rather than display it.
			return  Response.ok(zipfile, "application/octet-stream").header("Content-Disposition", "attachment; filename=\"" + zipfile.getName() + "\"").build();
			
		} catch (final Exception e) {
			// Any failure, export errors included, yields a JSON body of the form "Generic error:
			// " followed by the exception message.
			logger.error(e.getMessage());
			return Response.status(500)
					.type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic error: " + e.getMessage()))
					.build();
		}
	}


	/**
	 * Operazione post per ripristinare la cartella di configurazione di Weblogger da un file zip.
	 * Se l'applicazione e' configurata con la protezione delle API REST, e' necessario fornire
	 * nella richiesta un HTTP header come descritto nella specifica del metodo
	 * <code>checkRestApiAuthentication</code>.
	 * 
	 * @param attachment, file di backup passato nel body.
	 * 
	 * 
	 * @return
	 * 				- <b>200/OK</b> Il salvataggio della cartella di configurazione è andato a buon fine.
	 *         		- <b>400/BAD REQUEST</b> File mancante o ripristino non riuscito.
	 *         		- <b>401/UNAUTHORIZED</b> Errore di autenticazione.
	 *         		- <b>500/INTERNAL SERVER ERROR</b> Errore di esecuzione.
	 */
	@POST
	@Path("/restore")
	public Response restore(@Multipart(value="uploadFile") Attachment attachment, @Context HttpHeaders headers){

		if (Checks.isRestAuthEnabled()) {
			// check authentication
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(401).build();
			}
		}

		// A missing uploadFile part is rejected with 400 before anything is written to disk.
		if(attachment == null) 
			return Response.status(400).build();

		try {
			
			// Get the file name of the attachment
			
			String fileName = attachment.getContentDisposition().getParameter("filename");

			// only the bare file name is kept, inside a new temporary directory
			java.nio.file.Path path = Files.createTempDirectory("restore").resolve(Paths.get(fileName).getFileName());

			// The directory is new, so the file normally does not exist. Deleting any existing
			// file keeps Files.copy, which is called without a replace option, from throwing
			// FileAlreadyExistsException.
			Files.deleteIfExists(path);
				
			// The multipart body is read as a stream and written to the temporary file in full
			// before the restore starts.
			InputStream in = attachment.getObject(InputStream.class);

			// copy the uploaded stream to the local file
			Files.copy(in, path);

			File file = path.toFile();

			// The result is true only when restoreBackup succeeded and the restart call returned
			// without throwing.
			boolean configuration = restartWebLogger(file);
			
			// On success the local copy is removed and the client receives 200 with no body.
			if(configuration) {
				file.delete();
				return Response.status(200).build();
			}
			
			// After a failed restore the uploaded file is kept until the JVM exits, and execution
			// falls through to the 400 below.
			file.deleteOnExit();
			
		} catch (final Exception e) {
			logger.error(e.getMessage());
			return Response.status(500)
					.type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic error: " + e.getMessage()))
					.build();
		}
		
		logger.debug("onRestore");
		
		// Reaching this point means the upload was stored but validation, restore or restart
		// failed; the details appear only in the log.
		return Response.status(400).build();
	}//endfunction




	/**
	 * restartWebLogger never propagates exceptions. It returns false when validation throws, when
	 * restoreBackup reports failure, or when the restart throws, so the caller maps all of these
	 * to 400.
	 */
	private boolean restartWebLogger(File file) {
		logger.debug("Riavvio WebLogger");

		try {
			SystemConfigurationImportExport systemConfigurationImportExport = new SystemConfigurationImportExport();
			// validateBackup reports a bad archive by throwing. IOException,
			// IllegalArgumentException and ZipException are logged as restore errors and the
			// method returns false.
			systemConfigurationImportExport.validateBackup(file);
			boolean importWebloggerConfiguration = systemConfigurationImportExport.restoreBackup(file);
			
			if(importWebloggerConfiguration) {
				file.delete();
				// The restart happens only after a successful restore, and the backup file is
				// deleted before it.
				wlCtl.restartWeblogger(true);
			}
			
			return importWebloggerConfiguration;
		}
		catch (IOException | IllegalArgumentException | ZipException e) {
			logger.error("Errore durante il restore del backup", e);
		}//endcatch
		catch (Exception e) {
			// Any other exception, including one thrown by the restart after a successful restore,
			// clears the ZK busy indicator and is logged as a restart error. The method still
			// returns false in that case.
			Clients.clearBusy();
			logger.error("Errore durante il riavvio del WebLogger", e);
		}//endcatch

		return false;
	}//endfunction
}

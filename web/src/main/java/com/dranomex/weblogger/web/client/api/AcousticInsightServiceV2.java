/*
 * Lists and downloads the sample files kept in the "acousticInsight_samples" directory under the
 * WEBLOGGER_HOME system property, as two JAX-RS endpoints under "/v2". Both endpoints run the same
 * optional REST authentication check first and then list the directory again on every call, so
 * files added or removed on disk show up on the next request. The list endpoint reports name,
 * creation date and size for each regular file. The download endpoint matches the requested name
 * against that fresh listing and returns the matching file as an attachment.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.web.client.api.bean.FileDetail;
import com.dranomex.weblogger.web.client.service.RestApiService;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/v2")
public class AcousticInsightServiceV2 {

	private static final Logger logger = LoggerFactory.getLogger(SystemInfoService.class);
	private static final String ACOUSTIC_INSIGHT_DOWNLOAD_ENDPOINT = "/acoustic_insight/download";
	/**
	 * The path is built once, when the instance is created; if WEBLOGGER_HOME is unset, string
	 * concatenation turns the null into the text "null" at the start of the path.
	 */
	private File folder = new File(System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator() + "acousticInsight_samples");
	@Context
	private UriInfo uri;

	@Autowired
	RestApiService restApiService;
	
	@GET
	@Path("/acoustic_insight/list")
	@Produces(MediaType.APPLICATION_JSON)
	public Response availableSamplesList(@javax.ws.rs.core.Context HttpHeaders headers) {
		// controllo autenticazione
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService)) {
			return Response.status(Status.UNAUTHORIZED).build();
		}
		
		// listFiles returns null when the folder is missing, is not a directory or cannot be read,
		// and that case falls to the 204 branch.
		File[] files = folder.listFiles();

		// The test counts raw entries, so a folder that holds only subdirectories still gets 200
		// with an empty JSON array rather than 204.
		if (files != null && files.length > 0) {
			List<FileDetail> filesDetailList = new ArrayList<FileDetail>();
			for (File file : files) {
				// leggo solo i files dalla directory
				// non mi interessano le eventuali sottodirectory
				if (!file.isDirectory()) {
					FileDetail fileDetail = new FileDetail();
					fileDetail.setFileName(file.getName());					
					// A file whose attributes cannot be read is logged and left out, and the rest
					// of the list is still returned.
					try {
						BasicFileAttributes attr = Files.readAttributes(file.toPath(),BasicFileAttributes.class);
						fileDetail.setCreationDate(new Date(attr.creationTime().toMillis()));
						fileDetail.setSize(attr.size());
						
						filesDetailList.add(fileDetail);

					} catch (IOException e) {
						logger.error(e.getMessage());
					}
				}
			}
			return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(filesDetailList).build();
		} else {
			return Response.status(Status.NO_CONTENT).type(MediaType.APPLICATION_JSON).build();
		}
	}
	
	@GET
	@Path(ACOUSTIC_INSIGHT_DOWNLOAD_ENDPOINT)
	@Produces({ MediaType.MULTIPART_FORM_DATA, MediaType.APPLICATION_JSON })
	public Response download(@QueryParam("filename") String filename, @javax.ws.rs.core.Context HttpHeaders headers) {
		// controllo autenticazione
		if(Checks.isRestAuthEnabled() && !Checks.checkRestApiAuthentication(headers, restApiService)) {
			return Response.status(Status.UNAUTHORIZED).build();
		}
		
		File[] files = folder.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				// The name must match exactly and is case-sensitive; a missing filename parameter
				// arrives as null, matches no entry and ends in 204.
				if (!file.isDirectory() && file.getName().equals(filename)) {
					// The File itself is the entity, so the runtime's File provider writes the
					// bytes; the Content-Disposition filename is not quoted.
					return Response.status(Status.OK).entity(file).type(MediaType.MULTIPART_FORM_DATA)
							.header("Content-Disposition", "attachment; filename=" + file.getName()).build();
				}
			}
		}
		// An unknown name and an empty or unreadable folder both give 204, never 404.
		return Response.status(Status.NO_CONTENT).type(MediaType.APPLICATION_JSON).build();
	}
}

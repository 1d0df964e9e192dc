/*
 * Exposes REST endpoints under /v2 that let clients list folders and files and upload, download
 * and delete part programs on configured devices, and create or delete subfolders on them. Every
 * device endpoint runs the same gate sequence: optional REST authentication, device existence and
 * enabled checks, protocol support, the folder-or-file form of the path, a path validation check,
 * then a read or write permission check on the client-facing path. Only after those pass does it
 * build a protocol manager with getPartProgramManager and turn the client path into the
 * controller's real path. It then calls connect and performs the operation. The directory listing
 * attaches hypermedia links that point back to these same endpoints, so a client can walk the tree
 * without assembling URLs itself.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.api.bean.DirListData;
import com.dranomex.weblogger.web.client.api.bean.FileFolderElement;
import com.dranomex.weblogger.web.client.api.bean.FileFolderList;
import com.dranomex.weblogger.web.client.api.bean.MyLink;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.mchange.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class wraps all the part program exchange service requests.
 *
 */
@Path("/v2")
@Produces({ "multipart/form-data", "application/json" })
public class PartProgramServiceV3 {

	// Shared by all requests; logs each incoming call with its URI and remote address, and the
	// message of any caught exception.
	private static final Logger logger = LoggerFactory.getLogger(PartProgramServiceV3.class);

	// Injected by JAX-RS; the link builders read its base URI, so generated links start from the
	// address the service is reached at.
	@Context
	private UriInfo uri;

	// Handed to every Checks authentication and permission call; this class never calls it
	// directly.
	@Autowired
	RestApiService restApiService;

	// Returns the declared folders of every configured device, filtered by read permission when
	// REST authentication is on. Answers 200 with the list, 204 when no device yields a folder
	// list, 401 on failed credentials and 500 on any exception.
	@GET
	@Path("/devices/documents/list")
	@Produces("application/json")
	public Response listFolders(@Context HttpServletRequest request, @Context HttpHeaders headers) {
		try {
			logger.info(
					"Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());
			List<FileFolderList> toReturn = null;
			// Credentials are checked once here; scanFolders only gets the flag and the headers so
			// it can filter folder by folder.
			if (Checks.isRestAuthEnabled()) {
				// check if requests contains authentication credentials
				if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
					return Response.status(Status.UNAUTHORIZED).build();
				}

				// now check against the xmod folders if requests has
				// permission to use it
				toReturn = scanFolders(true, headers);
			} else {
				// no authentication: list all the xmod folders
				toReturn = scanFolders(false, null);
			}
			// scanFolders never returns null, so only emptiness matters here. An empty result
			// means no device had a folder list, because a device whose folders were all filtered
			// out still appears with an empty list.
			if (!toReturn.isEmpty()) {
				return Response.status(200).type(MediaType.APPLICATION_JSON).entity(toReturn).build();
			} else {
				return Response.status(204).type(MediaType.APPLICATION_JSON).build();
			}
		} catch (Exception e) {
			// The exception message is both logged and echoed back to the client in the reply
			// text.
			logger.error(e.getMessage());
			return Response.status(500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic error: " + e.getMessage())).build();
		}
	}

	/**
	 * This method scans all the devices to retrieve their folders. In case it's
	 * configured to use restApi authentication, then for each folder it checks
	 * if requester has the authorization to view it
	 * 
	 * @param auth    tells if the methods needs to perform check for
	 *                authentication, if false all folders will be listed on the
	 *                results
	 * @param headers headers of the http request
	 * @return the list of devices folders
	 */
	private List<FileFolderList> scanFolders(boolean auth, @Context HttpHeaders headers) {
		// The device list comes from the xcfg configuration; a null list gives an empty result
		// rather than an error.
		List<Device> deviceList = WebLoggerRegistry.get(XcfgService.class).getDevices();
		List<FileFolderList> toReturn = new ArrayList<>();
		if (deviceList != null) {
			for (Device dev : deviceList) {
				FileFolderList elem = new FileFolderList(dev.getDeviceId(), dev.getDescription());
				// Folder definitions come from the xmod side, looked up with the device's xmod key
				// together with its id.
				List<FileFolder> folderList = WebLoggerRegistry.get(XmodService.class)
						.getDeviceFilesFoldersWithPlaceHolders(
								WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(dev.getDeviceId()),
								dev.getDeviceId());
				// A device with no folder list is left out of the result entirely; one with a list
				// is added even if every entry is filtered out below.
				if (folderList != null) {
					for (FileFolder f : folderList) {
						FileFolderElement e = new FileFolderElement(f.getAlias(), f.getPath(), f.getType(), f.isRead(),
								f.isWrite(), f.isCreate(), f.isDelete());
						// Only entries whose path Checks treats as a folder are
						// permission-filtered. With auth on, other entries are still added
						// unconditionally, and with auth off everything is added.
						if (auth && Checks.isFolderPath(f.getPath())) {
							// only add it if user has permission to use it
							if (Checks.checkReadPermission(headers, restApiService, e.getPath())) {
								elem.getList().add(e);
							}
						} else {
							elem.getList().add(e);
						}
					}
					toReturn.add(elem);
				}
			}
		}
		return toReturn;
	}

	// Receives a multipart part named uploadFile and pushes it to destinationFolder on the device.
	// The attachment is first written to a temporary directory because the manager uploads from a
	// File. The temp file and its directory are removed in finally on every exit after they are
	// created. Replies 200 or 500 from uploadFileToCN, and 400, 401, 403 or 406 for the rejections
	// below.
	@POST
	@Path("/devices/{device}/documents/upload")
	@Produces("application/json")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadFile(@Context HttpServletRequest request, @Multipart("uploadFile") Attachment attachment,
			@PathParam("device") String device, @QueryParam("destinationFolder") String destinationFolder,
			@Context HttpHeaders headers)
			throws IOException {

		logger.info("Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());

		Response response = null;
		if (Checks.isRestAuthEnabled()) {
			// check the authentication credentials of the request
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// check if device exists
		Integer deviceId = Checks.retrieveDeviceId(device);
		// checkDeviceExistance and checkDeviceEnabled return a ready error Response or null; the
		// assignment inside the condition keeps that Response so it can be returned as is. These
		// calls sit outside the try, so an exception from them does not become the JSON 500 reply.
		if ((response = Checks.checkDeviceExistance(deviceId)) != null) {
			return response;
		}

		// check if device is enabled
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null) {
			return response;
		}

		// Declared outside the try so finally can clean up; both stay null when the request is
		// rejected before the copy.
		File tempFile = null;
		java.nio.file.Path tempDir = null;
		try {

			// retrieve the file from the request
			if (attachment == null) {
				// A null attachment means no part named uploadFile arrived; nothing has been
				// created yet, so finally has nothing to remove.
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "No attachment found")).build();
			}

			// check if device supports file exchange
			if (!Checks.checkPartProgramsExchangeSupportedProtocol(deviceId)) {
				return Response.status(Status.NOT_ACCEPTABLE).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Device " + deviceId + " doesn't support part programs exchanges"))
						.build();
			}

			// check if destination path is a folder (not required for mitsubishidnc)
			if (!WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol()
					.equalsIgnoreCase("mitsubishidnc") && (!Checks.isFolderPath(destinationFolder))) {
				// Only devices whose xcfg protocol is mitsubishidnc may give a destination that is
				// not in folder form; every other protocol gets this 400.
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Destination folder is empty or it isn't a folder (a folder must ends with /)"))
						.build();
			}

			// check destination path doesn't contains pattern that can break out
			// from the xmod folders
			if (!Checks.checkPathValidated(destinationFolder)) {
				// Validation runs on the raw client path before any translation, so a rejected
				// path never reaches a manager.
				return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			// if enabled check if request has permission to upload the file in
			// given folder
			if (Checks.isRestAuthEnabled()
					&& !Checks.checkWritePermission(headers, restApiService, destinationFolder)) {
				// Write permission is judged on the destination folder as the client sent it,
				// before translateToRealPath rewrites it.
				return Response.status(Status.FORBIDDEN).build();
			}

			// initialize the protocol handler
			IPPManager manager = getPartProgramManager(deviceId);
			// translate the path
			destinationFolder = manager.translateToRealPath(destinationFolder);

			// save it to a temp file

			// GET THE ORIGINAL FILE NAME
			String fileName = attachment.getContentDisposition().getParameter("filename");
			// keep only the name part so the client can't write outside the temp folder
			tempDir = Files.createTempDirectory("upload");
			// Only the last name element of the client-supplied filename is kept, so a filename of
			// ../x/prog.nc becomes prog.nc inside tempDir. A missing filename parameter makes
			// Paths.get throw, which the catch turns into a 500.
			java.nio.file.Path path = tempDir.resolve(Paths.get(fileName).getFileName());

			// Delete the file if present in the local disk
			Files.deleteIfExists(path);

			// Files.copy without options fails when the target already exists, which is why the
			// delete above must come first.
			InputStream in = attachment.getObject(InputStream.class);
			Files.copy(in, path);
			// tempFile is set only after the copy returns, so finally attempts the file delete
			// only for a completed copy.
			tempFile = path.toFile();

			// The translation result is tested only now, after the copy, so an untranslatable
			// destination still creates the temp file, which finally then removes.
			if (StringUtils.isEmpty(destinationFolder)) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Cannot translate given path")).build();
			}

			// The manager connects only after every check has passed, so rejected requests never
			// contact the controller.
			manager.connect();
			// upload the file
			boolean success = manager.uploadFileToCN(tempFile, destinationFolder);
			// The status follows the manager's boolean: true gives 200 and the success text, false
			// gives 500 and the failure text.
			return Response.status(success ? 200 : 500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(success,
							success ? "File successfully uploaded" : "Can't upload the file"))
					.build();

		} catch (Exception e) {
			logger.error("errore nella add");
			logger.error(e.getMessage());
			return Response.status(500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic upload error: " + e.getMessage())).build();
		} finally {
			// The file goes first because File.delete removes a directory only when it is empty.
			if (tempFile != null) {
				tempFile.delete();
			}
			if (tempDir != null) {
				tempDir.toFile().delete();
			}
		}
	}

	// Fetches one file from the device and returns its bytes as an attachment. Folder-form paths
	// are refused with 400, except for mitsubishidnc devices. Paths that fail validation get 403,
	// and so does a missing read permission on the file's parent folder.
	@GET
	@Path("/devices/{device}/documents/download")
	@Produces({ "multipart/form-data", "application/json" })
	public Response downloadFile(@Context HttpServletRequest request, @PathParam("device") String device,
			@QueryParam("filePath") String filePath, @Context HttpHeaders headers) {
		logger.info("Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());

		Response response = null;
		if (Checks.isRestAuthEnabled()) {
			// check the authentication credentials of the request
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// check if device exists
		Integer deviceId = Checks.retrieveDeviceId(device);
		if ((response = Checks.checkDeviceExistance(deviceId)) != null) {
			return response;
		}

		// check if device is enabled
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null) {
			return response;
		}

		// Holds the local copy the manager produces; finally deletes it after the reply has taken
		// its bytes.
		File partProgramFile = null;
		try {

			// check if device supports file exchange
			if (!Checks.checkPartProgramsExchangeSupportedProtocol(deviceId)) {
				return Response.status(Status.NOT_ACCEPTABLE).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Device " + deviceId + " doesn't support part programs exchanges"))
						.build();
			}

			// check that the path is a file (not required for mitsubishidnc)
			if ((!WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol()
					.equalsIgnoreCase("mitsubishidnc")) && Checks.isFolderPath(filePath)) {
				return Response.status(Status.BAD_REQUEST)
						.type(MediaType.APPLICATION_JSON).entity(new VariableDataSetReply(false,
								"Path should be a file (it must not end with /"))
						.build();
			}

			// check destination path doesn't contains pattern that
			// can break out from the xmod folders
			if (!Checks.checkPathValidated(filePath)) {
				return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			/* initialize the protocol handler */
			IPPManager manager = getPartProgramManager(deviceId);
			
			if (filePath.endsWith("/")) {
			}

			// if enabled check if requester has permission to read
			// given folder
			if (Checks.isRestAuthEnabled() && !Checks.checkReadPermission(headers, restApiService, (filePath.endsWith("/") ? filePath : filePath.substring(0, filePath.lastIndexOf("/") + 1)))) {
				// Read permission is judged on the parent folder. For ROOT/progs/a.nc,
				// lastIndexOf("/") is 10, and substring(0, 11) gives ROOT/progs/. A path with no
				// slash gives the empty string.
				return Response.status(Status.FORBIDDEN).build();
			}

			// Translation comes after the permission check, so permissions are always judged on
			// the client-facing path, never on the controller's real path.
			filePath = manager.translateToRealPath(filePath);

			if (StringUtils.isEmpty(filePath)) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Cannot translate given path")).build();
			}

			// download the file
			manager.connect();
			// A null return means the manager produced no file and is answered with 500;
			// exceptions from connect or the transfer go to the catch.
			partProgramFile = manager.downloadFileFromCN(filePath);

			if (partProgramFile != null) {
				// FileUtils.getBytes reads the whole file into memory, so the bytes already sit in
				// the entity when finally deletes the local copy.
				ResponseBuilder responseBld = Response.status(200)
						.entity(FileUtils.getBytes(partProgramFile));
				// The attachment name comes from the local file the manager returned, not from the
				// requested path.
				responseBld.type(MediaType.MULTIPART_FORM_DATA).header("Content-Disposition",
						"attachment; filename=" + partProgramFile.getName());
				return responseBld.build();
			} else {

				return Response.status(500).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Can't download the file")).build();
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			return Response.status(500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic download error: " + e.getMessage())).build();
		} finally {
			if (partProgramFile != null) {
				partProgramFile.delete();
			}
		}
	}

	// Deletes one file on the device after the same gates as downloadFile, but it needs write
	// permission on the file's parent folder rather than read permission. Replies 200 or 500 from
	// the manager's boolean. These replies and the catch reply set no explicit media type, unlike
	// the other endpoints.
	@DELETE
	@Path("/devices/{device}/documents/delete")
	@Produces("application/json")
	public Response deleteFile(@Context HttpServletRequest request, @PathParam("device") String device,
			@QueryParam("filePath") String filePath, @Context HttpHeaders headers) {
		logger.info("Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());

		Response response = null;
		if (Checks.isRestAuthEnabled()) {
			// check the authentication credentials of the request
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// check if device exists
		Integer deviceId = Checks.retrieveDeviceId(device);
		if ((response = Checks.checkDeviceExistance(deviceId)) != null) {
			return response;
		}

		// check if device is enabled
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null) {
			return response;
		}

		try {

			// check if device supports file exchange
			if (!Checks.checkPartProgramsExchangeSupportedProtocol(deviceId)) {
				return Response.status(Status.NOT_ACCEPTABLE).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Device " + deviceId + " doesn't support part programs exchanges"))
						.build();
			}

			// check that the path is a file (not required for mitsubishidnc)
			if ((!WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol()
					.equalsIgnoreCase("mitsubishidnc")) && Checks.isFolderPath(filePath)) {
				return Response.status(Status.BAD_REQUEST)
						.type(MediaType.APPLICATION_JSON).entity(new VariableDataSetReply(false,
								"Path should be a file (it must not end with /"))
						.build();
			}

			// check the path doesn't contain pattern that can break
			// out from xmod folders
			if (!Checks.checkPathValidated(filePath)) {
				return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			IPPManager manager = getPartProgramManager(deviceId);

			// if enabled check if request has permission to delete the file
			// in given folder
			if (Checks.isRestAuthEnabled() && !Checks.checkWritePermission(headers, restApiService, (filePath.endsWith("/") ? filePath : filePath.substring(0, filePath.lastIndexOf("/") + 1)))) {
				// The parent folder is derived as in downloadFile: everything up to and including
				// the last slash, so ROOT/a.nc is checked as ROOT/.
				return Response.status(Status.FORBIDDEN).build();
			}

			filePath = manager.translateToRealPath(filePath);

			if (StringUtils.isEmpty(filePath)) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Cannot translate given path")).build();
			}

			// delete the file
			manager.connect();
			boolean success = manager.deleteFile(filePath);
			return Response.status(success ? 200 : 500)
					.entity(new VariableDataSetReply(success,
							success ? "File successfully deleted" : "Can't delete the file"))
					.build();

		} catch (Exception e) {
			logger.error(e.getMessage());
			return Response.status(500)
					.entity(new VariableDataSetReply(false, "Generic delete error: " + e.getMessage())).build();
		}
	}

	// Lists a device folder and turns each entry into a DirListData with its type, size and
	// last-modified date, plus the action links that apply to it. An empty listing and a denied
	// read permission both get 204 with Nothing to list.
	@GET()
	@Path("/devices/{device}/documents/list")
	@Produces("application/json")
	public Response listFiles(@Context HttpServletRequest request, @PathParam("device") String device,
			@QueryParam("path") String path, @Context HttpHeaders headers) {
		logger.info("Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());

		Response response = null;
		if (Checks.isRestAuthEnabled()) {
			// check the authentication credentials of the request
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// check if the device exists
		Integer deviceId = Checks.retrieveDeviceId(device);
		if ((response = Checks.checkDeviceExistance(deviceId)) != null) {
			return response;
		}

		// check if the device is enabled
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null) {
			return response;
		}

		// Filled by the manager after connect; it stays null when the request is rejected earlier.
		List<PPMetadata> dirList = null;

		try {

			// check if device supports file exchange
			if (!Checks.checkPartProgramsExchangeSupportedProtocol(deviceId)) {
				return Response.status(Status.NOT_ACCEPTABLE).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Device " + deviceId + " doesn't support part programs exchanges"))
						.build();
			}
			logger.debug("Checks.checkPartProgramsExchangeSupportedProtocol FATTO!");

			// check if path is a folder (not required for mitsubishidnc)
			if (!WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol()
					.equalsIgnoreCase("mitsubishidnc") && (!Checks.isFolderPath(path))) {
				return Response.status(Status.BAD_REQUEST)
						.type(MediaType.APPLICATION_JSON).entity(new VariableDataSetReply(false,
								"Destination folder is empty or it isn't a folder (a folder must ends with /)"))
						.build();
			}

			// An empty path falls back to the device root after the folder-form check above.
			// Heidenhain and meldas devices get ROOT followed by a backslash, and every other
			// protocol gets ROOT/. The fallback is then validated and permission-checked like a
			// path the client sent.
			if (StringUtils.isEmpty(path)) {
				path = (WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId.intValue()).getProtocol()
						.equalsIgnoreCase("heidenhain")
						|| WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId.intValue()).getProtocol()
								.equalsIgnoreCase("meldas")) ? "ROOT\\" : "ROOT/";
			}

			// check the path doesn't contain pattern that can break
			// out from xmod folders
			if (!Checks.checkPathValidated(path)) {
				return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			/* initializes the protocol handler */
			IPPManager manager = getPartProgramManager(deviceId);

			// if enabled check if requester has permission to read
			// given folder
			if (Checks.isRestAuthEnabled() && !Checks.checkReadPermission(headers, restApiService, path)) {
				// Missing read permission gives the same 204 reply as an empty folder, so the
				// client cannot tell the two cases apart.
				return Response.status(Status.NO_CONTENT).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Nothing to list")).build();
			}

			// The path is reassigned to its real form here; the links built below need the client
			// form, hence the translateToFakePath call per entry.
			path = manager.translateToRealPath(path);
			if (StringUtils.isEmpty(path)) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Cannot translate given path")).build();
			}

			// retrieve the list of files and folders
			manager.connect();
			dirList = manager.listDirectory(path);
			// A null and an empty listing both lead to 204; null elements inside a non-empty list
			// are skipped.
			if ((dirList != null) && (!dirList.isEmpty())) {
				// format the response
				List<DirListData> toReturn = new ArrayList<>();
				for (PPMetadata elem : dirList) {
					if (elem != null) {
						// A missing length becomes 0, and a missing last-modified becomes new
						// Date(0), the epoch, so every entry carries both fields.
						DirListData data = new DirListData(elem.getName(), elem.isFolder() ? "folder" : "file",
								elem.getLength() != null ? elem.getLength().intValue() : 0,
								new Date(elem.getLastModified() != null ? elem.getLastModified() : 0));

						// The entry's real path is the translated folder path with the name
						// appended directly, adding no separator. translateToFakePath maps it back
						// to the client-facing form used in links.
						String fakePath = manager.translateToFakePath(path + elem.getName());

						// folders always end with a slash
						fakePath = (elem.isFolder() && (!fakePath.endsWith("/"))) ? (fakePath + "/") : fakePath;

						// Example: a folder entry SUB whose fake path is ROOT/SUB becomes
						// ROOT/SUB/, so its list, upload and create links pass the folder-form
						// checks of those endpoints.
						if (elem.isFolder()) {
							data.getLinks().add(getListFolderLink(deviceId, fakePath));

							data.getLinks().add(getFileUploadLink(deviceId, fakePath));
							data.getLinks().add(getCreateFolderLink(deviceId, fakePath));
							data.getLinks().add(getDeleteFolderLink(deviceId, fakePath));
						} else {
							// Files get only download and delete links; folders get list, upload,
							// create and delete links.
							data.getLinks().add(getFileDownloadLink(deviceId, fakePath));
							data.getLinks().add(getDeleteFileLink(deviceId, fakePath));

						}
						toReturn.add(data);
					}
				}
				return Response.status(200).type(MediaType.APPLICATION_JSON).entity(toReturn).build();
			} else {
				return Response.status(Status.NO_CONTENT).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Nothing to list")).build();
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			return Response.status(500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic list error: " + e.getMessage())).build();

		}
	}

	// Creates subfolderName inside folderPath on the device. A path that fails validation and an
	// unacceptable subfolder name are both answered here with status 407 and the same message the
	// other endpoints use.
	@POST
	@Path("/devices/{device}/documents/createSubfolder")
	@Produces("application/json")
	public Response createSubfolder(@Context HttpServletRequest request, @PathParam("device") String device,
			@QueryParam("folderPath") String folderPath, @QueryParam("subfolderName") String subfolderName,
			@Context HttpHeaders headers) {
		logger.info("Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());

		Response response = null;
		if (Checks.isRestAuthEnabled()) {
			// check the authentication credentials of the request
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// check if device exists
		Integer deviceId = Checks.retrieveDeviceId(device);
		if ((response = Checks.checkDeviceExistance(deviceId)) != null) {
			return response;
		}

		// check if device is enabled
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null) {
			return response;
		}

		try {

			// check if device supports file exchange
			if (!Checks.checkPartProgramsExchangeSupportedProtocol(deviceId)) {
				return Response.status(Status.NOT_ACCEPTABLE).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Device " + deviceId + " doesn't support part programs exchanges"))
						.build();
			}

			// check if destination path is a folder (not required for mitsubishidnc)
			if ((!WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol()
					.equalsIgnoreCase("mitsubishidnc")) && (!Checks.isFolderPath(folderPath))) {
				return Response.status(Status.BAD_REQUEST)
						.type(MediaType.APPLICATION_JSON).entity(new VariableDataSetReply(false,
								"Destination folder is empty or it isn't a folder (a folder must ends with /)"))
						.build();
			}

			// check the path doesn't contain pattern that can break
			// out from xmod folders
			if (!Checks.checkPathValidated(folderPath)) {
				// In this endpoint a path that fails validation is answered with 407, and it never
				// reaches a manager.
				return Response.status(407).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			// the subfolder name must be a single folder name inside the given folder
			if (subfolderName != null && !isSingleFolderName(subfolderName)) {
				// isSingleFolderName refuses names such as .. or a/b. A null name skips this check
				// and reaches createSubDirectory as null.
				return Response.status(407).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			// if enabled check if requester has the permission to create
			// subfolder in given folder
			if (Checks.isRestAuthEnabled() && !Checks.checkWritePermission(headers, restApiService, folderPath)) {
				// Write permission is judged on the parent folder only; the new name is not part
				// of the checked path.
				return Response.status(Status.FORBIDDEN).build();
			}

			// initializes the protocol handler
			IPPManager manager = getPartProgramManager(deviceId);
			// translate the path
			folderPath = manager.translateToRealPath(folderPath);

			if (StringUtils.isEmpty(folderPath)) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "Cannot translate given path")).build();
			}

			// create the subfolder
			manager.connect();
			// The manager gets the translated parent folder together with the subfolder name
			// exactly as the client sent it.
			boolean success = manager.createSubDirectory(folderPath, subfolderName);

			return Response.status(success ? 200 : 500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(success,
							success ? "File/folder successfully created" : "Can't create file/folder"))
					.build();

		} catch (Exception e) {
			logger.error(e.getMessage());
			return Response.status(500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic create error: " + e.getMessage())).build();
		}
	}

	// Deletes the folder named by folderPath itself, not a child of it. Unless the device is
	// mitsubishidnc, the path must be in folder form. The permission test is written as a positive
	// branch, auth off or write permission granted, with 403 in the else.
	@DELETE
	@Path("/devices/{device}/documents/deleteSubfolder")
	@Produces("application/json")
	public Response deleteSubfolder(@Context HttpServletRequest request, @PathParam("device") String device,
			@QueryParam("folderPath") String folderPath, @Context HttpHeaders headers) {
		logger.info("Ricevuta chiamata a " + request.getRequestURI() + " dall'indirizzo " + request.getRemoteAddr());

		Response response = null;
		if (Checks.isRestAuthEnabled()) {
			// check the authentication credentials of the request
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(Status.UNAUTHORIZED).build();
			}
		}

		// check if device exists
		Integer deviceId = Checks.retrieveDeviceId(device);
		if ((response = Checks.checkDeviceExistance(deviceId)) != null) {
			return response;
		}

		// check if the device is enabled
		if ((response = Checks.checkDeviceEnabled(deviceId)) != null) {
			return response;
		}

		try {

			// check if device supports file exchange
			if (!Checks.checkPartProgramsExchangeSupportedProtocol(deviceId)) {
				return Response.status(Status.NOT_ACCEPTABLE).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false,
								"Device " + deviceId + " doesn't support part programs exchanges"))
						.build();
			}

			// check if destination path is a folder (not required for mitsubishidnc)
			if ((!WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol()
					.equalsIgnoreCase("mitsubishidnc")) && (!Checks.isFolderPath(folderPath))) {
				return Response.status(Status.BAD_REQUEST)
						.type(MediaType.APPLICATION_JSON).entity(new VariableDataSetReply(false,
								"Destination folder is empty or it isn't a folder (a folder must ends with /)"))
						.build();
			}

			// check the path doesn't contain pattern that can break
			// out from xmod folders
			if (!Checks.checkPathValidated(folderPath)) {
				return Response.status(407).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(false, "The request try to exit from folder granted/"))
						.build();
			}

			// Write permission is judged on folderPath itself, so deleting a folder needs write
			// rights on that folder rather than on its parent.
			IPPManager manager = getPartProgramManager(deviceId);
			// if enabled check if requester has permission to delete
			// the subfolder contained in given folder
			if (!Checks.isRestAuthEnabled() || Checks.checkWritePermission(headers, restApiService, folderPath)) {
				// translate fake path to real
				folderPath = manager.translateToRealPath(folderPath);

				// Translation runs only inside the allowed branch, so a refused request never uses
				// the manager.
				if (StringUtils.isEmpty(folderPath)) {
					return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
							.entity(new VariableDataSetReply(false, "Cannot translate given path")).build();
				}

				// delete the folder
				manager.connect();
				boolean success = manager.deleteSubDirectory(folderPath);
				return Response.status(success ? 200 : 500).type(MediaType.APPLICATION_JSON)
						.entity(new VariableDataSetReply(success,
								success ? "Folder successfully deleted" : "Can't delete folder"))
						.build();
			} else {
				return Response.status(Status.FORBIDDEN).build();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return Response.status(500).type(MediaType.APPLICATION_JSON)
					.entity(new VariableDataSetReply(false, "Generic delete error: " + e.getMessage())).build();
		}

	}

	// Trims before testing, so " .. " counts as .. and is refused, and any forward or back slash
	// is refused too. A plain name like parts2 passes, and so does an empty or blank string.
	private static boolean isSingleFolderName(String name) {
		String trimmed = name.trim();
		return !trimmed.contains("/") && !trimmed.contains("\\") && !trimmed.equals(".") && !trimmed.equals("..");
	}

	// Builds the download URL from the base URI; the path goes into the query string as given,
	// with no encoding.
	private MyLink getFileDownloadLink(int deviceId, String path) {
		String linkStr = uri.getBaseUri().toString() + "v2/devices/" + deviceId + "/documents/download?filePath="
				+ path;
		MyLink link = new MyLink(linkStr);
		link.setRel("documents");
		link.setTitle("File Download");
		return link;
	}

	// Same scheme as the download link, aimed at the upload endpoint with the folder as
	// destinationFolder. All links share the rel documents and differ only in target and title.
	private MyLink getFileUploadLink(int deviceId, String path) {
		String linkStr = uri.getBaseUri().toString() + "v2/devices/" + deviceId + "/documents/upload?destinationFolder="
				+ path;
		MyLink link = new MyLink(linkStr);
		link.setRel("documents");
		link.setTitle("File Upload");
		return link;
	}

	// The subfolderName value is the literal {FOLDERNAME} text, left for the client to replace
	// before calling.
	private MyLink getCreateFolderLink(int deviceId, String path) {
		String linkStr = uri.getBaseUri().toString() + "v2/devices/" + deviceId
				+ "/documents/createSubfolder?folderPath=" + path + "&subfolderName={FOLDERNAME}";
		MyLink link = new MyLink(linkStr);
		link.setRel("documents");
		link.setTitle("Folder Create");
		return link;
	}

	private MyLink getDeleteFolderLink(int deviceId, String path) {
		String linkStr = uri.getBaseUri().toString() + "v2/devices/" + deviceId
				+ "/documents/deleteSubfolder?folderPath=" + path;
		MyLink link = new MyLink(linkStr);
		link.setRel("documents");
		link.setTitle("Folder Delete");
		return link;
	}

	private MyLink getDeleteFileLink(int deviceId, String path) {
		String linkStr = uri.getBaseUri().toString() + "v2/devices/" + deviceId + "/documents/delete?filePath=" + path;
		MyLink link = new MyLink(linkStr);
		link.setRel("documents");
		link.setTitle("File Delete");
		return link;
	}

	// Used for folder entries; since their path ends with a slash, following it passes the
	// folder-form check in listFiles.
	private MyLink getListFolderLink(int deviceId, String path) {
		String linkStr = uri.getBaseUri().toString() + "v2/devices/" + deviceId + "/documents/list?path=" + path;
		MyLink link = new MyLink(linkStr);
		link.setRel("documents");
		link.setTitle("Folder List");
		return link;
	}

	// Chooses the protocol manager for a device. An explicit part program manager type in the
	// device configuration wins; otherwise the device protocol decides, and both are matched
	// ignoring case. An unmatched value leaves the result null, so callers fail on their first
	// manager call inside their try and answer 500.
	public IPPManager getPartProgramManager(int devId) {
		IPPManager manager = null;

		// Only the explicit-type branch knows siemens_micro, netfolder, isac, ftp and sftp. Only
		// the protocol branch knows irc5.
		if (WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null) {
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId)
					.getPartProgramManager().getType();
			switch (partProgramManagerType.toLowerCase()) {
			case "focas":
				manager = new FocasPPManager(devId);
				break;
			case "fanuc":
				manager = new FanucPPManager(devId);
				break;
			case "heidenhain":
				manager = new HeidenhainPPManager(devId);
				break;
			case "heidenhaindnc":
				manager = new HeidenhaindncPPManager(devId);
				break;
			case "siemens_micro":
				manager = new SiemensPPManager(devId);
				break;
			case "meldas":
				manager = new MeldasPPManager(devId);
				break;
			case "netfolder":
				manager = new NetFolderPPManager(devId);
				break;
			// Only this branch reuses a MitsubishidncPPManager held in the registry.
			case "mitsubishidnc":
				// reuse the registered manager if there is one
				manager = WebLoggerRegistry.contains(MitsubishidncPPManager.class)
						? WebLoggerRegistry.get(MitsubishidncPPManager.class)
						: new MitsubishidncPPManager(devId);
				break;
			case "isac":
				manager = new IsacPPManager(devId);
				break;
			case "opc":
				manager = new OpcPPManager(devId);
				break;
			case "ftp":
				manager = new FtpPPManager(devId);
				break;
			case "sftp":
				manager = new SftpPPManager(devId);
				break;
			}
		} else {
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
			switch (protocol.toLowerCase()) {
			case "focas":
				manager = new FocasPPManager(devId);
				break;
			case "fanuc":
				manager = new FanucPPManager(devId);
				break;
			case "heidenhain":
				manager = new HeidenhainPPManager(devId);
				break;
			case "heidenhaindnc":
				manager = new HeidenhaindncPPManager(devId);
				break;
			// Both of these protocol values map to SiemensPPManager.
			case "magazzino":
			case "siemens":
				manager = new SiemensPPManager(devId);
				break;
			case "meldas":
				manager = new MeldasPPManager(devId);
				break;
			case "mitsubishidnc":
				// Unlike the explicit-type branch above, a new instance is created here even when
				// one is registered.
				manager = new MitsubishidncPPManager(devId);
				break;
			case "opc":
				manager = new OpcPPManager(devId);
				break;
			case "irc5":
				manager = new Irc5PPManager(devId);
				break;
			}

		}

		return manager;
	}
}

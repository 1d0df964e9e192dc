/*
 * Exposes REST endpoints under /v2 for reading the installed license and for installing one
 * uploaded as a multipart attachment. Both endpoints find the license file through the injected
 * path utility. The info endpoint parses that file with LicenseManager and wraps the result in a
 * LicenseBean. Activation only proceeds while no license file exists: the upload is written to a
 * fresh temporary directory, validated through getLicenseValidationMsg, and handed to
 * LicenseManager for installation. When asked to, it then restarts the logger through the
 * controller after the reply has been built.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.exception.InvalidLicenseException;
import com.dranomex.weblogger.web.client.api.bean.LicenseBean;
import com.dranomex.weblogger.web.client.api.bean.LicenseSetReply;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;

/**
 * Fornisce dei servizi rest per i dati della licenza
 *
 */
@Path("/v2")
@Produces({ "application/json" })
public class LicenseServiceV2 {

    private static final Logger logger = LoggerFactory.getLogger(LicenseServiceV2.class);

    @Autowired
    private WLWebClientPathUtil pathUtil;

    @Autowired
    private WebLoggerController wlCtl;

    @Context
    private UriInfo uri;

    @Autowired
    RestApiService restApiService;
    
    /**
     * Api per ottenere informazioni sulla licenza
     */
    @GET
    @Path("/license/info")
    @Produces("application/json")
    public Response getActivationCode(@Context HttpHeaders headers) {
    	// info stays null when the file is missing or parsing throws, and any parse exception is
    	// discarded, so the bean is built from null and the endpoint still answers 200.
    	LicenseInfo info = null;
    	File lic = new File(pathUtil.getLicensePath());
    	try {
			if(lic != null && lic.exists())
				info = LicenseManager.parseLicense(lic.getAbsolutePath());
		} catch (Exception e) {}
    	LicenseBean bean = new LicenseBean(info);
        return Response.status(200).entity(bean).build();
    }
        

    @POST
    @Path("/license/activate")
    @Produces("application/json")
    public Response uploadLicense(@Multipart("license") Attachment attachment, @QueryParam("reboot") Boolean reboot,
            @Context HttpHeaders headers) throws IOException {
        // A missing reboot query parameter counts as false, so the later unboxing in the finally
        // block has a value to read.
        if (reboot == null)
            reboot = new Boolean(false);

        File lic = new File(pathUtil.getLicensePath());
        boolean licenseExists = (lic != null && lic.exists());

        // A present license file blocks every upload with 403, so this endpoint can only install a
        // first license, never replace one.
        if (licenseExists) {
            return Response.status(403)
                    .entity(new LicenseSetReply(false, "License already exists. You cannot update license")).build();
        }

        boolean validLicense = false;
        // verifico se la licenza è valida
        File licTemp = null;
        String errorMsg = null;
        try {
        	String fileName = attachment.getContentDisposition().getParameter("filename");
        	// solo il nome del file, senza le directory indicate dal client, in una nuova cartella temporanea
        	java.nio.file.Path path = Files.createTempDirectory("license").resolve(Paths.get(fileName).getFileName());
        	// Files.copy without REPLACE_EXISTING throws if the target exists, so any file already
        	// at that path is removed before copying.
        	Files.deleteIfExists(path);
            InputStream in = attachment.getObject(InputStream.class);
    		Files.copy(in,path);
            licTemp = path.toFile();
            // A blank or null message means validation passed; anything else is the localized
            // reason for rejection.
            errorMsg = getLicenseValidationMsg(licTemp.getPath());
            validLicense = StringUtils.isBlank(errorMsg);
        } catch (Exception e) {
            // Any failure in reading the filename, creating the directory, copying or validating
            // ends here with 500 and no detail.
            return Response.status(500)
                    .entity(new LicenseSetReply(false, "Generic error")).build();
        }

        if (validLicense) {
            // Only a temporary file that passed validation reaches installation.
            LicenseManager.installNewLicense(licTemp);
            logger.debug("Installo licenza");
        } else {
            // una licenza non valida non viene installata: il file caricato viene rimosso e la richiesta respinta
            Files.deleteIfExists(licTemp.toPath());
            return Response.status(400).entity(new LicenseSetReply(false, errorMsg)).build();
        }

        try{
	        // The reply is built before restartWL runs in the finally block, so its text follows
	        // the reboot flag even though the restart happens afterwards on the same request
	        // thread.
	        return Response.status(200)
	                .entity(new LicenseSetReply(true,
	                        reboot ? "License loaded. Rebooting..." : "License loaded" ))
	                .build();
        } finally {
	        if(reboot)
	        	restartWL();
        }
    }

    // The logger is stopped and then started again; any exception from either step is only logged,
    // so it never reaches the caller in the finally block.
    private void restartWL() {
    	logger.debug("Riavvio WebLogger");
		try {
			wlCtl.shutdownWeblogger();
			wlCtl.startWeblogger(true);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	// Returns null when LicenseManager.validate completes normally. An InvalidLicenseException
	// turns its status code into a label key, for example status 3 gives
	// "config.license.errorCode.3". Any other exception maps to the no-license label.
	private String getLicenseValidationMsg(String licensePath) {
        String errorMsg = null;
        // controllo licenza
        try {
            LicenseManager.validate(licensePath);
        } catch (InvalidLicenseException e) {
            errorMsg = Labels.getLabel("config.license.errorCode." + e.getStatusCode());
        } catch (Exception e) {
            errorMsg = Labels.getLabel("config.license.errMsg.noLicense");
        }
        return errorMsg;
    }

}

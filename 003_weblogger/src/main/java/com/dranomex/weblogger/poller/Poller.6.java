package com.dranomex.weblogger.poller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbFile;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.protocol.file.schema.xmod.FileVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the temporary files that carry a device's writable variables as CSV, INI, XML or a filled
 * text template. Each writer returns the temporary file, or null when the file variable's type
 * does not match or an error occurs. Each writer appends NAMEFILE values to the caller's namefile,
 * so several NAMEFILE values end up concatenated in item order.
 */
public class Poller extends Thread implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(Poller.class);
    /**
     * Runs only when the file variable's type is TRIGGER. The output is a header line of
     * descriptions and a line of values, for example "Temp;Speed\r\n21;300". There is no line
     * break after the values.
     */
    public File writecsv(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile) {
        StringBuilder firstline = new StringBuilder();
        StringBuilder secondline = new StringBuilder();
        // Once any variable has a custom machine name other than "auriga1308xl", the header line
        // is left out for the whole file.
        boolean headerEnabled = true;
        if (!StringUtils.isEmpty(fileVar.getXmlType())) {
            if (fileVar.getXmlType().equals("TRIGGER")) {
                for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                    String globalId = variable.getXvarElement().getGlobalId();
                    String description = variable.getXvarElement().getDescription();
                    Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                    if (var instanceof FileVariable) {
                        FileVariable nvar = (FileVariable) var;
                        if (!StringUtils.isEmpty(nvar.getCustomMachineName()) && !nvar.getCustomMachineName().equals("auriga1308xl")) {
                            headerEnabled = false;
                        }
                        // Variables with an empty buffer value or without the write flag add
                        // nothing, not even an empty column.
                        if (!StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString()) && nvar.isWrite()) {
                            //controllo che io non stia
                            //scrivendo qualcosa sul namefile
                            //o che sia il trigger per cui non devo scrivere nulla
                            if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("NAMEFILE")) {
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                            } else if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("TRIGGER")) {
                                //TRIGGER non devo scrivere nulla
                            } else {
                                // The separator goes in only after the first column, so the line
                                // never starts with ";".
                                if (!StringUtils.isEmpty(firstline.toString())) {
                                    firstline.append(";");
                                    secondline.append(";");
                                }
                                firstline.append(description);
                                secondline.append(dataBuffer.getData(globalId).getValue().toString());
                            }
                        }
                    }//fine if FileVariable
                }//fine for che ciclo le variabili
                try {
                    // A null suffix gives the default ".tmp" suffix.
                    File tmpfile = File.createTempFile("tmp", null);
                    FileWriter fw = new FileWriter(tmpfile);
                    if (headerEnabled) {
                        fw.write(firstline.toString());
                        fw.write("\r\n");
                    }

                    fw.write(secondline.toString());
                    fw.flush();
                    fw.close();
                    return tmpfile;
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Runs only when the file variable's type is TRIGGER. Each written variable becomes a
     * "description = value" line, for example "Length = 1200\n".
     */
    public File writeini(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile) {
        StringBuilder header = new StringBuilder();
        StringBuilder body = new StringBuilder();

        if (!StringUtils.isEmpty(fileVar.getXmlType())) {
            if (fileVar.getXmlType().equals("TRIGGER")) {
                for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                    String globalId = variable.getXvarElement().getGlobalId();
                    String description = variable.getXvarElement().getDescription();
                    Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                    if (var instanceof FileVariable) {
                        FileVariable nvar = (FileVariable) var;
                        // "[JOB]\n" is added once, at the top, if any variable has the custom
                        // machine name "weinig".
                        if (!StringUtils.isEmpty(nvar.getCustomMachineName()) && nvar.getCustomMachineName().equals("weinig")) {
                            if (StringUtils.isEmpty(header)) {
                                header.append("[JOB]\n");
                            }
                        }
                        if (!StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString()) && nvar.isWrite()) {
                            //controllo che io non stia
                            //scrivendo qualcosa sul namefile
                            //o che sia il trigger per cui non devo scrivere nulla
                            if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("NAMEFILE")) {
                                logger.error("qua ci entro");
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                            } else if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("TRIGGER")) {
                                //TRIGGER non devo scrivere nulla

                            } else {
                                body.append(description);
                                body.append(" = ");
                                body.append(dataBuffer.getData(globalId).getValue().toString());
                                body.append("\n");
                            }
                        }
                    }//fine if FileVariable
                }//fine for che ciclo le variabili
                try {
                    File tmpfile = File.createTempFile("tmp", null);
                    FileWriter fw = new FileWriter(tmpfile);
                    if (StringUtils.isNotEmpty(header)) {
                        fw.write(header.toString());
                    }
                    fw.write(body.toString());
                    fw.flush();
                    fw.close();
                    return tmpfile;
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Runs only when the file variable's type is ROOT. The root element is named after that
     * variable's description, so the description must be a valid XML name or createElement throws
     * and null is returned.
     */
    public File writexml(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile) {

        if (!StringUtils.isEmpty(fileVar.getXmlType())) {
            if (fileVar.getXmlType().equals("ROOT")) {
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder;
                try {
                    documentBuilder = documentFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();
                    Element root = null;
                    root = document.createElement(fileVar.getDescription());
                    document.appendChild(root);
                    for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                        String globalId = variable.getXvarElement().getGlobalId();
                        String description = variable.getXvarElement().getDescription();
                        Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                        if (var instanceof FileVariable) {
                            FileVariable filevar = (FileVariable) var;
                            // This tests the outer file variable, not the current item. So for
                            // that machine name, the first FileVariable found replaces the whole
                            // document with the fixed layout and stops the loop. Any ATTRIBUTE or
                            // ELEMENT handling is skipped.
                            if (!StringUtils.isEmpty(fileVar.getCustomMachineName()) && fileVar.getCustomMachineName().equals("lectrataglioply")) {
                                document = this.saveXmlLectraTaglioPly(device, dataBuffer, xcfgService, xmodService, xvarService, namefile, documentFactory, documentBuilder);
                                break;

                            }
                            if (!StringUtils.isEmpty(filevar.getXmlType()) && !StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())
                                    && filevar.isWrite()) {
                                // Types other than ATTRIBUTE, ELEMENT and NAMEFILE are ignored
                                // here.
                                switch (filevar.getXmlType()) {
                                    case "ATTRIBUTE":
                                        // An attribute with the same description as an earlier one
                                        // replaces it, so only the last value stays on the root.
                                        Attr attr = document.createAttribute(description);
                                        attr.setValue(dataBuffer.getData(globalId).getValue().toString());
                                        root.setAttributeNode(attr);
                                        break;
                                    case "ELEMENT":
                                        Element element = document.createElement(description);
                                        element.appendChild(document.createTextNode(dataBuffer.getData(globalId).getValue().toString()));
                                        root.appendChild(element);
                                        break;
                                    case "NAMEFILE":
                                        namefile.append(dataBuffer.getData(globalId).getValue().toString());
                                        break;
                                }
                            }

                        }//fine if FileVariable
                    }//fine for che ciclo le variabili
                    // create the xml file
                    //transform the DOM Object to an XML File
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    transformerFactory.setAttribute("indent-number", 2);
                    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    DOMSource domSource = new DOMSource(document);
                    File tmpfile = File.createTempFile("tmp2", null);
                    StreamResult streamResult =  new StreamResult(tmpfile);

                    transformer.transform(domSource, streamResult);
                    return tmpfile;
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no template path is given. Each TEMPLATE variable fills one "%s" in the
     * template file, taking the variables in item order.
     */
    public File writetemplate(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile, String writeTemplate) {
        BufferedReader br = null;
        String allfile;
        if (StringUtils.isEmpty(writeTemplate)) {
            return null;
        }
        File template = new File(writeTemplate);
        try {
            br = new BufferedReader(new FileReader(template));
            allfile = IOUtils.toString(br);
            StringBuilder templateToReplace = new StringBuilder();
            for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                String globalId = variable.getXvarElement().getGlobalId();
                variable.getXvarElement().getDescription();
                Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                if (var instanceof FileVariable) {
                    FileVariable filevar = (FileVariable) var;
                    if (!StringUtils.isEmpty(filevar.getXmlType()) && !StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())
                            && filevar.isWrite()) {
                        switch (filevar.getXmlType()) {
                            case "TEMPLATE":
                                // The pattern grows by one "%s" per TEMPLATE variable. The first
                                // value replaces the first "%s", the second replaces the first
                                // "%s%s", and so on.
                                templateToReplace.append("%s");
                                // replaceFirst reads the value as a regex replacement string, so a
                                // "$" or "\" in the value has special meaning.
                                allfile = allfile.replaceFirst(templateToReplace.toString(), dataBuffer.getData(globalId).getValue().toString());
                                logger.debug("allfile=" + allfile);
                                break;
                            case "NAMEFILE":
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                                logger.debug("namefile from " + globalId + "=" + namefile);
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        } finally {
            // A failure to close the reader makes the method return null even when the
            // substitution succeeded.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        try {
            File tmpfile = File.createTempFile("tmp2", null);
            BufferedWriter bw = new BufferedWriter((new FileWriter(tmpfile)));
            bw.write(allfile);
            bw.close();
            return tmpfile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the template like writetemplate. If a file with the NAMEFILE name already exists at
     * the destination, the result is that file's content plus the second line of the filled
     * template. So the template's first line acts as a header written only for a new file.
     */
    public File writetemplateorappend(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile, String server, Integer portnumber, String user, String pass, String domain, String path, String shareFolder, String sharedFolder, String subshareFolder, String writeTemplate, String writeProtocolVersion, String writePath) {
        BufferedReader br = null;
        String alltemplatefile;
        if (StringUtils.isEmpty(writeTemplate)) {
            return null;
        }
        File template = new File(writeTemplate);
        try {
            br = new BufferedReader(new FileReader(template));
            alltemplatefile = IOUtils.toString(br);
            StringBuilder templateToReplace = new StringBuilder();
            for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                String globalId = variable.getXvarElement().getGlobalId();
                Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                if (var instanceof FileVariable) {
                    FileVariable filevar = (FileVariable) var;
                    if (!StringUtils.isEmpty(filevar.getXmlType()) && !StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())
                            && filevar.isWrite()) {
                        switch (filevar.getXmlType()) {
                            case "TEMPLATE":
                                templateToReplace.append("%s");
                                alltemplatefile = alltemplatefile.replaceFirst(templateToReplace.toString(), dataBuffer.getData(globalId).getValue().toString());
                                break;
                            case "NAMEFILE":
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                                // writeProtocolVersion must not be null here, or equalsIgnoreCase
                                // throws.
                                if (writeProtocolVersion.equalsIgnoreCase("FTP")) {
                                    FTPClient ftpClient = null;
                                    if (ftpClient == null) {
                                        ftpClient = new FTPClient();
                                    }
                                    if (!StringUtils.isEmpty(server) && !ftpClient.isConnected()) {
                                        ftpClient.connect(server, portnumber);
                                        // The socket read timeout is 60000 ms, that is 60 s.
                                        ftpClient.setSoTimeout(60000);
                                        // Existing files are looked up only when both user and
                                        // pass are set. Otherwise the template is written as a new
                                        // file.
                                        if ((StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass))) {
                                            ftpClient.login(user, pass);
                                            if (ftpClient.isConnected()) {
                                                //verifico se ho già il file e nel caso gli accodo la riga del template
                                                FTPFile[] ftpfiles = ftpClient.listFiles(sharedFolder);
                                                for (FTPFile ftpfile : ftpfiles) {
                                                    if (ftpfile.getName().equals(namefile.toString())) {
                                                        InputStream inputStream = ftpClient.retrieveFileStream(subshareFolder + "/" + ftpfile.getName());
                                                        File fileloaded = File.createTempFile("tmp", null);
                                                        FileUtils.copyInputStreamToFile(inputStream, fileloaded);
                                                        inputStream.close();
                                                        BufferedReader br2 = new BufferedReader(new FileReader(fileloaded));

                                                        String allexistingfile = IOUtils.toString(br2);
                                                        br2.close();
                                                        StringBuilder finalfile = new StringBuilder();
                                                        finalfile.append(allexistingfile);
                                                        // The template must have at least two lines. The
                                                        // filled line is appended as is, with no line break
                                                        // added after the existing content.
                                                        finalfile.append(alltemplatefile.split("\n")[1]);
                                                        // Only placeholders filled before this point appear
                                                        // in the appended line. TEMPLATE variables later in
                                                        // the item list are substituted into the combined
                                                        // text, into the first "%s" found there.
                                                        alltemplatefile = finalfile.toString();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (writeProtocolVersion.equalsIgnoreCase("Samba")) {
                                    SmbConnection smbconnection = null;
                                    try {
                                        // An empty domain is passed as null. Host and share are
                                        // both taken from path.
                                        smbconnection = SambaUtils.connectToSambaFolder(user,pass,StringUtils.isEmpty(domain)?null:domain,UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
                                        SmbFile smbfileloaded = SambaUtils.getFileByFilename(smbconnection,sharedFolder,namefile.toString());
                                        if (smbfileloaded != null) {
                                            InputStream inputStream = smbfileloaded.getInputStream();
                                            File fileloaded = File.createTempFile("tmp", null);
                                            FileUtils.copyInputStreamToFile(inputStream, fileloaded);
                                            try {
                                                inputStream.close();
                                                smbconnection.close();
                                            } catch (Exception ignored) {}

                                            BufferedReader br2 = new BufferedReader(new FileReader(fileloaded));
                                            String allexistingfile = IOUtils.toString(br2);
                                            br2.close();
                                            StringBuilder finalfile = new StringBuilder();
                                            finalfile.append(allexistingfile);
                                            finalfile.append(alltemplatefile.split("\n")[1]);
                                            alltemplatefile = finalfile.toString();
                                        }
                                    } catch (Exception e) {
                                        // Any Samba error skips to the next item, leaving the
                                        // template as filled so far.
                                        continue;
                                    }
                                } else if (writeProtocolVersion.equalsIgnoreCase("Folder")) {
                                    File file;
                                    try {
                                        file = new File(writePath + File.separator + namefile);
                                        // The name may not resolve outside writePath, for example
                                        // through "../", and may not be the folder itself. A
                                        // missing file just means no append.
                                        if (isInsideFolder(new File(writePath + File.separator), file) && file.exists()) {
                                            BufferedReader br2 = new BufferedReader(new FileReader(file));

                                            String allexistingfile = IOUtils.toString(br2);
                                            br2.close();
                                            StringBuilder finalfile = new StringBuilder();
                                            finalfile.append(allexistingfile);
                                            finalfile.append(alltemplatefile.split("\n")[1]);
                                            alltemplatefile = finalfile.toString();
                                        }
                                    } catch (Exception e) {
                                        logger.error(e.getMessage());
                                    }
                                }

                                break;

                        }
                    }
                }
            }
        } catch (IOException e) {

            logger.error(e.getMessage());
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        try {
            File tmpfile = File.createTempFile("tmp2", null);
            BufferedWriter bw = new BufferedWriter((new FileWriter(tmpfile)));
            bw.write(alltemplatefile);
            bw.close();
            return tmpfile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Path.startsWith
     * matches whole name elements, so "/data/out2/a" is not inside "/data/out". Returns false for
     * base itself.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        Path basePath = base.getCanonicalFile().toPath();
        Path filePath = file.getCanonicalFile().toPath();
        return filePath.startsWith(basePath) && !filePath.equals(basePath);
    }

    /**
     * Builds a fixed document: CuttingLineImport / Job containing JobInfos, BatchSpread
     * (MarkerToCut/Marker and Params), JobParams (Requirement and Realisation) and Material.
     * Values are looked up by variable description, so descriptions must match these keys exactly.
     */
    public Document saveXmlLectraTaglioPly(com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile, DocumentBuilderFactory documentFactory, DocumentBuilder documentBuilder) {
        Map<String, String> vars = new HashMap<>();
        for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
            String globalId = variable.getXvarElement().getGlobalId();
            String description = variable.getXvarElement().getDescription();
            Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
            if (var instanceof FileVariable) {
                FileVariable filevar = (FileVariable) var;
                if (!StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString()) && filevar.isWrite()) {
                    // A later variable with the same description overwrites an earlier one. The
                    // NAMEFILE value is also stored here under its description.
                    vars.put(description, dataBuffer.getData(globalId).getValue().toString());
                    if (!StringUtils.isEmpty(filevar.getXmlType()) && filevar.getXmlType().equals("NAMEFILE")) {
                        namefile.append(dataBuffer.getData(globalId).getValue().toString());
                    }
                }
            }
        }//fine for che ciclo le variabili
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("CuttingLineImport");
            document.appendChild(root);
            Element job = document.createElement("Job");
            root.appendChild(job);

            Element JobInfosName = null;
            JobInfosName = document.createElement("JobInfos");
            JobInfosName.setAttribute("Name", vars.get("JobInfosName"));
            job.appendChild(JobInfosName);

            Element BatchSpread = document.createElement("BatchSpread");
            job.appendChild(BatchSpread);

            Element MarkerToCut = document.createElement("MarkerToCut");
            BatchSpread.appendChild(MarkerToCut);

            Element Marker = document.createElement("Marker");
            Marker.setAttribute("EnvCode", vars.get("EnvCode"));
            Marker.setAttribute("Name", vars.get("MarkerName"));
            MarkerToCut.appendChild(Marker);

            Element Params = document.createElement("Params");
            Params.setAttribute("GapBetweenMarkers", vars.get("GapBetweenMarkers"));
            BatchSpread.appendChild(Params);

            Element JobParams = document.createElement("JobParams");
            job.appendChild(JobParams);

            Element Requirement = document.createElement("Requirement");
            Requirement.setAttribute("Ident", vars.get("RequirementIdent"));
            JobParams.appendChild(Requirement);

            Element Realisation = document.createElement("Realisation");
            Realisation.setAttribute("Ident", vars.get("RealisationIdent"));
            JobParams.appendChild(Realisation);

            Element Material = document.createElement("Material");
            Material.setAttribute("SpreadIdent", vars.get("SpreadIdent"));
            Material.setAttribute("NumberPly", vars.get("NumberPly"));
            job.appendChild(Material);
            return document;
    }

}

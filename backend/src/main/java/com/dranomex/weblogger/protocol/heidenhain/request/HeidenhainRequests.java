/*
 * Builds the text commands sent to the Heidenhain control and turns replies into DeviceData
 * values. Each command is a function name followed by its arguments, each one prefixed by "$", and
 * is closed by "$$$", the same tag the managers' readers stop at. For example,
 * listFolderRequest("A:\B") gives "LIST_DIRECTORY$A:\B$$$". The class holds only static helpers
 * and constants, so it keeps no state between calls.
 */
package com.dranomex.weblogger.protocol.heidenhain.request;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;

import java.text.NumberFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HeidenhainRequests {
	
	////////////////// To customize ///////////////////

    private static final String DOWNLOAD_FUNCTION = "RECEIVE_FILE";
    /**
     * These names are sent verbatim as the first token of each file command.
     */
    private static final String UPLOAD_FUNCTION = "UPLOAD_FILE";
    private static final String LISTDIR_FUNCTION = "LIST_DIRECTORY";
    private static final String MAKE_DIR_FUNCTION = "MAKE_NEW_DIRECTORY";
    private static final String DELETE_DIR_FUNCTION = "DELETE_DIRECTORY";
    private static final String DELETE_FILE_FUNCTION = "DELETE_FILE";

    /**
     * Placed before every argument. Three in a row form the end tag, so a request's last argument
     * is followed directly by "$$$".
     */
    private static final String SEPARATOR = "$";

    private static final String ENDSTREAM = "$$$";

    ////////////////// End of customizable variables ///////////////////

    public static String endStreamRequest() {
        // Sends just the tag with no function name; the managers send it before closing so the
        // control can close its side.
        StringBuilder sb = new StringBuilder();
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    /**
     * Source comes first, then destination: downloadFileRequest("A:\x.h", "C:\x.h") gives
     * "RECEIVE_FILE$A:\x.h$C:\x.h$$$".
     */
    public static String downloadFileRequest(String sourceFilePath, String destFilePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(DOWNLOAD_FUNCTION);
        sb.append(SEPARATOR);
        sb.append(sourceFilePath);
        sb.append(SEPARATOR);
        sb.append(destFilePath);
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    public static String uploadFileRequest(String sourceFilePath, String destFilePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(UPLOAD_FUNCTION);
        sb.append(SEPARATOR);
        sb.append(sourceFilePath);
        sb.append(SEPARATOR);
        sb.append(destFilePath);
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    public static String listFolderRequest(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(LISTDIR_FUNCTION);
        sb.append(SEPARATOR);
        sb.append(path);
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    public static String makeNewFolderRequest(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(MAKE_DIR_FUNCTION);
        sb.append(SEPARATOR);
        sb.append(path);
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    public static String deleteFolderRequest(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(DELETE_DIR_FUNCTION);
        sb.append(SEPARATOR);
        sb.append(path);
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    public static String deleteFileRequest(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(DELETE_FILE_FUNCTION);
        sb.append(SEPARATOR);
        sb.append(path);
        sb.append(ENDSTREAM);
        return sb.toString();
    }

    //change to adapt to own project
    public static String getWriteRequest(HeidenhainVariable var, String writeVal) {

        // Empty or null parts are left out along with their separator, so later parts shift left:
        // function "W", an empty password, param0 "P" and value "5" give "W$P$5$$$".
        StringBuilder sb = new StringBuilder();
        sb.append(var.getWriteFunction());
        sb.append(!StringUtils.isEmpty(var.getPlcPassword()) ? (SEPARATOR + var.getPlcPassword()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam0()) ? (SEPARATOR + var.getParam0()) : "");
        sb.append(!StringUtils.isEmpty(writeVal) ? (SEPARATOR + writeVal) : "");
        sb.append(ENDSTREAM);

        return sb.toString();
    }

    //change to adapt to own project
    public static String getCompiledRequest(HeidenhainVariable var) {
        // Appends channel, password, then param0 to param5 in that fixed order, skipping each
        // empty one together with its "$", as getWriteRequest does.
        StringBuilder sb = new StringBuilder();
        sb.append(var.getFunction());
        sb.append(!StringUtils.isEmpty(var.getChannel()) ? (SEPARATOR + var.getChannel()) : "");
        sb.append(!StringUtils.isEmpty(var.getPlcPassword()) ? (SEPARATOR + var.getPlcPassword()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam0()) ? (SEPARATOR + var.getParam0()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam1()) ? (SEPARATOR + var.getParam1()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam2()) ? (SEPARATOR + var.getParam2()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam3()) ? (SEPARATOR + var.getParam3()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam4()) ? (SEPARATOR + var.getParam4()) : "");
        sb.append(!StringUtils.isEmpty(var.getParam5()) ? (SEPARATOR + var.getParam5()) : "");
        sb.append(ENDSTREAM);

        return sb.toString();
    }

    //change to adapt to own project
    public static DeviceData parseResponse(HeidenhainVariable var, String result) {

        // The reply is trimmed first, so surrounding whitespace and line breaks never reach the
        // value. Every result is stamped with the time of parsing, and an unknown return type
        // yields a null value.
        result = result.trim();

        switch (var.getReturnDataType()) {
            case NUMERIC:

                // NumberFormat.getInstance uses the default locale, so the decimal mark follows
                // it. parse reads a leading number and ignores trailing text, so "12abc" gives 12;
                // text with no leading number gives a null value.
                try {
                    return new DeviceData(var.getVariableId(), new Date(), NumberFormat.getInstance().parse(result));

                } catch (Exception e) {
                    return new DeviceData(var.getVariableId(), new Date(), null);
                }

            case BOOLEAN:
                // Only "true" in any case maps to TRUE; any other text, including empty, maps to
                // FALSE.
                if (result.equalsIgnoreCase("TRUE")) {
                    return new DeviceData(var.getVariableId(), new Date(), Boolean.TRUE);
                } else {
                    return new DeviceData(var.getVariableId(), new Date(), Boolean.FALSE);
                }

            case STRING:
                return new DeviceData(var.getVariableId(), new Date(), result);

            default:
                return new DeviceData(var.getVariableId(), new Date(), null);
        }
    }

    /**
     * Drops one trailing backslash so folders work like files: "A:\B\C\" and "A:\B\C" both give
     * "C". Empty or null input gives an empty string.
     */
    public static String parseNameWithoutPath(String pathName) {
        if (!StringUtils.isEmpty(pathName)) {

            // remove last '\' if path is a folder
            if (pathName.endsWith("\\")) {
                pathName = pathName.substring(0, pathName.length() - 1);
            }
            return pathName.substring(pathName.lastIndexOf("\\") + 1);
        }
        return "";
    }

    /**
     * Looks only at the trailing backslash; null or empty input gives false.
     */
    public static boolean isFolder(String path) {
        if (!StringUtils.isEmpty(path)) {
            // every folder path ends with '\', so this tells a folder from a file
            if (path.endsWith("\\")) {
                return true;
            }
        }
        return false;
    }
}

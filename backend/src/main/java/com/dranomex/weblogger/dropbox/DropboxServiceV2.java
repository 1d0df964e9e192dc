/*
 * Adapts the Dropbox API to the ICloudStorage interface used by part program sync, and also
 * reports service state and runs the Dropbox authorization flow. Each instance holds the app key
 * and secret plus an optional user token; the token comes from the constructor or is set by
 * calling startAuthorization and then finishAuthorization. Every remote operation builds a fresh
 * client through createClient, which throws IllegalStateException while the token is null. The
 * ICloudStorage methods report Dropbox errors as false, null or an empty list instead of throwing;
 * deleteFolder and deleteFile catch only DbxException, so a missing token still throws there.
 */
package com.dranomex.weblogger.dropbox;

import com.dranomex.weblogger.partprogramsync.CloudItemMetadata;
import com.dranomex.weblogger.partprogramsync.ICloudStorage;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropboxServiceV2 implements ICloudStorage {

    /**
     * Static, so every instance sends the same client identifier on its API requests.
     */
    private static DbxRequestConfig config = new DbxRequestConfig("MaxBox");
    private static final Logger logger = LoggerFactory.getLogger(DropboxServiceV2.class);

    public static enum State {
        OK,
        NO_AUTH,
        INVALID_TOKEN,
        DROPBOX_UNREACHABLE,
        ERROR;
    }

    private final String appKey;
    private final String appSecret;
    /**
     * Null means not authorized; it becomes non-null when passed to the constructor or when
     * finishAuthorization succeeds.
     */
    private String token;
    /**
     * Set by startAuthorization and cleared after a successful finishAuthorization, so it links
     * the two steps of one authorization attempt.
     */
    private DbxWebAuth webAuth;


    public DropboxServiceV2(String appKey, String appSecret) {
        this(appKey, appSecret, null);
    }

    /**
     * A null token leaves the service unauthorized, and every remote call throws until
     * finishAuthorization stores a token.
     */
    public DropboxServiceV2(String appKey, String appSecret, String token) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.token = token;

        logger.debug("Creato DropboxService con appKey={}", appKey);
    }

    /**
     * Ritorna lo stato del servizio Dropbox
     */
    public State getState() {
        logger.debug("Determinazione dello stato Dropbox");
        // Only the null check is made here, so a present but revoked token reaches the live call
        // below and ends up as ERROR.
        if (!isAuthorized()) {
            logger.debug("Stato Dropbox: {}", State.NO_AUTH);
            return State.NO_AUTH;
        } else {
            try {
                // Used as a live probe: any DbxException from the account lookup maps to ERROR.
                getAccountOwner();

                logger.debug("Stato Dropbox: {}", State.OK);
                return State.OK;
            } catch (DbxException e) {
                logger.error("Errore durante la richiesta del nome cliente", e);

                logger.debug("Stato Dropbox: {}", State.ERROR);
                return State.ERROR;
            }
        }
    }
    /**
     * Recupera il nome del file del path
     * Es1:
     * path=folder/fileXYZ.txt
     * out=fileXYZ.txt
     * Es2:
     * path=fileXYZ
     * out=fileXYZ
     *
     * @param path da cui estrarre il nome del file
     * @return nome del file
     */
    private String parseFileNameFromPath(String path) {
        String out = null;
        if (!StringUtils.isEmpty(path)) {
            // Only the last segment is kept, for example "/progs/sub/a.nc" gives "a.nc"; a path
            // ending in "/" gives an empty string and an empty path gives null.
            int lastSlash = path.lastIndexOf("/");
            if (lastSlash != -1) {
                out = path.substring(lastSlash + 1);
            } else {
                out = path;
            }
        }
        return out;
    }


    /**
     * Ritorna il nome del proprietario dell'account Dropbox
     */
    public String getAccountOwner() throws DbxException {
        logger.debug("Ritorno l'owner dell'account Dropbox");

        // Richiesta del nome cliente tramite il client
        String owner = createClient().users().getCurrentAccount().getName().getDisplayName();

        logger.debug("Owner={}", owner);
        // A null display name becomes an empty string.
        return StringUtils.stripToEmpty(owner);
    }

    /**
     * Crea il client Dropbox. L'efettiva chiamata al servizio NON viene fatta;
     * l'accesso al servizio può causare eccezione!
     */
    public DbxClientV2 createClient() {
        logger.debug("Creazione client Dropbox");
        // Throws before any client exists, so callers get IllegalStateException and not a Dropbox
        // error when no token is set.
        assertAuthorized();
        return new DbxClientV2(config, token);
    }

    /**
     * Ritorna true solo se il servizio è autorizzato.
     * Se ritorna true, il metodo createClient() non ritornerà eccezioni
     */
    public boolean isAuthorized() {
        // Only the presence of the token is checked, not its validity on the server.
        return token != null;
    }

    /**
     * Controlla se il servizio è autorizzato oppure no.
     * Se NON è autorizzato, lancia un'eccezione
     */
    private void assertAuthorized() {
        if (!isAuthorized()) {
            logger.error("L'utente non ha eseguito l'autorizzazione a Dropbox");
            throw new IllegalStateException("L'utente non ha eseguito l'autorizzazione a Dropbox");
        }
    }

    /**
     * Inizia il processo di autorizzazione all'account Dropbox dell'utente.
     * Per completarlo chiamare il metodo finishAuthorization.
     *
     * @return l'url da chiamare con un qualche browser
     */
    public String startAuthorization() {
        logger.debug("startAuthorization");
        DbxAppInfo appInfo = new DbxAppInfo(appKey, appSecret);
        // This request config has its own client identifier, separate from the static one used for
        // file operations.
        DbxRequestConfig requestConfig = new DbxRequestConfig("examples-authorize");
        webAuth = new DbxWebAuth(requestConfig, appInfo);
        // With no redirect, the user opens the returned URL, approves access and copies the code
        // shown by Dropbox into finishAuthorization.
        DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder().withNoRedirect().build();
        String authorizeUrl = webAuth.authorize(webAuthRequest);
        return authorizeUrl;
    }

    /**
     * Chiude il processo di autorizzazione all'account Dropbox dell'utente aperto con startAuthorization.
     *
     * @param accessCode, il codice di accesso fornito da Dropbox dopo l'autorizzazione dell'utente. Il processo autorizzativo va aperto con START
     * @return il token utente per le chiamate a Dropbox
     */
    public String finishAuthorization(String accessCode) throws DbxException {
        logger.debug("finishAuthorization");
        DbxAuthFinish authFinish;
        try {
            // This IllegalStateException is not a DbxException, so it leaves the method instead of
            // being turned into null.
            if (webAuth == null) {
                logger.error("Bisogna chiamare prima startAuthorization");
                throw new IllegalStateException("Bisogna chiamare prima startAuthorization");
            }

            authFinish = webAuth.finishFromCode(accessCode);
        } catch (DbxException ex) {
            System.err.println("Error in DbxWebAuth.authorize: " + ex.getMessage());
            // On failure webAuth stays set, so another code can be tried without starting again;
            // the token is left unchanged.
            return null;
        }
        webAuth = null;

        // Storing the token here makes isAuthorized true for later calls on this instance.
        token = authFinish.getAccessToken();
        return token;
    }


    @Override
    public List<CloudItemMetadata> listDirectory(String path, boolean filesOnly) {
        List<CloudItemMetadata> toReturn = new ArrayList<CloudItemMetadata>();
        // An empty or null path returns an empty list without contacting Dropbox.
        if(!StringUtils.isEmpty(path)) {
            try {
                DbxClientV2 client = createClient();
                ListFolderResult folderList = client.files().listFolder(path);
                if (!folderList.getEntries().isEmpty()) {
                    for (Metadata meta : folderList.getEntries()) {
                        // Folders are added only when filesOnly is false; with filesOnly true a
                        // folder falls through to the file branch and is skipped.
                        if ((meta instanceof FolderMetadata) && filesOnly == false ) {
                            // Folders have no server modification time in this code, so the
                            // current time is used as their timestamp.
                            toReturn.add(new CloudItemMetadata(((FolderMetadata)meta).getId(), meta.getName(), meta.getPathDisplay(), meta.getPathDisplay(), false, 0L, new Date().getTime()));
                        }else if(meta instanceof FileMetadata){
                            toReturn.add(new CloudItemMetadata(((FileMetadata)meta).getId(), meta.getName(), meta.getPathDisplay(), meta.getPathDisplay(), false, 0L, ((FileMetadata)meta).getServerModified().getTime()));
                        }
                    }
                }
            }catch (Exception e){
                // Any error, including a missing token, yields whatever entries were gathered so
                // far, usually an empty list.
                logger.error(e.getMessage());
            }
        }
        return toReturn;
    }

    public boolean existDirectory(String path) {
        // Walks the whole tree from the root each call, so cost grows with the account size.
        List<Metadata> paths = listAll("/");
        for(Metadata mt : paths){
            // Exact, case-sensitive comparison with the display path, for example "/Progs/A" does
            // not match "/progs/a".
            if(mt.getPathDisplay().equals(path)){
                return true;
            }
        }
        return false;
    }

    private List<Metadata> listAll(String path){
        List<Metadata> paths = new ArrayList<>();
        if(!StringUtils.isEmpty(path)) {
            try {
                DbxClientV2 client = createClient();
                ListFolderResult folderList = client.files().listFolder(path);
                if (!folderList.getEntries().isEmpty()) {
                    for (Metadata meta : folderList.getEntries()) {
                        // Depth-first recursion: a folder's descendants are added before the
                        // folder itself.
                        if((meta instanceof FolderMetadata)){
                            paths.addAll(listAll(meta.getPathDisplay()));
                        }
                        paths.add(meta);

                    }
                }

            }catch(Exception e){
                // A failure in one folder is logged and its subtree is left out, while siblings
                // already listed are kept.
                logger.error(e.getMessage());
            }
        }
        return paths;
    }

    @Override
    public boolean createFolder(String parentFolder, String newFolderName) {
        if(!StringUtils.isEmpty(parentFolder)){
            FolderMetadata folder = null;
            try {
                // The names are joined with a single slash, for example "/progs" and "new" or
                // "/progs/" and "new" both give "/progs/new".
                folder = createClient().files().createFolder(parentFolder + (parentFolder.endsWith("/") ? "" : "/") + newFolderName);
                if(folder != null){
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public boolean deleteFolder(String path) {
        // Only paths ending in "/" are treated as folders; any other path returns false without a
        // remote call.
        if(!StringUtils.isEmpty(path) && path.endsWith("/")){
            try {
                createClient().files().delete(path);
                return true;
            } catch (DbxException e) {
                logger.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean deleteFile(String path) {
        // The mirror of deleteFolder: a path ending in "/" is refused here and returns false.
        if(!StringUtils.isEmpty(path) && !path.endsWith("/")){
            try {
                createClient().files().delete(path);
                return true;
            } catch (DbxException e) {
                logger.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean uploadFile(File file, String destinationPath) {
        if(file != null && !StringUtils.isEmpty(destinationPath)){
            try {
                logger.debug("Upload file di lunghezza={} su Dropbox in {}", file.length(), destinationPath);

                // Crea il client
                DbxClientV2 client = createClient();

                // Caricamento file
                InputStream is = new FileInputStream(file);
                // The target is the destination folder plus the local file name, for example
                // "/progs" and a.nc give "/progs/a.nc".
                FileMetadata dbxFile = client.files().uploadBuilder(destinationPath + (destinationPath.endsWith("/") ? file.getName(): "/"+file.getName())).uploadAndFinish(is);
                is.close();
                if(dbxFile != null){
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public File downloadFile(String path) {
        if(!StringUtils.isEmpty(path)){
            try {
                logger.debug("Download file {} da Dropbox", path);

                // Crea il client
                DbxClientV2 client = createClient();

                // Parsing filename da path
                String fileName = parseFileNameFromPath(path);

                // Download file
                File downloadedFile = new File(fileName);
                // The file is created in the working directory under the last path segment, so
                // downloads of the same name overwrite each other.
                OutputStream out = new FileOutputStream(downloadedFile);

                client.files().downloadBuilder(path).download(out);
                out.close();
                return downloadedFile;
            } catch (Exception e) {
                logger.error(e.getMessage());
                // Any failure, including a missing token, is reported as null.
                return null;
            }
        }
        return null;
    }

}

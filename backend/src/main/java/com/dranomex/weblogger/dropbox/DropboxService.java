package com.dranomex.weblogger.dropbox;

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
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servizio per l'accesso a Dropbox
 */
public class DropboxService {

    /**
     * One request config is shared by every instance for API calls. Its client identifier is sent
     * to Dropbox with each request.
     */
    private static DbxRequestConfig config = new DbxRequestConfig("MaxBox");
    private static final Logger logger = LoggerFactory.getLogger(DropboxService.class);

    /**
     * getState only ever yields OK, NO_AUTH or ERROR.
     */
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
     * null means not authorized. The token is set by the constructor or by a successful
     * finishAuthorization.
     */
    private String token;
    /**
     * Holds the pending flow between startAuthorization and finishAuthorization. It is null when
     * no flow is open.
     */
    private DbxWebAuth webAuth;


    public DropboxService(String appKey, String appSecret) {
        this(appKey, appSecret, null);
    }

    public DropboxService(String appKey, String appSecret, String token) {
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
        // Having a token is not enough. An account request is made, so a revoked token or an
        // unreachable network both report ERROR.
        if (!isAuthorized()) {
            logger.debug("Stato Dropbox: {}", State.NO_AUTH);
            return State.NO_AUTH;
        } else {
            try {
                // The result is ignored; the call only checks that the token works.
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
     * Esegue l'upload del file specificato in input nel path specificato su Dropbox.
     */
    public String uploadFile(String dropboxPath, InputStream is, long length) throws DbxException, IOException {
        // Any file already at dropboxPath is overwritten. length only goes to the log; the upload
        // reads the stream itself.
        logger.debug("Upload file di lunghezza={} su Dropbox in {}", length, dropboxPath);

        // Crea il client
        DbxClientV2 client = createClient();

        // Caricamento file
        FileMetadata file = client.files().uploadBuilder(dropboxPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(is);

        // Ritorna il path completo di upload
        logger.debug("File correttamente uploadato su Dropbox in {}", file.getPathDisplay());
        // Returns the path as reported by Dropbox, not the argument.
        return file.getPathDisplay();
    }

    /**
     * Writes to the working directory under the last path segment, replacing a local file of that
     * name. An empty path gives a null name, and new File(null) throws NullPointerException.
     */
    public File downloadFile(String dropboxPath) throws DbxException, IOException{
        logger.debug("Download file {} da Dropbox", dropboxPath);

        // Crea il client
        DbxClientV2 client = createClient();

        // Parsing filename da path
        String fileName = parseFileNameFromPath(dropboxPath);

        // Download file
        File target = new File(fileName);
        OutputStream out = new FileOutputStream(target);

        // finally closes the local file even when the download fails. A partially written file is
        // left on disk.
        try {
            client.files().downloadBuilder(dropboxPath).download(out);
        } finally {
            out.close();
        }

        // Log del path completo di download
        logger.debug("File correttamente downloadato da Dropbox in {}", target.getCanonicalPath());

        // Ritorna il file
        return target;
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
        // null or empty input gives null. "/logs/a.txt" gives "a.txt", and "a/b/" gives "".
        String out = null;
        if (!StringUtils.isEmpty(path)) {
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
     * Ritorna i path delle cartelle contenute nella cartella indicata
     *
     * @param parentPath cartella da leggere
     * @return lista dei path delle cartelle figlie
     * @throws DbxException in caso di errore Dropbox
     */
    public List<String> getFolders(String parentPath) throws DbxException {

        List<String> folders = new ArrayList<String>();

        // Crea il client
        DbxClientV2 client = createClient();

        // Get files and folder metadata from the given directory
        ListFolderResult folderList = client.files().listFolder(parentPath);

        if (!folderList.getEntries().isEmpty()) {
            for (Metadata meta : folderList.getEntries()) {
                // Files are skipped and display paths are returned. An empty folder yields an
                // empty list.
                if (meta instanceof FolderMetadata) {
                    folders.add(meta.getPathDisplay());
                }
            }
        }

        return folders;
    }

    /**
     * Ritorna il nome del proprietario dell'account Dropbox
     */
    public String getAccountOwner() throws DbxException {
        // Also used by getState as a connectivity check. It throws IllegalStateException when
        // there is no token.
        logger.debug("Ritorno l'owner dell'account Dropbox");

        // Richiesta del nome cliente tramite il client
        String owner = createClient().users().getCurrentAccount().getName().getDisplayName();

        logger.debug("Owner={}", owner);
        return StringUtils.stripToEmpty(owner);
    }

    /**
     * Crea il client Dropbox. L'efettiva chiamata al servizio NON viene fatta;
     * l'accesso al servizio può causare eccezione!
     */
    public DbxClientV2 createClient() {
        logger.debug("Creazione client Dropbox");
        // Fails fast with IllegalStateException instead of handing a null token to the SDK.
        assertAuthorized();
        return new DbxClientV2(config, token);
    }

    /**
     * Ritorna true solo se il servizio è autorizzato.
     * Se ritorna true, il metodo createClient() non ritornerà eccezioni
     */
    public boolean isAuthorized() {
        // Only checks for presence. Whether the token still works is tested over the network by
        // getState.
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
        // Each call replaces webAuth, so only the most recently started flow can be finished.
        DbxAppInfo appInfo = new DbxAppInfo(appKey, appSecret);
        DbxRequestConfig requestConfig = new DbxRequestConfig("examples-authorize");
        webAuth = new DbxWebAuth(requestConfig, appInfo);
        // With no redirect, the user copies the code Dropbox displays and passes it to
        // finishAuthorization.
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
            // IllegalStateException is not a DbxException, so it escapes the catch below to the
            // caller.
            if (webAuth == null) {
                logger.error("Bisogna chiamare prima startAuthorization");
                throw new IllegalStateException("Bisogna chiamare prima startAuthorization");
            }

            authFinish = webAuth.finishFromCode(accessCode);
        } catch (DbxException ex) {
            // A rejected code returns null. The open flow and the current token are left
            // unchanged.
            System.err.println("Error in DbxWebAuth.authorize: " + ex.getMessage());
            return null;
        }
        // The flow is cleared only after a successful exchange.
        webAuth = null;

        // The token is kept only in this instance. Persisting it, for example through
        // DropboxPropertiesConfiguration.setToken, is the caller's job.
        token = authFinish.getAccessToken();
        return token;
    }

    /**
     * Creates a new folder in parent directory.
     * @param path parent-folder + new-folder name. for example -> new folder -> /apps/dbxws/new folder
     * @return true=success or false=no success.
     */
    public boolean createFolder(String path){
        // An empty path returns false without a request, and a Dropbox failure also returns false.
        // Missing authorization is not caught and throws.
        if(!StringUtils.isEmpty(path)){
            FolderMetadata folder = null;
            try {
                folder = createClient().files().createFolder(path);
            } catch (DbxException e) {
                e.printStackTrace();
            }
            if(folder != null){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Return list of  Metadata from folder. If exception occurs then return empty list.
     * @param path folder to read metadata
     * @return list of file metadata
     */
    public List<Metadata> getFolderChildrenMetadata(String path){
        // Returns files and folders alike. An empty path or a Dropbox error yields an empty list.
        List<Metadata> list = new ArrayList<Metadata>();
        if(!StringUtils.isEmpty(path)) {

            try {
                // Get files and folder metadata from the given directory
                ListFolderResult fileList = createClient().files().listFolder(path);

                if (!fileList.getEntries().isEmpty()) {
                    for (Metadata meta : fileList.getEntries()) {
                        list.add(meta);
                    }
                }
            } catch (DbxException e) {
                return list;
            }
        }
        return list;
    }

    /**
     * deletes file or folder; errors are ignored
     * @param path to delete
     */
    public void deleteFileOrFolder(String path){
        // Dropbox errors are swallowed. IllegalStateException from createClient still propagates.
        if(!StringUtils.isEmpty(path)){
            try {
                createClient().files().delete(path);
            } catch (DbxException e) {
            }
        }
    }
}

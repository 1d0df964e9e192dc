/*
 * Serves a JSON REST API over the logger's variables: current values read from the shared
 * DataBuffer, historical values read through LogDataHelper, and writes queued to a protocol write
 * queue. Every endpoint follows the same sequence: an optional REST authentication step that
 * yields the caller's AuthorizationSet, then Checks calls on the device and variable, then the
 * actual read or write. Read results are wrapped in VariableData, and a decoded form from
 * UIUtils.decodeValue is attached for device variables. Custom (virtual) variables use device id
 * -1 and are looked up through XvvarService. When the license is a subscription, each served or
 * requested value is added to the ExchangedDataCounter. setWithRead reuses setVariableIdValue and
 * getCurrentValue, so its behaviour depends on both.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.api.bean.VariableData;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.api.util.AuthUtils;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * All dependencies apart from restApiService are fetched on each call from the WebLoggerRegistry,
 * so each request sees the services registered at that moment. The class holds no per-request
 * state besides the injected UriInfo.
 */
@Path("/v2")
@Produces(MediaType.APPLICATION_JSON)
public class VariableDataServiceV2 {
    /**
     * Used for the debug traces of history and virtual-variable requests, for per-item read
     * failures in getAllCurrentValues, and for a missing exchanged-data counter.
     */
    private static final Logger logger = LoggerFactory.getLogger(VariableDataServiceV2.class);

    /** Numero massimo di dati storici restituiti. */
    private static final int LOGDATA_LIMIT = 1000;

    @Context
    private UriInfo uri;

    /**
     * Spring-injected; Checks and AuthUtils receive it to check the request headers and to build
     * the caller's AuthorizationSet.
     */
    @Autowired
    RestApiService restApiService;

    /**
     * Richiede il valore corrente.
     *
     * @param device device name
     * @param variableId id della variabile
     * @param headers http header
     * @return valore corrente
     */

    @GET @Path("/devices/{device}/variables/{variableId}/data")
    public Response getCurrentValue(@PathParam("device") String device,
                                    @PathParam("variableId") int variableId,
                                    @Context HttpHeaders headers) {

        // Holds the result of each Checks call; a non-null value is an error reply that is
        // returned unchanged.
        Response response = null;
        AuthorizationSet authSet = null;
        // With REST authentication off, authSet stays null and every later permission test is
        // skipped, so all enabled devices and variables are visible.
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            // The set is built only after authentication succeeds; an unauthenticated request has
            // already returned 401 at this point.
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }

        // Converts the path name into the numeric id used by every later lookup; the checks below
        // decide what happens when no device matches.
        Integer deviceId = Checks.retrieveDeviceId(device);
        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkDeviceExistance(deviceId)) != null){
            // Each Checks method returns null when its condition holds and a finished error
            // Response otherwise, so the first failing check decides the reply and later checks
            // never run.
            return response;
        }
        if ((response = Checks.checkDeviceEnabled(deviceId)) != null){
            return response;
        }
        // A device outside the caller's authorizations is answered with 204 No Content rather than
        // an authorization error, so it looks the same as a device with no data.
        if((authSet != null) && (!AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }

        // Variable checks run only after the device has passed, because they take the resolved
        // deviceId.
        if ((response = Checks.checkVariableExistance(deviceId, variableId)) != null){
            return response;
        }
        if ((response = Checks.checkVariableEnabled(deviceId, variableId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, deviceId, variableId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }

        // recupero solo l'ultimo dato disponibile dal data buffer
        Data data = WebLoggerRegistry.get(DataBuffer.class)
            .getData(GlobalIdUtil.createGlobalId(deviceId, variableId));
        // The five-argument form carries no device id; the timestamp is the last valid update
        // time, not the time of the latest sample, so a stale value keeps its older time while the
        // quality flag reports whether it is currently good.
        VariableData value = new VariableData(
            variableId,
            data.getValue(),
            data.getLastValidUpdateTime(),
            data.isQuality(), false);

        /* Ora recupero il valore decodificato, se esiste */
        value.setDecodedValue(
            UIUtils.decodeValue(
                GlobalIdUtil.createGlobalId(deviceId, variableId),
                data.getValue(),
                WebLoggerRegistry.get(XvarService.class),
                WebLoggerRegistry.get(XcfgService.class),
                WebLoggerRegistry.get(XmodService.class)));

        // Only subscription licenses meter traffic; a single read counts as one exchanged value.
        if(LicenseManager.isSubscriptionLicense()) {
            try {
                WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.RESTAPI, "REST", 1L);
            } catch (Exception e) {
                // A counter missing from the registry is only logged; the value is still returned
                // with status 200.
                logger.error("License is under subscription, but ExchangedDataCounter was not found");
            }
        }

        return Response.status(200).entity(value).build();
    }

    /**
     * Richiede i valori correnti delle variabili per tutti i device
     *
     * @param headers http headers
     * @return valori correnti
     */

    @GET @Path("/devices/variables/data")
    public Response getAllCurrentValues(@Context HttpHeaders headers) {

        AuthorizationSet authSet = null;
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }
        List<VariableData> values = Lists.newArrayList();
        // Walks every configured item of every device; unlike the per-device endpoints, there are
        // no device existence or enabled checks here, only the per-variable enabled flag.
        for (Item item : WebLoggerRegistry.get(XvarService.class).getItems()) {
            // The device and variable ids are taken from the element's global id, so permissions
            // are checked per device/variable pair before any data is read.
            if((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, GlobalIdUtil.getDeviceId(item.getXvarElement().getGlobalId()),
                                                                          GlobalIdUtil.getVariableId(item.getXvarElement().getGlobalId())))) {
                continue;
            }
            // The try covers one item, so a failing buffer read or decode drops that variable only
            // and the loop goes on with the next one.
            try {
                // Disabled variables are skipped without any message, so they are simply missing
                // from the list.
                if (item.getXvarElement().isEnabled()) {
                    Data data = WebLoggerRegistry.get(DataBuffer.class)
                        .getData(item.getXvarElement().getGlobalId());
                    // The six-argument constructor also stores the device id, which keeps entries
                    // from different devices apart in the combined list.
                    VariableData value =
                        new VariableData(
                            item.getXvarElement().getDeviceId(),
                            item.getXvarElement().getVariableId(),
                            data.getValue(),
                            data.getLastValidUpdateTime(),
                            data.isQuality(), false);

                    /* Ora recupero il valore decodificato, se esiste */
                    value.setDecodedValue(
                        UIUtils.decodeValue(
                            item.getXvarElement().getGlobalId(),
                            data.getValue(),
                            WebLoggerRegistry.get(XvarService.class),
                            WebLoggerRegistry.get(XcfgService.class),
                            WebLoggerRegistry.get(XmodService.class)));
                    values.add(value);
                }
            } catch (Exception e) {
                // Only the exception message is logged; the skipped variable leaves no trace in
                // the response.
                logger.error(e.getMessage());
            }
        }

        if(LicenseManager.isSubscriptionLicense()) {
            try {
                // Counts the values actually returned, not the configured items, so skipped and
                // failed variables are not metered.
                WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.RESTAPI, "REST", values.size());
            } catch (Exception e) {
                logger.error("License is under subscription, but ExchangedDataCounter was not found");
            }
        }

        // An empty result, whether from no items, no permissions or all failures, becomes 204 with
        // no body.
        return (!values.isEmpty()) ? Response.status(200).entity(values).build()
                : Response.status(204).build();
    }

    /**
     * Richiede i valori correnti delle variabili specificate.
     *
     * @param device device name
     * @param headers http headers
     * @return valori correnti
     */

    @GET @Path("/devices/{device}/variables/data")
    public Response getCurrentValues(@PathParam("device") String device,
                                     @QueryParam("id")List<Integer> variableIds,
                                     @QueryParam("value") List<String> valueIds,
                                     @QueryParam("quality")List<Boolean> qualityIds,
                                     @Context HttpHeaders headers) {

        Response response = null;
        AuthorizationSet authSet = null;
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }

        // The same device checks as getCurrentValue; per-variable existence checks are not needed
        // because only the device's own items are iterated.
        Integer deviceId = Checks.retrieveDeviceId(device);
        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkDeviceExistance(deviceId)) != null){
            return response;
        }
        if ((response = Checks.checkDeviceEnabled(deviceId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }


        // Ensures the "IDFREE" request returns at most one variable; it is cleared after the first
        // match and never set again within the call.
        boolean idlibero=true;
        // The list comes from XvarService for this device; the meaning of the true argument is
        // defined there.
        List<Item> items =
            WebLoggerRegistry.get(XvarService.class).getItems(deviceId, true);
        List<VariableData> values = Lists.newArrayList();
        // Variables outside the caller's authorizations are skipped before their buffer data is
        // read.
        for (Item item : items) {
            if((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, deviceId, item.getXvarElement().getVariableId()))) {
                continue;
            }
            XvarElement elem = item.getXvarElement();
            // The buffer is read for every permitted item, even when none of the filters will
            // select it.
            Data data = WebLoggerRegistry.get(DataBuffer.class).getData(elem.getGlobalId());

            int variableId = elem.getVariableId();
            Object dataValue = data.getValue();
            boolean dataQuality = data.isQuality();
            // The three filters are repeatable query parameters; when a parameter is absent,
            // JAX-RS supplies an empty list, for which contains is always false. For example
            // ?id=3&quality=false sets variableBool only for item 3 and qualityBool only for items
            // whose quality is false.
            boolean variableBool = Iterables.contains(variableIds, variableId) ;
            // Values are compared as text, so String.valueOf of the buffer value must equal the
            // query string exactly: a stored 12.0 is matched by value=12.0 but not by value=12.
            boolean valueBool = Iterables.contains(valueIds, String.valueOf(dataValue));
            boolean qualityBool = Iterables.contains(qualityIds, dataQuality);


            // "IDFREE": restituisce la prima variabile con qualità non valida
            if (idlibero && Iterables.contains(valueIds, "IDFREE")&&data.isQuality() != true ){
                // Runs when value=IDFREE is given and this item's quality is false; because
                // idlibero is cleared, only the first such item in list order is added, whatever
                // other filters say.
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(),
                        false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
                // Once cleared, IDFREE adds no further items, so later bad-quality variables need
                // the other filters to be listed.
                idlibero=false;
            }




            // Each of the eight conditions below pairs, for every filter, either "list empty" or
            // "item matches"; since a match needs a non-empty list, the conditions exclude each
            // other and an item is added at most once by them. Together they mean: every filter
            // that was given must match. This one handles all three given.
            if (variableBool && valueBool && qualityBool)
                { VariableData value =
                new VariableData(
                    elem.getVariableId(),
                    data.getValue(),
                    data.getLastValidUpdateTime(),
                    data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);

            }
            // Only ids given: e.g. ?id=3&id=5 returns variables 3 and 5 whatever their value or
            // quality.
            if (variableBool && valueIds.isEmpty() && qualityIds.isEmpty()){
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }

            // Only values given: returns every variable whose value text equals one of them.
            if(variableIds.isEmpty() && valueBool && qualityIds.isEmpty()){

                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }

            // Only quality given: ?quality=false lists all variables with bad quality.
            if(variableIds.isEmpty() && valueIds.isEmpty() && qualityBool){
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }

            // Ids and values given, quality open.
            if(variableBool && valueBool && qualityIds.isEmpty()){
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }

            // Ids and quality given, value open.
            if(variableBool && valueIds.isEmpty() && qualityBool){
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }

            // Values and quality given, ids open.
            if(variableIds.isEmpty() && valueBool && qualityBool){
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }

            // No filter at all returns every permitted variable of the device.
            if(variableIds.isEmpty() && valueIds.isEmpty() && qualityIds.isEmpty()){
                VariableData value =
                    new VariableData(
                        elem.getVariableId(),
                        data.getValue(),
                        data.getLastValidUpdateTime(),
                        data.isQuality(), false);

                value.setDecodedValue(
                    UIUtils.decodeValue(
                        elem.getGlobalId(),
                        data.getValue(),
                        WebLoggerRegistry.get(XvarService.class),
                        WebLoggerRegistry.get(XcfgService.class),
                        WebLoggerRegistry.get(XmodService.class)));
                values.add(value);
            }


        }

        // Metered by the number of entries returned, which can include the extra IDFREE entry.
        if(LicenseManager.isSubscriptionLicense()) {
            try {
                WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.RESTAPI, "REST", values.size());
            } catch (Exception e) {
                logger.error("License is under subscription, but ExchangedDataCounter was not found");
            }
        }

        // No match, including a device with no permitted items, gives 204.
        return (!values.isEmpty()) ? Response.status(200).entity(values).build()
                : Response.status(204).build();
    }

    /**
     * Richiede la scrittura di alcuni id
     *
     *
     * @param headers http headers
     * @return esito della scrittura
     *
     */

    @GET @Path("/devices/{device}/variables/set")
    @Produces(MediaType.APPLICATION_JSON)
    public Response setVariableIdValue(@PathParam("device") String device,@QueryParam("id") String variableIds, @QueryParam("value") String value,
                                    @Context HttpHeaders headers) {

        Response response = null;
        AuthorizationSet authSet = null;


        try {
            // The license check comes before authentication, so a license without REST write
            // answers 401 with an explanatory body even to unauthenticated callers.
            if (!WebLoggerRegistry.get(LicenseInfo.class).isRestAPIWrite())
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(new VariableDataSetReply(false, "License doesn't permit to write on variables")).build();
        } catch (Exception e) {
            // Any failure while reading the license, for example no LicenseInfo in the registry,
            // is treated as write not allowed.
            return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(new VariableDataSetReply(false, "License doesn't permit to write on variables")).build();

        }
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }


        // Only device-level checks run here; variable checks are done per id inside the loop so
        // that one bad id does not stop the others.
        Integer deviceId = Checks.retrieveDeviceId(device);
        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkDeviceExistance(deviceId)) != null){
            return response;
        }
        if ((response = Checks.checkDeviceEnabled(deviceId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }

        // The -1 limit keeps trailing empty fields: "4,5," becomes ["4","5",""], so a trailing
        // comma changes the count checked below.
        List<String> variableIdString = Arrays.asList(variableIds.split(",", -1));



        // Split the same way as the ids, so the i-th value belongs to the i-th id.
        List<String> valuesString = Arrays.asList(value.split(",", -1));


        int variableId = 0;


        // The counts are compared before anything is queued, so a mismatch writes nothing at all.
        if (valuesString.size() != variableIdString.size() ){
            return Response.status(400).entity(new VariableDataSetReply(false, "Variables count doesn't match with values count")).build();

        }
        // Collects one line per variable that was not queued; the variables without a line were
        // queued.
        StringBuilder returnMessage=new StringBuilder();
        for (int idx=0; idx<valuesString.size(); idx++ ) {
            // Each id is parsed as a decimal integer before any lookup.
            variableId = Integer.parseInt(variableIdString.get(idx));
            /*
             * Recupero tutti i dati necessari per la preparazione del valore della variabile, in seguito prese dal protocol controller.
             */
            ProtocolControllerWriteQueue writeQueue = null;
            Item xvarItem=null;
            try {
                // A failed lookup is read as a missing variable, recorded, and the next pair is
                // processed.
                xvarItem = WebLoggerRegistry.get(XvarService.class).getItem(deviceId, variableId);
            } catch (Exception e){
                returnMessage.append("Variable with id " + variableIdString.get(idx) + " does not exists"+"\n");
                continue;
            }
            // Write permission is tested per variable; with authentication off, authSet is null
            // and this test is skipped.
            if ((authSet != null) && (!AuthUtils.isVariableWriteAvailable(authSet, deviceId, variableId))) {
                returnMessage.append("Cannot write on variable with id " + variableIdString.get(idx)+"\n");
                continue;
            }
            XvarElement elem = xvarItem.getXvarElement();
            // The xmod definition supplies the writable flag, the write queue type and the scale
            // used for numeric values.
            Variable xmodVariable = WebLoggerRegistry.get(XvarService.class).getXmodVariable(xvarItem);
            // The port type of the device decides where the write goes.
            Integer portId = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getPortId();


            // A loopback port sends writes to the DummyWriteQueue and skips the writable check, so
            // any enabled variable on such a device is accepted.
            if (WebLoggerRegistry.get(XcfgService.class).getPort(portId) instanceof Loopback) {
                writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
            } else {

                // Only variables marked writable in the xmod definition can be sent to a real
                // protocol.
                if (!xmodVariable.isWrite()){
                    returnMessage.append("Variable with id " + variableIdString.get(idx) + " is not writable"+"\n");
                    continue;

                }

                // The queue is chosen from the variable's type; a null result means no queue
                // handles it.
                writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(
                    xmodVariable);
            }
            /*
             * Verifico dunque che sia il protocollo sia la variabile siano validi prima di procedere.
             */
            if (writeQueue == null) {
                // Rejected when neither loopback nor a protocol queue is available for this
                // variable.
                returnMessage.append("Impossible to write variable with id " + variableIdString.get(idx)+"\n");
                continue;
            }
            // Tested after the queue lookup, so a disabled variable gets its own message only when
            // a queue exists.
            if (!elem.isEnabled()) {
                returnMessage.append("Variable "+variableIdString.get(idx)+" is not enabled" + "\n");
                continue;
            }
            /*
             * Tutti i controlli sono stati fatti, procedo con l'invio tramite coda.
             */
            Object variableValue = null;
            // The try covers both conversion and queueing, so a parse error or a failing add
            // reports "Impossible to write" for this id and the loop continues.
            try {
                ReturnDataType rdt = VariableUtil.getReturnDataType(elem.getGlobalId());
                // The target type comes from the element's global id, so the same text is turned
                // into a Boolean, a scaled Number or a String.
                switch (rdt) {
                    case  BOOLEAN:
                        try{
                            // Provo a parsare il valore come intero
                            variableValue = (Integer.parseInt(valuesString.get(idx)) != 0) ? Boolean.
                                                                                                  TRUE : Boolean.
                                                                                                             FALSE;
                            break;
                        }catch(NumberFormatException e){
                            // Non-numeric text is accepted only as "true" or "false" in any letter
                            // case, e.g. "True" gives TRUE.
                            if(valuesString.get(idx).equalsIgnoreCase("TRUE")){
                                variableValue = Boolean.TRUE;
                                break;
                            } else if(valuesString.get(idx).equalsIgnoreCase("FALSE")){
                                variableValue = Boolean.FALSE;
                                break;
                            } else {
                                returnMessage.append("Impossible to write variable with id " + variableIdString.get(idx)+": value "+valuesString.get(idx)+" isn't recognized as boolean value"+"\n");
                                // Inside the switch, continue acts on the for loop, so this id is
                                // skipped without reaching writeQueue.add.
                                continue;
                            }
                        }
                    case  NUMERIC:
                        // An unparsable number throws here and ends in the outer catch. The
                        // decimal is passed to getXvarUnscaledValue with the element's offset and
                        // scale factor, and that result to getXmodUnscaledValue with the xmod
                        // scale; the queue receives the Number returned by the second call.
                        variableValue = new BigDecimal(valuesString.get(idx));
                        variableValue = DataBufferUpdater
                                            .getXvarUnscaledValue((Number)variableValue,
                                                                  elem.getOffset(),
                                                                  elem.getScaleFactor());
                        variableValue = DataBufferUpdater
                                            .getXmodUnscaledValue((Number)variableValue,
                                                                  xmodVariable.getScale());
                        break;
                    case  STRING:



                        // "DEL" and "CREA" are queued as the literal words.
                        if (valuesString.get(idx).equals("DEL")){
                            variableValue = valuesString.get(idx);
                            break;
                        }
                        if (valuesString.get(idx).equals("CREA")){
                            variableValue = valuesString.get(idx);
                            break;
                        }
                        // The word "NULL" and an empty field both queue an empty string, so "4,5,"
                        // writes "" to the third id when it is a string variable.
                        if (valuesString.get(idx).equals("NULL") || valuesString.get(idx).equals("")){
                            variableValue = "";
                            break;
                        } else {
                            variableValue = valuesString.get(idx);
                            break;}
                }

                // Adding to the queue is the whole write; whether the device accepts the value is
                // not reported here.
                writeQueue.add(deviceId, variableId, variableValue);
            } catch (Exception e) {
                returnMessage.append("Impossible to write variable with id " + variableIdString.get(idx)+"\n");

            }
        }


        // Metered by the number of ids requested, including those rejected above.
        if(LicenseManager.isSubscriptionLicense()) {
            try {
                WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.RESTAPI, "REST", variableIdString.size());
            } catch (Exception e) {
                logger.error("License is under subscription, but ExchangedDataCounter was not found");
            }
        }

        // Once the loop is reached, the reply is always 200 with a true flag; per-variable
        // failures only appear as text, and "Accepted" means every id was queued.
        return Response.status(200).entity(new VariableDataSetReply(true, StringUtils.isEmpty(returnMessage.toString()) ?  "Accepted" : returnMessage.toString())).build();
    }

    /**
     * Richiede la scrittura di alcuni id e ne rilegge il valore
     *
     *
     * @param headers http headers
     * @return esito della scrittura per ciascuna variabile
     *
     */

    @GET @Path("/devices/{device}/variables/setread")
    @Produces(MediaType.APPLICATION_JSON)
    public Response setWithRead(@PathParam("device") String device,@QueryParam("id") String variableIds, @QueryParam("value") String value,
                                @Context HttpHeaders headers) {

        // Unlike setVariableIdValue, trailing empty fields are dropped here: "4,5," becomes
        // ["4","5"].
        List<String> variableIdString = Arrays.asList(variableIds.split(","));
        List<String> valuesString = Arrays.asList(value.split(","));
        // One reply per id, in request order, with a true flag only when the value read back
        // agrees with the one written.
        ArrayList<VariableDataSetReply> toReturn = new ArrayList<VariableDataSetReply>();
        Response response = null;
        AuthorizationSet authSet = null;


        // The same license gate as the direct write endpoints, applied once here and again by each
        // nested setVariableIdValue call.
        try {
            if (!WebLoggerRegistry.get(LicenseInfo.class).isRestAPIWrite())
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(new VariableDataSetReply(false, "License doesn't permit to write on variables")).build();
        } catch (Exception e) {
            return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(new VariableDataSetReply(false, "License doesn't permit to write on variables")).build();

        }
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }


        // The device is checked once for the whole batch before any write.
        Integer deviceId = Checks.retrieveDeviceId(device);
        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkDeviceExistance(deviceId)) != null){
            return response;
        }
        if ((response = Checks.checkDeviceEnabled(deviceId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }


        // Reset for each id so that a failed read is not mistaken for the previous variable's
        // value.
        VariableData read = null;
        // With different counts nothing is written or read and an empty list is returned with
        // status 200.
        if (variableIdString.size() == valuesString.size()){
            for (int i=0; i < valuesString.size(); i++){
                read = null;
                // Each pair is written through a full nested call with the id as text as the
                // device parameter, so the nested call resolves it again, repeats license,
                // authentication and device checks, and meters its own id.
                response = setVariableIdValue(String.valueOf(deviceId), variableIdString.get(i), valuesString.get(i), headers);
                try {
                    // Pause in milliseconds from weblogger.properties, default 1, giving the
                    // queued write time to reach the data buffer before it is read back.
                    int sleepDelay = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("restWriteSleepDelay",1);
                    Thread.sleep(sleepDelay);
                    // The read-back also runs all of getCurrentValue's checks; a disabled, missing
                    // or unauthorized variable leaves read null.
                    Response resp =getCurrentValue(String.valueOf(deviceId), Integer.parseInt(variableIdString.get(i)), headers);
                    // Only a 200 carries a VariableData entity; 204 and error replies leave read
                    // null.
                    if(resp.getStatus() == 200){
                        read = (VariableData)resp.getEntity();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Without a readable current value the write is reported as rejected, whatever the
                // write call answered.
                if (read == null) {
                    toReturn.add(new VariableDataSetReply(false, "Variable " + variableIdString.get(i) + " Rejected"));
                    continue;
                }
                // The xmod definition of the device gives the return data type that decides how to
                // compare.
                Variable var =  WebLoggerRegistry.get(XmodService.class).getVariable(WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId), read.getVariableId());
                boolean match = false;

                // For "CREA" the check is that the variable now has good quality, not that its
                // value equals the text.
                if (valuesString.get(i).equalsIgnoreCase("CREA")){
                    String globId = com.dranomex.weblogger.xml.util.GlobalIdUtil.createGlobalId(deviceId, read.getVariableId());
                    match = WebLoggerRegistry.get(DataBuffer.class)
                        .getData(globId)
                        .isQuality();
                } else if (valuesString.get(i).equalsIgnoreCase("DEL")){
                    // For "DEL" the check is reversed: the write counts as done when the quality
                    // is no longer good.
                    String globId = com.dranomex.weblogger.xml.util.GlobalIdUtil.createGlobalId(deviceId, read.getVariableId());
                    match = !WebLoggerRegistry.get(DataBuffer.class)
                        .getData(globId)
                        .isQuality();
                } else  if (read.getValue() != null) {

                    // A null read value leaves match false, so the write is reported as rejected.
                    switch (var.getReturnDataType().toString()) {
                            case "BOOLEAN":

                                // Both sides are compared as booleans: writing "1" matches a
                                // stored TRUE, writing "0" matches FALSE, and "yes" is read as
                                // false.
                                match = (Boolean) read.getValue()==parseWrittenBoolean(valuesString.get(i));
                                break;
                            case "NUMERIC":
                                try{
                                    // The stored value is tried as an Integer, then as a
                                    // BigDecimal. compareTo ignores scale, so a stored 5 matches a
                                    // written "5.0".
                                    match = BigDecimal.valueOf((Integer) read.getValue()).compareTo(new BigDecimal(valuesString.get(i))) == 0;
                                }catch (ClassCastException e ){
                                    try{
                                        match = ((BigDecimal) read.getValue()).compareTo(new BigDecimal(valuesString.get(i))) == 0;
                                    }catch (ClassCastException e1 ){
                                        // A stored value of any other Number type never matches.
                                        match = false;
                                    }
                                }
                                break;
                            case "STRING":
                                // Compared as text ignoring case, so "abc" matches a stored "ABC".
                                match = String.valueOf(read.getValue()).equalsIgnoreCase(valuesString.get(i));
                                break;

                        }
                }
                // A match counts only when the write call answered 200 or 202; any other status,
                // such as a license or device error, is reported as rejected.
                if(response.getStatus() == 200 || response.getStatus() == 202 ){
                    if (match) {
                        toReturn.add(new VariableDataSetReply(true, "Variable " + variableIdString.get(i) + " Accepted"));
                    }else {
                            toReturn.add(new VariableDataSetReply(false, "Variable " + variableIdString.get(i) + " Rejected"));
                    }
                } else {
                    toReturn.add(new VariableDataSetReply(false, "Variable " + variableIdString.get(i) + " Rejected"));
                }
            }
        }
        // Metered once more for the whole batch, on top of the metering done by the nested calls.
        if(LicenseManager.isSubscriptionLicense()) {
            try {
                WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.RESTAPI, "REST", variableIdString.size());
            } catch (Exception e) {
                logger.error("License is under subscription, but ExchangedDataCounter was not found");
            }
        }

        // Always 200; success or failure is carried by each reply in the list.
        return Response.status(200).entity(toReturn).build();
    }


    /**
     * Richiede lo storico dei valori di una variabile.
     *
     * @param device nome del device di appartenenza della variabile
     * @param variableId id della variabile richiesta
     * @param startTime milliseconds elapsed from January 1st 1970, UTC
     * @param endTime milliseconds elapsed from January 1st 1970, UTC
     * @return valori storici
     */

    @GET @Path("/devices/{device}/variables/{variableId}/logdata")
    public Response getValue(@PathParam("device") String device,
                             @PathParam("variableId") int variableId,
                             @QueryParam("startTime") String startTime,
                             @QueryParam("endTime") String endTime,
                             @Context HttpHeaders headers) throws Exception {

        // The checks below match getCurrentValue; the time window is validated only after them.
        logger.debug("Richiesti dati storici variabile {} del device {}", variableId, device);

        Response response = null;
        AuthorizationSet authSet = null;
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }
        Integer deviceId = Checks.retrieveDeviceId(device);
        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkDeviceExistance(deviceId)) != null){
            return response;
        }
        if ((response = Checks.checkDeviceEnabled(deviceId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }
        if ((response = Checks.checkVariableExistance(deviceId, variableId)) != null){
            return response;
        }
        if ((response = Checks.checkVariableEnabled(deviceId, variableId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, deviceId, variableId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }
        /*
         * Controllo se lo startTime è stato specificato, altrimenti restituisco errore.
         */
        if (StringUtils.isEmpty(startTime)){
            // A missing start time is a 400 without body; there is no default start.
            return Response.status(400).build();
        }
        // Both times are epoch milliseconds; a non-numeric value throws NumberFormatException,
        // which propagates out of the method.
        Timestamp start = new Timestamp(Long.parseLong(startTime));
        /*
		 * Verifica se endTime è stato specificato. Se così non è, viene
		 * considerato l'istante corrente.
		 */
        Timestamp now = new Timestamp(new java.util.Date().getTime());
        // A blank end time means now, e.g. startTime=1000 alone asks for everything from epoch
        // 1000 ms to the current instant.
        Timestamp end = (StringUtils.isBlank(endTime)) ? now
                : new Timestamp(Long.parseLong(endTime));
        /*
         * Dati storici
         */
        Item item = WebLoggerRegistry.get(XvarService.class).getItem(deviceId, variableId);
        XvarElement elem = item.getXvarElement();
        // Ascending order with the row cap; the boolean false argument is passed as defined by
        // LogDataHelper.
        List<LogData> logDatas = LogDataHelper.getData(
                elem.getGlobalId(), start, end, false, Ordering.ASC, LOGDATA_LIMIT);

        // Drops repeated entries as defined by LogData's equals, keeping the first occurrence and
        // the ascending order.
        logDatas = logDatas.stream().distinct().collect(Collectors.toList());

        List<VariableData> values = new ArrayList<VariableData>(logDatas.size());
        /*
         * Converte i dati storici in VariableData e decodifica i valori restituiti se presente decodifica
         */
        for (LogData logData : logDatas) {
            // History entries carry no variable id and set the last flag true, unlike current
            // values, which set it false.
            VariableData value =
                new VariableData(
                    null,
                    logData.getValue(),
                    logData.getLogTimestamp(),
                    logData.isQuality(), true);

            /* Ora recupero il valore decodificato, se esiste */
            value.setDecodedValue(
                UIUtils.decodeValue(
                    elem.getGlobalId(),
                    logData.getValue(),
                    WebLoggerRegistry.get(XvarService.class),
                    WebLoggerRegistry.get(XcfgService.class),
                    WebLoggerRegistry.get(XmodService.class)));

            values.add(value);
        }

        // Metered by the number of history entries returned after duplicates are removed.
        if(LicenseManager.isSubscriptionLicense()) {
            try {
                WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.RESTAPI, "REST", values.size());
            } catch (Exception e) {
                logger.error("License is under subscription, but ExchangedDataCounter was not found");
            }
        }

        // A window with no data gives 204.
        return (!values.isEmpty()) ? Response.status(200).entity(values).build()
                : Response.status(204).build();
    }

    /**
     * richiede l'ultimo dato per una variabile custom
     *
     * @param variableId id della variabile custom
     * @param headers http headers
     * @return VariableData
     */

    @GET @Path("/devices/custom/variables/{variableId}/data")
    public Response getVirtualCurrentValue(@PathParam("variableId") int variableId,
                                           @Context HttpHeaders headers) {

        // Custom variables have no device, so only variable-level checks run, always with device
        // id -1.
        logger.debug("Richiesto valore variabile virtuale {}", variableId);

        Response response = null;
        AuthorizationSet authSet = null;
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }

        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkVariableExistance(-1, variableId)) != null){
            // Existence and enabled checks take -1 as the device, the same device id used to build
            // the global id below.
            return response;
        }
        if ((response = Checks.checkVariableEnabled(-1, variableId)) != null){
            return response;
        }
        // Read permission for a custom variable is also checked against device -1.
        if((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, -1, variableId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }

        Xvvar xvvar = WebLoggerRegistry.get(XvvarService.class)
            .getVirtualVar(GlobalIdUtil.createGlobalId(-1, variableId));
        // The buffer is read with the global id stored on the virtual variable.
        Data data = WebLoggerRegistry.get(DataBuffer.class).getData(xvvar.getGlobalId());
        VariableData value =
            new VariableData(
                variableId,
                data.getValue(),
                data.getLastValidUpdateTime(),
                data.isQuality(), false);

        // Custom variables never get a decoded value.
        value.setDecodedValue(null);

        // Unlike device reads, this read is not metered.
        return Response.status(200).entity(value).build();
    }

    /**
     * Richiede i valori correnti delle variabili custom specificate.
     *
     * @param variableIds id delle variabili custom
     * @param headers http headers
     * @return valori correnti
     *
     */

    @GET @Path("/devices/custom/variables/data")
    public Response getVirtualCurrentValues(@QueryParam("id") List<Integer> variableIds,
                                            @Context HttpHeaders headers) {

        logger.debug("Richiesti valori variabili virtuali");

        Response response = null;
        AuthorizationSet authSet = null;
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }
        // The ids filter is optional: an absent id parameter yields an empty list and every
        // permitted virtual variable is returned.
        List<VariableData> values = Lists.newArrayList();
        for (Xvvar xvvar : WebLoggerRegistry.get(XvvarService.class).getVirtualVars()) {
            // A variable is skipped when the caller may not read it, or when ids were given and
            // its id is not among them.
            if( ((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, -1, xvvar.getVariableId()))) ||
                (!variableIds.isEmpty() && !Iterables.contains(variableIds, xvvar.getVariableId()))) {
                continue;
            }
            try {
                // Each value comes from a full getVirtualCurrentValue call, which authenticates
                // the same headers again and re-checks existence and enabled state.
                response = getVirtualCurrentValue(xvvar.getVariableId(), headers);
                // Non-200 replies, for example a disabled variable, are left out silently.
                if (response.getStatus() == 200) {
                    VariableData value = (VariableData) response.getEntity();
                    values.add(value);
                }
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }

        // Not metered; an empty selection gives 204.
        return (!values.isEmpty()) ? Response.status(200).entity(values).build()
                : Response.status(204).build();
    }

    /**
     * Richiede lo storico dei valori di una variabile custom.
     *
     * @param variableId id della variabile richiesta
     * @param startTime milliseconds elapsed from January 1st 1970, UTC
     * @param endTime milliseconds elapsed from January 1st 1970, UTC
     * @return valori storici
     *
     */

    @GET @Path("/devices/custom/variables/{variableId}/logdata")
    public Response getVirtualValue(@PathParam("variableId") int variableId,
                                    @QueryParam("startTime") String startTime,
                                    @QueryParam("endTime") String endTime,
                                    @Context HttpHeaders headers) throws Exception {

        logger.debug("Richiesti dati storici variabile virtuale {}", variableId);

        Response response = null;
        AuthorizationSet authSet = null;
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }

        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkVariableExistance(-1, variableId)) != null){
            return response;
        }
        if ((response = Checks.checkVariableEnabled(-1, variableId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.isVariableAvailable(authSet, -1, variableId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }
        // As for device history, the start time is required and missing means 400.
        if (StringUtils.isEmpty(startTime)){
            return Response.status(400).build();
        }
        // Epoch milliseconds; parsing errors propagate to the caller.
        Timestamp start = new Timestamp(Long.parseLong(startTime));
        /*
		 * Verifica se endTime è stato specificato. Se così non è, viene
		 * considerato l'istante corrente.
		 */
        Timestamp now = new Timestamp(new java.util.Date().getTime());
        // A blank end time defaults to the current instant.
        Timestamp end = (StringUtils.isBlank(endTime)) ? now
                : new Timestamp(Long.parseLong(endTime));
        /*
         * Dati storici
         */
        Xvvar xvvar = WebLoggerRegistry.get(XvvarService.class)
            .getVirtualVar(GlobalIdUtil.createGlobalId(-1, variableId));
        // Same query shape and row cap as device history, keyed by the virtual variable's global
        // id.
        List<LogData> logDatas = LogDataHelper.getData(xvvar.getGlobalId(), start, end, false,
                Ordering.ASC, LOGDATA_LIMIT);

        // Repeated entries are removed, keeping order.
        logDatas = logDatas.stream().distinct().collect(Collectors.toList());

        List<VariableData> values = new ArrayList<VariableData>(logDatas.size());
        /*
         * Converte i dati storici in VariableData
         */
        for (LogData logData : logDatas) {
            // No variable id and the last flag true, as for device history.
            VariableData value = new VariableData(
                null,
                logData.getValue(),
                logData.getLogTimestamp(),
                logData.isQuality(), true);

            // No decoding is attempted for custom variables.
            value.setDecodedValue(null);

            values.add(value);
        }
        // Not metered; an empty window gives 204.
        return (!values.isEmpty()) ? Response.status(200).entity(values).build()
                : Response.status(204).build();
    }

    /**
     * Imposta il valore corrente in scrittura nella coda del protocollo
     *
     * @param device nome del dispositivo
     * @param variableId id della variabile
     * @param value valore
     * @param headers HTTP headers
     *
     * @return messaggio di avvenuta accettazione
     */
    @GET @Path("/devices/{device}/variables/{variableId}/set")
    @Produces(MediaType.APPLICATION_JSON)
    public Response setCurrentValue(@PathParam("device") String device,
                                    @PathParam("variableId") int variableId,
                                    @QueryParam("value") String value,
                                    @Context HttpHeaders headers) {

        Response response = null;
        AuthorizationSet authSet = null;

        // The license gate runs first, so a license without REST write answers 401 with a message
        // before authentication.
        try {
            if (!WebLoggerRegistry.get(LicenseInfo.class).isRestAPIWrite())
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(new VariableDataSetReply(false, "License doesn't permit to write on variables")).build();
        } catch (Exception e) {
            return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(new VariableDataSetReply(false, "License doesn't permit to write on variables")).build();

        }

        // With authentication on, a failed login gives 401 without a body.
        if (Checks.isRestAuthEnabled()) {
            if (!Checks.checkRestApiAuthentication(headers, restApiService)){
                return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
            }
            authSet = AuthUtils.getUserAuthorizationSet(headers, restApiService);
        }

        Integer deviceId = Checks.retrieveDeviceId(device);
        /*
         * Controlli di sanità.
         */
        if ((response = Checks.checkDeviceExistance(deviceId)) != null){
            return response;
        }
        if ((response = Checks.checkDeviceEnabled(deviceId)) != null){
            return response;
        }
        if((authSet != null) && (!AuthUtils.getAvailableDevicesSet(authSet).contains(deviceId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NO_CONTENT).build();
        }

        // After the device checks, the single variable must exist and be enabled before any
        // protocol check.
        if ((response = Checks.checkVariableExistance(deviceId, variableId)) != null) {
            return response;
        }

        if ((response = Checks.checkVariableEnabled(deviceId, variableId)) != null) {
            return response;
        }


        // The protocol of the device must accept writes; this runs before the permission checks.
        if ((response = Checks.checkWritableSupportedProtocol(deviceId)) != null) {
            return response;
        }

        // A variable the caller may not write is answered with 404 and a message, unlike read
        // endpoints, which answer 204.
        if((authSet != null) && (!AuthUtils.isVariableWriteAvailable(authSet, deviceId, variableId))) {
            return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_FOUND).entity(new VariableDataSetReply(false, "Cannot write on this variable")).build();
        }

        // The configuration writable flag is checked only when no authorization set exists; with
        // authentication on, the write permission above decides instead.
        if(authSet == null) {
            if ((response = Checks.checkVariableWritable(deviceId, variableId)) != null) {
                return response;
            }
        }
        // An empty or absent value is rejected before any lookup.
        if (StringUtils.isEmpty(value)) {
            return Response.status(400).entity(new VariableDataSetReply(false, "Value to write not provided")).build();
        }
        /*
         * Recupero tutti i dati necessari per la preparazione del valore della variabile, in seguito prese dal protocol controller.
         */
        ProtocolControllerWriteQueue writeQueue = null;
        // The same lookups as in setVariableIdValue: element for scaling, xmod variable for queue
        // type and scale, and port for the loopback test.
        Item xvarItem = WebLoggerRegistry.get(XvarService.class).getItem(deviceId, variableId);
        XvarElement elem = xvarItem.getXvarElement();
        Variable xmodVariable = WebLoggerRegistry.get(XvarService.class).getXmodVariable(xvarItem);
        Integer portId = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getPortId();
        // Loopback devices use the DummyWriteQueue; all other devices use the queue chosen from
        // the variable's type.
        if (WebLoggerRegistry.get(XcfgService.class).getPort(portId) instanceof Loopback) {
            writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
        } else {
            writeQueue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(
                xmodVariable);

        }
        /*
         * Verifico dunque che sia il protocollo sia la variabile siano validi prima di procedere.
         */
        if (writeQueue == null) {
            // No queue for this variable gives 403 with a JSON content type and no body.
            return Response.status(403).header("Content-Type",
                MediaType.APPLICATION_JSON).build();
        }
        /*
         * Tutti i controlli sono stati fatti, procedo con l'invio tramite coda.
         */
        Object variableValue = null;
        // The conversion matches setVariableIdValue, but every rejection here ends the request
        // with its own status.
        switch (VariableUtil.getReturnDataType(elem.getGlobalId())) {
            case  BOOLEAN:
                try{
                    // Provo a parsare il valore come intero
                    variableValue = (Integer.parseInt(value) != 0) ? Boolean.
                                                                         TRUE : Boolean.
                                                                                    FALSE;
                    break;
                }catch(NumberFormatException e){
                    if(value.equalsIgnoreCase("TRUE")){
                        variableValue = Boolean.TRUE;
                        break;
                    }else if(value.equalsIgnoreCase("FALSE")){
                        variableValue = Boolean.FALSE;
                        break;
                    }else{
                        // Text other than "true" or "false", ignoring case, is a 400.
                        return Response.status(400).build();
                    }
                }
            case  NUMERIC:
                // A non-numeric value throws NumberFormatException here, which is not caught in
                // this method. The decimal goes through the element's offset and scale factor and
                // then the xmod scale, in that order, before queueing.
                variableValue = new BigDecimal(value);
                variableValue = DataBufferUpdater
                                    .getXvarUnscaledValue((Number)variableValue,
                                                          elem.getOffset(),
                                                          elem.getScaleFactor());
                variableValue = DataBufferUpdater
                                    .getXmodUnscaledValue((Number)variableValue,
                                                          xmodVariable.getScale());
                break;
            case  STRING:
                // "NULL" queues an empty string; the literal "DEL" and "CREA" words get no special
                // handling here and are written as given.
                variableValue = (value.equals("NULL") || value.equals("")) ? "" : value;
                break;
            default:
                // Any other return data type is a 400 without body.
                return Response.status(400).build();
        }

        // Queueing is the whole write; the 200 reply means the value was accepted by the queue,
        // not that the device applied it.
        writeQueue.add(deviceId, variableId, variableValue);
        return Response.status(200).entity(new VariableDataSetReply(true, "Accepted")).build();
    }

    /**
     * Reads back a written boolean the same way the write path accepts it for integers: "2" gives
     * true and "0" false. Non-integer text goes through Boolean.parseBoolean, so only "true" in
     * any case gives true and everything else, including "yes", gives false.
     */
    private static boolean parseWrittenBoolean(String v) {
        try {
            return Integer.parseInt(v) != 0;
        } catch (NumberFormatException e) {
            return Boolean.parseBoolean(v);
        }
    }

}

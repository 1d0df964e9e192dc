package com.dranomex.weblogger.web.client.controller.devices.varselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.writer.AcousticinsightWriteQueue;
import com.dranomex.weblogger.writer.CigiemmeWriteQueue;
import com.dranomex.weblogger.writer.CliWriteQueue;
import com.dranomex.weblogger.writer.CodenetWriteQueue;
import com.dranomex.weblogger.writer.ComauWriteQueue;
import com.dranomex.weblogger.writer.DBWriteQueue;
import com.dranomex.weblogger.writer.DaqnaviWriteQueue;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.EthernetipWriteQueue;
import com.dranomex.weblogger.writer.Euromap63WriteQueue;
import com.dranomex.weblogger.writer.FanucWriteQueue;
import com.dranomex.weblogger.writer.FileWriteQueue;
import com.dranomex.weblogger.writer.FinsWriteQueue;
import com.dranomex.weblogger.writer.FocasWriteQueue;
import com.dranomex.weblogger.writer.HeidenhainWriteQueue;
import com.dranomex.weblogger.writer.Irc5WriteQueue;
import com.dranomex.weblogger.writer.IsacWriteQueue;
import com.dranomex.weblogger.writer.LasitWriteQueue;
import com.dranomex.weblogger.writer.MelsecWriteQueue;
import com.dranomex.weblogger.writer.MitsubishidncWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.MqttWriteQueue;
import com.dranomex.weblogger.writer.NemesisWriteQueue;
import com.dranomex.weblogger.writer.NewDBWriteQueue;
import com.dranomex.weblogger.writer.NgcWriteQueue;
import com.dranomex.weblogger.writer.NidaqmxWriteQueue;
import com.dranomex.weblogger.writer.OkumaWriteQueue;
import com.dranomex.weblogger.writer.OpcWriteQueue;
import com.dranomex.weblogger.writer.OpcdaWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.writer.PviWriteQueue;
import com.dranomex.weblogger.writer.RemsoftWriteQueue;
import com.dranomex.weblogger.writer.S7WriteQueue;
import com.dranomex.weblogger.writer.SermacWriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.writer.Slm500WriteQueue;
import com.dranomex.weblogger.writer.VirtualVariableWriteQueue;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View model for one device's variable list. It holds one entry per variable plus one per
 * configured alarm, a filtered view and a banner view, and device-wide counts and times refreshed
 * by updateVariableDatas.
 */
public class VariableSelectorData
{
    /**
     * An immutable selection of which entries the variable list shows. Two filters are equal when
     * their texts differ only in case.
     */
    public static class Filter
    {
        private final boolean alarmCategory;
        private final String variableNameFilter;

        public Filter()
        {
            this.alarmCategory = false;
            this.variableNameFilter = "";
        }

        public Filter(boolean alarmCategory, String variableNameFilter)
        {
            this.alarmCategory = alarmCategory;
            // Null text becomes "", so instances built here never carry a null text into accept or
            // equals.
            this.variableNameFilter = variableNameFilter == null ? "" : variableNameFilter;
        }

        public boolean isAlarmCategory()
        {
            return alarmCategory;
        }

        public String getVariableNameFilter()
        {
            return variableNameFilter;
        }

        /**
         * The first test reads as (no alarm filter and an alarm-only entry) or (alarm filter and
         * an entry without the alarm category), because && binds tighter than ||. The name test is
         * a case-insensitive substring match on the name or the global ID. An empty text always
         * matches, since indexOf("") is 0. Alarm rows have no global ID, so they can match only by
         * name.
         */
        public boolean accept(DeviceVariableData ddid)
        {
            // exclude the variables whose categories do not match the alarm selection of the filter
            if(!alarmCategory && ddid.hasAlarmCategoryOnly() || alarmCategory && !ddid.hasAlarmCategory())
                return false;
            
            // if the "is alarm" filter is selected and the device data id is not an alarm then exclude it
            if(alarmCategory && ddid.getAlarmId() == null)
                return false;

            // if the device data id does not match the filter of name then exclude it (alarm entries have no global id)
            if(variableNameFilter != null)
                if(ddid.getVariableName().toUpperCase().indexOf(variableNameFilter.toUpperCase()) < 0 && (ddid.getGlobalId() == null || ddid.getGlobalId().toUpperCase().indexOf(variableNameFilter.toUpperCase()) < 0))
                    return false;

            // accept!
            return true;
        }
        
        /**
         * The hash agrees with equals: the text is upper-cased in both, and 1231/1237 are the
         * values Boolean.hashCode uses. A change to the comparison in one method needs the same
         * change in the other.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + (alarmCategory ? 1231 : 1237);
            result = prime * result + (variableNameFilter == null ? 0 : variableNameFilter.toUpperCase().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Filter other = (Filter) obj;
            if (alarmCategory != other.alarmCategory)
                return false;
            if (variableNameFilter == null)
            {
                if (other.variableNameFilter != null)
                    return false;
            }
            else if (!variableNameFilter.toUpperCase().equals(other.variableNameFilter == null ? null : other.variableNameFilter.toUpperCase()))
                return false;
            return true;
        }

        @Override
        public String toString()
        {
            return "Filter [alarmCategory=" + alarmCategory + ", variableNameFilter=" + variableNameFilter + "]";
        }
    }
    
    private static final Logger logger = LoggerFactory.getLogger(VariableSelectorData.class);
    
    private final int deviceId;
    private int alarmVariableCount;
    private int activeAlarmVariableCount;
    private Date lastUpdateTime;
    private Date lastValidUpdateTime;
    private final int blockCount;
    private final List<DeviceVariableData> variableDatas;
    private List<DeviceVariableData> filteredVariableDatas;
    private final List<DeviceVariableData> bannerVariableDatas;
    private Filter filter = new Filter();

    /**
     * Creates a new view model for the given device.
     * @param deviceId the ID of the device
     * @param filter the variable filter for the variable container
     * @param update true if the view model must be updated now with current data
     */
    public VariableSelectorData(int deviceId, Filter filter, boolean update)
    {
        // initialize the fields
        this.deviceId = deviceId;
        // A null filter becomes the default one, with no alarm selection and empty text. The
        // filtered list below uses this.filter, so it never sees null.
        this.filter = filter == null ? new Filter() : filter;
        
        logger.debug("Creazione nuovo modello per deviceId={}", deviceId);
        
        // prepare the variable lists
        this.variableDatas = createDeviceVariableDatas(deviceId);
        
        // prepare the block count
        List<String> blockNames = new ArrayList<>();
        // This loop, the filtered list and the banner list all read variableDatas, so it must be
        // built first.
        for(DeviceVariableData dvd: variableDatas)
        {
            String blockName = dvd.getBlockName();
            // Block names are compared upper-cased and blank names are ignored. For example,
            // "Main", "MAIN", "Aux" and "" give a block count of 2. Alarm rows copy their
            // variable's block name, so they never add a block.
            if(!StringUtils.isBlank(blockName) && !blockNames.contains(blockName.toUpperCase()))
                blockNames.add(blockName.toUpperCase());
            
            // This counts every entry with the "alarm" category: all generated alarm rows, plus
            // any variable whose own categories include it.
            if(dvd.hasCategory("alarm"))
                alarmVariableCount += 1;
        }
        this.blockCount = blockNames.size();
        
        // create the filtered variable datas container
        this.filteredVariableDatas = getFilteredVariableDatas(variableDatas, this.filter);
        // The banner list is taken once from all entries and does not follow later filter changes.
        this.bannerVariableDatas = getBannerVariableDatas(variableDatas);
        
        if(update)
        {
            // do an update now to populate the variable datas with the current values
            updateVariableDatas();
        }
    }

    /**
     * Returns the device id of this view model.
     * @return the ID of the device
     */
    public int getDeviceId()
    {
        return deviceId;
    }

    /**
     * Returns the connection status of the modeled device.
     * @return true if the device is online.
     */
    public boolean isOnline()
    {
        // Queried from the registry on every call and never cached.
        return WebLoggerRegistry.get(DeviceStatus.class).isOnline(deviceId);
    }

    /**
     * Returns the current variable filter.
     * @return filter used by this view model
     */
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Sets the current variable filter.
     * @param filter filter used by this model
     * @param update true if the view data must be updated now, false to update later
     */
    public void setFilter(Filter filter, boolean update)
    {
        // prepare the filter to the correct default value
        if(filter == null)
            filter = new Filter();
        
        // check the old filter against the new filter
        boolean changed = !filter.equals(this.filter);
        Filter oldFilter = this.filter;
        // The new filter is stored even when it equals the old one. Equality ignores case, so a
        // filter that differs only in case replaces the stored one without recomputing the list.
        // That gives the same list, because accept also ignores case.
        this.filter = filter;
        
        // do nothing if does not changed
        if(!changed)
            return;
        
        logger.debug("Cambiato filtro da {} a {}", oldFilter, this.filter);
        
        // a change in the filter requires to recalculate the filtered device data id list
        this.filteredVariableDatas = getFilteredVariableDatas(variableDatas, filter);
        
        // update the variable datas
        if(update)
            updateVariableDatas();
    }

    /**
     * Returns how many alarms are active.
     * @return how many active alarms
     */
    public int getActiveAlarmVariableCount()
    {
        return activeAlarmVariableCount;
    }

    /**
     * Returns the most recent time of acquisition among all the device data ids.
     * These times includes also invalid acquisitions.
     * @return the time
     */
    public Date getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    /**
     * Returns the most recent time of acquisition among all the device data ids.
     * These times include only valid acquisitions.
     * @return the time
     */
    public Date getLastValidUpdateTime()
    {
        return lastValidUpdateTime;
    }

    /**
     * Return how many device data blocks are found in the device.
     * @return how many
     */
    public int getBlockCount()
    {
        return blockCount;
    }

    /**
     * Return how many alarm device data ids are found in the device.
     * @return how many
     */
    public int getAlarmVariableCount()
    {
        return alarmVariableCount;
    }

    /**
     * Returns the list of all the ddid.
     * @return the ddid list
     */
    public List<DeviceVariableData> getVariableDatas()
    {
        return variableDatas;
    }

    /**
     * Returns a reduced list of all the ddid that fulfill the filter.
     * @return the list
     */
    public List<DeviceVariableData> getFilteredVariableDatas()
    {
        return filteredVariableDatas;
    }

    /**
     * Gets the values for the ddid in the list from the current values.
     * These values are read from the DataBuffer and AlarmStatus registries.
     */
    public void updateVariableDatas()
    {
        logger.debug("Aggiornamento di {} elementi del modello per il deviceId={}, filtro={}, online={}", filteredVariableDatas.size(), deviceId, filter, isOnline());

        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
        
        ModbusWriteQueue modbusWriteQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
        SiemensWriteQueue siemensWriteQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
        EthernetipWriteQueue ethernetipWriteQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
        DummyWriteQueue dummyWriteQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
        S7WriteQueue s7WriteQueue = WebLoggerRegistry.get(S7WriteQueue.class);
        FocasWriteQueue focasWriteQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
        PviWriteQueue pviWriteQueue = WebLoggerRegistry.get(PviWriteQueue.class);
        FanucWriteQueue fanucWriteQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
        HeidenhainWriteQueue heidenhainWriteQueue = WebLoggerRegistry.get(HeidenhainWriteQueue.class);
        Euromap63WriteQueue euromap63WriteQueue = WebLoggerRegistry.get(Euromap63WriteQueue.class);
        OpcWriteQueue opcWriteQueue = WebLoggerRegistry.get(OpcWriteQueue.class);
        DaqnaviWriteQueue daqnaviWriteQueue = WebLoggerRegistry.get(DaqnaviWriteQueue.class);
        OpcdaWriteQueue opcdaWriteQueue = WebLoggerRegistry.get(OpcdaWriteQueue.class);
        MelsecWriteQueue melsecWriteQueue = WebLoggerRegistry.get(MelsecWriteQueue.class);
        FinsWriteQueue finsWriteQueue = WebLoggerRegistry.get(FinsWriteQueue.class);
        MitsubishidncWriteQueue mitsubishidncWriteQueue = WebLoggerRegistry.get(MitsubishidncWriteQueue.class);
        AcousticinsightWriteQueue acousticinsightWriteQueue = WebLoggerRegistry.get(AcousticinsightWriteQueue.class);
        NemesisWriteQueue nemesisWriteQueue = WebLoggerRegistry.get(NemesisWriteQueue.class);
        MqttWriteQueue mqttWriteQueue = WebLoggerRegistry.get(MqttWriteQueue.class);
        IsacWriteQueue isacWriteQueue = WebLoggerRegistry.get(IsacWriteQueue.class);
        RemsoftWriteQueue remsoftWriteQueue = WebLoggerRegistry.get(RemsoftWriteQueue.class);
        NgcWriteQueue ngcWriteQueue = WebLoggerRegistry.get(NgcWriteQueue.class);
        CodenetWriteQueue codenetWriteQueue = WebLoggerRegistry.get(CodenetWriteQueue.class);
        ComauWriteQueue comauWriteQueue = WebLoggerRegistry.get(ComauWriteQueue.class);
        OkumaWriteQueue okumaWriteQueue = WebLoggerRegistry.get(OkumaWriteQueue.class); 
        FileWriteQueue fileWriteQueue = WebLoggerRegistry.get(FileWriteQueue.class);
        DBWriteQueue dbWriteQueue = WebLoggerRegistry.get(DBWriteQueue.class);
        NewDBWriteQueue newdbWriteQueue = WebLoggerRegistry.get(NewDBWriteQueue.class);
        SermacWriteQueue sermacWriteQueue = WebLoggerRegistry.get(SermacWriteQueue.class);
        CliWriteQueue cliWriteQueue = WebLoggerRegistry.get(CliWriteQueue.class);
        LasitWriteQueue lasitWriteQueue = WebLoggerRegistry.get(LasitWriteQueue.class);
        Slm500WriteQueue slm500WriteQueue = WebLoggerRegistry.get(Slm500WriteQueue.class);
        Irc5WriteQueue irc5WriteQueue = WebLoggerRegistry.get(Irc5WriteQueue.class);
        NidaqmxWriteQueue nidaqmxWriteQueue = WebLoggerRegistry.get(NidaqmxWriteQueue.class);
        CigiemmeWriteQueue cigiemmeWriteQueue = WebLoggerRegistry.get(CigiemmeWriteQueue.class);
        VirtualVariableWriteQueue virtualVariableWriteQueue = WebLoggerRegistry.get(VirtualVariableWriteQueue.class);
        
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        
        // Reset before the loop so repeated calls recompute the totals instead of adding to the
        // previous ones.
        activeAlarmVariableCount = 0;
        lastUpdateTime = null;
        lastValidUpdateTime = null;
        
        // Every entry of the device is refreshed, not only the filtered ones, so the active alarm
        // count and the newest times cover the whole device whatever the filter shows. The
        // filtered and banner lists hold these same objects, so they see the new values too.
        for(DeviceVariableData dvd: variableDatas)
        {
            if(dvd.getAlarmId() == null)
            {
                String globalId = dvd.getGlobalId();
                Data vd = dataBuffer.getData(globalId);
                dvd.setVariableValue(vd.getValue());
                dvd.setQuality(vd.isQuality());
                dvd.setAlarmed(alarmStatus.isAlarmed(globalId));
                // This adds every active alarm of the variable, so a variable with two active
                // alarms adds 2. Alarm rows, handled in the else branch, never add to this count.
                if(dvd.isAlarmed())
                    activeAlarmVariableCount += alarmStatus.getActiveAlarms(globalId).size();
                // True if any protocol queue holds a write for this device and variable ID; the ||
                // chain stops at the first queue that has one. The queues are fetched once above
                // the loop, not once per entry.
                dvd.setPendingWrite(modbusWriteQueue.isInQueue(deviceId, dvd.getVariableId()) || 
                                    siemensWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    ethernetipWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    dummyWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    s7WriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    fanucWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    heidenhainWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    euromap63WriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    opcWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    daqnaviWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    opcdaWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    melsecWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    finsWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    mitsubishidncWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    acousticinsightWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    focasWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    pviWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    nemesisWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    isacWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    remsoftWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    mqttWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    ngcWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    codenetWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    comauWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    okumaWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    fileWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    dbWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    newdbWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    sermacWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    cliWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    lasitWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    slm500WriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    irc5WriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    nidaqmxWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    cigiemmeWriteQueue.isInQueue(deviceId, dvd.getVariableId()) ||
                                    virtualVariableWriteQueue.isInQueue(deviceId, dvd.getVariableId())
                                    );

                // set the "last update" times of the variable and compute the newest update time in the device
                dvd.setLastUpdateTime(vd.getLastUpdateTime());
                dvd.setLastValidUpdateTime(vd.getLastValidUpdateTime());

                // mostRecent accepts nulls, so a variable that was never acquired leaves the
                // running maximum unchanged. Both times stay null if no variable has one.
                lastUpdateTime = mostRecent(lastUpdateTime, dvd.getLastUpdateTime());
                lastValidUpdateTime = mostRecent(lastValidUpdateTime, dvd.getLastValidUpdateTime());
            }
            else
            {
                // Alarm rows are read by alarm ID because their global ID is null. getAlarmId() is
                // known non-null in this branch, so the unboxing cannot fail.
                int alarmId = dvd.getAlarmId();
                Alarm alarm = xvarService.getAlarm(alarmId);
                boolean alarmed = alarmStatus.isAlarmed(alarmId);
                Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
                // Quality is the AND of the qualities of every variable the alarm condition
                // references, and the loop stops at the first bad one. A condition that references
                // no variable keeps quality true.
                boolean quality = true;
                for(String alarmedGlobalId: alarmedGlobalIds)
                {
                    quality &= dataBuffer.getData(alarmedGlobalId).isQuality();
                    if(!quality)
                        break;
                }
                // The row's value is the alarm state itself. It has no write queue and no times,
                // so it never moves the model's lastUpdateTime or lastValidUpdateTime.
                dvd.setVariableValue(alarmed);
                dvd.setQuality(quality);
                dvd.setAlarmed(alarmed);
                dvd.setPendingWrite(false);
                dvd.setLastUpdateTime(null);
                dvd.setLastValidUpdateTime(null);
            }
        }
        
        logger.debug("Aggiornamento elementi del modello per il deviceId={}; trovate {} variabili allarmate", deviceId, activeAlarmVariableCount);
    }
    
    /**
     * Returns the records in the input list that fulfill the filter set.
     * The filtered list is a reduced copy of the input list.
     * @param src the source list
     * @param filter the filter
     * @return the filtered list
     */
    private static List<DeviceVariableData> getFilteredVariableDatas(List<DeviceVariableData> src, Filter filter)
    {
        logger.debug("Filtraggio elenco variabili con filtro={}", filter);
        // The result is a new list holding the same entry objects in source order, so changes to
        // an entry show through both lists.
        List<DeviceVariableData> result = new ArrayList<DeviceVariableData>();
        for(DeviceVariableData dvd: src)
            if(filter.accept(dvd))
                result.add(dvd);
        logger.debug("Filtrate {} variabili", result.size());
        return result;
    }
    
    /**
     * Returns the Banner records in the input list
     * @param src the source list
     * @return the filtered list
     */
    private static List<DeviceVariableData> getBannerVariableDatas(List<DeviceVariableData> src)
    {
        logger.debug("Filtraggio elenco variabili per il banner");
        List<DeviceVariableData> result = new ArrayList<DeviceVariableData>();
        for(DeviceVariableData dvd: src) {
            if(dvd.hasCategory("banner")) {
                result.add(dvd);
            }
        }
        logger.debug("Filtrate {} variabili", result.size());
        return result;
    }
    
    /**
     * Creates a list containing all the device data ids of the device.
     * @param deviceId the ID of the device
     * @return the list of device data id
     */
    private static List<DeviceVariableData> createDeviceVariableDatas(int deviceId)
    {
        logger.debug("Creazione elenco variabili per il dispositivo con deviceId={}", deviceId);

        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        List<DeviceVariableData> variableDatas = new ArrayList<DeviceVariableData>();
        
        Set<String> globalIds = WebLoggerRegistry.get(XvarService.class).getGlobalIds(deviceId, true);
        for(String globalId: globalIds)
        {
            // A failure on one variable is logged and that variable is skipped, so the rest of the
            // device still loads. Any entries already added for that variable before the failure
            // stay in the list.
            try
            {
                // create the normal device data id
                DeviceVariableData dvd = createDeviceVariableData(deviceId, globalId, xvarService);
                variableDatas.add(dvd);
                
                // create, if any, a new device data id for each alarm attached to that device data id
                for(Integer alarmId: dvd.getConfiguredAlarms())
                {
                    // Each alarm row is built from scratch from the same variable, so it inherits
                    // the block name, limits, unit and flags, and then has its identity replaced.
                    // The null global ID marks it as an alarm row for Filter.accept. The emptied
                    // alarm set keeps it from counting as a source of further alarm rows. Alarm
                    // rows directly follow their variable in the list.
                    dvd = createDeviceVariableData(deviceId, globalId, xvarService);
                    dvd.setGlobalId(null);
                    dvd.setVariableValue(false);
                    /* the variable value is updated later */
                    Alarm alarm = xvarService.getAlarm(alarmId);
                    // The display name is the alarm value, or the alarm name when the value is
                    // blank, then trimmed. It is empty if both are blank.
                    String name = alarm.getValue();
                    if(StringUtils.isBlank(name))
                        name = alarm.getName(); /* fall back to the alarm name when no value is set */
                    name = StringUtils.stripToEmpty(name); /* remove the leading and trailing whitespace */
                    dvd.setVariableName(name); 
                    dvd.setAlarmId(alarmId);
                    Set<String> catt = new HashSet<String>();
                    catt.add("alarm");
                    dvd.setCategories(catt);
                    dvd.setConfiguredAlarms(new HashSet<Integer>());
                    variableDatas.add(dvd);
                }
                logger.debug("Aggiunta variabile all'elenco: globalId={} isAlarm={} blockName={}", dvd.getGlobalId(), dvd.hasCategory("alarm"), dvd.getBlockName());
            }
            catch(Exception e)
            {
                logger.error("Eccezione sulla variabile globalId={}", globalId);
                logger.error("Eccezione", e);
            }
        }
        
        logger.debug("Create {} variabili", variableDatas.size());
        return variableDatas;
    }

    /**
     * Creates a new device data id for a variable of a device.
     * @param deviceId the ID of the device
     * @param globalId the global ID of the variable
     * @param xvarService the configuration catalog
     * @return the created data
     */
    private static DeviceVariableData createDeviceVariableData(int deviceId, String globalId, XvarService xvarService)
    {
        DeviceVariableData d = new DeviceVariableData();
        Item xvarItem = xvarService.getItem(globalId);
        XvarElement xvarElement = xvarItem.getXvarElement();
        String blockName = xvarService.getVariableBlockName(globalId);
        
        d.setGlobalId(globalId);
        d.setDeviceId(deviceId);
        d.setCategories(xvarService.getVariableCategories(globalId));
        // A missing block name becomes "", which the block count treats as blank.
        d.setBlockName(blockName == null ? "" : blockName);
        d.setVariableName(xvarElement.getDescription());
        d.setVariableId(xvarElement.getVariableId());
        d.setMinimum(xvarElement.getMinimum());
        d.setMaximum(xvarElement.getMaximum());
        d.setEngUnit(xvarService.getVariableEngUnit(globalId));
        Set<Integer> alarmIds = xvarService.getConfiguredAlarms(globalId);
        d.setConfiguredAlarms(alarmIds);
        
        // alarmsEnabled is true if at least one of the alarms of the variable is enabled
        boolean alarmsEnabled = false;
        // True if at least one configured alarm is enabled. A variable with no alarms gets false.
        for(Integer alarmId: alarmIds)
        {
            if(xvarService.getAlarm(alarmId).isEnabled())
            {
                alarmsEnabled = true;
                break;
            }
        }
        d.setAlarmsEnabled(alarmsEnabled);
        
        d.setLoggingEnabled(xvarService.isLoggingEnabled(globalId));
        
        // read from xvar
        BigDecimal xvarOffset = xvarElement.getOffset();
        // compareTo ignores the decimal scale, so an offset of 0.00 counts as no offset and a
        // scale factor of 1.000 as no scaling; equals would treat them as different. The raw
        // values are stored as well.
        d.setOffset(xvarOffset != null && xvarOffset.compareTo(BigDecimal.ZERO) != 0);
        BigDecimal xvarScale = xvarElement.getScaleFactor();
        d.setScale(xvarScale != null && xvarScale.compareTo(BigDecimal.ONE) != 0);
        d.setXvarScaleFactor(xvarScale);
        d.setXvarOffset(xvarOffset);

        // read from xmod
        Variable xmodVariable = xvarService.getXmodVariable(xvarItem);
        // The pending write is set only when a write queue exists for the variable's type;
        // otherwise the field keeps its default. updateVariableDatas recomputes it from all
        // queues.
        if(ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable)!=null) {
        	d.setPendingWrite(ProtocolControllerWriteQueue.getQueueFromTypeVariable(xmodVariable).isInQueue(deviceId, xvarElement.getVariableId()));
        }
        d.setWritable(xmodVariable.isWrite());
        d.setReturnDataType(xmodVariable.getReturnDataType());
        d.setXmodScale(xmodVariable.getScale());
        
        // return the data
        return d;
    }
    
    /**
     * Returns the most recent date among the pair.
     * @param a first date or null
     * @param b second date or null
     * @return the most recent, can be null if both parameters are null
     */
    private static Date mostRecent(Date a, Date b)
    {
        if(a == null)
            return b;
        // For equal dates b is returned; both are the same instant.
        return (b == null) ? a : (a.after(b) ? a : b);
    }

    public List<DeviceVariableData> getBannerVariableDatas() {
        return bannerVariableDatas;
    }

    /**
     * Device details are looked up on each call, so they follow the current configuration rather
     * than the state at construction.
     */
    public String getDeviceCategory() {
        final XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
        final XmodService xmodCatalog = WebLoggerRegistry.get(XmodService.class);
        return xmodCatalog.getDeviceCategory(key);
    }
    
    public String getDeviceModel() {
        final Device device = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId);
        return DeviceUtils.getDeviceLabel(device);
    }
    
    public String getDeviceName() {
        return WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getDescription();
    }
}

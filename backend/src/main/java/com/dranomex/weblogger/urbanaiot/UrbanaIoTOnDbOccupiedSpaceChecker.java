/*
 * Deletes stored MQTT messages in one batch per run when the repository reports that their disk
 * space has reached a limit. The limit comes from the MAX_URBANA_IOT_MESSAGES_SPACE_ON_DISK_IN_MB
 * property, defaults to 500 MB, and is read again on every run. It works on the
 * MqttMessagesRepository and its MqttMsgDAO rows.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MqttMessagesRepository;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.MqttMsgDAO;
import com.dranomex.weblogger.properties.Props;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaIoTOnDbOccupiedSpaceChecker implements Runnable {

    protected static final Logger logger = LoggerFactory.getLogger(UrbanaIoTOnDbOccupiedSpaceChecker.class);
    private MqttMessagesRepository repo = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository();
    private Long maxSizeInBytes;

    @Override
    public void run() {
        try  {

            Integer max = Properties.exists(Props.MAX_URBANA_IOT_MESSAGES_SPACE_ON_DISK_IN_MB.name()) ? 
                    Properties.getIntegerProperty(Props.MAX_URBANA_IOT_MESSAGES_SPACE_ON_DISK_IN_MB.name()) : null;
            // The MB value is widened to long before multiplying, so large settings do not
            // overflow int. The default 500 gives 500 * 1024 * 1024 = 524288000 bytes.
            maxSizeInBytes = (max != null ? max.intValue() : 500L) * 1024L * 1024L;

            long spaceOccupied = repo.diskSpace();
            logger.info("Check Mqtt messages on db: actual disk space:"+spaceOccupied+" bytes. Max size configured on disk: "+maxSizeInBytes+" bytes");
            // At or above the limit, this run deletes only the rows returned by
            // findAllMqttMessagesLimited30000. If usage is still over the limit, later runs delete
            // more.
            if (spaceOccupied >= maxSizeInBytes) {
                logger.warn("Max space for mqtt messages reached! Deleting old messages...");
                List<MqttMsgDAO> toDelete = repo.findAllMqttMessagesLimited30000();
                for (MqttMsgDAO msg : toDelete){
                    repo.delete(msg);
                }
                logger.warn("Old mqtt messages deleted");
            }
        } catch (Exception e) {
            // Every failure is logged here, so run never throws to whatever executes it.
            logger.error(e.getMessage());
        }
    }
}

/*
 * Fills the license counter page with exchanged-data figures from the registry's
 * ExchangedDataCounter. Each service type and uuid gets one listbox row, and the page also shows
 * the overall count, the end of the billing period and the message threshold. doAfterCompose must
 * fetch the counter before calling getModel, because getModel reads the counter field. An
 * exception at any step leaves the widgets that follow it without values.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.serviceconfig.ServiceType;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;

@Controller
@ZkController(name = "licenseCounterCtl")
public class LicenseCounterController extends DLComposer {

	private static final long serialVersionUID = 1L;

	@ZkComponent
	Listbox serviceCounterBox;

	@ZkComponent
	Label totalCounter;

	@ZkComponent
	Label nextRenew;
	
	@ZkComponent
	Label threshold;

	/**
	 * Set in doAfterCompose and read by getModel. While it is null, getModel's loop throws, the
	 * exception is caught, and the method returns an empty list.
	 */
	private ExchangedDataCounter counter;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		try {
			counter = WebLoggerRegistry.get(ExchangedDataCounter.class);
			List<LicenseCounterListboxItemData> model = getModel();
			// An empty model hides the listbox instead of showing an empty table.
			if (model.size() == 0) {
				serviceCounterBox.setVisible(false);
			} else {
				serviceCounterBox.setModel(new ListModelList(getModel()));				
				serviceCounterBox.setVisible(true);
			}
			
			totalCounter.setValue(String.valueOf(counter.countAll()));
			
			// Produces the weekday name, day, short month name and year, formatted in the JVM
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM, yyyy");			
			nextRenew.setValue(sdf.format(counter.getFinalBillingPeriod()));
			
			threshold.setValue(String.valueOf(counter.getMaxMessagesThreshold()));
		} catch (Exception e) {
			// contatori non disponibili: la pagina resta senza valori
		}
	}
	
	public List<LicenseCounterListboxItemData> getModel() {
		
		List<LicenseCounterListboxItemData> list = new ArrayList<LicenseCounterListboxItemData>();

		try {
			// Flattens the nested map of service type to uuid to count. For example, type X with
			// uuid "a" and count 5 becomes the label "(X) - a" with the value "5".
			for (ServiceType type : counter.totalCounters.keySet()) {
				Map<String, Long> counters = counter.totalCounters.get(type);
				for (String uuid : counters.keySet()) {
					Long value = counters.get(uuid);
					list.add(new LicenseCounterListboxItemData("(" + type.name() + ") - " + uuid, value.toString()));
				}
			}
		} catch (Exception e) {
			// in caso di errore si restituisce quanto raccolto finora
		}
		
		return list;
	}
	
}

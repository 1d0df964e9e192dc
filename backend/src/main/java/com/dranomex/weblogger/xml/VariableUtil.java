/*
 * Looks up the properties of a variable from its global id by asking services held in
 * WebLoggerRegistry. Ids known to XvarService are device variables, and ids that XvvarService
 * reports as virtual are virtual variables. Getters such as getVariableId first call
 * isDeviceVariable, which throws IllegalArgumentException for a blank or unknown id, and then read
 * from the device source or the virtual source. isWritable and decodeValue go further: they follow
 * the element's device id to its driver key through XcfgService and read that driver's variable
 * definition from XmodService.
 */
package com.dranomex.weblogger.xml;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Decode;
import com.dranomex.weblogger.schema.xmod.Value;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import org.apache.commons.lang3.StringUtils;

/**
 * Declared abstract and holding only static members, so callers use it without creating instances.
 */
public abstract class VariableUtil {

  /**
   * Sentinel returned by getDeviceId for every virtual variable, and so passed to LogDataDAO by
   * LogDataHelper2 for those variables.
   */
  public static final int VIRTUAL_VARIABLES_DEVICE_ID = -1;

  /**
   * A device variable takes its id from its xvar element, and a virtual variable from its own
   * definition.
   */
  public static int getVariableId(String globalId) throws IllegalArgumentException {
    if (isDeviceVariable(globalId)) {
      return WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getVariableId();
    } else {
      XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
      if (xvvarService.isVirtualVar(globalId)) {
        return WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getVariableId();
      } else {
        throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
      }
    }
  }

  public static int getDeviceId(String globalId) throws IllegalArgumentException {
    if (isDeviceVariable(globalId)) {
      return WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getDeviceId();
    } else {
      XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
      if (xvvarService.isVirtualVar(globalId)) {
        return VIRTUAL_VARIABLES_DEVICE_ID;
      } else {
        throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
      }
    }
  }

  /**
   * Joins the configured device's description and alias with a space, so description Pump and
   * alias P1 give "Pump P1"; virtual variables get a fixed label.
   */
  public static String getDeviceDescription(String globalId) throws IllegalArgumentException {
    if (isDeviceVariable(globalId)) {
      XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
      int deviceId = WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement().getDeviceId();
      Device device = xcfgService.getDevice(deviceId);
      return device.getDescription() + " " + device.getAlias();
    } else {
      XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
      if (xvvarService.isVirtualVar(globalId)) {
        return "VirtualVariable";
      } else {
        throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
      }
    }
  }

  /**
   * True when XvarService knows the id, false when only XvvarService does. A blank id, or one
   * neither service knows, falls through to the exception. An id known to both counts as a device
   * variable, because XvarService is checked first.
   */
  public static boolean isDeviceVariable(String globalId) throws IllegalArgumentException {
    if (StringUtils.isNotBlank(globalId)) {
      XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
      if (xvarService.itemExists(globalId)) {
        return true;
      } else {
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        if (xvvarService.isVirtualVar(globalId)) {
          return false;
        }
      }
    }

    // else
    throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
  }

  public static ReturnDataType getReturnDataType(String globalId) throws IllegalArgumentException {
    if (isDeviceVariable(globalId)) {
      return WebLoggerRegistry.get(XvarService.class).getReturnDataType(globalId);
    } else {
      XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
      if (xvvarService.isVirtualVar(globalId)) {
        return xvvarService.getVirtualVar(globalId).getReturnDataType();
      } else {
        throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
      }
    }
  }

  public static String getEngUnit(String globalId) throws IllegalArgumentException {
    if (isDeviceVariable(globalId)) {
      return WebLoggerRegistry.get(XvarService.class).getVariableEngUnit(globalId);
    } else {
      XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
      if (xvvarService.isVirtualVar(globalId)) {
        return xvvarService.getVirtualVar(globalId).getEngUnit();
      } else {
        throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
      }
    }
  }

  public static boolean isTotalizer(String globalId) throws IllegalArgumentException {
    if (isDeviceVariable(globalId)) {
      return WebLoggerRegistry.get(XvarService.class).isTotalizer(globalId);
    } else {
      XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
      if (xvvarService.isVirtualVar(globalId)) {
        return xvvarService.getVirtualVar(globalId).isTotalizer();
      } else {
        throw new IllegalArgumentException("Nessuna variabile con globalId " + globalId + " esistente");
      }
    }
  }

  public static boolean isWritable(String globalId) throws IllegalArgumentException {
    // Virtual variables are never writable. For device variables, the driver must use the modbus
    // protocol and its definition must be a non-virtual Modbus variable with the write flag set.
    if (!isDeviceVariable(globalId)) {
      return false;
    }

    XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
    XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

    // trovare l'oggetto elemento secondo il globalid
    // ricavare il id del device dall'oggetto elemento
    // ricavare la chiave del driver dal id del device
    // ricavare il protocollo di quel driver
    XvarElement elem = xvarService.getItem(globalId).getXvarElement();
    XmodKey xmodKey = xcfgService.getDeviceXmodKey(elem.getDeviceId());
    String deviceProtocol = xmodService.getDeviceProtocol(xmodKey);
    // The definition is looked up within the driver by the element's variable id, not by the
    // global id.
    Variable xmodVariable = xmodService.getVariable(xmodKey, elem.getVariableId());

    // infine controllare
    return
        isDeviceVariable(globalId) &&
        "modbus".equals(deviceProtocol) &&
        !(xmodVariable instanceof XmodVirtualVariable) &&
        ((ModbusVariable) (Object) xmodVariable).isWrite();

  }


  /**
   * Decodifica un dato con una tabella di decodifica specifica del driver.
   *
   */
  public static String decodeValue(String globalId, Object valueToDecode, XvarService xvarService, XcfgService xcfgService, XmodService xmodService) {
    // Returns null for a null input, for a driver definition with no decode table, and when no
    // entry matches; otherwise it returns the out text of the matching entry. The three services
    // come from the caller instead of the registry.
    if (valueToDecode == null) {
      return null;
    }

    // The id resolves through the same chain as in isWritable: element, then device id, then
    // driver key, then the variable definition.
    XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
    XmodKey xmodKey = xcfgService.getDeviceXmodKey(xvarElem.getDeviceId());
    Decode decode = xmodService.getVariable(xmodKey, xvarElem.getVariableId()).getDecode();

    if (decode == null) {
      return null;
    }

    // Matching is on text, so a Double 1.0 becomes "1.0" and does not match an entry whose in text
    // is "1".
    String stringValue = valueToDecode.toString();

    // Entries are tried in list order and the first case-insensitive match wins, so if entries
    // "on" and "ON" are both present, only the first is ever returned.
    for (Value decodeItem : decode.getValue()) {
      if (stringValue.equalsIgnoreCase(decodeItem.getIn())) {
        return decodeItem.getOut();
      }
    }

    return null;
  }
}

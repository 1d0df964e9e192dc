/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * marker of the payloads carried by a RemoteMessage (sent with Java serialization).
 */

package com.dranomex.remotecomm.mqtt.basemessages;

import java.io.Serializable;

public interface IPayload extends Serializable {

}

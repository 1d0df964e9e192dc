/*
 * Holds a mutable pairing of a numeric variable id, an optional array index and a Milo NodeId; no
 * method checks or links the three values.
 */
package com.dranomex.weblogger.protocol.opc.milo;

import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;

public class OpcNodeMilo {

    private int varId;
    /**
     * Boxed so it can be null, unlike varId.
     */
    private Integer arrayIdx;
    private NodeId nodeId;

    public OpcNodeMilo(int varId, Integer arrayIdx, NodeId nodeId) {
        this.varId = varId;
        this.arrayIdx = arrayIdx;
        this.nodeId = nodeId;
    }

    public int getVarId() {
        return varId;
    }

    public void setVarId(int varId) {
        this.varId = varId;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public void setNodeId(NodeId nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getArrayIdx() {
        return arrayIdx;
    }

    public void setArrayIdx(Integer arrayIdx) {
        this.arrayIdx = arrayIdx;
    }
}

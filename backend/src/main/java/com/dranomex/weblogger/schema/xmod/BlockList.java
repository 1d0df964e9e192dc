/*
 * Holds the ordered block children of a blockList element. Callers add blocks directly to the list
 * that getBlock creates on first use. equals, hashCode and appendFields read the field itself and
 * treat a null list and an empty list alike. As a result, an object whose list was never touched
 * matches one whose list was created and left empty.
 */
package com.dranomex.weblogger.schema.xmod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * Root element blockList, holding a sequence of block elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "block"
})
@XmlRootElement(name = "blockList")
public class BlockList implements ToString {

    // JAXB appends each block element here in document order, without going through the getter.
    @XmlElement(required = true)
    protected List<Block> block;

    // Creates the list on first call and returns the live list; there is no setter.
    public List<Block> getBlock() {
        if (block == null) {
            block = new ArrayList<Block>();
        }
        return this.block;
    }

    public boolean equals(Object object) {
        if (!(object instanceof BlockList)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final BlockList that = ((BlockList) object);
        {
            List<Block> lhsBlock;
            // Reading the field before calling the getter keeps equals from creating a list as a
            // side effect; an empty list becomes null here.
            lhsBlock = ((this.block!= null)&&(!this.block.isEmpty())?this.getBlock(): null);
            List<Block> rhsBlock;
            rhsBlock = ((that.block!= null)&&(!that.block.isEmpty())?that.getBlock(): null);
            if (lhsBlock!= null) {
                if (rhsBlock!= null) {
                    // List.equals compares in order using Block.equals, so the same blocks in
                    // another order are not equal.
                    if (!lhsBlock.equals(rhsBlock)) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (rhsBlock!= null) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // A null or empty list gives 1 * 31 = 31. Otherwise the list's own hash, built from each
        // Block.hashCode, is added to 31.
        int currentHashCode = 1;
        currentHashCode *= 31;
        {
            List<Block> theBlock;
            theBlock = ((this.block!= null)&&(!this.block.isEmpty())?this.getBlock(): null);
            if (theBlock!= null) {
                currentHashCode += theBlock.hashCode();
            }
        }
        return currentHashCode;
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<Block> theBlock;
            // An empty list prints as null, matching how equals treats it.
            theBlock = ((this.block!= null)&&(!this.block.isEmpty())?this.getBlock(): null);
            strategy.appendField(locator, this, "block", buffer, theBlock);
        }
        return buffer;
    }

}

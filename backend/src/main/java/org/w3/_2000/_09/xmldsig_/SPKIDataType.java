/*
 * Holds the SPKI data of an XML signature as a JAXB-bound list that mixes SPKISexp elements,
 * wrapped as JAXBElement, with any other lax-matched elements. The getter creates the list lazily.
 * equals, hashCode and the string methods read it through one test that treats a null list and an
 * empty list as the same value. equals and hashCode both walk the list in order and handle
 * JAXBElement entries by name, value bytes, declared type, scope and nil flag, so the two methods
 * agree. toString goes through append, which wraps appendFields in the strategy's start and end
 * markers.
 */
package org.w3._2000._09.xmldsig_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * With field access, JAXB reads and writes spkiSexpAndAny directly, so the field stays null until
 * unmarshalling or the getter fills it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SPKIDataType", propOrder = {
"spkiSexpAndAny"
})
public class SPKIDataType implements ToString
{

  // Entries keep document order; with lax matching, other elements arrive as bound objects when
  // JAXB knows a class for them and as DOM elements otherwise.
  @XmlElementRef(name = "SPKISexp", namespace = "http://www.w3.org/2000/09/xmldsig#", type = JAXBElement.class)
  @XmlAnyElement(lax = true)
  protected List<Object> spkiSexpAndAny;

  // Returns the live list, creating it on first call, so callers change entries on it directly;
  // there is no setter.
  public List<Object> getSPKISexpAndAny() {
    if (this.spkiSexpAndAny == null) {
      this.spkiSexpAndAny = new ArrayList();
    }
    return this.spkiSexpAndAny;
  }

  public boolean equals(Object object)
  {
    if (!(object instanceof SPKIDataType)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    SPKIDataType that = (SPKIDataType)object;

    // Null and empty both become null here, so an untouched instance and one whose list was
    // emptied compare equal.
    List lefthand0 = (this.spkiSexpAndAny != null) && (!this.spkiSexpAndAny.isEmpty()) ? getSPKISexpAndAny() : null;
    List righthand0 = (that.spkiSexpAndAny != null) && (!that.spkiSexpAndAny.isEmpty()) ? that.getSPKISexpAndAny() : null;

    if (((lefthand0 != null) && (lefthand0.listIterator().hasNext())) || ((righthand0 != null) && (righthand0.listIterator().hasNext())))
    {
      if (lefthand0 == null) {
        return false;
      }

      if (righthand0 == null) {
        return false;
      }

      ListIterator lefthand0Iter = lefthand0.listIterator();
      ListIterator righthand0Iter = righthand0.listIterator();
      // Compares pairwise by position, so the same entries in another order are unequal.
      while ((righthand0Iter.hasNext()) && (lefthand0Iter.hasNext())) {
        Object lhitem = righthand0Iter.next();
        Object rhitem = lefthand0Iter.next();
        // Two JAXBElements match only when name, value bytes, declared type, scope and nil flag
        // all match.
        if ((lhitem instanceof JAXBElement<?>) && ((rhitem instanceof JAXBElement<?>)))
        {
          JAXBElement lhHint = (JAXBElement)lhitem;
          JAXBElement rhHint = (JAXBElement)rhitem;
          {
            QName lshint = lhHint.getName();
            QName rsHint = rhHint.getName();
            if (lshint != null) {
              if (rsHint == null) {
        	return false;
              }if (!lshint.equals(rsHint)) {
        	return false;
              }

            }
            else if (rsHint != null) {
              return false;
            }
          }

          {
            // Arrays.equals compares by content, so equal bytes held in different arrays still
            // match.
            byte[] lshint = (byte[])lhHint.getValue();
            byte[] rsHint = (byte[])rhHint.getValue();
            if (lshint != null) {
              if (rsHint == null) {
        	return false;
              }if (!Arrays.equals(lshint, rsHint)) {
        	return false;
              }

            }
            else if (rsHint != null) {
              return false;
            }
          }

          {
            Class lshint = lhHint.getDeclaredType();
            Class rsHint = rhHint.getDeclaredType();
            if (lshint != null) {
              if (rsHint == null) {
        	return false;
              }if (!lshint.equals(rsHint)) {
        	return false;
              }
            } else if (rsHint != null) {
              return false;
            }
          }

          {
            Class lshint = lhHint.getScope();
            Class rsHint = rhHint.getScope();
            if (lshint != null) {
              if (rsHint == null) {
        	return false;
              }if (!lshint.equals(rsHint)) {
        	return false;
              }
            } else if (rsHint != null) {
              return false;
            }
          }

          {
            boolean lshint0 = lhHint.isNil();
            boolean rsHint0 = rhHint.isNil();
            if (lshint0 != rsHint0) {
              return false;
            }
          }

        }
        else if (lhitem != null) {
          if (rhitem != null) {
            if (!lhitem.equals(rhitem)) {
              return false;
            }
          }
          else
            return false;
        }
        else if (rhitem != null) {
          return false;
        }

      }

      // Entries left on either side mean the lengths differ, e.g. [a] against [a, b] is unequal.
      if ((righthand0Iter.hasNext()) || (lefthand0Iter.hasNext()))
        return false;
    }
    else if ((lefthand0 != null) || (righthand0 != null)) {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    // Multiplies by 31 before each contribution, so entry order changes the result; a null or
    // empty list gives 31.
    int currentHashCode = 1;
    currentHashCode *= 31;
    List theSPKISexpAndAny = (this.spkiSexpAndAny != null) && (!this.spkiSexpAndAny.isEmpty()) ? getSPKISexpAndAny() : null;
    if (theSPKISexpAndAny != null) {
      ListIterator theSPKISexpAndAnyIter = theSPKISexpAndAny.listIterator();
      while (theSPKISexpAndAnyIter.hasNext()) {
        // Each entry adds one factor of 31, and a JAXBElement adds five more, one per field that
        // equals compares.
        currentHashCode *= 31;
        Object theSPKISexpAndAnyListIterator = theSPKISexpAndAnyIter.next();
        if ((theSPKISexpAndAnyListIterator instanceof JAXBElement<?>))
        {
          JAXBElement theSPKISexpAndAnySHint = (JAXBElement)theSPKISexpAndAnyListIterator;
          {
            currentHashCode *= 31;
            QName theSPKISexpAndAnyHint = theSPKISexpAndAnySHint.getName();
            if (theSPKISexpAndAnyHint != null) {
              currentHashCode += theSPKISexpAndAnyHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            byte[] theSPKISexpAndAnyHint = (byte[])theSPKISexpAndAnySHint.getValue();
            // Arrays.hashCode hashes by content, matching Arrays.equals above; a null array adds
            // 0.
            currentHashCode += Arrays.hashCode(theSPKISexpAndAnyHint);
          }
          {
            currentHashCode *= 31;
            Class theSPKISexpAndAnyHint = theSPKISexpAndAnySHint.getDeclaredType();
            if (theSPKISexpAndAnyHint != null) {
              currentHashCode += theSPKISexpAndAnyHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            Class theSPKISexpAndAnyHint = theSPKISexpAndAnySHint.getScope();
            if (theSPKISexpAndAnyHint != null) {
              currentHashCode += theSPKISexpAndAnyHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            boolean lshint6 = theSPKISexpAndAnySHint.isNil();
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
            currentHashCode += (lshint6 ? 1231 : 1237);
          }
        }
        else if (theSPKISexpAndAnyListIterator != null) {
          currentHashCode += theSPKISexpAndAnyListIterator.hashCode();
        }
      }

    }

    return currentHashCode;
  }

  public String toString()
  {
    // Uses the shared JAXB strategy with a null locator, making this object the root of the
    // printed tree.
    ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
    StringBuilder buffer = new StringBuilder();
    append(null, buffer, strategy);
    return buffer.toString();
  }

  public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
  {
    strategy.appendStart(locator, this, buffer);
    appendFields(locator, buffer, strategy);
    strategy.appendEnd(locator, this, buffer);
    return buffer;
  }

  public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
  {
    {
      // Same null-or-empty test as equals, so an empty list prints as null.
      List theSPKISexpAndAny = (this.spkiSexpAndAny != null) && (!this.spkiSexpAndAny.isEmpty()) ? getSPKISexpAndAny() : null;
      strategy.appendField(locator, this, "spkiSexpAndAny", buffer, theSPKISexpAndAny);
    }
    return buffer;
  }
}

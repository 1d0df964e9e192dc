/*
 * Models a signature method entry: a required Algorithm URI attribute plus mixed content. That
 * content can hold text, an HMACOutputLength element wrapped as a JAXBElement with a BigInteger
 * value, and any other lax-matched elements. The getter creates the content list lazily, and every
 * other method reads it through a test that treats null and empty alike. equals and hashCode walk
 * the content in order, handling JAXBElement entries by name, value, declared type, scope and nil
 * flag, and then the algorithm string, so the two methods stay consistent. toString prints both
 * fields through the JAXB string strategy.
 */
package org.w3._2000._09.xmldsig_;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureMethodType", propOrder = {
"content"
})
public class SignatureMethodType implements ToString
{

  // Because of XmlMixed, text between elements is kept as String entries in document order, and
  // those strings take part in equals and hashCode.
  @XmlElementRef(name = "HMACOutputLength", namespace = "http://www.w3.org/2000/09/xmldsig#", type = JAXBElement.class, required = false)
  @XmlMixed
  @XmlAnyElement(lax = true)
  protected List<Object> content;

  // Required by the schema, yet the field can be null until set; equals, hashCode and toString all
  // accept null.
  @XmlAttribute(name = "Algorithm", required = true)
  @XmlSchemaType(name = "anyURI")
  protected String algorithm;

  // Returns the live list, creating it on first call; callers change content through it, since
  // there is no setter.
  public List<Object> getContent()
  {
    if (this.content == null) {
      this.content = new ArrayList();
    }
    return this.content;
  }

  public String getAlgorithm()
  {
    return this.algorithm;
  }

  // The value is stored unchecked; passing null clears it.
  public void setAlgorithm(String value)
  {
    this.algorithm = value;
  }

  public boolean equals(Object object)
  {
    if (!(object instanceof SignatureMethodType)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    SignatureMethodType that = (SignatureMethodType)object;

    // Null and empty both become null, so an instance with no content equals one whose content
    // list was emptied.
    List lefthand0 = (this.content != null) && (!this.content.isEmpty()) ? getContent() : null;
    List righthand0 = (that.content != null) && (!that.content.isEmpty()) ? that.getContent() : null;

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
      // Entries are compared pairwise by position, so reordered content is unequal.
      while ((righthand0Iter.hasNext()) && (lefthand0Iter.hasNext())) {
        Object lhitem = righthand0Iter.next();
        Object rhitem = lefthand0Iter.next();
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
            // The values are cast to BigInteger and compared by numeric value.
            BigInteger lshint = (BigInteger)lhHint.getValue();
            BigInteger rsHint = (BigInteger)rhHint.getValue();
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

      // A leftover entry on either side means the lengths differ, which makes the objects unequal.
      if ((righthand0Iter.hasNext()) || (lefthand0Iter.hasNext()))
        return false;
    }
    else if ((lefthand0 != null) || (righthand0 != null)) {
      return false;
    }

    {
      // The algorithm is compared only after the content matches, as an exact case-sensitive
      // string; two nulls count as equal.
      String leftAlgorithm = getAlgorithm();
      String rightAlgorithm = that.getAlgorithm();
      if (leftAlgorithm != null) {
        if (rightAlgorithm == null) {
          return false;
        }
        if (!leftAlgorithm.equals(rightAlgorithm))
          return false;
      }
      else if (rightAlgorithm != null) {
        return false;
      }
    }
    return true;
  }

  public int hashCode()
  {
    // Each field adds a factor of 31, e.g. with no content and no algorithm the result is 31*31 =
    // 961, and with algorithm "a" it is 961 + 97 = 1058.
    int currentHashCode = 1;

    currentHashCode *= 31;
    List theContent = (this.content != null) && (!this.content.isEmpty()) ? getContent() : null;
    if (theContent != null) {
      ListIterator theContentIter = theContent.listIterator();
      while (theContentIter.hasNext()) {
        // Each entry adds one factor, and a JAXBElement adds five more, one per field that equals
        // compares.
        currentHashCode *= 31;
        Object theContentListIterator = theContentIter.next();
        if ((theContentListIterator instanceof JAXBElement<?>))
        {
          JAXBElement theContentSHint = (JAXBElement)theContentListIterator;
          {
            currentHashCode *= 31;
            QName theContentHint = theContentSHint.getName();
            if (theContentHint != null) {
              currentHashCode += theContentHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            // A null value adds nothing beyond its factor of 31, just as in equals, where two null
            // values match.
            BigInteger theContentHint = (BigInteger)theContentSHint.getValue();
            if (theContentHint != null) {
              currentHashCode += theContentHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            Class theContentHint = theContentSHint.getDeclaredType();
            if (theContentHint != null) {
              currentHashCode += theContentHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            Class theContentHint = theContentSHint.getScope();
            if (theContentHint != null) {
              currentHashCode += theContentHint.hashCode();
            }
          }
          {
            currentHashCode *= 31;
            boolean lshint6 = theContentSHint.isNil();
            // 1231 and 1237 are Boolean.hashCode's values for true and false.
            currentHashCode += (lshint6 ? 1231 : 1237);
          }
        }
        else if (theContentListIterator != null) {
          currentHashCode += theContentListIterator.hashCode();
        }
      }

    }

    // The algorithm is mixed in last, after all content, in the same order equals checks it.
    currentHashCode *= 31;
    String theAlgorithm = getAlgorithm();
    if (theAlgorithm != null) {
      currentHashCode += theAlgorithm.hashCode();
    }

    return currentHashCode;
  }

  public String toString()
  {
    // A null locator marks this object as the root of the printed output.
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
      // Empty content prints as null, matching how equals treats it.
      List theContent = (this.content != null) && (!this.content.isEmpty()) ? getContent() : null;
      strategy.appendField(locator, this, "content", buffer, theContent);
    }
    {
      String theAlgorithm = getAlgorithm();
      strategy.appendField(locator, this, "algorithm", buffer, theAlgorithm);
    }
    return buffer;
  }
}

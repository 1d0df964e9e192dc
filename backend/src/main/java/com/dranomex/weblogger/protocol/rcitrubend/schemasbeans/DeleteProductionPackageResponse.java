package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply to DeleteProductionPackage. Its ProductionPackage child carries the package Name and the
 * outcome as ReturnCode, ErrorNo and ErrorText.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "productionPackage" })
@XmlRootElement(name = "DeleteProductionPackageResponse")
public class DeleteProductionPackageResponse {

	@XmlElement(name = "ProductionPackage", required = true)
	protected ProductionPackage productionPackage;

	/**
	 * Recupera il valore della proprietà productionPackage.
	 * 
	 * @return possible object is {@link ProductionPackage }
	 * 
	 */
	public ProductionPackage getProductionPackage() {
		return productionPackage;
	}

	/**
	 * Imposta il valore della proprietà productionPackage.
	 * 
	 * @param value allowed object is {@link ProductionPackage }
	 * 
	 */
	public void setProductionPackage(ProductionPackage value) {
		this.productionPackage = value;
	}

	/**
	 * <p>
	 * Classe Java per anonymous complex type.
	 * 
	 * <p>
	 * Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="ReturnCode" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
	 *         &lt;element name="ErrorNo" type="{http://www.w3.org/2001/XMLSchema}anyType"/&gt;
	 *         &lt;element name="ErrorText" type="{http://www.w3.org/2001/XMLSchema}anyType"/&gt;
	 *       &lt;/sequence&gt;
	 *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "returnCode", "errorNo", "errorText" })
	public static class ProductionPackage {

		// A primitive int, so an absent ReturnCode reads as 0 and cannot be told apart from an
		// explicit 0.
		@XmlElement(name = "ReturnCode")
		protected int returnCode;
		// Typed as Object because the schema gives anyType. After unmarshalling, the value may be
		// a DOM Element rather than plain text, so check its type before use.
		@XmlElement(name = "ErrorNo", required = true)
		protected Object errorNo;
		// Same anyType handling as ErrorNo.
		@XmlElement(name = "ErrorText", required = true)
		protected Object errorText;
		// Name sits on the ProductionPackage element as an attribute, so it is absent from
		// propOrder.
		@XmlAttribute(name = "Name")
		protected String name;

		/**
		 * Recupera il valore della proprietà returnCode.
		 * 
		 */
		public int getReturnCode() {
			return returnCode;
		}

		/**
		 * Imposta il valore della proprietà returnCode.
		 * 
		 */
		public void setReturnCode(int value) {
			this.returnCode = value;
		}

		/**
		 * Recupera il valore della proprietà errorNo.
		 * 
		 * @return possible object is {@link Object }
		 * 
		 */
		public Object getErrorNo() {
			return errorNo;
		}

		/**
		 * Imposta il valore della proprietà errorNo.
		 * 
		 * @param value allowed object is {@link Object }
		 * 
		 */
		public void setErrorNo(Object value) {
			this.errorNo = value;
		}

		/**
		 * Recupera il valore della proprietà errorText.
		 * 
		 * @return possible object is {@link Object }
		 * 
		 */
		public Object getErrorText() {
			return errorText;
		}

		/**
		 * Imposta il valore della proprietà errorText.
		 * 
		 * @param value allowed object is {@link Object }
		 * 
		 */
		public void setErrorText(Object value) {
			this.errorText = value;
		}

		/**
		 * Recupera il valore della proprietà name.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getName() {
			return name;
		}

		/**
		 * Imposta il valore della proprietà name.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setName(String value) {
			this.name = value;
		}

	}

}

package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a DeleteProductionPackage element: one ProductionPackage child that names the
 * package through its Name attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "productionPackage" })
@XmlRootElement(name = "DeleteProductionPackage")
public class DeleteProductionPackage {

	// Marshalled as the only child, named ProductionPackage.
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

	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "deleteNCP" })
	public static class ProductionPackage {

		// A primitive int, so a missing DeleteNCP element reads as 0 rather than null.
		@XmlElement(name = "DeleteNCP")
		protected int deleteNCP;
		// Name is an attribute of ProductionPackage, not a child element.
		@XmlAttribute(name = "Name")
		protected String name;

		/**
		 * Recupera il valore della proprietà deleteNCP.
		 * 
		 */
		public int getDeleteNCP() {
			return deleteNCP;
		}

		/**
		 * Imposta il valore della proprietà deleteNCP.
		 * 
		 */
		public void setDeleteNCP(int value) {
			this.deleteNCP = value;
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

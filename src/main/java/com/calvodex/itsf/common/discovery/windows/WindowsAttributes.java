/*
 * Holds the mapping for one discovered attribute: where its value comes from (source attribute),
 * which field it is written to, the default used when the source has no value, and an optional
 * transformer id. WindowsDiscoveryUtil.checkForConversion reads these values to turn one raw
 * property into a field value.
 */
package com.calvodex.itsf.common.discovery.windows;

public final class WindowsAttributes {
	private Long transFormerID = null;
	private String fieldName = null;
	private String fieldDefaultValue = null;
    private String attributeName = null;
    private String sourceAttribute = null;
    
	public Long getTransFormerID() {
		return transFormerID;
	}
	public void setTransFormerID(Long transFormerID) {
		this.transFormerID = transFormerID;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldDefaultValue() {
		return fieldDefaultValue;
	}
	public void setFieldDefaultValue(String fieldDefaultValue) {
		this.fieldDefaultValue = fieldDefaultValue;
	}
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		// Setting the attribute name also resets the source attribute to the same value. A
		// different source must therefore be set with setSourceAttribute after this call, or it is
		// overwritten.
		this.attributeName = attributeName;
		setSourceAttribute(attributeName);
	}
	public String getSourceAttribute() {
		return sourceAttribute;
	}
	public void setSourceAttribute(String sourceAttribute) {
		this.sourceAttribute = sourceAttribute;
	}
    
	@Override
	public String toString() {
		// Produces one "KEY:value" line per field, with no trailing newline. Null fields print as
		// "null".
		StringBuilder builder = new StringBuilder();
		builder.append("TRANSFORMERID:").append(transFormerID).append("\n");
	    builder.append("FIELDNAME:").append(fieldName).append("\n");
	    builder.append("FIELDDEFAULTVALUE:").append(fieldDefaultValue).append("\n");
	    builder.append("ATTRIBUTENAME:").append(attributeName).append("\n");
	    builder.append("SOURCEATTRIBUTE:").append(sourceAttribute);
	    
	    return builder.toString();
	}
}

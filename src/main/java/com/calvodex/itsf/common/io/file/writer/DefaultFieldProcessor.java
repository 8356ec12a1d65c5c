/*
 * Builds one delimited record from a list of field strings. Each non-null field goes through the
 * provider's getEscapedString, and each null is replaced by the provider's getNullValue; the
 * pieces are joined with the field delimiter and no delimiter trails the last one. The field
 * delimiter is read from the provider once, at construction. The line delimiter is static: it is
 * loaded from the server details bean when the class loads, and setLineDelimiter changes it for
 * every instance.
 */
package com.calvodex.itsf.common.io.file.writer;

import com.calvodex.itsf.common.cache.ITSFServerDetailsBean;
import com.calvodex.itsf.common.database.DefaultValueProvider;

import java.util.List;

/**
 * Its default impl for field data processing.
 */
public final class DefaultFieldProcessor implements FileFieldsProcessor{

	/**
	 * Kept by reference, not copied, so later changes to the caller's list show up in the next
	 * process call.
	 */
	private List<String> fileds=null;
	private static String lineDelimiter=null;
	private DefaultValueProvider defaulltValueProvider=null;
	private String fieldDelimiter=null;

	static{
		lineDelimiter=ITSFServerDetailsBean.getLineSeparator();
	}

	/**
	 * Initialize the processor with field list
	 * @param fields
	 * @param validator
	 * @throws IllegalArgumentException
	 */
	public DefaultFieldProcessor(List<String> fields,DefaultValueProvider validator) throws IllegalArgumentException{
		// Both arguments are required because the delimiter and the value conversion come only
		// from the provider.
		if(fields==null||validator==null){
			throw new IllegalArgumentException("Fields or validator has null"
					+ " value");
		}else{
			this.fileds=fields;
			this.defaulltValueProvider=validator;
			init();
		}

	}

	private void init(){
		fieldDelimiter=defaulltValueProvider.getFieldDelimiter();
	}

	@Override
	public CharSequence process() throws Exception {
		CharSequence data=extractFields();
		return data;
	}

	private CharSequence extractFields(){
		StringBuffer buffer=new StringBuffer();
		int i=0;
		// Holds the index of the last element: the loop appends every field but the last with a
		// trailing delimiter, and the last is appended bare. For fields ["a", null, "b"] and
		// delimiter ",", size is 2 and the result is "a,<nullValue>,b". An empty list gives -1,
		// skips the loop and then get(0) throws IndexOutOfBoundsException.
		int size=this.fileds.size()-1;
		
		for(;i<size;i++){
			buffer.append(getValueBasedOnValidator(this.fileds.get(i),this.
					defaulltValueProvider)).append(this.fieldDelimiter);
		}

		//appending the last entry.
		buffer.append(getValueBasedOnValidator(this.fileds.get(i),
				this.defaulltValueProvider));
		return buffer;
	}

	private String getValueBasedOnValidator(String field,DefaultValueProvider 
			validator){
		String result=null;
		if(field!=null){
			result=validator.getEscapedString(field);
		}else{
			result=validator.getNullValue();
		}
		return result;
	}

	public String getFieldelimiter() {
		return fieldDelimiter;
	}

	public void setFieldelimiter(String fieldDelimiter) throws
	IllegalArgumentException {
		// A null delimiter is rejected, so a later append never writes the text "null".
		if(fieldDelimiter==null){
			throw new IllegalArgumentException("FieldDelimiter has invalid "
					+ "value");
		}else{
			this.fieldDelimiter = fieldDelimiter;
		}
	}

	@Override
	public String getLineDelimiter() {
		return lineDelimiter;
	}

	public void setLineDelimiter(String lineDelimiter) throws 
	IllegalArgumentException {
		if(lineDelimiter==null){
			throw new IllegalArgumentException("LineSeparator has invalid value");
		}
		// Static assignment, so the new value takes effect for all processors, including ones
		// already created.
		DefaultFieldProcessor.lineDelimiter = lineDelimiter;
	}

	@Override
	public String toString(){
		return fileds==null?"null":fileds.toString();
	}


}

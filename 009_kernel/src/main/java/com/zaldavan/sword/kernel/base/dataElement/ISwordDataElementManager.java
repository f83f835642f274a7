/*
 * Returns a template data element for a persistence type name and lists the type names it knows;
 * it also receives class-scanner events.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener;

import java.util.Set;

public interface ISwordDataElementManager extends ISwordClassScannerListener
{
	public BaseDataElement<?> getDeTypeTemplate(String persisType);
	public Set<String> getAllDeType(); 
}

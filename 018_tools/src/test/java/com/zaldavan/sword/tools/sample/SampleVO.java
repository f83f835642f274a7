package com.zaldavan.sword.tools.sample;

import com.zaldavan.sword.dataDictionary.dataElement.sample.DE_SAMPLE_ID;
import com.zaldavan.sword.dataDictionary.dataElement.sample.DE_SAMPLE_QTY;

/** Sample input of VOClassFileGenerator: the fields of a VO, from which it writes the whole class. */
public class SampleVO {
	private DE_SAMPLE_ID sampleId;
	private DE_SAMPLE_QTY sampleQty;
	/**
	 * A String and a primitive field sit beside the data elements, so the handling of types that
	 * are not imported is covered.
	 */
	private String remark;
	private int lineCount;
}

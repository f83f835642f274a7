/*
 * Lists the comparison operators for thresholds. getOperatorEnum matches an exact, case-sensitive
 * name and returns null for null or unknown input, so big yields null.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.vo;

public enum OperatorEnum {
	BIG("BIG"),
	LESS("LESS"),
	EQUAL("EQUAL")
	;
	
	private String operator;
	
	OperatorEnum(String operator){
		this.operator = operator;
	}
	
	public static OperatorEnum getOperatorEnum(String operator) {
		if(operator == null)
			return null;
		switch (operator) {
		case "BIG":
			return OperatorEnum.BIG;
		case "LESS":
			return OperatorEnum.LESS;
		case "EQUAL":
			return OperatorEnum.EQUAL;
		default:
			return null;
		}
	}
	
	public String getOperator() {
		return this.operator;
	}
}

/*
 * Prints Java source lines to standard output that fill a value object's fields from a Map or from
 * another value object, for pasting into hand-written code. Both methods walk the target's
 * fieldNames(), build each setter name by upper-casing the first letter, and read the declared
 * field type by reflection on the target's own class. A reflection failure prints the stack trace
 * and returns at once, so the output stops early without its closing banner line.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;

import java.util.Map;

/**
 * Sword框架代码生成工具类。
 */
@Deprecated public class SwordGenerateCodeUtils {

	/**
	 * 转换Map->POVO的代码
	 * @param map
	 * @param mapVariableName
	 * @param povo
	 * @param povoVariableName
	 * @param skipMapNoContains
	 */
    public static void generateCodeForMapToVOPO(Map<String, Object> map,
        String mapVariableName, IValueObject povo,
        String povoVariableName, boolean skipMapNoContains) {
        System.out.println(
            "开始生成Map->POVO代码=======================================================");

        for (String fieldName : povo.fieldNames()) {
            // With skipMapNoContains false every field gets a line; with true, only fields whose
            // name is a key in the map.
            if ((skipMapNoContains == false) || map.containsKey(fieldName)) {
                // For the field name "amount" this gives "Amount", used as setAmount; an empty
                // field name would throw StringIndexOutOfBoundsException.
                String methodName = fieldName.substring(0, 1).toUpperCase() +
                    fieldName.substring(1);
                Object fieldValue = map.get(fieldName);
                String fieldType = null;
                try {
                    // getDeclaredField sees only fields declared on the object's own class, so a
                    // field inherited from a superclass lands in the catch and ends generation.
                    fieldType = povo.getClass().getDeclaredField(fieldName)
                                    .getType().getSimpleName();
                } catch (Exception e) {
                    System.out.println("分析属性" + fieldName + "时发生异常");
                    e.printStackTrace();

                    return;
                }

                // A missing or non-BaseDataElement map value yields code that builds the field
                // type from the value's text, e.g. po.setAmount(new
                // BigDecimal(map.get("amount").toString())); a BaseDataElement value yields a
                // plain cast.
                if ((fieldValue == null) ||
                        (fieldValue instanceof BaseDataElement == false)) {
                    System.out.println(povoVariableName + ".set" + methodName +
                        "(new " + fieldType + "(" + mapVariableName + ".get(\"" +
                        fieldName + "\").toString()));");
                } else {
                    System.out.println(povoVariableName + ".set" + methodName +
                        "((" + fieldType + ")" + mapVariableName + ".get(\"" +
                        fieldName + "\"));");
                }
            }
        }

        System.out.println(
            "Map->POVO代码生成结束=======================================================");
    }

	/**
	 * 转换VOPO->VOPO的代码
	 * @param src
	 * @param srcName
	 * @param des
	 * @param desName
	 */
    public static void generateCodeForVOPOToVOPO(IValueObject src, String srcName,
        IValueObject des, String desName) {
        System.out.println(
            "开始生成POVO->POVO代码=======================================================");

        for (String fieldName : des.fieldNames()) {
            String methodName = fieldName.substring(0, 1).toUpperCase() +
                fieldName.substring(1);

            // 判断原POVO是否包含该属性
            boolean hasField = false;
            try {
                src.getClass().getDeclaredField(fieldName);
                hasField = true;
            } catch (SecurityException e) {
                System.out.println("分析属性" + fieldName + "时发生异常");
                e.printStackTrace();

                return;
            } catch (NoSuchFieldException e) {
                // A field absent from the source class is not an error: the else branch below
                // generates a constructor call instead of a getter.
                hasField = false;
            }

            if (hasField) {
                // Both classes declare the field, so the value is copied getter to setter, e.g.
                // vo.setAmount(po.getAmount());.
                System.out.println(desName + ".set" + methodName + "(" +
                    srcName + ".get" + methodName + "());");
            } else {
                try {
                    // The generated line passes the whole source object to the target field type's
                    // constructor, e.g. vo.setAmount(new BigDecimal( po ));.
                    System.out.println(desName + ".set" + methodName + "(" +
                        "new " +
                        des.getClass().getDeclaredField(fieldName).getType()
                           .getSimpleName() + "( " + srcName + " ));");
                } catch (Exception e) {
                    System.out.println("分析属性" + fieldName + "时发生异常");
                    e.printStackTrace();

                    return;
                }
            }
        }

        System.out.println(
            "POVO->POVO代码生成结束=======================================================");
    }
}

package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.Serializable;
import java.util.Map;

/**
 * Implementations must be serializable and cloneable, because the interface extends both
 * Serializable and Cloneable.
 */
public interface IValueObject extends Serializable, Cloneable {	
	
	/**<PRE>
	 *
	 * 返回JavaBean或者ValueObject的字段属性
	 *
	 * <table width="450" border="0" cellspacing="1">
 	 * <tr>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Item</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">NotUse?</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Description</div></td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">PRE I/V</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">POST I/V</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">EXCEPTION</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * </table>
	 * </pre>
	 * 
	 * @return <table style="font-size: normal;" width="450" border="0" cellspacing="1">
	 * 		   <tr>
	 * 		   <td nowrap bgcolor="#FF9933">字段属性</td>
	 *         </tr>
	 *         </table>
	 */
	public String[] fieldNames();

	/**<PRE>
	 *
	 * 取得指定字段属性的值
	 *
	 * <table width="450" border="0" cellspacing="1">
 	 * <tr>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Item</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">NotUse?</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Description</div></td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">PRE I/V</td>
	 * <td nowrap bgcolor="#99CCFF">Exception</td>
	 * <td nowrap bgcolor="#99CCFF">如果JavaBean或者ValueObject中没有该字段属性值，则抛出异常</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">POST I/V</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">EXCEPTION</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * </table>
	 * </pre>
	 * 
	 * @param name 字段属性名称
	 * @return <table style="font-size: normal;" width="450" border="0" cellspacing="1">
	 * 		   <tr>
	 * 		   <td nowrap bgcolor="#FF9933">字段属性对应的值</td>
	 *         </tr>
	 *         </table>
	 */
	public Object getFieldValue(String name);
	
	/**<PRE>
	 *
	 * 将指定字段属性的值设置为新值
	 *
	 * <table width="450" border="0" cellspacing="1">
 	 * <tr>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Item</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">NotUse?</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Description</div></td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">PRE I/V</td>
	 * <td nowrap bgcolor="#99CCFF">Exception</td>
	 * <td nowrap bgcolor="#99CCFF">如果JavaBean或者ValueObject中没有该字段属性值，则抛出异常</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">POST I/V</td>
	 * <td nowrap bgcolor="#99CCFF">Exception</td>
	 * <td nowrap bgcolor="#99CCFF">如果原字段值类型、个数和实际类型不相等，则抛出异常</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">EXCEPTION</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 *
	 * </tr>
	 * </table>
	 * </pre>
	 * @param name 字段属性名称
	 * @param value 字段属性值
	 * @return <table style="font-size: normal;" width="450" border="0" cellspacing="1">
	 * 		   <tr>
	 * 		   <td nowrap bgcolor="#FF9933">返回当前对象实例</td>
	 *         </tr>
	 *         </table>
	 */
	public IValueObject setFieldValue(String name, Object value) throws SwordBaseCheckedException;	
	
	/**<PRE>
	 * 
	 * 将Map中的字段属性的值设置为传入的值
	 *
	 * <table width="450" border="0" cellspacing="1">
 	 * <tr>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Item</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">NotUse?</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Description</div></td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">PRE I/V</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">POST I/V</td>
	 * <td nowrap bgcolor="#99CCFF">Exception</td>
	 * <td nowrap bgcolor="#99CCFF">如果原字段值类型、个数和实际类型不相等，则抛出异常</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">EXCEPTION</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * </table>
	 * </pre>
	 * 
	 * @param map 字段属性对应的值，{key:value}对
	 * @return <table style="font-size: normal;" width="450" border="0" cellspacing="1">
	 * 		   <tr>
	 * 		   <td nowrap bgcolor="#FF9933">返回当前对象实例</td>
	 *         </tr>
	 *         </table>
	 */	
	public IValueObject loadMap(Map<String,Object> map) throws SwordBaseCheckedException;
	/**
	 * Counterpart of loadMap, producing field name to value pairs.
	 */
	public Map<String,Object> toMap();
	
	/**
	 * <p> 生成当前IValueObject实现类的一个新实例 </p>
	 * 
	 * <table width="450" border="0" cellspacing="1">
 	 * <tr>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Item</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">NotUse?</div></td>
 	 * <td nowrap bgcolor="#0099CC"><div align="center">Description</div></td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">PRE I/V</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">POST I/V</td>
	 * <td nowrap bgcolor="#99CCFF">Exception</td>
	 * <td nowrap bgcolor="#99CCFF">产生的新对象没有默认无参构造函数，抛出异常</td>
	 * </tr>
	 * <tr>
	 * <td nowrap bgcolor="#99CCFF">EXCEPTION</td>
	 * <td nowrap bgcolor="#99CCFF">NO</td>
	 * <td nowrap bgcolor="#99CCFF">无</td>
	 * </tr>
	 * </table>
	 * 
	 * @return 当前IValueObject实现类的一个新实例 
	 */
	public IValueObject newInstance();
}

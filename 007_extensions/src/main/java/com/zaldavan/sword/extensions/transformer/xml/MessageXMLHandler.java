/*
 * Builds a nested Map/List tree from SAX events for a taxML message, using one stack of
 * element-name/container pairs. The taxML root's attributes go into a separate map. Every other
 * non-abstract element pushes its name, then a List for list-identity names or a Map for the rest.
 * When an element ends, its pair is popped and its value is attached to the container below; an
 * enclosing Map becomes a List once list-identity children end inside it. getResult reads the
 * final stack, which must hold the payload name, the root container and a "/payload" marker.
 */
package com.zaldavan.sword.extensions.transformer.xml;

import com.zaldavan.sword.kernel.base.transformer.xml.SwordXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;

@SuppressWarnings("unchecked")
public class MessageXMLHandler extends SwordXMLHandler{
	/**taxML节点**/
	private Map<String, Object> taxML = null;
	/**值栈**/
	private Stack<Object> valueStack = new Stack<Object>();
	/**当前内容缓存**/
	private StringBuffer text = new StringBuffer();
	/**listIdentity集合**/
	private Set<String> listIdentitySet = new HashSet<String>();
	/**抽象节点**/
	private Set<String> abstractNode;
	
	private static final String TAX_ROOT = "taxML";
	private static final String TAX_PAYLOAD = "payload";
	
	
	/**元素是否标签结束标示**/
	private boolean end = false;
	/**元素是否标签开始标示**/
	private boolean start = false;
	
	/**构造一个MessageXMLHandler**/
	public MessageXMLHandler(Set<String> listIdentitySet,Set<String> abstractNode){
		this.listIdentitySet=listIdentitySet;
		this.abstractNode=abstractNode;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts){
		
		//如果节点是taxML
		if (TAX_ROOT.equals(qName)) {
			taxML = new HashMap<String, Object>();
			// taxML属性
			taxML.put("bbh", atts.getValue("bbh"));
			taxML.put("schemaLocation", atts.getValue("xsi:schemaLocation"));
			taxML.put("type", atts.getValue("xsi:type"));
			taxML.put("xmlbh", atts.getValue("xmlbh"));
			taxML.put("xmlmc", atts.getValue("xmlmc"));
			taxML.put("xmlns", atts.getValue("xmlns"));
			valueStack.push(TAX_PAYLOAD);
			
			Map<String, Object> eleMap = new HashMap<String, Object>();
			valueStack.push(eleMap);
		} else {
			// Abstract elements push nothing, so their children are attached to the nearest
			// non-abstract ancestor's container.
			if (abstractNode.contains(qName)) {// 如果属于抽象节点
			} else {// 对有效的节点进行入栈
				// 对开始元素入栈
				valueStack.push(qName);
				if (this.listIdentitySet.contains(qName)) {
					List<Object> eleList = new ArrayList<Object>();
					valueStack.push(eleList);
				} else {
					Map<String, Object> eleMap = new HashMap<String, Object>();
					valueStack.push(eleMap);
				}
				end = false;
				start = true;
				// Text seen before this element, such as the parent's indentation, is dropped so
				// only this element's own characters count.
				text.setLength(0);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName){
		
		// 忽略抽象节点
		if (abstractNode.contains(qName)) {
			return;
		}
		
		//正常情况，回退数据栈
		if (!valueStack.isEmpty() && qName.equals(valueStack.elementAt(valueStack.size() - 2))){
			Object current = valueStack.pop();
			Object parent = valueStack.pop();
			Map<String, Object> ckMap = null;
			List<Object> ckList = null;
			if (parent instanceof String) {
				Object grandpa = valueStack.peek();
				if ((!listIdentitySet.contains(qName)) && grandpa instanceof Map) {
					Map<String, Object> eleMap = (Map<String, Object>) grandpa;
					
					if (current instanceof Map) {
						ckMap = (Map<String, Object>) current;
						// An element with no child elements stores its text untrimmed, or null
						// when the text is blank: <a> x </a> gives a=" x " and <a> </a> gives
						// a=null.
						if (!ckMap.isEmpty() ) {// map中有内容
							eleMap.put(qName, current);
						} else if (checkQname(text)) {
							text.setLength(0);
							eleMap.put(qName, null);
						} else {
							String s = text.toString();
							eleMap.put(qName, s);
						}

					} else if (current instanceof List) {// 如果是集合元素
						eleMap.put(qName, current);
					}
				} else if ((!listIdentitySet.contains(qName)) && grandpa instanceof List) {
					// The first child of a list-identity element finds that element's still-empty
					// List; this child's map takes the List's place, and later siblings fill that
					// map through the Map branch above.
					ckMap = (Map<String, Object>) current;
					if (checkQname(text)) {
						text.setLength(0);
						ckMap.put(qName, null);
					} else {
						String s = text.toString();
						ckMap.put(qName, s);
					}
					valueStack.pop();
					valueStack.push(ckMap);
				} else if ((!listIdentitySet.contains(qName)) && grandpa instanceof Map) {
					// 当前节点不是list标识符，祖父节点为map
					if (current instanceof List) {
						ckList = (List<Object>) current;
					}
					Map<String, Object> eleMap = (Map<String, Object>) grandpa;
					eleMap.put((String) parent, ckList);
				} else if (listIdentitySet.contains(qName)) {
					//当前节点为list标识符
					List<Object> eleList = null;
					Map<String, Object> eleMap = null;
					if (current instanceof Map) {
						ckMap = (Map<String, Object>) current;
						if (grandpa instanceof List) {
							// 祖父节点非基本元素
							eleList = (List<Object>) grandpa;
							eleList.add(ckMap);
						} else if (grandpa instanceof Map) {
							// The first list-identity child under a Map-backed parent swaps that
							// Map for a List holding the map's values collection (when non-empty)
							// and this row; later rows find the List and are appended, so two
							// <lrow> children give a list of two maps.
							eleMap = (Map<String, Object>) grandpa;
							eleList = new ArrayList<Object>();
							if (!eleMap.isEmpty()) {
								eleList.add(eleMap.values());
							}
							eleList.add(current);
							valueStack.pop();
							valueStack.push(eleList);
						}
					} else if (current instanceof List) {
						// A list-identity element whose container is still a List is placed among
						// the rows in the same way.
						if (grandpa instanceof Map) {
							// 当前节点是具有ListGroup属性的基本元素
							eleMap = (Map<String, Object>) grandpa;
							ckList = new ArrayList<Object>();
							if (!eleMap.isEmpty()) {
								ckList.add(eleMap.values());
							}
							ckList.add(current);
							valueStack.pop();
							valueStack.push(ckList);
						} else if (grandpa instanceof List) {
							// 祖父节点为List
							eleList = (List<Object>) grandpa;
							ckList = (List<Object>) current;
							eleList.add(ckList);
						}
					}
				}
				// 重置text内容
				text.setLength(0);
			}
		}else if (checkQname(text)) {// 开始和结束元素之间无有效内容时，压入结束标记
			// Reached when the top pair was not opened by this element, as at the taxML end; the
			// "/payload" marker pushed there is what getResult expects.
			if (qName.equals(TAX_ROOT)) {
				qName = TAX_PAYLOAD;
			}
			valueStack.push("/" + qName);
		}
		end = true;
		start = false;
	}
	
	/**检查text是否为空或仅含空白**/
	private boolean checkQname(StringBuffer source) {
		// \s also matches tabs and line breaks, so indentation-only text counts as empty.
		return (source.length() == 0) || (source.toString().replaceAll("\\s", "").equals("")) ? true
				: false;
	}

	@Override
	public void characters(char[] ch, int start, int length){
		// 元素结束后清空内容缓存
		if (this.end){
			text.setLength(0);
		}
		// SAX may deliver one text node in several calls, so the chunks are appended rather than
		// replacing each other.
		if (this.start){
			text.append(new String(ch, start, length));
		}
	}
	
	//获得sax解析结果
	public Object getResult(){
		/**
		 *  文档结构
		 *  Object
		 *  , taxML
		 *  , payload {....}
		 */
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("taxML", taxML);
		
		// The pops run in reverse of the pushes: marker, root container, then name. Any other
		// stack shape leaves payload out, and the pops empty the stack, so a later call returns
		// only taxML.
		if(valueStack.size()==3){
			String payload_f=(String)valueStack.pop();
			Object	payladObject = valueStack.pop();
			String payload_z=(String)valueStack.pop();
			
			if(payload_z.equals("payload")&&payload_f.equals("/payload")){
				message.put("payload", payladObject);
			}
		}
		return message;
	}
}

/*
 * Turns an XML document into nested HashMaps using dom4j. parse reads the root element and walks
 * it recursively: text-only children become string values, children with their own elements become
 * maps, and repeated names are gathered into lists. singleToList then brings one key into a fixed
 * shape, a list of maps, and in each map it merges the numbered pn entries into one "pn" list.
 * main parses the sample document and brings three keys into that shape.
 */
package com.torrono.imusic.kalaok.comm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Xml2Json {
	static String xml = " <!--  Copyright Examplecorp  -->  <root>  <res>1</res>   <user>   <imsi>460030000000001</imsi>    <pn1>8613800000001</pn1>    <time>000001:15:05</time>    <online>0</online>    </user>  <imsidata>   <pn>8613800000001</pn>    <area>nj</area>    <imsi>460030000000001</imsi>    </imsidata>    </root> ";
	static String xml02 = "<root><res>1</res><onlineuser>\t<username>card</username>\t<pn1>8613800000002</pn1>\t<ip>203.0.113.10</ip>\t<imsi>460036000000000</imsi>\t<bsid>37AD000D0271</bsid>\t<subnet>01136800A8C0006C7FFFFF0A81010B41000000021200A8C0006C7FFFFF0A81010B419D0206</subnet>\t<time>000000:26:42</time></onlineuser><onlineuser>\t<username>card</username>\t<pn1>8613800000002</pn1>\t<ip>203.0.113.10</ip>\t<imsi>460036000000000</imsi>\t<bsid>37AD000D0271</bsid>\t<subnet>01136800A8C0006C7FFFFF0A81010B41000000021200A8C0006C7FFFFF0A81010B419D0206</subnet>\t<time>000000:26:42</time></onlineuser><user>\t<imsi>460036000000000</imsi>\t<time>000000:26:42</time>\t<online>1</online></user><user>\t<pn1>8613800000002</pn1>\t<imsi>460036000000000</imsi>\t<time>000000:26:42</time>\t<online>1</online></user><imsidata>\t<imsi>460036000000000</imsi>\t<pn>8613800000002</pn>\t<area>wx</area></imsidata></root>";

	public static Map parse(String xmlContent) throws Exception {
		// The string is turned into bytes with the platform's default charset before parsing.
		InputStream in = new ByteArrayInputStream(xmlContent.getBytes());
		return parse(in);
	}

	public static Map parse(InputStream in) throws Exception {
		SAXReader reader = new SAXReader();
		// Each external entity is read from an empty reader, so the parser does not open its
		// system id.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = reader.read(in);
		Element root = document.getRootElement();
		Map map = new HashMap();
		getValue(root, map);
		System.out.println(map);
		return map;
	}

	/**
	 * 递归获取标签值，得到map
	 */
	private static void getValue(Element root, Map map) {
		Iterator outerTags = root.elementIterator();
		while (outerTags.hasNext()) {
			Element element = (Element) outerTags.next();
			System.out.println(element.getName());
			if (element.isTextOnly()) {
				map.put(element.getName(), element.getText());
			} else {
				Map nodeMap = new HashMap();
				Object oldMap = map.get(element.getName());
				if (oldMap != null) {
					List list = null;
					if (oldMap instanceof List) {// 同名标签的List的直接添加
						list = (List) oldMap;
					} else {// 同名标签的生成List
						list = new ArrayList();
						list.add(oldMap);
					}
					list.add(nodeMap);
					map.put(element.getName(), list);
				} else {// 先加入一个 新节点，假设没有同级标签
					map.put(element.getName(), nodeMap);
				}
				getValue(element, nodeMap);
			}
		}
	}

	/**
	 * 转换成list单个未成列表的转换成一个列表
	 */
	public static void singleToList(Map map, String paramName) {
		Object paramLst = map.get(paramName);
		if (paramLst != null && paramLst instanceof Map) {
			// map中pn换成 list
			pnToArray((Map) paramLst);
			List list = new ArrayList();
			list.add(paramLst);
			map.put(paramName, list);
		} else if (paramLst != null && paramLst instanceof List) {
			List<Map> pnLst = (List) paramLst;
			for (Map tempMap : pnLst) {
				pnToArray(tempMap);
			}
		}
	}

	/**
	 * pn和pn1 pn2 转换成pn为list
	 */
	private static void pnToArray(Map map) {
		List pnLst = new ArrayList();
		// 获取pn
		Object pnObj = map.get("pn");
		if (pnObj == null) {
			// 获取pn1 pn2
			for (int i = 1;; i++) {
				Object node = map.remove("pn" + i);
				if (node != null) {
					pnLst.add(node);
				} else {
					break;
				}
			}
		} else {
			pnLst.add(pnObj);
		}
		map.put("pn", pnLst);
	}

	public static void main(String[] args) throws Exception {
		Map map = parse(xml);
		singleToList(map,"onlineuser");
		singleToList(map,"user");
		singleToList(map,"imsidata");
		System.out.println(map);
	}

}

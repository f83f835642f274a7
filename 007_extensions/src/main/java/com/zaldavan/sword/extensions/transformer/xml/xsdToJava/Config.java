/*
 * Reads the optional /xsd2java.xml settings into two name-to-flag maps and answers lookups against
 * them; the remaining public fields are filled in directly by the code generator. loadConfig must
 * run before the lookups, otherwise both maps stay empty and every lookup returns false.
 */
package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * xsdToJava工具配置信息
 * 
 * 
 */
class Config
{
    public String path;
    public String xsdFile;

    public String javaSrcDir;

    public String packageName;
    public boolean checkExist;

    public String rootComplexName;

    /**
     * 忽略非空校验的结点列表
     */
    private final Map<String, Boolean> ignoreCheckNullList = new HashMap<String, Boolean>(
            20);

    /**
     * 公用xsd信息
     */
    private final Map<String, Boolean> publicXSDFileList = new HashMap<String, Boolean>(
            20);

    public void loadConfig() throws Exception
    {
        // A missing settings file is not an error: the method returns early and both lists stay
        // empty.
        InputStream is = SwordFileUtils.getInputStream("/xsd2java.xml", null);
        if (is == null)
        {
            return;
        }

        SAXReader reader = new SAXReader();
        Document doc = reader.read(is);
        Element root = doc.getRootElement();
        this.loadIgnoreCheckNullList(root);
        this.loadPublicXSDFileList(root);
    }

    private void loadIgnoreCheckNullList(Element root)
    {
        Element element = root.element("IgnoreCheckNullList");
        // Each child element adds one entry keyed by its name attribute; a later child with the
        // same name overwrites an earlier one.
        for (Element e : element.elements())
        {
            // Boolean.valueOf yields TRUE only for "true" in any letter case, so a missing enable
            // attribute gives FALSE.
            this.ignoreCheckNullList.put(e.attributeValue("name"),
                    Boolean.valueOf(e.attributeValue("enable")));
        }
    }

    private void loadPublicXSDFileList(Element root)
    {
        Element element = root.element("PublicXSDFileList");
        for (Element e : element.elements())
        {
            this.publicXSDFileList.put(e.attributeValue("name"),
                    Boolean.valueOf(e.attributeValue("enable")));
        }
    }

    public boolean inIgnoreCheckNullList(String name)
    {
        // Boolean.valueOf returns the shared Boolean.TRUE instance, so the identity test holds
        // exactly for names listed with enable true; unknown names give null and therefore false.
        return ignoreCheckNullList.get(name) == Boolean.TRUE;
    }
    
    public boolean inPublicXSDFileList(String name)
    {
        return publicXSDFileList.get(name) == Boolean.TRUE;
    }
}

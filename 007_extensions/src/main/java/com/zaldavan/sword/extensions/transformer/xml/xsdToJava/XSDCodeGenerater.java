/*
 * Generates Java source from an XSD so that a tree of Maps and Lists can be written out as XML.
 * The constructor loads Config and derives the output directory and package from the XSD path.
 * generateCode then has XSDParser parse the schema, renames the root complex type, and turns every
 * complex type into a static method that writes its element and calls the methods of its child
 * types. Source text is kept in one buffer per XSD file, and each buffer becomes one class; the
 * class for the main XSD file extends AbsObjectToXml and gains toXML and the name accessors.
 * saveToFile closes each buffer and writes the selected ones to disk.
 */
package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XSD生成Java类的工具
 * 
 * 
 */
public class XSDCodeGenerater
{
    /**
     * Chooses which buffers saveToFile writes: PUBLIC writes only those in the public XSD list,
     * PRIVATE writes all the others, and ALL writes every one.
     */
    private enum GenerateType
    {
        PUBLIC, PRIVATE, ALL
    }

    /**
     * xsd文件名与java类名的映射
     */
    final Map<String, String> xsdFileName2JavaFileName = new HashMap<String, String>();

    /**
     * 整体的java源代码<br>
     * key:xsd文件名<br>
     * value:java源代码
     */
    private final Map<String, StringBuilder> codes = new HashMap<String, StringBuilder>();
    
    /**
     * XSD文件解析器
     */
    XSDParser parser;

    /**
     * 工具配置
     */
    final Config config;

    /**
     * Config is loaded first, and rootComplexName is set to the root node name so that
     * processComplexType can later recognise the root method.
     */
    public XSDCodeGenerater(String path, String xsdFile, String rootNodeName,
            boolean checkExist, String javaSrcDir) throws Exception
    {
        config = new Config();
        config.loadConfig();
        config.rootComplexName = rootNodeName;

        // The class path root as a file path ending with a separator, e.g. "C:\proj\bin\" or
        // "/proj/bin/".
        String rootDir = new File(SwordFileUtils.class.getResource("/").toURI()).getPath()
                + File.separator;
        // The project directory is the parent of the class path root; both branches below resolve
        // the Java output directory under it.
        String projectDir = new File(rootDir).getParentFile().getPath();
        URL url = SwordFileUtils.class.getResource(path);
        
        int start = 0;
        // end drops the last character of path, normally its trailing separator, when the package
        // name is cut out below.
        int end = path.length() - 1; 
        
        // A path that is not a class path resource is used as a file-system path as given.
        if (url == null)
        {
            config.path = path;
            javaSrcDir = projectDir + File.separator + javaSrcDir
                    + File.separator;
            // Here start is the length of the whole output directory string, so a package name
            // results only when path is longer than that.
            start = javaSrcDir.length();
        }
        else
        {
            // Uses the resolved file location as config.path.
            config.path = url.getFile().substring(1);
            javaSrcDir = projectDir + File.separator + javaSrcDir
                    + File.separator;
            // For a resource, the package name is path without its leading slash and trailing
            // separator. For example, "/com/a/xsd/" gives "com/a/xsd", which getJavaCodeBuffer
            // turns into com.a.xsd.
            start = path.startsWith("/") ? 1 : 0;
        }

        config.javaSrcDir = javaSrcDir;

        // Existence is checked on the resolved location, so a missing directory fails here, before
        // any parsing.
        File xsdDir = url == null ? new File(path) : new File(url.toURI());
        if (!xsdDir.exists())
        {
            throw new Exception("路径" + path + "不存在!");
        }

        if (start >= 0 && end > 0 && end > start)
        {
            config.packageName = path.substring(start, end);
        }
        else
        {
            config.packageName = null;
        }

        config.xsdFile = xsdFile;
        config.checkExist = checkExist;

        // The parser receives the path and file name as passed in, not the resolved location.
        parser = new XSDParser(path, xsdFile);
    }

    /**
     * Derives the class name from the XSD file name and caches it. The name is the text before the
     * last underscore, or before the last dot when there is no underscore: "Ab_V1.xsd" and
     * "Ab.xsd" both give "Ab". A name with neither character makes substring throw.
     */
    private String getJavaFile(String xsdFile)
    {
        String javaFile = xsdFileName2JavaFileName.get(xsdFile);
        if (javaFile == null)
        {
            int end = xsdFile.lastIndexOf("_");
            javaFile = xsdFile.substring(0, (end == -1 ? xsdFile
                    .lastIndexOf(".") : end));
            xsdFileName2JavaFileName.put(xsdFile, javaFile);
        }

        return javaFile;
    }

    /**
     * Returns the single buffer for an XSD file. On first use it creates the buffer with the
     * package line, an optional class comment and the class header. Later calls ignore
     * extendFromBaseObject and annotation, so the first caller for a file decides whether its
     * class extends AbsObjectToXml.
     */
    private StringBuilder getJavaCodeBuffer(String xsdFile,
            boolean extendFromBaseObject, String annotation)
    {
        StringBuilder code = codes.get(xsdFile);
        if (code == null)
        {
            code = new StringBuilder();

            // Slashes in the package path become dots; an empty or null package leaves the class
            // in the default package.
            if (config.packageName != null && !"".equals(config.packageName))
            {
                code.append("package ")
                        .append(config.packageName.replaceAll("/", "."))
                        .append(";\n\n");
            }

            if (annotation != null)
            {
                code.append(annotation);
            }

            code.append("@SuppressWarnings(\"unused\")\n");
            code.append("public class ").append(getJavaFile(xsdFile));
            if (extendFromBaseObject)
            {
                code.append(" extends ").append(AbsObjectToXml.class.getName());
            }
            code.append("{\n");

            codes.put(xsdFile, code);
        }

        return code;
    }

    /**
     * Order matters here. The schema must be parsed before the root type is looked up, and the
     * root type must be re-keyed before generateCode(rootName) looks it up under rootName.
     */
    public void generateCode(String rootComplexName, String rootName,
            GenerateType generateType) throws Exception
    {
        System.out.println("开始解析XSD文件......");
        this.parser.parseXSD();

        System.out.println("开始生成Java代码......\n");

        processRootComplex(rootComplexName, rootName);
        
        generateCode(rootName);
        saveToFile(generateType);
    }

    /**
     * Re-keys the root complex type under rootName, so that its generated method is named
     * rootName, and gives it the root attributes. When rootComplexName is null the parser's own
     * root is used. The type looked up must exist, because the result is dereferenced at once.
     */
    private void processRootComplex(String rootComplexName, String rootName) throws Exception
    {
        // 去除根complexName
        ComplexTypeInfo rootComplex = parser.complexIndex
                .remove(rootComplexName == null ? parser.getRootComplex()
                        : rootComplexName);

        //组装根结点的属性,其中gen为生成代码中根结点方法的参数
        rootComplex.attrubte = new StringBuilder()
                .append("\" xsi:type=\\\"").append(rootComplex.name)
                .append("\\\" xmlbh=\\\"\").append(gen.getXmlbh()).append(\"\\\"\").append(\" bbh=\\\"\").append(gen.getXmlbbh()).append(\"\\\" xmlmc=\\\"\"")
                .append(").append(gen.getXmlmc()).append(")
                .append("\"\\\" xsi:schemaLocation=\\\"http://www.chinatax.gov.cn/dataspec/ ")
                .append(config.xsdFile)
                .append("\\\" xmlns=\\\"http://www.chinatax.gov.cn/dataspec/\\\" xmlns:xsi=\\\"http://www.w3.org/2001/XMLSchema-instance\\\"\"")
                .toString();

        rootComplexName = rootName;
        // The attribute text is a Java fragment placed inside .append(...) of the generated root
        // method, and it reads gen. In main, rootName and config.rootComplexName are the same
        // name, so the renamed method is the one that receives gen.
        rootComplex.name = rootName;

        parser.complexIndex.put(rootComplex.name, rootComplex);
    }

    /**
     * 处理所有的复合结点
     */
    private void processComplexTypes() throws Exception
    {
        // Runs over every complex type, the root included, in the iteration order of complexIndex.
        for (ComplexTypeInfo complexType : parser.complexIndex.values())
        {
            processComplexType(complexType);
        }
    }

    /**
     * 将一个复合结点写成Java静态方法,根据复合结点的类型(Map或List)将obj强制转换后输出XML<br>
     * 如:
     * 
     * <pre>
     * public static void complexTypeName(StringBuilder xml,String name,Object obj){
     * 	java.util.Map&lt;?,?&gt; map = (java.util.Map&lt;?,?&gt;) obj;
     * 
     * 	if(obj==null || map.isEmpty()){
     * 		...
     * 		return;
     * 	}
     * 
     * 	Object temp=&quot;&quot;;
     * 	xml.append(&quot;&lt;&quot;).append(name).append(&quot;&gt;&quot;);
     * 	...
     * 	xml.append(&quot;&lt;/&quot;).append(name).append(&quot;&gt;&quot;);
     * }
     * </pre>
     * 
     * @param complexType
     *            复合结点
     * @throws Exception
     */
    private void processComplexType(ComplexTypeInfo complexType)
            throws Exception
    {
        // Each type's method goes into the buffer of that type's own XSD file, so types from
        // another XSD end up in a separate class.
        StringBuilder code = getJavaCodeBuffer(complexType.xsdFile, false,
                null);

        // 方法的documentation
        code.append("/**\n").append(complexType.xsdFile);
        // An annotation equal to the quoted text "null", in any letter case, is left out of the
        // comment.
        if (complexType.annotation != null
                && !"\"null\"".equalsIgnoreCase(complexType.annotation))
        {
            code.append(" -> ").append(complexType.annotation);
        }
        code.append("\n*/\n");
        code.append("public static void ").append(complexType.name)
                .append("(");

        // Only the method named after config.rootComplexName takes gen, the instance of the main
        // class whose getXmlbh, getXmlbbh and getXmlmc the root attributes read.
        if (complexType.name.equals(config.rootComplexName))
        {
            // 根结点方法额外接收当前对象,用于输出根结点属性
            code.append(getJavaFile(complexType.xsdFile))
                    .append(" gen,");
        }

        code.append(
                "StringBuilder xml,String name,Object obj){\n");

        // 复合结点类型
        boolean isMap = true;
        // Only Map and List types are supported. Map types read their children by name, and List
        // types loop over their items.
        if (complexType.type.equals("Map"))
        {
            code.append("java.util.Map<?,?> map = (java.util.Map<?,?>) obj;\n\n");
            isMap = true;
        }
        else if (complexType.type.equals("List"))
        {
            code.append("java.util.List<?> list = (java.util.List<?>) obj;\n\n");
            isMap = false;
        }
        else
        {
            throw new Exception("不支持的ComplexType:" + complexType.type);
        }

        // 对传入的复合参数空引用判断
        code.append("if(obj==null || ").append(isMap ? "map" : "list")
                .append(".isEmpty()){\n");
        // A null or empty value gives a self-closing element, unless emptyDelete asks for nothing
        // at all; in both cases the method returns early.
        if (!complexType.emptyDelete)
        {
            code.append("xml.append(\"<\")")
                    .append(".append(name).append(\"/>\");\n");
        }
        code.append("return;\n");
        code.append("}\n\n");

        // temp is the scratch variable that the child snippets below assign and read.
        code.append("Object temp=\"\";\n");

        // 组装本复合结点属性
        code.append("xml.append(\"<\")").append(".append(name)");
        // attrubte is set only on the root type, so other elements are opened without attributes.
        code.append(complexType.attrubte == null ? "" : ".append("
                + complexType.attrubte + ")");
        code.append(".append(\">\");\n\n");

        if (isMap)
        {
            for (ElementTypeInfo subElementType : complexType.subElements)
            {
                ElementTypeInfo simpleType = parser.typeIndex
                        .get(subElementType.type);
                // A child whose type is neither a known simple type nor xs:anySimpleType goes the
                // complex route. processComplexTypeMap still falls back to simple output when the
                // type is not a known complex type either.
                if (simpleType == null
                        && !"xs:anySimpleType".equals(subElementType.type))
                {
                    // 子结点为复合类型
                    processComplexTypeMap(code, complexType, subElementType);
                }
                else
                {
                    // 简单类型处理
                    code.append("temp = map.get(\"").append(subElementType.name)
                            .append("\");\n");
                    processSimpleType(code, subElementType);
                }
            }
        }
        else
        {
            processComplexTypeList(code, complexType);
        }

        // 复合结点闭合标签
        code.append("\nxml.append(\"</\")").append(".append(name)")
                .append(".append(\">\");\n");
        code.append("}\n\n");
    }

    /**
     * 处理Map类型的复合结点
     *
     * @param code
     * @param complexType
     * @param subElementType
     * @throws Exception
     */
    private void processComplexTypeMap(StringBuilder code,
            ComplexTypeInfo complexType, ElementTypeInfo subElementType)
            throws Exception
    {
        // 复合类型子节点 为Map录入方式
        boolean isComplexType = parser.complexIndex
                .containsKey(subElementType.type);
        // This lookup uses the child's element name, not its type. It finds a complex type
        // registered under that name, and that type decides how the value is passed.
        ComplexTypeInfo subComplexType = parser.complexIndex
                .get(subElementType.name);

        // parameter is the Java expression passed as obj to the child's method.
        String parameter = null;

        // Example: a non-abstract child "mx" whose named type is a List receives map.get("mx"). An
        // abstract child receives the value stored under the name of that list's first sub-element
        // instead.
        if (subComplexType != null && subComplexType.type.equals("List"))
        {
            // 子complex为List录入方式,抽象结点取其第一个子元素的值
            if (subElementType.isAbstractNode)
            {
                ComplexTypeInfo subComplexTypeInfo = parser.complexIndex.get(subElementType.name);
                parameter = "map.get(\""
                        + subComplexTypeInfo.subElements.get(0).name + "\")";
            }
            else
            {
                parameter = "map.get(\"" + subElementType.name + "\")";
            }
        }
        else
        {
            // 为下一个complex，采用Map录入方式
            parameter = subElementType.isAbstractNode ? "map" : "map.get(\""
                    + subElementType.name + "\")";
        }

        // Outside the List case, an abstract child receives the parent's own map, so its fields
        // are read from the same level; a regular child receives map.get(name).
        if (isComplexType)
        {
            if (config.checkExist
                    && !parser.complexIndex.containsKey(subElementType.type))
            {
                throw new Exception("不存在类型为" + subElementType.type
                        + "的ComplexType");
            }
            // Emits a call such as Cls.mxType(xml,"mx",map.get("mx")), where Cls is the class for
            // the XSD file in which the child was declared.
            code.append(getJavaFile(subElementType.xsdFile)).append(".")
                    .append(subElementType.type)
                    .append("(xml,\"").append(subElementType.name)
                    .append("\",").append(parameter).append(");\n");
        }
        else
        {
            // 简单类型处理
            code.append("temp = map.get(\"").append(subElementType.name)
                    .append("\");\n");
            processSimpleType(code, subElementType);
        }
    }

    /**
     * 处理List类型的复合类型
     *
     * @param code
     * @param complexType
     * @throws Exception
     */
    private void processComplexTypeList(StringBuilder code,
            ComplexTypeInfo complexType) throws Exception
    {
        // Only the first sub-element is used: it describes one item, and any further sub-elements
        // are ignored.
        List<ElementTypeInfo> subElementTypes = complexType.subElements;

        // self-defined复合类型,第一个子元素是实际的明细数据
        ElementTypeInfo subElementType = subElementTypes.get(0);
        boolean isComplexType = parser.complexIndex
                .containsKey(subElementType.type);
        // List类型复合类型
        if (complexType.name.equals(config.rootComplexName))
        {
            // A List root is rejected; toXML always passes a Map to the root method.
            throw new Exception("根结点" + complexType.name + "不能是List类型");
        }

        if (parser.abstractNodeList.contains(complexType.name))
        {
            throw new Exception("结点" + complexType.name + "不能是虚结点");
        }

        // List类型子元素 为 for循环进行录入
        code.append("for(int i=0;i<list.size();i++){\n");
        // Each item is put in temp. A complex item type gets one child method call per item, and a
        // simple item type gets one complete element per item; both are named after the item
        // element.
        code.append("temp = list.get(i);\n");
        // 重新组合结点，一般只有一个子复合结点
        if (isComplexType)
        {
            if (config.checkExist
                    && !parser.complexIndex.containsKey(subElementType.type))
            {
                throw new Exception("不存在类型为" + subElementType.type
                        + "的ComplexType");
            }
            code.append(getJavaFile(subElementType.xsdFile)).append(".")
                    .append(subElementType.type).append("(xml,\"")
                    .append(subElementType.name).append("\"")
                    .append(",temp);\n");
        }
        else
        {
            processSimpleType(code, subElementType);
        }

        code.append("}\n\n");
    }

    /**
     * 生成简单类型结点的输出代码
     * 
     * @param code
     *            Java源代码
     * @param subElementType
     *            本结点的信息
     * @throws Exception
     */
    private void processSimpleType(StringBuilder code,
            ElementTypeInfo subElementType) throws Exception
    {
        // With checkExist set, an unknown simple type fails generation here; xs:anySimpleType is
        // always accepted.
        if (config.checkExist
                && !parser.typeIndex.containsKey(subElementType.type)
                && !"xs:anySimpleType".equals(subElementType.type))
        {
            throw new Exception("不存在类型为" + subElementType.type
                    + "的SimpleType");
        }

        // 简单类型
        if (subElementType.emptyDelete)
        {
            // emptyDelete: a null or empty-string value writes nothing. temp goes through
            // StringBuilder.append(Object), so non-string values are written in their toString
            // form.
            code.append("if(temp != null && !\"\".equals(temp)){\n");
            code.append("xml.append(\"<").append(subElementType.name)
                    .append(">\")");
            code.append(".append(temp)");
            code.append(".append(\"</").append(subElementType.name)
                    .append(">\");\n");
            code.append("}\n\n");
        }
        else if (subElementType.nillable)
        {
            // nillable: an empty value becomes <name xsi:nil="true"></name>, and any other value
            // becomes <name>value</name>.
            code.append("if(temp == null || \"\".equals(temp)){\n");
            code.append("xml.append(\"<").append(subElementType.name)
                    .append(" xsi:nil=\\\"true\\\">\");\n");
            code.append("}else{\n");
            code.append("xml.append(\"<").append(subElementType.name)
                    .append(">\")").append(".append(temp);\n");
            code.append("}\n");
            code.append("xml.append(\"</").append(subElementType.name)
                    .append(">\");\n\n");
        }
        else
        {
            // Default case: the element is always written, and it is left empty when there is no
            // value.
            code.append("xml.append(\"<").append(subElementType.name)
                    .append(">\");");
            code.append(
                    "if(temp!=null && !\"\".equals(temp)) {\n")
                    .append("xml.append(temp);}");
            // Unless the name is enabled in IgnoreCheckNullList, an empty value throws
            // IllegalArgumentException at run time while the static AbsObjectToXml.checkNull flag
            // is true.
            if (!config.inIgnoreCheckNullList(subElementType.name))
            {
                // 值不允许为空
                code.append("else if(").append(AbsObjectToXml.class.getName())
                        .append(".checkNull){\n");
                // checkNull为true时抛异常
                code.append(
                        "throw new IllegalArgumentException(\"结点")
                        .append(subElementType.name).append("不允许为空\");");
                code.append("}\n");
            }
            code.append("xml.append(\"</")
                    .append(subElementType.name).append(">\");\n\n");
        }
    }

    /**
     * 生成统一的toXML()方法
     * 
     * @param rootName
     *            根结点名称
     * @throws Exception
     */
    private void generateCode(String rootName) throws Exception
    {
        // The lookup uses rootName, which works only after processRootComplex has re-keyed the
        // root type.
        String annotation = "/**\n" + this.parser.complexIndex.get(rootName).annotation
                + "\n*/\n";
        // This buffer must be created before processComplexTypes runs. Buffers are made once per
        // XSD file, so if a type from config.xsdFile were processed first, its class would be
        // created without the extends clause and the comment.
        StringBuilder code = getJavaCodeBuffer(config.xsdFile, true, annotation);

        // 生成入口的toXML方法
        code.append(
                "public String toXML(java.util.Map<?, ?> map) {\n");
        // toXML delegates to the root method, passing this as gen and the map as the root value.
        code.append(rootName).append("(this,xml,\"").append(rootName)
                .append("\", map);\n");
        code.append("return xml.toString();\n");
        code.append("}\n");

        // 生成所有子结点的处理方法
        processComplexTypes();

        // 生成该类对应的xsd文件名称
        code.append(
                "public String getXSDFileName(){\nreturn ")
                .append("\"").append(config.xsdFile).append("\";}\n");

        // 生成该类对应的xmlbh
        int start = config.xsdFile.indexOf("_") + 1;
        // xmlbh is the text between the first underscore and the next one: "X_ab_V12.xsd" gives
        // "ab". No upper-casing is done here.
        int end = config.xsdFile.indexOf("_", start);
        code.append(
                "public String getXmlbh(){\nreturn ")
                .append("\"").append(config.xsdFile.substring(start, end))
                .append("\";}\n");

        // 生成该类对应的xmlbbh
        start = config.xsdFile.lastIndexOf("_") + 2;
        // xmlbbh skips the last underscore and the character after it, then reads up to the last
        // dot: "X_ab_V12.xsd" gives "12".
        end = config.xsdFile.lastIndexOf(".");
        code.append(
                "public String getXmlbbh(){\nreturn ")
                .append("\"").append(config.xsdFile.substring(start, end))
                .append("\";}\n");

        // 生成该类对应的xmlmc
        code.append(
                "public String getXmlmc(){\nreturn ")
                .append("\"").append(this.parser.complexIndex.get(rootName).annotation)
                .append("\";}\n");
    }

    /**
     * 将整个Java源代码写入到目标文件,每个xsd文件对应一个java类
     * 
     * @throws Exception
     */
    private void saveToFile(GenerateType generateType) throws Exception
    {
        for (Map.Entry<String, StringBuilder> code : codes.entrySet())
        {
            String xsdFile = code.getKey();
            
            // PUBLIC keeps only files enabled in PublicXSDFileList, PRIVATE skips exactly those
            // files, and ALL writes every buffer.
            if ((generateType == GenerateType.PUBLIC && !config.inPublicXSDFileList(xsdFile))
                    || (generateType == GenerateType.PRIVATE && config.inPublicXSDFileList(xsdFile)))
            {
                continue;
            }
            
            // The target path is javaSrcDir, then the package path with its slashes as given, then
            // the class name, e.g. .../xsd/com/a/xsd/Ab.java. FileWriter does not create
            // directories, so they must already exist.
            StringBuilder javaFileName = new StringBuilder(config.javaSrcDir);
            if (config.packageName != null)
            {
                javaFileName = javaFileName.append(config.packageName).append(
                        File.separator);
            }
            javaFileName.append(getJavaFile(xsdFile)).append(".java");
            // The closing brace of the class is added only now, so code appended to a buffer after
            // this point would fall outside the class.
            code.getValue().append("\n}");

            FileWriter writer = new FileWriter(javaFileName.toString());
            writer.write(code.getValue().toString());
            writer.close();

            System.out.println("成功生成Java源代码文件:" + javaFileName);
        }
    }

    /**
     * main方法的参数(少于5个时从控制台读取)
     * <ol>
     * <li>参数1:XSD文件所在目录</li>
     * <li>参数2:XSD文件名</li>
     * <li>参数3:根结点名</li>
     * <li>参数4:是否检查类型是否定义,如:true或false</li>
     * <li>参数5:存放Java文件的目录</li>
     * <li>参数6:可选,代码生成类型PUBLIC、PRIVATE或ALL,默认为PRIVATE</li>
     * </ol>
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        String dir = null;
        String file = null;
        String checkExists = null;
        String javaSrcDir = "xsd";
        String rootNodeName = null;
        
        String generateType;
        
        // With fewer than five arguments, every value is read from the console and any arguments
        // given are ignored.
        if (args.length < 5)
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    System.in));
            System.out.println("请输入相关参数:");
            System.out.println("XSD文件所在目录(根目录为工程编译输出目录，默认值:/):");
            dir = reader.readLine();
            if (dir == null)
            {
                System.err.println("XSD文件所在目录不能为空");
                return;
            }
            dir = dir.trim();
            // An empty answer becomes "/", the class path root named as the default in the prompt.
            if (!dir.endsWith("/") && !dir.endsWith("\\"))
            {
                dir += "/";
            }

            System.out.println("XSD文件名:");
            file = reader.readLine();
            if (file == null)
            {
                System.err.println("XSD文件名不能为空");
                return;
            }
            file = file.trim();

            System.out.println("根结点名(默认值:taxML)");
            rootNodeName = reader.readLine();
            // null means the end of input; an empty line instead takes the default taxML below.
            if (rootNodeName == null)
            {
                System.err.println("根结点名不能为空");
                return;
            }
            rootNodeName = rootNodeName.trim();
            if ("".equals(rootNodeName))
            {
                rootNodeName = "taxML";
            }

            System.out.println("是否检查类型是否存在(默认值:true):");
            checkExists = reader.readLine();
            if (checkExists == null)
            {
                checkExists = "true";
            }
            checkExists = checkExists.trim();
            if ("".equals(checkExists))
            {
                checkExists = "true";
            }

            System.out.println("存放Java文件的目录(默认值:xsd):");
            javaSrcDir = reader.readLine();
            if (javaSrcDir == null)
            {
                javaSrcDir = "xsd";
            }
            javaSrcDir = javaSrcDir.trim();
            if ("".equals(javaSrcDir))
            {
                javaSrcDir = "xsd";
            }
            
            System.out.println("代码生成类型(private:仅生成非公共XSD的代码，public:仅生成公共XSD的代码，all:生成全部代码):");
            generateType = reader.readLine();
            // Only the end of input defaults to private. An empty line stays empty, and
            // GenerateType.valueOf then throws IllegalArgumentException, as it does for any text
            // other than public, private or all in any letter case.
            if(generateType == null)
            {
                generateType = "private";
            }
            generateType = generateType.toUpperCase();
        }
        else
        {
            dir = args[0];
            file = args[1];
            rootNodeName = args[2];
            checkExists = args[3];
            javaSrcDir = args[4];
            
            // The sixth argument is optional and is upper-cased, so any letter case is accepted.
            if(args.length >= 6)
            {
                generateType = args[5].toUpperCase();
            }
            else
            {
                generateType = "PRIVATE";
            }
        }

        // Boolean.parseBoolean treats anything other than "true", in any letter case, as false.
        XSDCodeGenerater gcUtil = new XSDCodeGenerater(dir, file, rootNodeName, Boolean
                .parseBoolean(checkExists), javaSrcDir);
        // Passing null as the root complex name lets the parser choose the root type. rootNodeName
        // then names both the generated root method and config.rootComplexName.
        gcUtil.generateCode(null, rootNodeName, GenerateType.valueOf(generateType));
    }
}

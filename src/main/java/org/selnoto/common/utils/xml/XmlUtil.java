/*
 * Converts objects to and from XML with XStream, building a fresh XStream on each call so no
 * configuration carries over between calls. Alias maps give XML element names for classes. When
 * reading, XStream's default security setup plus a package wildcard for each given class limits
 * which types may be created. Writing can produce indented or compact output.
 */
package org.selnoto.common.utils.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/**
 * XML 相关的工具类
 *
 */
public class XmlUtil 
{  
    /**
     * 转换成xml
     * @param obj
     * @param aliasClassName
     * @param autodetectAnnotations
     * @return
     */
    public static String toXML(Object obj, Map<String, Class> aliasClassName, boolean autodetectAnnotations) {
        // Delegates with formatting on, so the result is the indented form from XStream.toXML.
        return toXML(obj, aliasClassName, autodetectAnnotations, true);
    }

    /**
     * 转换成xml
     * @param obj
     * @param aliasClassName
     * @param autodetectAnnotations
     * @param xmlFormatted xml是否要格式化
     * @return
     */
    public static String toXML(Object obj, Map<String, Class> aliasClassName, boolean autodetectAnnotations, boolean xmlFormatted) {
        // A null object is rejected before any XStream work, while a null alias map is accepted
        // and skipped.
        if (obj == null) throw new IllegalArgumentException("obj 不能为空");
        XStream xStream = new XStream();
        if (aliasClassName != null) {
            for (Map.Entry<String, Class> entry : aliasClassName.entrySet()) {
                xStream.alias(entry.getKey(), entry.getValue());
            }
        }
        // The flag is forwarded only when true, and false leaves XStream's default of not scanning
        // annotations.
        if (autodetectAnnotations) {
            xStream.autodetectAnnotations(autodetectAnnotations);
        }
        if (xmlFormatted) {
            return xStream.toXML(obj);
        }
        Writer writer = new StringWriter();
        // CompactWriter writes the same tree without indentation or line breaks, e.g.
        // <a><b>1</b></a> on one line.
        xStream.marshal(obj, new CompactWriter(writer));
        return writer.toString();
    }
    
    /**
     * 把xml转成对象
     * 
     * @param strXML
     * @param aliasClassName
     * @param autodetectAnnotations
     * @return
     */
    public static Object fromXML(String strXML,  Map<String, Class> aliasClassName, boolean autodetectAnnotations) {
        if (strXML == null) throw new IllegalArgumentException("strXML 不能为空");
        XStream xStream = new XStream();
        //只允许反序列化基本类型与别名中给出的类所在包中的类
        XStream.setupDefaultSecurity(xStream);
        if (aliasClassName != null) {
            for (Map.Entry<String, Class> entry : aliasClassName.entrySet()) {
                xStream.alias(entry.getKey(), entry.getValue());
                // Each alias also permits its class's whole package, so an entry "order" mapped to
                // a class in package p.q allows every p.q.* type.
                xStream.allowTypesByWildcard(new String[]{entry.getValue().getPackageName() + ".*"});
            }
        }
        if (autodetectAnnotations) {
            xStream.autodetectAnnotations(autodetectAnnotations);
        }
        return xStream.fromXML(strXML);
    }
    
    
    public static Object fromXML(String xml, Class clazz) {  
        XStream xstream = new XStream();  
        //只允许反序列化基本类型与给出的类所在包中的类
        XStream.setupDefaultSecurity(xstream);
        // A null clazz fails here with NullPointerException, since nothing checks it first.
        xstream.allowTypesByWildcard(new String[]{clazz.getPackageName() + ".*"});
        // Elements with no matching field are skipped instead of aborting the read.
        xstream.ignoreUnknownElements();  
        // Registers clazz's annotations before parsing so its root element alias is already known.
        xstream.processAnnotations(clazz);  
        xstream.autodetectAnnotations(true);  
        return xstream.fromXML(xml);  
    }  
    
    
}

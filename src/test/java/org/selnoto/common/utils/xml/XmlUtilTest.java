/*
 * Round-trips objects through XmlUtil's XStream wrapper. The third argument turns on annotation
 * processing, the optional fourth turns pretty printing off, and without it the output is indented
 * by two spaces. Reading is restricted to the given aliased or annotated types; any other class
 * name is refused with ForbiddenClassException, and unknown child elements are ignored.
 */
package org.selnoto.common.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.security.ForbiddenClassException;

public class XmlUtilTest {

    @XStreamAlias("order")
    public static class Order {
        @XStreamAsAttribute
        private String code;
        @XStreamAlias("amount")
        private int total;
    }

    public static class Plain {
        private String name;
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void toAndFromXml() {
        Order order = new Order();
        order.code = "A1";
        order.total = 5;
        // The annotations set the root name "order", put code as an attribute and rename total to
        // amount.
        assertEquals("<order code=\"A1\">\n  <amount>5</amount>\n</order>", XmlUtil.toXML(order, null, true));
        assertEquals("<order code=\"A1\"><amount>5</amount></order>", XmlUtil.toXML(order, null, true, false));

        Plain plain = new Plain();
        plain.name = "n";
        // Without annotations, the alias map supplies the root element name and the allowed type
        // for reading.
        Map<String, Class> aliases = Collections.singletonMap("plain", Plain.class);
        String xml = XmlUtil.toXML(plain, aliases, false, false);
        assertEquals("<plain><name>n</name></plain>", xml);
        assertEquals("n", ((Plain) XmlUtil.fromXML(xml, aliases, false)).name);
        String other = "<com.yonyou.cpu.commons.domain.bpm.ApproveRestVO/>";
        // Both read paths refuse a class that is neither aliased nor the given type.
        assertThrows(ForbiddenClassException.class, () -> XmlUtil.fromXML(other, aliases, false));
        assertThrows(ForbiddenClassException.class, () -> XmlUtil.fromXML(other, Order.class));

        // The unknown element "extra" is skipped instead of failing the read.
        Order read = (Order) XmlUtil.fromXML("<order code=\"B2\"><amount>7</amount><extra>x</extra></order>", Order.class);
        assertEquals("B2", read.code);
        assertEquals(7, read.total);
    }
}

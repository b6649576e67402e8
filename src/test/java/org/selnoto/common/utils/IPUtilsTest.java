/*
 * Checks IP wildcard matching and how the client and server addresses are taken from a servlet
 * request. In the patterns, '?' stands for exactly one character and '*' for any run, including
 * none. For the client address, proxy headers are tried in the order X-Real-IP, x-forwarded-for,
 * Proxy-Client-IP, WL-Proxy-Client-IP, with "unknown" skipped, and the remote address is the
 * fallback.
 */
package org.selnoto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class IPUtilsTest {

    @Test
    public void isMatchWildcard() {
        assertTrue(IPUtils.isMatchWildcard("10.1.1.25", "10.1.1.25"));
        assertFalse(IPUtils.isMatchWildcard("10.1.2.*", "10.1.1.25"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.*", "10.1.1.25"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.*", "10.1.10.5"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.?", "10.1.1.7"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.?", "10.1.1.25"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.??", "10.1.1.25"));
        // "??" needs exactly two characters, so a three-digit last octet fails.
        assertFalse(IPUtils.isMatchWildcard("10.1.1.??", "10.1.1.250"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.2*", "10.1.1.250"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.3*", "10.1.1.250"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.*5", "10.1.1.125"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.?5", "10.1.1.25"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.?5", "10.1.1.125"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.???", "10.1.1.125"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.*2*", "10.1.1.125"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.*3*", "10.1.1.125"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.1?5", "10.1.1.125"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.1?5", "10.1.1.15"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.1*5", "10.1.1.15"));
        assertTrue(IPUtils.isMatchWildcard("10.1.1.12?", "10.1.1.125"));
        assertFalse(IPUtils.isMatchWildcard("10.1.1.13?", "10.1.1.125"));
    }

    @Test
    public void getClientIpAddr() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("127.0.0.9");
        request.setLocalAddr("127.0.0.2");
        // With no headers, the remote address is the client and the local address is the server.
        assertEquals("127.0.0.9", IPUtils.getClientIpAddr(request));
        assertEquals("127.0.0.2", IPUtils.getServerIpAddr(request));
        request.addHeader("WL-Proxy-Client-IP", "127.0.0.5");
        assertEquals("127.0.0.5", IPUtils.getClientIpAddr(request));
        request.addHeader("Proxy-Client-IP", "127.0.0.4");
        assertEquals("127.0.0.4", IPUtils.getClientIpAddr(request));
        request.addHeader("x-forwarded-for", "127.0.0.3");
        assertEquals("127.0.0.3", IPUtils.getClientIpAddr(request));
        request.addHeader("X-Real-IP", "unknown");
        // An "unknown" X-Real-IP is skipped, so the next header in order wins.
        assertEquals("127.0.0.3", IPUtils.getClientIpAddr(request));
        MockHttpServletRequest real = new MockHttpServletRequest();
        real.addHeader("X-Real-IP", "127.0.0.1");
        real.addHeader("x-forwarded-for", "127.0.0.3");
        assertEquals("127.0.0.1", IPUtils.getClientIpAddr(real));
        real.setRemoteAddr("203.0.113.7");
        // Once the remote address is outside 127.x, it is returned ahead of the headers.
        assertEquals("203.0.113.7", IPUtils.getClientIpAddr(real));
    }
}

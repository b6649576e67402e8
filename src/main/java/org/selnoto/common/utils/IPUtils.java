/*
 * Matches IPv4-style address patterns that use ? and * wildcards, and reads the client and server
 * addresses of a servlet request. isMatchWildcard compares everything up to the last dot literally
 * and applies wildcards only to the final segment, which may be at most three characters long.
 * getClientIpAddr first asks isProxyAddr whether forwarding headers may be read at all, and
 * otherwise uses the socket's remote address.
 */
package org.selnoto.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * IP Util
 *
 */
public class IPUtils {

    /**
     * 根源IP，目标IP 是否匹配通配符
     *  通配符"?"代表任意1个字符
     *  通配符"*"代表任意0-N个字符
     * @param sourceIP
     * @param targetIP
     * @return
     */
    public static boolean isMatchWildcard(String sourceIP, String targetIP) {
        //只说一下特殊情况的优化
        boolean prefix =
                targetIP.startsWith(sourceIP.substring(0, sourceIP.lastIndexOf(".") + 1));
        // The prefix is the source up to and including its last dot, e.g. "192.168.1." for
        // "192.168.1.*", and the target must start with it. A source with no dot gives an empty
        // prefix, which every target starts with, so the whole strings are then compared as last
        // segments.
        if (!prefix) {
            return false;
        }
        // Last segments are taken after the final dot. An exact match, e.g. "25" against "25",
        // succeeds before any wildcard handling.
        String sourceLastMask = sourceIP.substring(sourceIP.lastIndexOf(".") + 1);
        String targetLastMask = targetIP.substring(targetIP.lastIndexOf(".") + 1);
        //完全相等肯定支持管控
        if (sourceLastMask.equals(targetLastMask)) {
            return true;
        }
        // The pattern length picks the case. A pattern longer than three characters that is not an
        // exact match falls through to false.
        switch (sourceLastMask.length()) {
            case 1:
                //*是支持安全管控的
                if (sourceLastMask.equals("*")) {
                    return true;
                }
                //非重复的?号 支持目标内非重复一个字符
                else if (sourceLastMask.equals("?")) {
                    // A lone ? matches exactly one character, e.g. "7" but not "17".
                    if (targetLastMask.length() == 1) {
                        return true;
                    }
                }
                break;
            case 2:
                //**可以管控
                if (sourceLastMask.equals("**") || sourceLastMask.equals("*?") || sourceLastMask.equals("?*")) {
                    return true;
                } else if (sourceLastMask.equals("??")) {
                    if (targetLastMask.length() == 2) {
                        return true;
                    }
                } else if (sourceLastMask.startsWith("*")) {
                    // One * plus a literal: "*5" matches any segment ending in 5, such as "25" or
                    // "255".
                    String n = sourceLastMask.substring(1);
                    return targetLastMask.endsWith(n);
                } else if (sourceLastMask.endsWith("*")) {
                    String n = sourceLastMask.substring(0, 1);
                    return targetLastMask.startsWith(n);
                } else if (sourceLastMask.startsWith("?")) {
                    String n = sourceLastMask.substring(1);
                    // With ?, the target must be exactly two characters, so "?5" matches "25" but
                    // not "255".
                    return (targetLastMask.length() == 2) && targetLastMask.endsWith(n);
                } else if (sourceLastMask.endsWith("?")) {
                    String n = sourceLastMask.substring(0, 1);
                    return (targetLastMask.length() == 2) && targetLastMask.startsWith(n);
                }
                break;
            case 3:
                //字符*，表示命令目标IP从出现该字符的位置开始，作为token间的间隔，命令所有主机与受管控IP的值相同
                String s1 = sourceLastMask.substring(0, 1);
                // s1, s2 and s3 are the three pattern characters. The branches below go from
                // all-wildcard patterns to two-wildcard and then single-wildcard shapes, and the
                // first shape that fits decides the result.
                String s2 = sourceLastMask.substring(1, 2);
                String s3 = sourceLastMask.substring(2, 3);
                if (sourceLastMask.equals("***") || sourceLastMask.equals("**?") || sourceLastMask.equals("*?*") || sourceLastMask.equals("?**")) {
                    return true;
                } else if (sourceLastMask.equals("??*") || sourceLastMask.equals("?*?") || sourceLastMask.equals("*??")) {
                    if (targetLastMask.length() >= 2) {
                        return true;
                    }
                } else if (sourceLastMask.equals("???")) {
                    if (targetLastMask.length() == 3) {
                        return true;
                    }
                } else if (s1.equals("*") && s2.equals("*")) {
                    // Two stars and a literal test only where the literal is: "**5" needs a
                    // segment ending in 5, "*5*" one containing 5, and "5**" one starting with 5.
                    if (targetLastMask.endsWith(s3)) {
                        return true;
                    }
                } else if (s1.equals("*") && s3.equals("*")) {
                    if (targetLastMask.indexOf(s2) > -1) {
                        return true;
                    }
                } else if (s2.equals("*") && s3.equals("*")) {
                    if (targetLastMask.startsWith(s1)) {
                        return true;
                    }
                } else if (s1.equals("?") && s2.equals("?")) {
                    // With two ?, the target must be exactly three characters, e.g. "??5" matches
                    // "125" but not "15".
                    if (targetLastMask.length() == 3 && targetLastMask.endsWith(s3)) {
                        return true;
                    }
                } else if (s1.equals("?") && s3.equals("?")) {
                    if (targetLastMask.length() == 3 && targetLastMask.substring(1, 2).equals(s2)) {
                        return true;
                    }
                } else if (s2.equals("?") && s3.equals("?")) {
                    if (targetLastMask.length() == 3 && targetLastMask.startsWith(s1)) {
                        return true;
                    }
                } else if (s1.equals("*") && s2.equals("?")) {
                    if (targetLastMask.length() >= 2 && targetLastMask.endsWith(s3)) {
                        return true;
                    }
                } else if (s1.equals("?") && s2.equals("*")) {
                    if (targetLastMask.length() >= 2 && targetLastMask.endsWith(s3)) {
                        return true;
                    }
                } else if (s1.equals("*") && s3.equals("?")) {
                    // The last target character is dropped to absorb the ?, and the rest must end
                    // with the literal. For "*5?" against "152", "15" is left, which ends in 5.
                    String n = targetLastMask.substring(0, targetLastMask.length() - 1);//去尾部
                    if (n.endsWith(s2)) {
                        return true;
                    }
                } else if (s1.equals("?") && s3.equals("*")) {
                    // The first target character is dropped for the ?, and the rest must start
                    // with the literal. For "?5*" against "157", "57" is left.
                    String n = targetLastMask.substring(1);//去头部
                    if (n.startsWith(s2)) {
                        return true;
                    }
                } else if (s2.equals("*") && s3.equals("?")) {
                    if (targetLastMask.length() >= 2 && targetLastMask.startsWith(s1)) {
                        return true;
                    }
                } else if (s2.equals("?") && s3.equals("*")) {
                    if (targetLastMask.length() >= 2 && targetLastMask.startsWith(s1)) {
                        return true;
                    }
                } else if (s1.equals("*")) {
                    // One * and two literals: "*25" needs a segment ending in 25, "1*5" one
                    // starting with 1 and ending with 5, and "12*" one starting with 12.
                    if (targetLastMask.endsWith(s2 + s3)) {
                        return true;
                    }
                } else if (s2.equals("*")) {
                    if (targetLastMask.startsWith(s1) && targetLastMask.endsWith(s3)) {
                        return true;
                    }
                } else if (s3.equals("*")) {
                    if (targetLastMask.startsWith(s1 + s2)) {
                        return true;
                    }
                } else if (s1.equals("?")) {
                    // One ? and two literals need exactly three characters, e.g. "1?5" matches
                    // "125" and "105" but not "15".
                    if (targetLastMask.length() == 3) {
                        if (targetLastMask.endsWith(s2 + s3)) {
                            return true;
                        }
                    }
                } else if (s2.equals("?")) {
                    if (targetLastMask.length() == 3) {
                        if (targetLastMask.startsWith(s1) && targetLastMask.endsWith(s3)) {
                            return true;
                        }
                    }
                } else if (s3.equals("?")) {
                    if (targetLastMask.length() == 3) {
                        if (targetLastMask.startsWith(s1 + s2)) {
                            return true;
                        }
                    }
                }
                break;

        }
        return false;

    }

    /**
     * 获取客户端IP
     *
     * @param request
     * @return
     */
    public static String getClientIpAddr(HttpServletRequest request) {
        //只有本机或内网的代理转发来的请求，才信任其转发头
        if (!isProxyAddr(request.getRemoteAddr())) {
            // When the remote address is neither loopback nor site-local, it is returned as is and
            // all forwarding headers are ignored.
            return request.getRemoteAddr();
        }
        // Headers are tried in this order, and any that is missing, empty or "unknown" (in any
        // case) is skipped. The first usable value is returned unchanged, so a comma-separated
        // x-forwarded-for chain comes back whole. If no header has a value, the proxy's own
        // address is returned.
        String ip = request.getHeader("X-Real-IP");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("x-forwarded-for");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }

    private static boolean isProxyAddr(String addr) {
        try {
            // A literal address needs no name lookup. Site-local covers the private 10.x,
            // 172.16–31.x and 192.168.x ranges, and a name that cannot be resolved counts as not a
            // proxy.
            InetAddress address = InetAddress.getByName(addr);
            return address.isLoopbackAddress() || address.isSiteLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * 获取当前web应用服务器端IP地址
     * @param request
     * @return
     */
    public static String getServerIpAddr(HttpServletRequest request) {
        // Returns the address of the interface that received this request.
        return request.getLocalAddr();
    }

}

/*
 * Pins the bill status codes "0" to "3" to their display names and checks two bill type codes used
 * elsewhere, such as yccontract in ApproveAdapterTest.
 */
package org.selnoto.common.bpm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BillStatusEnumTest {

    @Test
    public void codes() {
        assertEquals("审批中", BillStatusEnum.code2name.get("2"));
        assertEquals("审批通过", BillStatusEnum.code2name.get(BillStatusEnum.APPROVED.getCode()));
        assertEquals("自由", BillStatusEnum.code2name.get("0"));
        assertEquals("审批不通过", BillStatusEnum.code2name.get("3"));
        assertEquals("yccontract", BillTypeEnum.CONTRACT.getCode());
        assertEquals("ycbiddecision", BillTypeEnum.PRICEDECISION.getCode());
    }
}

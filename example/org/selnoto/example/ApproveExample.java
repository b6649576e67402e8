/*
 * Runs one contract through approval against the approval service whose address is the first
 * program argument. It fills the request parameters and stops if the adapter reports approval as
 * not enabled. Otherwise it starts a process for a new bill, then keeps finding and agreeing to
 * the current task until the returned status equals the approved code, and finally prints each
 * history entry.
 */
package org.selnoto.example;

import java.math.BigDecimal;

import org.selnoto.common.bpm.utils.ApproveAdapter;
import org.selnoto.common.bpm.utils.BillStatusEnum;
import org.selnoto.common.bpm.utils.BillTypeEnum;
import org.selnoto.common.utils.IDGenerator;

import com.yonyou.cpu.commons.domain.bpm.ApproveRestVO;
import com.yonyou.cpu.commons.domain.bpm.HistoricTaskInstanceResponse;

/**
 * 示例：业务服务发起一张合同的审批，逐级审批到通过，再打印审批历史
 * 参数为审批服务的地址，如 http://localhost:8085
 *
 */
public class ApproveExample {

    /**
     * 合同单据
     */
    public static class Contract {
        private String code;
        private BigDecimal amount;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }

    /**
     * args[0] is read without a check, so running with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        ApproveRestVO arv = new ApproveRestVO();
        arv.setBaseUrl(args[0]);
        arv.setAppid("cpu");
        arv.setBillType(BillTypeEnum.CONTRACT.getCode());
        arv.setTenantId("tenant1");
        arv.setUserCode("zhangsan");

        ApproveAdapter adapter = new ApproveAdapter();
        if (!adapter.isApproveProcessEnable(arv)) {
            System.out.println("合同未开启审批");
            return;
        }
        // A fresh id on each run means each run starts a new bill instead of reusing one.
        String billId = IDGenerator.generate();
        Contract contract = new Contract();
        contract.setCode("HT-001");
        contract.setAmount(new BigDecimal("12000.00"));
        adapter.startProcessByBillInfo(arv, BillTypeEnum.CONTRACT, billId, contract, Contract.class);

        // The key is the bill type code, an ampersand and the generated bill id, and the same key
        // drives both the current-task lookup and the history query.
        String businessKey = BillTypeEnum.CONTRACT.getCode() + "&" + billId;
        String status;
        // A do-while, so at least one task is completed; the status returned by each completion
        // decides whether another round runs.
        do {
            String taskId = adapter.queryCurrentTaskByCond(arv, businessKey);
            status = adapter.completeTaskByBillInfo(arv, taskId, "同意");
            System.out.println("单据状态：" + BillStatusEnum.code2name.get(status));
        } while (!BillStatusEnum.APPROVED.getCode().equals(status));

        for (HistoricTaskInstanceResponse task : adapter.queryHistoryTaskByCond(arv, businessKey)) {
            System.out.println(task.getEndTime() + " " + task.getName() + " " + task.getAssignee() + "：" + task.getComment());
        }
    }
}

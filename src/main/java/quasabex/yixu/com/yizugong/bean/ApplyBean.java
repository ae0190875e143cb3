/*
 * Response wrapper with one ApplyData record carrying the personal-agent and enterprise
 * application states, their ids and names, and the reason text kept for each.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 作用：个人和企业经纪人面板
 */

public class ApplyBean {
    public boolean Success;
    public String Message;

    public String Error;
    public ApplyData Data;

    public class ApplyData{

        public int AgentState;
        public int EnterpriseState;
        public int UserId;
        public int AgentId;
        public int EnterpriseId;
        public String AgentName;
        public String EnterpriseName;
        public String EnterpriseReason;
        public String RejectReason;
    }
}

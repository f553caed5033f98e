/*
 * Holds two int ids: the plan number and the id of the user's plan.
 */
package com.sd.quantum.ble.model;

public class PlanUpdateRequestData
{
    /**
     * 计划的编号
     * */
    private int plan_id;
    /**
     * 用户计划的id
     * */
    private int user_plan_id;

    /**
     * Both ids default to 0 here, so an unset field looks the same as an id of 0.
     */
    public PlanUpdateRequestData() {
    }

    public int getPlan_id() {
        return plan_id;
    }

    public int getUser_plan_id() {
        return user_plan_id;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public void setUser_plan_id(int user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    @Override
    public String toString() {
        return "PlanUpdateRequestData{" +
                "plan_id=" + plan_id +
                ", user_plan_id=" + user_plan_id +
                '}';
    }

    /**
     * The parameter order is plan_id then user_plan_id. Both are ints, so swapping them compiles
     * without error.
     */
    public PlanUpdateRequestData(int plan_id, int user_plan_id) {
        this.plan_id = plan_id;
        this.user_plan_id = user_plan_id;
    }
}

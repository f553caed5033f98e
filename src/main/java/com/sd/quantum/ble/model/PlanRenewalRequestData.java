/*
 * Holds the int id of one user plan.
 */
package com.sd.quantum.ble.model;

public class PlanRenewalRequestData
{
    private int user_plan_id;

    /**
     * The no-argument constructor leaves user_plan_id at 0, so an unset id looks the same as an
     * explicit id of 0.
     */
    public PlanRenewalRequestData() {

    }

    public int getUser_plan_id() {
        return user_plan_id;
    }

    public void setUser_plan_id(int user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    @Override
    public String toString() {
        return "PlanRenewalRequestData{" +
                "user_plan_id=" + user_plan_id +
                '}';
    }

    public PlanRenewalRequestData(int user_plan_id) {
        this.user_plan_id = user_plan_id;
    }
}

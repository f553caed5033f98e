/*
 * Holder for the plan list of a reply, filled through the no-argument constructor and the setter.
 */
package com.sd.quantum.ble.model;

import java.util.List;

/**
 * Payload of the plan list reply: the user's plans.
 */
public class PlanData {
    /**
     * Stays null until setPlans is called.
     */
    private List<PlanItem> plans;

    public PlanData() {
    }

    public List<PlanItem> getPlans() {
        return plans;
    }

    public void setPlans(List<PlanItem> plans) {
        this.plans = plans;
    }

    @Override
    public String toString() {
        return "PlanData{" +
                "plans=" + plans +
                '}';
    }
}

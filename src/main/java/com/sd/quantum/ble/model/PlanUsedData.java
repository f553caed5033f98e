/*
 * Wraps a list of PlanStrategy records, one record per strategy.
 */
package com.sd.quantum.ble.model;

import java.util.List;

public class PlanUsedData
{
    /**
     * 每种策略一条记录
     * */
    private List<PlanStrategy> strategy;

    public PlanUsedData() {
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * object.
     */
    public List<PlanStrategy> getStrategy() {
        return strategy;
    }

    public void setStrategy(List<PlanStrategy> strategy) {
        this.strategy = strategy;
    }

    public PlanUsedData(List<PlanStrategy> strategy) {
        this.strategy = strategy;
    }
}

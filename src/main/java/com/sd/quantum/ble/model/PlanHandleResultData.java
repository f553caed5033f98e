/*
 * Holds no state, so every instance prints the same fixed text from toString.
 */
package com.sd.quantum.ble.model;

/**
 * Result payload shared by the plan update and plan renewal replies. No caller reads it, so it
 * maps no fields: the outcome is told by the reply's code and msg.
 */
public class PlanHandleResultData {

    public PlanHandleResultData() {
    }

    @Override
    public String toString() {
        return "PlanHandleResultData{}";
    }
}

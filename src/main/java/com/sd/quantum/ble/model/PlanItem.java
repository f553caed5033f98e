/*
 * Describes one user plan with six string fields: its user plan id, name, description, start and
 * end times, and type. Times and ids stay as text, so nothing parses them or checks that
 * start_time comes before end_time. All fields can be changed, and the six-argument constructor
 * assigns them in declaration order.
 */
package com.sd.quantum.ble.model;

public class PlanItem
{
    /**
     * This id is a string, while PlanRenewalRequestData and PlanUpdateRequestData hold
     * user_plan_id as an int. Passing it on means converting text such as "12" to 12, which fails
     * on non-numeric text.
     */
    private String user_plan_id;
    private String plan_name;
    private String description;
    private String start_time;
    private String end_time;
    private String user_plan_type;


    public PlanItem() {
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getUser_plan_id() {
        return user_plan_id;
    }

    public String getUser_plan_type() {
        return user_plan_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setUser_plan_id(String user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    public void setUser_plan_type(String user_plan_type) {
        this.user_plan_type = user_plan_type;
    }

    @Override
    public String toString() {
        return "PlanItem{" +
                "user_plan_id='" + user_plan_id + '\'' +
                ", plan_name='" + plan_name + '\'' +
                ", description='" + description + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", user_plan_type='" + user_plan_type + '\'' +
                '}';
    }

    /**
     * Parameters are assigned by position. Swapping two strings, such as start_time and end_time,
     * still compiles but stores each value in the wrong field.
     */
    public PlanItem(String user_plan_id, String plan_name, String description, String start_time, String end_time, String user_plan_type) {
        this.user_plan_id = user_plan_id;
        this.plan_name = plan_name;
        this.description = description;
        this.start_time = start_time;
        this.end_time = end_time;
        this.user_plan_type = user_plan_type;
    }
}

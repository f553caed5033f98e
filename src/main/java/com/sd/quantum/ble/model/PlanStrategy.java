/*
 * Records the usage state of one operating strategy in a plan. It stores what is measured (time,
 * count or amount), the total and used amounts, and a limit window with its own limit value and
 * its own usage. All counters are plain ints with no range checks. Callers must work out derived
 * amounts, such as total minus used, themselves.
 */
package com.sd.quantum.ble.model;

public class PlanStrategy
{
    /**
     * 解锁/锁止、开舱/关舱、锁止不检查/收起蓝牙......
     * 操作策略名称
     * */
    private String strategy_name;
    /**
     * 操作动作
     * 0       使用时间
     * 1       使用次数
     * 2       使用金额
     * */
    private int operation_type;
    /**
     * 操作总量
     * 总量为100，
     * 金额为100，
     * 时间为100，
     * */
    private int total;
    /**
     * 已使用多少量
     * 类型为时间
     * 表示一共使用多少分钟
     * */
    private int used;
    /**
     * 1    日
     * 7    周
     * 30   月
     * 365  年
     * */
    private int limit_time_type;
    /**
     * 限制时长1小时，则value == 60
     * 限制时长一周，则value == 7
     * 限制时长一个月，则value == 30
     * */
    private int limit_time_value;
    /**
     * 限制100次（按次计费）
     * 限制金额200(按时计费)
     * */
    private int limit_value;
    /**
     * 限制周期内已使用时间量
     * 单位为分钟
     * */
    private int limit_time_used;

    /**
     * The no-argument constructor leaves every int at 0. This means operation_type defaults to 0,
     * which the field comment lists as time-based, and strategy_name stays null.
     */
    public PlanStrategy() {
    }

    public int getLimit_time_type() {
        return limit_time_type;
    }

    public int getLimit_time_used() {
        return limit_time_used;
    }

    public int getLimit_time_value() {
        return limit_time_value;
    }

    public int getLimit_value() {
        return limit_value;
    }

    public int getOperation_type() {
        return operation_type;
    }

    public String getStrategy_name() {
        return strategy_name;
    }

    public int getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }

    public void setLimit_time_type(int limit_time_type) {
        this.limit_time_type = limit_time_type;
    }

    public void setLimit_time_used(int limit_time_used) {
        this.limit_time_used = limit_time_used;
    }

    public void setLimit_time_value(int limit_time_value) {
        this.limit_time_value = limit_time_value;
    }

    public void setLimit_value(int limit_value) {
        this.limit_value = limit_value;
    }

    public void setOperation_type(int operation_type) {
        this.operation_type = operation_type;
    }

    public void setStrategy_name(String strategy_name) {
        this.strategy_name = strategy_name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    @Override
    public String toString() {
        // Prints every counter, so a log line can show derived amounts. For example, total=100,
        // used=40 means 60 are left.
        return "PlanStrategy{" +
                "strategy_name='" + strategy_name + '\'' +
                ", operation_type=" + operation_type +
                ", total=" + total +
                ", used=" + used +
                ", limit_time_type=" + limit_time_type +
                ", limit_time_value=" + limit_time_value +
                ", limit_value=" + limit_value +
                ", limit_time_used=" + limit_time_used +
                '}';
    }

    /**
     * The eight values are assigned by position, and seven of them are ints, so the compiler
     * cannot catch swapped arguments. For example, passing 100 meant for limit_value in the
     * limit_time_value position stores 100 as a time value.
     */
    public PlanStrategy(String strategy_name, int operation_type, int total, int used, int limit_time_type, int limit_time_value, int limit_value, int limit_time_used) {
        this.strategy_name = strategy_name;
        this.operation_type = operation_type;
        this.total = total;
        this.used = used;
        this.limit_time_type = limit_time_type;
        this.limit_time_value = limit_time_value;
        this.limit_value = limit_value;
        this.limit_time_used = limit_time_used;
    }
}

/*
 * Pairs a time unit code with an amount, both held in public mutable fields.
 */
package com.sd.quantum.ble.model;

public class TimeItem
{
    //1-分钟，2-小时，3-天，4-月，5-年
    public int type;
    public int value;

    public TimeItem(int type,int value)
    {
        this.type =  type;
        this.value = value;
    }

    public TimeItem()
    {

    }
}

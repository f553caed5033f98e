/*
 * Tracks one Bluetooth device's type, name, address, signal strength and flags, keeping the A2DP,
 * headset and connected flags true only while activity keeps arriving. Each setA2dpOn or
 * setHeadSetOn call sets its flag and isConnected to true, cancels that flag's previous timer and
 * schedules a new one-shot Timer that clears the flag after 1500 ms. For type "SPP", a second
 * Timer clears isConnected after 2000 ms. Equality and hashing use only type and address, so
 * instances that differ in name, rssi or flags still match in sets and maps.
 */
package com.sd.quantum.ble.model;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectedBluetooth {

    /**
     * Starts both profile flags on and both match flags off. isConnected stays at Java's false
     * default until a setter or the five-argument constructor sets it.
     */
    public ConnectedBluetooth(){
        isA2dpOn = true;
        isHeadSetOn = true;
        matchQualcomm = false;
        matchZk = false;
    }

    public String type;
    public String name;
    public String address;
    public int rssi;
    public boolean isA2dpOn;
    public boolean isHeadSetOn;
    public boolean isConnected;
    public boolean matchQualcomm;
    public boolean matchZk;

    /**
     * Each timer/task pair is replaced on every refresh. Keeping both references lets the cancel
     * methods stop the pending task and end the Timer's background thread.
     */
    private Timer timer;
    private TimerTask task;

    private Timer a2dpTimer;
    private TimerTask a2dpTask;

    private Timer headsetTimer;
    private TimerTask headsetTask;

    /**
     * Synchronized so overlapping refreshes run one after another. Because the cancel step runs
     * before new Timer(), only the latest 1500 ms countdown can clear isA2dpOn; for example, calls
     * at 0 ms and 1000 ms keep the flag on until 2500 ms.
     */
    private synchronized void setA2dpTimerTask() {
        isA2dpOn = true;
        cancelA2dpTimerTask();
        a2dpTimer = new Timer();
        a2dpTask = new TimerTask() {
            @Override
            public void run() {
                isA2dpOn = false;
            }
        };
        a2dpTimer.schedule(a2dpTask,1500);
    }

    private synchronized void setHeadsetTimerTask() {
        isHeadSetOn = true;
        cancelHeadsetTimerTask();
        headsetTimer = new Timer();
        headsetTask = new TimerTask() {
            @Override
            public void run() {
                isHeadSetOn = false;
            }
        };
        headsetTimer.schedule(headsetTask,1500);
    }

    /**
     * isConnected is set true for every type, but only SPP devices get the 2000 ms timer that
     * clears it, so for any other type it stays true after this call. An SPP device refreshed at 0
     * ms and 1500 ms stays connected until 3500 ms.
     */
    private synchronized void setTimerTask() {
        isConnected = true;
        if("SPP".equals(type)){
            cancelTimerTask();
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    isConnected = false;
                }
            };
            timer.schedule(task,2000);
        }
    }

    /**
     * Cancels the task, then the Timer, and nulls both so the next setup starts fresh. It does
     * nothing when nothing is scheduled.
     */
    private void cancelA2dpTimerTask() {
        if(a2dpTask!=null){
            a2dpTask.cancel();
            a2dpTask=null;
        }
        if(a2dpTimer!=null){
            a2dpTimer.cancel();
            a2dpTimer = null;
        }
    }

    private void cancelHeadsetTimerTask() {
        if(headsetTask!=null){
            headsetTask.cancel();
            headsetTask=null;
        }
        if(headsetTimer!=null){
            headsetTimer.cancel();
            headsetTimer = null;
        }
    }

    private void cancelTimerTask() {
        if(task!=null){
            task.cancel();
            task=null;
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectedBluetooth that = (ConnectedBluetooth) o;
        return Objects.equals(type, that.type) && Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, address);
    }

    /**
     * Entry point for an A2DP event. It restarts the A2DP countdown first, then the connection
     * countdown, and each helper takes the object lock separately.
     */
    public void setA2dpOn(){
        setA2dpTimerTask();
        setTimerTask();
    }

    public void setHeadSetOn(){
        setHeadsetTimerTask();
        setTimerTask();
    }

    @Override
    public String toString() {
        return "ConnectedBluetooth{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", rssi=" + rssi +
                ", isA2dpOn=" + isA2dpOn +
                ", isHeadSetOn=" + isHeadSetOn +
                ", isConnected=" + isConnected +
                ", matchQualcomm=" + matchQualcomm +
                ", matchZk=" + matchZk +
                ", timer=" + timer +
                ", task=" + task +
                ", a2dpTimer=" + a2dpTimer +
                ", a2dpTask=" + a2dpTask +
                ", headsetTimer=" + headsetTimer +
                ", headsetTask=" + headsetTask +
                '}';
    }

    /**
     * Unlike the no-argument constructor, this one marks the device connected and leaves
     * matchQualcomm and matchZk at false. No timer starts until a setter is called.
     */
    public ConnectedBluetooth(String type, String name, String address, boolean isA2dpOn, boolean isHeadSetOn) {
        this.type = type;
        this.name = name;
        this.address = address;
        this.isA2dpOn = isA2dpOn;
        this.isHeadSetOn = isHeadSetOn;
        this.isConnected = true;

    }
}

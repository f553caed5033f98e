/*
 * A holder that pairs one block's first packet with its continuation packets. It has no logic, and
 * both fields stay null until they are set.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import java.util.List;

/**
 * One block of a ZK firmware upload (earbud or charging case): the first packet (opcode 0xA1 on
 * the earbud, 0xA0 on the case), which carries the block's offset, size and first bytes, and the
 * continuation packets with the rest of the block.
 */
public class ZkBlockData {

    private byte[] A1_data;

    /**
     * Continuation packets in send order, one byte array each. The setter stores the given list
     * reference as it is, without copying it.
     */
    private List<byte[]> A2_data_list;

    public ZkBlockData() {
    }

    public byte[] getA1_data() {
        return A1_data;
    }

    public void setA1_data(byte[] a1_data) {
        this.A1_data = a1_data;
    }

    public List<byte[]> getA2_data_list() {
        return A2_data_list;
    }

    public void setA2_data_list(List<byte[]> a2_data_list) {
        this.A2_data_list = a2_data_list;
    }
}

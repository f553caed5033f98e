/*
 * Accumulates recognized speech in static lists shared across the process: finished blocks in
 * mBlockList and interim fragments in mItemList, both guarded by mLock. Each handle method takes
 * one QSTextItem. A block is appended and clears the pending fragments, while a non-block is
 * queued as pending. The method then rebuilds a view of everything held: one joined string, a
 * history/pending pair, or a list of UI items. getSpeechBlockJson fixes overlapping start times,
 * copies the blocks and serializes them, and reset empties both lists.
 */
package com.sd.quantum.ble.stt.model;

import android.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QSpeechTextPool {

    /**
     * Interim fragments received since the last finished block. The list is cleared whenever a
     * block arrives.
     */
    private static final List<QSTextItem> mItemList = new ArrayList<>();
    /**
     * Finished blocks in arrival order. Only reset removes them.
     */
    private static final List<SpeechBlock> mBlockList = new ArrayList<>();
    private static final Object mLock = new Object();

    public static String handleItem(QSTextItem it) {
        synchronized (mLock) {
            // A block supersedes the interim fragments that led up to it, so those are dropped
            // before the block is stored.
            if (it.isBlock) {
                mItemList.clear();
                SpeechBlock block = new SpeechBlock();
                block.setBlock_text(it.txt);
                block.setBlock_et(it.et);
                block.setBlock_st(it.st);
                mBlockList.add(block);

            } else {
                mItemList.add(it);
            }
            // The result is every block's text in order followed by the pending fragments. For
            // example, blocks "A" and "B" with pending "c" give "ABc".
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < mBlockList.size(); i++) {
                SpeechBlock block = mBlockList.get(i);
                sb.append(block.getBlock_text());
            }
            for (int i = 0; i < mItemList.size(); i++) {
                QSTextItem item = mItemList.get(i);
                sb.append(item.txt);
            }
            return sb.toString();
        }
    }

    //两个一起返回
    public static Pair<String, String> handleItemPair(QSTextItem it) {
        synchronized (mLock) {
            if (it.isBlock) {
                mItemList.clear();
                SpeechBlock block = new SpeechBlock();
                block.setBlock_text(it.txt);
                block.setBlock_et(it.et);
                block.setBlock_st(it.st);
                mBlockList.add(block);

            } else {
                mItemList.add(it);
            }
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < mBlockList.size(); i++) {
                SpeechBlock block = mBlockList.get(i);
                sb.append(block.getBlock_text());
            }
            StringBuilder sb_pending = new StringBuilder("");
            for (int i = 0; i < mItemList.size(); i++) {
                QSTextItem item = mItemList.get(i);
                sb_pending.append(item.txt);
            }
            // The first element is the joined block history and the second the pending text. Right
            // after a block arrives, the second is empty because the pending list was just
            // cleared.
            String history = sb.toString();
            String pending = sb_pending.toString();
            return new Pair<>(history, pending);
        }
    }

    /**
     * Returns one UI item per finished block, built from its string times, and always ends with
     * one non-block item holding the pending text, which may be empty.
     */
    public static List<QSTextUiItem> handleItemList(QSTextItem it) {

        synchronized (mLock) {
            if (it.isBlock) {
                mItemList.clear();
                SpeechBlock block = new SpeechBlock();
                block.setBlock_text(it.txt);
                block.setBlock_et(it.et);
                block.setBlock_st(it.st);
                mBlockList.add(block);
            } else {
                mItemList.add(it);
            }
            List<QSTextUiItem> list = new ArrayList<>();
            for (SpeechBlock block : mBlockList) {
                QSTextUiItem item = new QSTextUiItem(block.getBlock_st(), block.getBlock_et(), block.getBlock_text(), true);
                list.add(item);
            }
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < mItemList.size(); i++) {
                QSTextItem item = mItemList.get(i);
                sb.append(item.txt);
            }
            String pending_txt = sb.toString();
            QSTextUiItem pending = new QSTextUiItem("", "", pending_txt, false);
            list.add(pending);
            return list;
        }
    }

    public static void reset() {
        synchronized (mLock) {
            mBlockList.clear();
            mItemList.clear();
        }
    }

    /**
     * Runs updateBlockList first so that block start times do not overlap, then works on a locked
     * copy of the list. Each chunk gets its list position as its id ("0", "1", ...). The result
     * holds the joined text and the Gson JSON array of the chunks.
     */
    public static SpeechTxtJson getSpeechBlockJson() {
        updateBlockList();
        List<SpeechBlock> blocks = getBlockList();
        List<TextChunkT> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder("");
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                SpeechBlock block = blocks.get(i);
                String txt = block.getBlock_text();
                TextChunkT chunkT = new TextChunkT(block.getBlock_st(), block.getBlock_et(), i + "", block.getBlock_text());
                list.add(chunkT);
                sb.append(txt);
            }

        }
        Gson gson = new Gson();
        String json = gson.toJson(list);
        SpeechTxtJson json1 = new SpeechTxtJson(sb.toString(), json);
        return json1;
    }

    /**
     * Takes a copy under the lock so callers can iterate without holding it. The copy is shallow,
     * so the SpeechBlock objects are the same ones the pool holds.
     */
    public static List<SpeechBlock> getBlockList() {
        synchronized (mLock) {
            List<SpeechBlock> tmp = new ArrayList<>(mBlockList);
            return tmp;
        }
    }

    /**
     * Returns the larger of the last block's end and the last pending fragment's end, each parsed
     * as an integer. An empty list or an unparseable value counts as 0. For example, block et
     * "1650" and fragment et "1200" give 1650.
     */
    public static int getEndTime() {
        try {
            int block_et = 0;
            int item_et = 0;
            if (!mBlockList.isEmpty()) {
                SpeechBlock lastBlock = mBlockList.get(mBlockList.size() - 1);
                String blockEt = lastBlock.getBlock_et();
                try {
                    block_et = Integer.parseInt(blockEt);
                } catch (NumberFormatException e) {
                    block_et = 0;
                }
            }

            if (!mItemList.isEmpty()) {
                QSTextItem lastItem = mItemList.get(mItemList.size() - 1);
                String itemEt = lastItem.et;
                try {
                    item_et = Integer.parseInt(itemEt);
                } catch (NumberFormatException e) {
                    item_et = 0;
                }
            }
            return Math.max(block_et, item_et);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * When a block starts at or before the previous block's end, its start is moved to one past
     * that end. For example, a previous et of 1650 and a start of 1600 make the start 1601. Blocks
     * are walked in order. A pair whose times do not parse is left unchanged and the loop moves
     * on.
     */
    private static void updateBlockList() {
        synchronized (mLock) {
            if (mBlockList.size() > 1) {
                for (int i = 0; i < mBlockList.size(); i++) {
                    try {
                        // Index 0 has no predecessor, so it is never shifted.
                        if (i >= 1) {
                            SpeechBlock block = mBlockList.get(i);
                            SpeechBlock last_block = mBlockList.get(i - 1);
                            String st_str = block.getBlock_st();
                            String et_str_last = last_block.getBlock_et();
                            int st = Integer.parseInt(st_str);
                            int et_last = Integer.parseInt(et_str_last);
                            if (st <= et_last) {
                                st = et_last + 1;
                            }
                            String st_str_new = String.valueOf(st);
                            block.setBlock_st(st_str_new);
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}

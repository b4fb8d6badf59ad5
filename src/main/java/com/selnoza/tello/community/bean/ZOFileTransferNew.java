/*
 * Transfer record for a file sent in numbered pieces that are split again into numbered packets.
 * It tracks the current piece and packet numbers, the bytes received, a piece counter, state lists
 * for pieces and packets, and the byte buffer of the current piece.
 */
package com.selnoza.tello.community.bean;

import java.util.List;

public class ZOFileTransferNew {
    public String path;
    public String name;
    public int type;
    public int size;
    public int id;
    /**
     * Both numbers start at -1, so an unset value is distinct from 0.
     */
    public int pieceNum = -1; //  当前包编号
    public int seqNum = -1;   // 当前分包序号
    public int receiveSize;

    public int recPieceCount;
    // 已经接受过的分包标记
    public List<Integer> pieceState;
    public List<Integer> seqNumState;
    // 当前包的数据
    public byte[] buffer;

    @Override
    public String toString() {
        // Prints only the sizes of pieceState, seqNumState and buffer but dereferences all three,
        // so they must be assigned before toString is called or it throws NullPointerException.
        return "ZOFileTransferNew{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", id=" + id +
                ", pieceNum=" + pieceNum +
                ", seqNum=" + seqNum +
                ", receiveSize=" + receiveSize +
                ", recPieceCount=" + recPieceCount +
                ", pieceState=" + pieceState.size() +
                ", seqNumState=" + seqNumState.size() +
                ", buffer=" + buffer.length +
                '}';
    }
}

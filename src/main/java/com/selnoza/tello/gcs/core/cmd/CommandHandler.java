/*
 * Base type of the incoming-packet chain: each handler holds a link to the next one and the shared
 * retry sender singleton, and a subclass either consumes a packet or passes it on through getNext.
 */
package com.selnoza.tello.gcs.core.cmd;

import com.selnoza.tello.gcs.core.sender.CommandRetryHandler;
import com.selnoza.tello.gcs.ui.bean.SocketPacketEntity;

public abstract class CommandHandler {

    private CommandHandler next;

    protected CommandRetryHandler retrySender;

    public CommandHandler() {
        this.retrySender = CommandRetryHandler.getInstance();
    }

    public CommandHandler getNext() {
        return next;
    }

    public void setNext(CommandHandler next) {
        this.next = next;
    }

    public abstract void handle(SocketPacketEntity packet);
}

package com.altevo.navigator.commands;

/**
 * The screen that shows the messages and questions of remote commands (the map screen).
 */
public interface CmdMsgListener
{
    /** A message (question = false) or a question is pending: show CmdHandler.pendingMessage. */
    void onCmdMessage(boolean question);

    /** The pending message has been answered. */
    void onCmdMessageDismissed();
}

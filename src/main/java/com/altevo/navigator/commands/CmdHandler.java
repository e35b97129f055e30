package com.altevo.navigator.commands;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.R;
import com.altevo.navigator.tcpip.TCPIPCmdHandler;
import com.altevo.navigator.tcpip.TCPIPServer;

/**
 * Remote commands of the TCP/IP server and the serial port: the protocol is that of
 * {@link TCPIPCmdHandler} ("$cmd" or "$cmd=p1;p2;..." lines, one reply line each, licence
 * gate). Messages and questions of the commands "message" and "destination" wait here
 * (pendingMessage) until the map screen (msgListener) shows them and the user answers with
 * confirm(); the command's reply is then "ok", or "yes"/"no" for a question.
 */
public class CmdHandler implements TCPIPServer.CmdHandler, TCPIPServer.TCPIPMsgHandler
{
    public static final String ANSWER_YES = "yes";
    public static final String ANSWER_NO = "no";

    /** A command being handled. */
    public static class Command
    {
        public final String name;
        public final String[] params;

        public Command(String name, String[] params)
        {
            this.name = name;
            this.params = params;
        }

        /** Title of the message dialog of this command */
        public String getTitle()
        {
            NavigatorApplication app = NavigatorApplication.instance;
            if (TCPIPCmdHandler.CMD_DESTINATION.equals(name))
                return app.getString(R.string.search_coordinates_destination);
            return app.getString(R.string.app_name);
        }
    }

    // guarded by this
    public CmdMsgListener msgListener = null;
    public String pendingMessage = null;
    public boolean pendingQuestion = false;
    public Command currentCommand = new Command("", null);

    private final TCPIPCmdHandler commands = new TCPIPCmdHandler();
    private TCPIPServer server = null;

    /** The server that blocks a command while its message waits, and that knows the licence. */
    public void setServer(TCPIPServer server)
    {
        this.server = server;
        commands.setServer(server);
        server.setMsgHandler(this);
    }

    /** Handles one command line of the protocol and returns its reply line. */
    public String handleLine(String line)
    {
        String cmd = TCPIPServer.parseCmd(line);
        if (cmd == null)
            return TCPIPCmdHandler.RES_ERROR;
        return hadleCmd(cmd, TCPIPServer.parseParams(line));
    }

    @Override
    public String hadleCmd(String cmd, String[] params)
    {
        synchronized (this)
        {
            currentCommand = new Command(cmd, params);
        }
        // not under this monitor: a message blocks the command until the user answers
        return commands.hadleCmd(cmd, params);
    }

    /** A command's message is to be shown (called on the command's thread, which then waits). */
    @Override
    public void onTCPIPMsg(String msg, boolean isAskDlg)
    {
        CmdMsgListener listener;
        synchronized (this)
        {
            pendingMessage = msg != null ? msg : "";
            pendingQuestion = isAskDlg;
            listener = msgListener;
        }
        if (listener != null)
            listener.onCmdMessage(isAskDlg);
    }

    /** Shows the pending message again (the map screen came back). */
    public void showPendingMessage()
    {
        CmdMsgListener listener;
        boolean question;
        synchronized (this)
        {
            if (pendingMessage == null)
                return;
            listener = msgListener;
            question = pendingQuestion;
        }
        if (listener != null)
            listener.onCmdMessage(question);
    }

    /** The user answered the pending message: OK/yes (true) or no; the waiting command replies. */
    public void confirm(boolean yes)
    {
        CmdMsgListener listener;
        boolean question;
        synchronized (this)
        {
            if (pendingMessage == null)
                return;
            question = pendingQuestion;
            pendingMessage = null;
            pendingQuestion = false;
            listener = msgListener;
        }
        TCPIPServer s = server;
        if (s != null)
        {
            s.setMsgAnswer(question ? (yes ? ANSWER_YES : ANSWER_NO) : TCPIPCmdHandler.RES_OK);
            s.resume();
        }
        if (listener != null)
            listener.onCmdMessageDismissed();
    }
}

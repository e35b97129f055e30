/*
 * Runs one background thread that listens on a fixed TCP port and serves one client connection at
 * a time. Each received line gets one reply line: lines without a leading "$" get RES_ERROR, and
 * other replies come from the CmdHandler. Message text, ask flag and answer are shared between the
 * worker thread and the UI under this object's lock. pause() and resume() wait and notify on the
 * thread object, so a handler can block the worker until the UI has produced an answer.
 */
package com.altevo.navigator.tcpip;

import com.altevo.navigator.Log;
import com.altevo.navigator.NavigatorApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPIPServer
{
	protected class ServerThread extends Thread {
		private volatile boolean		mShouldDie = false;
		private volatile ServerSocket	mProvider = null;
		public final static int		PORT = 4242;

		public ServerThread() {
			super();
			setName("MF TCPIP thread");
		}

		public void die() {
			mShouldDie = true;
			// closing the socket ends a waiting accept()
			try {
				if (mProvider != null) mProvider.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			Log.getInstance().dump("TCP/IP server thread starting");

			ServerSocket provider;
			try {
				provider = mProvider = new ServerSocket(PORT);
			} catch (IOException e) {
				Log.getInstance().dump("TCP/IP server thread failed to start");
				e.printStackTrace();
				return;
			}

			// A failed connection only logs and loops again; after die() closes the socket,
			// accept() throws and the flag check then ends the loop.
			while (!mShouldDie) {
				try {
					Socket connection = provider.accept();

					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					boolean autoflush = true;
					PrintWriter out = new PrintWriter(connection.getOutputStream(), autoflush);

					// Serves this connection until the client closes it, so a second client waits
					// in the socket backlog meanwhile.
					while (true) {
						String command = in.readLine(); // exits on connection close too
						if(command == null) break;
						// mandatory answer to a command
	
						String cmd = parseCmd(command);
						if(cmd == null) {
							out.println(TCPIPCmdHandler.RES_ERROR);
							continue;
						}
						String[] params = parseParams(command);
						out.println(mHandler.hadleCmd(cmd, params));
					}

					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				provider.close();
			} catch (IOException ignored) {
			}
			Log.getInstance().dump("TCP/IP server thread finished");
		}
	}
	
	protected final ServerThread mThread;
	private CmdHandler		mHandler = null;
	private TCPIPMsgHandler	mMsgHandler = null;
	private String			mMsgAnswer = null;
	private String			mMsg = null;
	private boolean			mAskMsg = false,
							mLicensed = false;

	/**
	 * The command runs from after "$" to the first "=": "$destination=50.1,14.4;navigate" gives
	 * "destination", "$exit" gives "exit", and "exit" gives null.
	 */
	public static String parseCmd(String in) {
		int equals = in.indexOf("=");
		if(!in.startsWith("$"))
			return null;
		if(equals == -1)
			return in.substring(1);
		return in.substring(1, equals);
	}

	/**
	 * Everything after the first "=" is split on ";": "$message=\"hi\";ask" gives ["\"hi\"",
	 * "ask"]; without "=" handlers receive null.
	 */
	public static String[] parseParams(String in) {
		int begin = in.indexOf("=");
		if(begin == -1)
			return null;
		
		String data = in.substring(begin + 1);
		return data.split(";");
	}

	public interface CmdHandler {
		String hadleCmd(String command, String[] params);
	}
	
	public interface TCPIPMsgHandler {
		void onTCPIPMsg(String msg, boolean isAskDlg);
	}
	
	public TCPIPServer(CmdHandler handler) {
		mHandler = handler;
		mThread = new ServerThread();
	}

	/**
	 * Only a positive purchase result is cached; a negative one is queried again on the next call.
	 */
	public boolean isLicensed() {
		if (!mLicensed)
			mLicensed = NavigatorApplication.getInstance().getBillingHelper().isRemoteCommandsPurchased(NavigatorApplication.getInstance());
		return mLicensed;
	}

	public void die() {
		if (mThread != null) mThread.die();
	}
	
	public synchronized void setMsg(String msg, boolean askDlg) {
		mMsg = msg;
		mAskMsg = askDlg;
	}
	
	public synchronized void fireMsg() {
		if (mMsgHandler != null)
			mMsgHandler.onTCPIPMsg(mMsg, mAskMsg);
	}
	
	public synchronized void clearMsg() {
		mMsg = null;
		mAskMsg = false;
	}
	
	public synchronized boolean hasPendingMsg() {
		return mMsg != null;
	}
	
	public synchronized String msg() {
		return mMsg;
	}
	
	// called by TCP/IP worker thread
	public synchronized String msgAnswer() {
		return mMsgAnswer;
	}
	
	public synchronized void setMsgAnswer(String answer) {
		mMsgAnswer = answer;
	}
	
	public synchronized void setMsgHandler(TCPIPMsgHandler handler) {
		mMsgHandler = handler;
	}
	
	public void start() {
		mThread.start();
	}
	
	/**
	 * Called on the worker thread after fireMsg(); it waits on the thread's monitor until the UI
	 * calls resume(), and on interruption restores the interrupt flag and returns.
	 */
	public void pause() {
		synchronized(mThread) {
			try {
				mThread.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public void resume() {
		synchronized(mThread) {
			mThread.notify();
		}
	}
	
	/**
	 * Besides stopping the loop, interrupting the worker also ends a pending pause() wait.
	 */
	public void kill() {
		die();
		mThread.interrupt();
	}
}

/*
 * Owns the socket to the server named in sysData. writeln sends lines to it. As a daemon thread,
 * run reads incoming lines and passes each to the chat window and to rcvProc.analize. connect
 * opens the socket, marks sysData connected, starts or wakes the reader thread, then sends PASS,
 * NICK and USER. disconnect clears the flag, closes the streams and parts all channels. While no
 * connection is open, run waits on this object until connect calls notify.
 */
package JaldaTia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import java.nio.charset.MalformedInputException;

/**
 * ネットワーク管理クラス
 */
public class Net extends Thread
{
  private Socket socket;
  private BufferedReader in;
  private OutputStreamWriter out;
  private SystemData sysData;
  private ChatWindow chatWindow;
  private CoreRcvProc rcvProc;
  private final String CRLF = SystemData.CRLF;

  Net(SystemData _uData, ChatWindow _cw)
  {
    sysData = _uData;
    chatWindow = _cw;
    rcvProc = new CoreRcvProc(chatWindow, this, sysData);

    this.setDaemon(true);
    this.setPriority(Thread.MAX_PRIORITY);
    // Connecting from the constructor starts the reader thread on the first success.
    connect();
  }

  public synchronized void connect()
  {
    if (sysData.isConnected() == false)
    {
      if (sysData.isNeedReload() == true)
      {
        String old_server = sysData.getServer();
        sysData.reloadConnectionData();
        sysData.setReload(false);
        // When a reload changes the server, its channel is renamed both in sysData and in the
        // window, so existing server output stays under the new name.
        if (!old_server.equals(sysData.getServer()))
        {
          sysData.renameChannel(old_server, sysData.getServer());
          chatWindow.renameChannel(old_server, sysData.getServer());
        }
      }

      try
      {
        chatWindow.displaySub(sysData.getServer() + "に接続しています…");

        socket = new Socket(sysData.getServer(), sysData.getPort());
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
            "JIS"));
        out = new OutputStreamWriter(socket.getOutputStream(), "JIS");

        // The flag is set before waking run; otherwise run would wait again, and writeln would
        // refuse the login lines.
        sysData.setConnection(true);
        sysData.joinChannel(sysData.getServer());
        chatWindow.connect();

        // The first connection starts the thread. Later reconnections wake the run loop waiting in
        // wait().
        if (!this.isAlive())
          this.start();
        else
          this.notify();

        chatWindow.displaySub("サーバーへの接続が完了しました。");
        chatWindow.displaySub("ログインしています…");

        writeln("PASS " + sysData.getPassword());
        writeln("NICK " + sysData.getNick());
        writeln("USER " + sysData.getLoginName() + " * * "
            + sysData.getRealName());
      } catch (UnknownHostException e)
      {
        chatWindow.displaySub("サーバに接続できません。");
        sysData.setConnection(false);
      } catch (IOException e)
      {
        chatWindow.displaySub(e.toString());
        sysData.setConnection(false);
      }
    }
  }

  public void disconnect()
  {
    if (sysData.isConnected() == true)
    {
      // The flag is cleared before closing, so the read failure this causes in run calls
      // disconnect again and does nothing.
      sysData.setConnection(false);
      try
      {
        out.close();
        in.close();
        socket.close();
      } catch (IOException e)
      {
        chatWindow.displaySub("切断エラー");
      }
      chatWindow.disconnect();
      sysData.partAllChannel();
    }
  }

  public void writeln(String message) {
    if (sysData.isConnected() == true)
    {
      try
      {
        out.write(message + CRLF);
        out.flush();
      } catch (IOException e)
      {
        // A failed write tears down the whole connection.
        disconnect();
      }
    } else
      chatWindow.displaySub("サーバに接続されていません。");
  }

  public synchronized void run()
  {
    String temp_receive = "";
    while (true)
    {
      try
      {
        if (sysData.isConnected() == true)
        {
          temp_receive = in.readLine();
          // A null readLine means the server closed the stream.
          if (temp_receive == null)
          {
            disconnect();
            continue;
          }
          chatWindow.display(sysData.getServer(), temp_receive);
          rcvProc.analize(temp_receive);
        } else
        {
          // 再接続されるまで待機する
          try
          {
            wait();
          } catch (Exception e)
          {
            System.err.println(e.toString());
            // Interrupting the wait ends the program.
            System.exit(1);
          }
        }
      } catch (MalformedInputException e)
      {
        chatWindow.display(sysData.getServer(), e.toString());
        // temp_receive still holds the previous line, because the failed readLine assigned
        // nothing.
        chatWindow.display(sysData.getServer(), "message:" + temp_receive);
        disconnect();
      } catch (Exception e)
      {
        chatWindow.display(sysData.getServer(), "E" + e.toString());
        disconnect();
      }
    }
  }
}

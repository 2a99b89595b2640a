/*
 * Turns user actions in the chat window into IRC protocol lines and local state changes. Menu,
 * button and input-field events arrive through actionPerformed. Mouse events on the channel tree,
 * tabs, input field and chat areas arrive through mouseReleased, and tab and member-list selection
 * arrive through stateChanged and valueChanged. Outgoing commands are written as text lines
 * through net. The server name, current channel, nick and joined channels are read from and stored
 * in the shared sysData. setChatWindow and setNet must be called before events arrive, and every
 * channel switch made here goes through channelChanged, which updates sysData and then the window.
 */
package JaldaTia;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * CmdCTRL.java
 * 
 * コマンド制御クラス
 */
 
public class CmdCTRL implements ActionListener,MouseListener,ChangeListener,ListSelectionListener
{
  /**
   * Window whose components are compared by identity against event sources; it stays null until
   * setChatWindow is called.
   */
  private ChatWindow   chatWindow = null;
  /**
   * Connection used for every outgoing protocol line; it stays null until setNet is called, and
   * login uses it to open the connection.
   */
  private Net          net = null;
  /**
   * Shared state holding the server name, current channel, nick, joined channels and per-channel
   * flags; it is set once in the constructor.
   */
  private SystemData   sysData;
  
  /**
   * コンストラクタ
   * 
   * @param  sysData  System Data
   */
  CmdCTRL(SystemData sysData)
  {
    super();

    this.sysData = sysData;
  }

  /**
   * Setter
   */
  public void setChatWindow(ChatWindow chatWindow) { this.chatWindow = chatWindow; }
  public void setNet(Net net) { this.net = net; }

  /** ----------------------------------------------------------------------
   * ActionPerformed
   * 
   * - コマンドに関するイベントの受け付け
   * - イベントの発生元と実行するメソッドの対応付けを行う
   ---------------------------------------------- */
  public void actionPerformed(ActionEvent e)
  {
    String cmd;
    // Dispatch uses the source object for the input field, the two MENU buttons and the two check
    // boxes. Everything else is matched on the action-command text, which here is the visible menu
    // label, so renaming a menu item breaks its branch unless the matching string below changes
    // too.
    Object src = e.getSource();
    String cmdStr = e.getActionCommand();
    
    // The input field is tested first, so its events go straight to sendMessage and never reach
    // the label comparisons.
    if(src == chatWindow.inputField)
    {
      sendMessage();
      return;
    }
    
    /** FILEメニュー -------------- */
    if( cmdStr.equals("ログの保存(S)") )
    {
      // Saves the log of whichever channel is current, not of a channel picked in the dialog.
      cmd = getChannel();
      saveAsLog(cmd);
    }
    /** 接続設定 -------------- */
    else if( cmdStr.equals("接続設定(P)") )
    {
      setConnectionProperty();
    }
    /** チャンネル設定 -------------- */
    else if( cmdStr.equals("チャンネル設定(C)") )
    {
      chatWindow.makeChannelDlg();
    }
    /** 終了 -------------- */
    else if( cmdStr.equals("終了(X)") )
    {
      // Sends QUIT if connected, then ends the whole process.
      logoff();
      System.exit(0);
    }
    /** 接続 -------------- */
    else if( cmdStr.equals("接続(C)") )
    {
      login();
    }
    /** 切断 -------------- */
    else if( cmdStr.equals("切断(D)") )
    {
      logoff();
    }
    /** ニックネーム変更 -------------- */
    else if( cmdStr.equals("ニックネーム変更(N)") )
    {
      changeNick();
    }
    /** AWAYメッセージの設定 -------------- */
    else if( cmdStr.equals("AWAYメッセージの設定(A)") )
    {
      setAway();
    }
    /** チャンネルへの参加 -------------- */
    else if(cmdStr.equals("参加(J)") || cmdStr.equals("Join"))
    {
      // The server entry is treated like a channel, so Join on it connects and Part on it
      // disconnects. Any other name goes to joinChannel or partChannel.
      cmd = getChannel();
      if( cmd.equals(sysData.getServer()) ) login();
      else joinChannel(cmd);
    }
    /** チャンネルからの退出 -------------- */
    else if(cmdStr.equals("退出(P)") || cmdStr.equals("Part"))
    {
      cmd = getChannel();
      if( cmd.equals(sysData.getServer()) ) logoff();
      else partChannel(cmd);
    }
    /** チャンネルの追加 -------------- */
    else if( cmdStr.equals("追加(A)") ||cmdStr.equals("Add") )
    {
      addChannel();
    }

    /** チャンネルボタンのポップアップ呼び出し -------------- */
    else if( src == chatWindow.channelButtons[ChatWindow.MENU] )
    {
      // Nothing happens when there is no current channel. Otherwise the server popup opens for the
      // server entry, and the channel popup opens for any other entry, filled with its joined,
      // auto-join and auto-log flags; both popups are anchored at the button's top-left corner.
      cmd = getChannel();
      if(cmd != null)
      {
        if( cmd.equals(sysData.getServer()) )
        {
          chatWindow.serverPopupMenu.setServer(sysData.getServer(),
                                               sysData.isConnected());
          JButton btn = (JButton)src;
          chatWindow.serverPopupMenu.show(btn, 0, 0);
        }
        else
        {
          chatWindow.channelPopupMenu.setChannel(cmd,
                                                 sysData.isJoinChannel(cmd),
                                                 sysData.isAutoJoin(cmd),
                                                 sysData.isAutoLog(cmd));
          JButton btn = (JButton)src;
          chatWindow.channelPopupMenu.show(btn, 0, 0);
        }
      }
    }
    /** 選択中のCHANNELの削除 -------------- */
    else if( cmdStr.equals("削除(D)") )
    {
      cmd = getChannel();
      deleteChannel(cmd);
    }
    /** 次のチャンネルへ -------------- */
    else if( cmdStr.equals("次のチャンネル(N)") )
    {
      nextChannel();
    }
    /** 前のチャンネルへ -------------- */
    else if( cmdStr.equals("前のチャンネル(R)") )
    {
      prevChannel();
    }
    /** トピック設定 -------------- */
    else if( cmdStr.equals("トピック設定(T)") )
    {
      // getParam returns an empty string on cancel, so cancelling and entering nothing both skip
      // the action; the same check guards each nickname prompt below.
      cmd = getParam("トピック");
      if( !cmd.equals("") ) setTopic(cmd);
    }
    /** チャンネルモード設定 -------------- */
    else if( cmdStr.equals("チャンネルモード設定(M)") )
    {
      cmd = getParam("モード");
      if( !cmd.equals("") ) setMode(cmd);
    }
    /** プライベートメッセージ -------------- */
    else if( cmdStr.equals("プライベートメッセージ(M)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") )privateMessage(cmd);
    }
    /** ヴァージョン(V) -------------- */
    else if( cmdStr.equals("ヴァージョン(V)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) askUserVersion(cmd);
    }
    /** クライアント情報(C) -------------- */
    else if( cmdStr.equals("クライアント情報(C)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) askUserClient(cmd);
    }
    /** ユーザー情報(U) -------------- */
    else if( cmdStr.equals("ユーザー情報(U)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) askUserInfo(cmd);
    }
    /** システム時刻(T) -------------- */
    else if( cmdStr.equals("システム時刻(T)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) askUserTime(cmd);
    }
    /** ping(N) -------------- */
    else if( cmdStr.equals("PING(N)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) askUserPING(cmd);
    }
    /** property(P) -------------- */
    else if( cmdStr.equals("プロパティ(P)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) askUserProperty(cmd);
    }
    /** ファイル送信(S) -------------- */
    else if( cmdStr.equals("ファイル送信(S)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) sendFile(cmd);
    }
    /** オペレータ特権授与(O) -------------- */
    else if( cmdStr.equals("オペレータ特権授与(O)") )
    {
      cmd = getParam("ニックネーム");
      // The target channel is always the current one, read after the dialog closes.
      if( !cmd.equals("") ) giveOpe(getChannel(), cmd);
    }
    /** オペレータ特権剥奪(-) -------------- */
    else if( cmdStr.equals("オペレータ特権剥奪(-)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) depriveOpe(getChannel(), cmd);
    }
    /** 追い出す(K) -------------- */
    else if( cmdStr.equals("追い出す(K)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) kick(getChannel(), cmd);
    }
    /** 禁止する(B) -------------- */
    else if( cmdStr.equals("禁止する(B)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) ban(getChannel(), cmd);
    }
    /** 禁止解除(D) -------------- */
    else if( cmdStr.equals("禁止解除(D)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) banoff(getChannel(), cmd);
    }
    /** 招待する(I) -------------- */
    else if( cmdStr.equals("招待する(I)") )
    {
      cmd = getParam("ニックネーム");
      if( !cmd.equals("") ) invite(cmd);
    }
    /** ポップアップメニューのChat/+Ope/-Ope -------------- */
    else if( cmdStr.equals("Chat") )
    {
      // Chat, +Ope and -Ope act on the nick selected in the member list; getNick returns null when
      // nothing is selected, which skips the action.
      cmd = getNick();
      if( cmd != null ) privateMessage(cmd);
    }
    else if( cmdStr.equals("+Ope") )
    {
      cmd = getNick();
      if( cmd != null ) giveOpe(getChannel(), cmd);
    }
    else if( cmdStr.equals("-Ope") )
    {
      cmd = getNick();
      if( cmd != null ) depriveOpe(getChannel(), cmd);
    }
    
    /** 選択中メンバー情報ボタンポップアップ呼び出し -------------- */
    else if( src == chatWindow.userButtons[ChatWindow.MENU] )
    {
      // The popup is placed relative to the member list at a fixed offset of 100 right and 140 up,
      // not at the button.
      Member m = getMember();
      if( m != null )
      {
        chatWindow.userPopupMenu.setMember(getChannel(), m);
        chatWindow.userPopupMenu.show(chatWindow.memberList, 100, -140);
      }
    }
    /** ヴァージョン情報 / チェックボックス -------------- */
    else if( cmdStr.equals("ヴァージョン情報(V)") )
    {
      chatWindow.makeVersionDlg();
    }
    else if( src == chatWindow.autoJoin )
    {
      // Each check box stores its state as the current channel's auto-join or auto-log flag.
      cmd = getChannel();
      setAutoJoin(cmd, chatWindow.autoJoin.getState());
    }
    else if( src == chatWindow.autoLog )
    {
      cmd = getChannel();
      setAutoLog(cmd, chatWindow.autoLog.getState());
    }
  }
  

  /** -------------------------------------------
   * getMember / getNick
   * 
   * - 選択中のメンバーの取得
   ------------------------------------------- */
  public Member getMember()
  {
    // Returns null when no member is selected; otherwise the nick is looked up among the current
    // channel's members in sysData.
    String nick = chatWindow.memberList.getSelectedMember();
    if( nick == null ) return null;
    
    String ch = getChannel();
    return sysData.getMember(ch, nick);
  }
  public String getNick()
  {
    // Unlike getMember, this returns only the selected text and does no lookup in sysData.
    return chatWindow.memberList.getSelectedMember();
  }
  public boolean isOpe(String channel){ return sysData.isOpe(channel); }
  public boolean isRestricted() {return sysData.isRestricted(); }
  
  
  /** -------------------------------------------
   * getChannel
   * 
   * - チャンネルの取得
   ------------------------------------------- */
  private String getChannel()
  {
    // The current channel is held only in sysData; channelChanged is where this class updates it.
    return sysData.getCurrentChannel();
  }
  /** ----------------------------------------------------------------------
   * nextChannel / prevChannel
   *
   * - 次/前のチャンネル
   ---------------------------------------------- */
  public void nextChannel()
  {
    // Both directions ask the window for the neighbouring channel name and switch through
    // channelChanged, so sysData and the view stay in step.
    channelChanged( chatWindow.getNextChannel() );
  }
  public void prevChannel()
  {
    channelChanged( chatWindow.getPrevChannel() );
  }
  /** ----------------------------------------------------------------------
   * getParam()
   *
   * - パラメータの取得
   ---------------------------------------------- */
  public String getParam(String msg)
  {
    // Shows a modal question dialog over chatWindow, using msg as the prompt and, with a fixed
    // suffix, as the title.
    String param = JOptionPane.showInputDialog(
                                chatWindow, /* Parent　*/
                                msg,/* メッセージ*/
                                msg + "の入力",/* タイトル*/
                                JOptionPane.QUESTION_MESSAGE /* タイプ*/
                                );
    // A cancelled dialog yields null, which is mapped to an empty string, so callers need only one
    // emptiness check.
    if(param != null) return param;
    else              return "";
  }
  
  /**
   * sendMessage()
   * 
   * 入力テキストの送信  
   * 1.テキストからトークン取得
   */
  private void sendMessage()
  {
    String      inputStr = chatWindow.inputField.getText();

    // Empty input is ignored and the field is left unchanged.
    if( inputStr.equals("") ) return;
    
    // チャンネル参加判定
    String channel = getChannel();
    // Nothing is sent unless the current channel is marked joined, and because this returns before
    // the field is cleared, the typed text is kept.
    if( !sysData.isJoinChannel( channel ) )
    {
      chatWindow.displaySub( "チャンネルに参加していません。" );
      return;
    }

    // There are three cases. Plain text in a channel or private chat is sent as PRIVMSG. Text
    // starting with a slash there is sent raw without the slash. Anything typed in the server
    // entry is sent raw exactly as typed, slash included.
    if(  !channel.equals( sysData.getServer() ) )
    {
      // サーバー以外のチャンネル
      if( !inputStr.startsWith("/") )
      {
        // プレーンテキストはそのまま送信
        StringTokenizer st = new StringTokenizer( inputStr );
        // The tokenizer starts with whitespace delimiters for hasMoreTokens, then nextToken
        // switches them to CR and LF. Each line therefore becomes one message and blank lines are
        // skipped: "hi\nthere" sends two PRIVMSG lines. Input made only of spaces has no tokens,
        // so nothing is sent but the field is still cleared.
        while(st.hasMoreTokens())
        {
          // 行ごとに送信
          String msg = st.nextToken( "\n\r" );

          // ログ
          String timeStr = SystemData.getTimeStr();
          
          // Each line is recorded with a timestamp and the local nick, as "<time> <nick> :hello",
          // then shown in the channel and added to its stored log.
          String logMsg = timeStr+" <" +sysData.getNick()+"> :" + msg ;
          // The IRC line has the form PRIVMSG <channel> :<text>; the colon lets the text contain
          // spaces.
          net.writeln( "PRIVMSG " + channel + " :" + msg );
          
          chatWindow.display( channel, logMsg );
          sysData.addLog( channel, logMsg );
        }
      }
      else
      {
        // コマンドの前の"/"削除
        inputStr = inputStr.substring(1);
        // The remainder is sent unchanged as a raw protocol line, so "/join #a" is written as
        // "join #a", and it is echoed to the sub display rather than to the channel.
        net.writeln( inputStr );
        chatWindow.displaySub(inputStr);
      }
    }
    else
    {
      // サーバーチャンネルは直接送信
      chatWindow.displaySub(inputStr);
      net.writeln( inputStr );
    }

    // Reached only when the input was not empty and the channel was joined, whether or not any
    // line was actually written.
    chatWindow.inputField.setText( "" );
  }
  
  /** ----------------------------------------------------------------------
    * saveAsLog()
    *
    * - ログの保存
    ---------------------------------------------- */
  private void saveAsLog(String channel)
  {
    JFileChooser fc = new JFileChooser();
    // The dialog starts in a log folder under the working directory.
    fc.setCurrentDirectory(new File("."+File.separator+ "log"));
    fc.setFileFilter(new LogFileFilter());

    int returnVal = fc.showSaveDialog(chatWindow);
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      // The text saved is the window's copy of the channel log, written with a trailing line
      // separator.
      String log = chatWindow.getChannelLog( channel );
      try{
        PrintWriter out = new PrintWriter(new FileWriter(file));
        out.println(log);
        out.close();
        String msg = channel + "のログを" + file.getName() + "に保存しました。";
        chatWindow.displaySub( msg );
      }catch(Exception ex){
        // Any exception while writing is caught and reported in the sub display instead of being
        // thrown.
        chatWindow.displaySub( channel + "のログを" + file.getName() + "に保存できませんでした。" );
      }
    }
  }
  
  /** -------------------------------------------
   * joinChannel / partChannel
   * 
   * - チャンネルへの参加/退出
   ------------------------------------------- */
  public void joinChannel(String cmd)
  {
    // Names that SystemData.isChannel rejects are treated as nicknames and open a private chat
    // instead of sending JOIN.
    if( SystemData.isChannel(cmd) == true )
    {
     net.writeln("JOIN " + cmd);
    }
    else
    {
      // プライベートメッセージ
      // の送信
      privateMessage(cmd);
    }
  }
  public void partChannel(String cmd)
  {
    // Sends PART without checking membership; deleteChannel does that check before calling here.
    net.writeln("PART " + cmd);
  }
  /** -------------------------------------------
   * setConnectionProperty / login / logoff / changeNick
   * setAway
   * 
   ------------------------------------------- */
  public void setConnectionProperty()
  {
    // Only opens the connection dialog; nothing is sent.
    chatWindow.makeConnectDlg();
  }
  public void login()
  {
    // Calling this while already connected does nothing.
    if( !sysData.isConnected() ) net.connect();
  }
  public void logoff()
  {
    if( sysData.isConnected() == true )
    {
      // QUIT is written before the connection is closed, and only while connected.
      net.writeln("QUIT " + ":Leaving LatteChat");
      net.disconnect();
    }
  }
  public void changeNick()
  {
    String nick = getParam("新しいニックネーム");
    if(  !nick.equals("") )
    {
      // The local nick is stored at once, without waiting for the server's reply to NICK.
      sysData.setNick( nick );
      net.writeln("NICK " + nick);
    }
  }
  public void setAway()
  {
    String msg = getParam("AWAYメッセージ");
    // An empty or cancelled message sends a bare AWAY, which in IRC clears the away state; any
    // other text sends AWAY :<message>.
    if(  msg.equals("") ) net.writeln( "AWAY" );
    else                  net.writeln( "AWAY :" + msg );
  }
  
  /**
   * AddChannel()
   * 
   * チャンネルの追加
   */
  public void addChannel()
  {
    // The dialog is sized and placed at fixed screen coordinates, and a null result from showDlg
    // means nothing is added.
    AddChannelDlg       dlg = new AddChannelDlg( chatWindow );
    dlg.setSize(200, 200);
    dlg.setLocation(200, 200);

    Channel ch = dlg.showDlg();
    if( ch == null ) return;

    String name = ch.getName();
    // The name must first pass SystemData.isChannel and then must not already exist; either
    // failure leaves sysData and the window unchanged.
    if( !SystemData.isChannel( name ) )
    {
      chatWindow.displaySub( "チャンネル名として成立しません。" );
      return;
    }
    if( sysData.containsChannel( name ) )
    {
      chatWindow.displaySub( "チャンネルはすでに存在します。" );
      return;
    }

    // The channel is stored in sysData, added to the window and made current before the optional
    // join.
    sysData.addChannel( ch );
    chatWindow.addChannel( name );
    channelChanged( name );

    chatWindow.displaySub( name + "を追加しました。" );

    // 追加と同時に入室
    if( ch.isNextJoin() == true ) joinChannel( name );
    
  }
  /**
   * deleteChannel
   *
   * チャンネルの削除
   */
  public void deleteChannel(String channel)
  {
    // サーバーチェック
    if( channel.equals( sysData.getServer() ) )
    {
      // The server entry can never be removed; a warning dialog is shown instead and nothing
      // changes.
      String err = "サーバーの削除はできません";
      JOptionPane.showMessageDialog( chatWindow,
                                     err,
                                     "エラー",
                                     JOptionPane.WARNING_MESSAGE );
      return;
    }

    // 参加中のチャンネルは退出
    if( sysData.isJoinChannel(channel) && SystemData.isChannel(channel) )
    {
      // Only a joined name that passes isChannel gets a PART; other names, such as private chats
      // opened through joinChannel, are removed locally with no server command.
      partChannel(channel);
    }

    // システムデータ削除
    sysData.removeChannel(channel);
    // ウィンドウから削除
    chatWindow.removeChannel( channel );

    // 表示チャンネルを再選択
    channelChanged( chatWindow.getChannel() );
    
  }
  /**
   * setTopic
   *
   * トピックの設定
   */
  public void setTopic(String msg)
  {
    // Sends TOPIC <current channel> :<text>; empty text is ignored, so this method never sends a
    // request to clear a topic.
    if(  !msg.equals("") )
    {
      net.writeln("TOPIC " + getChannel() + " :" + msg );
    }
  }
  /**
   * setMode
   *
   * チャンネルモードの設定
   */
  public void setMode(String mode)
  {
    // The mode text is passed through as typed, so "+m" on #room becomes MODE #room +m.
    if(  !mode.equals("") ) net.writeln("MODE "+getChannel()+" "+ mode );
  }
  /**
   * setAutoJoin() / setAutoLog
   * 自動参加/自動ログの設定
   */
  public void setAutoJoin(String channel,  boolean isJoin)
  {
    // Only the stored flags change; no JOIN or logging starts here.
    sysData.setAutoJoin(channel, isJoin);
  }
  public void setAutoLog(String channel,  boolean isLog)
  {
    sysData.setAutoLog(channel, isLog);
  }
  
  
  /**
   * privateMessage()
   * プライベートメッセージ
   * 
   */
  public void privateMessage(String name)
  {
    // 自分自身には送れない
    if( name.equals( sysData.getNick() ) ) return;

    // チャンネルが無ければ追加
    if( !sysData.containsChannel( name ))
    {
      // 自動接続はしない、ログはしない
      sysData.registChannel( name, false, false );
      // ウィンドウへの登録
      chatWindow.addChannel( name );
    }
    
    // A private chat counts as joined as soon as it is opened. The name is marked joined in
    // sysData and the window, and the local user is added as a member at the index joinMember
    // returns. Opening a chat with one's own nick returns earlier and does nothing.
    if( !sysData.isJoinChannel( name ) )
    {
      sysData.joinChannel(name);
      chatWindow.joinChannel(name);
      Member me = new Member( sysData.getNick() );
      int idx = sysData.joinMember( name, me );
      chatWindow.joinMember(name, me, idx);
    }
    
    // チャンネルを選択状態に
    channelChanged( name );
  }
  /**
   * askUserVersion
   *
   * 特定のユーザーにたいしてのバージョンを聞く
   */
  public void askUserVersion( String name )
  {
    // Each askUser method differs only in the CTCP keyword it sends, and each skips an empty name.
    if(  !name.equals("") ) sendCTCP("VERSION", name );
  }
  /**
   * askUserClient
   *
   * 特定のユーザーにたいしてのクライアント情報を聞く
   */
  public void askUserClient( String name )
  {
    if(  !name.equals("") ) sendCTCP("CLIENTINFO", name );
  }
  /**
   * askUserInfo
   *
   * 特定のユーザーにたいしてのユーザー情報を聞く
   */
  public void askUserInfo( String name )
  {
    if(  !name.equals("") ) sendCTCP("USERINFO", name );
  }
  /**
   * askUserTime
   *
   * 特定のユーザーにたいしてのシステム時刻を聞く
   */
  public void askUserTime( String name )
  {
    if(  !name.equals("") ) sendCTCP("TIME", name );
  }
  /**
   * askUserPING
   *
   * 特定のユーザーにたいしてのPINGを送る
   */
  public void askUserPING( String name )
  {
    if(  !name.equals("") )
    {
      // The PING payload is the current time in milliseconds, as in PRIVMSG bob :\001PING
      // 123456\001; the peer sends the payload back, so the difference gives the round-trip time.
      long time = new Date().getTime();
      sendCTCP("PING " + time, name );
    }
  }

  /**
   * sendFile
   *
   * 特定のユーザーにたいしてファイルを送信する
   */
  public void sendFile( String name )
  {
    // A new DCC object is made for each transfer; the nickname is not checked here because
    // actionPerformed already rejects an empty one.
    DCC dcc = new DCC( chatWindow, net );
    dcc.sendFile(name);
  }
  
  /**
   * sendCTCP
   *
   *  CTCPメッセージの発信 (\001で囲む)
   *
   * @param cmd
   * @param target
   */
  private void sendCTCP( String cmd, String target )
  {
    // The target may be a nick or a channel; sendCTCP("TIME", "bob") writes PRIVMSG bob
    // :\001TIME\001.
    net.writeln(  "PRIVMSG " + target + " :\001" + cmd + "\001");
  }
  /**
   * askUserProperty
   *
   * 特定のユーザーにたいしてのユーザー情報を聞く
   */
  public void askUserProperty( String name  )
  {
    // Unlike the askUser methods, this is a server-side WHOIS query, not a CTCP message to the
    // peer.
    if(  !name.equals("") ) net.writeln( "WHOIS " + name );
  }
  /**
   * giveOpe
   *
   * 特定のユーザーにたいしてのオペレータ特権を授与する
   */
  public void giveOpe(String ch,String name)
  {
    // Builds a line such as MODE #room +o bob; the server decides whether the local user may do
    // this.
    if(  !name.equals("") ) net.writeln( "MODE " + ch + " +o " + name );
  }
  /**
   * depriveOpe
   *
   * 特定のユーザーにたいしてのオペレータ特権を剥奪する
   */
  public void depriveOpe(String ch,String name)
  {
    if(  !name.equals("") ) net.writeln( "MODE " + ch + " -o " + name );
  }
  /**
   * kick
   *
   * 特定のユーザーにたいしてチャンネルから追い出す
   */
  public void kick(String ch,String name)
  {
    if(  !name.equals("") )
    {
      // The reason prompt appears only after a nick is given, and an empty reason sends KICK #room
      // bob with no trailing parameter.
      String cmd = "KICK " + ch + " " + name;
      String reason = getParam("追い出す理由");
      if(  !reason.equals("") ) cmd += " :" + reason;

      net.writeln( cmd );
    }
  }
  /**
   * ban
   *
   * 特定のユーザーにたいしてチャンネルへの参加を禁止する
   */
  public void ban(String ch,String name)
  {
    if(  !name.equals("") )
    {
      // The mask nick!*@* matches that nick from any user name and host, so the same person under
      // another nick is not covered.
      String cmd = "MODE " + ch + " +b " + name  + "!*@*";
      net.writeln( cmd );
    }
  }
  /**
   * banoff
   *
   * 特定のユーザーにたいしてチャンネルへの参加を許可する
   */
  public void banoff(String ch,String name)
  {
    if(  !name.equals("") )
    {
      // Builds the same mask as ban, so the server finds the exact entry to remove.
      String cmd = "MODE " + ch + " -b " + name  + "!*@*";
      net.writeln( cmd );
    }
  }
  /**
   * invite
   *
   * 特定のユーザーにたいして招待
   */
  public void invite(String name)
  {
    if(  !name.equals("") )
    {
      // Invites the nick to the current channel with INVITE <nick> <channel>.
      String cmd = "INVITE " + name + " " + getChannel();
      net.writeln( cmd );
    }
  }

  /**
   * isConnected
   *
   * 接続中か否か 
   */
  public boolean isConnected() { return sysData.isConnected(); }
  /**
   * isServer
   *
   * name はサーバーか否か 
   */
  public boolean isServer(String name) { return sysData.getServer().equals(name); }
  
  
  /** ----------------------------------------------------------------------
   * sendClipboard
   *
   * - クリップボードに送る
   *
   * @param  msg
   ---------------------------------------------- */
  public void sendClipboard(String msg)
  {
    // Replaces the system clipboard contents with msg; a null owner means no callback when the
    // contents are later replaced.
    Toolkit kit = Toolkit.getDefaultToolkit();
    Clipboard cb = kit.getSystemClipboard();
    StringSelection stringSelection = new StringSelection(msg);
    cb.setContents(stringSelection,null);
  }

  /** ----------------------------------------------------------------------
   * getClipboard
   *
   * - クリップボードから取得する
   *
   * @return  クリップボードから取得した文字列
   ---------------------------------------------- */
  public String getClipboard()
  {
	    Toolkit kit = Toolkit.getDefaultToolkit();
	    Clipboard cb = kit.getSystemClipboard();
	    // Returns null when the clipboard holds no text or reading fails, since every exception is
	    // caught.
	    Transferable contents = cb.getContents(this);
	    try
	    {
	      return (String)contents.getTransferData(DataFlavor.stringFlavor);
	    }
	    catch(Exception e)
	    {
	      return null;
	    }
  }
  

  /** ----------------------------------------------------------------------
   * mouseReleased()
   *
   * - マウスボタンのリリース時
   ---------------------------------------------- */
  public void mouseReleased(MouseEvent e)
  {
    Object src = e.getSource();

    // クリック回数
    int clickCnt = e.getClickCount();
    
    // Popups are handled only for the channel tree, the input field, any ChatArea and the tab
    // pane; other sources do nothing.
    if(  e.isPopupTrigger() == true )
    {
      // ポップアップ ------------------
      if( src == chatWindow.channelTree ) treePopup(e);
      else if( src == chatWindow.inputField ) inputPopup(e);
      else if( src instanceof ChatArea ) chatAreaPopup(e);
      else if( src == chatWindow.tabPane ) tabPopup(e);
    }
    else
    {
      // シングルクリック ------------------
      if( src == chatWindow.channelTree )
      {
        // On the tree, any click count other than one is handled as a double click, while on tabs
        // only exactly two clicks count.
        if(clickCnt == 1) treeSingleClicked(e);
        // ダブルクリック ------------------
        else      treeDoubleClicked(e);
      }
      else if( src == chatWindow.tabPane )
      {
        if(clickCnt == 2) tabDoubleClicked(e);
      }
    }
  }

  /** ----------------------------------------------------------------------
   * treePopup //ツリー関連のポップアップ
   *
   * - チャンネルツリーでマウスボタンのリリース時
   ---------------------------------------------- */
  private void treePopup(MouseEvent e)
  {
    // Finds the node under the pointer; a click on empty space gives null and does nothing.
    TreePath path = chatWindow.channelTree.getPathForLocation(e.getX(), e.getY());
    if(path != null)
    {
      DefaultMutableTreeNode node =(DefaultMutableTreeNode)path.getLastPathComponent();
      // Tree depth picks the popup: level 0 is the server root, level 1 a channel, and level 2 a
      // member whose parent node names its channel.
      int lev = node.getLevel();
      // メンバーポップアップ
      if(lev == 2)
      {
        String name = node.getUserObject().toString();
        DefaultMutableTreeNode p =
                               (DefaultMutableTreeNode)node.getParent();
        String ch   = p.getUserObject().toString();
        chatWindow.channelTree.setSelectionPath(path);
        // The member list shows only the current channel, so it is synced only for members of that
        // channel; the popup still opens for members of other channels.
        if(  ch.equals( getChannel() ) )
        {
          chatWindow.memberList.setSelectedMember(name);
        }
        
        Member m = sysData.getMember(ch,name);
        chatWindow.userPopupMenu.setMember(ch, m);
        chatWindow.userPopupMenu.show(e.getComponent(),
                                      e.getX(), e.getY());
      }
      // チャンネルポップアップ
      else if( lev == 1 )
      {
        String channel = node.getUserObject().toString();
        chatWindow.channelPopupMenu.setChannel(channel,
                                               sysData.isJoinChannel(channel),
                                               sysData.isAutoJoin(channel),
                                               sysData.isAutoLog(channel));
        chatWindow.channelPopupMenu.show(e.getComponent(),
                                e.getX(), e.getY());
      }
      // サーバーポップアップ
      else if( lev == 0 )
      {
        chatWindow.serverPopupMenu.setServer(sysData.getServer(),
                                             sysData.isConnected());
        chatWindow.serverPopupMenu.show(e.getComponent(),
                                e.getX(), e.getY());
      }
    }
  }
  /** ----------------------------------------------------------------------
   * treeSingleClicked
   *
   * - シングルクリック
   ---------------------------------------------- */
  private void treeSingleClicked(MouseEvent e)
  {
    // Uses the same hit test as treePopup, but a single click changes the selection instead of
    // opening a menu.
    TreePath path = chatWindow.channelTree.getPathForLocation(e.getX(), e.getY());
    if(path != null)
    {
      DefaultMutableTreeNode node =
                             (DefaultMutableTreeNode)path.getLastPathComponent();
      int lev = node.getLevel();
      
      // チャンネルが選択された場合
      if(lev <= 1)
      {
        // Levels 0 and 1 both switch channels, so clicking the root makes the root node's text the
        // current channel.
        String channel = node.getUserObject().toString();
        channelChanged(channel);
      }
      else if(lev == 2)
      {
        DefaultMutableTreeNode p =
                               (DefaultMutableTreeNode)node.getParent();
        String ch   = p.getUserObject().toString();
        // Clicking a member of another channel clears the member-list selection rather than
        // switching channel.
        if(  ch.equals( getChannel() ) )
        {
          String name = node.getUserObject().toString();
          chatWindow.memberList.setSelectedMember(name);
        }
        else
        {
          chatWindow.memberList.clearSelection();
        }
      }
    }
  }
  /** ----------------------------------------------------------------------
   * treeDoubleClicked
   *
   * - ダブルクリック時
   * - 未参加のチャンネルならJoinを実行
   ------------------------------------------------ */
  private void treeDoubleClicked(MouseEvent e)
  {
    TreePath path = chatWindow.channelTree.getPathForLocation(e.getX(), e.getY());
    if(path != null)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      int lev = node.getLevel();
      // チャンネルを選択
      if(lev == 1)
      {
        String channel = node.getUserObject().toString();
        // Double-clicking a channel that is not joined joins it; joined channels and nodes at
        // other levels are ignored.
        if( sysData.isJoinChannel(channel) == false )
        {
          joinChannel(channel);
        }
      }
    }
  }
  /** ----------------------------------------------------------------------
   * tabDoubleClicked
   *
   * - ダブルクリック時
   * - マウスクリックの位置にコンポネントがある場合のみ処理する
   ------------------------------------------------ */
  private void tabDoubleClicked(MouseEvent e)
  {
    Component comp = chatWindow.tabPane.getComponentAt(e.getX(),e.getY());
    if( comp != null )
    {
      // The channel comes from the selected tab's title, not from the pointer position; the
      // pointer only has to be over a component.
      int idx = chatWindow.tabPane.getSelectedIndex();
      String channel = chatWindow.tabPane.getTitleAt(idx);
      if( sysData.isJoinChannel(channel) == false ) joinChannel(channel);
    }
  }
  /** ----------------------------------------------------------------------
   * tabPopup
   *
   * - タブでマウスボタンのリリース時
   ---------------------------------------------- */
  private void tabPopup(MouseEvent e)
  {
    Component comp = chatWindow.tabPane.getComponentAt(e.getX(),e.getY());
    if( comp != null )
    {
      int idx = chatWindow.tabPane.getSelectedIndex();
      String channel = chatWindow.tabPane.getTitleAt(idx);
      // The server tab gets the server popup, and every other tab gets the channel popup with that
      // channel's flags.
      if(  !channel.equals( sysData.getServer() ) )
      {
        chatWindow.channelPopupMenu.setChannel(channel,
                                               sysData.isJoinChannel(channel),
                                               sysData.isAutoJoin(channel),
                                               sysData.isAutoLog(channel));
        chatWindow.channelPopupMenu.show(e.getComponent(),
                                         e.getX(), e.getY());
      }
      else
      {
        chatWindow.serverPopupMenu.setServer(sysData.getServer(),
                                             sysData.isConnected());
        chatWindow.serverPopupMenu.show(e.getComponent(),
                                        e.getX(), e.getY());
      }
    }
  }
    /** ----------------------------------------------------------------------
   * inputPopup
   *
   * - 入力欄でマウスボタンのリリース時
   ---------------------------------------------- */
  private void inputPopup(MouseEvent e)
  {
    // The popup is placed 50 pixels right and 50 pixels up from the pointer.
    chatWindow.inputPopupMenu.show(e.getComponent(),
                            e.getX() + 50, e.getY() - 50);
  }
  /** ----------------------------------------------------------------------
   * chatAreaPopup
   *
   * - チャットエリア関連のポップアップ
   * - マウスボタンのリリース時
   ---------------------------------------------- */
  private void chatAreaPopup(MouseEvent e)
  {
    // The popup is placed 20 pixels right and 20 pixels up from the pointer.
    chatWindow.chatAreaPopupMenu.show(e.getComponent(),
                                      e.getX() + 20, e.getY() - 20);
  }
  
  /**
   * Forwards trigger presses to mouseReleased, whose isPopupTrigger branch then shows the popup;
   * presses that are not triggers are ignored.
   */
  public void mousePressed(MouseEvent e)
  {
    // ポップアップがプレス時に起きる環境
    if( e.isPopupTrigger() ) mouseReleased(e);
  }
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  public void mouseClicked(MouseEvent e){}

  
  /** -------------------------------------------
   * stateChanged
   * 
   * handling of tab pane stateChanged
   ------------------------------------------- */
  public void stateChanged(ChangeEvent e)
  {
    // チャットウィンドウ未設定時は何もしない
    if( chatWindow != null )
    {
      // Switching tabs makes the selected tab's title the current channel through channelChanged.
      int idx = chatWindow.tabPane.getSelectedIndex();
      String title = chatWindow.tabPane.getTitleAt(idx);
      channelChanged(title);
    }
  }
  /** -------------------------------------------
   * valueChanged
   * 
   * handling of memberList
   ------------------------------------------- */
  public void valueChanged(ListSelectionEvent e)
  {
    // Reacts only to the member list. The selected name is mirrored into the channel tree under
    // the current channel, and the user buttons are updated even when nothing is selected.
    if( e.getSource() == chatWindow.memberList )
    {
      String name = chatWindow.getMember();
      String channel = getChannel();
      if( name != null ) chatWindow.channelTree.setSelectedMember(channel, name);
      // ユーザーボタン
      chatWindow.setUserButtons( channel, name );
    }
  }
  /** ----------------------------------------------------------------------
   * channelChanged ()
   *
   * - チャンネルの切り替え
   * - 現在選択中のチャンネル名はシステムデータで保持する
   --------------------------------------------- */
  public void channelChanged(String channel)
  {
    // sysData is updated before the window switches, and this is the only place in this class that
    // sets the current channel.
    sysData.setCurrentChannel(channel);
    chatWindow.changeChannel(channel);
  }
}

/*
 * The popup menu for one channel member. initGUI builds one item per label, turning each "-" into
 * a separator. setMember sets the border title and enables items for a given channel and member
 * before the menu is shown. actionPerformed then sends the clicked item to the matching CmdCTRL
 * command, using the member's nick.
 */
package JaldaTia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

/***********************************************************************
 * メンバーポップアップメニューを表す
 ***********************************************************************/

public class UserPopupMenu extends JPopupMenu implements ActionListener{
  /**
   * An item's index in jMenuItems equals its position here, which the int constants below rely on.
   * The "-" entries take slots 2, 9 and 11, so adding or moving a label shifts every constant
   * after it.
   */
  private final String[] menuItemStrs = {
    "プライベートメッセージ", "招待する", "-", "バージョン情報", "クライアント情報", "ユーザー情報",
    "システム時刻", "PING", "プロパティ", "-", "ファイル送信", "-", "オペレーター特権授与",
    "オペレーター特権剥奪", "追い出す", "禁止する", "禁止解除"
  };

  /**
   * Indexes into jMenuItems. Slots 2, 9 and 11 have no constant because they hold separators, not
   * items.
   */
  private int PRIV = 0;
  private int INVITE = 1;
  private int VERSION = 3;
  private int CLIENT = 4;
  private int USER = 5;
  private int TIME = 6;
  private int PING = 7;
  private int PROPERTY = 8;
  private int FILE = 10;
  private int OPE = 12;
  private int DEOPE = 13;
  private int KICK = 14;
  private int BAN = 15;
  private int NOTBAN = 16;

  CmdCTRL cmdCTRL;
  Member member;
  String channel;
  JMenuItem[] jMenuItems;

  UserPopupMenu(CmdCTRL cmdCTRL){
    super("ユーザーメニュー");
    this.cmdCTRL = cmdCTRL;
    initGUI();
  }

  /**
   * actionPerformed reads the channel and member stored here, so a click acts on whichever member
   * was set last.
   */
  public void setMember(String channel, Member member){
    this.channel = channel;
    this.member = member;
    // 枠のタイトル設定
    setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), member.getNick()+" <"+channel+">", TitledBorder.LEFT, TitledBorder.ABOVE_TOP));
    // オペレーター特権授与～禁止解除の項目
    if(cmdCTRL.isOpe(channel) && !cmdCTRL.isRestricted()){
      // The five operator items are enabled only when CmdCTRL reports operator status in this
      // channel and the client is not restricted. The else branch disables them all, so no state
      // is left over from the previous member.
      jMenuItems[OPE].setEnabled(true);
      jMenuItems[DEOPE].setEnabled(true);
      jMenuItems[KICK].setEnabled(true);
      jMenuItems[BAN].setEnabled(true);
      jMenuItems[NOTBAN].setEnabled(true);
    }else{
      jMenuItems[OPE].setEnabled(false);
      jMenuItems[DEOPE].setEnabled(false);
      jMenuItems[KICK].setEnabled(false);
      jMenuItems[BAN].setEnabled(false);
      jMenuItems[NOTBAN].setEnabled(false);
    }
    // ファイル送信の項目
    if(cmdCTRL.isRestricted())jMenuItems[FILE].setEnabled(false);
    else jMenuItems[FILE].setEnabled(true);

  }

  public void initGUI(){
    jMenuItems = new JMenuItem[menuItemStrs.length];
    for(int i=0; i<menuItemStrs.length; i++){
      // Separator slots are never filled and stay null in jMenuItems.
      if(menuItemStrs[i].equals("-")){
        addSeparator();
      }else{
        jMenuItems[i] = new JMenuItem(menuItemStrs[i]);
        jMenuItems[i].setFont(SystemData.systemFont);
        jMenuItems[i].addActionListener(this);
        add(jMenuItems[i]);
      }
    }
  }

  /**
   * The action command of a JMenuItem defaults to its label text, so each string below must match
   * its menuItemStrs entry exactly. Only the operator actions pass the channel.
   */
  public void actionPerformed(ActionEvent e){
    String source = e.getActionCommand();
    if(source.equals("プライベートメッセージ"))cmdCTRL.privateMessage(member.getNick());
    else if(source.equals("バージョン情報"))cmdCTRL.askUserVersion(member.getNick());
    else if(source.equals("クライアント情報"))cmdCTRL.askUserClient(member.getNick());
    else if(source.equals("ユーザー情報"))cmdCTRL.askUserInfo(member.getNick());
    else if(source.equals("システム時刻"))cmdCTRL.askUserTime(member.getNick());
    else if(source.equals("PING"))cmdCTRL.askUserPING(member.getNick());
    else if(source.equals("プロパティ"))cmdCTRL.askUserProperty(member.getNick());
    else if(source.equals("ファイル送信"))cmdCTRL.sendFile(member.getNick());
    else if(source.equals("オペレーター特権授与"))cmdCTRL.giveOpe(channel, member.getNick());
    else if(source.equals("オペレーター特権剥奪"))cmdCTRL.depriveOpe(channel, member.getNick());
    else if(source.equals("追い出す"))cmdCTRL.kick(channel, member.getNick());
    else if(source.equals("禁止する"))cmdCTRL.ban(channel, member.getNick());
    else if(source.equals("禁止解除"))cmdCTRL.banoff(channel, member.getNick());
    else if(source.equals("招待する"))cmdCTRL.invite(member.getNick());
  }
}

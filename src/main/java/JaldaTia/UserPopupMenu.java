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
  private final String[] menuItemStrs = {
    "プライベートメッセージ", "招待する", "-", "バージョン情報", "クライアント情報", "ユーザー情報",
    "システム時刻", "PING", "プロパティ", "-", "ファイル送信", "-", "オペレーター特権授与",
    "オペレーター特権剥奪", "追い出す", "禁止する", "禁止解除"
  };

  private int PRIV;
  private int INVITE;
  private int VERSION;
  private int CLIENT;
  private int USER;
  private int TIME;
  private int PING;
  private int PROPERTY;
  private int FILE;
  private int OPE;
  private int DEOPE;
  private int KICK;
  private int BAN;
  private int NOTBAN;

  CmdCTRL cmdCTRL;
  Member member;
  String channel;
  JMenuItem[] jMenuItems;

  UserPopupMenu(CmdCTRL cmdCTRL){
    super("ユーザーメニュー");
    this.cmdCTRL = cmdCTRL;
    initGUI();
  }

  public void setMember(String channel, Member member){
    this.channel = channel;
    this.member = member;
    // 枠のタイトル設定
    setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), member.getNick()+" <"+channel+">", TitledBorder.LEFT, TitledBorder.ABOVE_TOP));
    // オペレーター特権授与～禁止解除の項目
    if(cmdCTRL.isOpe(channel) && !cmdCTRL.isRestricted()){
      jMenuItems[12].setEnabled(true);
      jMenuItems[13].setEnabled(true);
      jMenuItems[14].setEnabled(true);
      jMenuItems[15].setEnabled(true);
      jMenuItems[16].setEnabled(true);
    }else{
      jMenuItems[12].setEnabled(false);
      jMenuItems[13].setEnabled(false);
      jMenuItems[14].setEnabled(false);
      jMenuItems[15].setEnabled(false);
      jMenuItems[16].setEnabled(false);
    }
    // ファイル送信の項目
    if(cmdCTRL.isRestricted())jMenuItems[10].setEnabled(false);
    else jMenuItems[10].setEnabled(true);

  }

  public void initGUI(){
    jMenuItems = new JMenuItem[menuItemStrs.length];
    for(int i=0; i<menuItemStrs.length; i++){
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

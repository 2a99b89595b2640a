/*
 * Popup menu for one server. Its items call CmdCTRL actions, and setServer retitles it and enables
 * items to match the connection state.
 */
package JaldaTia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

/**
 * サーバーポップアップメニュークラス
 */
public class ServerPopupMenu extends JPopupMenu implements ActionListener
{
  /**
   * Each "-" becomes a separator and leaves a null slot in jMenuItems. That keeps the index
   * constants below equal to array positions, with 2 and 5 as separators.
   */
  String menuItemStrs[] = {"接続", "切断", "-", "ニックネーム変更",
    "AWAYメッセージの設定", "-", "接続設定"};
  int CONNECT = 0;
  int DISCONNECT = 1;
  int NICK = 3;
  int AWAY = 4;
  /**
   * setServer never toggles this settings item, so it stays enabled whether or not a connection
   * exists.
   */
  int CONNECTION_SETTEI = 6;
  JMenuItem jMenuItems[];
  CmdCTRL cmdCTRL;
  String server;

  ServerPopupMenu(CmdCTRL cmdCTRL) {
    super("サーバーメニュー");
    this.cmdCTRL = cmdCTRL;
    initGUI();
  }

  public void setServer(String server, boolean is_connected)
  {
    this.server = server;
    setBorder(new TitledBorder(server));
    // When connected, disconnect, nick change and away are enabled and connect is disabled. When
    // not connected, only connect is enabled among these four.
    if (is_connected == true)
    {
      jMenuItems[CONNECT].setEnabled(false);
      jMenuItems[DISCONNECT].setEnabled(true);
      jMenuItems[NICK].setEnabled(true);
      jMenuItems[AWAY].setEnabled(true);
    } else
    {
      jMenuItems[CONNECT].setEnabled(true);
      jMenuItems[DISCONNECT].setEnabled(false);
      jMenuItems[NICK].setEnabled(false);
      jMenuItems[AWAY].setEnabled(false);
    }
  }

  public void initGUI()
  {
    jMenuItems = new JMenuItem[menuItemStrs.length];
    for (int i = 0; i < menuItemStrs.length; i++)
    {
      if (menuItemStrs[i].equals("-"))
        addSeparator();
      else
      {
        jMenuItems[i] = new JMenuItem(menuItemStrs[i]);
        jMenuItems[i].setFont(SystemData.systemFont);
        jMenuItems[i].addActionListener(this);
        add(jMenuItems[i]);
      }
    }
  }

  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    // Items are matched by identity. The null separator slots never equal a real event source.
    if (source == jMenuItems[CONNECT])
      cmdCTRL.login();
    else if (source == jMenuItems[DISCONNECT])
      cmdCTRL.logoff();
    else if (source == jMenuItems[NICK])
      cmdCTRL.changeNick();
    else if (source == jMenuItems[AWAY])
      cmdCTRL.setAway();
    else if (source == jMenuItems[CONNECTION_SETTEI])
      cmdCTRL.setConnectionProperty();
  }
}

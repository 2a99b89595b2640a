/*
 * Builds and maintains the client's main window: a menu bar, a channel tree and member list with
 * toolbars on the left, and on the right one tab per channel above a shared sub area and the input
 * field. Every widget reports its events to the shared CmdCTRL, while SystemData supplies
 * connection, channel, member and operator state that this class mirrors into the widgets. Each
 * channel name is at once a tab title, a channelTable key for its ChatArea and a ChannelTree node,
 * so adding, renaming or removing a channel must touch all three. Menu item states are recomputed
 * each time a menu opens, and a background thread blinks the title and icon while the window is
 * unfocused.
 */
package JaldaTia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Acts as its own window listener for focus tracking and exit, its own menu listener for
 * refreshing item states when a menu opens, and a Runnable whose run loop does the title blinking.
 */
public class ChatWindow extends JFrame
  implements WindowListener ,MenuListener ,Runnable {

  JTextField inputField;
  JTabbedPane tabPane;
  /**
   * One ChatArea shared by all channels; changeChannel clears it on every switch, so text sent
   * here lasts only until the next channel change.
   */
  ChatArea subChatArea;

  UserPopupMenu userPopupMenu;
  ChannelPopupMenu channelPopupMenu;
  ServerPopupMenu serverPopupMenu;
  InputPopupMenu inputPopupMenu;
  ChatAreaPopupMenu chatAreaPopupMenu;

  /**
   * userButtons is indexed by CHAT, OPE, DEOPE and MENU, and channelButtons by JOIN, PART and ADD,
   * in the same order as userBarStrs and channelBarStrs.
   */
  JButton[] userButtons;
  JButton[] channelButtons;
  JToolBar userBar;
  JToolBar channelBar;

  /**
   * jMenus parallels menuStrs, and jMenuItems[i][j] parallels menuItemStrs[i][j]; separator and
   * checkbox positions stay null in jMenuItems.
   */
  JMenu[] jMenus;
  JMenuItem[][] jMenuItems;
  JCheckBoxMenuItem autoJoin;
  JCheckBoxMenuItem autoLog;

  MemberList memberList;
  ChannelTree channelTree;

  /**
   * Maps a channel name to its ChatArea; keys must equal tab titles, because display,
   * getChannelLog and changeChannel look up by the same name that tabPane.indexOfTab uses.
   */
  private Hashtable channelTable;
  /**
   * Written on the event thread by the window listener methods and read by the blink thread in
   * run, hence volatile.
   */
  private volatile boolean focus;

  private Thread thread;
  /**
   * Turned on by setChangeIcon, for example by disconnect while unfocused, and cleared by
   * windowActivated; run blinks only while it is true.
   */
  private volatile boolean changeIcon = false;

  private SystemData sysData;
  private CmdCTRL cmdCTRL;

  /**
   * Index order must agree with the FILE..HELP constants, with menuAcc and with the rows of
   * menuItemStrs and menuItemAcc.
   */
  private final String[] menuStrs = {
    "ファイル(F)","設定(T)","サーバ(S)"
    ,"チャンネル(C)","ユーザ(U)","ヘルプ(H)"
  };
  private final char[] menuAcc = {
    'F','T','S','C','U','H'
  };
  /**
   * The labels double as lookup keys for getJMenuItem, so changing a label here means changing
   * every getJMenuItem call that names it; "-" yields a separator and the two auto labels become
   * checkbox items.
   */
  private final String[][] menuItemStrs = {
    {"ログの保存(S)","-","終了(X)"}
    ,{"接続設定(P)","チャンネル設定(C)"}
    ,{"接続(C)","切断(D)","-","ニックネーム変更(N)","AWAYメッセージの設定(A)","-","接続設定(P)"}
    ,{"参加(J)","退出(P)","追加(A)","削除(D)"
      ,"-","次のチャンネル(N)","前のチャンネル(R)"
      ,"-","トピック設定(T)","チャンネルモード設定(M)"
      ,"-","自動的に参加(O)","自動的にログを保存(L)"}
    ,{"プライベートメッセージ(M)","-"
      ,"ヴァージョン(V)","クライアント情報(C)","ユーザー情報(U)","システム時刻(T)","PING(N)","プロパティ(P)"
      ,"-","ファイル送信(S)","-","オペレータ特権授与(O)","オペレータ特権剥奪(-)"
      ,"追い出す(K)","禁止する(B)","禁止解除(D)","招待する(I)"}
    ,{"ヴァージョン情報(V)"}
  };
  /**
   * Same shape as menuItemStrs row for row, with a space placeholder for separators so the columns
   * stay aligned; a space means no mnemonic. The CHANNEL row, for instance, has 13 entries in both
   * arrays.
   */
  private final char[][] menuItemAcc = {
    {'S',' ','X'}
    ,{'P','C'}
    ,{'C','D',' ','N','A',' ','P'}
    ,{'J','P','A','D',' ','N','R',' ','T','M',' ','O','L'}
    ,{'M',' ','V','C','U','T','N','P',' ','S',' ','O','-','K','B','D','I'}
    ,{'V'}
  };

  /**
   * Indexes into jMenus, menuStrs and the rows of menuItemStrs.
   */
  static final int FILE = 0;
  static final int SETTEI = 1;
  static final int SERVER = 2;
  static final int CHANNEL = 3;
  static final int USER = 4;
  static final int HELP = 5;

  /**
   * JOIN..ADD index channelButtons and CHAT..MENU index userButtons; their values overlap, so each
   * set is only meaningful with its own array.
   */
  static final int JOIN = 0;
  static final int PART = 1;
  static final int ADD = 2;
  static final int CHAT = 0;
  static final int OPE = 1;
  static final int DEOPE = 2;
  static final int MENU = 3;

  /**
   * A space in an Acc array means the matching button gets no mnemonic.
   */
  private final String[] userBarStrs = {"Chat","+Ope","-Ope","Menu"};
  private final char[] userBarAcc = {' ','o','-',' '};
  private final String[] channelBarStrs = {"Join","Part","Add","Menu"};
  private final char[] channelBarAcc = {'j','p','a',' '};

  /**
   * Tab backgrounds: CHECKED_COLOR from checkChannel, NORMAL_COLOR for joined channels,
   * NOT_JOIN_COLOR for channels not joined and for every tab after disconnect.
   */
  static final Color CHECKED_COLOR = new Color(200, 200, 240);
  static final Color NORMAL_COLOR = new Color(150, 150, 200);
  static final Color NOT_JOIN_COLOR = new Color(140, 140, 140);
  /**
   * Loaded once when the class initializes, from SystemData.IMAGE_DIR; title_coffee and
   * title_coffee2 are the two frame icons that run alternates.
   */
  static final ImageIcon opepenginIcon = new ImageIcon(SystemData.IMAGE_DIR + "opepengin.gif");
  static final ImageIcon penginIcon = new ImageIcon(SystemData.IMAGE_DIR + "pengin2.gif");
  static final ImageIcon coffeeIcon = new ImageIcon(SystemData.IMAGE_DIR + "coffee.gif");
  static final ImageIcon opechannelIcon = new ImageIcon(SystemData.IMAGE_DIR + "opechannel.gif");
  static final ImageIcon nonopechannelIcon = new ImageIcon(SystemData.IMAGE_DIR + "nonopechannel.gif");
  static final ImageIcon partchannelIcon = new ImageIcon(SystemData.IMAGE_DIR + "partchannel.gif");
  static final Image title_coffee = Toolkit.getDefaultToolkit().getImage(SystemData.IMAGE_DIR + "title_coffee.gif");
  static final Image title_coffee2 = Toolkit.getDefaultToolkit().getImage(SystemData.IMAGE_DIR + "title_coffee2.gif");

  /**
   * Order matters: initGUI must create tabPane, channelTree and memberList before addChannel uses
   * them, and the channels must exist before changeChannel looks up a tab and ChatArea by name.
   */
  ChatWindow(SystemData sysData, CmdCTRL cmdCTRL) {
    this.sysData = sysData;
    this.cmdCTRL = cmdCTRL;
    addWindowListener(this);

    channelTable = new Hashtable();

    initGUI();

    // changeChannel below needs a tab and ChatArea named after sysData.getServer(); addChannel
    // places such a tab first, so the window opens on it.
    String[] channels = sysData.getChannelStrs();
    for (int i=0; i<channels.length; i++) {
      addChannel(channels[i]);
    }
    channelTree.expandRoot();

    changeChannel(sysData.getServer());
  }

  /**
   * Lays out the left pane (channel toolbar, tree over member list, user toolbar) and the right
   * pane (tabs over subChatArea, input field below), joined by a horizontal split at 160 px.
   * setMenu runs first, and every listener is the shared cmdCTRL.
   */
  public void initGUI() {
    setIconImage(title_coffee);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    setMenu();

    // Input Area Panel //
    inputField = new JTextField();
    inputField.setFont(new Font("Dialog", Font.PLAIN, 14));
    inputField.setBorder(new TitledBorder("InputField"));
    // Pressing Enter in the field fires an action event to cmdCTRL.
    inputField.addActionListener(cmdCTRL);
    inputField.addMouseListener(cmdCTRL);
    inputField.setDoubleBuffered(true);
    inputField.setFocusAccelerator('i');
    inputField.setAutoscrolls(true);

    // Chat Area Panel //
    tabPane = new JTabbedPane();
    tabPane.addChangeListener(cmdCTRL);
    tabPane.addMouseListener(cmdCTRL);

    // Sub Chat Area Panel //
    subChatArea = new ChatArea(1, 40);
    subChatArea.setFont(sysData.getFont());
    subChatArea.addMouseListener(cmdCTRL);

    // Split the ChatArea and SubChatArea //
    JSplitPane pane_C = new JSplitPane(
       JSplitPane.VERTICAL_SPLIT, tabPane, subChatArea.getJScrollPane());
    // Pixel position: the tabs get 420 px of height before the sub area starts.
    pane_C.setDividerLocation(420);
    pane_C.setDividerSize(2);

    // Put the InputField under the ChatArea //
    JPanel pane_C_I = new JPanel();
    pane_C_I.setLayout(new BorderLayout());
    pane_C_I.add(pane_C, "Center");
    pane_C_I.add(inputField, "South");

    // Define PopupMenu //
    userPopupMenu = new UserPopupMenu(cmdCTRL);
    channelPopupMenu = new ChannelPopupMenu(cmdCTRL);
    serverPopupMenu = new ServerPopupMenu(cmdCTRL);
    // The only popup menu that is also handed a component, the input field.
    inputPopupMenu = new InputPopupMenu(cmdCTRL,inputField);
    chatAreaPopupMenu = new ChatAreaPopupMenu(cmdCTRL);

    // Member List Panel //
    memberList = new MemberList();
    memberList.addListSelectionListener(cmdCTRL);

    // Channel Tree View Panel //
    channelTree = new ChannelTree(sysData.getServer());
    channelTree.addMouseListener(cmdCTRL);

    // Split the userList and channelList //
    JSplitPane pane_List = new JSplitPane(
      JSplitPane.VERTICAL_SPLIT, channelTree.getJScrollPane() ,memberList.getJScrollPane());
    pane_List.setDividerLocation(350);
    pane_List.setDividerSize(2);

    // User Bar Buttons //
    userBar = new JToolBar();
    // Button count and order come from userBarStrs; userBarAcc must be at least as long.
    userButtons = new JButton[userBarStrs.length];
    for (int i=0; i<userBarStrs.length; i++) {
      userButtons[i] = new JButton(userBarStrs[i]);
      userButtons[i].addActionListener(cmdCTRL);
      if (userBarAcc[i] != ' ') {
        userButtons[i].setMnemonic(userBarAcc[i]);
      }
      userBar.add(userButtons[i]);
    }

    // Channel Bar Buttons //
    channelBar = new JToolBar();
    channelButtons = new JButton[channelBarStrs.length];
    for (int i=0; i<channelBarStrs.length; i++) {
      channelButtons[i] = new JButton(channelBarStrs[i]);
      channelButtons[i].addActionListener(cmdCTRL);
      if (channelBarAcc[i] != ' ') {
        channelButtons[i].setMnemonic(channelBarAcc[i]);
      }
      channelBar.add(channelButtons[i]);
    }

    // Add UserBar and Channel Bar //
    JPanel pane_Bar = new JPanel();
    pane_Bar.setLayout(new BorderLayout());
    pane_Bar.add(channelBar, "North");
    pane_Bar.add(pane_List, "Center");
    pane_Bar.add(userBar, "South");

    // Split the MessagePane and MemberPane //
    JSplitPane pane_CIL = new JSplitPane(
      JSplitPane.HORIZONTAL_SPLIT, pane_Bar, pane_C_I);
    pane_CIL.setDividerSize(2);
    pane_CIL.setDividerLocation(160);

    contentPane.add(pane_CIL,"Center");

  }

  /*======================================================================
   * Make the Menu Bar.
   */
  private void setMenu() {

    // For each menu i a JMenu is created and row i of menuItemStrs is walked: "-" adds a
    // separator, the two auto labels build the shared autoJoin and autoLog checkboxes, and any
    // other label becomes a JMenuItem stored at jMenuItems[i][j].
    JMenuBar jMenuBar = new JMenuBar();

    jMenus = new JMenu[menuStrs.length];
    jMenuItems = new JMenuItem[jMenus.length][];

    jMenuBar.setPreferredSize(new Dimension(400,20));
    for (int i=0; i<jMenus.length; i++) {
      jMenus[i] = new JMenu(menuStrs[i]);
      // A zero delay opens the menu's popup immediately.
      jMenus[i].setDelay(0);
      // The window listens to every menu so menuSelected can refresh item states just before a
      // menu shows.
      jMenus[i].addMenuListener(this);
      jMenus[i].setMnemonic(menuAcc[i]);
      jMenus[i].setFont(sysData.getFont());
      jMenus[i].setPreferredSize(new Dimension(95,20));
      // The row is sized to the full label count, so j stays aligned with menuItemStrs even though
      // separator and checkbox slots remain null.
      jMenuItems[i] = new JMenuItem[menuItemStrs[i].length];

      for (int j=0; j<menuItemStrs[i].length; j++) {
        if (menuItemStrs[i][j].equals("-")) {
          jMenus[i].addSeparator();
        } else if (menuItemStrs[i][j].equals("自動的に参加(O)")) {
          autoJoin = new JCheckBoxMenuItem("自動的に参加(O)");
          autoJoin.setFont(sysData.getFont());
          autoJoin.addActionListener(cmdCTRL);
          autoJoin.setMnemonic(menuItemAcc[i][j]);
          jMenus[i].add(autoJoin);
        } else if (menuItemStrs[i][j].equals("自動的にログを保存(L)")) {
          autoLog = new JCheckBoxMenuItem("自動的にログを保存(L)");
          autoLog.setFont(sysData.getFont());
          autoLog.addActionListener(cmdCTRL);
          autoLog.setMnemonic(menuItemAcc[i][j]);
          jMenus[i].add(autoLog);
        } else {
          jMenuItems[i][j] = new JMenuItem(menuItemStrs[i][j]);
          jMenuItems[i][j].setFont(sysData.getFont());
          jMenuItems[i][j].addActionListener(cmdCTRL);
          if (menuItemAcc[i][j] != ' ') {
            jMenuItems[i][j].setMnemonic(menuItemAcc[i][j]);
          }
          jMenus[i].add(jMenuItems[i][j]);
        }
      }
      jMenuBar.add(jMenus[i]);
    }
    // Accelerators are bound after the loop because getJMenuItem needs jMenuItems filled: Ctrl+N
    // and Ctrl+P go to the CHANNEL items found at j=5 and j=6.
    this.setJMenuBar(jMenuBar);

    //  set the Accelerator //
    getJMenuItem(CHANNEL, "次のチャンネル(N)")
      .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
    getJMenuItem(CHANNEL, "前のチャンネル(R)")
	  .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
  }

  /**
   * Version, nick, current channel in brackets, then topic; run also calls this to restore the
   * title after showing "Message!".
   */
  public void setChannelTitle() {
    setTitle(
      SystemData.VERSION
      + " "+sysData.getNick()+" ["+sysData.getCurrentChannel()+"] "
      + sysData.getTopic()
	);
  }

  /**
   * Each dialog is packed and placed at fixed screen coordinates before it is shown.
   */
  public void makeConnectDlg() {
    ConnectDlg connectDlg = new ConnectDlg(this, sysData, true);
    connectDlg.pack();
    connectDlg.setLocation(150,150);
    connectDlg.showDlg();
  }

  public void makeChannelDlg() {
    ChannelDlg channelDlg = new ChannelDlg(this, sysData);
    channelDlg.pack();
    channelDlg.setLocation(150,150);
    channelDlg.show();
  }

  public void makeVersionDlg() {
    VersionDlg versionFrame = new VersionDlg(this);
    versionFrame.pack();
    versionFrame.setLocation(300,200);
    versionFrame.show();
  }

  /***********************************************************************
   *	Display Messages in ChatWindow				       *
   ***********************************************************************/
  public void display(String channel, String message) {
    ((ChatArea)channelTable.get(channel)).display(message);
  }

  /*======================================================================
   * Display Message to the SubChatArea.
   */
  public void displaySub(String message) {
    // Nothing written here survives a channel switch, since changeChannel clears subChatArea
    // first.
    subChatArea.display(message);
  }

  /***********************************************************************
   *	Display GUI Processes for the Operation.			   *
   ***********************************************************************/
  /*======================================================================
   * Display the Channel.
   */
  public void addChannel(String channel) {
    // Creates the channel's ChatArea and registers it under one name in three places: a tab,
    // channelTable and the channel tree.
    ChatArea chatArea = new ChatArea(1, 40);
    chatArea.setFont(new Font("Dialog", Font.PLAIN, 14));
    chatArea.getJScrollPane().setBorder(new TitledBorder(channel));
    chatArea.addMouseListener(cmdCTRL);

    // The server's tab is inserted at index 0 so it stays first whatever the add order; other
    // channels append. With tabs [#a, #b], adding the server gives [server, #a, #b].
    if (channel.equals(sysData.getServer())) {
      tabPane.insertTab(channel, null, chatArea.getJScrollPane(), null, 0);
    } else {
      tabPane.addTab(channel, chatArea.getJScrollPane());
    }

    // The index is looked up by title after insertion; every new tab starts grey as not joined.
    int index = tabPane.indexOfTab(channel);
    tabPane.setBackgroundAt(index, NOT_JOIN_COLOR);

    channelTable.put(channel, chatArea);

    channelTree.addChannel(channel);
  }

  /**
   * Colours the tab as joined and updates the tree; buttons are refreshed only when the channel is
   * the visible tab, and then with no member selected.
   */
  public void joinChannel(String channel) {
    int index = tabPane.indexOfTab(channel);
    tabPane.setBackgroundAt(index, NORMAL_COLOR);

    channelTree.joinChannel(channel);

    if (channel.equals(getChannel())) {
      setChannelButtons(channel);
      setUserButtons(channel, null);
    }
  }

  /**
   * Reverses joinChannel and also empties the member list when the parted channel is the visible
   * tab.
   */
  public void partChannel(String channel) {
    channelTree.partChannel(channel);

    int index = tabPane.indexOfTab(channel);
    tabPane.setBackgroundAt(index, NOT_JOIN_COLOR);

    if (channel.equals(getChannel())) {
      setChannelButtons(channel);
      setUserButtons(channel, null);
      memberList.removeAllMembers();
    }
  }

  /**
   * Keeps the tab at its index and only retitles it; the ChatArea is stored under the new key
   * before the old key is removed, so the same text area carries on.
   */
  public void renameChannel(String oldChannel, String newChannel) {
    channelTree.renameChannel(oldChannel, newChannel);

    int index = tabPane.indexOfTab(oldChannel);
    tabPane.setTitleAt(index, newChannel);
    ((JScrollPane)tabPane.getComponentAt(index)).setBorder(new TitledBorder(newChannel));
    channelTable.put(newChannel, channelTable.get(oldChannel));
    channelTable.remove(oldChannel);

    // Compares with SystemData's current channel, so the member-list border and title refresh only
    // if SystemData already reports newChannel as current.
    if (sysData.getCurrentChannel().equals(newChannel)) {
      memberList.setTitledBorder(newChannel);
      setChannelTitle();
    }
  }

  /**
   * The tree always receives the member list; the member list widget receives it only when channel
   * is the visible tab.
   */
  public void initMember(String channel, Member[] members) {
    if (channel.equals(getChannel())) {
      memberList.initMember(members);
    }
    channelTree.initMember(channel, members);
  }

  /**
   * curMemberNum is passed through unchanged to both the member list and the tree.
   */
  public void joinMember(String channel, Member member, int curMemberNum) {
    if (channel.equals(getChannel())) {
      memberList.joinMember(member, curMemberNum);
    }
    channelTree.joinMember(channel, member, curMemberNum);
  }

  /**
   * Uses SystemData's notion of the current channel; user buttons are refreshed because the
   * selected member's operator status may have changed.
   */
  public void opeMember(String channel, String member) {
    channelTree.opeMember(channel, member);
    if (sysData.isCurrentChannel(channel)) {
      memberList.opeMember(member);
      setUserButtons();
    }
  }

  public void deOpeMember(String channel, String member) {
    channelTree.deOpeMember(channel, member);
    if (sysData.isCurrentChannel(channel)) {
      memberList.deOpeMember(member);
      setUserButtons();
    }
  }

  /**
   * The selection here is what setUserButtons receives as member; a null value disables all user
   * buttons.
   */
  public String getMember() {
    return memberList.getSelectedMember();
  }

  public void opeChannel(String channel) {
    channelTree.opeChannel(channel);
  }

  public void deOpeChannel(String channel) {
    channelTree.deOpeChannel(channel);
  }

  /**
   * Marks the server tab joined, enables the User menu and refreshes the buttons for whichever tab
   * is visible.
   */
  public void connect() {
    joinChannel(sysData.getServer());
    jMenus[USER].setEnabled(true);

    String channel = getChannel();
    setChannelButtons(channel);
    setUserButtons(channel, null);
  }

  /**
   * Clears members, greys every tab and tree node, disables the User menu and writes the notice
   * both to the sub area and to the server tab.
   */
  public void disconnect() {
    memberList.removeAllMembers();
    channelTree.partAllChannel();

    for (int i=0; i<tabPane.getTabCount(); i++) {
      tabPane.setBackgroundAt(i, NOT_JOIN_COLOR);
    }

    jMenus[USER].setEnabled(false);

    subChatArea.display("サーバから切断しました。");
    display(sysData.getServer(), "サーバから切断しました。");

    String channel = getChannel();
    setChannelButtons(channel);
    setUserButtons(channel, null);

    // If the window is unfocused, turning changeIcon on makes the thread started by
    // windowDeactivated blink the title.
    if (!isFocused()) {
      setChangeIcon(true);
    }
  }

  /**
   * Removes the tab, the channelTable entry and the tree node for the same name.
   */
  public void removeChannel(String channel) {
    int index = tabPane.indexOfTab(channel);
    tabPane.removeTabAt(index);
    channelTable.remove(channel);

    channelTree.removeChannel(channel);
  }

  /**
   * The visible tab's title is what the rest of the class treats as the channel name.
   */
  public String getChannel() {
    return tabPane.getTitleAt(tabPane.getSelectedIndex());
  }

  /**
   * Wraps forward: with three tabs and index 2 selected, (2+1) % 3 = 0 gives the first tab.
   */
  public String getNextChannel() {
    int index = tabPane.getSelectedIndex();
    index = (index+1) % tabPane.getTabCount();
    return tabPane.getTitleAt(index);
  }

  /**
   * Wraps backward: from index 0 the result is -1, which becomes getTabCount()-1, so 2 with three
   * tabs.
   */
  public String getPrevChannel() {
    int index = tabPane.getSelectedIndex();
    index = (index-1);
    if (index == -1) index = tabPane.getTabCount()-1;
    return tabPane.getTitleAt(index);
  }

  /**
   * Returns the full text of that channel's ChatArea.
   */
  public String getChannelLog(String channel) {
    return ((ChatArea)channelTable.get(channel)).getText();
  }

  /**
   * Clears the sub area, reloads the member list from SystemData, selects the tab, redisplays the
   * channel's last text, colours the tab, syncs the tree selection, then refreshes buttons and
   * title.
   */
  public void changeChannel(String channel) {
    subChatArea.clear();
    Member[] members = sysData.getMembers(channel);
    memberList.initMember(members);
    memberList.setTitledBorder(channel);
    int index = tabPane.indexOfTab(channel);

    tabPane.setSelectedIndex(index);
    ((ChatArea)channelTable.get(channel)).dispLastText();

    setTabColor(channel);
    channelTree.setSelectedChannel(channel);

    setChannelButtons(channel);
    setUserButtons(channel, null);
    setChannelTitle();
  }

  /**
   * The checked colour lasts only until setTabColor, joinChannel, partChannel or disconnect
   * overwrites the background.
   */
  public void checkChannel(String channel) {
    tabPane.setBackgroundAt(tabPane.indexOfTab(channel), CHECKED_COLOR);
  }

  /**
   * Also selects the tab; the background shows whether SystemData reports the channel as joined.
   */
  private void setTabColor(String channel) {
    int index = tabPane.indexOfTab(channel);    // get the index of the selected tab
    tabPane.setSelectedIndex(index);

    if (sysData.isJoinChannel(channel))
      tabPane.setBackgroundAt(index, NORMAL_COLOR);
    else
      tabPane.setBackgroundAt(index, NOT_JOIN_COLOR);
  }

  /**
   * Runs until focus becomes true; focus is checked only at the top, so a blink cycle already
   * begun still restores title and icon before the loop ends. Each cycle with changeIcon on takes
   * two seconds, one showing "Message!" with title_coffee2 and one back to normal; otherwise it
   * just sleeps a second. Exceptions, including interruption of sleep, are swallowed so the loop
   * continues.
   */
  public void run() {
    while(!focus) {
      try {
        if (changeIcon) {
          setTitle("Message!");
          setIconImage(title_coffee2);
          Thread.sleep(1000);
          setChannelTitle();
          setIconImage(title_coffee);
          Thread.sleep(1000);
        } else {
          Thread.sleep(1000);
        }
      } catch(Exception e) {}
    }
  }

  /**
   * Connected: Part only if joined, Join only if not. Disconnected: only the server tab gets Join,
   * and every other tab has both buttons disabled.
   */
  private void setChannelButtons(String channel) {
    if (sysData.isConnected()) {
      if (sysData.isJoinChannel(channel)) {
        channelButtons[JOIN].setEnabled(false);
        channelButtons[PART].setEnabled(true);
      } else {
        channelButtons[JOIN].setEnabled(true);
        channelButtons[PART].setEnabled(false);
      }
    } else {
      if (sysData.getServer().equals(channel)) {
        channelButtons[JOIN].setEnabled(true);
        channelButtons[PART].setEnabled(false);
      } else {
        channelButtons[JOIN].setEnabled(false);
        channelButtons[PART].setEnabled(false);
      }
    }
  }

  /**
   * With member null all four buttons are disabled; otherwise Chat and Menu are enabled, and the
   * operator buttons only if we are operator in channel. Example: we are operator and the target
   * is not, so +Ope is enabled and -Ope disabled.
   */
  public void setUserButtons(String channel, String member) {
    if (member != null) {
      // user is dereferenced only in the branch where sysData.isOpe(channel) is true.
      Member user = sysData.getMember(channel, member);
      userButtons[CHAT].setEnabled(true);
      userButtons[MENU].setEnabled(true);
      if (sysData.isOpe(channel)) {
        if (user.isOpe()) {
          userButtons[OPE].setEnabled(false);
          userButtons[DEOPE].setEnabled(true);
        } else {
          userButtons[OPE].setEnabled(true);
          userButtons[DEOPE].setEnabled(false);
        }
      } else {
        userButtons[OPE].setEnabled(false);
        userButtons[DEOPE].setEnabled(false);
      }
    } else {
      userButtons[CHAT].setEnabled(false);
      userButtons[OPE].setEnabled(false);
      userButtons[DEOPE].setEnabled(false);
      userButtons[MENU].setEnabled(false);
    }
  }

  /*======================================================================
   * To set the member of the current channel.
   */
  public void setUserButtons() {
    // Uses the visible tab and the member currently selected in the list.
    setUserButtons(getChannel(), getMember());
  }

  /*=====================================================================
   *	Modify jMenubar
   ******************************************************************** */
  public void menuSelected(MenuEvent e) {
    // Runs as a menu opens; only the Channel, Server and User menus have state to refresh, all
    // based on SystemData's current channel.
    JMenu jMenu = (JMenu)e.getSource();
    String channel = sysData.getCurrentChannel();

    if (jMenu == jMenus[CHANNEL]) {
      channelMenuSelected(channel);
    } else if (jMenu == jMenus[SERVER]) {
      serverMenuSelected();
    } else if (jMenu == jMenus[USER]) {
      userMenuSelected(channel);
    }
  }

  /**
   * When connected there are three cases: the server tab, a name for which SystemData.isChannel is
   * false, and a real channel. Items not set here, such as add and next/previous, keep whatever
   * state they already have.
   */
  private void channelMenuSelected(String channel) {
    if (sysData.isConnected()) {
      if (channel.equals(sysData.getServer())) {
        getJMenuItem(CHANNEL, "参加(J)").setEnabled(false);
        getJMenuItem(CHANNEL, "退出(P)").setEnabled(false);
        getJMenuItem(CHANNEL, "削除(D)").setEnabled(false);
        getJMenuItem(CHANNEL, "トピック設定(T)").setEnabled(false);
        getJMenuItem(CHANNEL, "チャンネルモード設定(M)").setEnabled(false);
        autoJoin.setEnabled(false);
        autoLog.setEnabled(false);
      } else if (!SystemData.isChannel(channel)) {
        if (sysData.isJoinChannel(channel)) {
          getJMenuItem(CHANNEL, "参加(J)").setEnabled(false);
        } else {
          getJMenuItem(CHANNEL, "参加(J)").setEnabled(true);
        }
        getJMenuItem(CHANNEL, "退出(P)").setEnabled(false);
        getJMenuItem(CHANNEL, "削除(D)").setEnabled(true);
        getJMenuItem(CHANNEL, "トピック設定(T)").setEnabled(false);
        getJMenuItem(CHANNEL, "チャンネルモード設定(M)").setEnabled(false);
        autoJoin.setEnabled(false);
        autoLog.setEnabled(false);
      } else {        // if channel is channel
        // Mode setting also requires operator status; the auto checkboxes are reloaded from
        // SystemData each time so they show that channel's own setting.
        if (sysData.isJoinChannel(channel)) {
          getJMenuItem(CHANNEL, "参加(J)").setEnabled(false);
          getJMenuItem(CHANNEL, "退出(P)").setEnabled(true);
          getJMenuItem(CHANNEL, "削除(D)").setEnabled(false);
          getJMenuItem(CHANNEL, "トピック設定(T)").setEnabled(true);
          if (sysData.isOpe(channel)) {
            getJMenuItem(CHANNEL, "チャンネルモード設定(M)").setEnabled(true);
          } else {
            getJMenuItem(CHANNEL, "チャンネルモード設定(M)").setEnabled(false);
          }
        } else {
          getJMenuItem(CHANNEL, "参加(J)").setEnabled(true);
          getJMenuItem(CHANNEL, "退出(P)").setEnabled(false);
          getJMenuItem(CHANNEL, "削除(D)").setEnabled(true);
          getJMenuItem(CHANNEL, "トピック設定(T)").setEnabled(false);
          getJMenuItem(CHANNEL, "チャンネルモード設定(M)").setEnabled(false);
        }
        autoJoin.setEnabled(true);
        autoLog.setEnabled(true);
        autoJoin.setState(sysData.isAutoJoin(channel));
        autoLog.setState(sysData.isAutoLog(channel));
      }
    } else {    // if(!connection)
      // Disconnected: nothing can be joined, parted or configured, but non-server entries can
      // still be deleted and have their auto options edited.
      getJMenuItem(CHANNEL, "参加(J)").setEnabled(false);
      getJMenuItem(CHANNEL, "退出(P)").setEnabled(false);
      getJMenuItem(CHANNEL, "トピック設定(T)").setEnabled(false);
      getJMenuItem(CHANNEL, "チャンネルモード設定(M)").setEnabled(false);
      if (channel.equals(sysData.getServer())) {
        getJMenuItem(CHANNEL, "削除(D)").setEnabled(false);
        autoJoin.setEnabled(false);
        autoLog.setEnabled(false);
      } else {
        getJMenuItem(CHANNEL, "削除(D)").setEnabled(true);
        autoJoin.setEnabled(true);
        autoLog.setEnabled(true);
        autoJoin.setState(sysData.isAutoJoin(channel));
        autoLog.setState(sysData.isAutoLog(channel));
      }
    }
  }

  /**
   * The restricted check runs after the connection branch, so nickname change stays disabled in
   * restricted mode even while connected.
   */
  private void serverMenuSelected() {
    if (sysData.isConnected()) {
      getJMenuItem(SERVER, "接続(C)").setEnabled(false);
      getJMenuItem(SERVER, "ニックネーム変更(N)").setEnabled(true);
      getJMenuItem(SERVER, "AWAYメッセージの設定(A)").setEnabled(true);
      getJMenuItem(SERVER, "切断(D)").setEnabled(true);
    } else {
      getJMenuItem(SERVER, "接続(C)").setEnabled(true);
      getJMenuItem(SERVER, "ニックネーム変更(N)").setEnabled(false);
      getJMenuItem(SERVER, "AWAYメッセージの設定(A)").setEnabled(false);
      getJMenuItem(SERVER, "切断(D)").setEnabled(false);
    }
    if (sysData.isRestricted()) {
      getJMenuItem(SERVER, "ニックネーム変更(N)").setEnabled(false);
    }

  }
  
  /**
   * Properties stays enabled even when disconnected; operator actions need operator status in the
   * current channel and no restriction, and file sending only needs no restriction.
   */
  private void userMenuSelected(String channel) {
    if (sysData.isConnected()) {
      getJMenuItem(USER, "プライベートメッセージ(M)").setEnabled(true);
      getJMenuItem(USER, "ヴァージョン(V)").setEnabled(true);
      getJMenuItem(USER, "クライアント情報(C)").setEnabled(true);
      getJMenuItem(USER, "ユーザー情報(U)").setEnabled(true);
      getJMenuItem(USER, "システム時刻(T)").setEnabled(true);
      getJMenuItem(USER, "PING(N)").setEnabled(true);
      getJMenuItem(USER, "プロパティ(P)").setEnabled(true);

      if (sysData.isOpe(channel) && !sysData.isRestricted()) {
        getJMenuItem(USER, "オペレータ特権授与(O)").setEnabled(true);
        getJMenuItem(USER, "オペレータ特権剥奪(-)").setEnabled(true);
        getJMenuItem(USER, "追い出す(K)").setEnabled(true);
        getJMenuItem(USER, "禁止する(B)").setEnabled(true);
        getJMenuItem(USER, "禁止解除(D)").setEnabled(true);
        getJMenuItem(USER, "招待する(I)").setEnabled(true);
      } else {
        getJMenuItem(USER, "オペレータ特権授与(O)").setEnabled(false);
        getJMenuItem(USER, "オペレータ特権剥奪(-)").setEnabled(false);
        getJMenuItem(USER, "追い出す(K)").setEnabled(false);
        getJMenuItem(USER, "禁止する(B)").setEnabled(false);
        getJMenuItem(USER, "禁止解除(D)").setEnabled(false);
        getJMenuItem(USER, "招待する(I)").setEnabled(false);
      }
      if (sysData.isRestricted()) {
        getJMenuItem(USER, "ファイル送信(S)").setEnabled(false);
      } else {
        getJMenuItem(USER, "ファイル送信(S)").setEnabled(true);
      }

    } else {
      getJMenuItem(USER, "プライベートメッセージ(M)").setEnabled(false);
      getJMenuItem(USER, "ヴァージョン(V)").setEnabled(false);
      getJMenuItem(USER, "クライアント情報(C)").setEnabled(false);
      getJMenuItem(USER, "ユーザー情報(U)").setEnabled(false);
      getJMenuItem(USER, "システム時刻(T)").setEnabled(false);
      getJMenuItem(USER, "PING(N)").setEnabled(false);
      getJMenuItem(USER, "プロパティ(P)").setEnabled(true);
      getJMenuItem(USER, "ファイル送信(S)").setEnabled(false);
      getJMenuItem(USER, "オペレータ特権授与(O)").setEnabled(false);
      getJMenuItem(USER, "オペレータ特権剥奪(-)").setEnabled(false);
      getJMenuItem(USER, "追い出す(K)").setEnabled(false);
      getJMenuItem(USER, "禁止する(B)").setEnabled(false);
      getJMenuItem(USER, "禁止解除(D)").setEnabled(false);
      getJMenuItem(USER, "招待する(I)").setEnabled(false);
    }
  }

  /**
   * Nothing to undo on close, since item states are recomputed on the next open.
   */
  public void menuDeselected(MenuEvent e) {
  }

  public void menuCanceled(MenuEvent e) {
  }

  /*======================================================================
   * Return the JMenu.
   */
  public JMenu getJMenu(String menuName) {
    // Linear search over menuStrs; i ends at the first label equal to menuName.
    int i;
    for (i=0; i<menuStrs.length && !menuName.equals(menuStrs[i]); i++);
    return jMenus[i];
  }

  /*======================================================================
   * Return the JMenuItem.
   */
  private JMenuItem getJMenuItem(String menuName, String itemName) {
    // Turns the menu label into its index the same way, then searches that menu's items.
    int i;
    for (i=0; i<menuStrs.length && !menuName.equals(menuStrs[i]); i++);
    return getJMenuItem(i, itemName);
  }

  /**
   * Labels of separators or checkbox items resolve to a null slot, since setMenu stored nothing
   * there.
   */
  private JMenuItem getJMenuItem(int menuIndex, String itemName) {
    int j;
    for (j=0; j<menuItemStrs[menuIndex].length && !itemName.equals(menuItemStrs[menuIndex][j]); j++);
    return jMenuItems[menuIndex][j];
  }

  /***********************************************************************
   *	Event Handling functions
   ***********************************************************************/
  public void windowClosing(WindowEvent e) {
    // Logs off through cmdCTRL only while connected, then ends the process.
    if (sysData.isConnected()) { cmdCTRL.logoff(); }
    System.exit(0);
  }

  /**
   * Clearing changeIcon stops further blinking at once, and setting focus makes run exit after its
   * current cycle.
   */
  public void windowActivated(WindowEvent e) {
    changeIcon = false;
    focus = true;
  }

  /**
   * Synchronized so overlapping deactivations start only one blink thread; a live thread is
   * reused. It is a daemon so it never keeps the process alive, at minimum priority.
   */
  public synchronized void windowDeactivated(WindowEvent e) {
    focus = false;
    if ((thread==null) || !thread.isAlive()) {
      thread = new Thread(this);
      thread.setDaemon(true);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    }
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /*=====================================================================
   *	SET and GET and IS
   ******************************************************************** */
  public void setChangeIcon(boolean changeIcon) {
    // Takes effect on the blink loop's next one-second check.
    this.changeIcon = changeIcon;
  }

  public boolean isFocused() {
    // Reflects the last activate or deactivate event, not a query of the toolkit.
    return focus;
  }
}

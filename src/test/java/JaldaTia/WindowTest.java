package JaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import org.junit.Test;

/** Logs, the version dialog, popups and unread marks. */
public class WindowTest extends Harness {

  @Test
  public void logsAreSavedByHandAndAutomatically() throws Exception {
    String ch = name("#l");
    startConnected(ch + " true true");
    select(ch);
    Peer bob = peer();
    bob.send("JOIN " + ch);
    bob.send("PRIVMSG " + ch + " :worth keeping");
    waitLog(ch, "worth keeping");
    File saved = new File("saved.log").getAbsoluteFile();
    // Deleting first means that the exists check below can only pass through this save.
    saved.delete();
    click("ファイル(F)", "ログの保存(S)");
    choose(saved);
    await("saved", () -> saved.exists());
    // The file can exist before its writing has ended, so the test pauses before reading it.
    pause(200);
    assertTrue(Files.readString(saved.toPath()).contains("<" + bob.nick + ">: worth keeping"));
    click("チャンネル(C)", "自動的に参加(O)");
    // The channel started with auto-join and auto-log on. The menu item flips only auto-join,
    // giving "false true".
    assertTrue(systemDat().contains(ch + " false true\n"));
    click("チャンネル(C)", "退出(P)");
    await("parted", () -> !sysData.isJoinChannel(ch));
    // The automatic log is written on leaving the channel, and exactly one file starting with the
    // channel name is expected.
    File[] logs = new File("log").listFiles((dir, name) -> name.startsWith(ch) && name.endsWith(".log"));
    assertEquals(1, logs.length);
    assertTrue(Files.readString(logs[0].toPath()).contains("<" + bob.nick + ">: worth keeping"));
  }

  @Test
  public void versionDialogOpensAndCloses() throws Exception {
    systemDat(name("c"), "localhost", 1);
    start();
    click("ヘルプ(H)", "ヴァージョン情報(V)");
    answer("ヴァージョン情報", null, "OK");
  }

  @Test
  public void treeTabAndButtonPopupsShowTheirMenus() throws Exception {
    String ch = name("#p");
    startConnected(ch + " true false");
    Peer bob = peer();
    joinShown(bob, ch);
    await("bob in the tree", () -> treeMembers(ch).contains(bob.nick));
    rightClick(chatWindow.channelTree, row(bob.nick));
    showing(chatWindow.userPopupMenu);
    press(chatWindow.userPopupMenu, "プロパティ");
    waitLog(server(), "=====" + bob.nick + "の接続設定");
    rightClick(chatWindow.channelTree, row(server()));
    showing(chatWindow.serverPopupMenu);
    // Tab 1 holds the channel, and the assertion checks that the popup is bound to it.
    rightClick(chatWindow.tabPane, chatWindow.tabPane.getBoundsAt(1));
    showing(chatWindow.channelPopupMenu);
    assertEquals(ch, chatWindow.channelPopupMenu.channel);
    press(chatWindow.channelPopupMenu, "退出");
    await("parted", () -> !sysData.isJoinChannel(ch));
    rightClick(chatWindow.channelTree, row(ch));
    showing(chatWindow.channelPopupMenu);
    press(chatWindow.channelPopupMenu, "参加");
    await("joined", () -> sysData.isJoinChannel(ch));
    ui(() -> chatWindow.channelButtons[ChatWindow.MENU].doClick());
    showing(chatWindow.channelPopupMenu);
    await("bob listed", () -> members().contains(bob.nick));
    ui(() -> chatWindow.memberList.setSelectedMember(bob.nick));
    ui(() -> chatWindow.userButtons[ChatWindow.MENU].doClick());
    showing(chatWindow.userPopupMenu);
    assertEquals(bob.nick, chatWindow.userPopupMenu.member.getNick());
  }

  /**
   * Hides the popup and flushes after it appears, so the next right-click starts with no menu
   * open.
   */
  void showing(JPopupMenu menu) throws Exception {
    await(menu.getLabel(), () -> menu.isShowing());
    ui(() -> menu.setVisible(false));
    flush();
  }

  @Test
  public void editPopupsWorkOnTheirText() throws Exception {
    systemDat(name("c"), "localhost", 1);
    start();
    ui(() -> {
      chatWindow.inputField.setText("abcdef");
      chatWindow.inputField.select(0, 3);
    });
    rightClick(chatWindow.inputField, chatWindow.inputField.getVisibleRect());
    showing(chatWindow.inputPopupMenu);
    press(chatWindow.inputPopupMenu, "切り取り");
    await("cut", () -> chatWindow.inputField.getText().equals("def"));
    assertEquals("abc", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    // Collapsing the selection to the start makes the paste insert "abc" before "def".
    ui(() -> chatWindow.inputField.select(0, 0));
    press(chatWindow.inputPopupMenu, "貼り付け");
    await("pasted", () -> chatWindow.inputField.getText().equals("abcdef"));
    press(chatWindow.inputPopupMenu, "全て選択");
    press(chatWindow.inputPopupMenu, "削除");
    await("deleted", () -> chatWindow.inputField.getText().equals(""));
    ChatArea area = chatWindow.subChatArea;
    rightClick(area, area.getVisibleRect());
    showing(chatWindow.chatAreaPopupMenu);
    press(chatWindow.chatAreaPopupMenu, "全て選択");
    press(chatWindow.chatAreaPopupMenu, "コピー");
    // The copy runs through the event queue, so it must finish before the clipboard is read.
    flush();
    assertEquals(area.getText(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    ui(() -> chatWindow.chatAreaPopupMenu.lock.doClick());
    await("locked", () -> area.isLock());
  }

  @Test
  public void unreadTabsAreMarkedAndTheTitleFlashes() throws Exception {
    String ch = name("#u");
    startConnected(ch + " true false");
    Peer bob = peer();
    bob.send("JOIN " + ch);
    bob.send("PRIVMSG " + ch + " :look here");
    waitLog(ch, "look here");
    // The channel tab is not selected, so a message there marks it with CHECKED_COLOR.
    assertEquals(ChatWindow.CHECKED_COLOR, chatWindow.tabPane.getBackgroundAt(1));
    await("window active", () -> chatWindow.isFocused());
    // Another frame takes the focus so that the next message arrives while the window is inactive.
    ui(() -> new JFrame("another program").setVisible(true));
    await("window inactive", () -> !chatWindow.isFocused());
    bob.send("PRIVMSG " + ch + " :and here");
    await("title flashes", () -> chatWindow.getTitle().equals("Message!"));
  }
}

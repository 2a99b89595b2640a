/*
 * Covers the connection life of the client against the local IRC server: the settings asked on a
 * first run, the refusals of the connection dialog, login with autojoin and PING replies,
 * disconnect and reconnect, a changed server and nick, a nick already in use, and AWAY. Most tests
 * write system.dat and start the program through Harness. Checks read SystemData, the window and
 * system.dat, while Peers confirm what the server saw.
 */
package JaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

/** First run, login, disconnect, connection settings, nick, AWAY. */
public class ConnectTest extends Harness {

  @Test
  public void firstRunAsksTheSettingsThenOpensConnected() throws Exception {
    // Without system.dat the constructor shows the connection dialog and returns only once it is
    // answered, so it runs on its own thread.
    new File("system.dat").delete();
    nick = name("c");
    // The one-element array lets the lambda hand the new instance back to the test.
    JaldaTia_2[] app = new JaldaTia_2[1];
    Thread main = new Thread(() -> app[0] = new JaldaTia_2());
    main.start();
    Dialog d = dialog("接続設定");
    fill(d, "localhost", "6667", nick);
    press(d, "OK");
    // Waits up to 15 seconds for the constructor to finish before its fields are taken.
    main.join(15000);
    join(app[0]);
    // The nick is written first, and the password is filled in with its default.
    assertTrue(systemDat().startsWith("nick " + nick + "\npassword LatteChat\n"));
    assertTrue(systemDat().contains("server localhost\nport 6667\n"));
    assertTrue(chatWindow.isShowing());
    assertEquals("localhost", chatWindow.tabPane.getTitleAt(0));
    waitLog("localhost", "localhostにログイン完了");
  }

  @Test
  public void connectDialogRefusesMissingValues() throws Exception {
    // The port is saved as 1 so the check after Cancel shows that nothing was rewritten.
    systemDat(name("c"), "localhost", 1);
    start();
    click("サーバ(S)", "接続設定(P)");
    Dialog d = dialog("接続設定");
    JLabel attention = find(d, JLabel.class).get(0);
    // Each row gives server, port, nick, password and login name, where null leaves a field as it
    // is, then the expected message. Each row also fills the field the row before left empty, so
    // it fails only on its own empty or bad field.
    String[][] refused = {
      {"", null, null, null, null, "サーバ名が入力されていません。"},
      {"localhost", null, "", null, null, "ニックネームが入力されていません。"},
      {null, null, "bob", "", null, "パスワードが入力されていません。"},
      {null, null, null, "LatteChat", "", "ログイン名が入力されていません。"},
      {null, "six", null, null, "latte", "ポートに数字が入力されていません。"}};
    for (String[] r : refused) {
      fill(d, r[0], r[1], r[2], r[3], r[4]);
      press(d, "OK");
      flush();
      assertEquals(r[5], attention.getText());
      assertTrue(d.isShowing());
    }
    press(d, "Cancel");
    await("closed", () -> !d.isShowing());
    assertTrue(systemDat().contains("port 1\n"));
  }

  @Test
  public void logsInAutoJoinsAndAnswersPing() throws Exception {
    String auto = name("#a"), other = name("#b");
    // the server registers the client only once it echoes the server's PING token
    startConnected(auto + " true false", other + " false false");
    Peer bob = peer();
    bob.send("NAMES " + auto);
    // The 353 reply lists the client as "@" operator of auto, since it entered that channel first.
    bob.expect(" 353 .*" + auto + " :@" + nick);
    bob.send("NAMES " + other);
    // other is not joined, so the first reply naming it is the 366 end of list and not a 353
    // member line.
    assertEquals("366", bob.expect(" (353|366) \\S+ .*" + other).group(1));
    // A channel that is not joined still has its tab.
    assertTrue(chatWindow.tabPane.indexOfTab(other) > 0);
    // the server pings after 5 idle seconds: it pings again only a client that has answered
    waitLog(server(), "PING :");
    // Splitting on "PING :" yields more than two parts only when at least two pings are logged.
    await("a second PING", () -> log(server()).split("PING :").length > 2);
    assertTrue(sysData.isConnected());
  }

  @Test
  public void disconnectsAndConnectsAgain() throws Exception {
    String ch = name("#a");
    startConnected(ch + " true false");
    Peer bob = peer();
    bob.send("JOIN " + ch);
    await("bob joined", () -> sysData.getMember(ch, bob.nick) != null);
    click("サーバ(S)", "切断(D)");
    // The quit message sent on disconnect ends with "Leaving LatteChat".
    bob.expect(":" + nick + "!\\S+ QUIT :.*Leaving LatteChat");
    assertFalse(sysData.isConnected());
    assertFalse(sysData.isJoinChannel(ch));
    // Tab 1 is ch, which is drawn in the not-joined colour after the disconnect.
    assertEquals(ChatWindow.NOT_JOIN_COLOR, chatWindow.tabPane.getBackgroundAt(1));
    click("サーバ(S)", "接続(C)");
    // Reconnecting joins the autojoin channel again.
    bob.expect(":" + nick + "!\\S+ JOIN :" + ch);
    // Part and Join on the server tab do the same
    select(server());
    ui(() -> chatWindow.channelButtons[ChatWindow.PART].doClick());
    bob.expect(":" + nick + "!\\S+ QUIT");
    // the server's NOTICE before it closes may open a tab of its own: back to the server tab once Net waits
    await("Net waits", () -> !sysData.isConnected());
    select(server());
    ui(() -> chatWindow.channelButtons[ChatWindow.JOIN].doClick());
    bob.expect(":" + nick + "!\\S+ JOIN :" + ch);
  }

  @Test
  public void settingsChangeTheServerAndNickOfTheNextConnect() throws Exception {
    startConnected();
    Peer bob = peer();
    String newNick = name("n");
    click("設定(T)", "接続設定(P)");
    Dialog d = dialog("接続設定");
    // The fields are server, port (left as it is) and nick.
    fill(d, "127.0.0.1", null, newNick);
    press(d, "OK");
    await("closed", () -> !d.isShowing());
    assertTrue(systemDat().contains("nick " + newNick + "\n"));
    assertTrue(systemDat().contains("server 127.0.0.1\n"));
    click("サーバ(S)", "切断(D)");
    click("サーバ(S)", "接続(C)");
    waitLog("127.0.0.1", "127.0.0.1にログイン完了");
    assertEquals("127.0.0.1", chatWindow.tabPane.getTitleAt(0));
    // The tree root takes the new server name as well.
    assertEquals("127.0.0.1", chatWindow.channelTree.getModel().getRoot().toString());
    bob.send("WHOIS " + newNick);
    // The 311 reply carries the login name from system.dat, with "~" in front of it.
    bob.expect(" 311 \\S+ " + newNick + " ~latte ");
  }

  @Test
  public void nickChangesAreSentSavedAndFollowed() throws Exception {
    String ch = name("#a");
    startConnected(ch + " true false");
    Peer bob = peer();
    joinShown(bob, ch);
    String newNick = name("n");
    click("サーバ(S)", "ニックネーム変更(N)");
    answer("新しいニックネームの入力", newNick, OK);
    bob.expect(":" + nick + "!\\S+ NICK :" + newNick);
    // The new nick replaces the first line of system.dat.
    assertTrue(systemDat().startsWith("nick " + newNick + "\n"));
    String bobNew = name("q");
    bob.send("NICK " + bobNew);
    await("bob renamed", () -> members().contains(bobNew) && !members().contains(bob.nick));
    await("renamed in the tree", () -> treeMembers(ch).contains(bobNew));
    bob.send("PART " + ch);
    // The PART is matched under bob's new nick, so the rename must have updated the member entry.
    await("bob parts under his new nick", () -> !members().contains(bobNew));
  }

  @Test
  public void aNickInUseAsksForAnother() throws Exception {
    Peer holder = peer();
    // holder already uses the nick the client will try at login.
    systemDat(holder.nick, "localhost", 6667);
    start();
    String other = name("n");
    // The title names the nick in use; answering with another one retries the login.
    answer("ERROR : " + holder.nick + " すでに使われています。", other, OK);
    waitLog(server(), "ログイン完了");
    assertEquals(other, sysData.getNick());
    assertTrue(systemDat().startsWith("nick " + other + "\n"));
  }

  @Test
  public void awaySetsAndClearsTheMessage() throws Exception {
    startConnected();
    Peer bob = peer();
    click("サーバ(S)", "AWAYメッセージの設定(A)");
    answer("AWAYメッセージの入力", "at lunch", OK);
    // 306 is the server's reply when AWAY is set, and 305 when it is cleared.
    waitLog(server(), "[306]");
    bob.send("WHOIS " + nick);
    bob.expect(" 301 \\S+ " + nick + " :at lunch");
    click("サーバ(S)", "AWAYメッセージの設定(A)");
    answer("AWAYメッセージの入力", "", OK);
    waitLog(server(), "[305]");
    bob.send("WHOIS " + nick);
    // With AWAY cleared, WHOIS sends no 301, so the first of the two numerics to arrive is the 318
    // end.
    assertEquals("318", bob.expect(" (301|318) ").group(1));
  }
}

/*
 * Drives the running chat client end to end through its channel features against the local IRC
 * server. Each test writes system.dat with its own channel lines through startConnected, then acts
 * on the window as a user would with the Harness menu, dialog and typing helpers. Results are
 * checked in SystemData, the tab pane, the channel tree, the member list, the channel logs and the
 * saved file. Peers are other IRC users on plain sockets: their expect calls confirm what the
 * server relayed from the client, and their send calls inject the events the client must show.
 */
package JaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** The channel list, talk and private chat. */
public class ChannelTest extends Harness {

  @Test
  public void addJoinPartSwitchAndDeleteChannels() throws Exception {
    startConnected();
    Peer bob = peer();
    String ch = name("#c");
    click("チャンネル(C)", "追加(A)");
    Dialog d = dialog("チャンネルの追加");
    fill(d, ch);
    // Selecting the dialog's second check box makes the saved line read "true false", which the
    // systemDat check below expects as the autojoin flag.
    ui(() -> find(d, JCheckBox.class).get(1).setSelected(true));
    press(d, "OK");
    await("joined", () -> sysData.isJoinChannel(ch));
    // The new channel is saved as the last line before channelend, with autojoin on and autolog
    // off.
    assertTrue(systemDat().contains(ch + " true false\nchannelend"));
    assertEquals(ch, sysData.getCurrentChannel());
    assertTrue(treeMembers(ch) != null);
    bob.send("JOIN " + ch);
    // Waiting for bob's own JOIN echo puts him in the channel before the part, so the PART below
    // reaches him.
    bob.expect("JOIN :" + ch);
    ui(() -> chatWindow.channelButtons[ChatWindow.PART].doClick());
    // \S+ stands for whatever user@host the server puts after the nick.
    bob.expect(":" + nick + "!\\S+ PART " + ch);
    await("parted", () -> !sysData.isJoinChannel(ch));
    // a double click on the tree joins again
    doubleClick(chatWindow.channelTree, row(ch));
    bob.expect(":" + nick + "!\\S+ JOIN :" + ch);
    // With only the server tab and ch open, previous from ch lands on the server tab and next
    // comes back to ch.
    click("チャンネル(C)", "前のチャンネル(R)");
    assertEquals(server(), sysData.getCurrentChannel());
    click("チャンネル(C)", "次のチャンネル(N)");
    assertEquals(ch, sysData.getCurrentChannel());
    // Delete stays disabled while the channel is joined; it works only after the part below.
    assertFalse(enabled("チャンネル(C)", "削除(D)"));
    click("チャンネル(C)", "退出(P)");
    await("parted", () -> !sysData.isJoinChannel(ch));
    click("チャンネル(C)", "削除(D)");
    // A delete removes the tab, the tree node and the saved line together.
    assertEquals(-1, chatWindow.tabPane.indexOfTab(ch));
    assertNull(treeMembers(ch));
    assertFalse(systemDat().contains(ch));
  }

  @Test
  public void badDuplicateAndServerChannelsAreRefused() throws Exception {
    String ch = name("#c");
    // ch is already in system.dat, so adding it again is a duplicate.
    startConnected(ch + " false false");
    // "nohash" lacks the leading '#' and ch already exists; each refusal closes the dialog and
    // writes its message to the sub chat area.
    for (String name : new String[] {"nohash", ch}) {
      click("チャンネル(C)", "追加(A)");
      Dialog d = dialog("チャンネルの追加");
      fill(d, name);
      press(d, "OK");
      await("closed", () -> !d.isShowing());
    }
    flush();
    assertTrue(chatWindow.subChatArea.getText().contains("チャンネル名として成立しません。"));
    assertTrue(chatWindow.subChatArea.getText().contains("チャンネルはすでに存在します。"));
    // Only the server tab and ch remain, since neither refused name opened a tab.
    assertEquals(2, chatWindow.tabPane.getTabCount());
    select(server());
    assertFalse(enabled("チャンネル(C)", "削除(D)"));
  }

  @Test
  public void deletingAnotherChannelLeavesTheCurrentJoined() throws Exception {
    String a = name("#a"), b = name("#b");
    // b's line has autojoin off, so only a is joined when the test starts.
    startConnected(a + " true false", b + " false false");
    Peer bob = peer();
    joinShown(bob, a);
    rightClick(chatWindow.channelTree, row(b));
    await("channel popup", () -> chatWindow.channelPopupMenu.isShowing());
    press(chatWindow.channelPopupMenu, "削除");
    await("deleted", () -> chatWindow.tabPane.indexOfTab(b) == -1);
    assertTrue(sysData.isJoinChannel(a));
    // bob still listed in a shows that deleting b neither parted a nor cleared its members.
    assertTrue(sysData.getMember(a, bob.nick) != null);
  }

  @Test
  public void channelDialogEditsTheChannelList() throws Exception {
    String a = name("#a"), b = name("#b"), k = name("#k");
    // a has autojoin only and k has autolog only; the dialog's list starts with a.
    startConnected(a + " true false", k + " false true");
    click("設定(T)", "チャンネル設定(C)");
    Dialog d = dialog("チャンネル設定");
    JList list = find(d, JList.class).get(0);
    JLabel message = find(d, JLabel.class).get(0);
    JTextField input = find(d, JTextField.class).get(0);
    assertEquals(a, list.getModel().getElementAt(0));
    // "bad" has no '#', a is already listed and only b is new; the label still holds the duplicate
    // message after b is added.
    for (String name : new String[] {"bad", a, b}) {
      ui(() -> input.setText(name));
      press(d, "追加");
      // flush lets the dialog handle each press before the next text is set.
      flush();
    }
    assertEquals("すでに登録されています。", message.getText());
    // Three entries means the initial two plus b, so "bad" was not added.
    assertEquals(3, list.getModel().getSize());
    ui(() -> list.setSelectedIndex(0));
    press(d, "削除");
    flush();
    assertEquals(b, list.getModel().getElementAt(1));
    // Adding a in upper case brings a back: the saved file below lists it under its lower-case
    // name with autojoin still set.
    ui(() -> input.setText(a.toUpperCase()));
    press(d, "追加");
    press(d, "OK");
    await("closed", () -> !d.isShowing());
    String rest = b + " false false\n" + a + " true false\nchannelend\nend\n";
    // The dialog's order k, b, a becomes the saved order, and b, added only in the dialog, gets
    // both flags off.
    assertTrue(systemDat().endsWith("channelstart\n" + k + " false true\n" + rest));
    assertTrue(chatWindow.tabPane.indexOfTab(b) > 0);
    assertTrue(treeMembers(b) != null);
    select(k);
    // The menu toggles autojoin of the selected channel k, so only its first flag changes while
    // the rest of the section stays as it was.
    click("チャンネル(C)", "自動的に参加(O)");
    assertTrue(systemDat().contains("channelstart\n" + k + " true true\n" + rest));
    // a settings file that cannot be read keeps the dialog open and says so
    click("設定(T)", "チャンネル設定(C)");
    Dialog again = dialog("チャンネル設定");
    new File("system.dat").delete();
    press(again, "OK");
    flush();
    assertEquals("設定ファイルに保存できません。", find(again, JLabel.class).get(0).getText());
    assertTrue(again.isShowing());
  }

  @Test
  public void talkSendsShowsAndGoesRaw() throws Exception {
    String ch = name("#c"), off = name("#o");
    // off has autojoin off, so it is never joined here.
    startConnected(ch + " true false", off + " false false");
    Peer bob = peer();
    joinShown(bob, ch);
    type("hello all");
    bob.expect(":" + nick + "!\\S+ PRIVMSG " + ch + " :hello all");
    // Own lines are logged as "<nick> :text", while others' lines are logged as "<nick>: text".
    waitLog(ch, "<" + nick + "> :hello all");
    bob.send("PRIVMSG " + ch + " :hi there");
    waitLog(ch, "<" + bob.nick + ">: hi there");
    // A leading slash sends the rest unchanged as a raw command.
    type("/NOTICE " + ch + " :raw line");
    bob.expect("NOTICE " + ch + " :raw line");
    select(server());
    // On the server tab, typed text goes out as a raw command without a slash.
    type("PRIVMSG " + bob.nick + " :from the server tab");
    bob.expect("PRIVMSG " + bob.nick + " :from the server tab");
    // JOIN without a channel draws numeric 461 from the server, shown as an error in the sub chat
    // area.
    type("JOIN");
    await("error shown", () -> chatWindow.subChatArea.getText().contains("ERROR: [461]"));
    select(off);
    // Text typed on a channel that is not joined is not sent; a notice appears instead.
    type("nobody hears");
    flush();
    assertTrue(chatWindow.subChatArea.getText().contains("チャンネルに参加していません。"));
  }

  @Test
  public void channelEventsReachTabsTreeAndMembers() throws Exception {
    String ch = name("#c");
    startConnected(ch + " true false");
    select(ch);
    // The client is the first to enter the fresh channel, so the server makes it operator.
    await("operator", () -> sysData.isOpe(ch));
    Peer bob = peer(), carol = peer();
    bob.send("JOIN " + ch);
    carol.send("JOIN " + ch);
    // members() reads the member list of the selected tab, which is ch.
    await("both listed", () -> members().contains(bob.nick) && members().contains(carol.nick));
    await("bob in the tree", () -> treeMembers(ch).contains(bob.nick));
    waitLog(ch, bob.nick + "が参加しました。");
    bob.send("PART " + ch);
    await("bob gone", () -> !members().contains(bob.nick) && !treeMembers(ch).contains(bob.nick));
    waitLog(ch, bob.nick + "が退出しました。");
    // A QUIT is logged in the channel as a disconnect rather than as a part.
    carol.send("QUIT :bye");
    await("carol gone", () -> !members().contains(carol.nick) && !treeMembers(ch).contains(carol.nick));
    waitLog(ch, carol.nick + "が切断しました。");
  }

  @Test
  public void kickPartsAndInviteAsksThenJoins() throws Exception {
    String kicked = name("#k"), invited = name("#i");
    startConnected();
    Peer bob = peer();
    // bob creates both channels first, so he is operator in each; waiting for the second echo
    // means both exist before the client joins.
    bob.send("JOIN " + kicked);
    bob.send("JOIN " + invited);
    bob.expect("JOIN :" + invited);
    type("JOIN " + kicked);
    await("joined", () -> sysData.isJoinChannel(kicked));
    // The MODE log line shows the client is in kicked and follows bob's events before the kick is
    // sent.
    bob.send("MODE " + kicked + " +m");
    waitLog(kicked, "MODE '+m' (" + bob.nick + ")");
    bob.send("KICK " + kicked + " " + nick + " :out you go");
    await("kicked", () -> !sysData.isJoinChannel(kicked));
    waitLog(kicked, bob.nick + "が" + nick + "を追い出しました。(out you go)");
    bob.send("INVITE " + nick + " " + invited);
    // The invite asks through a dialog, and OK joins.
    answer("招待", null, OK);
    await("joined", () -> sysData.isJoinChannel(invited));
    // A channel joined through an invite is saved with both flags off.
    assertTrue(systemDat().contains(invited + " false false"));
  }

  @Test
  public void topicShowsWithoutColon() throws Exception {
    String ch = name("#t");
    startConnected();
    Peer bob = peer();
    bob.send("JOIN " + ch);
    // The topic is set before the client joins; waiting on its echo keeps the JOIN after it, so
    // the topic arrives as part of the join.
    bob.send("TOPIC " + ch + " :first topic");
    bob.expect("TOPIC " + ch);
    type("JOIN " + ch);
    // On join the topic is shown after "TOPIC: ", without the reply's leading colon.
    waitLog(ch, "TOPIC: first topic");
    assertEquals("first topic", sysData.getTopic(ch));
    select(ch);
    bob.send("TOPIC " + ch + " :new topic");
    waitLog(ch, "[TOPIC] new topic (" + bob.nick + ")");
    assertEquals("new topic", sysData.getTopic(ch));
    // The window title ends with the current topic after a closing bracket.
    await("title", () -> chatWindow.getTitle().endsWith("] new topic"));
  }

  @Test
  public void anUnknownNickIsShownAndTheConnectionStays() throws Exception {
    startConnected();
    type("WHOIS nosuchone");
    waitLog(server(), "nosuchoneは見つかりません。");
    // The pause gives time for any disconnect caused by the no-such-nick reply to show before the
    // asserts.
    pause(500);
    assertTrue(sysData.isConnected());
    assertFalse(log(server()).contains("サーバから切断しました。"));
  }

  @Test
  public void privateChatsOpenTheirTabs() throws Exception {
    String ch = name("#c");
    startConnected(ch + " true false");
    Peer bob = peer(), carol = peer();
    joinShown(bob, ch);
    // Selecting bob in the member list and pressing the chat button opens a tab named after him
    // and makes it current.
    ui(() -> chatWindow.memberList.setSelectedMember(bob.nick));
    ui(() -> chatWindow.userButtons[ChatWindow.CHAT].doClick());
    await("bob's tab", () -> bob.nick.equals(sysData.getCurrentChannel()));
    type("just you");
    bob.expect(":" + nick + "!\\S+ PRIVMSG " + bob.nick + " :just you");
    // carol's empty message comes first; her tab must still open and log the later line.
    carol.send("PRIVMSG " + nick + " :");
    carol.send("PRIVMSG " + nick + " :psst");
    await("carol's tab", () -> chatWindow.tabPane.indexOfTab(carol.nick) > 0);
    // Others' lines in a private tab are logged as "<nick> : text".
    waitLog(carol.nick, "<" + carol.nick + "> : psst");
    select(server());
    click("ユーザ(U)", "プライベートメッセージ(M)");
    // The user menu asks for a nick and makes that person's existing tab current.
    answer(NICK_PROMPT, carol.nick, OK);
    await("carol's tab selected", () -> carol.nick.equals(sysData.getCurrentChannel()));
  }
}

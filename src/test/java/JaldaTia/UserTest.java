/*
 * Drives the chat client's user and channel menus against a second IRC connection, bob, checking
 * the lines the client sends and what it writes to the server log. Each test starts a connected
 * client, opens bob, then alternates clicks or prompt answers with bob.expect and bob.send, so
 * each step waits for the previous one's effect on the wire. The operator tests also rely on
 * sysData's channel and mode state to enable or disable menu items.
 */
package JaldaTia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;

/** CTCP, WHOIS and the operator's actions. */
public class UserTest extends Harness {

  @Test
  public void ctcpQueriesShowTheAnswers() throws Exception {
    startConnected();
    Peer bob = peer();
    click("ユーザ(U)", "ヴァージョン(V)");
    answer(NICK_PROMPT, bob.nick, OK);
    // CTCP queries travel inside \001 bytes, and the VERSION answer returns as a NOTICE that the
    // client must show in the server log.
    bob.expect("PRIVMSG " + bob.nick + " :\001VERSION\001");
    bob.send("NOTICE " + nick + " :\001VERSION bobchat 2.0\001");
    waitLog(server(), bob.nick + "が使っているクライアントソフトのヴァージョン : bobchat 2.0");
    click("ユーザ(U)", "PING(N)");
    answer(NICK_PROMPT, bob.nick, OK);
    // The PING token is captured as group 1 and echoed back unchanged, so the client can show the
    // round trip in milliseconds.
    Matcher ping = bob.expect("PRIVMSG " + bob.nick + " :\001PING (\\d+)\001");
    bob.send("NOTICE " + nick + " :\001PING " + ping.group(1) + "\001");
    await("ping shown", () -> log(server()).matches("(?s).*" + bob.nick + "のPing : \\d+ ms.*"));
  }

  @Test
  public void ctcpQueriesOfOthersAreAnswered() throws Exception {
    startConnected();
    Peer bob = peer();
    // Each pair is a query bob sends and the regex the client's NOTICE reply must match; the
    // trailing $ in the expect anchors the whole reply.
    String[][] answers = {
      {"VERSION", "VERSION LatteChat version1.1.4"},
      {"CLIENTINFO", "CLIENTINFO VERSION PING USERINFO CLIENTINFO"},
      {"USERINFO", "USERINFO tester"},
      {"TIME", "TIME \\w{3} \\w{3} .*"},
      {"PING 12345", "PING 12345"}};
    for (String[] a : answers) {
      bob.send("PRIVMSG " + nick + " :\001" + a[0] + "\001");
      bob.expect(":" + nick + "!\\S+ NOTICE " + bob.nick + " :\001" + a[1] + "\001$");
    }
  }

  @Test
  public void whoisShowsTheReplies() throws Exception {
    startConnected();
    Peer bob = peer();
    String ch = name("#w");
    // bob joins first, so the WHOIS channel line is expected to list the channel with @.
    bob.send("JOIN " + ch);
    bob.expect("JOIN :" + ch);
    click("ユーザ(U)", "プロパティ(P)");
    answer(NICK_PROMPT, bob.nick, OK);
    waitLog(server(), "=====" + bob.nick + "が参加しているチャンネル=====\n@" + ch);
    String log = log(server());
    assertTrue(log.contains("=====" + bob.nick + "の接続設定=================\nユーザ名:" + bob.nick));
    assertTrue(log.contains("=====" + bob.nick + "のサーバ情報===============\nサーバ:irc.lattechat.test"));
    assertTrue(log.contains("=====" + bob.nick + "のアイドル情報=============="));
  }

  @Test
  public void operatorActionsSendTheirCommands() throws Exception {
    String ch = name("#o");
    startConnected(ch + " true false");
    Peer bob = peer();
    joinShown(bob, ch);
    // The OPE button acts on the selected member instead of prompting for a nick.
    ui(() -> chatWindow.memberList.setSelectedMember(bob.nick));
    ui(() -> chatWindow.userButtons[ChatWindow.OPE].doClick());
    bob.expect("MODE " + ch + " \\+o " + bob.nick);
    // Waits for the echoed MODE to update the member record before removing op.
    await("bob is op", () -> sysData.getMember(ch, bob.nick).isOpe());
    click("ユーザ(U)", "オペレータ特権剥奪(-)");
    answer(NICK_PROMPT, bob.nick, OK);
    bob.expect("MODE " + ch + " -o " + bob.nick);
    click("ユーザ(U)", "禁止する(B)");
    answer(NICK_PROMPT, bob.nick, OK);
    // A ban built from a nick uses the mask nick!*@*, with the regex metacharacters escaped.
    bob.expect("MODE " + ch + " \\+b " + bob.nick + "!\\*@\\*");
    click("ユーザ(U)", "禁止解除(D)");
    answer(NICK_PROMPT, bob.nick, OK);
    bob.expect("MODE " + ch + " -b " + bob.nick + "!\\*@\\*");
    click("チャンネル(C)", "トピック設定(T)");
    answer("トピックの入力", "ops only", OK);
    bob.expect("TOPIC " + ch + " :ops only");
    click("チャンネル(C)", "チャンネルモード設定(M)");
    answer("モードの入力", "+m", OK);
    bob.expect("MODE " + ch + " \\+m");
    click("ユーザ(U)", "追い出す(K)");
    answer(NICK_PROMPT, bob.nick, OK);
    answer("追い出す理由の入力", "enough", OK);
    bob.expect("KICK " + ch + " " + bob.nick + " :enough");
    click("ユーザ(U)", "招待する(I)");
    answer(NICK_PROMPT, bob.nick, OK);
    bob.expect("INVITE " + bob.nick + " :?" + ch);
  }

  @Test
  public void ownOperatorStateAndRestrictionSwitchTheMenus() throws Exception {
    String ch = name("#o");
    startConnected();
    Peer bob = peer();
    bob.send("JOIN " + ch);
    bob.expect("JOIN :" + ch);
    type("JOIN " + ch);
    await("joined", () -> sysData.isJoinChannel(ch));
    select(ch);
    assertFalse(enabled("ユーザ(U)", "追い出す(K)"));
    // Kick stays disabled until bob gives our nick +o; isOpe tracks this per channel.
    bob.send("MODE " + ch + " +o " + nick);
    await("op", () -> sysData.isOpe(ch));
    assertTrue(enabled("ユーザ(U)", "追い出す(K)"));
    assertTrue(enabled("チャンネル(C)", "チャンネルモード設定(M)"));
    bob.send("MODE " + ch + " -o " + nick);
    await("not op", () -> !sysData.isOpe(ch));
    assertFalse(enabled("ユーザ(U)", "追い出す(K)"));
    assertTrue(enabled("ユーザ(U)", "ファイル送信(S)"));
    // The user mode +r makes sysData report a restricted connection, which disables file sending
    // and nick changes.
    type("/MODE " + nick + " +r");
    await("restricted", () -> sysData.isRestricted());
    assertFalse(enabled("ユーザ(U)", "ファイル送信(S)"));
    assertFalse(enabled("サーバ(S)", "ニックネーム変更(N)"));
  }
}

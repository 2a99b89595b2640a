package JaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules under the program's actions: channel names, the sorted member list, the rewrites of system.dat. */
public class RulesTest extends Harness {

  @Test
  public void channelNamesNeedAPrefixAndNoSeparator() {
    for (String name : new String[] {"#a", "&a", "+a", "!a"}) assertTrue(name, SystemData.isChannel(name));
    for (String name : new String[] {"a", "#a b", "#a,b", "#a\u0007"}) assertFalse(name, SystemData.isChannel(name));
  }

  @Test
  public void memberListKeepsKeysSortedAndRefusesDuplicates() {
    MySingleList list = new MySingleList();
    assertEquals(0, list.insert("m", "M"));
    assertEquals(0, list.insert("c", "C"));
    assertEquals(2, list.insert("x", "X"));
    assertEquals(1, list.insert("f", "F"));
    assertEquals(-1, list.insert("f", "F2"));
    assertEquals(4, list.getSize());
    assertEquals("CFMX", "" + list.get(0) + list.get(1) + list.get(2) + list.get(3));
    assertTrue(list.remove("f"));
    assertFalse(list.remove("f"));
    assertEquals("X", list.get(2));
  }

  @Test
  public void systemDatRewritesChangeOnlyTheirLine() throws Exception {
    // names that begin other names, flags set to the value they hold
    systemDat("anna", "localhost", 6667, "#twofold false false", "#one true false", "#oneway false false", "#two false false");
    SystemData data = new SystemData();
    data.addChannel(new Channel("#new", false, false, true));
    data.setAutoJoin("#two", true);
    data.setAutoLog("#two", true);
    data.setAutoLog("#new", true);
    data.setNick("berta");
    data.removeChannel("#one");
    assertTrue(systemDat(), systemDat().startsWith("nick berta\npassword LatteChat\nloginName latte\n"
        + "realName Latte\nserver localhost\nport 6667\nuserinfo tester\n"
        + "channelstart\n#twofold false false\n#oneway false false\n#two true true\n#new false true\nchannelend\nend\n"));
    SystemData again = new SystemData();
    assertEquals("berta", again.getNick());
    assertTrue(again.isAutoJoin("#two"));
    assertTrue(again.isAutoLog("#new"));
    assertFalse(again.containsChannel("#one"));
  }
}

/*
 * Tests DCC file transfer in both directions, with the other side played by raw sockets in the
 * test. A send picks a file through the user menu and its confirmation, reads the offer bob
 * receives, then downloads from the client while acknowledging. A receive sends bob's offer and
 * serves the data from a ServerSocket. Cancel, closing the confirmation and a host with no address
 * to offer are covered as well.
 */
package JaldaTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import javax.swing.JLabel;

import org.junit.Test;

/** Files over DCC, both ways. */
public class DccTest extends Harness {

  /**
   * Makes 10000 bytes where byte i is the low eight bits of 7i, so a lost or reordered chunk
   * changes the compared arrays.
   */
  static byte[] data() {
    byte[] data = new byte[10000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
    return data;
  }

  /**
   * Waits for the visible dialog with this title and returns the text of its first label.
   */
  static String message(String title) {
    return find(dialog(title), JLabel.class).get(0).getText();
  }

  /** Picks "send me.bin" for bob from the user menu, as a user does; returns the confirmation. */
  Dialog pick(Peer bob) throws Exception {
    File file = new File("send me.bin").getAbsoluteFile();
    Files.write(file.toPath(), data());
    click("ユーザ(U)", "ファイル送信(S)");
    answer(NICK_PROMPT, bob.nick, OK);
    choose(file);
    return dialog("ファイル送信");
  }

  /**
   * Picks the file, then confirms the send.
   */
  void offer(Peer bob) throws Exception {
    pick(bob);
    answer("ファイル送信", null, OK);
  }

  @Test
  public void sendsAFile() throws Exception {
    startConnected();
    Peer bob = peer();
    offer(bob);
    // The groups are the address as an unsigned 32-bit number and the port; the size must be
    // 10000.
    Matcher offer = bob.expect("PRIVMSG " + bob.nick + " :\001DCC SEND send me.bin (\\d+) (\\d+) 10000\001");
    long ip = Long.parseLong(offer.group(1));
    // The number is split into four bytes from high to low: 2130706433 gives 127.0.0.1.
    String host = (ip >> 24) + "." + (ip >> 16 & 255) + "." + (ip >> 8 & 255) + "." + (ip & 255);
    byte[] got = new byte[10000];
    try (Socket s = new Socket(host, Integer.parseInt(offer.group(2)))) {
      s.setSoTimeout(15000);
      InputStream in = s.getInputStream();
      DataOutputStream acks = new DataOutputStream(s.getOutputStream());
      // After each read the running total is acknowledged as a four-byte big-endian count; the
      // loop ends once all 10000 bytes have come.
      for (int n = 0, r; n < got.length; n += r) {
        r = in.read(got, n, got.length - n);
        acks.writeInt(n + r);
      }
      // The wait stays inside the try so the socket stays open until the sender reports it is
      // done.
      await("sent", () -> message("ファイル送信").equals("送信完了しました。"));
    }
    assertArrayEquals(data(), got);
  }

  @Test
  public void cancelStopsASendThatWaits() throws Exception {
    startConnected();
    Peer bob = peer();
    offer(bob);
    bob.expect("DCC SEND");
    // Cancel is pressed while the client still waits for a connection to its offer.
    press(dialog("ファイル送信"), "CANCEL");
    await("stopped", () -> message("ファイル送信").equals("送信を中止しました。"));
  }

  @Test
  public void closingTheConfirmationSendsNothing() throws Exception {
    startConnected();
    Dialog confirm = pick(peer());
    // The window is closed rather than answered with a button.
    ui(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
    await("closed", () -> !confirm.isShowing());
    pause(1000);
    // After a second no dialog is showing, so closing the confirmation started nothing.
    assertFalse(Stream.of(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof Dialog));
  }

  @Test
  public void aHostWithNoAddressToOfferSaysSo() throws Exception {
    startConnected();
    Peer bob = peer();
    File hosts = new File("hosts");
    // The hosts file that Harness wrote is read here and restored in the finally block.
    String stock = Files.readString(hosts.toPath());
    try {
      // the hostname not at all, then only at 127.0.0.1: InetAddress.getLocalHost keeps an answer 5 seconds, not a failure
      pause(5000);
      for (String text : new String[] {"127.0.0.1 localhost\n", stock.replace("127.0.1.1", "127.0.0.1")}) {
        Files.writeString(hosts.toPath(), text);
        offer(bob);
        // Each case must end with the no-address message and its dialog closed before the next one
        // starts.
        await("no address", () -> message("ファイル送信").equals("自分のアドレスが見つかりません。"));
        Dialog d = dialog("ファイル送信");
        press(d, "OK");
        await("closed", () -> !d.isShowing());
      }
    } finally {
      Files.writeString(hosts.toPath(), stock);
    }
  }

  @Test
  public void receivesAFileWithAMultiWordName() throws Exception {
    startConnected();
    Peer bob = peer();
    File target = new File("received.bin").getAbsoluteFile();
    target.delete();
    // Port 0 lets the system pick a free port.
    try (ServerSocket server = new ServerSocket(0)) {
      server.setSoTimeout(15000);
      bob.send("PRIVMSG " + nick + " :\001DCC SEND my notes.bin 2130706433 " + server.getLocalPort() + " 10000\001");
      answer("ファイル受信", null, OK);
      // The chooser suggests the whole multi-word name.
      assertEquals("my notes.bin", choose(target));
      try (Socket s = server.accept()) {
        s.setSoTimeout(15000);
        s.getOutputStream().write(data());
        DataInputStream acks = new DataInputStream(s.getInputStream());
        // Acknowledgements are read until their total reaches 10000, so the socket closes only
        // after the client has taken every byte.
        while (acks.readInt() < 10000) { }
      }
    }
    await("received", () -> message("ファイル受信").equals("受信完了しました。"));
    press(dialog("ファイル受信"), "OK");
    // The file is saved only after OK, so its length is polled.
    await("saved", () -> target.length() == 10000);
    assertArrayEquals(data(), Files.readAllBytes(target.toPath()));
  }
}

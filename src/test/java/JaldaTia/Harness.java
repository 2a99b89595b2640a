package JaldaTia;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;

import org.junit.After;

/**
 * The tests' harness: the local ngircd (started from irc/ngircd.conf when
 * nothing listens on 127.0.0.1:6667), LatteChat started as JaldaTia_2 starts
 * it, a second user over a plain socket, and the dialogs a user answers.
 */
public abstract class Harness {
  static final String OK = UIManager.getString("OptionPane.okButtonText");
  static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");
  static final String NICK_PROMPT = "ニックネームの入力";
  /**
   * Seeded from the current second modulo 1000, times 100: a second count ending in 427 gives
   * 42700. Runs started in different seconds draw names from different blocks of 100.
   */
  private static int serial = (int) (System.currentTimeMillis() / 1000 % 1000) * 100;

  static {
    try {
      // Project root from the basedir property, else two directories up.
      File root = new File(System.getProperty("basedir", "../..")).getAbsoluteFile();
      // DCC.getMyIPstr skips 127.0.0.1: the hostname stands at 127.0.1.1 here
      String host = new String(new ProcessBuilder("hostname").start().getInputStream().readAllBytes()).trim();
      Files.writeString(new File("hosts").toPath(), "127.0.0.1 localhost\n127.0.1.1 " + host + "\n");
      // A server already listening is reused; one started here is destroyed when the JVM exits.
      if (!listening()) {
        Process ngircd = new ProcessBuilder("ngircd", "-n", "-f", new File(root, "irc/ngircd.conf").getPath())
            .redirectErrorStream(true).redirectOutput(new File("ngircd.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(ngircd::destroy));
        await("ngircd listens on 6667", Harness::listening);
      }
    } catch (Exception e) {
      // A failure here fails every test class extending this one.
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Any failure to connect counts as not listening.
   */
  private static boolean listening() {
    try (Socket s = new Socket("127.0.0.1", 6667)) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  SystemData sysData;
  CmdCTRL cmdCTRL;
  ChatWindow chatWindow;
  Net net;
  String nick;
  final List<Peer> peers = new ArrayList<>();
  /** Net's thread of the running program: waits end once it has handled its line. */
  private static Thread netThread;

  static String name(String prefix) {
    return prefix + (++serial);
  }

  /** Writes system.dat; each channel line is "name autojoin autolog". */
  static void systemDat(String nick, String server, int port, String... channels) throws Exception {
    String text = "nick " + nick + "\npassword LatteChat\nloginName latte\nrealName Latte\nserver " + server
        + "\nport " + port + "\nuserinfo tester\nchannelstart\n";
    for (String c : channels) text += c + "\n";
    Files.writeString(new File("system.dat").toPath(), text + "channelend\nend\n");
  }

  static String systemDat() throws Exception {
    return Files.readString(new File("system.dat").toPath());
  }

  /** Starts the program as JaldaTia_2.main does and takes its parts. */
  void start() throws Exception {
    join(new JaldaTia_2());
  }

  void join(JaldaTia_2 app) throws Exception {
    sysData = (SystemData) field(app, "sysData");
    cmdCTRL = (CmdCTRL) field(app, "cmdCTRL");
    chatWindow = (ChatWindow) field(app, "chatWindow");
    net = (Net) field(app, "net");
    // Kept static so the static await can check the latest program's Net thread.
    netThread = net;
  }

  private static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Starts against the local server with these channel lines and waits for the login and the autojoins. */
  void startConnected(String... channels) throws Exception {
    nick = name("c");
    systemDat(nick, "localhost", 6667, channels);
    start();
    waitLog(server(), "ログイン完了");
    for (String c : channels)
      if (c.split(" ")[1].equals("true")) {
        String ch = c.split(" ")[0];
        await("joined " + ch, () -> sysData.isJoinChannel(ch));
      }
  }

  @After
  public void stopAll() throws Exception {
    // Net's thread changes the window outside the event thread: it disconnects by itself once its socket closes
    if (sysData != null && sysData.isConnected()) {
      ((Socket) field(net, "socket")).close();
      // Closing the socket lets Net's thread disconnect itself; the wait ends once it has.
      await("Net waits", () -> !sysData.isConnected());
    }
    SwingUtilities.invokeAndWait(() -> {
      // Disposes every window, left-open dialogs included, on the event thread.
      for (Window w : Window.getWindows()) w.dispose();
    });
    // Peers send QUIT so the server frees their nicks.
    for (Peer p : peers) p.close();
  }

  /** Whether Net's thread reads or waits within Net.run, or stands in a dialog: no line is half handled. */
  private static boolean netIdle() {
    // Before any program has started, nothing is running and Net counts as idle.
    StackTraceElement[] s = netThread == null ? new StackTraceElement[0] : netThread.getStackTrace();
    long own = Stream.of(s).filter(f -> f.getClassName().startsWith("JaldaTia.")).count();
    // One frame of this package with a native frame on top means Net.run is blocked reading; a
    // frame in Dialog.show means it waits in a modal dialog.
    return s.length == 0 || own == 1 && s[0].isNativeMethod()
        || Stream.of(s).anyMatch(f -> f.getClassName().equals("java.awt.Dialog") && f.getMethodName().equals("show"));
  }

  String server() {
    return sysData.getServer();
  }

  String log(String channel) {
    return chatWindow.getChannelLog(channel);
  }

  void waitLog(String channel, String text) {
    await(channel + " shows " + text, () -> log(channel).contains(text));
  }

  List<String> members() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < chatWindow.memberList.model.size(); i++)
      names.add(chatWindow.memberList.model.get(i).toString());
    return names;
  }

  /** The names under a channel of the tree; null when the channel has no node. */
  List<String> treeMembers(String channel) {
    TreeModel m = chatWindow.channelTree.getModel();
    for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
      Object node = m.getChild(m.getRoot(), i);
      if (node.toString().equals(channel)) {
        List<String> names = new ArrayList<>();
        for (int j = 0; j < m.getChildCount(node); j++) names.add(m.getChild(node, j).toString());
        return names;
      }
    }
    return null;
  }

  /** The bounds of the tree row of this channel or member. */
  Rectangle row(String name) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < chatWindow.channelTree.getRowCount(); i++) chatWindow.channelTree.expandRow(i);
    });
    for (int i = 0; i < chatWindow.channelTree.getRowCount(); i++)
      if (chatWindow.channelTree.getPathForRow(i).getLastPathComponent().toString().equals(name))
        return chatWindow.channelTree.getRowBounds(i);
    fail("no row " + name);
    return null;
  }

  static void await(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < end) {
      try {
        // A condition counts only once Net is idle, so the line that made it true has been fully
        // handled.
        if (condition.getAsBoolean() && netIdle()) return;
      } catch (RuntimeException e) {
        // the program is still changing it
      }
      pause(50);
    }
    // Fails after 15 seconds of polling every 50 ms.
    fail("timed out: " + what);
  }

  static void pause(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void ui(Runnable r) {
    // Queues the task and returns without waiting; flush waits.
    SwingUtilities.invokeLater(r);
  }

  static void flush() throws Exception {
    // The empty task runs after everything queued before it, so those events are done when this
    // returns.
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** Runs on an item of a menu of the menu bar while the menu is open, as a user opens it. */
  private Runnable withItem(String menu, String item, Consumer<JMenuItem> use) {
    JMenu jMenu = chatWindow.getJMenu(menu);
    return () -> {
      // Items are used only while the menu is selected, the state in which a user sees them.
      jMenu.setSelected(true);
      for (int i = 0; i < jMenu.getItemCount(); i++) {
        JMenuItem it = jMenu.getItem(i);
        // Null entries are separators.
        if (it != null && it.getText().equals(item)) use.accept(it);
      }
      jMenu.setSelected(false);
    };
  }

  /** Opens a menu of the menu bar as a user does and clicks its item. */
  void click(String menu, String item) throws Exception {
    // doClick(0) fires with no press delay.
    ui(withItem(menu, item, it -> it.doClick(0)));
    flush();
  }

  /** Whether an item of a menu is enabled once the menu is opened. */
  boolean enabled(String menu, String item) throws Exception {
    boolean[] on = new boolean[1];
    // invokeAndWait sets the result before it is read.
    SwingUtilities.invokeAndWait(withItem(menu, item, it -> on[0] = it.isEnabled()));
    return on[0];
  }

  /** The peer joins the channel, which the window shows, and is waited for in the member list. */
  void joinShown(Peer p, String channel) throws Exception {
    select(channel);
    p.send("JOIN " + channel);
    await(p.nick + " listed", () -> members().contains(p.nick));
  }

  /** Types a line into the input field and presses Enter. */
  void type(String text) throws Exception {
    ui(() -> {
      chatWindow.inputField.setText(text);
      chatWindow.inputField.postActionEvent();
    });
    flush();
  }

  void select(String channel) throws Exception {
    // Goes through the controller, as a tab change does.
    ui(() -> cmdCTRL.channelChanged(channel));
    flush();
  }

  /** A press of the popup button, as a right click gives on this platform. */
  static void rightClick(Component c, Rectangle r) {
    // A press flagged as the popup trigger, 2 pixels inside the row.
    ui(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
        MouseEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3)));
  }

  static void doubleClick(Component c, Rectangle r) {
    // A release with a click count of 2 is taken as a double click.
    ui(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
        0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1)));
  }

  /** The visible dialog with this title. */
  static Dialog dialog(String title) {
    Dialog[] found = new Dialog[1];
    await("dialog " + title, () -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) found[0] = (Dialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * Depth-first in component order, so indices follow the layout order.
   */
  static <T extends Component> List<T> find(Container c, Class<T> type) {
    List<T> all = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) all.add(type.cast(child));
      if (child instanceof Container) all.addAll(find((Container) child, type));
    }
    return all;
  }

  static void press(Container c, String text) {
    for (AbstractButton b : find(c, AbstractButton.class))
      if (text.equals(b.getText())) {
        // The click runs later on the event thread; callers wait for its effect.
        ui(b::doClick);
        return;
      }
    fail("no button " + text);
  }

  /** Sets the dialog's text fields in order; null leaves one as it is. */
  static void fill(Container c, String... texts) throws Exception {
    List<JTextField> fields = find(c, JTextField.class);
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < texts.length; i++)
        if (texts[i] != null) fields.get(i).setText(texts[i]);
    });
  }

  /** Answers the dialog of this title: its text, then the button. */
  static void answer(String title, String text, String button) throws Exception {
    Dialog d = dialog(title);
    if (text != null) fill(d, text);
    press(d, button);
    // Waits for the close so a later lookup by the same title cannot return this dialog.
    await("closed " + title, () -> !d.isShowing());
  }

  /** Picks a file in the open file chooser; returns the name it suggested. */
  static String choose(File file) {
    JFileChooser[] found = new JFileChooser[1];
    await("file chooser", () -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) found[0] = find(w, JFileChooser.class).get(0);
      return found[0] != null;
    });
    // The selection the chooser opened with is the suggested name.
    File suggested = found[0].getSelectedFile();
    // approved again while it shows: an approval as it opens can be lost
    await("file chosen", () -> {
      ui(() -> {
        found[0].setSelectedFile(file);
        found[0].approveSelection();
      });
      // 200 ms between attempts.
      pause(200);
      return !found[0].isShowing();
    });
    // Null when the chooser suggested nothing.
    return suggested == null ? null : suggested.getName();
  }

  Peer peer() throws Exception {
    Peer p = new Peer(name("p"));
    peers.add(p);
    return p;
  }

  /** A second IRC user: a plain socket client of the same server. */
  static class Peer {
    final String nick;
    final Socket socket;
    final Writer out;
    final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    Peer(String nick) throws Exception {
      this.nick = nick;
      socket = new Socket("127.0.0.1", 6667);
      // The peer reads and writes ISO-2022-JP.
      out = new OutputStreamWriter(socket.getOutputStream(), "ISO-2022-JP");
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-2022-JP"));
      Thread reader = new Thread(() -> {
        try {
          for (String line; (line = in.readLine()) != null; ) {
            // "PING :x" is answered with "PONG :x" so the server keeps the peer.
            if (line.startsWith("PING")) send("PONG" + line.substring(4));
            lines.add(line);
          }
        } catch (Exception e) {
          // closed
        }
      });
      // Daemon, so a reader blocked on its socket does not keep the JVM alive.
      reader.setDaemon(true);
      reader.start();
      send("PASS LatteChat");
      send("NICK " + nick);
      send("USER " + nick + " * * :peer");
      // 376 ends the MOTD: registration is done before the constructor returns.
      expect(" 376 ");
    }

    /**
     * Synchronized because the reader thread sends PONGs while the test sends.
     */
    synchronized void send(String line) throws Exception {
      out.write(line + "\r\n");
      out.flush();
    }

    /** The first line to come that matches; the lines before it are passed over. */
    Matcher expect(String regex) throws Exception {
      Pattern p = Pattern.compile(regex);
      long end = System.currentTimeMillis() + 15000;
      // One 15-second deadline covers all lines; lines passed over are consumed and not seen by a
      // later expect.
      for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
        Matcher m = p.matcher(line);
        if (m.find()) return m;
      }
      fail(nick + " never got " + regex);
      return null;
    }

    void close() throws Exception {
      try {
        // QUIT fails harmlessly when the socket is already closed.
        send("QUIT");
      } catch (Exception e) {
        // already gone
      }
      socket.close();
    }
  }
}

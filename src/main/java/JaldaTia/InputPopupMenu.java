/*
 * Builds a Japanese edit popup for one text field and carries out its commands. Each entry comes
 * from two index-aligned arrays of labels and icon files, and every entry reports to
 * actionPerformed, which picks the action by the label text. Copy and cut send the selected text
 * to cmdCTRL, and paste reads from it; the other actions change the text field directly.
 */
package JaldaTia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * 入力ポップアップメニュークラス
 */
public class InputPopupMenu extends JPopupMenu implements ActionListener
{
  CmdCTRL cmdCTRL;
  JTextField jTextField;
  /**
   * The labels are also the action commands that actionPerformed compares against, and "-" marks a
   * separator slot.
   */
  static final String menuItemStrs[] = {"コピー", "切り取り",
    "貼り付け", "削除", "-", "クリア", "全て選択"};
  /**
   * Aligned by index with menuItemStrs; an empty entry means the item gets no icon.
   */
  static final String iconStrs[] = {"copy.gif", "cut.gif", "paste.gif",
    "delete.gif", "", "clear.gif", "all.gif"};

  public InputPopupMenu(CmdCTRL cmdCTRL, JTextField jTextField) {
    super("編集");
    this.cmdCTRL = cmdCTRL;
    this.jTextField = jTextField;
    initGUI();
  }

  public void initGUI()
  {
    JMenuItem jMenuItem;
    for (int i = 0; i < menuItemStrs.length; i++)
    {
      // The separator test runs first, so the separator's empty icon entry is never used.
      if (menuItemStrs[i].equals("-"))
        addSeparator();
      else
      {
        if (iconStrs[i].equals(""))
          jMenuItem = new JMenuItem(menuItemStrs[i]);
        else
          jMenuItem = new JMenuItem(menuItemStrs[i], new ImageIcon(
              SystemData.IMAGE_DIR + iconStrs[i]));
        jMenuItem.setFont(SystemData.systemFont);
        // A JMenuItem's action command defaults to its text, so the labels drive the dispatch
        // below.
        jMenuItem.addActionListener(this);
        add(jMenuItem);
      }
    }
    setBorder(BorderFactory.createRaisedBevelBorder());
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    if (cmd.equals("コピー"))
    {
      // getSelectedText gives null when nothing is selected, so copy does nothing then.
      String message = jTextField.getSelectedText();
      if (message != null)
        cmdCTRL.sendClipboard(message);
    } else if (cmd.equals("切り取り"))
    {
      String str = jTextField.getSelectedText();
      if (str != null)
      {
        // The selection bounds are read before setText replaces the text; for "abcdef" with 2..4
        // selected, "cd" is copied and the field becomes "ab" + "ef" = "abef".
        int start = jTextField.getSelectionStart();
        int end = jTextField.getSelectionEnd();
        cmdCTRL.sendClipboard(str);
        String tstr = jTextField.getText();
        tstr = tstr.substring(0, start) + tstr.substring(end, tstr.length());
        jTextField.setText(tstr);
      }
    } else if (cmd.equals("貼り付け"))
    {
      String message = cmdCTRL.getClipboard();
      String tstr = jTextField.getText();
      // With no selection start equals end at the caret, so the text is inserted there; for "abc"
      // with the caret at 1 and "X", the result is "aXbc". A selection is replaced instead.
      int start = jTextField.getSelectionStart();
      int end = jTextField.getSelectionEnd();
      tstr = tstr.substring(0, start) + message
          + tstr.substring(end, tstr.length());
      jTextField.setText(tstr);
    } else if (cmd.equals("削除"))
    {
      String tstr = jTextField.getText();
      if (tstr != null)
      {
        int start = jTextField.getSelectionStart();
        int end = jTextField.getSelectionEnd();
        // When start equals end nothing is removed and the text is set unchanged.
        tstr = tstr.substring(0, start) + tstr.substring(end, tstr.length());
        jTextField.setText(tstr);
      }
    } else if (cmd.equals("全て選択"))
      jTextField.selectAll();
    else if (cmd.equals("クリア"))
      jTextField.setText("");
  }
}

/*
 * Shows a channel's members as MyJLabel entries in a list with a single-selection model. A
 * Hashtable maps each nick to the same label object stored in the list model, so join, part,
 * rename and operator changes find an entry by nick. Every change must update both structures
 * together. The list sits in its own scroll pane, which callers place in the layout and give a
 * titled border. A wrapping renderer keeps the default text and copies each label's icon.
 */
package JaldaTia;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * チャンネルのメンバー表示用JListクラス
 */
public class MemberList extends JList
{
  DefaultListModel model = new DefaultListModel();
  private JScrollPane scrollPane;
  /**
   * Keys are nicks, and values are the same objects held by model. A repeated nick replaces the
   * table entry, but the model keeps both labels.
   */
  private Hashtable memberTable;

  public MemberList() {
    setModel(model);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setFixedCellHeight(18);
    setVisibleRowCount(7);
    scrollPane = new JScrollPane(this);
    scrollPane.setBackground(Color.white);
    memberTable = new Hashtable();

    // The default renderer is kept so the wrapper can delegate to it, and only the icon is added
    // on top.
    final ListCellRenderer cellRenderer = this.getCellRenderer();
    this.setCellRenderer(new ListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus)
      {
        Component component = cellRenderer.getListCellRendererComponent(list,
            value, index, isSelected, cellHasFocus);
        if (component instanceof JLabel)
        {
          JLabel label = (JLabel) component;
          // The icon is read on every paint, so icon changes made by opeMember and deOpeMember
          // appear after a repaint.
          if (value instanceof MyJLabel)
            label.setIcon(((MyJLabel) value).getIcon());
        }
        return component;
      }
    });
  }

  public JScrollPane getJScrollPane() {
    return scrollPane;
  }

  public void initMember(Member[] members)
  {
    // Both structures are cleared before the rebuild; an empty array leaves the list empty.
    removeAllMembers();
    for (int i = 0; i < members.length; i++)
    {
      MyJLabel label = null;
      if (members[i].isOpe() == true)
        label = new MyJLabel(members[i].getNick(), ChatWindow.opepenginIcon);
      else
        label = new MyJLabel(members[i].getNick(), ChatWindow.penginIcon);

      model.addElement(label);
      memberTable.put(members[i].getNick(), label);
    }
  }

  public void joinMember(Member member)
  {
    MyJLabel label = null;
    if (member.isOpe() == true)
      label = new MyJLabel(member.getNick(), ChatWindow.opepenginIcon);
    else
      label = new MyJLabel(member.getNick(), ChatWindow.penginIcon);

    model.addElement(label);
    memberTable.put(member.getNick(), label);
  }

  public void joinMember(Member member, int index)
  {
    MyJLabel label = null;
    if (member.isOpe() == true)
      label = new MyJLabel(member.getNick(), ChatWindow.opepenginIcon);
    else
      label = new MyJLabel(member.getNick(), ChatWindow.penginIcon);

    // insertElementAt throws ArrayIndexOutOfBoundsException unless index is between 0 and the
    // current size.
    model.insertElementAt(label, index);
    memberTable.put(member.getNick(), label);
  }

  public boolean partMember(String nick)
  {
    MyJLabel label = (MyJLabel) memberTable.get(nick);
    if (label != null)
    {
      memberTable.remove(nick);
      model.removeElement(label);
      return true;
    } else
      return false;
  }

  public void removeAllMembers() {
    memberTable.clear();
    model.removeAllElements();
  }

  public boolean renameMember(String onick, String nnick)
  {
    MyJLabel label = (MyJLabel) memberTable.get(onick);
    if (label != null)
    {
      // The label is changed in place, so its list position stays the same, and its table key
      // moves from the old nick to the new one.
      label.setText(nnick);
      memberTable.remove(onick);
      memberTable.put(nnick, label);
      // The model fires no change event when a label is mutated, so a repaint is needed to show
      // it.
      this.repaint();
      return true;
    } else
      return false;
  }

  public boolean opeMember(String nick)
  {
    MyJLabel label = (MyJLabel) memberTable.get(nick);
    if (label != null)
    {
      label.setIcon(ChatWindow.opepenginIcon);
      this.repaint();
      return true;
    } else
      return false;
  }

  public boolean deOpeMember(String nick)
  {
    MyJLabel label = (MyJLabel) memberTable.get(nick);
    if (label != null)
    {
      label.setIcon(ChatWindow.penginIcon);
      this.repaint();
      return true;
    } else
      return false;
  }

  public String getSelectedMember()
  {
    Object obj = this.getSelectedValue();
    // Returns the selected label's toString, or null when nothing is selected.
    if (obj != null)
      return obj.toString();
    else
      return null;
  }

  public void setSelectedMember(String nick)
  {
    MyJLabel label = (MyJLabel) memberTable.get(nick);
    // The true flag scrolls the entry into view; an unknown nick clears the selection.
    if (label != null)
      this.setSelectedValue(label, true);
    else
      this.clearSelection();
  }

  public void setTitledBorder(String channelName) {
    scrollPane.setBorder(new TitledBorder(channelName));
  }
}

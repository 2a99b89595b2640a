/*
 * Edit menu for a ChatArea: copy passes the selection to CmdCTRL, select-all selects the whole
 * text, and a checkbox toggles the area's scroll lock. show records the invoker as the target and
 * syncs the checkbox with its lock before displaying, so every action needs show to have run
 * first.
 */
package JaldaTia;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ChatAreaPopupMenu extends JPopupMenu implements ActionListener
{
	public ChatAreaPopupMenu() { }

	/* Menu item labels; "-" is a separator */
	String[] menuItemStrs = {
		"コピー",
		"-",
		"全て選択",
		"-"};
	/**
	 * Runs parallel to menuItemStrs: an empty string means no icon; otherwise it is a file name
	 * under SystemData.IMAGE_DIR.
	 */
	String[] iconStrs = {
		"copy.gif",
		"",
		"all.gif",
		""};
	CmdCTRL cmdCTRL;

	ChatArea chatArea;
	JCheckBoxMenuItem lock;

	public ChatAreaPopupMenu(CmdCTRL _cmdCTRL)
	{
		super("編集");
		cmdCTRL = _cmdCTRL;
		initGUI();
	}

	public void initGUI() {
		for (int i = 0; i < menuItemStrs.length; i++) {

			if (menuItemStrs[i].equals("-")) {
				this.addSeparator();
				continue;
			}
			JMenuItem item;
			if (iconStrs[i].equals("")) {
				item = new JMenuItem(menuItemStrs[i]);
			} else {
				item = new JMenuItem(
							menuItemStrs[i],
							new ImageIcon(SystemData.IMAGE_DIR + iconStrs[i]));
			}
			item.addActionListener(this);
			item.setFont(SystemData.systemFont); //Change Font
			this.add(item);
		}
		// Added after the loop, so the lock checkbox always ends the menu, below the final
		// separator.
		lock = new JCheckBoxMenuItem("　　ロック");
		lock.setFont(SystemData.systemFont); //Change Font
		lock.addActionListener(this);
		this.add(lock);
		this.setBorder(BorderFactory.createRaisedBevelBorder());
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object obj = e.getSource();
		if (cmd.equals("コピー")) {
			String selectedText = chatArea.getSelectedText();
			// getSelectedText returns null when nothing is selected, and copy then does nothing.
			if (selectedText != null) {
				cmdCTRL.sendClipboard(selectedText);
			}
		} else if (cmd.equals("全て選択")) {
			chatArea.selectAll();
		} else if (obj == lock) {
			chatArea.lock(lock.getState());
		}
	}

	public void show(Component invoker, int x, int y)
	{
		// The invoker must be a ChatArea, or this cast throws ClassCastException.
		chatArea = (ChatArea) invoker;
		lock.setState(chatArea.isLock());

		super.show(invoker, x, y);
	}
}

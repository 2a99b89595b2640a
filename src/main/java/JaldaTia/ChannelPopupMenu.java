/*
 * Builds the right-click menu for one channel entry and passes each chosen item to CmdCTRL along
 * with the channel last set. Which items are enabled depends on the name, the join state and the
 * connection. initGUI runs once from the constructor. setChannel must be called before each
 * showing so that the channel, the border title and the checkbox states match the entry.
 */
package JaldaTia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

// Popup menu for a channel entry
public class ChannelPopupMenu extends JPopupMenu implements ActionListener
{
	/* Menu item labels; "-" is a separator */
	String[] menuItemStrs = {
		"参加",
		"退出",
		"削除",
		"-",
		"トピック設定",
		"チャンネルモード設定",
		"-",
		"自動的に参加",
		"自動的にログを保存"};
	/**
	 * These indexes into jMenuItems must equal the positions of the matching labels in
	 * menuItemStrs, so moving a label means updating its constant.
	 */
	int JOIN = 0;
	int PART = 1;
	int DELETE = 2;
	int TOPIC = 4;
	int MODE = 5;
	int AUTOJOIN = 7;
	int AUTOLOG = 8;
	
	/**
	 * Has one slot per label position, but the separator slots (3, 6) and the two checkbox slots
	 * (7, 8) stay null. Only JOIN, PART, DELETE, TOPIC and MODE may be indexed.
	 */
	JMenuItem[] jMenuItems;

	CmdCTRL cmdCTRL;

	String channel;
	JCheckBoxMenuItem autoJoin;
	JCheckBoxMenuItem autoLog;

	ChannelPopupMenu(CmdCTRL _cmdCTRL)
	{
		super("チャンネルメニュー");
		cmdCTRL = _cmdCTRL;
		initGUI();
	}
	
	/**
	 * A name that SystemData.isChannel rejects allows only join (when not joined) and delete. For
	 * a real channel while connected, a joined channel allows part, topic, and mode only when
	 * cmdCTRL.isOpe is true; a channel that is not joined allows join and delete. While
	 * disconnected, only delete stays on. The checkboxes are enabled for every real channel.
	 */
	public void setChannel(String _channel, boolean isJoined, boolean isAutoJoin, boolean isAutoLog) {
		channel = _channel;
		setBorder(new TitledBorder(channel));
		autoJoin.setSelected(isAutoJoin);
		autoLog.setSelected(isAutoLog);
		if(!SystemData.isChannel(channel)){
			if(isJoined){
				jMenuItems[JOIN].setEnabled(false);
			}else{
				jMenuItems[JOIN].setEnabled(true);
			}
			jMenuItems[DELETE].setEnabled(true);
			jMenuItems[PART].setEnabled(false);
			jMenuItems[TOPIC].setEnabled(false);
			jMenuItems[MODE].setEnabled(false);
			autoJoin.setEnabled(false);
			autoLog.setEnabled(false);
		}else{
			if(cmdCTRL.isConnected()){
				if(isJoined){
					jMenuItems[JOIN].setEnabled(false);
					jMenuItems[PART].setEnabled(true);
					jMenuItems[TOPIC].setEnabled(true);
					jMenuItems[DELETE].setEnabled(false);
					if(cmdCTRL.isOpe(channel)){
						jMenuItems[MODE].setEnabled(true);
					}else{
						jMenuItems[MODE].setEnabled(false);
					}
				}else{
					jMenuItems[JOIN].setEnabled(true);
					jMenuItems[PART].setEnabled(false);
					jMenuItems[DELETE].setEnabled(true);
					jMenuItems[TOPIC].setEnabled(false);
					jMenuItems[MODE].setEnabled(false);
				}
			}else{
				jMenuItems[DELETE].setEnabled(true);
				jMenuItems[JOIN].setEnabled(false);
				jMenuItems[PART].setEnabled(false);
				jMenuItems[TOPIC].setEnabled(false);
				jMenuItems[MODE].setEnabled(false);
				autoJoin.setEnabled(true);
				autoLog.setEnabled(true);
			}
			autoJoin.setEnabled(true);
			autoLog.setEnabled(true);
		}
	}

	public void initGUI() {
		jMenuItems = new JMenuItem[menuItemStrs.length];
		
		//JCheckBoxMenuItem
		autoJoin = new JCheckBoxMenuItem("自動的に参加");
		autoJoin.setFont(SystemData.systemFont);
		autoJoin.addActionListener(this);
		autoLog = new JCheckBoxMenuItem("自動的にログを保存");
		autoLog.setFont(SystemData.systemFont);
		autoLog.addActionListener(this);
		
		for (int i = 0; i < menuItemStrs.length; i++) {
			// The checkbox labels in menuItemStrs only mark the positions where the shared
			// autoJoin and autoLog items go, so they must match the text compared here.
			if (menuItemStrs[i].equals("-")) {
				this.addSeparator();
			}else if(menuItemStrs[i].equals("自動的に参加")){
				this.add(autoJoin);
			}else if(menuItemStrs[i].equals("自動的にログを保存")){
				this.add(autoLog);
			} else {
				jMenuItems[i] = new JMenuItem(menuItemStrs[i]);
				jMenuItems[i].setFont(SystemData.systemFont);
				jMenuItems[i].addActionListener(this);
				this.add(jMenuItems[i]);
			}

		}
	}

	public void actionPerformed(ActionEvent e) {
		// Plain items are told apart by their action command, which defaults to the item text, so
		// the compared strings must match menuItemStrs. The checkbox labels are not compared, so
		// those events fall through to the source checks.
		String cmd = e.getActionCommand();
		Object obj = e.getSource();
		if (cmd.equals("参加")) {
			cmdCTRL.joinChannel(channel);
		} else if (cmd.equals("退出")) {
			cmdCTRL.partChannel(channel);
		} else if (cmd.equals("削除")) {
			cmdCTRL.deleteChannel(channel);
		} else if (cmd.equals("トピック設定")) {
			// An empty reply from getParam means nothing is sent. setTopic and setMode are called
			// without the channel.
			String topic = cmdCTRL.getParam("トピック");
				if(!topic.equals("")){
					cmdCTRL.setTopic(topic);
				}
		} else if (cmd.equals("チャンネルモード設定")) {
			String mode = cmdCTRL.getParam("モード");
			if(!mode.equals("")){
				cmdCTRL.setMode(mode);
			}

		} else if (cmd.equals("禁止リスト編集")) {
			// ban list editing does nothing here
		} else if (obj == autoJoin) {
			// getState reads the box after Swing has toggled it, so the new value is the one
			// passed.
			cmdCTRL.setAutoJoin(channel, autoJoin.getState());
		} else if (obj == autoLog) {
			cmdCTRL.setAutoLog(channel, autoLog.getState());
		}
	}
}

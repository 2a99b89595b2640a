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
		"\u53c2\u52a0",
		"\u9000\u51fa",
		"\u524a\u9664",
		"-",
		"\u30c8\u30d4\u30c3\u30af\u8a2d\u5b9a",
		"\u30c1\u30e3\u30f3\u30cd\u30eb\u30e2\u30fc\u30c9\u8a2d\u5b9a",
		"-",
		"\u81ea\u52d5\u7684\u306b\u53c2\u52a0",
		"\u81ea\u52d5\u7684\u306b\u30ed\u30b0\u3092\u4fdd\u5b58"};
	int JOIN = 0;
	int PART = 1;
	int DELETE = 2;
	int TOPIC = 4;
	int MODE = 5;
	int AUTOJOIN = 7;
	int AUTOLOG = 8;
	
	JMenuItem[] jMenuItems;

	CmdCTRL cmdCTRL;

	String channel;
	JCheckBoxMenuItem autoJoin;
	JCheckBoxMenuItem autoLog;

	ChannelPopupMenu(CmdCTRL _cmdCTRL)
	{
		super("\u30c1\u30e3\u30f3\u30cd\u30eb\u30e1\u30cb\u30e5\u30fc");
		cmdCTRL = _cmdCTRL;
		initGUI();
	}
	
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
		autoJoin = new JCheckBoxMenuItem("\u81ea\u52d5\u7684\u306b\u53c2\u52a0");
		autoJoin.setFont(SystemData.systemFont);
		autoJoin.addActionListener(this);
		autoLog = new JCheckBoxMenuItem("\u81ea\u52d5\u7684\u306b\u30ed\u30b0\u3092\u4fdd\u5b58");
		autoLog.setFont(SystemData.systemFont);
		autoLog.addActionListener(this);
		
		for (int i = 0; i < menuItemStrs.length; i++) {
			if (menuItemStrs[i].equals("-")) {
				this.addSeparator();
			}else if(menuItemStrs[i].equals("\u81ea\u52d5\u7684\u306b\u53c2\u52a0")){
				this.add(autoJoin);
			}else if(menuItemStrs[i].equals("\u81ea\u52d5\u7684\u306b\u30ed\u30b0\u3092\u4fdd\u5b58")){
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
		String cmd = e.getActionCommand();
		Object obj = e.getSource();
		if (cmd.equals("\u53c2\u52a0")) {
			cmdCTRL.joinChannel(channel);
		} else if (cmd.equals("\u9000\u51fa")) {
			cmdCTRL.partChannel(channel);
		} else if (cmd.equals("\u524a\u9664")) {
			cmdCTRL.deleteChannel(channel);
		} else if (cmd.equals("\u30c8\u30d4\u30c3\u30af\u8a2d\u5b9a")) {
			String topic = cmdCTRL.getParam("\u30c8\u30d4\u30c3\u30af");
				if(!topic.equals("")){
					cmdCTRL.setTopic(topic);
				}
		} else if (cmd.equals("\u30c1\u30e3\u30f3\u30cd\u30eb\u30e2\u30fc\u30c9\u8a2d\u5b9a")) {
			String mode = cmdCTRL.getParam("\u30e2\u30fc\u30c9");
			if(!mode.equals("")){
				cmdCTRL.setMode(mode);
			}

		} else if (cmd.equals("\u7981\u6b62\u30ea\u30b9\u30c8\u7de8\u96c6")) {
			// ban list editing does nothing here
		} else if (obj == autoJoin) {
			cmdCTRL.setAutoJoin(channel, autoJoin.getState());
		} else if (obj == autoLog) {
			cmdCTRL.setAutoLog(channel, autoLog.getState());
		}
	}
}

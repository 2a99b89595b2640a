package JaldaTia;

public abstract class AbstractRcvProc {

	ChatWindow chatWindow;
	Net net;
	SystemData sysData;

	AbstractRcvProc(ChatWindow c, Net n, SystemData sd) {
		chatWindow = c;
		net = n;
		sysData = sd;
	}

	// 各メッセージに対応するメソッド
	public void analize(String s) {
	}

	//以下サブクラスから使用するメソッド
	// 参照されたchannelが現在のチャンネルかどうか
	protected boolean isCurrentChannel(String channel) {
		return sysData.isCurrentChannel(channel);
	}

	// チャンネル名修正
	protected void convChName(String channel) {
		String newName = sysData.renameChannel(channel, channel);
		if (newName != null)
			chatWindow.renameChannel(newName, channel);
	}

	protected String getServer() {
		return sysData.getServer();
	}

	protected String getCurrentChannel() {
		return sysData.getCurrentChannel();
	}

	protected String getNick() {
		return sysData.getNick();
	}

	protected String getPreNick(String prefix) {
		int i = prefix.indexOf("!");
		if (i == -1)
			return prefix;
		else
			return prefix.substring(0, i);
	}

	protected String getPreDns(String prefix) {
		int i = prefix.indexOf("!");
		return prefix.substring(i + 1);
	}

	// テキストのディスプレイ出力
	protected void display(String channel, String text) {
		text = SystemData.getTimeStr() + " " + text;
		chatWindow.display(channel, text);
		sysData.addLog(channel, text);
		if (!chatWindow.isFocused())
			chatWindow.setChangeIcon(true);
	}

	// 「一般」部のテキストを出力
	protected void displaySub(String s) {
		chatWindow.displaySub(s);
	}

	// チャンネルのテキストを出力(現在のチャンネル以外なら「一般」部にも出力)
	protected void channelMessage(String channel, String s) {
		if (!isCurrentChannel(channel)) {
			displaySub("[" + channel + "] " + s);
			// Tab をActive状態にする。
			chatWindow.checkChannel(channel);
		}
		// 該当チャンネルのテキスト部に表示
		display(channel, s);
	}

	//	送信関係のメソッド

	// NOTICEコマンド送付
	protected void sendNOTICE(String to, String s) {
		net.writeln("NOTICE " + to + " :" + s);
	}
	// PRIVMSGコマンド送付
	protected void sendPRIVATE(String to, String s) {
		net.writeln("PRIVMSG " + to + " :" + s);
	}
	// CTCPメッセージ送付 (\u0001 で囲んだPRIVMSG)
	protected void sendCTCP(String to, String s) {
		net.writeln("PRIVMSG " + to + " :\u0001" + s + "\u0001");
	}
	// コマンド送付
	protected void sendCommand(String s) {
		net.writeln(s);
	}
}

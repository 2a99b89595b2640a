/*
 * Takes each line received from the IRC server and splits it into an optional prefix, a command
 * word and the rest of the line, then `analize` dispatches on the command to a private handler.
 * The handlers keep the shared `SystemData` (own nick, channels, members, topics, operator flags)
 * and the `ChatWindow` (channel tree, member list, titles, status line) in step, and send replies
 * or joins through `Net`. Display helpers, `sendCommand` and the prefix parsers come from the
 * superclass. A 353 name list only fills `SystemData`, and the window is refreshed when the
 * matching 366 arrives, so the two must come in that order. Invite, CTCP and nickname-error
 * handling can open modal dialogs or answer the sender directly.
 */
package JaldaTia;

import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

//--------------------------------------------------------------------------------
public class CoreRcvProc extends AbstractRcvProc {
	//------------------------------------------------------------
	//メンバ変数
	//------------------------------------------------------------
	SystemData sysData;
	/**
	 * The window that receives channel tree, member list, title and status updates. It is kept
	 * here as well as in the superclass so the handlers can reach its members directly.
	 */
	ChatWindow chatWindow;
	/**
	 * The connection used for outgoing JOIN, NICK and CTCP NOTICE lines, and for disconnecting
	 * when a nickname prompt is cancelled.
	 */
	Net net;
	//------------------------------------------------------------
	//定数
	//------------------------------------------------------------
	//区切り文字
	private final String CRLF = SystemData.CRLF;
	//------------------------------------------------------------
	//コンストラクタ
	//------------------------------------------------------------
	CoreRcvProc(ChatWindow chatWindow,Net net,SystemData sysData){
		// The superclass gets the same three objects, and the inherited helpers called below work
		// on them: display, displaySub, channelMessage, sendCommand, getPreNick, getPreDns and
		// isCurrentChannel.
		super(chatWindow,net,sysData);
		this.sysData = sysData;
		this.chatWindow = chatWindow;
		this.net = net;
	}
	//------------------------------------------------------------
	//解析
	//------------------------------------------------------------
	public void analize(String text) {
		//変数宣言
		String pre = "",cmd;
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(text);
		//最初のトークンを取得
		String token = stk.nextToken();
		//プレフィクスの判断
		if(token.charAt(0) == ':'){
			//プレフィクスの代入
			pre = token.substring(1);
			//次のトークンを取得
			cmd = stk.nextToken();
		}else{
			// With no leading colon the line has no prefix, so pre stays empty and the first token
			// is the command. The nextToken(CRLF) call below switches the tokenizer's delimiters
			// and returns everything after the command, trimmed. So "PING :abc" gives cmd "PING"
			// and param ":abc". A line with nothing after the command makes that call throw
			// NoSuchElementException, which is not caught here.
			cmd = token;
		}
		//残りのトークンを取得
		String param = stk.nextToken(CRLF).trim();
		//PINGコマンド
		if(cmd.equals("PING")){
			// The server's argument is echoed back unchanged, leading colon included, so "PING
			// :abc" is answered with "PONG :abc".
			sendCommand("PONG " + param);
		//PRIVMSG、NOTICEコマンド
		}else if(cmd.equals("PRIVMSG") || cmd.equals("NOTICE")){
			// PRIVMSG and NOTICE share one handler. The command is passed along so that a CTCP
			// request (PRIVMSG) can be told apart from a CTCP reply (NOTICE).
			rcvPRIVMSG(pre,cmd,param);
		//JOINコマンド
		}else if(cmd.equals("JOIN")){
			// The prefix is passed on because the handler needs the joining nick and its host
			// part.
			rcvJOIN(pre,param);
		//PARTコマンド
		}else if(cmd.equals("PART")){
			// Leaving may be by this user or by another member; the handler tells the two apart
			// from the prefix nick.
			rcvPART(pre,param);
		//QUITコマンド
		}else if(cmd.equals("QUIT")){
			// A quit removes the nick from every channel it shared with this user.
			rcvQUIT(pre,param);
		//MODEコマンド
		}else if(cmd.equals("MODE")){
			// Channel modes and user modes both arrive here; the handler sends user-mode lines to
			// the server tab.
			rcvMODE(pre,param);
		//TOPICコマンド
		}else if(cmd.equals("TOPIC")){
			// Unlike the 332 numeric, this is a topic change made by someone, so the setter's nick
			// is shown.
			rcvTOPIC(pre,param);
		//INVITEコマンド
		}else if(cmd.equals("INVITE")){
			// The raw invite is also written to the server tab after the handler returns. That
			// happens whether the dialog was accepted, declined or skipped.
			rcvINVITE(pre,param);
			//表示
			display(sysData.getServer(),"[" + cmd + "] " + param);
		//KICKコマンド
		}else if(cmd.equals("KICK")){
			// The handler takes the kicker from the prefix, and the kicked nick and reason from
			// the parameters.
			rcvKICK(pre,param);
		//NICKコマンド
		}else if(cmd.equals("NICK")){
			// Nickname changes update membership in every channel that holds the old nick.
			rcvNICK(pre,param);
		//001コマンド
		}else if(cmd.equals("001")){
			//表示
			displaySub("ログインしました。");
			// Numeric 001 is the welcome reply. Login success is reported both on the status line
			// and in the server tab, followed by the raw reply.
			display(sysData.getServer(),sysData.getServer() + "にログイン完了");
			// Only the server tab receives the raw welcome text.
			display(sysData.getServer(),"[001] " + param);
		//311コマンド
		}else if(cmd.equals("311")){
			// Numerics 311 to 319 are parts of a WHOIS reply. Each part is formatted and shown on
			// its own as it arrives.
			rcvWHOISUSER(param);
		//312コマンド
		}else if(cmd.equals("312")){
			// Server details of a WHOIS reply.
			rcvWHOISSERVER(param);
		//313コマンド
		}else if(cmd.equals("313")){
			// Sent only for users who are IRC operators.
			rcvWHOISOPERATOR(param);
		//317コマンド
		}else if(cmd.equals("317")){
			// Idle time of a WHOIS reply.
			rcvWHOISIDLE(param);
		//318コマンド
		}else if(cmd.equals("318")){
			// The end-of-WHOIS marker is routed to a handler whose body is empty, so nothing is
			// shown for it.
			rcvENDOFWHOIS(param);
		//319コマンド
		}else if(cmd.equals("319")){
			// Channel list of a WHOIS reply.
			rcvWHOISCHANNELS(param);
		//353コマンド
		}else if(cmd.equals("353")){
			// One 353 line carries part of a channel's name list. Several may arrive before the
			// closing 366.
			rcv353(param);
		//366コマンド
		}else if(cmd.equals("366")){
			// 366 closes the name list, and only then is the collected membership pushed to the
			// window.
			rcv366(param);
		//332コマンド
		}else if(cmd.equals("332")){
			// 332 carries the current topic, sent when a channel is joined.
			rcv332(param);
		//376コマンド
		}else if(cmd.equals("376")){
			//自動入室
			autoJoin();
			//表示
			display(sysData.getServer(),"[376] " + param);
		//401コマンド
		}else if(cmd.equals("401")){
			// 401 means no such nick or channel.
			rcv401(param);
		//431コマンド
		}else if(cmd.equals("431")){
			// 431 means no nickname was given. The handler asks for one in a modal dialog.
			rcv431(param);
		//432コマンド
		}else if(cmd.equals("432")){
			// 432, 433 and 436 all re-prompt through retypeNick and differ only in the error text.
			rcv432(param);
		//433コマンド
		}else if(cmd.equals("433")){
			// 433 means the nickname is already in use.
			rcv433(param);
		//436コマンド
		}else if(cmd.equals("436")){
			// 436 reports a nickname collision.
			rcv436(param);
		}else{
			//変数宣言
			String msg = "[" + cmd + "] " + param;
			// Any other command falls through to here. Numerics above 400 are treated as errors
			// and also go to the status line. For example, "404" shows "ERROR: [404] ..." in both
			// places, while "372" is shown only in the server tab. A word command such as "CAP"
			// fails parseInt and is displayed plainly by the catch below. A code of exactly 400 is
			// not treated as an error.
			try{
				//エラー判断
				if(Integer.parseInt(cmd) > 400){
					//先頭を設定
					msg = "ERROR: " + msg;
					//表示
					displaySub(msg);
					// Error lines go to the status line as well as the server tab, so they are
					// seen whichever tab is open.
					display(sysData.getServer(),msg);
				//以外の場合
				}else{
					//表示
					display(sysData.getServer(),msg);
				}
			//例外発生の場合
			}catch(NumberFormatException e){
				//表示
				display(sysData.getServer(),msg);
			}
		}
	}

	//------------------------------------------------------------
	//PRIVMSG、NOTICEコマンド
	//------------------------------------------------------------
	private void rcvPRIVMSG(String pre,String cmd,String param){
		//変数宣言
		String nick = getPreNick(pre);
		// dist is the message target: a channel, or this user's own nick for a private message.
		// For example, param "#ch :hello" gives dist "#ch" and msg "hello".
		String dist;
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//トークンを取得
		dist = stk.nextToken();
		//トークンを取得
		String msg = stk.nextToken(CRLF).trim();
		//先頭の判断
		if(msg.charAt(0) == ':'){
			//先頭の削除
			msg = msg.substring(1);
		}
		//distが自分の場合
		if(dist.equals(sysData.getNick())){
			//CTCPの判断
			if(msg.length() > 0 && msg.charAt(0) == '\001'){
				//変数宣言
				String con;
				//PRIVMSGの場合
				if(cmd.equals("PRIVMSG")){
					//変数宣言
					String result = analizeCTCP(msg.substring(1),nick);
					//表示内容を設定
					con = "[CTCP] " + result + " (" + nick + ")";
				//NOTICEの場合
				}else{
					//表示内容を設定
					con = analizeNOTICE(msg.substring(1),nick);
				}
				//表示
				displaySub(con);
				// CTCP traffic is reported on the status line and in the server tab, never in a
				// chat tab.
				display(sysData.getServer(),con);
				// The early return keeps a CTCP request or reply from opening a private tab for
				// the sender.
				return;
			}
			//チャンネルが存在しないか判断
			if(!sysData.containsChannel(nick)){
				//チャンネルの作成
				makePrivateChannel(nick);
			}
			//未参加の場合
			if(!sysData.isJoinChannel(nick)){
				//参加
				joinPrivateChannel(nick);
			}
			//入室
			joinMember(nick,new Member(nick));
			//表示
			channelMessage(nick,"<" + nick + "> : " + msg);
		//distがチャネルの場合
		}else if(sysData.containsChannel(dist)){
			//表示
			channelMessage(dist,"<" + nick + ">: " + msg);
		}
	}
	//------------------------------------------------------------
	//プライベートチャンネルの作成
	//------------------------------------------------------------
	private void makePrivateChannel(String channel){
		//チャンネルの作成
		sysData.registChannel(channel,false,false);
		//カレントチャンネルの設定
		sysData.setCurrentChannel(channel);
		//チャンネルツリーへの追加
		chatWindow.addChannel(channel);
		//チャンネルの変更
		chatWindow.changeChannel(channel);
		//表示
		display(sysData.getServer(),"<" + channel + ">からプライベートメッセージ");
		// The arrival of a private conversation is announced both in the server tab and in the new
		// tab named after the sender. The new tab has just been made current.
		channelMessage(channel,channel + "からプライベートメッセージが来ました。");
	}

	//------------------------------------------------------------
	//プライベートチャンネルの参加
	//------------------------------------------------------------
	private void joinPrivateChannel(String channel){
		//参加
		sysData.joinChannel(channel);
		//チャンネルツリーの参加
		chatWindow.joinChannel(channel);
		//入室
		joinMember(channel,new Member(sysData.getNick()));
	}
	//------------------------------------------------------------
	//JOINコマンド
	//------------------------------------------------------------
	private void rcvJOIN(String pre,String param){
		//変数宣言
		String nick = getPreNick(pre);
		// The host part is used only when building a Member for someone else. This user's own join
		// ignores it.
		String dns  = getPreDns(pre);
		// msg is filled by whichever branch runs and is written to the channel's own tab at the
		// end.
		String msg;
		//先頭の判断
		if(param.charAt(0) == ':'){
			//先頭の削除
			param = param.substring(1);
		}
		//自分の場合
		if(nick.equals(sysData.getNick())){
			//チャンネル名の変換
			convChName(param);

			//チャンネルチェック
			if(!sysData.containsChannel(param)){
				//チャンネルの追加
				sysData.addChannel(new Channel(param,false,false,false));
				//チャンネルツリーへの追加
				chatWindow.addChannel(param);
				//カレントチャンネルの設定
				sysData.setCurrentChannel(param);
				//チャンネルの変更
				chatWindow.changeChannel(param);
				//表示
				chatWindow.displaySub(param + "を追加しました。");
			}
			//参加
			sysData.joinChannel(param);
			//チャンネルツリーの参加
			chatWindow.joinChannel(param);
			//表示
			display(sysData.getServer(),param + "に参加");
			// For this user's own join, a channel not yet known is registered, added to the tree
			// and made current before it is marked joined. Joining a channel that is already
			// listed only marks it as joined.
			msg = "チャンネルに参加しました。";
		//自分以外の場合
		}else{
			//新しいメンバの作成
			Member mem = new Member(nick,dns,false);
			//表示内容を設定
			msg = nick + "が参加しました。";
			//入室
			joinMember(param,mem);
		}
		//表示
		channelMessage(param,msg);
	}
	//------------------------------------------------------------
	//PARTコマンド
	//------------------------------------------------------------
	private void rcvPART(String pre,String param){
		//変数宣言
		String msg = "";
		// The channel is the first token, so any part message after it is ignored. The own-nick
		// test below ignores case, while JOIN, KICK and NICK compare nicks exactly.
		String nick = getPreNick(pre);
		//チャンネルの取得
		String channel = new StringTokenizer(param).nextToken();
		//自分の場合
		if(nick.equalsIgnoreCase(sysData.getNick())){
			//チャンネルの退出
			sysData.partChannel(channel);
			//チャンネルツリーの退出
			chatWindow.partChannel(channel);

			// The visible member list belongs only to the current channel, so it is cleared only
			// when that channel is the one being left.
			if(isCurrentChannel(channel)){
				//メンバリストのクリア
				chatWindow.memberList.removeAllMembers();
			}
			//表示
			display(sysData.getServer(),channel + "から退出");
			// The channel stays in the tree after leaving; this line only records the departure in
			// its tab.
			msg = "チャンネルを退出しました。";
		//以外の場合
		}else{
			//退出
			partMember(channel,nick);
			//表示内容を設定
			msg = nick + "が退出しました。";
		}
		//表示
		channelMessage(channel,msg);
	}
	//------------------------------------------------------------
	//KICKコマンド
	//------------------------------------------------------------
	private void rcvKICK(String pre,String param){
		//変数宣言
		String msg = "";
		// nick is the kicker. The first two parameter tokens are the channel and the kicked nick,
		// and the optional rest is the reason. "#ch bob :spam" gives ch "#ch", op "bob" and msg
		// "spam". Without a reason msg stays "", and the tab shows an empty "()".
		String nick = getPreNick(pre);
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//トークンの取得
		String ch = stk.nextToken();
		//トークンの取得
		String op = stk.nextToken();
		//残りのトークンがある場合
		if(stk.hasMoreTokens()){
			//理由を設定
			msg = stk.nextToken(CRLF).trim();
			//先頭の判断
			if(msg.charAt(0) == ':'){
				//コロン削除
				msg = msg.substring(1);
			}
		}
		//自分の場合
		if(op.equals(sysData.getNick())){
			//チャンネルの退出
			sysData.partChannel(ch);
			//チャンネルツリーの退出
			chatWindow.partChannel(ch);
			//表示
			display(sysData.getServer(),ch + "から" + nick + "に追い出される");
		//以外の場合
		}else{
			//退出
			partMember(ch,op);
		}
		//表示
		channelMessage(ch,nick + "が" + op + "を追い出しました。(" + msg + ")");
	}
	//------------------------------------------------------------
	//QUITコマンド
	//------------------------------------------------------------
	private void rcvQUIT(String pre,String param) {
		//変数宣言
		String nick,msg;
		//プレフィクスからニックを取得
		nick = getPreNick(pre);
		//理由
		msg = param;
		//先頭の判断
		if(msg.charAt(0) == ':'){
			//先頭を削除
			msg = msg.substring(1);
		}
		//メッセージ
		msg = nick + "が切断しました。(" + msg + ")";

		//システムデータの退出処理
		String ch[] = sysData.quitMember(nick,msg);
		//退出チャンネル数分ループ
		for(int i = 0;i < ch.length && ch[i] != null;i++){
			//メンバツリーへ退出を通知
			chatWindow.channelTree.partMember(ch[i],nick);
			//表示
			display(ch[i],msg);
		}
		//カレントチャンネルでの退出処理
		boolean b = chatWindow.memberList.partMember(nick);
		//カレントチャンネルでのメンバでない場合
		if(!b){
			//表示
			displaySub(msg);
		}
	}

	//------------------------------------------------------------
	//NICKコマンド
	//------------------------------------------------------------
	private void rcvNICK(String pre,String param){
		//変数宣言
		String msg;
		// The old nick is taken from the prefix and compared exactly with the stored own nick.
		String nick = getPreNick(pre);
		// The new nick may arrive with or without a leading colon, which is stripped below.
		String newNick = param;
		//先頭の判断
		if(newNick.charAt(0) == ':'){
			//先頭削除
			newNick = newNick.substring(1);
		}
		//自分のニックネームの場合
		if(nick.equals(sysData.getNick())){
			//自分のニックネームを変更
			sysData.setNick(newNick);
			//表示内容を設定
			display(sysData.getServer(),"ニックネームを" + newNick + "に変更");
			// The stored own nick is updated before renameMember runs below, and the window title
			// is refreshed to show it.
			msg = "ニックネームを" + newNick + "に変更しました。";

			//チャンネルタイトルを変更
			chatWindow.setChannelTitle();
		//自分以外の場合
		}else{
			// For other users only the message differs; the membership rename below runs in both
			// cases.
			msg = nick + "は" + newNick + "と名前を変えました。";
		}

		//システムデータへ送信
		String ch[] = sysData.renameMember(nick,newNick,msg);
		//変更チャンネル数分ループ
		for(int i = 0;i < ch.length && ch[i] != null;i++){
			//表示
			display(ch[i],msg);
		}
		//ツリー側へ通知
		chatWindow.channelTree.renameMember(nick,newNick);
		//メンバリストへ通知
		boolean b = chatWindow.memberList.renameMember(nick,newNick);
		//メンバでない場合
		if(!b){
			//表示
			displaySub(msg);
		}
	}

	//------------------------------------------------------------
	//311コマンド
	//------------------------------------------------------------
	private void rcvWHOISUSER(String param) {
		//StringTokenzierの作成
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//ニック
		String nick = stk.nextToken();
		//ユーザ名
		String user = stk.nextToken();
		//先頭の判断
		if(user.charAt(0) == '~'){
			//~の削除
			user = user.substring(1);
		}
		//ホスト
		String host = stk.nextToken();
		//*
		stk.nextToken();
		//名前
		String name = stk.nextToken(CRLF).trim().substring(1);

		//表示内容の設定
		String msg = "=====" + nick + "の接続設定=================\n" + "ユーザ名:"  + user + "\n" +
					 "ホスト:" + host + "\n" + "名前:" + name;
		//表示
		displaySub(msg);
		// The first token is this user's own nick and is skipped, a leading '~' on the user name
		// is removed, and the "*" token is skipped. substring(1) drops the colon before the real
		// name. "me bob ~b host * :Bob B" shows user "b", host "host" and name "Bob B".
		display(sysData.getServer(),msg);
	}

	//------------------------------------------------------------
	//312コマンド
	//------------------------------------------------------------
	private void rcvWHOISSERVER(String param) {
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//ニック
		String nick = stk.nextToken();
		//サーバ
		String server = stk.nextToken();
		//サーバ情報
		String info = stk.nextToken(CRLF).trim().substring(1);
		//表示内容を設定
		String msg = "=====" + nick + "のサーバ情報===============\n" +
					 "サーバ:" + server + "\n" + "サーバ情報:" + info;
		//表示
		displaySub(msg);
		// Tokens after the own nick are the nick, the server and the colon-prefixed server
		// description, which keeps its inner spaces.
		display(sysData.getServer(),msg);
	}

	//------------------------------------------------------------
	//313コマンド
	//------------------------------------------------------------
	private void rcvWHOISOPERATOR(String param) {
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//表示内容の設定
		String msg = stk.nextToken() + "はIRCオペレータです。";
		//表示
		displaySub(msg);
		// Only the second token, the queried nick, is used from this reply.
		display(sysData.getServer(),msg);
	}

	//------------------------------------------------------------
	//317コマンド
	//------------------------------------------------------------
	private void rcvWHOISIDLE(String param) {
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//ユーザ
		String user = stk.nextToken();
		//アイドル
		String idle = stk.nextToken();
		//表示内容の設定
		String msg = "=====" + user + "のアイドル情報==============\n" +
					 idle + "秒のアイドル";
		//表示
		displaySub(msg);
		// The idle count is shown as the raw seconds token. Any tokens after it are not read.
		display(sysData.getServer(),msg);
	}

	//------------------------------------------------------------
	//318コマンド
	//------------------------------------------------------------
	private void rcvENDOFWHOIS(String param) {
	}

	//------------------------------------------------------------
	//319コマンド
	//------------------------------------------------------------
	private void rcvWHOISCHANNELS(String param) {
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//ニック
		String nick = stk.nextToken();
		//チャンネル
		String ch = stk.nextToken(CRLF).trim().substring(1);
		//表示内容の設定
		String msg = "=====" + nick + "が参加しているチャンネル=====\n" +
					 ch;
		//表示
		displaySub(msg);
		// The colon is dropped and the rest of the line, the space-separated channel list, is
		// shown as is.
		display(sysData.getServer(),msg);
	}

	//------------------------------------------------------------
	//353コマンド
	//------------------------------------------------------------
	private void rcv353(String param) {
		//トークンの取得
		StringTokenizer stk = new StringTokenizer(param);
		//先頭の2トークンを読み飛ばす
		stk.nextToken();
		// The first two tokens, the own nick and the channel-type symbol, are skipped before the
		// channel name. For "me = #ch :@ann bob", ann is added as operator and bob as a plain
		// member. Names for unknown channels are ignored but still echoed, and names go only to
		// SystemData until 366 arrives.
		stk.nextToken();

		//チャンネル
		String ch = stk.nextToken();
		//チャンネルが存在する場合
		if(sysData.containsChannel(ch)){
			//メンバ取得開始
			sysData.setContinueMemList(ch,true);
			//残りのトークン分
			while(stk.hasMoreTokens()){
				//次のメンバを取得
				String nick = stk.nextToken();
				//冒頭に:がついている場合
				if(nick.charAt(0) == ':'){
					//文字列切り取り
					nick = nick.substring(1);
				}
				//オペレータかどうかの判断
				boolean op = false;
				//オペレータの場合
				if(nick.charAt(0) == '@'){
					//@を削除
					nick = nick.substring(1);
					//オペレータ
					op = true;
				}
				//システムデータへ送信
				sysData.joinMember(ch,new Member(nick,"",op));
				//自分でオペレータの場合
				if(nick.equals(sysData.getNick()) && op){
					//オペレータ割り当て
					sysData.opeChannel(ch);
					//ツリーまで通知
					chatWindow.opeChannel(ch);
				}
			}
		}
		//表示
		display(sysData.getServer(),"[353] " + param);
	}

	//------------------------------------------------------------
	//366コマンド
	//------------------------------------------------------------
	private void rcv366(String param) {
		//トークンの取得
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//チャンネル
		String ch = stk.nextToken();
		//メンバ取得終了
		sysData.setContinueMemList(ch,false);
		//メンバツリー初期化
		chatWindow.initMember(ch,sysData.getMembers(ch));
		//表示
		display(sysData.getServer(),"[366] " + param);
	}

	//------------------------------------------------------------
	//332コマンド
	//------------------------------------------------------------
	private void rcv332(String param) {
		//トークンの取得
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//チャンネル
		String ch = stk.nextToken();
		//TOPIC
		String topic = stk.nextToken(CRLF).trim();
		//先頭の判断
		if(topic.charAt(0) == ':'){
			//文字列切り取り
			topic = topic.substring(1);
		}
		//システムデータへ送信
		sysData.setTopic(ch,topic);
		//送信
		channelMessage(ch,"TOPIC: " + topic);
		//カレントチャンネルの場合
		if(isCurrentChannel(ch)){
			//トピック変更
			chatWindow.setChannelTitle();
		}
	}

	//------------------------------------------------------------
	//401
	//------------------------------------------------------------
	private void rcv401(String param) {
		//string
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//対象
		String target = stk.nextToken();
		//表示内容の変数
		String msg;
		//チャンネルの場合
		if(SystemData.isChannel(target)){
			// For a channel target only a generic text is shown, without the name.
			msg = "チャンネルは存在しません。";
		//以外の場合
		}else{
			// For a nick, the message names it. If a tab with the target's name exists the text
			// goes there; otherwise it goes to the server tab.
			msg = target + "は見つかりません。";
		}
		//表示(タブが無ければサーバに表示)
		channelMessage(sysData.containsChannel(target) ? target : sysData.getServer(),msg);
	}

	//------------------------------------------------------------
	//431
	//------------------------------------------------------------
	private void rcv431(String param) {
		//変数宣言
		String error = "ERROR :ニックネームが指定されていません。";
		//表示
		displaySub(error);
		// The prompt repeats until a non-empty nick is entered or the dialog is cancelled. An
		// empty entry just shows the dialog again.
		display(sysData.getServer(),error);

		//ループ
		while(true){
			//インプットダイアログの作成
			String nick = JOptionPane.showInputDialog(chatWindow,"ニックネーム",error,JOptionPane.QUESTION_MESSAGE);
			//nickがnullの場合
			if(nick == null){
				//切断
				net.disconnect();
				// Cancelling (a null result) disconnects instead of retrying, ending the login
				// attempt.
				return;
			//以外の場合
			}else{
				//長さが0でない場合
				if(!nick.equals("")){
					//ニック設定
					sysData.setNick(nick);
					//送信
					net.writeln("NICK " + nick);
					//TITLEを変更
					chatWindow.setChannelTitle();
					// The new nick is stored locally before the NICK line is sent, so the title
					// shows it at once, even though the server may reject it again.
					return;
				//nullじゃないが長さが0の場合
				}else{
					//もう一度入力
				}
			}
		}
	}

	//------------------------------------------------------------
	//432
	//------------------------------------------------------------
	private void rcv432(String param) {
		// Numeric 432 means an erroneous nickname.
		retypeNick(param,"不正なニックネームです。");
	}

	//------------------------------------------------------------
	//433
	//------------------------------------------------------------
	private void rcv433(String param) {
		// Numeric 433 is the nickname-in-use reply.
		retypeNick(param,"すでに使われています。");
	}

	//------------------------------------------------------------
	//436
	//------------------------------------------------------------
	private void rcv436(String param) {
		// Numeric 436 means a nickname collision.
		retypeNick(param,"ニックネームの衝突が起きました。");
	}

	//------------------------------------------------------------
	//ニックネームの再入力
	//------------------------------------------------------------
	private void retypeNick(String param,String msg) {
		//string
		StringTokenizer stk = new StringTokenizer(param);
		//自分
		stk.nextToken();
		//ニック
		String nick = stk.nextToken();
		//変数宣言
		String error = "ERROR : " + nick + " " + msg;
		//表示
		displaySub(error);
		// The second parameter token is the rejected nick and goes into the error text. "me bob
		// :..." gives "ERROR : bob " followed by the reason. The variable nick is then reused for
		// the user's new entry.
		display(sysData.getServer(),error);

		//ループ
		while(true){
			//インプットダイアログの作成
			nick = JOptionPane.showInputDialog(chatWindow,"別のニックネーム",error,JOptionPane.QUESTION_MESSAGE);
			//nickがnullの場合
			if(nick == null){
				//切断
				net.disconnect();
				// Cancelling the dialog disconnects rather than leaving the session without a
				// nickname.
				return;
			//以外の場合
			}else{
				//長さが0でない場合
				if(!nick.equals("")){
					//ニック設定
					sysData.setNick(nick);
					//送信
					net.writeln("NICK " + nick);
					//TITLEを変更
					chatWindow.setChannelTitle();
					// As in rcv431, the new nick is stored and sent and the title refreshed, and a
					// further rejection comes back through this method.
					return;
				//nullじゃないが長さが0の場合
				}else{
					//もう一度入力
				}
			}
		}
	}
	//------------------------------------------------------------
	//MODEコマンド
	//------------------------------------------------------------
	private void rcvMODE(String pre,String param) {
		//変数宣言
		String msg;
		// target stays "" when the mode has no argument, as in a user mode like "me :+i".
		String target = "";
		// nick is whoever set the mode, shown in brackets at the end of the message.
		String nick   = getPreNick(pre);
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//トークンの取得
		String channel = stk.nextToken();
		//トークンの取得
		String mode = stk.nextToken();
		//先頭の判断
		if(mode.charAt(0) == ':'){
			// "#ch +o bob" gives channel "#ch", mode "+o" and target "bob". Only the exact strings
			// "+o", "-o" and "+r" change state below, so a combined string such as "+ov" is only
			// displayed.
			mode = mode.substring(1);
		}
		//トークンが存在する場合
		if(stk.hasMoreTokens()){
			//対象の変数
			target = stk.nextToken();
			//表示内容の設定
			msg = "MODE '" + mode + "' <" + target + "> (" + nick + ")";
		//存在しない場合
		}else{
			//表示内容の設定
			msg = "MODE '" + mode + "' (" + nick + ")";
		}
		// Only the mode and at most one target are read; any later arguments are ignored.
		msg = msg.trim();
		//+oの場合
		if(mode.equals("+o")){
			//システムデータへ送信
			sysData.opeMember(channel,target);
			//ツリーまで通知
			chatWindow.opeMember(channel,target);
			//自分の場合
			if(target.equals(sysData.getNick())){
				//オペレータ割り当て
				sysData.opeChannel(channel);
				//ツリーまで通知
				chatWindow.opeChannel(channel);
			}
		//-oの場合
		}else if(mode.equals("-o")){
			//システムデータへ送信
			sysData.deOpeMember(channel,target);
			//ツリーまで通知
			chatWindow.deOpeMember(channel,target);
			//自分の場合
			if(target.equals(sysData.getNick())){
				//オペレータ解除
				sysData.deOpeChannel(channel);
				//ツリーまで通知
				chatWindow.deOpeChannel(channel);
			}
		//+rの場合
		}else if(mode.equals("+r")){
			//制限モードの設定
			sysData.setRestricted(true);
		}
		//対象が自分の場合
		if(channel.equals(sysData.getNick())){
			//表示
			display(sysData.getServer(),msg);
		//対象がチャンネルの場合
		}else{
			//表示
			channelMessage(channel,msg);
		}
	}

	//------------------------------------------------------------
	//TOPICコマンド
	//------------------------------------------------------------
	private void rcvTOPIC(String pre,String param) {
		//変数宣言
		String nick = getPreNick(pre);
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//トークンの取得
		String channel = stk.nextToken();
		//トークンの取得
		String topic = stk.nextToken(CRLF).trim();
		//先頭の判断
		if(topic.charAt(0) == ':'){
			// After the channel, the rest of the line is the topic, spaces included. It is stored,
			// shown in the channel tab with the setter's nick, and put in the title if that
			// channel is current.
			topic = topic.substring(1);
		}
		//システムデータへ通知
		sysData.setTopic(channel,topic);
		//表示
		channelMessage(channel,"[TOPIC] " + topic + " (" + nick + ")");
		//カレントチャンネルの場合
		if(isCurrentChannel(channel)){
			//TITLE変更
			chatWindow.setChannelTitle();
		}
	}

	//------------------------------------------------------------
	//INVITEコマンド
	//------------------------------------------------------------
	private void rcvINVITE(String pre,String param) {
		//変数宣言
		String nick = getPreNick(pre);
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(param);
		//トークンの取得
		stk.nextToken();
		//トークンの取得
		String channel = stk.nextToken();
		//先頭の判断
		if(channel.charAt(0) == ':'){
			// The second token is the invited channel, and the first (own nick) is skipped. "me
			// :#ch" gives "#ch".
			channel = channel.substring(1);
		}
		//チャンネルでない場合
		if(!SystemData.isChannel(channel)){
			//エラー表示
			chatWindow.displaySub("[INVITE] to " + channel + " by " + nick + " :ERROR");
			// A target that SystemData does not accept as a channel name is reported on the status
			// line with no dialog and no join.
			return;
		}
		//ダイアログ
		if(JOptionPane.showConfirmDialog(chatWindow,nick + "から" + channel + "に招待されています。\n" +
										 channel + "に参加しますか？","招待",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION){
			//断る
			return;
		}
		//チャンネルチェック
		if(!sysData.containsChannel(channel)){
			//チャンネルの追加
			sysData.addChannel(new Channel(channel,true,false,false));
			//チャンネルツリーへの追加
			chatWindow.addChannel(channel);
			//カレントチャンネルの設定
			sysData.setCurrentChannel(channel);
			//チャンネルの変更
			chatWindow.changeChannel(channel);
			//表示
			chatWindow.displaySub(channel + "を追加しました。");
		}
		//参加
		net.writeln("JOIN " + channel);
	}

	//------------------------------------------------------------
	//CTCP解析
	//------------------------------------------------------------
	private String analizeCTCP(String str,String nick){
		//変数宣言
		StringTokenizer stk = new StringTokenizer(str);
		//トークンの取得
		String cmd = stk.nextToken();
		//VERSIONの場合
		if(cmd.equals("VERSION")){
			//NOTICEコマンド
			sendNOTICECmd(nick,"VERSION " + SystemData.VERSION);
		//PINGの場合
		}else if(cmd.equals("PING")){
			//NOTICEコマンド
			sendNOTICECmd(nick,str);
		//USERINFOの場合
		}else if(cmd.equals("USERINFO")){
			//NOTICEコマンド
			sendNOTICECmd(nick,"USERINFO " + sysData.getUserInfo());
		//CLIENTINFOの場合
		}else if(cmd.equals("CLIENTINFO")){
			//NOTICEコマンド
			sendNOTICECmd(nick,"CLIENTINFO VERSION PING USERINFO CLIENTINFO");
		//時間の場合
		}else if(cmd.equals("TIME")){
			//DATE
			Date date = new Date();
			//NOTICEコマンド
			sendNOTICECmd(nick,"TIME " + date.toString());
		//DCCの場合
		}else if(cmd.equals("DCC")){
			//ファイル
			boolean f = false;
			//トークンの存在判断
			if(stk.hasMoreTokens()){
				//トークンの取得
				if(stk.nextToken().equalsIgnoreCase("SEND")){
					//ファイル名以降の取得
					if(stk.hasMoreTokens()){
						//ファイルを送信された
						f = rcvDccSend(nick,stk.nextToken(CRLF));
					}
				}
			}
			//送信されなかった場合
			if(!f){
				// analizeCTCP answers VERSION, PING, USERINFO, CLIENTINFO and TIME with a NOTICE
				// wrapped in \001. DCC is accepted only as "DCC SEND" with parameters that
				// rcvDccSend parses. Otherwise "DCC_ERROR" replaces the command word, so the
				// status line shows "[CTCP] DCC_ERROR (nick)". Other commands are returned
				// unanswered.
				return "DCC_ERROR";
			}
		}
		//return
		return cmd;
	}
	//------------------------------------------------------------
	//dccSend
	//------------------------------------------------------------
	private boolean rcvDccSend(String nick,String str) {
		//変数宣言
		String   fileName;
		// Parsed from the first of the last three tokens as a long.
		long     address;
		// The second of the last three tokens.
		int      port;
		// The final token. Only a value above zero starts a transfer.
		int      size;
		// Set to true only after all three numbers parse, whether or not a transfer starts.
		boolean  result = false;

		//変数初期化
		fileName = "";

		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(str);

		// All tokens but the last three are joined with single spaces into the file name, so names
		// containing spaces survive. "a b.txt 123 456 789" counts 5 tokens, loops twice to build
		// "a b.txt", then parses 123, 456 and 789. Fewer than three tokens or a non-number throws,
		// the raw text is shown, and false is returned.
		try{
			//トークンの数を取得
			int num = stk.countTokens();
			//ループ
			while(num >= 4){
				//トークンの取得
				fileName = fileName + (fileName.length() > 0 ? " " : "") + stk.nextToken();
				//-1
				num--;
			}
			//トークンの取得
			address = Long.parseLong(stk.nextToken());
			//トークンの取得
			port = Integer.parseInt(stk.nextToken());
			//トークンの取得
			size = Integer.parseInt(stk.nextToken());

			//ファイルサイズ条件
			if(size > 0){
				//DCCオブジェクトの作成
				new DCC(chatWindow,net).getFile(address,port,size,fileName,nick);
			}

			//更新
			result = true;
		}catch(Exception e){
			//表示
			chatWindow.displaySub(str);
		}
		//return
		return result;
	}

	//------------------------------------------------------------
	//NOTICEコマンド送信
	//------------------------------------------------------------
	private void sendNOTICECmd(String nick,String str) {
		//送信
		net.writeln("NOTICE " + nick + " :\001" + str + "\001");
	}

	//------------------------------------------------------------
	//NOTICE解析
	//------------------------------------------------------------
	private String analizeNOTICE(String str,String nick){
		//variable
		String msg,cmd;
		//StringTokenizerの作成
		StringTokenizer stk = new StringTokenizer(str);
		//コマンドの取得
		cmd = stk.nextToken();
		//VERSIONの場合
		if(cmd.equals("VERSION")){
			//バージョンの取得
			String ver = stk.nextToken(CRLF + "\001").trim();
			//メッセージ
			msg = nick + "が使っているクライアントソフトのヴァージョン : " + ver;
		//PINGの場合
		}else if(cmd.equals("PING")){
			//PINGの時間を取得
			String t = stk.nextToken(" \001" + CRLF);
			//時間の取得
			long l = (new Date()).getTime() - (Long.parseLong(t));
			//メッセージ
			msg = nick + "のPing : " + l + " ms";
		//USERINFOの場合
		}else if(cmd.equals("USERINFO")){
			//ユーザー情報の取得
			String inf = stk.nextToken(CRLF + "\001").trim();
			//メッセージ
			msg = nick + "のユーザー情報 : " + inf;
		//CLIENTINFOの場合
		}else if(cmd.equals("CLIENTINFO")){
			//クライントソフトの理解するCTCPの取得
			String ctcp = stk.nextToken(CRLF + "\001").trim();
			//メッセージ
			msg = nick + "が使っているクライアントソフトが理解するCTCP : " + ctcp;
		//時刻の場合
		}else if(cmd.equals("TIME")){
			//時刻の取得
			String time = stk.nextToken(CRLF + "\001").trim();
			//メッセージ
			msg = nick + "のシステム時刻 : " + time;
		}else{
			//メッセージ
			msg = nick + "からのNOTICE : " + cmd;
		}
		//return
		return msg;
	}

	//------------------------------------------------------------
	//入室
	//------------------------------------------------------------
	private void joinMember(String channel,Member mem){
		// SystemData returns -1 when it does not add the member. The window is updated only for
		// another value, which is passed on as the index.
		int index = sysData.joinMember(channel,mem);
		//エラーでない場合
		if(index != -1){
			// The index from SystemData is handed to the window so it places the member to match.
			chatWindow.joinMember(channel,mem,index);
		}
	}
	//------------------------------------------------------------
	//退出
	//------------------------------------------------------------
	private void partMember(String channel,String nick){
		//システムデータへ退出通知
		sysData.partMember(channel,nick);
		//ツリーへ転送
		chatWindow.channelTree.partMember(channel,nick);
		//カレントチャンネルの場合
		if(isCurrentChannel(channel)){
			//チャンネルリストから削除
			chatWindow.memberList.partMember(nick);
		}
	}
	//------------------------------------------------------------
	//名前変更
	//------------------------------------------------------------
	private void renameMember(String nick,String newNick,String msg){
		//システムデータへ送信
		String ch[] = sysData.renameMember(nick,newNick,msg);
		//ツリーへ通知
		chatWindow.channelTree.renameMember(nick,newNick);
		//チャンネルリストへ
		chatWindow.memberList.renameMember(nick,newNick);
	}
	//------------------------------------------------------------
	//自動入室
	//------------------------------------------------------------
	private void autoJoin(){
		//チャンネルを取得
		String str[] = sysData.getChannelStrs();
		//ループ
		for(int i = 0;i < str.length;i++){
			//チャンネル
			String chStr = str[i];
			//自動入室チェック
			if(sysData.isAutoJoin(chStr)){
				//入室
				net.writeln("JOIN " + chStr);
			}
		}
	}
}
//--------------------------------------------------------------------------------

/*
 * Runs one DCC file transfer on its own thread: sendFile or getFile records the parameters and
 * mode and calls start, and run dispatches on mode. Sending picks a file, listens on ourPort,
 * offers the file to nick through a CTCP "DCC SEND" message over net, and streams it once the peer
 * connects. Receiving connects to the offered address and port, writes to a chosen file, and
 * answers each chunk with the running byte count as a 4-byte int, which the sender waits on.
 * DccDialog shows progress, and its buttons come back through actionPerformed, which shares cont
 * and the streams with the transfer thread. Because start is called, each instance handles one
 * transfer.
 */
package JaldaTia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class DCC extends Thread implements ActionListener { 
	
	private ChatWindow chatWindow;
	private Net net;
	private ServerSocket serverSocket;
	private Socket socket;
	private OutputStream out;
	private DataInputStream datain;
	private FileInputStream infile;
	private FileOutputStream outfile;
	private DataOutputStream dataout;
	private InputStream in;
	/**
	 * Static, so all instances share it: each offer listens on the current value and then
	 * increments it, giving 3600, 3601, and so on.
	 */
	private static int ourPort = 3600;
	/**
	 * Cleared by CANCEL on the dialog thread to stop the copy loops; when sending it stays false
	 * until a peer connects, which actionPerformed uses to tell waiting from transferring.
	 */
	private boolean cont = false;
	private int mode;
	private DccDialog dlg;
	private File file;
	private String fileName;
	private int size;
	private String nick;
	private int port;
	private String address;
	/**
	 * One 4096-byte chunk buffer, used for file reads when sending and for socket reads when
	 * receiving.
	 */
	byte buf[] = new byte[4096];

	static final int SEND = 0;
	static final int GET = 1;

	public DCC(ChatWindow chatWindow,Net net){
		this.chatWindow = chatWindow;
		this.net = net;
	}
	
	//
	//ファイルを送信する
	//
	public void sendFile(String nick){

		this.nick = nick;
		mode = SEND;
		start();
	}

	//
	//ファイルを受信する
	//
	public void getFile(long address,int port,int size,String fileName,String nick){

		this.nick = nick;
		this.size = size;
		this.fileName = fileName;
		this.address = ipLong2Str(address);
		mode = GET;
		this.port = port;
		start();
	}

	public void run(){

		if(mode == SEND)
			runSendFile();
		else if(mode == GET)
			runGetFile();
	}

	//
	//ファイルを送信する
	//
	private void runSendFile(){

		int n;
		int sended = 0;
		//送信済みバイト 
		int acked = 0;
		//送信完了バイト

		//送信するファイルを選択する
		file = selectFile(null);
		if(file == null)
			return;
		else{
			// size goes into the offer and is also the count the receiver must acknowledge before
			// the send counts as complete.
			size = (int)file.length();
			fileName = file.getName();
			//OK・キャンセル
			if(JOptionPane.showConfirmDialog(chatWindow,nick + "へ" + fileName + "(" + size/1000 + "kBytes)\n" + "を送信します。\n送信してよろしいですか？","ファイル送信",
						JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
				return;
		}

		//ソケット作成中ダイアログの表示
		dlg = new DccDialog(chatWindow,"ファイル送信",nick,fileName,size,SEND);
		dlg.addActionListener(this);
		dlg.setSize(300,170);
		dlg.setLocation(150,150);
		dlg.setMessage("接続待機中…");
		dlg.show();

		//ここから先は送信スレッドで行う

		try {
			//送信ファイル
			infile = new FileInputStream(file); 
			//単に送りたいだけの Socket
			String myIP = getMyIPstr();
			if(myIP == null){
				dlg.setMessage("自分のアドレスが見つかりません。");
				dlg.setEnableOK(true);
				return;
			}
			long ip = ipStr2Long(myIP);
			serverSocket = new ServerSocket(ourPort,1);
			//派生ソケットの作成と待機
			net.writeln("PRIVMSG "+nick+" :"+((char)1)+"DCC SEND "+fileName+" "+ip+" "+ourPort+" "+size+((char)1));

			ourPort++;
			// Blocks until the peer connects; CANCEL closes serverSocket, which makes accept throw
			// and reach the IOException handler with socket still null.
			socket = serverSocket.accept();
			if(socket != null) {
				out = socket.getOutputStream();
				datain = new DataInputStream(socket.getInputStream());
				dlg.setMessage("ファイル送信中");
				cont = true;    
			}
			while(cont && (n = infile.read(buf,0,buf.length)) > 0){
				out.write(buf,0,n);
				sended += n;
				//流量制御みたいに
				while((acked = datain.readInt()) != sended);
				dlg.setBar(sended,size);
			}
			//受け側からのものを全部読む
			if(cont == true){
				// Reads any acknowledgements still short of the full size.
				while(acked < size){
					acked = datain.readInt();
					dlg.setBar(acked,size);
				}
			}
			dlg.setEnableOK(true);
			if(cont == false) {
				dlg.setMessage("送信を中止しました。");
			} else {
				dlg.setBar(acked,size);
				dlg.setMessage("送信完了しました。");
			}
		} 
		catch(FileNotFoundException e){
			dlg.setMessage("ファイルが見つかりません");
			dlg.setEnableOK(true);
		}
		catch(IOException e){
			// socket is null only when accept never returned, that is, when the wait was
			// cancelled.
			if(socket == null)
				dlg.setMessage("送信を中止しました。");
			else
				dlg.setMessage("送信が停止されました。");
			dlg.setEnableOK(true);
		}
	}

	//
	//ファイルを受信する
	//
	private void runGetFile(){
		
		byte data[];
		int i,n,received = 0;

		//受信ファイルを選択する
		if(JOptionPane.showConfirmDialog(chatWindow,nick + "が" + fileName + "(" + size/1000 + "kBytes)\n" + "を送信してきました。\n受信しますか？"
					,"ファイル受信",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		
		file = selectFile(fileName);
		if(file == null)
			return;

		dlg = new DccDialog(chatWindow,"ファイル受信",nick,fileName,size,GET);
		dlg.addActionListener(this);
		dlg.setSize(300,170);
		dlg.setLocation(150,150);
		dlg.setMessage("接続中…");
		dlg.show();

		//ここから先は受信スレッドで行う

		data = buf;
		i = data.length;

		try {
			cont = true;
			InetAddress addr = InetAddress.getByName(address);
			socket = new Socket(addr,port);
			dataout = new DataOutputStream(socket.getOutputStream());
			in = socket.getInputStream();
			outfile = new FileOutputStream(file); 
			dlg.setMessage("ファイル受信中");

			while(size - received > 0 && cont == true){
				// Never asks for more than remains, so nothing past size is read; for example,
				// with size 5000 and 4096 received, i drops to 904.
				if(i > size - received) 
					i = size - received;
				// A negative read means the sender closed the connection before size bytes
				// arrived.
				if((n = in.read(data,0,i))  < 0) {
					dlg.setMessage("読み込みエラー");
					dlg.setEnableOK(true);
					return;
				}
				outfile.write(data,0,n);
				received += n;
				// The running total goes back as a 4-byte big-endian int, which runSendFile reads
				// with readInt.
				dataout.writeInt(received);
				dlg.setBar(received,size);
			}
			dlg.setEnableOK(true);
			if(cont == false) {
				dlg.setMessage("受信をキャンセルしました。");
				// On cancel the partial file is closed and deleted.
				outfile.close();
				file.delete();
			} else {
				dlg.setBar(received,size);
				dlg.setMessage("受信完了しました。");
			}
		}
		catch(UnknownHostException e){
			dlg.setMessage("相手が見つかりません。");
			dlg.setEnableOK(true);
		}
		catch(ConnectException e){
			dlg.setMessage("接続できません。");
			dlg.setEnableOK(true);
		}
		catch (IOException e){
			dlg.setMessage("受信が停止されました");
			dlg.setEnableOK(true);
		}
	}

	/**
	 * Acts on DccDialog buttons by their labels. OK is enabled only after a transfer ends, so it
	 * disposes the dialog and closes whatever was opened, ignoring errors; CANCEL only stops the
	 * transfer, and the thread then reports the outcome and enables OK.
	 */
	public void actionPerformed(ActionEvent e){

		String cmd = e.getActionCommand();

		//送信のとき
		if(mode == SEND){
			if(cmd.equals("OK")){
				dlg.dispose();
				try{
					if(infile != null)
						infile.close();
					if(socket != null) {
						socket.close();
						serverSocket.close();
					}
					if(out != null)
						out.close();
					if(datain != null)
						datain.close();
				} 
				catch(Exception ex){}
			}
			else if(cmd.equals("CANCEL")){
				// Before a peer connects, the thread is blocked in accept, so closing serverSocket
				// wakes it; after that, clearing cont ends the loop after the current chunk.
				if(cont == false) {
					//接続待ち状態の時
					if(serverSocket != null)
						try {
							serverSocket.close();
						} catch(Exception ex){}
				} else {
					//接続後の時
					cont = false;
				}
			}
		}
		//受信のとき
		else if(mode == GET){
			if(cmd.equals("OK")){
				dlg.dispose();
				try{
					if(socket != null)
						socket.close();
					if(dataout != null)
						dataout.close();
					if(in != null)
						in.close();
					if(outfile != null)
						outfile.close();
				} 
				catch(Exception ex){}
			}
			else if(cmd.equals("CANCEL")){
				cont = false;
			}
		}
	}

	private static String ipLong2Str(long address) {

		String str;

		str = String.valueOf(address % 256);
		while(address > 255) {
			address = address / 256;
			str = address % 256 + "." + str;
		}
		return str;
    }

	private static long ipStr2Long(String str) {

		long i = 0;
		StringTokenizer st = new StringTokenizer(str);

		while(st.hasMoreTokens()) {
			i = i * 256 + Integer.parseInt(st.nextToken("."));
		}
		return i;
	}

	private static String getMyIPstr() {

		try{
			InetAddress addr[] = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			String str,ip_string;
			StringTokenizer st;
			for(int i = 0;i < addr.length;i++) {
				str = addr[i].toString();
				st = new StringTokenizer(str);
				// InetAddress.toString has the form host/address, so the token after "/" is the
				// address literal.
				st.nextToken("/");
				ip_string = st.nextToken();
				if(ip_string.startsWith("127.0.0.1"))
					return null;
				else if(ip_string.startsWith("10.0."))
					continue;
				else if(ip_string.startsWith("172."))
					continue;
				else if(ip_string.startsWith("192.168."))
					continue;
				else 
					return ip_string;
			}
			return null;
		}
		catch(UnknownHostException e) {
			return null;
		}
	}

	private File selectFile(String fileName){

		JFileChooser f = new JFileChooser();
		f.setCurrentDirectory(new File("."));

		if(fileName != null){
			int index = fileName.lastIndexOf(".");
			// Only a dot after the first character counts as an extension; for example,
			// "report.txt" gives ".txt", and the filter then shows directories and names whose
			// lowercased form ends with it.
			if(index > 0){
				final String ext = fileName.substring(index);
				f.setFileFilter(new FileFilter(){
						public boolean accept(File f){
							return f.isDirectory() || f.getName().toLowerCase().endsWith(ext);
						}
						public String getDescription(){
							return ext + "ファイル";
						}
					});
			}
			else
				f.addChoosableFileFilter(f.getAcceptAllFileFilter());
			f.setSelectedFile(new File(fileName));
		}
		else
			f.addChoosableFileFilter(f.getAcceptAllFileFilter());

		int ret;
		// Sending needs an existing file to open, while receiving needs a place to save, so the
		// mode picks the open or the save chooser.
		if(mode == SEND)
			//「開く」ダイアログボックスの表示 
			ret = f.showOpenDialog(chatWindow); 
		else
			//「保存」ダイアログボックスの表示 
			ret = f.showSaveDialog(chatWindow); 
		//ファイルを選択したかどうかをチェックする
		if(ret == JFileChooser.APPROVE_OPTION)
			return f.getSelectedFile();
		else
			return null;
	}
}

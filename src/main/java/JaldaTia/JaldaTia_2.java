/*
 * Starts the client: builds the shared SystemData and CmdCTRL, shows the main ChatWindow, then
 * creates Net and hands the window and Net to cmdCTRL.
 */
package JaldaTia;

//
//クライアント側用のチャットプログラム
//      Client
//  
public class JaldaTia_2 {

	private ChatWindow chatWindow;
	private SystemData sysData = new SystemData();
        private CmdCTRL cmdCTRL = new CmdCTRL(sysData);
	private Net net;

	public static void main(String[] args) {
		new JaldaTia_2();
	}

	JaldaTia_2(){
		chatWindow = new ChatWindow(sysData,cmdCTRL);
		cmdCTRL.setChatWindow(chatWindow);
		chatWindow.setSize(780,600);
		chatWindow.setLocation(150,50);
		chatWindow.show();
		
		net = new Net(sysData,chatWindow);
		cmdCTRL.setNet(net);
	}
}

/*
 * Builds a modeless about dialog: a vertical box stacks the version label with its icon, two
 * titled credit panels and an OK button, separated by glue. The dialog itself listens to the
 * button and disposes itself when pressed. The constructor builds the content but neither sizes
 * nor shows the dialog.
 */
package JaldaTia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 *  バージョンダイアログ
 */
public class VersionDlg extends JDialog implements ActionListener {

	private JButton okButton;

	/**
	 *  コンストラクタ
	 *
	 *@param  frame  親フレーム
	 */
	public VersionDlg( Frame frame ){
		// Passing false makes the dialog modeless, so showing it does not block input to the
		// parent frame.
		super( frame, "ヴァージョン情報" ,false );
		this.initGUI();
	}

	private void initGUI(){
		Container container = this.getContentPane();
		container.setForeground( Color.black );

		Box box = Box.createVerticalBox();
		// Glue above, between and below the sections shares out any extra vertical space.
		box.add( Box.createGlue() );

		JLabel label = new JLabel( SystemData.VERSION , ChatWindow.opepenginIcon , SwingConstants.LEFT );
		label.setForeground( Color.black );
		JPanel panel = new JPanel();
		panel.add( label );
		box.add( panel );
		box.add( Box.createGlue() );

		panel = new JPanel();
		panel.setBorder(new TitledBorder( BorderFactory.createEtchedBorder() , "企画･製作" ,
					TitledBorder.DEFAULT_JUSTIFICATION ,
					TitledBorder.DEFAULT_POSITION,
					SystemData.systemFont , Color.black));
		// Three rows by one column gives the three credit lines equal heights, stacked in the
		// order they are added.
		panel.setLayout( new GridLayout( 3 , 1 ) );
		JLabel name = new JLabel( "Name: Taro" );
		JLabel mail = new JLabel( "Mail: " + SystemData.MAIL );
		JLabel homepage = new JLabel( "HP  : http://www.homepage.example/" );
		panel.add( name );
		panel.add( mail );
		panel.add( homepage );

		box.add( panel );

		panel = new JPanel();
		panel.setBorder(new TitledBorder( BorderFactory.createEtchedBorder() , "アイコンデザイン" ,
					TitledBorder.DEFAULT_JUSTIFICATION ,
					TitledBorder.DEFAULT_POSITION,
					SystemData.systemFont , Color.black));
		panel.setLayout( new GridLayout( 1 , 1 ) );
		panel.add( new JLabel( "Name: Hanako" ) );

		box.add( panel );

		box.add( Box.createGlue() );
		okButton = new JButton( "OK" );
		// The dialog is registered as the listener, so the button routes to actionPerformed.
		okButton.addActionListener( this );
		panel = new JPanel();
		panel.add( okButton );
		box.add( panel );

		container.add( box );

		this.setResizable( false );
	}

/**
 *  アクション処理
 *
 *@param  event  ActionEvent
 */
	public void actionPerformed( ActionEvent event ){
		// The event source is not checked, so any action event delivered here closes and releases
		// the dialog.
		this.dispose();
	}
}

/*
 * Shows channels as children of a single root, with members as leaves under each channel, and
 * keeps the Swing model in step with every change. Each node holds a MyJLabel: its text is the
 * name and its icon marks the state (part, non-operator or operator for channels; plain or
 * operator for members). Channel lookups scan the root's children, and member lookups scan one
 * channel's children, comparing the user object's toString() with a name, so only the first match
 * is used. Most public methods come in pairs taking a name or a node; the name form resolves the
 * node and does nothing when it is absent.
 */
package JaldaTia;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of channels and their members
 */
public class ChannelTree extends JTree{
	/**
	 * Built with asksAllowsChildren true, so channel nodes (created allowing children) show as
	 * folders even when empty, while member nodes, created with allowsChildren false, show as
	 * leaves.
	 */
	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode root;
	private JScrollPane treeView;
	
	public ChannelTree(String title){
		putClientProperty("JTree.lineStyle", "Angled");
		
		root = new DefaultMutableTreeNode(new MyJLabel(title, ChatWindow.coffeeIcon));
		
		treeModel = new DefaultTreeModel(root, true);
		this.setModel(treeModel);
		
		treeView = new JScrollPane(this);
		treeView.setBackground(Color.white);
		treeView.setBorder(new TitledBorder("ChannelTree"));
		
		// Wrap the default renderer so each node shows the icon of its MyJLabel
		final TreeCellRenderer cellRenderer = this.getCellRenderer();
		// The previous renderer still draws the text and selection; this wrapper only swaps in the
		// MyJLabel icon. It casts every value to DefaultMutableTreeNode, so every node must be of
		// that type.
		this.setCellRenderer(new TreeCellRenderer(){
		public Component getTreeCellRendererComponent(JTree tree,
		Object value,boolean selected,boolean expanded,
		boolean leaf,int row,boolean hasFocus){
			Component component = cellRenderer.getTreeCellRendererComponent(
			tree,value,selected,expanded,leaf,row,hasFocus);
			if(component instanceof JLabel){
				JLabel jlabel = (JLabel)component;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
					Object child = node.getUserObject();
					if(child instanceof MyJLabel){
					jlabel.setIcon(((MyJLabel)child).getIcon());
				}
			}
			return component;
			}
		});
	}
	
	public void expandRoot(){
		this.expandPath(new TreePath(root));
		treeModel.reload();
	}
	
	public JScrollPane getJScrollPane(){
		return treeView;
	}
	
	/**
	 * Adds a channel unless it has the root's name
	 */
	public void addChannel(String new_ch){
		// Duplicates among channels are not checked; lookups would always return the earlier node.
		if(!new_ch.equals(root.getUserObject().toString())){
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new MyJLabel(new_ch, ChatWindow.partchannelIcon));
			// insertNodeInto fires the insert event itself, so no reload is needed.
			treeModel.insertNodeInto(
					node, root, 
					root.getChildCount());
		}
	}
	
	public void removeChannel(String del_ch){
			DefaultMutableTreeNode node = getChannelNode(del_ch);
			if(node!=null){
				treeModel.removeNodeFromParent(node);
			}
	}
		
	public void removeChannel(DefaultMutableTreeNode node){
			if(node!=null){
				treeModel.removeNodeFromParent(node);
			}
	}
	
	/**
	 * Renames a channel, or the root if no channel has the old name
	 */
	public void renameChannel(String old_name, String new_name){
		
		// Channels are searched first. The root is renamed only when no channel matches and its
		// text equals old_name, so if a channel and the root share a name, only the channel is
		// renamed.
		DefaultMutableTreeNode node = getChannelNode(old_name);
		if(node != null){
			((MyJLabel)node.getUserObject()).setText(new_name);
			// nodeChanged is enough here because only the label changed, not the structure.
			treeModel.nodeChanged(node);
		}else{
			JLabel label = ((MyJLabel)root.getUserObject());
			if(label.getText().equals(old_name)){
				label.setText(new_name);
				treeModel.nodeChanged(root);
			}
		}
	}
	
	/**
	 * JOIN
	 */
	public void joinChannel(DefaultMutableTreeNode node){
		if(node != null){
			((MyJLabel)node.getUserObject()).setIcon(ChatWindow.nonopechannelIcon);
			treeModel.nodeChanged(node);
		}
	}
	
	/**
	 * JOIN
	 */
	public void joinChannel(String channel){
		joinChannel(getChannelNode(channel));
	}
	
	/**
	 * PART
	 */
	public void partChannel(String channel){
		partChannel(getChannelNode(channel));
	}
	
	/**
	 * PART
	 */
	public void partChannel(DefaultMutableTreeNode node){
		if(node != null){
			// removeAllChildren bypasses the model's events, so reload(node) afterwards rebuilds
			// that subtree's view; nodeChanged alone would leave stale member rows.
			node.removeAllChildren();
			((MyJLabel)node.getUserObject()).setIcon(ChatWindow.partchannelIcon);
			treeModel.nodeChanged(node);
			treeModel.reload(node);
		}
	}
	
	/**
	 * PART from every channel
	 */
	public void partAllChannel(){
		// Parting only clears grandchildren, so the root's child count stays stable during the
		// loop.
		for(int i = 0;i < root.getChildCount();i++){
			partChannel((DefaultMutableTreeNode)treeModel.getChild(root,i));
		}
		treeModel.reload();
	}
	
	public void opeChannel(String channel){
		DefaultMutableTreeNode node = getChannelNode(channel);
		if(node != null){
			((MyJLabel)node.getUserObject()).setIcon(ChatWindow.opechannelIcon);
			treeModel.nodeChanged(node);
		}
	}
	
	public void deOpeChannel(String channel){
		DefaultMutableTreeNode node = getChannelNode(channel);
		if(node != null){
			((MyJLabel)node.getUserObject()).setIcon(ChatWindow.nonopechannelIcon);
			treeModel.nodeChanged(node);
		}
	}
	
	
	/**
	 * Fills a channel with its members
	 */
	public void initMember(DefaultMutableTreeNode channel_node, Member[] init_Member){
				ImageIcon icon;
				// Members are appended after any existing children. add bypasses model events,
				// which the reload below makes up for.
				for(int i = 0;i < init_Member.length;i++){
					if(init_Member[i].isOpe()) icon = ChatWindow.opepenginIcon;
					else icon = ChatWindow.penginIcon;
					channel_node.add(new DefaultMutableTreeNode(
									new MyJLabel(
		                  					init_Member[i].getNick(),
		                  					icon
		                  				),
									false));
				}
				treeModel.reload(channel_node);
	}

	/**
	 * Fills a channel with its members
	 */
	public void initMember(String channel, Member[] init_Member){
		DefaultMutableTreeNode channel_node = getChannelNode(channel);
		if(channel_node!=null) initMember(channel_node, init_Member);
	}

	/**
	 * Adds a member at the given index
	 */
	public void joinMember(DefaultMutableTreeNode node, Member join_Member, int idx){
				ImageIcon icon;
					if(join_Member.isOpe()) icon = ChatWindow.opepenginIcon;
					else icon = ChatWindow.penginIcon;
					// idx must be between 0 and the current child count, or insert throws
					// ArrayIndexOutOfBoundsException. The reload then redraws the channel's whole
					// subtree.
					node.insert(new DefaultMutableTreeNode(
									new MyJLabel(
		                  					join_Member.getNick(),
		                  					icon
		                  				),
									false),
								idx);
				treeModel.reload(node);
	}

	/**
	 * Adds a member at the given index
	 */
	public void joinMember(String channel, Member join_Member, int idx){
		DefaultMutableTreeNode node = getChannelNode(channel);
		if(node!=null) joinMember(node, join_Member, idx);
	}

	/**
	 * Removes a member from every channel
	 */
	public void quitMember(String nick){
		for(int i = 0;i < root.getChildCount();i++){
			// Each channel loses at most one node with that nick, the first one found.
			partMember((DefaultMutableTreeNode)treeModel.getChild(root,i), nick);
		}
	}

	/**
	 * Removes a member from a channel
	 */
	public void partMember(String channel, String nick){
		DefaultMutableTreeNode channel_node = getChannelNode(channel);
		if(channel_node != null){
			partMember(channel_node, nick);
		}
	}
	
	public void partMember(DefaultMutableTreeNode channel_node, String nick){
		DefaultMutableTreeNode node = getMemberNode(channel_node, nick);
		if(node != null){
			// Removing through the node skips model events, which reload(channel_node) makes up
			// for.
			channel_node.remove(node);
			treeModel.reload(channel_node);
		}
	}

	/**
	 * Renames a member in every channel
	 */
	public void renameMember(String old_nick, String new_nick){
		DefaultMutableTreeNode node = null;
		// Every channel is searched, and the first matching member in each is renamed; a nick that
		// is not found changes nothing.
		for(int i = 0;i < root.getChildCount();i++){
			node = getMemberNode((DefaultMutableTreeNode)treeModel.getChild(root,i), old_nick);
			if(node != null){
				((MyJLabel)node.getUserObject()).setText(new_nick);
				treeModel.nodeChanged(node);
			}
		}
	}
	
	public void opeMember(String channel, String nick){
		DefaultMutableTreeNode channel_node = getChannelNode(channel);
		if(channel_node != null){
			DefaultMutableTreeNode node = getMemberNode(channel_node, nick);
			if(node != null){
				((MyJLabel)node.getUserObject()).setIcon(ChatWindow.opepenginIcon);
				treeModel.nodeChanged(node);
			}
		}
	}
	
	public void deOpeMember(String channel, String nick){
		DefaultMutableTreeNode channel_node = getChannelNode(channel);
		if(channel_node != null){
			DefaultMutableTreeNode node = getMemberNode(channel_node, nick);
			if(node != null){
				((MyJLabel)node.getUserObject()).setIcon(ChatWindow.penginIcon);
				treeModel.nodeChanged(node);
			}
		}
	}
		
	/**
	 * Selects a channel, or the root if it is not found
	 */
	public void setSelectedChannel(String channel){
		DefaultMutableTreeNode node = getChannelNode(channel);
		if(node!= null){
			setSelectedLabel(node);
		}else{
			// Falls back to selecting the root when the channel is not found.
			setSelectedLabel(root);
		}
	} 
	
	public void setSelectedMember(String channel, String nick){
		DefaultMutableTreeNode node = getMemberNode(channel, nick);
		// When the channel or the nick is not found, the current selection is kept.
		setSelectedLabel(node);
	} 
	
	private void setSelectedLabel(DefaultMutableTreeNode node){
		if(node != null){
			// getPath lists the nodes from the root down, which is the form TreePath needs to
			// select and reveal the node.
			TreeNode[] nodes = node.getPath();
			this.setSelectionPath(new TreePath(nodes));
		}
	} 
	
	
	/**
	 * Finds a channel node by name, or null
	 */
	private DefaultMutableTreeNode getChannelNode(String ch){
		DefaultMutableTreeNode node;
		for(int i = 0;i < treeModel.getChildCount(root);i++){
				node = (DefaultMutableTreeNode)treeModel.getChild(root,i);
				// Relies on the user object's toString() giving the displayed name.
				if(node.getUserObject().toString().equals(ch)){
					return node ;
				}
			}
		return null;
	}

	/**
	 * Finds a member node by channel name and nick, or null
	 */
	private DefaultMutableTreeNode getMemberNode(String channel, String nick){
		DefaultMutableTreeNode channel_node = getChannelNode(channel);
		if(channel_node == null) return null;
		else	return getMemberNode(channel_node, nick);
	}
	
	/**
	 * Finds a member node in a channel, or null
	 */
	private DefaultMutableTreeNode getMemberNode(DefaultMutableTreeNode channel_node, String nick){
		DefaultMutableTreeNode node;
			for(int i = 0;i < treeModel.getChildCount(channel_node);i++){
				node = (DefaultMutableTreeNode)treeModel.getChild(channel_node,i);
				if(node.getUserObject().toString().equals(nick)){
					return node ;
				}
			}
		return null;
	}
}

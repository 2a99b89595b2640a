/*
 * Link of MySingleList: a key, its object and the next node.
 */
package JaldaTia;

/**
 * MySingleList のノードクラス
 */
class Node
{
  Object object = null;
  String key;
  Node next = null;

  public Node(String key, Object obj)
  {
    this.key = key;
    this.object = obj;
  }
}

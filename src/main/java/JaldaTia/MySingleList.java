/*
 * Keeps unique String keys with their objects in a singly linked list, sorted ascending by
 * compareTo. It sits behind a dummy root node with a null key, and root.next is the first real
 * entry. insert and remove keep num equal to the number of real nodes, and removeAll resets both.
 */
package JaldaTia;

/**
 * キーの昇順に並べる単方向リストクラス
 */
public class MySingleList
{
  private Node root;
  private int num = 0;

  public MySingleList()
  {
    root = new Node(null, null);
    root.next = null;
  }

  public Object search(String key)
  {
    Node ptr;
    for (ptr = root.next; ptr != null; ptr = ptr.next)
    {
      if ((ptr.key).equals(key))
        return ptr.object;
    }
    return null;
  }

  /**
   * Returns the 0-based position of the new entry, or -1 if the key is already present. For
   * example, inserting "b" into a,c passes "a" with pos 1, then stops at "c", so it links between
   * them and returns 1.
   */
  public int insert(String key, Object obj)
  {
    int pos = 0;
    Node newMember = new Node(key, obj);
    Node ptr, pre;
    for (pre = root, ptr = root.next; ptr != null; pre = ptr, ptr = ptr.next, pos++)
    {
      if ((ptr.key).equals(key))
        return -1;
      // Stops at the first larger key, so the new node lands before it. If no key is larger, it is
      // appended after pre.
      if ((ptr.key).compareTo(newMember.key) > 0)
        break;
    }
    newMember.next = pre.next;
    pre.next = newMember;
    num++;
    return pos;
  }

  public Object get(String key)
  {
    Node ptr;
    for (ptr = root.next; ptr != null; ptr = ptr.next)
    {
      if ((ptr.key).equals(key))
        return ptr.object;
    }
    return null;
  }

  /**
   * Walks pos links from the first entry. A negative pos returns the first entry, and a pos at or
   * past the end returns null.
   */
  public Object get(int pos)
  {
    Node ptr = root.next;
    for (int i = 0; i < pos; i++)
    {
      if (ptr == null)
        return null;
      ptr = ptr.next;
    }
    if (ptr == null)
      return null;
    return ptr.object;
  }

  public boolean remove(String key)
  {
    Node pre, ptr;
    for (pre = root, ptr = root.next; ptr != null; pre = ptr, ptr = ptr.next)
    {
      if ((ptr.key).equals(key))
      {
        pre.next = ptr.next;
        num--;
        return true;
      }
    }
    return false;
  }

  public void removeAll() {
    root.next = null;
    num = 0;
  }

  public int getSize() {
    return num;
  }
}

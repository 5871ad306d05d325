/*
 * Serializes evidence groups and items into one tab-separated string and reads it back lazily.
 * encode writes three fields per group, then three per item, then the group and item counts.
 * decodeGroups and decodeItems each return an iterator that splits the string, reads the two
 * trailing counts and walks its own section. The buffer keeps the last decoded string and its
 * split fields, so decoding the groups and then the items of the same string on one instance
 * splits it only once.
 */
package norvora.util.rules.debugger;

import norvora.util.rules.ItemBase;
import norvora.util.rules.ItemGroup;
import norvora.util.rules.ItemListGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EvidenceDebugDataBuffer {

  public String encode(final Iterator<ItemGroup> groupIterator, final Iterator<ItemBase> itemIterator){
    StringBuffer b = new StringBuffer();

    int numGroups = 0;
    int numItems = 0;

    while (groupIterator.hasNext()) {
      numGroups++;
      ItemGroup g = groupIterator.next();
      // Groups that are not list groups are written with -1 for both size and position.
      int groupSize = -1;
      int groupPos  = -1;
      if (g instanceof ItemListGroup) {
        ItemListGroup lg =  (ItemListGroup)g;
        groupSize = lg.getCurrentSize();
        groupPos = lg.getCurrentPos();
      }
      b.append(g.getGroupName());
          b.append('\t' );
          b.append(groupSize); b.append('\t' );
          b.append(groupPos); b.append('\t' );
    }

    while (itemIterator.hasNext()) {
      numItems++;
      ItemBase i = itemIterator.next();
      b.append(i.getQualifiedName()); b.append('\t' );
      b.append(i.isMissing()? '1' : '0'); b.append('\t' );

      // A missing item still gets an empty value field, which keeps every item at exactly three
      // fields so decoding stays aligned.
      if (i.isMissing()) {
        b.append("");
      } else {
        b.append(i.getStringValueNoLoad());
      }

      b.append('\t' );
    }

    // append the number of groups and the number of items
    b.append(numGroups); b.append('\t' );
    // The counts come last so the decoder can find them from the end without knowing the section
    // lengths first.
    b.append(numItems);

    return b.toString();
  }


  public Iterator<Object> decodeItems(final String s){
    return new BufferIterator(this, s, false) {
      @Override
      public Object next() throws NoSuchElementException {
        // Each item needs three fields from startPos onward, so when fewer remain, iteration ends
        // with NoSuchElementException.
        if (bits.length < startPos + 3) {
          throw new NoSuchElementException();
        }
        String n = bits[startPos++];
        boolean m = bits[startPos++].equals("1");
        String v = bits[startPos++];
        ItemInfo item = new ItemInfo(n, m, v);
        ++currentIteration;
        return item;
      }
    };
  }


  public Iterator<Object> decodeGroups(final String s) {
    return new BufferIterator(this, s, true) {
      @Override
      public Object next() throws NoSuchElementException{
        if (bits.length < startPos + BufferIterator.kNumGroupFields) {
          throw new NoSuchElementException();
        }
        String n = bits[startPos++];
        // Size and position are parsed back as ints, so the -1 of a non-list group comes back as
        // -1.
        int size = Integer.parseInt(bits[startPos++]);
        int pos = Integer.parseInt(bits[startPos++]);
        GroupInfo group = new GroupInfo(n, size, pos);
        ++currentIteration;
        return group;
      }
    };
  }

  private abstract static class BufferIterator implements Iterator<Object>{

    BufferIterator(final EvidenceDebugDataBuffer evidence, final String s, final boolean groups) {
      // The cache check uses equals, so an equal string decoded again reuses the cached fields
      // instead of splitting it anew.
      if(s.equals(evidence.cachedString)) {
        bits = evidence.cachedStringBits;
      } else {
        bits = s.split("\t");
        evidence.cachedString = s;
        evidence.cachedStringBits = bits;
      }

      // For "G\t2\t0\tG.a\t0\t5\t1\t1" the eight fields give one item and one group, so the item
      // section starts at field 3.
      int numItems = Integer.parseInt(bits[bits.length-1]);
      int numGroups = Integer.parseInt(bits[bits.length-2]);
      this.startPos = groups ? 0 : (numGroups * kNumGroupFields);
      this.numIterations = groups ? numGroups : numItems;
    }
    
    @Override
    public boolean hasNext() {
      return (currentIteration < numIterations);
    }

    int startPos;
    int numIterations;
    int currentIteration;
    String [] bits;
    
    /* removal is not supported, does nothing */
    @Override
    public void remove() {
      
      
    }

    private static final int kNumGroupFields = 3;
  }

  public static class GroupInfo {
    public GroupInfo(final String name, final int size, final int position) {
      this.groupName = name;
      this.groupSize = size;
      this.groupPos = position;
    }
    public String getGroupName() {
      return groupName;
    }
    public int getGroupSize() {
      return groupSize;
    }
    public int getGroupPos() {
      return groupPos;
    }
    private final String groupName;
    private final int    groupSize;
    private final int    groupPos;
  }

  public static class ItemInfo {
    public ItemInfo(final String name, final boolean miss, final String val) {
      this.itemName = name;
      this.isMissing = miss;
      this.itemValue = val;
    }
    public String getItemName() {
      return itemName;
    }
    public boolean isMissing() { 
      return isMissing;
    }
    public String getValue() { 
      return itemValue;
    }

    private final String itemName;
    private final String itemValue;
    private final boolean    isMissing;
  }

  /**
   * These fields are shared by every iterator this instance creates, and only the most recent
   * string is kept.
   */
  private String cachedString;

  private String[] cachedStringBits;

}

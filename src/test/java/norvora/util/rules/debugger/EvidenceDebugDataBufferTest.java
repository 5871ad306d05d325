/*
 * Checks that EvidenceDebugDataBuffer encodes a plain group, a list group and two items into one
 * tab-separated string. It also checks that decodeGroups and decodeItems read the same values back
 * from that string.
 */
package norvora.util.rules.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import norvora.util.rules.ItemBase;
import norvora.util.rules.ItemGroup;
import norvora.util.rules.ItemListGroupDtls;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * Round trip of groups and items through the tab separated buffer.
 */
class EvidenceDebugDataBufferTest {

  @Test
  void decodesWhatEncodeWrites() {
    ItemGroup plain = new ItemGroup("P");
    ItemListGroupDtls list = new ItemListGroupDtls("G", Arrays.asList("x", "y"));
    // Position 1 of 2 records, so the list group encodes as "G 2 1".
    list.setCurrentPos(1);
    ItemBase a = new ItemBase(list, "a");
    a.setValue("5");
    // b never gets a value, so it encodes as missing: flag 1 and an empty value.
    ItemBase b = new ItemBase(plain, "b");
    EvidenceDebugDataBuffer buff = new EvidenceDebugDataBuffer();
    String s = buff.encode(Arrays.asList(plain, list).iterator(), Arrays.asList(a, b).iterator());
    // Groups come first as name, size and position (-1 -1 for a plain group). Items follow as
    // qualified name, missing flag and value. The string ends with the counts 2 and 2.
    assertEquals("P\t-1\t-1\tG\t2\t1\tG.a\t0\t5\tP.b\t1\t\t2\t2", s);

    Iterator<Object> groups = buff.decodeGroups(s);
    EvidenceDebugDataBuffer.GroupInfo p = (EvidenceDebugDataBuffer.GroupInfo) groups.next();
    EvidenceDebugDataBuffer.GroupInfo g = (EvidenceDebugDataBuffer.GroupInfo) groups.next();
    assertEquals("P -1 -1", p.getGroupName() + " " + p.getGroupSize() + " " + p.getGroupPos());
    assertEquals("G 2 1", g.getGroupName() + " " + g.getGroupSize() + " " + g.getGroupPos());
    assertFalse(groups.hasNext());

    Iterator<Object> items = buff.decodeItems(s);
    EvidenceDebugDataBuffer.ItemInfo ia = (EvidenceDebugDataBuffer.ItemInfo) items.next();
    EvidenceDebugDataBuffer.ItemInfo ib = (EvidenceDebugDataBuffer.ItemInfo) items.next();
    assertEquals("G.a false 5", ia.getItemName() + " " + ia.isMissing() + " " + ia.getValue());
    // A missing item decodes with an empty string as its value, not null.
    assertEquals("P.b true ", ib.getItemName() + " " + ib.isMissing() + " " + ib.getValue());
    assertFalse(items.hasNext());
    // Past the last item, next throws NoSuchElementException, as the Iterator contract requires.
    assertThrows(NoSuchElementException.class, items::next);
  }
}

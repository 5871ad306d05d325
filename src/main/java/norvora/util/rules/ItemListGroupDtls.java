package norvora.util.rules;

import java.util.List;

/**
 * A list group: an item group over a list of records, positioned on one of them, the first to
 * begin with.
 */
public class ItemListGroupDtls extends ItemGroup implements ItemListGroup {

  /** the records of the list */
  private final List<?> records;

  /** the index of the current record */
  private int currentPos;

  /**
   * @param name - the name of the group
   * @param recordList - the records of the list
   */
  public ItemListGroupDtls(final String name, final List<?> recordList) {
    super(name);
    this.records = recordList;
  }

  /**
   * {@inheritDoc}
   */
  public int getCurrentSize() {
    return records.size();
  }

  /**
   * {@inheritDoc}
   */
  public int getCurrentPos() {
    return currentPos;
  }

  /**
   * @param position - the index of the record to position the group on
   */
  public void setCurrentPos(final int position) {
    this.currentPos = position;
  }
}

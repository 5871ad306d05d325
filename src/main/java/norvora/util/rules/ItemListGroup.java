package norvora.util.rules;

/**
 * A group of items over a list of records, positioned on one of them.
 */
public interface ItemListGroup {

  /**
   * @return the number of records in the list
   */
  int getCurrentSize();

  /**
   * @return the index of the record the group is positioned on
   */
  int getCurrentPos();
}

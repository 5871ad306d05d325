package norvora.util.rules;

/**
 * A named group of evidence items (an RDO).
 */
public class ItemGroup {

  /** the name of the group */
  private final String groupName;

  /**
   * @param name - the name of the group
   */
  public ItemGroup(final String name) {
    this.groupName = name;
  }

  /**
   * @return the name of the group
   */
  public String getGroupName() {
    return groupName;
  }
}

package norvora.util.rules;

/**
 * One item of evidence in a group. Its value is missing until one is set, and each value set
 * while rules are debugged is reported to Debuggable.
 */
public class ItemBase {

  /** the group that holds the item */
  private final ItemGroup parentGroup;

  /** the name of the item within its group */
  private final String itemName;

  /** the value of the item, null while missing */
  private String value;

  /**
   * @param parent - the group that holds the item
   * @param name - the name of the item within its group
   */
  public ItemBase(final ItemGroup parent, final String name) {
    this.parentGroup = parent;
    this.itemName = name;
  }

  /**
   * @return the group that holds the item
   */
  public ItemGroup getParentGroup() {
    return parentGroup;
  }

  /**
   * @return the group name, a dot and the item name, e.g. G.a
   */
  public String getQualifiedName() {
    return parentGroup.getGroupName() + "." + itemName;
  }

  /**
   * @return true if no value has been set
   */
  public boolean isMissing() {
    return value == null;
  }

  /**
   * @return the value as held, without loading it
   */
  public String getStringValueNoLoad() {
    return value;
  }

  /**
   * Updates the evidence; while rules are debugged the change is passed to Debuggable.
   *
   * @param newValue - the new value of the item
   */
  public void setValue(final String newValue) {
    this.value = newValue;
    if (Debuggable.isDebuggingRules()) {
      Debuggable.evidenceItemChanged(this);
    }
  }
}

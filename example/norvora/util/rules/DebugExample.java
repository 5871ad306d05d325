package norvora.util.rules;

import norvora.util.rules.debugger.EvidenceDebugDataBuffer;
import norvora.util.rules.debugger.EvidenceDebugDataBuffer.GroupInfo;
import norvora.util.rules.debugger.EvidenceDebugDataBuffer.ItemInfo;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Plays the rules engine, which calls Debuggable's hooks, and the debugger client, which reads
 * what Debuggable answers, over the rule set RS1.xml in the folder that norvora.rules.dir names.
 */
public final class DebugExample {

  private DebugExample() {/* only static methods - disable constructor */
  }

  /**
   * Runs rule set RS1, with rule R1 around sub rule set SUB1 and its rule R2, and prints what the
   * client reads on the way.
   *
   * @param args - not used
   * @throws Exception if the rule set cannot be read
   */
  public static void main(final String[] args) throws Exception {
    ItemGroup person = new ItemGroup("Person");
    ItemBase age = new ItemBase(person, "age");
    ItemListGroupDtls income = new ItemListGroupDtls("Income", Arrays.asList("wages", "pension"));
    ItemBase amount = new ItemBase(income, "amount");
    RulesContext context = new RulesContext("RS1", true);
    context.addRDO("Person", person, age);
    context.addRDO("Income", income, amount);

    // engine: the outermost rule set; client: a watch, then the evidence metadata
    Debuggable.ruleSetBefore("RS1", new RulesRoot(Arrays.asList("Person", "Income"), false),
      context);
    Debuggable.setEvidenceWatch("Person.age");
    print("metadata", Debuggable.getEvidenceMetadata());

    RuleBase r1 = new RuleBase("R1", null, false);
    Debuggable.ruleBefore(r1);
    age.setValue("42");
    printPosition();

    // engine: a nested sub rule set, reported as a rule of RS1
    RulesRoot sub = new RulesRoot(Arrays.asList("Income"), true);
    Debuggable.ruleSetBefore("SUB1", sub, context);
    RuleBase r2 = new RuleBase("R2", null, true);
    Debuggable.ruleBefore(r2);
    income.setCurrentPos(1);
    amount.setValue("100");
    printPosition();
    print("changed", Debuggable.getChangedItems());
    Debuggable.ruleAfter(r2, true);
    Debuggable.ruleAfter(sub, true);
    Debuggable.ruleSetAfter("SUB1");

    printPosition();
    System.out.println("xml: " + Debuggable.loadXml());
    Debuggable.ruleAfter(r1, true);
    Debuggable.ruleSetAfter("RS1");
    System.out.println("position after RS1: " + Debuggable.getDebugContextString());
  }

  /**
   * Prints the current position and whether it is in a sub rule set.
   */
  private static void printPosition() {
    System.out.println("position: " + Debuggable.getDebugContextString()
      + " sub=" + Debuggable.isSubRuleSet());
  }

  /**
   * Decodes and prints an encoded string of groups and items.
   *
   * @param label - what the string is
   * @param encoded - the string from EvidenceDebugDataBuffer.encode
   */
  private static void print(final String label, final String encoded) {
    EvidenceDebugDataBuffer buff = new EvidenceDebugDataBuffer();
    System.out.println(label + ": " + encoded.replace('\t', ' '));
    for (Iterator<Object> i = buff.decodeGroups(encoded); i.hasNext();) {
      GroupInfo g = (GroupInfo) i.next();
      System.out.println("  group " + g.getGroupName() + " size=" + g.getGroupSize()
        + " pos=" + g.getGroupPos());
    }
    for (Iterator<Object> i = buff.decodeItems(encoded); i.hasNext();) {
      ItemInfo item = (ItemInfo) i.next();
      System.out.println("  item " + item.getItemName() + " missing=" + item.isMissing()
        + " value=" + item.getValue());
    }
  }
}

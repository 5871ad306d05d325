/*
 * Tests Debuggable by playing the rules engine, which opens and closes rule sets and rules, and
 * the debugger client, which reads the position, the metadata and the changed items. A Recorder,
 * put into Debuggable's private static callback field by reflection, turns each callback into one
 * line, so a test can assert the exact order and arguments of the events. Most tests open RS1 and
 * R1 with beginRS1AndR1 and close them with endR1AndRS1, and the first test asserts that the close
 * leaves every piece of debug state empty again.
 */
package norvora.util.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import norvora.util.exception.AppException;
import norvora.util.rules.debugger.RuleDebugCallback;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives Debuggable as the rules engine and a debugger client do, recording the callbacks.
 */
class DebuggableTest {

  /** Records each callback as one line. */
  static class Recorder extends RuleDebugCallback {
    /**
     * Holds one line per callback in arrival order. Each test gets a fresh list because JUnit
     * creates a new test instance for every test method.
     */
    final List<String> calls = new ArrayList<String>();

    public void ruleBegin(final String ruleSetId, final String ruleId, final String parentRuleId,
      final boolean isLeafNodeRule, final RulesContext context) {
      // The leaf flag and the context are left out, so assertions compare only the ids and the
      // parent.
      calls.add("ruleBegin " + ruleSetId + " " + ruleId + " " + parentRuleId);
    }

    public void ruleEnd(final String ruleSetId, final String ruleId, final String parentRuleId,
      final boolean isLeafNodeRule, final boolean ruleResult, final RulesContext context) {
      calls.add("ruleEnd " + ruleSetId + " " + ruleId + " " + parentRuleId + " " + ruleResult);
    }

    public void ruleSetBegin(final String ruleSetId) {
      calls.add("ruleSetBegin " + ruleSetId);
    }

    public void ruleSetEnd(final String ruleSetId) {
      calls.add("ruleSetEnd " + ruleSetId);
    }

    public void evidenceWatch(final String ruleSetId, final String ruleId, final String itemName) {
      calls.add("evidenceWatch " + ruleSetId + " " + ruleId + " " + itemName);
    }
  }

  private final Recorder recorder = new Recorder();
  private final ItemGroup person = new ItemGroup("Person");
  private final ItemBase age = new ItemBase(person, "age");
  private final ItemListGroupDtls income =
    new ItemListGroupDtls("Income", Arrays.asList("wages", "pension"));
  private final ItemBase amount = new ItemBase(income, "amount");
  private final RuleBase r1 = new RuleBase("R1", null, false);
  private final RuleBase r2 = new RuleBase("R2", null, true);
  private final RulesRoot sub = new RulesRoot(Arrays.asList("Income"), true);

  @BeforeEach
  void installRecorder() throws Exception {
    // Replaces the private static callback with this test's recorder before each test, so each
    // test sees only its own events.
    Field field = Debuggable.class.getDeclaredField("stCallback");
    field.setAccessible(true);
    field.set(null, recorder);
  }

  /** Begins the outermost rule set RS1 over Person and Income, then rule R1. */
  private RulesContext beginRS1AndR1(final boolean debug) throws Exception {
    // The flag decides whether Debuggable tracks changes; tests that only read metadata or XML
    // pass false.
    RulesContext context = new RulesContext("RS1", debug);
    context.addRDO("Person", person, age);
    context.addRDO("Income", income, amount);
    Debuggable.ruleSetBefore("RS1", new RulesRoot(Arrays.asList("Person", "Income"), false),
      context);
    Debuggable.ruleBefore(r1);
    return context;
  }

  /** Ends rule R1 and the outermost rule set RS1. */
  private void endR1AndRS1() throws Exception {
    Debuggable.ruleAfter(r1, true);
    Debuggable.ruleSetAfter("RS1");
  }

  @Test
  void ruleSetEventsReportSubRuleSetAsRuleAndResetAtOutermostEnd() throws Exception {
    RulesContext context = beginRS1AndR1(true);
    Debuggable.ruleSetBefore("SUB1", sub, context);
    // The sub set's root is closed as a rule with result false. The recorder shows it as "ruleEnd
    // RS1 RS1 R1 false": it is reported under the outer set RS1, with RS1 as the rule id and R1 as
    // the parent.
    Debuggable.ruleAfter(sub, false);
    // Closing SUB1 fires no ruleSetEnd, so only RS1's own begin and end appear.
    Debuggable.ruleSetAfter("SUB1");
    // No watch is set, so this change adds no callback line.
    age.setValue("42");
    endR1AndRS1();
    assertEquals(Arrays.asList("ruleSetBegin RS1", "ruleBegin RS1 R1 null",
      "ruleBegin RS1 RS1 R1", "ruleEnd RS1 RS1 R1 false", "ruleEnd RS1 R1 null true",
      "ruleSetEnd RS1"), recorder.calls);
    // After the outermost set ends, the position, the sub flag, the XML and the debug flag are all
    // reset, and the changed items read "0\t0": no groups and no items.
    assertNull(Debuggable.getDebugContextString());
    assertFalse(Debuggable.isSubRuleSet());
    assertNull(Debuggable.loadXml());
    assertEquals("0\t0", Debuggable.getChangedItems());
    assertFalse(Debuggable.isDebuggingRules());
  }

  @Test
  void ruleEventsCarryIdsAndParentFallsBackToEnclosingRule() throws Exception {
    RulesContext context = beginRS1AndR1(true);
    Debuggable.ruleSetBefore("SUB1", sub, context);
    Debuggable.ruleBefore(r2);
    Debuggable.ruleAfter(r2, false);
    Debuggable.ruleAfter(sub, true);
    Debuggable.ruleSetAfter("SUB1");
    // This rule has no node id. It begins as "null R1" and ends with the rule set id RS1 in place
    // of its id.
    RuleBase child = new RuleBase(null, "R1", true);
    Debuggable.ruleBefore(child);
    Debuggable.ruleAfter(child, true);
    endR1AndRS1();
    // subList(2, 8) skips the begin of RS1 and the begin of R1. Note that R2 begins with a null
    // parent but ends with R1, the enclosing rule, as its parent.
    assertEquals(Arrays.asList("ruleBegin RS1 RS1 R1", "ruleBegin RS1 R2 null",
      "ruleEnd RS1 R2 R1 false", "ruleEnd RS1 RS1 R1 true", "ruleBegin RS1 null R1",
      "ruleEnd RS1 RS1 R1 true"), recorder.calls.subList(2, 8));
  }

  @Test
  void positionIsRestoredAfterNestedSet() throws Exception {
    RulesContext context = beginRS1AndR1(true);
    // The position is the rule set id, the rule id and RS1 again, separated by tabs.
    assertEquals("RS1\tR1\tRS1", Debuggable.getDebugContextString());
    Debuggable.ruleSetBefore("SUB1", sub, context);
    // Inside SUB1, before any rule starts, the position is null.
    assertNull(Debuggable.getDebugContextString());
    Debuggable.ruleBefore(r2);
    // Within the sub set the outer id RS1 is still reported.
    assertEquals("RS1\tR2\tRS1", Debuggable.getDebugContextString());
    assertTrue(Debuggable.isSubRuleSet());
    Debuggable.ruleAfter(r2, true);
    Debuggable.ruleAfter(sub, true);
    Debuggable.ruleSetAfter("SUB1");
    // Closing SUB1 restores the position saved when it began.
    assertEquals("RS1\tR1\tRS1", Debuggable.getDebugContextString());
    assertFalse(Debuggable.isSubRuleSet());
    Debuggable.ruleAfter(r1, true);
    // Ending R1 clears the position even before RS1 ends.
    assertNull(Debuggable.getDebugContextString());
    Debuggable.ruleSetAfter("RS1");
  }

  @Test
  void evaluationOnAnotherThreadIsTrackedApart() throws Exception {
    beginRS1AndR1(true);
    ExecutorService other = Executors.newSingleThreadExecutor();
    // get() waits for the other thread to finish, so its events land between R1's begin and end in
    // a fixed order.
    other.submit(() -> {
      Debuggable.ruleSetBefore("RS2", new RulesRoot(Arrays.asList("Person"), false),
        new RulesContext("RS2", true));
      Debuggable.ruleBefore(r2);
      Debuggable.ruleAfter(r2, true);
      Debuggable.ruleSetAfter("RS2");
      return null;
    }).get();
    other.shutdown();
    endR1AndRS1();
    // RS2 begins as an outermost set on its own thread, not as a sub rule of RS1. R1 still ends
    // under RS1.
    assertEquals(Arrays.asList("ruleSetBegin RS1", "ruleBegin RS1 R1 null", "ruleSetBegin RS2",
      "ruleBegin RS2 R2 null", "ruleEnd RS2 R2 null true", "ruleSetEnd RS2",
      "ruleEnd RS1 R1 null true", "ruleSetEnd RS1"), recorder.calls);
  }

  @Test
  void loadXmlReadsRuleSetFolder(@TempDir final Path dir) throws Exception {
    Files.writeString(dir.resolve("RS1.xml"), "<RuleSet id=\"RS1\"/>");
    // Points the rule set store at the temp folder. The finally block clears the property, so
    // later tests fall back to the working directory.
    System.setProperty(RuleSetAccessFactory.kRuleSetDirProperty, dir.toString());
    try {
      beginRS1AndR1(false);
      // With no argument, the current rule set RS1 is read, even with debugging off.
      assertEquals("<RuleSet id=\"RS1\"/>", Debuggable.loadXml());
      // RS9.xml does not exist, so the read fails with AppException.
      assertThrows(AppException.class, () -> Debuggable.loadXml("RS9"));
      endR1AndRS1();
    } finally {
      System.clearProperty(RuleSetAccessFactory.kRuleSetDirProperty);
    }
  }

  @Test
  void evidenceMetadataListsGroupsAndItems() throws Exception {
    beginRS1AndR1(false);
    String metadata = Debuggable.getEvidenceMetadata();
    endR1AndRS1();
    // Person is a plain group, encoded with size and position -1. Income has 2 records and sits on
    // record 0.
    assertTrue(metadata.startsWith("Person\t-1\t-1\tIncome\t2\t0\t"), metadata);
    // Neither item has a value yet, so each is flagged 1 and has an empty value.
    assertTrue(metadata.contains("Person.age\t1\t\t"), metadata);
    assertTrue(metadata.contains("Income.amount\t1\t\t"), metadata);
    // The last two fields are the number of groups and the number of items: 2 and 2 here.
    assertTrue(metadata.endsWith("\t2\t2"), metadata);
  }

  @Test
  void changedItemsAreReturnedWithListGroupsThenFlushed() throws Exception {
    beginRS1AndR1(true);
    age.setValue("41");
    // age is set twice but is expected once, with its last value 42.
    age.setValue("42");
    income.setCurrentPos(1);
    amount.setValue("100");
    String changed = Debuggable.getChangedItems();
    String flushed = Debuggable.getChangedItems();
    endR1AndRS1();
    // Only the list group Income is listed, now on record 1 of 2. Person, a plain group, is
    // absent, which leaves 1 group and 2 items at the end.
    assertTrue(changed.startsWith("Income\t2\t1\t"), changed);
    assertTrue(changed.contains("Person.age\t0\t42\t"), changed);
    assertTrue(changed.contains("Income.amount\t0\t100\t"), changed);
    assertTrue(changed.endsWith("\t1\t2"), changed);
    // Reading the changes clears them, so a second read holds no groups and no items.
    assertEquals("0\t0", flushed);
  }

  @Test
  void watchedItemFiresUntilCleared() throws Exception {
    beginRS1AndR1(true);
    // The watch fires once when age changes, with the current rule set and rule. The change to
    // amount, and the change after the watch is cleared, add nothing.
    Debuggable.setEvidenceWatch("Person.age");
    age.setValue("42");
    amount.setValue("100");
    Debuggable.clearEvidenceWatch("Person.age");
    age.setValue("43");
    endR1AndRS1();
    assertEquals(Arrays.asList("ruleSetBegin RS1", "ruleBegin RS1 R1 null",
      "evidenceWatch RS1 R1 Person.age", "ruleEnd RS1 R1 null true", "ruleSetEnd RS1"),
      recorder.calls);
  }

  @Test
  void debuggingFollowsTheCurrentContext() throws Exception {
    beginRS1AndR1(true);
    // The flag follows the RulesContext of the open set.
    assertTrue(Debuggable.isDebuggingRules());
    endR1AndRS1();
    beginRS1AndR1(false);
    assertFalse(Debuggable.isDebuggingRules());
    // With debugging off, setValue does not report to Debuggable, so nothing is collected.
    age.setValue("42");
    assertEquals("0\t0", Debuggable.getChangedItems());
    endR1AndRS1();
  }
}

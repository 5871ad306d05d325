package norvora.util.rules;

import norvora.util.exception.AppException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The store of rule sets: the rule set with id X is the text of the file X.xml in one folder.
 */
public class ExternalAccess {

  /** the folder that holds the rule set files */
  private final File folder;

  /**
   * @param ruleSetFolder - the folder that holds the rule set files
   */
  ExternalAccess(final File ruleSetFolder) {
    this.folder = ruleSetFolder;
  }

  /**
   * @param ruleSetId - the id of the rule set
   * @return the rule set XML
   * @throws AppException if the rule set cannot be read
   */
  public String getRuleSetText(final String ruleSetId) throws AppException {
    File file = new File(folder, ruleSetId + ".xml");
    try {
      return Files.readString(file.toPath());
    } catch (IOException e) {
      throw new AppException("Cannot read rule set " + ruleSetId + ": " + file);
    }
  }
}

package flag;

/** Holds a single boolean flag. */
public class FlagHolder {

  /**
   * Fixed at construction and never changed afterwards.
   */
  public final boolean enabled;

  public FlagHolder(boolean state) {
    this.enabled = state;
  }
}

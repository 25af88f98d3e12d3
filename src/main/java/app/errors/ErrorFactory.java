package app.errors;

public abstract class ErrorFactory {

  /**
   * Always throws an IncompatibleClassChangeError.
   *
   * @return never returns normally.
   */
  public static IncompatibleClassChangeError createIncompatibleClassError() {
    // The return type lets callers write throw before the call so flow analysis sees an exit.
    throw new IncompatibleClassChangeError();
  }
}

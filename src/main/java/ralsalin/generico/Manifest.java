package ralsalin.generico;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The name carries the APPLICATION_ID prefix, so it changes whenever the application id does.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "ralsalin.copaamerica.permission.C2D_MESSAGE";
  }
}

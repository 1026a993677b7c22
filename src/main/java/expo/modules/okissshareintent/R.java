package expo.modules.okissshareintent;

/**
 * Minimal R class. The module currently has no resources, so
 * this class is intentionally empty.
 */
public final class R {
  private R() {}
}
